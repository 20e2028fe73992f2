/*
 * Shows a two-column grid of assistance services and leads a tap on one through cost, emergency,
 * vehicle, location and question steps, with ServiceGridPresenter doing the checks and calling
 * back into this fragment's View methods. onCreate reads the arguments and tries to get a GPS fix,
 * then onCreateView reads the "PamData" preferences, builds the adapter and presenter, and asks
 * for the service list. A tap stores the chosen Assistance and a new InformationAssistance in
 * fields, shows the loader and starts validateCost. The same InformationAssistance object then
 * passes through displayDialog, displayCar, goMap and displayQuestion as the presenter answers,
 * and each step changes it before the next presenter call.
 */
package com.android.americanassist.afiliado.assistance.servicesgrid.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.assistance.servicesgrid.model.Assistance
import com.android.americanassist.afiliado.assistance.servicesgrid.model.AssistanceContent
import com.android.americanassist.afiliado.assistance.servicesgrid.model.InformationAssistance
import com.android.americanassist.afiliado.assistance.servicesgrid.presenter.ServiceGridContract
import com.android.americanassist.afiliado.assistance.servicesgrid.presenter.ServiceGridPresenter
import com.android.americanassist.afiliado.dialogs.DateHourCustom
import com.android.americanassist.afiliado.dialogs.GeneralDialog
import com.android.americanassist.afiliado.general.DrawerActivity
import com.android.americanassist.afiliado.general.server.ApiRestHelper
import com.android.americanassist.afiliado.general.server.GPSTracker
import com.android.americanassist.afiliado.general.utils.ConfigUtils
import com.android.americanassist.afiliado.general.utils.DialogUtils
import com.android.americanassist.afiliado.questions.QuestionActivity
import com.android.americanassist.afiliado.questions.model.Question
import com.android.americanassist.afiliado.selectlocation.SelectLocationDialog
import com.android.americanassist.afiliado.tracking.list.TrackingFragment
import com.android.americanassist.afiliado.tracking.model.PaymentTypes
import com.android.americanassist.afiliado.vehicle.ItemCarFragment
import com.android.americanassist.afiliado.vehicle.model.CarInformationResponse
import com.android.americanassist.afiliado.vehicle.model.VehicleModel
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Acts as the View side of ServiceGridContract: the presenter built in initializeComponents calls
 * the overrides below, and they answer by calling the presenter again or by opening dialogs and
 * activities.
 */
class ItemServiceFragment : Fragment(), ServiceGridContract.View {

    private var accountId = ""
    /**
     * Set from the arguments in onCreate, but onCreateView then replaces it with the "plan-id"
     * preference, which is "" when that key is missing.
     */
    private var planId = ""
    private var nameFamily = ""
    private var urlIcon = ""
    private var familyId = ""
    private var listener: OnListFragmentInteractionListener? = null
    /**
     * Assigned by casting the host in onAttach, so hosting this fragment in anything other than a
     * DrawerActivity throws ClassCastException.
     */
    private var mDrawerCallback: ApiRestHelper.DrawerCallback? = null
    /**
     * Built in initializeComponents as a non-cancelable loading dialog; isLoading shows and
     * dismisses it.
     */
    private var mMaterialProgressBar: MaterialDialog? = null
    /**
     * Rebuilt on every grid tap and read by showDateHour, so the date picker always applies to the
     * most recently tapped service.
     */
    private var mInformationAssistance: InformationAssistance? = null
    /**
     * This is only assigned when checkTracker finds a location; null until then, and goMap then
     * opens the map without a starting point.
     */
    private var mLatLng : LatLng? = null


    /**
     * Reads AssistanceContent.ITEMS directly, so displayServices refreshes the grid by reloading
     * that shared list and notifying this adapter.
     */
    private lateinit var mMyItemServiceRecyclerViewAdapter: MyItemServiceRecyclerViewAdapter
    /**
     * Assigned only by setPresenter inside initializeComponents; any presenter call made before
     * onCreateView has run throws UninitializedPropertyAccessException.
     */
    lateinit var mPresenter: ServiceGridContract.Presenter
    /**
     * Set on each grid tap; displayCar reads its label for the vehicle list header, so it must not
     * run before a tap.
     */
    lateinit var mAssistance: Assistance
    /**
     * Loaded once in onCreateView and reused after that, including by the location dialog that
     * goMap opens.
     */
    var pref: SharedPreferences? = null

    /**
     * Used here only as the click callback handed to the grid adapter in initializeComponents.
     */
    interface OnListFragmentInteractionListener {
        fun onListFragmentInteraction(item: Assistance?)
    }

