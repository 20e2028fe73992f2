/*
 * Loads an assistance's detail through AssistanceRepository and drives the view's loading, content
 * and error states. getAssistanceInformation shows the loading state, then the repository callback
 * hands the view either the response or an error message, hiding the loading state in both cases.
 */
package com.android.americanassist.afiliado.detailAssistance;

import android.content.Context;

import com.android.americanassist.afiliado.assistance.request.repository.AssistanceRepository;
import com.android.americanassist.afiliado.detailAssistance.model.DetailAssistanceResponse;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.bumptech.glide.util.Preconditions;

public class DetailAssistancePresenter implements DetailAssistanceContract.Presenter {

    private DetailAssistanceContract.View mViewDetailAssistance;
    private AssistanceRepository mAssistanceRepository;

    /**
     * Glide's Preconditions.checkNotNull throws at once on a null view, which every callback below
     * uses.
     */
    DetailAssistancePresenter(Context context, DetailAssistanceContract.View view) {
        mViewDetailAssistance = Preconditions.checkNotNull(view);
        mAssistanceRepository = new AssistanceRepository(context);
    }

    @Override
    public void getAssistanceInformation(String assistanceId, String codeCountry) {
        mViewDetailAssistance.isLoading(true);

        mAssistanceRepository.visualizeDetailAssistance(assistanceId, codeCountry, new ApiRestHelper.DetailAssistanceCallback() {
            @Override
            public void onSuccess(DetailAssistanceResponse detailAssistanceResponse) {
                // On success the list is filled before the progress dialog closes.
                mViewDetailAssistance.displayAssistanceInformation(detailAssistanceResponse);
                mViewDetailAssistance.isLoading(false);
            }

            @Override
            public void onFailure(String errorMessage) {
                // On failure the progress dialog closes first, so it is gone before the error
                // dialog appears.
                mViewDetailAssistance.isLoading(false);
                mViewDetailAssistance.displayError(errorMessage);
            }
        });

    }

    /**
     * Nothing happens on start; loading begins when the view calls getAssistanceInformation.
     */
    @Override
    public void start() {
    }

}
