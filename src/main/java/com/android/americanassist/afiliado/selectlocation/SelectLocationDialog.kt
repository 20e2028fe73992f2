/*
 * Lets the user choose a location on a full-screen map, either by panning or through place
 * autocomplete, and turns the camera center into an address that goes to a SelectLatLngListener
 * with a reference text and two administrative area names. onCreateView sets up the progress
 * dialog, repositories and autocomplete, then connects a GoogleApiClient. Its onConnected callback
 * requests the map, and onMapReady stores the map and moves to initialLatLng. The Select button
 * reverse-geocodes the camera target, and consultEntitiesReference retries lookups and then opens
 * either ReferenceDialog or a MaterialDialog to collect the reference. executeValidateService and
 * getValidateQuestion send the chosen place to AssistanceRepository; the reply either opens
 * QuestionActivity or shows a success dialog that leads to the tracking screen.
 */
package com.android.americanassist.afiliado.selectlocation

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.afollestad.materialdialogs.MaterialDialog
import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.assistance.request.PlaceAutoCompleteWebservice
import com.android.americanassist.afiliado.assistance.request.repository.AssistanceRepository
import com.android.americanassist.afiliado.assistance.request.repository.GoogleApiRepository
import com.android.americanassist.afiliado.assistance.servicesgrid.model.InformationAssistance
import com.android.americanassist.afiliado.assistance.servicesgrid.view.ItemServiceFragment
import com.android.americanassist.afiliado.detailAssistance.model.ValidateServiceResponse
import com.android.americanassist.afiliado.dialogs.GeneralDialog
import com.android.americanassist.afiliado.dialogs.ReferenceDialog
import com.android.americanassist.afiliado.general.DrawerActivity
import com.android.americanassist.afiliado.general.server.ApiRestHelper
import com.android.americanassist.afiliado.general.utils.ConfigUtils
import com.android.americanassist.afiliado.general.utils.UserUtils
import com.android.americanassist.afiliado.questions.QuestionActivity
import com.android.americanassist.afiliado.questions.model.Question
import com.android.americanassist.afiliado.tracking.list.TrackingFragment
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.snackbar.Snackbar

import org.json.JSONException

/**
 * Acts as the place-picker listener, the map-ready callback and both GoogleApiClient callbacks, so
 * one object drives the whole map flow; callers set the listener, the initial location and the
 * assistance data through the setters.
 */
