/*
 * Keeps the loaded detail, the last known location, a single countdown timer and two permission
 * flags, and turns repository replies into view calls. start fetches the detail and then shows the
 * information and state, restarts the countdown and, once a location is also known, asks for
 * travel times. The fab, cancel, final confirmation and start-trip actions read the stored detail
 * or send the assistance id. startTracking calls start again on success, so the screen shows the
 * new state. Each request that turns loading on turns it off in both its success and failure
 * callbacks.
 */
package com.android.americanassist.afiliado.trackingdetail

import android.content.Context
import android.os.CountDownTimer
import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.assistance.request.repository.CancelAssistanceRepository
import com.android.americanassist.afiliado.assistance.request.repository.GoogleApiRepository
import com.android.americanassist.afiliado.general.server.ApiRestHelper
import com.android.americanassist.afiliado.models.AssistanceDetailTracking
import com.android.americanassist.afiliado.tracking.TrackingEvents
import com.android.americanassist.afiliado.tracking.model.CanceledAssistanceResponse
import com.google.android.gms.maps.model.LatLng

/**
 * Presenter of the detail of a scheduled (or video-call) assistance. It loads the detail, counts
 * down to the start time, and drives the trip (start, arrival confirmation), the cancellation and
 * the entry to the video call.
 */
