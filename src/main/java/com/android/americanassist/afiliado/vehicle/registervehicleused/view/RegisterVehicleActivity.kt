/*
 * Shows a form of vehicle fields in a RecyclerView, filled by RegisterVehicleViewModel, and then
 * leads the user into the services-grid assistance flow through a ServiceGridPresenter.
 * initializeWidget builds the view model, adapter, progress dialog and presenter, shows the
 * progress dialog and asks the view model for the form; observables then binds the view model's
 * LiveData to the list, toasts, progress dialog and save button. Picking a vehicle type opens
 * TypeVehicleFragment, which writes the chosen type into that adapter row and asks the view model
 * for the matching fields. Saving passes the assistance to the presenter, whose callbacks here
 * lead on to questions, the map or the tracking screen.
 */
package com.android.americanassist.afiliado.vehicle.registervehicleused.view

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.assistance.servicesgrid.model.Assistance
import com.android.americanassist.afiliado.assistance.servicesgrid.model.InformationAssistance
import com.android.americanassist.afiliado.assistance.servicesgrid.presenter.ServiceGridContract
import com.android.americanassist.afiliado.assistance.servicesgrid.presenter.ServiceGridPresenter
import com.android.americanassist.afiliado.dialogs.GeneralDialog
import com.android.americanassist.afiliado.general.DrawerActivity
import com.android.americanassist.afiliado.general.server.ApiRestHelper
import com.android.americanassist.afiliado.general.server.GPSTracker
import com.android.americanassist.afiliado.general.utils.ConfigUtils
import com.android.americanassist.afiliado.general.utils.DialogUtils
import com.android.americanassist.afiliado.questions.QuestionActivity
import com.android.americanassist.afiliado.questions.model.Question
import com.android.americanassist.afiliado.selectlocation.SelectLocationDialog
import com.android.americanassist.afiliado.vehicle.connection.repository.VehicleRepository
import com.android.americanassist.afiliado.vehicle.model.CarInformationResponse
import com.android.americanassist.afiliado.vehicle.registervehicleused.model.TypeVehicle
import com.android.americanassist.afiliado.vehicle.registervehicleused.model.VehicleRegister
import com.android.americanassist.afiliado.vehicle.registervehicleused.viewmodel.RegisterVehicleViewModel
import com.google.android.gms.maps.model.LatLng

class RegisterVehicleActivity : AppCompatActivity(), ServiceGridContract.View {