    /**
     * checkTracker runs before the arguments are read, so mLatLng is fixed once when the fragment
     * is created and is not refreshed later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkTracker()
        arguments?.let {
            // A missing key gives the literal text "null", because toString on a null String?
            // returns that word.
            accountId = it.getString(ACCOUNT_ID).toString()
            planId = it.getString(PLAN_ID).toString()
            nameFamily = it.getString(NAME_FAMILY).toString()
            familyId = it.getString(FAMILY_ID).toString()
            urlIcon = it.getString(URL_ICON).toString()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_itemservice_list, container, false)
        // The null check keeps a preferences object that was set earlier, so a view that is
        // created again reuses it.
        if (pref == null) {
            pref = activity!!.getSharedPreferences("PamData", Context.MODE_PRIVATE)
        }
        planId = pref!!.getString("plan-id", "").toString()

        initializeComponents(view)
        return view
    }



    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * The !! makes a null presenter throw right away instead of failing on a later call.
     */
    override fun setPresenter(presenter: ServiceGridContract.Presenter?) {
        mPresenter = presenter!!
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        mDrawerCallback = activity as DrawerActivity
    }

    /**
     * Returns early when the fragment is detached, so a late presenter callback cannot touch a
     * dialog whose activity is gone.
     */
    override fun isLoading(isLoading: Boolean) {
        if (!isAdded || activity == null) return
        if (isLoading) mMaterialProgressBar?.show() else mMaterialProgressBar?.dismiss()
    }

