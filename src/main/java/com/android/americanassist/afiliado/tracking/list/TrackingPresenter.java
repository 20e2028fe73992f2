/*
 * Drives the tracking list screen by forwarding its requests to two repositories and turning their
 * asynchronous results into view calls. Loading assistances and changing a payment type switch the
 * view's loading indicator on before the request and off when the callback arrives. Registering a
 * call shows no indicator; once the server accepts it, the presenter asks the view for call
 * permissions with the assistance's phone. The view reference is fixed at construction and used by
 * the callbacks.
 */
package com.android.americanassist.afiliado.tracking.list;

import android.content.Context;

import com.android.americanassist.afiliado.assistance.servicedescription.model.ServiceInformationRepository;
import com.android.americanassist.afiliado.general.model.ApiRestResponse;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.tracking.model.AssistanceResponse;
import com.android.americanassist.afiliado.tracking.model.TrackingResponse;
import com.android.americanassist.afiliado.tracking.repository.TrackingRepository;
import com.bumptech.glide.util.Preconditions;

public class TrackingPresenter implements TrackingContract.Presenter{

    private TrackingRepository mFollowUpRepository;
    private TrackingContract.View mViewAssistances;
    ServiceInformationRepository mServiceInformationRepository;
    /**
     * Rejects a null view up front; each presenter builds its own repositories from the given
     * context.
     */
    TrackingPresenter(Context context, TrackingContract.View view){
        mViewAssistances = Preconditions.checkNotNull(view);
        mFollowUpRepository = new TrackingRepository(context);
        mServiceInformationRepository = new ServiceInformationRepository(context);
    }

    @Override
    public void getAssistancesProccess(String cveAffiliate, String country, String idBeneficiary) {
        mViewAssistances.isLoading(true);
        mFollowUpRepository.getAssistances(cveAffiliate, country, idBeneficiary, new ApiRestHelper.ListAssistancesFollowUpCallback() {
            @Override
            public void onSuccess(TrackingResponse response) {
                mViewAssistances.displayAssistances(response);
                mViewAssistances.isLoading(false);
            }

            @Override
            public void onFailure(final String message) {
                // On failure the indicator is cleared before the error is shown, the reverse of
                // the success order.
                mViewAssistances.isLoading(false);
                mViewAssistances.displayError(message);
            }
        });
    }

    @Override
    public void changePaymentType(String idAssistance, String paymentType) {
        mViewAssistances.isLoading(true);
        mFollowUpRepository.updatePaymentTypeRepository(idAssistance, paymentType, new ApiRestHelper.GeneralCallback() {
            @Override
            public void onSuccess(String messange) {
                mViewAssistances.displayMessage(messange);
                mViewAssistances.isLoading(false);
            }

            @Override
            public void onFailure(String message) {
                // Failures are shown through displayMessage, the same channel as success, not
                // through displayError.
                mViewAssistances.displayMessage(message);
                mViewAssistances.isLoading(false);
            }
        });
    }

    @Override
    public void registerCall(final AssistanceResponse assistanceResponse) {
        // Uses the assistance's id and type for the call record; the phone is read only after the
        // server reports success.
        mServiceInformationRepository.registerCallRepository(assistanceResponse.idAssistance, assistanceResponse.assistanceType, new ApiRestHelper.GeneralResponseCallback<ApiRestResponse>() {
            @Override
            public void onSuccess(ApiRestResponse result) {
                mViewAssistances.requestCallPermissions(assistanceResponse.phone);
            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    @Override
    public void start() {

    }
}
