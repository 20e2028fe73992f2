/*
 * Pairs a view and a presenter for the assistance-detail screen: the presenter loads one
 * assistance by id and country code, and the view shows progress, an error message or the loaded
 * details.
 */
package com.android.americanassist.afiliado.detailAssistance;

import com.android.americanassist.afiliado.detailAssistance.model.DetailAssistanceResponse;
import com.android.americanassist.afiliado.general.BasePresenter;
import com.android.americanassist.afiliado.general.BaseView;

public interface DetailAssistanceContract {

    interface View extends BaseView<Presenter> {

        void isLoading(boolean isLoading);

        void displayError(String message);

        void displayAssistanceInformation(DetailAssistanceResponse detailAssistanceResponse);

    }

    interface Presenter extends BasePresenter {

        void getAssistanceInformation(String idAssistance, String codeCountry);

    }

}