    override fun displayError(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * typeDialog chooses one of three dialogs, and any other value shows nothing; each dialog is
     * built on the UI thread because presenter callbacks may arrive on another thread.
     */
    override fun displayDialog(
        message: String,
        typeDialog: String,
        informationAssistance: InformationAssistance,
        familyId: String
    ) {
        if (!isAdded ||  activity == null) return

        when (typeDialog) {
            "exito_una_opcion" -> activity!!.runOnUiThread {
                // The single option switches the drawer to the active-services tracking screen
                // once the request succeeds.
                GeneralDialog(activity!!)
                    .dialogType("exito_una_opcion")
                    .tittle(activity!!.getString(R.string.muy_bien))
                    .message(message)
                    .onDialogOneOption {
                        (activity as DrawerActivity).putFragment(
                            TrackingFragment(),
                            DrawerActivity.VIEW_TRACKING,
                            getString(R.string.servicios_activos),
                            R.id.tracing
                        )
                    }.show()
            }
            "urgente_dos_opciones" -> activity!!.runOnUiThread {
                // Asks whether the request is an emergency: accept sends it as "EME", and cancel
                // turns it into a scheduled request.
                GeneralDialog(activity!!)
                    .dialogType("urgente_dos_opciones")
                    .tittle(activity!!.getString(R.string.es_una_emergencia))
                    .message(message)
                    .onDialogTwoOption(object : ApiRestHelper.GeneralDialogTwoOptionCallback {
                        override fun onAccept() {
                            informationAssistance.setIsEmergency("EME")
                            mPresenter.validateVehicleService(
                                informationAssistance, familyId, false)
                        }
                        override fun onCancel() {
                            // Example: programedOld = 0 opens the date and hour picker first;
                            // programedOld = 1 or null marks the request "PRO" and validates it at
                            // once.
                            if (informationAssistance.getAssistance().programedOld != null){
                                val isProgrammed = informationAssistance.getAssistance().programedOld
                                if (isProgrammed == 0) {
                                    // showDateHour works on mInformationAssistance, the object
                                    // built when a grid item is tapped, not on this parameter.
                                    showDateHour()
                                } else {
                                    informationAssistance.setIsEmergency("PRO")
                                    mPresenter.validateVehicleService(
                                        informationAssistance, familyId, false)
                                }
                            }else {
                                informationAssistance.setIsEmergency("PRO")
                                mPresenter.validateVehicleService(informationAssistance, familyId, false)
                            }
                        }
                    }).show()
            }
            "excedente" -> activity!!.runOnUiThread {
                // Warns about a surplus cost and offers three choices, and only the positive one
                // continues the request.
                GeneralDialog(activity!!)
                    .dialogType("excedente")
                    .tittle(activity!!.getString(R.string.title_service_alert))
                    .message(message)
                    .onDialogThreeOption(object : ApiRestHelper.GeneralDialogThreeOptionCallback {
                        override fun onPossitive() {
                            // Setting costs to "1" marks the surplus as accepted before the
                            // emergency validation. Cancel and negative end the flow without any
                            // call, so the loader of the tap goes.
                            informationAssistance.setCosts("1")
                            mPresenter.validateEmergencyService(informationAssistance, familyId)
                        }
                        override fun onCancel() { isLoading(false) }
                        override fun onNegative() { isLoading(false) }
                    }).show()
            }
        }
    }

    override fun displayCar(carInformationResponse: CarInformationResponse, informationAssistance: InformationAssistance) {

        // Only "CR" goes on without registered vehicles
        if (pref!!.getString("country", "") != "CR") {
            // For countries other than "CR", a null or empty vehicle list shows a toast and stops
            // here, so no vehicle dialog opens.
            if (carInformationResponse.getModels() == null) {
                Toast.makeText(activity, getString(R.string.vehiculos_no_existentes), Toast.LENGTH_SHORT).show()
                return
            }
            if (carInformationResponse.getModels()!!.isEmpty()) {
                Toast.makeText(activity, getString(R.string.vehiculos_no_existentes), Toast.LENGTH_SHORT).show()
                return
            }
        } else {
            // For "CR" a null list is replaced with an empty one, so the !! reads of getModels
            // below cannot throw.
            if (carInformationResponse.getModels() == null || carInformationResponse.getModels()!!.size == 0) {
                carInformationResponse.setModels(ArrayList())
            }
        }
        // Defaults to false when the key is absent; pref is non-null here because it was
        // dereferenced above, so the later !! holds.
        val createVehicle: Boolean? = pref?.getBoolean("create_vehicle", false)
        val vehicleModels: ArrayList<VehicleModel> = ArrayList()
        // Copies the models one by one into a new ArrayList, which is the type fillData takes.
        var i = 0
        val modelCount = carInformationResponse.getModels()!!.size
        while (i < modelCount) {
            vehicleModels.add(carInformationResponse.getModels()!![i])
            i += 1
        }
        val itemCarFragment = ItemCarFragment()
        itemCarFragment.setCreateVehicle(createVehicle!!)
        if (carInformationResponse.getMessage() != null) itemCarFragment.setMessageVehicle(carInformationResponse.getMessage())
        itemCarFragment.fillData(vehicleModels, "view_services")
        itemCarFragment.fillHeader(
            ConfigUtils.putCapitalInitial(mAssistance.label),
            informationAssistance.iconUrl
        )
        // Choosing a vehicle stores its identifier on the request, saves "used_vehicle" to
        // preferences when the model has that value, and then asks the presenter for the service's
        // questions.
        itemCarFragment.setSelectVehicleListener(object : ItemCarFragment.OnListCarsFragmentInteractionListener {
            override fun onListFragmentInteraction(item: VehicleModel?) {
                informationAssistance.setIdCar(item!!.identifier)
                if (item.usedVehicle != null) {
                    val editor = pref!!.edit()
                    editor.putBoolean(
                        "used_vehicle",
                        item.usedVehicle!!
                    )
                    editor.apply()
                }
                mPresenter.getValidateQuestion(informationAssistance)
            }
        })
        itemCarFragment.setInformationAssistance(informationAssistance)
        // Example: a "CR" account with no vehicles and "create_vehicle" set to true sees the
        // register-vehicle alert; with "create_vehicle" false it sees an empty vehicle list.
        if (createVehicle == true && carInformationResponse.getModels()!!.size == 0) {
            itemCarFragment.showAlertRegisterVehicle("show_dialog_register", "", requireActivity())
        } else {
            val ft = activity!!.supportFragmentManager.beginTransaction()
            itemCarFragment.show(ft, "FullScreenDialog")
        }
    }

    /**
     * The loader was built in initializeComponents before getServices was called, so the !! here
     * holds.
     */
    override fun displayServices(listAssistances: List<Assistance>) {
        AssistanceContent.loadAssistance(listAssistances)
        mMyItemServiceRecyclerViewAdapter.notifyDataSetChanged()
        if (mMaterialProgressBar!!.isShowing)
            mMaterialProgressBar!!.dismiss()

    }

    /**
     * Starts the question screen with the request and its service id attached.
     */
    override fun displayQuestion(list: List<Question>, informationAssistance: InformationAssistance) {
        val intent = Intent(activity, QuestionActivity::class.java)
        intent.putExtra("InformationAssistance", informationAssistance)
        intent.putExtra("identificaci\u00f3n_de_la_asistencia", informationAssistance.getIdService())
        intent.putExtra(TYPE_SERVICES_GRID, true)
        // A "PRO" request with programedOld 1 only adds the programmed flag; an emergency request
        // gets the question list attached; a "PRO" request with any other programedOld gets
        // neither.
        if (informationAssistance.getIsEmergency() == "PRO" && informationAssistance.getAssistance().programedOld == 1)
            intent.putExtra("la_asistencia_es_programada", true)
        else if (informationAssistance.getIsEmergency() != "PRO")
            informationAssistance.setQuestions(list)

        startActivity(intent)
    }

    /**
     * Opens the location picker, centred on the GPS fix from checkTracker when there is one.
     */
    override fun goMap(informationAssistance: InformationAssistance) {
        val dialog = SelectLocationDialog()
        dialog.initialLatLng(mLatLng, true)
        dialog.setCustomTittle(getString(R.string.ubicacion_asistencia))
        dialog.setInformationAssistance(informationAssistance)
        dialog.prefs = pref
        dialog.mFragment = this
        dialog.setSelectLatLngListener(object : SelectLocationDialog.SelectLatLngListener{
            override fun selected(
                location: LatLng?,
                directionStr: String?,
                reference: String,
                entity1: String,
                entity2: String
            ) {
                // A null location leaves the picker open with a retry toast; with a location, the
                // address fields are copied onto the request before validation, which dismisses
                // the picker.
                if (location != null) {
                    informationAssistance.setReference(reference)
                    informationAssistance.setEntity1(entity1)
                    informationAssistance.setEntity2(entity2)
                    informationAssistance.setLatitude(location.latitude.toString())
                    informationAssistance.setLongitude(location.longitude.toString())
                    informationAssistance.setAddress(directionStr)
                    validationAssistanceEmergency(informationAssistance, dialog)
                } else {
                    Toast.makeText(activity, context!!.getString(R.string.vuelve_intentar), Toast.LENGTH_SHORT).show()
                }
            }
        }
        )
        val ft = activity!!.supportFragmentManager.beginTransaction()
        dialog.show(ft, "FullScreenDialog")
    }


    /**
     * Cash payment continues straight to the emergency-or-scheduled validation; electronic payment
     * is left to the presenter's payment check, which gets the location dialog as well.
     */
    private fun dialogSelectPaymentMethod(informationAssistance: InformationAssistance, selectLocationDialog: SelectLocationDialog) {
        if (activity == null || !isAdded) return
        val dialogBuilder = MaterialDialog.Builder(activity!!)
        val dialog = dialogBuilder.customView(R.layout.custom_dialog_three_buttons, true).build()
        val view = dialog.customView
        view!!.findViewById<View>(R.id.button_effective).setOnClickListener {
            informationAssistance.setPaymentType(PaymentTypes.PAYMENT_TYPE_EFFECTIVE)
            validationAssistanceEmergency(informationAssistance, selectLocationDialog)
            dialog.dismiss()
        }
        view.findViewById<View>(R.id.button_electronic).setOnClickListener{
            informationAssistance.setPaymentType(PaymentTypes.TYPE_OF_PAYMENT_GATEWAY)
            mPresenter.validateInformationPayment(informationAssistance, selectLocationDialog)
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * "PRO" requests go to the scheduled-service check and every other value goes to the immediate
     * check; the location dialog is dismissed in both cases.
     */
    override fun validationAssistanceEmergency(informationAssistance: InformationAssistance, selectLocationDialog: SelectLocationDialog) {
        if (informationAssistance.getIsEmergency() == "PRO") {
            mPresenter.sendValidationOfAScheduledService(informationAssistance)
            selectLocationDialog.dismiss()
        } else {
            mPresenter.executeValidateService(informationAssistance)
            selectLocationDialog.dismiss()
        }
    }

    /**
     * The chosen date and hour turn the last tapped request into a scheduled one before the
     * vehicle check; the !! throws if nothing has been tapped yet.
     */
    override fun showDateHour() {
        val dateHourCustom = DateHourCustom(context!!, object : ApiRestHelper.DateHourCallback {
            override fun onParameters(hour: Int?, date: String?) {
                mInformationAssistance!!.setIsEmergency("PRO")
                mInformationAssistance!!.setDateProgram(date)
                mInformationAssistance!!.setHourProgram(hour)
                mPresenter.validateVehicleService(mInformationAssistance!!, familyId, false)
            }
            override fun onFailure(message: String?) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
        })
        dateHourCustom.show()
    }


    /**
     * Asks for an identification number and sends it to the presenter together with the request
     * and the location dialog, closing this dialog only after a valid entry.
     */
    override fun showDialogInputIdNumber(informationAssistance: InformationAssistance, selectLocationDialog: SelectLocationDialog) {
        if (activity == null || !isAdded) return
        val dialogBuilder = MaterialDialog.Builder(activity!!)
        val dialog = dialogBuilder.customView(R.layout.custom_dialog_one_input,true).build()
        val dialogView = dialog.customView

        val textField = dialogView!!.findViewById<TextInputEditText>(R.id.textInputEditTextIdentificationNumber)
        val layoutTextField = dialogView.findViewById<TextInputLayout>(R.id.input_identificationnumber)
        val button = dialogView.findViewById<Button>(R.id.button_confirmar)

            textField.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Dimming the button is only a visual cue; the click handler below checks the text
                // again before sending.
                if (ConfigUtils.validateString(s.toString())) {
                    button.alpha = 1f
                    layoutTextField.isErrorEnabled = false
                    layoutTextField.error = ""
                } else {
                    button.alpha = 0.5f
                    layoutTextField.isErrorEnabled = true
                    layoutTextField.error = getString(R.string.campo_obligatorio)
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
        })

        // An invalid entry shows the required-field error and keeps the dialog open.
        button.setOnClickListener {
            val idNumber = textField.text.toString()
            if (ConfigUtils.validateString(idNumber)) {
                mPresenter.sendIdentificationNumber(informationAssistance, idNumber, selectLocationDialog)
                dialog.dismiss()
            } else {
                layoutTextField.error = getString(R.string.campo_obligatorio)
            }
        }
        dialog.show()
    }
    /**
     * The order matters: the adapter and loader must exist before getServices, because
     * displayServices uses both when the list arrives.
     */
    private fun initializeComponents(view: View) {
        val recyclerView: RecyclerView = view.findViewById(R.id.list)
        mMyItemServiceRecyclerViewAdapter = MyItemServiceRecyclerViewAdapter(
            activity!!,
            AssistanceContent.ITEMS,
            object : OnListFragmentInteractionListener {
                // Each tap shows the loader first; the presenter or a later dialog is left to
                // dismiss it.
                override fun onListFragmentInteraction(item: Assistance?) {
                    isLoading(true)
                    mAssistance = item!!
                    val prefs = context!!.getSharedPreferences("PamData", Context.MODE_PRIVATE)
                    val country = prefs.getString("country","")
                    // New requests start as emergencies ("EME") and carry the account, the plan id
                    // from preferences and the stored country.
                    mInformationAssistance = InformationAssistance(item.idService, arrayListOf(), item.idProgramService,  "0","", accountId, planId, "EME", "0","", "", "", "",country,"","","","","","", item, 0)
                    mInformationAssistance?.nameService = nameFamily
                    mInformationAssistance?.iconUrl = urlIcon
                    mPresenter.validateCost(mInformationAssistance!!, familyId)
                }
            })


        mMaterialProgressBar = DialogUtils.getProgressBar(activity!!,getString(R.string.cargando))
        mMaterialProgressBar!!.setCancelable(false)

        if (recyclerView is RecyclerView) {
            val context = recyclerView.context
            // Lays the services out in two columns.
            recyclerView.layoutManager = GridLayoutManager(context,2)
            recyclerView.adapter = mMyItemServiceRecyclerViewAdapter
        }

        setPresenter(ServiceGridPresenter(context!!, this))
        mPresenter.getServices(accountId, planId,familyId)
    }

    /**
     * Reads the location once; when it is not available it shows the settings alert and leaves
     * mLatLng null.
     */
    fun checkTracker(){
        // GPSTracker class
        val gps = GPSTracker(activity)
        // check if GPS enabled
        if (gps.canGetLocation()) {
            val latitude = gps.getLatitude()
            val longitude = gps.getLongitude()
           this. mLatLng = LatLng(latitude, longitude)
        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert()
        }

    }

    /**
     * The first five keys are the argument names read in onCreate; TYPE_SERVICES_GRID is set to
     * true on the question intent.
     */
    companion object {

        const val ACCOUNT_ID = "account-id"

        const val PLAN_ID = "plan-id"

        const val NAME_FAMILY = "name_family"

        const val FAMILY_ID = "family_id"

        const val URL_ICON = "url_icon"
        const val TYPE_SERVICES_GRID = "tipo_flujo_servicios_grid"
    }

    fun onConnection(isConnected: Boolean) {
    }
}
