package com.android.americanassist.afiliado.trackingdetail

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.dialogs.GeneralDialog
import com.android.americanassist.afiliado.general.server.ApiRestHelper
import com.android.americanassist.afiliado.general.utils.Functions
import com.android.americanassist.afiliado.general.utils.PermissionUtils
import com.android.americanassist.afiliado.models.AssistanceDetailTracking
import com.android.americanassist.afiliado.schedules.services.CoordinatesScheduleAssistance
import com.android.americanassist.afiliado.videocall.model.ConstantApp
import com.android.americanassist.afiliado.videocall.view.CallActivity
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Display the map to show the service path.
 * Gives the option to the user to Call and Cancel the service
 * Close the activity when the service has been canceled
 * GPS location updates are stopped while the fragment is paused
 */
class TrackingFragment : Fragment(), TrackingContract.View {

    @JvmField
    var presenter: TrackingContract.Presenter? = null

    // dialog to show when refreshing the information
    private var mProgress: ProgressDialog? = null

    //view main
    private var viewMain: View? = null

    //Location
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var locationCallback: LocationCallback

    //View for updating cronometer
    private var chronometerView: View? = null

    private var mScheduled: Boolean = false
    private var mVideoCall: Boolean = false
    private var mLocationAsked: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewMain = inflater.inflate(R.layout.fragment_tracking_detail, container, false)
        val chronometer = viewMain?.findViewById<View>(R.id.chronometer)

