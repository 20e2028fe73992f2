/*
 * Splits the assistance detail screen in two. The view only draws what the presenter hands it. The
 * presenter keeps the detail, the countdown and the permission flags, and it answers the user's
 * actions. The activity builds the presenter with this view and passes it through setPresenter.
 */
package com.android.americanassist.afiliado.trackingdetail

import com.android.americanassist.afiliado.models.AssistanceDetailTracking
import com.google.android.gms.maps.model.LatLng

/**
 * Contract between the detail of a scheduled or video-call assistance and its presenter.
 */
interface TrackingContract {

    interface View {
        fun setPresenter(presenter: Presenter?)
        fun isLoading(status: Boolean)
        /**
         * Each part arrives as a two-digit string, because the presenter splits the remaining
         * seconds into days, hours, minutes and seconds.
         */
        fun updateChronometer(day: String, hour: String, minute: String, second: String)
        fun call(phone: String?)
        /**
         * The presenter opens the start-trip confirmation only when this returns true.
         */
        fun validateGps(): Boolean
        fun startCoordinateService()
        fun clearChronometerView()
        fun close()
        fun activateChronometer(active: Boolean)
        fun displayMessage(message: String?)
        fun displayFinalConfirmation()
        fun displayMap(url: String?)
        fun displayAssistanceState(state: StateView)
        fun displayInformation(assistance: AssistanceDetailTracking?)
        fun displayConfirmTracking()
        fun displayVideoCall(mAssistanceId: String)
        /**
         * Reached from two paths: a valid call availability in the presenter, and a granted
         * permission in the activity.
         */
        fun displayPermissionGranted()
        fun showQuestionRecordVideoCall(mAssistanceId: String?)
        fun displayLocationOnGmap()
        fun displayDriveTimeToAssistance(driveText: String?)
        fun displayWalkingTimeToAssistance(walkingText: String?)
    }

    interface Presenter {
        fun start()
        fun setLastLocation(latLng: LatLng)
        fun stopChronometer()
        fun cancelAssistance(reason: String)
        fun attemptDisplayGoogleMapLocation()
        fun finalConfirmation(confirmation: String)
        fun startTracking()
        fun permissionForCamera(): Boolean
        fun permissionForMicrophone(): Boolean
        fun savedPermissionForMicrophone(granted: Boolean)
        fun savedPermissionForCamera(granted: Boolean)
        fun recordAuthorizationGeneric()
        fun listenerVideoCall(listen: Boolean)
        fun attemptCall()
        fun fabClicked()
    }
}
