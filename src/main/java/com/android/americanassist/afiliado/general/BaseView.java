/*
 * Base MVP view; setPresenter links it to its presenter.
 */
package com.android.americanassist.afiliado.general;

public interface BaseView<T> {

    void setPresenter(T presenter);
}
