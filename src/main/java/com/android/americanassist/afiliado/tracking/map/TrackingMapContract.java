/*
 * Pairs the tracking map screen with its presenter, which loads map data for one assistance,
 * reacts to pushed status events through a caller-supplied action callback, and checks distance,
 * time and coordinate strings before reporting through a general callback.
 */
package com.android.americanassist.afiliado.tracking.map;

import com.android.americanassist.afiliado.general.BasePresenter;
import com.android.americanassist.afiliado.general.BaseView;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.tracking.model.TrackingMapResponse;

import org.json.JSONException;

public interface TrackingMapContract {

    interface View extends BaseView<Presenter> {
        void displayInformationAssistance(TrackingMapResponse mMapResponse);
        void displayError(String message);
        void isLoading(boolean isLoading);

    }

    interface Presenter extends BasePresenter {
        void getAssistanceDataForTheMap(String country, String idAssistance, String idProvider, String idContact);
        void getAssistanceState(String status, String assistanceId, String currentId, String idProvider, String idContact, ApiRestHelper.CallbackForTrackingActions callbackForTrackingActions);
        /**
         * Declares JSONException, so callers going through this interface must handle it even
         * though the shown implementation throws none.
         */
        void updateDistanceAndTime(String distance, String time, ApiRestHelper.GeneralCallback mCallback) throws JSONException;
        void updateCoordinates(String latitude, String longitude, ApiRestHelper.GeneralCallback mCallback);
    }
}
