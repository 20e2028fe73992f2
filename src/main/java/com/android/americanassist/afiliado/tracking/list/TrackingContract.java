/*
 * Pairs the tracking list screen with its presenter: the presenter loads a beneficiary's
 * assistances, changes an assistance's payment type and registers calls, and reports back through
 * the view's loading, display and permission methods.
 */
package com.android.americanassist.afiliado.tracking.list;

import com.android.americanassist.afiliado.general.BasePresenter;
import com.android.americanassist.afiliado.general.BaseView;
import com.android.americanassist.afiliado.tracking.model.AssistanceResponse;
import com.android.americanassist.afiliado.tracking.model.TrackingResponse;

public interface TrackingContract {

    interface View extends BaseView<Presenter> {

        void displayAssistances(TrackingResponse response);
        void displayError(String messange);
        void isLoading(boolean isLoading);
        void displayMessage(String message);
        /**
         * Receives the phone number of the assistance whose call was registered.
         */
        void requestCallPermissions(String phone);
    }

    interface Presenter extends BasePresenter {
        void getAssistancesProccess(String cveAffiliate, String country, String idBeneficiary);
        void changePaymentType(String idAssistance, String paymentType);
        void registerCall(AssistanceResponse serviceResponse);
    }
}