class SelectLocationDialog : DialogFragment(),
    PlaceAutoCompleteWebservice.PlaceWebserviceListener, OnMapReadyCallback,
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {
    /**
     * Camera target applied once the map is ready; overwritten with the camera center when Select
     * is pressed, and sent to the listener on the ReferenceDialog path.
     */
    private var initialLatLng: LatLng? = null
    /**
     * Null until onMapReady runs, so camera moves and the Select button have no effect before
     * then.
     */
    private var mMap: GoogleMap? = null
    private var mGoogleApiClient: GoogleApiClient? = null
    var listener: SelectLatLngListener? = null
    /**
     * Set only in onAttachFragment from the child fragment's context; executeValidateService,
     * displayQuestion and displayError use it instead of the dialog's own context.
     */
    private var mContext: Context? = null
    private var customTittle: String? = null
    /**
     * Read by executeValidateService; the write-back after a validation with no questions asserts
     * it is non-null, so a caller must assign it first.
     */
    var prefs: SharedPreferences? = null

    private var mProgressDialog: ProgressDialog? = null
    private lateinit var mMapFragment: SupportMapFragment
    private lateinit var viewFragment:View
    private var mInformationAssistance: InformationAssistance? = null
    /**
     * Administrative area names filled by geocoding or by ReferenceDialog; they keep values from
     * an earlier selection unless a later one overwrites them.
     */
    var entity1 = ""
    var entity2 = ""
    var parent = ""
    /**
     * Key passed to autocomplete and geocoding; replaced by the configured Distance Matrix key
     * whenever that key is non-empty.
     */
    var apiKeyUsed = "YOUR_GOOGLE_API_KEY"
    var mWithReference = false
    var mFragment: ItemServiceFragment? = null
    var isValidateQuestion:Boolean? = true
    private lateinit var mAssistanceRepository: AssistanceRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Together with the MATCH_PARENT layout set in onStart, this makes the dialog cover the
        // whole screen.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreen)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            // Stretches the dialog window to the full screen each time the fragment starts.
            dialog.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    /**
     * Called for child fragments such as the SupportMapFragment added in onCreateView; mContext
     * becomes that child's context.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        mContext = childFragment.context
    }

    private var repository: GoogleApiRepository? = null
    /**
     * Counts consecutive automatic retries in consultEntitiesReference; reset to zero only after a
     * successful geocode is handled.
     */
    private var tries = 0
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        viewFragment = inflater.inflate(R.layout.layout_select_location_dialog, container, false)

        // One progress dialog is shared by the select, geocode and validation steps;
        // displayProgress toggles it with a null guard.
        mProgressDialog = ProgressDialog(context)
        mProgressDialog?.apply {
            setTitle(getString(R.string.obteniendo_referencia))
            isIndeterminate = true
        }

        repository = GoogleApiRepository(context!!)
        mAssistanceRepository = AssistanceRepository(requireContext())
        val autoCompleteWebservice =
            viewFragment.findViewById<PlaceAutoCompleteWebservice>(R.id.autocomplete)
        // The configured key replaces the current one only when it is non-null and non-empty.
        // Otherwise the default value of apiKeyUsed is kept.
        if ((ConfigUtils.getActiveDistanceMatrixApiKey(
                context
            ) != null && ConfigUtils.getActiveDistanceMatrixApiKey(context).length > 0)
        )
            apiKeyUsed = ConfigUtils.getActiveDistanceMatrixApiKey(context)

        // Registers this dialog as the autocomplete listener, so a chosen place arrives in
        // onPlaceSelected.
        autoCompleteWebservice.initializeAutocomplete(
            5, apiKeyUsed,
            this
        )
        // The client's onConnected callback is what requests the map, so the map appears only
        // after the connection succeeds.
        initializeGoogleApiClient()

        // Added through the child fragment manager into the R.id.map container, so the map's
        // lifetime follows this dialog.
        mMapFragment = SupportMapFragment()
        val fragmentTransaction = childFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.map, mMapFragment).commit()

        // Shows progress, takes the map's current camera center as the chosen point and
        // reverse-geocodes it; while no map is ready the target is null and no request is sent.
        viewFragment.findViewById<Button>(R.id.select).setOnClickListener {
            displayProgress(true)
            val latLng = mMap?.cameraPosition?.target
            if(latLng !== null) {
                initialLatLng = latLng

                // The configured key is checked again at press time, so the latest non-empty value
                // is used.
                if ((ConfigUtils.getActiveDistanceMatrixApiKey(context) != null && ConfigUtils.getActiveDistanceMatrixApiKey(context).length > 0))
                    apiKeyUsed = ConfigUtils.getActiveDistanceMatrixApiKey(context)
                repository?.getDirection(
                    latLng,
                    apiKeyUsed,
                    GeocodingCallback(this, latLng)
                )
            }
        }

        return viewFragment
    }

    companion object {
        const val TAG = "FullScreenDialog"
        /**
         * Intent extra keys that displayQuestion uses for the coordinates and the address text.
         */
        const val LOCATION_LATITUDE = "location_latitude"
        const val LOCATION_LONGITUDE = "location_longitude"
        const val DIRECTION = "direction"
    }

    /**
     * The camera jumps to the picked place, and the keyboard used for typing is hidden.
     */
    override fun onPlaceSelected(latLng: LatLng?) {
        updateCamera(latLng)
        hideKeyboardFrom(viewFragment)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mMap?.setOnCameraIdleListener {}
        // If initialLatLng was set before the map existed, this is where the camera first moves to
        // it.
        updateCamera(initialLatLng)
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {}
    override fun onConnectionSuspended(i: Int) {}
    override fun onConnected(bundle: Bundle?) {
        mMapFragment.getMapAsync(this)
    }

    /**
     * Builds the client once, with the location API and this dialog as both callback targets, then
     * connects; without a context nothing happens and the map is never requested.
     */
    private fun initializeGoogleApiClient() {
        if (context != null) {
            if (mGoogleApiClient == null) mGoogleApiClient =
                    GoogleApiClient.Builder(context!!).addApi(LocationServices.API)
                        .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build()
            if (mGoogleApiClient != null) mGoogleApiClient!!.connect()
        }
    }

    private fun updateCamera(latLng: LatLng?) {
        if (latLng != null) {
            // Fixed zoom 17, north-up, no tilt; a null point leaves the camera untouched, and
            // without a map the animation is skipped.
            val cameraPosition = CameraPosition.builder().target(latLng).zoom(17f).bearing(0f).tilt(0f).build()
            mMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
        }
    }

    fun setCustomTittle(customTittle: String?) {
        this.customTittle = customTittle
    }

    fun setInformationAssistance(informationAssistance: InformationAssistance?){
        mInformationAssistance = informationAssistance
    }

    fun setIsValidateQuestion(isValidate: Boolean?){
        isValidateQuestion = isValidate
    }

    /**
     * Reverse-geocodes latLng with a new GoogleApiRepository, preferring the configured key and
     * falling back to apiKeyUsed only when that key is null; success leads to one of two reference
     * prompts, failure to automatic retries.
     */
    fun consultEntitiesReference(latLng: LatLng) {
        val repository = GoogleApiRepository(
            context!!
        )
        val apikey = ConfigUtils.getActiveDistanceMatrixApiKey(context) ?: apiKeyUsed
        repository.getDirectionWithResponseComplete(latLng, apikey, object : GoogleApiRepository.GeocodingResultGeoCodeListener {
            override fun onFailure(msg: String) {
                mProgressDialog!!.dismiss()
                // An answer that arrives once the dialog is gone (dismissed, detached) is dropped.
                if (context == null) return
                // Trace: the first four failures raise tries from 0 to 4 and retry at once; the
                // fifth finds tries at 4 and shows an indefinite Snackbar, and its retry action
                // does not reset the counter, so every later failure shows the Snackbar again.
                if (tries > 3) {
                    if (activity != null && isAdded) {
                        Snackbar.make(activity!!.findViewById<View>(android.R.id.content),
                            R.string.ocurrio_problema_al_obtener_direccion_intentalo_nuevo,
                            Snackbar.LENGTH_INDEFINITE
                        ).setAction(getString(R.string.reintentar2)) {
                            mProgressDialog!!.show()
                            consultEntitiesReference(latLng)
                        }.show()
                    }
                } else {
                    tries += 1
                    mProgressDialog!!.show()
                    consultEntitiesReference(latLng)
                }
            }
            override fun onSuccess(resultGeoCode: GoogleApiRepository.ResultGeoCode) {
                // As in onFailure, an answer for a detached dialog is dropped.
                if (context == null) return
                if (resultGeoCode != null) {
                    try {
                        // When entity one is configured for display, ReferenceDialog collects the
                        // entities and the reference; otherwise the entities come from the address
                        // components and only a free-text reference is asked for.
                        if (ConfigUtils.displayEntityOne(context) != null){
                            // Only the first geocoding result is used, in both branches.
                            dialogWithEntities(resultGeoCode.results!![0].formattedAddress)
                        }else {
                            validateEntities(resultGeoCode.results!![0].addressComponents!!)
                            showDialogReference(latLng, resultGeoCode.results!![0].formattedAddress)
                        }
                        if (mProgressDialog!!.isShowing) mProgressDialog!!.dismiss()
                        // Reset so the next lookup again gets four automatic retries.
                        tries = 0
                    } catch (e: JSONException) {
                        // A JSONException ends in a Toast; the progress dismissal and counter
                        // reset above are skipped.
                        e.printStackTrace()
                        Toast.makeText(
                            activity,
                            R.string.error_conexion_consultar_geolocalizacion,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        })
    }

    /**
     * Shows a ReferenceDialog over the activity; when it reports entities and a reference, they go
     * to the listener with initialLatLng and both dialogs close. If this fragment is not added,
     * only a Toast is shown.
     */
    private fun dialogWithEntities(direction: String?){
        if (this.isAdded) {
            if (context != null) {
                var referenceDialog: ReferenceDialog = ReferenceDialog()
                referenceDialog.initializeDialogFragment(context!!,object :
                    ApiRestHelper.EntitiesCallback{
                    override fun onSuccess(entityone: String, entitytwo: String, reference: String) {
                        entity1 = entityone
                        entity2 = entitytwo
                        listener?.selected(
                            initialLatLng,
                            direction,
                            reference,
                            entity1,
                            entity2
                        )
                        referenceDialog.dismiss()
                        dismiss()
                    }

                    override fun onFailure(message: String) {
                        // On failure the ReferenceDialog stays open, so the user can try again.
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    }
                })
                referenceDialog.initializeDirection(direction!!)
                val ft = activity!!.supportFragmentManager.beginTransaction()
                referenceDialog.show(ft, "FullScreenDialogReferences")
                if (mProgressDialog!!.isShowing) mProgressDialog!!.dismiss()
            }
        } else {
            Toast.makeText(context, R.string.vista_no_creada, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds a MaterialDialog showing the address and a reference field; Next passes latLng, the
     * address, the typed reference and the stored entities to the listener and closes both
     * dialogs, while Cancel closes only the prompt so another point can be chosen.
     */
    private fun showDialogReference(latLng: LatLng, directionStr: String?) {
        val dialog = MaterialDialog.Builder(context!!)
            .customView(R.layout.custom_emergency, true).build()
        val view = dialog.customView
        val content = view!!.findViewById<TextView>(com.addiuva.afiliado.R.id.content)
        content.text = String.format(
            context!!.getString(R.string.detalla_ubicacion_preciso),
            directionStr
        )
        val reference = view.findViewById<EditText>(R.id.reference)
        view.findViewById<View>(R.id.next).setOnClickListener {
            dialog.dismiss()
            listener?.selected(
                latLng,
                directionStr,
                reference.text.toString(),
                entity1,
                entity2
            )
            dismiss()
        }
        view.findViewById<View>(com.addiuva.afiliado.R.id.cancel).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
        // Progress is hidden once the prompt is shown.
        displayProgress(false)
    }

    /**
     * Does nothing while the progress dialog has not been created, that is, before onCreateView.
     */
    fun displayProgress(display: Boolean) {
        if (mProgressDialog == null) return
        if (display) {
            mProgressDialog!!.show()
        } else {
            mProgressDialog!!.dismiss()
        }
    }

    /**
     * Hides the soft keyboard.
     */
    private fun hideKeyboardFrom(view: View) {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun setSelectLatLngListener(l: SelectLatLngListener?) {
        listener = l
    }

    /**
     * Stores the start point and the reference flag; the camera moves now only if the map is
     * ready, and otherwise onMapReady applies the point later.
     */
    fun initialLatLng(location: LatLng?, withReference:Boolean) {
        initialLatLng = location
        mWithReference = withReference
        updateCamera(initialLatLng)
    }

    /**
     * Checks every type of every component, case-insensitively: "administrative_area_level_1" sets
     * entity1 and "administrative_area_level_2" sets entity2, and a later match of the same type
     * overwrites an earlier one.
     */
    private fun validateEntities(addressComponents: List<GoogleApiRepository.AddressComponent>?) {
        for (addressComponent in addressComponents!!) {
            for (aType in addressComponent.types!!) {
                if (aType.equals("administrative_area_level_1",true)) {
                    entity1 = addressComponent.longName!!
                }else
                 if (aType.equals("administrative_area_level_2",true)) {
                    entity2 = addressComponent.longName!!
                }
            }
        }
    }

    /**
     * Callback that receives the chosen point, the address text, the user's reference and the two
     * entity names.
     */
    interface SelectLatLngListener {
        fun selected(location: LatLng?, directionStr: String?, reference: String, entity1:String, entity2:String)
    }

    /**
     * Shows progress and hands the service and account ids to AssistanceRepository, passing
     * everything needed to continue into QuestionsValidationCallback.
     */
    fun getValidateQuestion(informationAssistance: InformationAssistance?, location: LatLng?, directionStr: String?, reference: String?,entity1: String, entity2: String){
        displayProgress(true)
        mAssistanceRepository.validateQuestionToServiceRepository(informationAssistance?.getIdService(),informationAssistance?.getIdAccount(),QuestionsValidationCallback(informationAssistance, this,location, directionStr, reference, entity1, entity2))
    }

    /**
     * Collects the customer, country and beneficiary ids, the token and the vehicle data from
     * prefs, then submits the validation request with the assistance fields and the chosen place.
     */
    fun executeValidateService(informationAssistance: InformationAssistance?, location: LatLng?, directionStr: String?, reference: String?, entity1: String, entity2: String) {
        displayProgress(true)
        // toString on a null result gives the text "null", so a missing key or missing prefs is
        // sent as that string.
        val idCustomer = prefs?.getString("cliente", null).toString()
        val country = prefs?.getString("country", null).toString()
        val idBeneficiary = prefs?.getString("idBeneficiary", "").toString()

        val authentication = UserUtils.getTokenAuth(mContext)
        // A stored non-empty string is sent; otherwise the empty string is sent. The assertion
        // requires prefs to be set.
        var dataNewVehicle: String? = if (prefs?.getString("data_new_vehicle", "")!!.length > 0) {
            prefs?.getString("data_new_vehicle", "")!!
        }else ""
        val usedVehicle = prefs?.getBoolean("used_vehicle", false).toString()

        val idCar = informationAssistance?.getIdCar()

        mAssistanceRepository.getValidateService(idCustomer,
            informationAssistance?.getIdAccount(),
            informationAssistance?.getIdPlan(),
            informationAssistance?.getAssistance()?.idService,
            informationAssistance?.getIsEmergency(),
            informationAssistance?.getDateProgram(),
            location?.latitude.toString(),
            location?.longitude.toString(),
            directionStr,
            country,
            informationAssistance?.getReference(),
            informationAssistance?.getAssistance()?.idProgramService,
            informationAssistance?.getReference(),
            idCar,
            idBeneficiary,
            informationAssistance?.getIsAccident(),
            entity1,
            entity2,
            authentication,
            informationAssistance?.getCosts(),
            informationAssistance?.getHourProgram(),
            informationAssistance?.getPaymentType(),
            dataNewVehicle,
            usedVehicle,"",
            object : ApiRestHelper.ValidateServiceCallback {
                override fun onSuccess(validateServiceResponse: ValidateServiceResponse?) {

                    // A non-empty question list opens QuestionActivity; an empty list shows the
                    // server message and resets the stored new-vehicle data to "[]" and
                    // used_vehicle to false.
                    if (validateServiceResponse?.questions!!.isNotEmpty()){
                        displayQuestion(
                            validateServiceResponse?.questions!!,
                            informationAssistance,
                            location,
                            directionStr,
                            reference,
                            entity1,
                            entity2
                        )
                    }else {
                        displayDialog(validateServiceResponse.message)
                        val editor = prefs!!.edit()
                        editor?.putString("data_new_vehicle","[]")
                        editor?.putBoolean("used_vehicle", false)
                        editor?.apply()
                    }

                    // Progress is hidden after either branch.
                    displayProgress(false)
                }

                override fun onFailure(message: String?) {
                    displayError(message!!)
                    displayProgress(false)
                }
            })

    }


    /**
     * Packs the assistance, the entities, the coordinates and the address into the intent for
     * QuestionActivity, then starts it from mContext.
     */
    fun displayQuestion(questions:List<Question>, informationAssistance: InformationAssistance?, location: LatLng?, directionStr: String?, reference: String?,entity1: String, entity2: String){
        val intent = Intent(mContext, QuestionActivity::class.java)
        intent.putExtra("InformationAssistance", informationAssistance)
        intent.putExtra("entity_one", entity1)
        intent.putExtra("entity_two", entity2)
        intent.putExtra("identificación_de_la_asistencia", informationAssistance?.getIdService())
        intent.putExtra("tipo_flujo_servicios_grid", true)
        intent.putExtra(LOCATION_LATITUDE, location?.latitude)
        intent.putExtra(LOCATION_LONGITUDE, location?.longitude)
        intent.putExtra(DIRECTION, directionStr)
        // Trace: isEmergency "PRO" with programedOld 1 adds only the programmed flag; "PRO" with
        // any other programedOld adds neither; any non-"PRO" value attaches the questions to the
        // InformationAssistance object.
        if (informationAssistance?.getIsEmergency() == "PRO" && informationAssistance.getAssistance().programedOld != null && informationAssistance.getAssistance().programedOld == 1){
            intent.putExtra("la_asistencia_es_programada",true)
        }
        else if (informationAssistance!= null && informationAssistance?.getIsEmergency() != "PRO"){
            informationAssistance.setQuestions(questions)
        }

        mContext?.startActivity(intent)

    }

    fun displayError(message:String){
        Toast.makeText(mContext, message,Toast.LENGTH_SHORT).show()
    }

    /**
     * Posts to the activity's UI thread; the one-option success dialog switches DrawerActivity to
     * the tracking fragment and closes this dialog, so the host activity must be a DrawerActivity.
     */
    fun displayDialog(message:String){
        activity!!.runOnUiThread {
            GeneralDialog(activity!!)
                .dialogType("exito_una_opcion")
                .tittle(requireActivity().getString(R.string.muy_bien))
                .message(message)
                .onDialogOneOption {
                    (activity as DrawerActivity).putFragment(
                        TrackingFragment(), DrawerActivity.VIEW_TRACKING,
                        getString(R.string.servicios_activos), R.id.tracing
                    )
                    dismiss()
                }.show()
        }
    }
}