    lateinit var mPresenter: ServiceGridContract.Presenter
    lateinit var mListRecyclerView: RecyclerView
    lateinit var mButtonSaveAnswers: Button
    /**
     * The list the adapter was built on; the showFieldTypeLiveData observer clears and refills
     * this same instance, so the adapter sees the new rows after notifyDataSetChanged.
     */
    lateinit var itemRegisterVehicle: ArrayList<VehicleRegister>
    /**
     * Null until initializeWidget creates it, which is why isLoading uses safe calls and does
     * nothing before then.
     */
    private var mMaterialProgressBar: MaterialDialog? = null
    private var registerVehicleViewModel: RegisterVehicleViewModel? = null
    private lateinit var mRegisterVehicleAdapter: VehicleRegisterAdapter
    /**
     * Set by checkTracker only when GPSTracker can give a location; goMap passes it, possibly
     * null, as the map's starting point.
     */
    private var mLatLng: LatLng? = null
    /**
     * Taken from the "InformationAssistance" parcelable extra; its idProgramService goes into each
     * field request and the save path fills and sends it to the presenter.
     */
    private var mInformationAssistance : InformationAssistance? = null
    private var mVehicleRepository :VehicleRepository? = null
    /**
     * The "PamData" preferences, handed to generateArrayJsonAnswer when the answers are saved.
     */
    private lateinit var pref: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_vehicle)
        // The action bar is styled from the same "PamData" preferences that initializeWidget later
        // keeps in pref.
        ConfigUtils.personalizedActionBar(this, getSharedPreferences("PamData", Context.MODE_PRIVATE))
        // initializeWidget must come before observables, since the observers use the view model,
        // list, adapter and save button it creates.
        initializeWidget()
        observables()
    }

    /**
     * The home arrow, shown as a close icon, finishes the activity; the event still goes on to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            this.finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The base context is swapped for one set to the stored language, so resources load in that
     * language from the start.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(
            ConfigUtils.setLocale(
                this,
                ConfigUtils.getLanguage(newBase),
                false,
                newBase
            )
        )
    }

    fun initializeWidget() {
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp)
            title = getString(R.string.registra_un_vehiculo_titulo)
        }
        val context = this@RegisterVehicleActivity
        mVehicleRepository = VehicleRepository(context)
        pref = this.getSharedPreferences("PamData", Context.MODE_PRIVATE)
        registerVehicleViewModel =
            ViewModelProvider(this@RegisterVehicleActivity).get(RegisterVehicleViewModel::class.java)
        // The repository and activity must be handed to the view model before getDataFormVehicle
        // runs below.
        registerVehicleViewModel?.setVehicleRepository(mVehicleRepository!!)
        registerVehicleViewModel?.setActivity(this@RegisterVehicleActivity)
        // The list must exist before the adapter is built on it, because the observers refill this
        // instance rather than replace it.
        itemRegisterVehicle = ArrayList()
        mRegisterVehicleAdapter = VehicleRegisterAdapter(
            itemRegisterVehicle,
            registerVehicleViewModel!!,
            context
        )
        mListRecyclerView = findViewById(R.id.recycler_view_vehicle_fields)
        mMaterialProgressBar =
            DialogUtils.getProgressBar(
                this,
                getString(R.string.cargando)
            )
        // The loading dialog cannot be dismissed by the user; it goes away only through
        // isLoading(false).
        mMaterialProgressBar!!.setCancelable(false)
        mListRecyclerView.layoutManager = LinearLayoutManager(mListRecyclerView.context)
        mListRecyclerView.adapter = mRegisterVehicleAdapter
        // The presenter gets this activity as its View, so its results come back through the
        // overrides below; setPresenter can replace it.
        mPresenter = ServiceGridPresenter(context, this)
        // The location is looked up once here, before any map can be opened from goMap.
        this.checkTracker()
        // The dialog stays up until isLoading(false) arrives, from the view model's
        // showProgressBar or from the presenter.
        isLoading(true)
        registerVehicleViewModel?.getDataFormVehicle()
        mInformationAssistance = intent.extras?.getParcelable("InformationAssistance")
        mButtonSaveAnswers = findViewById(R.id.button_save_form_vehicle)
    }

    fun observables() {
        // Each value is an adapter position; it opens the vehicle type picker for that row.
        registerVehicleViewModel?.setTypeVehicleLiveData?.observe(this, Observer {
            this.onClickTypeVehicle(it)
        })

        // Incoming fields replace the whole list rather than being appended.
        registerVehicleViewModel?.showFieldTypeLiveData?.observe(this, Observer {
            itemRegisterVehicle.clear()
            itemRegisterVehicle.addAll(it)
            mRegisterVehicleAdapter.notifyDataSetChanged()

        })

        registerVehicleViewModel?.showMessageLiveData?.observe(this, Observer {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        })

        registerVehicleViewModel?.showProgressBar?.observe(this, Observer {
            isLoading(it)
        })

        // On true the click listener is set again; setOnClickListener replaces the earlier one, so
        // repeated true values never stack saves.
        registerVehicleViewModel?.showButtonSave?.observe(this, Observer {
            if(it){
                mButtonSaveAnswers.setVisibility(View.VISIBLE)
                mButtonSaveAnswers.setOnClickListener {
                    this.onClickSaveAnswerVehicle()
                }
            }else{
                mButtonSaveAnswers.setVisibility(View.GONE)
            }

        })
    }

    /**
     * Opens the type picker for one row. For example, with position 2, a picked type has its name
     * written into row 2's mTypeVehicle, row 2 is redrawn, and the view model is asked for the
     * fields of that type id within the assistance's program service.
     */
    fun onClickTypeVehicle(position: Int) {
        val typeVehicleFragment = TypeVehicleFragment()
        typeVehicleFragment.setListener(object :
            TypeVehicleFragment.OnListFragmentInteractionListener {
            override fun onListFragmentInteraction(item: TypeVehicle) {
                if (item != null) {
                    // A type whose id is empty leaves the row and the form as they are.
                    if (item.typeVehicleId!!.isNotEmpty()) {
                        mRegisterVehicleAdapter.mValues[position].mTypeVehicle.typeVehicle =
                            item.typeVehicle
                        mRegisterVehicleAdapter.notifyItemChanged(position)
                        registerVehicleViewModel?.getFieldTextVehicle(
                            item.typeVehicleId,
                            mInformationAssistance?.idProgramService,
                            item.typeVehicle
                        )
                    }
                }
            }
        })

        val fm = supportFragmentManager.beginTransaction()
        typeVehicleFragment.show(fm, TypeVehicleFragment.TAG)
    }

    /**
     * Only when generateArrayJsonAnswer returns false does the flow go on: the car id is set to
     * "0", a new Assistance carrying the service and program service ids is attached, and the
     * presenter validates the questions.
     */
    fun onClickSaveAnswerVehicle(){
        if(!registerVehicleViewModel!!.generateArrayJsonAnswer(mRegisterVehicleAdapter,pref)){
            mInformationAssistance?.setIdCar("0")
            val mAssistance = Assistance()
            mAssistance.idService = mInformationAssistance?.idService
            mAssistance.idProgramService = mInformationAssistance?.idProgramService
            mInformationAssistance?.setAssistance(mAssistance)
            mPresenter.getValidateQuestion(mInformationAssistance!!)
        }
    }

    /**
     * Backs both the view model's showProgressBar and the presenter's loading calls with one
     * dialog.
     */
    override fun isLoading(isLoading: Boolean) {
        if (isLoading) {
            mMaterialProgressBar?.show()
        } else {
            mMaterialProgressBar?.dismiss()
        }
    }

    /**
     * Presenter errors are shown only as a short toast.
     */
    override fun displayError(message: String) {
        Toast.makeText(this@RegisterVehicleActivity, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Builds one of three dialogs, chosen by typeDialog; any other value shows nothing. Each is
     * built inside runOnUiThread, so it appears on the main thread whichever thread calls this.
     */
    override fun displayDialog(
        message: String,
        typeDialog: String,
        informationAssistance: InformationAssistance,
        familyId: String
    ) {
        when (typeDialog) {
            "excedente" -> {
                runOnUiThread {
                    val generalDialog: GeneralDialog = GeneralDialog(this@RegisterVehicleActivity)
                    generalDialog
                        .dialogType("excedente").tittle(
                            getString(R.string.title_service_alert)
                        )
                        .message(message)
                        .onDialogThreeOption(object :
                            ApiRestHelper.GeneralDialogThreeOptionCallback {
                            // Accepting the surcharge sets costs to "1" and runs the emergency
                            // validation again with the same family id; cancel and negative do
                            // nothing.
                            override fun onPossitive() {
                                informationAssistance.setCosts("1")
                                mPresenter.validateEmergencyService(
                                    informationAssistance,
                                    familyId
                                )
                            }

                            override fun onCancel() {

                            }

                            override fun onNegative() {

                            }
                        }).show()
                }
            }
            "urgente_dos_opciones" -> {
                runOnUiThread {
                    val generalDialog: GeneralDialog = GeneralDialog(this@RegisterVehicleActivity)
                    generalDialog.dialogType("urgente_dos_opciones")
                        .tittle(getString(R.string.es_una_emergencia)).message(message)
                        .onDialogTwoOption(object :
                            ApiRestHelper.GeneralDialogTwoOptionCallback {
                            // Accepting marks the assistance as an emergency, "EME", before
                            // validating the vehicle service.
                            override fun onAccept() {
                                informationAssistance.setIsEmergency("EME")
                                mPresenter.validateVehicleService(
                                    informationAssistance, familyId, false
                                )
                            }

                            override fun onCancel() {
                                // When programedOld is 0, showDateHour is called and the method
                                // returns without marking the assistance; when it is null or any
                                // other value, the assistance becomes scheduled, "PRO", and is
                                // validated.
                                if (informationAssistance.getAssistance().programedOld != null) {
                                    if (informationAssistance.getAssistance().programedOld == 0) {
                                        showDateHour()
                                        return
                                    }
                                }
                                informationAssistance.setIsEmergency("PRO")
                                mPresenter.validateVehicleService(
                                    informationAssistance, familyId, false
                                )
                            }
                        }).show()
                }
            }
            "exito_una_opcion" -> {
                runOnUiThread {
                    val generalDialog: GeneralDialog = GeneralDialog(this)
                    generalDialog.dialogType("exito_una_opcion")
                        .tittle(getString(R.string.muy_bien))
                        .message(message)
                        .onDialogOneOption {
                           // The success button opens DrawerActivity with "abrir" set to
                           // "seguimiento"; this activity is not finished.
                           val intent = Intent(this, DrawerActivity::class.java)
                           intent.putExtra("abrir", "seguimiento")
                           startActivity(intent)
                        }.show()
                }
            }
        }
    }

    /**
     * Opens QuestionActivity in the services-grid flow. For a "PRO" assistance the list is not
     * attached, and the scheduled flag is added only when programedOld is 1; for any other value
     * of isEmergency the list is stored in informationAssistance.questions.
     */
    override fun displayQuestion(list: List<Question>, informationAssistance: InformationAssistance) {
        val intent = Intent(this@RegisterVehicleActivity, QuestionActivity::class.java)
        intent.putExtra("InformationAssistance", informationAssistance )
        intent.putExtra("identificaci\u00f3n_de_la_asistencia",informationAssistance.idService)
        intent.putExtra("tipo_flujo_servicios_grid",true)
        if (informationAssistance.isEmergency == "PRO"){
            if(informationAssistance.getAssistance().programedOld != null){
                if(informationAssistance.getAssistance().programedOld == 1){
                    intent.putExtra("la_asistencia_es_programada",true)
                }
            }
        }else{
            informationAssistance.questions = list
        }
        startActivity(intent)
    }

    /**
     * Opens a full-screen location picker starting at mLatLng; the chosen place is written into
     * the assistance, which then goes to validationAssistanceEmergency.
     */
    override fun goMap(informationAssistance: InformationAssistance) {
        val selectLocationDialog = SelectLocationDialog()
        selectLocationDialog.initialLatLng(mLatLng, true)
        selectLocationDialog.setCustomTittle(getString(R.string.ubicacion_asistencia))
        selectLocationDialog.setSelectLatLngListener(
            object : SelectLocationDialog.SelectLatLngListener {
                override fun selected(location: LatLng?, directionStr: String?, reference: String, entity1: String, entity2: String) {
                    // The place chosen is the assistance's, as in the services grid.
                    informationAssistance.setReference(reference)
                    informationAssistance.setEntity1(entity1)
                    informationAssistance.setEntity2(entity2)
                    // With a null location, Kotlin's toString on the null Double gives the text
                    // "null" for both latitude and longitude.
                    informationAssistance.setLatitude(location?.latitude.toString())
                    informationAssistance.setLongitude(location?.longitude.toString())
                    informationAssistance.setAddress(directionStr)
                    validationAssistanceEmergency(informationAssistance, selectLocationDialog)
                }
            }
        )
        val fm = supportFragmentManager.beginTransaction()
        selectLocationDialog.show(fm, "FullScreenDialog")
    }

    override fun showDialogInputIdNumber(
        informationAssistance: InformationAssistance,
        selectLocationDialog: SelectLocationDialog
    ) {
        // method not use
    }

    /**
     * A "PRO" assistance is sent for scheduled-service validation and any other one to
     * executeValidateService; the location dialog is dismissed in both cases.
     */
    override fun validationAssistanceEmergency(
        informationAssistance: InformationAssistance,
        selectLocationDialog: SelectLocationDialog
    ) {
        if (informationAssistance.isEmergency == "PRO") {
            // valida tipo fecha hora
            mPresenter.sendValidationOfAScheduledService(informationAssistance)
            selectLocationDialog.dismiss()
        } else {
            // asistencia de emergencia
            mPresenter.executeValidateService(informationAssistance)
            selectLocationDialog.dismiss()
        }
    }

    override fun setPresenter(presenter: ServiceGridContract.Presenter?) {
        // A null presenter throws here because of the non-null assertion.
        this.mPresenter = presenter!!
    }

    /**
     * Reads the current position once from GPSTracker.
     */
    fun checkTracker(){
        val gps = GPSTracker(this)
        // When no location is available, mLatLng stays null and the settings prompt is
        // shown.
        if (gps.canGetLocation()) {
            mLatLng = LatLng(gps.latitude,gps.longitude,)
        } else {
            gps.showSettingsAlert()
        }
    }

    /**
     * The remaining View callbacks of the contract do nothing in this screen.
     */
    override fun displayServices(listAssistances: List<Assistance>) {
        //no implement
    }
    override fun displayCar(carInformationResponse: CarInformationResponse, informationAssistance: InformationAssistance) {
        //no implement
    }
    override fun showDateHour() {
        //no implement
    }
}