        chronometerView = chronometer
        // The client is assigned only when a context exists. startLocationUpdates and
        // stopLocationUpdates assume it was assigned.
        context?.let {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(it)
        }
        mProgress = ProgressDialog(context)
        mProgress?.setTitle(getString(R.string.espera_mensaje))
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                // A null result is ignored. Every location in the batch goes to the presenter in
                // order, so the last one set is the newest.
                locationResult ?: return
                for (loc in locationResult.locations) {
                    loc?.let {
                        //update the presenter location
                        presenter?.setLastLocation(LatLng(it.latitude, it.longitude))
                    }
                }
            }
        }

        // viewMain must already be set, because setUpBottomDrawer reads the fab from viewMain
        // rather than from its parameter.
        setUpBottomDrawer(viewMain!!)
        initializeView(viewMain!!)

        return viewMain
    }

    fun initializeView(view: View) {
        val infoText = view.findViewById<TextView>(R.id.stateInfo)
        val bar = view.findViewById<BottomAppBar>(R.id.bar)
    }

    /**
     * Location updates and the coordinates service are started on every resume. A repeated
     * startService on a running service delivers another start command rather than a second
     * instance.
     */
    override fun onResume() {
        super.onResume()
        startLocationUpdates()
        activity?.startService(Intent(activity, CoordinatesScheduleAssistance::class.java))
    }

    /**
     * Removing the callback here means the presenter gets no positions while the fragment is not
     * in the foreground. onResume registers it again.
     */
    override fun onPause() {
        super.onPause()
        stopLocationUpdates()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The chronometer is stopped only on destroy, so it keeps ticking while paused. The
        // isAdded checks in the view methods absorb late ticks.
        presenter?.stopChronometer()
    }

    /**
     * Display dialog for entering the reason for cancelation
     */
    private fun displayDeleteDialog() {
        val ctx = activity

        if (ctx != null)

            MaterialDialog.Builder(ctx)
                    .content(R.string.cancelar_asistencia)
                    .inputType(InputType.TYPE_CLASS_TEXT)
                    .negativeText(getString(R.string.cancelar))
                    .negativeColor(resources.getColor(R.color.colorAccent))
                    .positiveColor(resources.getColor(R.color.colorAccent))
                    .input(getString(R.string.motivo_cancelacion_asistencia), null, false) { _, _ -> }
                    .onPositive { materialDialog: MaterialDialog, _: DialogAction ->
                        presenter?.cancelAssistance(
                                materialDialog.inputEditText?.let { materialDialog.inputEditText?.text.toString() } ?: "")
                    }.show()
    }

    /**
     * Displays a map with the current state of exercise
     */
    private fun showMap() {
        //prevent error on pressing the button when the fragment is still not attached to an activity
        //maybe it's too late
        if (!isAdded) {
            return
        }
        presenter?.attemptDisplayGoogleMapLocation()
    }

    /**
     * Show or hide the progress dialog
     */

    override fun isLoading(status: Boolean) {
        if (status) {
            mProgress?.show()
        } else {
            mProgress?.dismiss()
        }
    }

    override fun setPresenter(presenter: TrackingContract.Presenter?) {
        this.presenter = presenter
        // Each presenter assigned is started at once. A null presenter clears the field without
        // starting anything.
        presenter?.start()
    }

    /**
     * Update cronometer with new time separated from components
     */
    override fun updateChronometer(day: String, hour: String, minute: String, second: String) {
        if (!isAdded) {
            return
        }
        view!!.findViewById<TextView>(R.id.days).text = day
        view!!.findViewById<TextView>(R.id.hours).text = hour
        view!!.findViewById<TextView>(R.id.minutes).text = minute
        view!!.findViewById<TextView>(R.id.seconds).text = second
    }

    /**
     * Perform call dial for every service.
     * Validate that the permission is set, in case it is not show a message
     */
    override fun call(phone: String?) {
        //prevent error on pressing the button when the fragment is still not attached to an activity
        //maybe it's too late
        if (!isAdded) {
            return
        }
        // A null phone becomes the literal text "tel:null".
        val number = Uri.parse("tel:$phone")
        val callIntent = Intent(Intent.ACTION_CALL, number)

        context?.let {
            // ACTION_CALL dials directly and throws SecurityException without CALL_PHONE, so a
            // toast is shown instead and no permission is requested here.
            if (ActivityCompat.checkSelfPermission(it, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(it, R.string.no_se_puede_ejecutar_la_accion, Toast.LENGTH_SHORT).show()
                return
            }
            startActivity(callIntent)
        }
    }

    /**
     *  When the user grants the location permission the fab action is executed again
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any denied entry stops here. An empty grantResults array passes the loop and still
        // re-runs the fab action.
        if (requestCode == PERMISSION_LOCATION) {
            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return
                }
            }
            // callOnClick goes through the listener set in setUpBottomDrawer, so
            // presenter.fabClicked() runs again now that location is allowed.
            view!!.findViewById<FloatingActionButton>(R.id.fab).callOnClick()
        }
    }

    /**
     * Check if the gps is enabled and ask the user to switch it on if needed
     */
    override fun validateGps(): Boolean {
        // Returns true only when the GPS provider itself is on; network-only location counts as
        // off. When detached it returns false without any dialog.
        if (isAdded && context != null) {
            val ctx = context
            val locationManager = ctx?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            if (locationManager != null) {
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    return true
                }
                //Ask the user to switch on the gps
                displaySwitchOnGps()
                return false
            }
        }
        return false
    }

    private fun displaySwitchOnGps() {
        if (isAdded && context != null) {
            val ctx = context
            if (ctx != null) {
                AlertDialog.Builder(ctx)
                        .setTitle(getString(R.string.gps_titulo))
                        .setMessage(getString(R.string.mensaje_ajustes))
                        .setCancelable(true)
                        .setPositiveButton(R.string.ok) { _, _ -> this.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }
                        .show()
            }

        }
    }

    /**
     * Start the coordinates service
     */
    override fun startCoordinateService() {
        activity?.startService(Intent(activity, CoordinatesScheduleAssistance::class.java))
    }

    /**
     * Reset every chronometer text view to the default time
     */
    override fun clearChronometerView() {
        //prevent error on pressing the button when the fragment is still not attached to an activity
        //maybe it's too late
        if (!isAdded) {
            return
        }
        timeReset(view!!.findViewById<TextView>(R.id.days))

        timeReset(view!!.findViewById<TextView>(R.id.hours))

        timeReset(view!!.findViewById<TextView>(R.id.minutes))

        timeReset(view!!.findViewById<TextView>(R.id.seconds))
    }

    /**
     * Close this current activity if some event occur which requires that result
     */
    override fun close() {
        activity?.finish()
    }

    /**
     * Alpha the chronometer if it is idle or stopped
     */
    override fun activateChronometer(active: Boolean) {
        // Full opacity means running; 0.5 dims it when idle or stopped.
        chronometerView?.alpha = if (active) 1.0f else 0.5f
    }

    /**
     * Display Toast displaying simple message
     */
    override fun displayMessage(message: String?) {
        if (!isAdded) return

        if (message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Display final confirmation to know if the user approves the arrive time to destination
     */
    override fun displayFinalConfirmation() {
        if (!isAdded) return
        if (context != null) {
            AlertDialog.Builder(context!!)
                    .setTitle(getString(R.string.confirmar_arribo))
                    .setMessage(getString(R.string.confirmacion_termino_mensaje))
                    .setCancelable(true)
                    .setNegativeButton(R.string.cancelar) { _, _ -> }
                    .setPositiveButton(R.string.aceptar) { _, _ ->
                        presenter?.finalConfirmation("1")
                    }.show()
        }
    }

    /**
     * Launch intent and displays google maps service
     */
    override fun displayMap(url: String?) {
        val gmmIntentUri = Uri.parse(url)
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        // Setting the package limits the intent to the Google Maps app. If that app is absent,
        // startActivity throws ActivityNotFoundException.
        mapIntent.`package` = "com.google.android.apps.maps"
        startActivity(mapIntent)
    }

    override fun displayAssistanceState(state: StateView) {
        //prevent error on pressing the button when the fragment is still not attached to an activity
        //maybe it's too late
        if (!isAdded) {
            return
        }

        // Scheduled assistances without video call hide the fab and state text. In every other
        // case both are styled from the state.
        if (mScheduled && !mVideoCall) {
            view!!.findViewById<FloatingActionButton>(R.id.fab).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.stateInfo).visibility = View.GONE
        } else {
            view!!.findViewById<FloatingActionButton>(R.id.fab)
                    .setBackgroundTintList(ColorStateList.valueOf(resources.getColor(state.stateColor)))
            view!!.findViewById<FloatingActionButton>(R.id.fab).setImageResource(state.iconFab)
            view!!.findViewById<FloatingActionButton>(R.id.fab).setColorFilter(resources.getColor(state.iconColor))
            view!!.findViewById<TextView>(R.id.stateInfo).text = state.stringState
            view!!.findViewById<TextView>(R.id.stateInfo).setTextColor(resources.getColor(state.stateTextColor))
            // The match is on the displayed text, so stringState must equal this resource's text
            // exactly for the larger 30sp size to apply.
            if (state.stringState == getString(R.string.dirigirte_video_llamada)) {
                view!!.findViewById<TextView>(R.id.stateInfo).textSize = 30f
            } else {
                view!!.findViewById<TextView>(R.id.stateInfo).textSize = 16f
            }
        }
    }

    /**
     * Populate ui components with external information
     */
    override fun displayInformation(assistance: AssistanceDetailTracking?) {
        if (!isAdded) return
        if (assistance != null) {
            // Each field goes through Functions.toUpperLower. A null assistance leaves the
            // previous texts in place.
            viewMain?.findViewById<TextView>(R.id.assistanceId)?.text = Functions.toUpperLower(assistance.assistanceId)
            viewMain?.findViewById<TextView>(R.id.name)?.text = Functions.toUpperLower(assistance.providerName)
            viewMain?.findViewById<TextView>(R.id.service)?.text = Functions.toUpperLower(assistance.serviceName)
            viewMain?.findViewById<TextView>(R.id.address)?.text = Functions.toUpperLower(assistance.providerAddress)
            viewMain?.findViewById<TextView>(R.id.date)?.text = Functions.toUpperLower(assistance.requestDate)
        }
    }

    /**
     * Display dialog to confirm the start of the tracking
     */
    override fun displayConfirmTracking() {
        if (!isAdded) return

        if (context != null) {
            AlertDialog.Builder(context!!)
                    .setTitle(getString(R.string.titulo_inicio_recorrido))
                    .setMessage(getString(R.string.mensaje_inicio_recorrido))
                    .setCancelable(true)
                    .setNegativeButton(R.string.cancelar, null)
                    .setPositiveButton(R.string.aceptar) { _, _ ->
                        presenter?.startTracking()
                    }.show()
        }
    }

    override fun displayVideoCall(mAssistanceId: String) {
        if (!isAdded) return

        if (context != null) {

            val preferences = context?.getSharedPreferences("PamData", Context.MODE_PRIVATE)

            // The channel is country, a dash, then the id. For example "MX" and "123" give
            // "MX-123", and a missing country gives "-123".
            val channel = String.format(
                    "%s%s%s",
                    preferences?.getString("country", ""),
                    "-",
                    mAssistanceId
            )

            val intent = Intent(activity, CallActivity::class.java)
            intent.putExtra("key_name_channel", channel)
            intent.putExtra("key_assistance_id", mAssistanceId)
            intent.putExtra("key_country", (preferences?.getString("country", "")))
            // These flags come from the presenter and are recorded by displayPermissionGranted.
            intent.putExtra("permission_camera", presenter!!.permissionForCamera())
            intent.putExtra("permission_microphone", presenter!!.permissionForMicrophone())
            startActivityForResult(intent, ConstantApp.VIDEO_CALL)

        }

    }

    override fun displayPermissionGranted() {

        // There are four cases. With both granted, both flags are saved and authorization is
        // recorded. With only audio, the microphone flag is saved and camera is requested with
        // code 2. With only camera, the camera flag is saved and audio is requested with code 3.
        // With neither, only audio is requested, with code 3.
        if (PermissionUtils.hasPermission(activity!!, android.Manifest.permission.RECORD_AUDIO) && PermissionUtils.hasPermission(activity!!, android.Manifest.permission.CAMERA)) {
            presenter!!.savedPermissionForMicrophone(true)
            presenter!!.savedPermissionForCamera(true)
            presenter!!.recordAuthorizationGeneric()
        } else {

            if (PermissionUtils.hasPermission(activity!!, android.Manifest.permission.RECORD_AUDIO) && !PermissionUtils.hasPermission(activity!!, android.Manifest.permission.CAMERA)) {
                presenter!!.savedPermissionForMicrophone(true);
                PermissionUtils.checkSelfPermission(activity!!, android.Manifest.permission.CAMERA, 2)
            } else {

                if (!PermissionUtils.hasPermission(activity!!, android.Manifest.permission.RECORD_AUDIO) && PermissionUtils.hasPermission(activity!!, android.Manifest.permission.CAMERA)) {
                    presenter!!.savedPermissionForCamera(true);
                    PermissionUtils.checkSelfPermission(activity!!, android.Manifest.permission.RECORD_AUDIO, 3)
                } else {

                    if (!PermissionUtils.hasPermission(activity!!, android.Manifest.permission.RECORD_AUDIO) && !PermissionUtils.hasPermission(activity!!, android.Manifest.permission.CAMERA)) {
                       PermissionUtils.checkSelfPermission(activity!!, android.Manifest.permission.RECORD_AUDIO, 3)
                    }

                }

            }

        }

    }

    protected fun permissionGranted() {

    }

    override fun showQuestionRecordVideoCall(mAssistanceId: String?) {
        val preferences = context!!.getSharedPreferences("PamData", Context.MODE_PRIVATE)
        val channel = String.format(
                "%s%s%s",
                preferences.getString("country", ""),
                "-",
                mAssistanceId
        )

        val mensaje = String.format(resources.getString(R.string.te_damos_la_bienvenida_al_servicio_por_video_llamada),channel)

        // Accept and cancel both call listenerVideoCall(true); only the stored is_recording flag
        // differs.
        GeneralDialog(activity!!)
                .dialogType("urgente_dos_opciones")
                .tittle(getString(R.string.hola)).message(mensaje)
                .onDialogTwoOption(object :
                        ApiRestHelper.GeneralDialogTwoOptionCallback {
                    override fun onAccept() {

                        // apply writes the preference asynchronously, so the in-memory value is
                        // updated before the disk write finishes.
                        preferences.edit().putBoolean("is_recording", true).apply()
                        presenter!!.listenerVideoCall(true)
                    }

                    override fun onCancel() {

                        preferences.edit().putBoolean("is_recording", false).apply()
                        presenter!!.listenerVideoCall(true)

                    }
                }).show()
    }

    fun checkSelfPermission(permission: String, requestCode: Int): Boolean {

        // The request goes through the activity, so its result reaches the activity's
        // onRequestPermissionsResult, not this fragment's. It returns false whenever a request was
        // launched.
        if (ContextCompat.checkSelfPermission(activity!!, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity!!, arrayOf(permission), requestCode)
            return false
        }
        return true
    }

    /**
     * Display a dialog offering to show the started tracking on the map
     */
    override fun displayLocationOnGmap() {
        if (!isAdded) return

        if (context != null) {
            AlertDialog.Builder(context!!)
                    .setTitle(getString(R.string.titulo_recorrido_iniciado))
                    .setMessage(getString(R.string.mensaje_recorrido_iniciado))
                    .setCancelable(true)
                    .setNegativeButton(R.string.cancelar, null)
                    .setPositiveButton(R.string.ver_mapa) { _, _ ->
                        presenter?.attemptDisplayGoogleMapLocation()
                    }.show()
        }
    }

    override fun displayDriveTimeToAssistance(driveText: String?) {

        if (!isAdded || context == null) return

        // A null text leaves the field empty.
        viewMain?.findViewById<TextView>(R.id.drive)?.text = driveText
    }

    override fun displayWalkingTimeToAssistance(walkingText: String?) {
        if (!isAdded || context == null) return

        viewMain?.findViewById<TextView>(R.id.walking)?.text = walkingText

    }

    /**
     * Set flag to know if this view is for scheduled assistances
     */
    fun setIsSchedule(scheduled: Boolean) {
        // hiddenComponents reads view!!, so setIsSchedule(true) must be called after onCreateView.
        this.mScheduled = scheduled
        if (scheduled) {
            hiddenComponents()
        }
    }

    /**
     * Set flag for choose the correct layout state
     */
    fun setIfIsVideoCall(videoCall: Boolean) {
        this.mVideoCall = videoCall
    }

    /**
     * Hidden components for scheduled assistants
     * Especial funcionality  for scheduled assistants
     */
    private fun hiddenComponents() {
        val menu = view!!.findViewById<BottomAppBar>(R.id.bar).menu
        // Index 0 is the first item of menu_detail_tracking as inflated in setUpBottomDrawer.
        val item = menu.getItem(0)
        item.isVisible = false

        view!!.findViewById<TextView>(R.id.drive).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.walking).visibility = View.GONE
    }

    /**
     * The text view is reset to the default time
     */
    private fun timeReset(timeView: TextView) {
        // The default text comes from the default_time resource, so all four fields reset to the
        // same value.
        timeView.text = timeView.context.getString(R.string.default_time)
    }

    /**
     * Stop GPS Listener and remove this listener when is not required to save energy
     */
    private fun stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    /**
     * Set initial state from bottom bar drawer
     */
    private fun setUpBottomDrawer(view: View) {
        //Add Menu at runtime
        view.findViewById<BottomAppBar>(R.id.bar).replaceMenu(R.menu.menu_detail_tracking)
        //Find intended action to activate
        view.findViewById<BottomAppBar>(R.id.bar).setOnMenuItemClickListener {
            // The listener returns true for every item, so clicks with other ids are also reported
            // as consumed.
            if (it.itemId == R.id.call) {
                presenter?.attemptCall()
            } else if (it.itemId == R.id.delete) {
                displayDeleteDialog()
            } else if (it.itemId == R.id.map) {
                showMap()
            }
            true
        }
        viewMain?.findViewById<FloatingActionButton>(R.id.fab)?.setOnClickListener {
            presenter?.fabClicked()
        }
    }

    /**
     * Start listening to GPS coordinates every required interval
     */
    private fun startLocationUpdates() {
        val ctx = context
        if (ctx != null) {
            // Updates start when either fine or coarse location is granted; the permission request
            // is made only when both are missing.
            if (ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(ctx, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // The fragment's own requestPermissions is used so the answer comes back to this
                // fragment's onRequestPermissionsResult under PERMISSION_LOCATION. It is asked
                // once: the permission screen pauses and resumes this fragment, so a denial would
                // otherwise be asked again on every resume.
                if (!mLocationAsked) {
                    mLocationAsked = true
                    requestPermissions(arrayOf(
                            android.Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.ACCESS_FINE_LOCATION
                    ), PERMISSION_LOCATION)
                }
            } else {
                val request = LocationRequest()
                // Updates are asked for every 10000 ms (10 s), but may be accepted as often as
                // every 5000 ms (5 s) when other clients request them sooner.
                request.interval = 10000
                request.fastestInterval = 5000
                request.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                // With a null looper the callback runs on the calling thread's looper, which is
                // the main thread here because this is reached from onResume.
                fusedLocationClient.requestLocationUpdates(request, locationCallback, null)
            }
        }
    }

    companion object {

        /**
         * This code must match the check in onRequestPermissionsResult for the fab action to be
         * retried.
         */
        private const val PERMISSION_LOCATION = 12
        const val ASSISTANCE_ID = "assistanceId"
        const val SCHEDULED_ASSISTANCE = "tipo_asistencia_programada"
        const val SHOW_VIDEO_CALL = "show_video_call"
    }
}
