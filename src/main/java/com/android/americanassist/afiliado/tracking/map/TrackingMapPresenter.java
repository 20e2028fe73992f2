/*
 * Backs the tracking map screen: map data comes from the tracking repository and is handed to the
 * view, with the loading indicator switched on around the request. The other three methods make no
 * network call. They decide synchronously which caller-supplied callback method to run, based on a
 * status event or on whether string values are filled in.
 */
package com.android.americanassist.afiliado.tracking.map;

import android.content.Context;

import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.tracking.TrackingEvents;
import com.android.americanassist.afiliado.tracking.model.TrackingMapResponse;
import com.android.americanassist.afiliado.tracking.repository.TrackingRepository;
import com.google.gson.internal.$Gson$Preconditions;

public class TrackingMapPresenter implements TrackingMapContract.Presenter {

    private TrackingRepository mTrackingRepository;
    private TrackingMapContract.View mView;

    TrackingMapPresenter(Context context, TrackingMapContract.View view) {
        mView = $Gson$Preconditions.checkNotNull(view);
        mTrackingRepository = new TrackingRepository(context);
    }

    @Override
    public void getAssistanceDataForTheMap(String country, String idAssistance, String idProvider, String idContact) {

        mView.isLoading(true);

        mTrackingRepository.getTrackingMapData(country, idAssistance, idProvider, idContact, new ApiRestHelper.TrackingMapCallback() {
            @Override
            public void onSuccess(TrackingMapResponse mapResponse) {
                mView.displayInformationAssistance(mapResponse);
                mView.isLoading(false);
            }

            @Override
            public void onFailure(String message) {
                mView.displayError(message);
                mView.isLoading(false);
            }
        });
    }

    @Override
    public void getAssistanceState(String status, String assistanceId, String currentId, String idProvider, String idContact, ApiRestHelper.CallbackForTrackingActions callbackForTrackingActions) {
        // Events for another assistance are ignored, compared case-insensitively, so currentId
        // "A12" and assistanceId "a12" proceed; a null currentId throws.
        if(currentId.equalsIgnoreCase(assistanceId)){
            // A status matching none of the three cases does nothing; a null status throws
            // NullPointerException at the switch.
            switch (status){
                case TrackingEvents.ASSISTANCE_ASSIGNED:
                    callbackForTrackingActions.dialogShow(assistanceId, status);
                    break;
                case TrackingEvents.ASSISTANCE_CANCELED:
                    callbackForTrackingActions.finishActivity();
                    break;
                case TrackingEvents.ORDEN_UPDATE_CASE:
                    callbackForTrackingActions.refreshInformation(idProvider, idContact);
                    break;
            }
        }
    }

    @Override
    public void updateDistanceAndTime(String distance, String time, ApiRestHelper.GeneralCallback mCallback) {

        // Both values must be non-empty and not the literal text "null" in any letter case, such
        // as "NULL"; only then does onSuccess run with an empty string, otherwise no callback
        // method runs.
        if(!distance.equalsIgnoreCase("null") && !distance.isEmpty()){

            if(!time.equalsIgnoreCase("null") && !time.isEmpty()){
                mCallback.onSuccess("");
            }
        }
    }

    @Override
    public void updateCoordinates(String latitude, String longitude, ApiRestHelper.GeneralCallback mCallback) {
        // Example: "4.6" with "" gives onFailure(""), and two non-empty values give onSuccess("");
        // null values throw.
        if(!latitude.isEmpty() && !longitude.isEmpty()){
            mCallback.onSuccess("");
        }else{
            mCallback.onFailure("");
        }
    }

    @Override
    public void start() {

    }
}