class TrackingPresenter(
    private val mContext: Context,
    private val mView: TrackingContract.View,
    private val mAssistanceId: String,
    private val mVideoCall: Boolean
) : TrackingContract.Presenter {

    /**
     * Built once per presenter, so the country it read at construction is used for every later
     * request.
     */
    private val mRepository = TrackingDetailRepository(mContext)
    private var mAssistance: AssistanceDetailTracking? = null
    private var mLastLocation: LatLng? = null
    /**
     * Guards the travel-time request so that it is sent once. A failed request clears the guard,
     * which allows a retry on the next location.
     */
    private var mTimesRequested = false
    private var mChronometer: CountDownTimer? = null
    private var mPermissionCamera = false
    private var mPermissionMicrophone = false

    override fun start() {
        mView.isLoading(true)
        mRepository.getDetailTracking(mAssistanceId, object : ApiRestHelper.DetailAssistanceTrackingCallback {
            override fun onSuccess(assistanceDetailTracking: AssistanceDetailTracking) {
                mView.isLoading(false)
                mAssistance = assistanceDetailTracking
                mView.displayInformation(assistanceDetailTracking)
                mView.displayAssistanceState(stateOf(assistanceDetailTracking.state))
                // timeToStart is taken as seconds, and zero or less shows no countdown.
                startChronometer(assistanceDetailTracking.timeToStart)
                // Covers the case where the location arrived before the detail; setLastLocation
                // covers the other order.
                requestTimesToAssistance()
            }

            override fun onFailure(error: String?) {
                mView.isLoading(false)
                mView.displayMessage(error)
            }
        })
    }

    /**
     * Counts down the seconds left until the assistance starts. Nothing left stops the chronometer.
     */
    private fun startChronometer(secondsToStart: Int) {
        // Cancels any earlier timer first, since start runs again after startTracking and two
        // timers would both write to the view.
        stopChronometer()
        if (secondsToStart <= 0) {
            mView.clearChronometerView()
            mView.activateChronometer(false)
            return
        }
        mView.activateChronometer(true)
        // An Int in seconds times a Long in milliseconds is computed as a Long, so a long wait
        // does not overflow Int.
        mChronometer = object : CountDownTimer(secondsToStart * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Truncates to whole seconds. Example: 90061 s shows 01 day, 01 hour, 01 minute
                // and 01 second, because 90061 % 86400 = 3661 and 3661 / 3600 = 1.
                val seconds = millisUntilFinished / 1000
                mView.updateChronometer(
                    String.format("%02d", seconds / 86400),
                    String.format("%02d", seconds % 86400 / 3600),
                    String.format("%02d", seconds % 3600 / 60),
                    String.format("%02d", seconds % 60)
                )
            }

            // Reaching zero hides the countdown the same way as a start time that has already
            // passed.
            override fun onFinish() {
                mView.clearChronometerView()
                mView.activateChronometer(false)
            }
        }.start()
    }

    override fun stopChronometer() {
        mChronometer?.cancel()
        mChronometer = null
    }

    private fun stateOf(state: String?): StateView {
        // A video call always shows the call style, whatever the server state says.
        if (mVideoCall) {
            return StateView(R.color.colorAccent, R.drawable.ic_phone_24dp, R.color.white,
                mContext.getString(R.string.dirigirte_video_llamada), R.color.colorAccent)
        }
        // Only the four listed states have their own style. Any other value, null included, shows
        // the red pending style.
        return when (state) {
            TrackingEvents.PROGRAMMED_WAITING_TO_START_THE_DISPLACEMENT ->
                StateView(R.color.color_route_one, R.drawable.ic_info_white_24dp, R.color.white,
                    mContext.getString(R.string.programado), R.color.color_route_one)
            TrackingEvents.PROGRAMMED_YOU_CAN_START_THE_DISPLACEMENT ->
                StateView(R.color.color_yellow_1, R.drawable.ic_check_circle_white_24dp, R.color.white,
                    mContext.getString(R.string.por_iniciar), R.color.color_yellow_1)
            TrackingEvents.PROGRAMMED_STARTED_DISPLACEMENT ->
                StateView(R.color.conectionColor, R.drawable.ic_check_circle_white_24dp, R.color.white,
                    mContext.getString(R.string.en_proceso), R.color.conectionColor)
            TrackingEvents.CONFIRMATION_TERMINATE ->
                StateView(R.color.conectionColor, R.drawable.ic_check_circle_white_24dp, R.color.white,
                    mContext.getString(R.string.confirmacion_del_termino_proveedor), R.color.conectionColor)
            else ->
                StateView(R.color.color_red_1, R.drawable.ic_info_white_24dp, R.color.white,
                    mContext.getString(R.string.pendiente), R.color.color_red_1)
        }
    }

    override fun setLastLocation(latLng: LatLng) {
        // Every location update is stored, but the travel-time request is still made only once.
        mLastLocation = latLng
        requestTimesToAssistance()
    }

    /**
     * Drive and walking times from the affiliate to the assistance address, asked once both the
     * location and the detail are known.
     */
    private fun requestTimesToAssistance() {
        // Each guard returns quietly, so whichever arrives last, the location or the detail,
        // triggers the request.
        val start = mLastLocation ?: return
        val end = assistanceLocation() ?: return
        if (mTimesRequested) return
        mTimesRequested = true
        val repository = GoogleApiRepository(mContext)
        // Drive time and walking time are asked for in parallel, and either failure resets the
        // guard. Minutes are truncated, so 125 seconds shows as 2 min.
        repository.getDriveTimeFromLocation(start, end, object : ApiRestHelper.DistanceMatrixCallback {
            override fun onSuccess(seconds: Int) {
                mView.displayDriveTimeToAssistance(String.format("%d min", seconds / 60))
            }

            override fun failure() {
                mTimesRequested = false
            }
        })
        repository.getWalkingTimeFromLocations(start, end, object : ApiRestHelper.DistanceMatrixCallback {
            override fun onSuccess(seconds: Int) {
                mView.displayWalkingTimeToAssistance(String.format("%d min", seconds / 60))
            }

            override fun failure() {
                mTimesRequested = false
            }
        })
    }

    private fun assistanceLocation(): LatLng? {
        // The target is the provider's coordinates from the detail, which arrive as strings. A
        // missing or non-numeric value gives null, which blocks both the travel times and the map.
        val latitude = mAssistance?.providerLat?.toDoubleOrNull() ?: return null
        val longitude = mAssistance?.providerLong?.toDoubleOrNull() ?: return null
        return LatLng(latitude, longitude)
    }

    override fun cancelAssistance(reason: String) {
        mView.isLoading(true)
        // Success shows the server message and then closes the screen.
        CancelAssistanceRepository(mContext).sendResponseCancelAssistance(mAssistanceId, reason, object : ApiRestHelper.CanceledAssistance {
            override fun onSuccess(response: CanceledAssistanceResponse) {
                mView.isLoading(false)
                mView.displayMessage(response.message)
                mView.close()
            }

            override fun onFailure(error: String?) {
                mView.isLoading(false)
                mView.displayMessage(error)
            }
        })
    }

    override fun attemptDisplayGoogleMapLocation() {
        val location = assistanceLocation()
        if (location == null) {
            mView.displayMessage(mContext.getString(R.string.ocurrio_problema_al_obtener_direccion_intentalo_nuevo))
            return
        }
        // Example: latitude 19.4 and longitude -99.1 give google.navigation:q=19.4,-99.1, the
        // Google Maps navigation URI.
        mView.displayMap("google.navigation:q=${location.latitude},${location.longitude}")
    }

    override fun finalConfirmation(confirmation: String) {
        mView.isLoading(true)
        mRepository.finalConfirmation(mAssistanceId, confirmation, object : ApiRestHelper.GeneralCallback {
            override fun onSuccess(message: String?) {
                mView.isLoading(false)
                mView.displayMessage(message)
                // The screen closes only on success, so after a failure the affiliate can try
                // again.
                mView.close()
            }

            override fun onFailure(error: String?) {
                mView.isLoading(false)
                mView.displayMessage(error)
            }
        })
    }

    override fun startTracking() {
        mView.isLoading(true)
        mRepository.startTracking(mAssistanceId, object : ApiRestHelper.GeneralCallback {
            override fun onSuccess(message: String?) {
                mView.isLoading(false)
                // Starts the coordinate service before showing the map. start then reloads the
                // detail so the state and the fab follow the trip. The travel times are not asked
                // for again once the guard is set.
                mView.startCoordinateService()
                mView.displayLocationOnGmap()
                start()
            }

            override fun onFailure(error: String?) {
                mView.isLoading(false)
                mView.displayMessage(error)
            }
        })
    }

    /**
     * These flags live only in this presenter, and the view records the permission results through
     * the two setters.
     */
    override fun permissionForCamera(): Boolean = mPermissionCamera

    override fun permissionForMicrophone(): Boolean = mPermissionMicrophone

    override fun savedPermissionForMicrophone(granted: Boolean) {
        mPermissionMicrophone = granted
    }

    override fun savedPermissionForCamera(granted: Boolean) {
        mPermissionCamera = granted
    }

    /**
     * With camera and microphone allowed the video call is opened.
     */
    override fun recordAuthorizationGeneric() {
        // With either flag false nothing happens, and no message is shown.
        if (mPermissionCamera && mPermissionMicrophone) {
            mView.displayVideoCall(mAssistanceId)
        }
    }

    /**
     * Asks the server whether the video call can be joined; if so the permissions are checked.
     */
    override fun listenerVideoCall(listen: Boolean) {
        if (!listen) return
        mView.isLoading(true)
        mRepository.getCallAvailability(mAssistanceId, object : ApiRestHelper.CodeCallback {
            override fun onSuccess(response: CallAvailabilityResponse?) {
                mView.isLoading(false)
                // A null reply, or a false or absent valido, shows the server message instead,
                // which may itself be null.
                if (response?.isValid() == true) {
                    mView.displayPermissionGranted()
                } else {
                    mView.displayMessage(response?.message)
                }
            }

            override fun onFailure(error: String?) {
                mView.isLoading(false)
                mView.displayMessage(error)
            }
        })
    }

    override fun attemptCall() {
        // Before the detail loads, the view receives a null phone.
        mView.call(mAssistance?.providerNumber)
    }

    /**
     * The fab acts on the state: join the video call, start the trip, or confirm the arrival.
     */
    override fun fabClicked() {
        // Taps before the detail loads are ignored.
        val assistance = mAssistance ?: return
        if (mVideoCall) {
            mView.showQuestionRecordVideoCall(mAssistanceId)
            return
        }
        // Any other state shows its label as a message, the same text that stateOf gives the state
        // badge.
        when (assistance.state) {
            TrackingEvents.PROGRAMMED_YOU_CAN_START_THE_DISPLACEMENT ->
                if (mView.validateGps()) mView.displayConfirmTracking()
            // During the trip, a confirmed arrival leads to the final confirmation, and otherwise
            // the map is shown again.
            TrackingEvents.PROGRAMMED_STARTED_DISPLACEMENT ->
                if (assistance.arrivalConfirmed == true) mView.displayFinalConfirmation() else mView.displayLocationOnGmap()
            else -> mView.displayMessage(stateOf(assistance.state).stringState)
        }
    }
}
