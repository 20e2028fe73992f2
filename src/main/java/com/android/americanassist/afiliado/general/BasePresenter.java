/*
 * Base of the MVP presenters, such as ReferenceContract.Presenter.
 */
package com.android.americanassist.afiliado.general;

public interface BasePresenter {

    void start();
}
