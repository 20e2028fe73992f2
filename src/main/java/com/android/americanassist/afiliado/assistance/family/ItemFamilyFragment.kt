/*
 * Shows the service families for an account and plan as a two-column grid, and routes each tap to
 * a phone-call dialog, a vehicle-then-location flow or a nested services screen. Account and plan
 * ids come from the "PamData" preferences, and non-empty fragment arguments override them. The
 * presenter is created and asked for services in initializeComponents, and it answers through the
 * display callbacks. Rows live in the shared FamilyContent.ITEMS list, and a single family is
 * opened at once. mLatLng is filled by checkTracker and used by goMap and the panic button.
 */
package com.android.americanassist.afiliado.assistance.family

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.assistance.servicesgrid.model.Assistance
import com.android.americanassist.afiliado.assistance.servicesgrid.model.InformationAssistance
import com.android.americanassist.afiliado.assistance.servicesgrid.model.Service
import com.android.americanassist.afiliado.assistance.servicesgrid.view.ItemServiceFragment
import com.android.americanassist.afiliado.call.GetPhonesAndAccountsResponse
import com.android.americanassist.afiliado.dialogs.GeneralDialog
import com.android.americanassist.afiliado.general.DrawerActivity
import com.android.americanassist.afiliado.general.server.ApiRestHelper
import com.android.americanassist.afiliado.general.server.GPSTracker
import com.android.americanassist.afiliado.general.utils.ConfigUtils
import com.android.americanassist.afiliado.general.utils.DialogUtils
import com.android.americanassist.afiliado.general.utils.Functions
import com.android.americanassist.afiliado.general.utils.UserUtils
import com.android.americanassist.afiliado.questions.QuestionActivity
import com.android.americanassist.afiliado.questions.model.Question
import com.android.americanassist.afiliado.selectlocation.SelectLocationDialog
import com.android.americanassist.afiliado.tracking.list.TrackingFragment
import com.android.americanassist.afiliado.vehicle.ItemCarFragment
import com.android.americanassist.afiliado.vehicle.model.CarInformationResponse
import com.android.americanassist.afiliado.vehicle.model.VehicleModel
import com.google.android.gms.maps.model.LatLng

class ItemFamilyFragment : Fragment(), FamilyContract.View {

    /**
     * Assigned through setPresenter at the end of initializeComponents, so grid taps and the panic
     * accept handler depend on onCreateView having run; touching it earlier throws for an
     * uninitialized lateinit.
     */
    lateinit var mPresenter: FamilyContract.Presenter

    /**
     * Assigned only in checkTracker when a location is available; null until then. goMap opens
     * the map without a starting point, and the panic accept handler tries checkTracker again.
     */
    private var mLatLng: LatLng? = null

    /**
     * Set in onAttach by casting the host, so the fragment can only be attached to a
     * DrawerActivity; any other host fails the cast.
     */
    private var mDrawerCallback: ApiRestHelper.DrawerCallback? = null

    private var listener: OnListFragmentInteractionListener? = null

    private var mInformationAssistance: InformationAssistance? = null

    var pref: SharedPreferences? = null

    /**
     * Starts empty, then onCreate sets it from the "idcuenta" preference (default "0") and lets a
     * non-empty ACCOUNT_ID argument replace it; the argument value is not written back to
     * preferences.
     */
    private var accountId = ""

    /**
     * Passed to getServices and to the panic request; onCreate may store it, and onCreateView
     * reads it again from preferences.
     */
    private var planId = ""

    /**
     * Null until initializeComponents builds it; isLoading tolerates null through safe calls,
     * while displayServices dereferences it with !!.
     */
    private var mMaterialProgressBar: MaterialDialog? = null

    /**
     * Built over FamilyContent.ITEMS, so displayServices refills that shared list through
     * loadAssistance and then only has to notify this adapter.
     */
    private lateinit var mMyItemFamilyRecyclerViewAdapter: MyItemFamilyRecyclerViewAdapter

    var mPanicButton: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the preferences are read so a position may already be in mLatLng when the
        // panic button or map is used; it needs the attached activity, which onCreate has.
        checkTracker()
        pref = activity!!.getSharedPreferences("PamData", Context.MODE_PRIVATE)
        accountId = pref!!.getString("idcuenta", "0").toString()
        planId = pref!!.getString(PLAN_ID, "").toString()
        if(arguments != null){
            // An argument that is null or empty keeps the preference value; for example, "" leaves
            // accountId at the stored id or "0".
            if(arguments!!.getString(ACCOUNT_ID) != null && arguments!!.getString(ACCOUNT_ID)!!.isNotEmpty()){
                accountId = arguments!!.getString(ACCOUNT_ID)!!
            }
            if(arguments!!.getString(PLAN_ID) != null && arguments!!.getString(PLAN_ID)!!.isNotEmpty()){
                planId = arguments!!.getString(PLAN_ID)!!
                // The plan id from the arguments is persisted so the reread in onCreateView, and
                // later instances without arguments, use the same plan.
                val editor = pref!!.edit()
                editor.putString(PLAN_ID, planId)
                editor.apply()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_itemservice_list, container, false)
        if(pref == null) {
            pref = activity!!.getSharedPreferences("PamData", Context.MODE_PRIVATE)
        }
        // Reads the plan id back from preferences; when onCreate stored an argument value this
        // yields that value, otherwise the stored or empty one.
        planId = pref!!.getString(PLAN_ID, "").toString()
        initializeComponents(view)
        return view
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Only when the fragment is shown again and exactly one family is loaded does it jump
            // into that family and toast its name; with zero or two or more families nothing
            // happens.
            if (FamilyContent.ITEMS.size == 1) {
                goServices(FamilyContent.ITEMS[0])
                Toast.makeText(activity!!, String.format("%s%s", getString(R.string.tienes_el_grupo_de_servicios), Functions.toUpperLower(FamilyContent.ITEMS[0].nameGroup)), Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnListFragmentInteractionListener {
        fun onListFragmentInteraction(item: Service?)
    }

    override fun setPresenter(presenter: FamilyContract.Presenter) {
        mPresenter = presenter
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        mDrawerCallback = activity as DrawerActivity
    }

    override fun isLoading(isLoading: Boolean) {
        // Skips progress changes once the fragment is detached, since the dialog belongs to the
        // activity.
        if (!isAdded || activity == null) {
            return
        }
        if (isLoading) {
            mMaterialProgressBar?.show()
        } else {
            mMaterialProgressBar?.dismiss()
        }
    }

    override fun displayError(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    override fun displayDialog(message: String, typeDialog: String, informationAssistance: InformationAssistance) {
        if (!isAdded || activity == null) {
            return
        }

        // Only this dialog type is handled; any other typeDialog value shows nothing.
        if (typeDialog == "exito_una_opcion") {
            // Building the dialog inside runOnUiThread puts it on the main thread whatever thread
            // delivers the result; accepting it swaps in the tracking list through the host.
            activity!!.runOnUiThread {
                GeneralDialog(activity!!)
                    .dialogType("exito_una_opcion")
                    .tittle(activity!!.getString(R.string.muy_bien))
                    .message(message)
                    .onDialogOneOption {
                        (activity as DrawerActivity)
                            .putFragment(
                                TrackingFragment(),
                                DrawerActivity.VIEW_TRACKING,
                                getString(R.string.servicios_activos),
                                R.id.tracing
                            )
                    }
                    .show()
            }
        }
    }

    override fun displayCar(
        carInformationResponse: CarInformationResponse,
        informationAssistance: InformationAssistance
    ) {
        if (carInformationResponse.models == null || carInformationResponse.models!!.isEmpty()) {
            Toast.makeText(activity, getString(R.string.sin_vehiculos_configurados), Toast.LENGTH_SHORT).show()
        } else {
            // Copies the models in order into a new list; index and i advance together, so three
            // models are copied from positions 0, 1 and 2.
            val listVehicles = java.util.ArrayList<VehicleModel>()
            var index = 0
            for (i in 0 until carInformationResponse.models!!.size) {
                listVehicles.add(carInformationResponse.models!![index++])
            }

            val itemCarFragment = ItemCarFragment()
            itemCarFragment.fillData(listVehicles, "view_services")
            itemCarFragment.setSelectVehicleListener(object : ItemCarFragment.OnListCarsFragmentInteractionListener {
                override fun onListFragmentInteraction(item: VehicleModel?) {
                    // The chosen vehicle's identifier is stored on the same assistance object
                    // before the location step, so goMap carries it forward.
                    informationAssistance.setIdCar(item!!.identifier)
                    goMap(informationAssistance)
                }
            })
            itemCarFragment.show(activity!!.supportFragmentManager.beginTransaction(), "")
            // Hides the progress dialog once the vehicle picker is on screen.
            isLoading(false)
        }
    }

    override fun displayServices(listFamilies: List<Service>) {
        // Refills the shared FamilyContent list first so the adapter's notify sees the new rows.
        FamilyContent.loadAssistance(listFamilies)
        mMyItemFamilyRecyclerViewAdapter.notifyDataSetChanged()
        if (mMaterialProgressBar!!.isShowing) {
            mMaterialProgressBar!!.dismiss()
        }
        // With exactly one family the grid is skipped and that family's services open directly.
        if(listFamilies.size == 1) {
            goServices(listFamilies[0])
        }
    }

    private fun goServices(item: Service){
        // Account and plan are read from ConfigUtils here, not from this fragment's accountId and
        // planId fields; the loading dialog is shown and hidden within this one call.
        isLoading(true)
        val itemServiceFragment = ItemServiceFragment()
        val args = Bundle()
        args.putString(ACCOUNT_ID, ConfigUtils.displayAssociateAccount(activity))
        args.putString(PLAN_ID, ConfigUtils.displayProgramId(activity))
        args.putString("name_family", item.nameGroup)
        args.putString("url_icon", item.urlIcon)
        args.putString("family_id", item.familyId)
        itemServiceFragment.arguments = args
        (activity as DrawerActivity).fragment = itemServiceFragment
        (activity as DrawerActivity).setFragment((activity as DrawerActivity).fragment, "", "", item.nameGroup)
        isLoading(false)
    }

    override fun displayQuestion(
        list: List<Question>,
        informationAssistance: InformationAssistance
    ) {
        // For "PRO" assistances the question screen gets the service id and a programmed flag
        // instead of the question list; otherwise the list is attached to the assistance itself.
        // Both paths mark the intent as coming from the services grid.
        if (informationAssistance.isEmergency == "PRO") {
            val intent = Intent(
                activity, QuestionActivity::class
                    .java
            )
            intent.putExtra("InformationAssistance", informationAssistance)
            intent.putExtra("identificación_de_la_asistencia", informationAssistance.idService)
            intent.putExtra("la_asistencia_es_programada", true)
            intent.putExtra(TYPE_SERVICES_GRID, true)
            startActivity(intent)
        } else {
            val intent = Intent(
                activity, QuestionActivity::class
                    .java
            )
            informationAssistance.setQuestions(list)
            intent.putExtra("InformationAssistance", informationAssistance)
            intent.putExtra(TYPE_SERVICES_GRID, true)
            startActivity(intent)
        }
    }

    override fun goMap(informationAssistance: InformationAssistance) {
        val selectLocationDialog = SelectLocationDialog()
        // mLatLng may still be null here when no position was found, and the dialog then opens
        // without one.
        selectLocationDialog.initialLatLng(mLatLng, true)
        selectLocationDialog.setCustomTittle(getString(R.string.ubicacion_asistencia))
        // The chosen point is handled by GoMapSelectLatLngListener, which receives the assistance
        // and this fragment.
        selectLocationDialog.setSelectLatLngListener(
            GoMapSelectLatLngListener(
                informationAssistance,
                this
            )
        )
        selectLocationDialog.show(activity!!.supportFragmentManager.beginTransaction(), "FullScreenDialog")
    }

    override fun displayCall(getPhonesAndAccountsResponse: GetPhonesAndAccountsResponse) {
        activity!!.runOnUiThread {
            if (isAdded && activity != null) {
                // Lists the accounts' numbers; a list pick goes to DisplayCallListListener, while
                // the single button dials the emergency number.
                GeneralDialog(activity!!)
                    .dialogType("list")
                    .list(getPhonesAndAccountsResponse.numbersAccountsResponses)
                    .tittle(getString(R.string.contacto_telefonico))
                    .message("")
                    .cancelable(true)
                    .onDialogOneOption {
                        val numeroEmergencia = getPhonesAndAccountsResponse.numberEmergency
                        // A null or empty emergency number shows a toast instead of placing a
                        // call.
                        if (numeroEmergencia == null || numeroEmergencia.isEmpty()) {
                            Toast.makeText(activity, getString(R.string.numero_emergencia_configuration), Toast.LENGTH_SHORT).show()
                        } else {
                            requestCallPermissions(numeroEmergencia)
                        }
                    }
                    .onDialogList(DisplayCallListListener(this))
                    .show()
            }
        }
    }

    private fun initializeComponents(view: View){
        val recyclerView = view.findViewById<RecyclerView>(R.id.list)
        mPanicButton = view.findViewById(R.id.imageViewPanic)

        // Taps branch on familyId: the emergency and accident ids start their own flows, and any
        // other family opens its services screen.
        mMyItemFamilyRecyclerViewAdapter = MyItemFamilyRecyclerViewAdapter(
            activity!!,
            FamilyContent.ITEMS,
            object : OnListFragmentInteractionListener {
                override fun onListFragmentInteraction(item: Service?) {
                    when (item!!.familyId) {
                        EMERGENCY_ITEM -> {
                            // The phone numbers come back through displayCall, which shows the
                            // number list.
                            isLoading(true)
                            mPresenter.getPhonesWithAccount()
                            isLoading(false)
                        }
                        ACCIDENT_ITEM -> {
                            isLoading(true)
                            // The accident flow builds a fixed road assistance for the
                            // ACCOUNT_VIAL account with the user's auth token; the service id
                            // "122" and program service "450" appear both in the constructor and
                            // in the nested Assistance.
                            val assistance = InformationAssistance(
                                "122",
                                ArrayList(),
                                "450",
                                "0",
                                "",
                                ACCOUNT_VIAL,
                                "AVL",
                                "EME",
                                "1",
                                "",
                                "",
                                "",
                                "",
                                "GT",
                                "",
                                "",
                                "",
                                "",
                                "",
                                UserUtils.getTokenAuth(activity),
                                Assistance().apply { idService = "122"; idProgramService = "450" },
                                0
                            )
                            isLoading(true)
                            // Vehicles come back through displayCar, which leads to the vehicle
                            // picker and then to goMap.
                            mPresenter.getVehicles(assistance)
                            isLoading(false)
                        }
                        else -> {
                            goServices(item)
                        }
                    }
                }
            })

        // The panic button is only made visible and clickable when the configuration enables it;
        // otherwise it keeps its layout visibility.
        if(ConfigUtils.displayButtonPanic(context)) {
            mPanicButton?.visibility = View.VISIBLE
            mPanicButton?.setOnClickListener {
                displayDialogButtonPanic()
            }
        }

        // Created before getServices is called below, because displayServices dismisses it with
        // !!.
        mMaterialProgressBar = DialogUtils.getProgressBar(activity!!, getString(R.string.cargando))
        mMaterialProgressBar!!.setCancelable(false)
        // The type check also skips grid setup when the list view is not found, since null never
        // passes an is check.
        if (recyclerView is RecyclerView) {
            with(recyclerView){
                layoutManager = GridLayoutManager(context, 2)
                adapter = mMyItemFamilyRecyclerViewAdapter
            }
        }

        // The presenter must exist before getServices, and it reports back to this fragment as its
        // view.
        setPresenter(FamilyPresenter(context!!, this, activity!!))
        mPresenter.getServices(accountId, planId)
    }

    fun checkTracker() {
        // When a location is available it replaces mLatLng; otherwise the settings prompt appears
        // and mLatLng keeps its previous value, null on first use.
        val gpsTracker = GPSTracker(activity)
        if (gpsTracker.canGetLocation()) {
            mLatLng = LatLng(gpsTracker.latitude, gpsTracker.longitude )
        } else {
            gpsTracker.showSettingsAlert()
        }
    }

    fun requestCallPermissions(phone: String) {
        // The CALL_PHONE permission is only checked, never requested; without it a toast is shown
        // and no call is placed.
        if ((ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(context, R.string.no_se_puede_ejecutar_la_accion, Toast.LENGTH_SHORT).show()
        } else {
            // ACTION_CALL dials at once; a number "5551234" becomes the URI tel:5551234.
            startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)))
        }
    }

    private fun displayDialogButtonPanic() {
        // Two-option warning; cancelling does nothing, and only accepting sends the panic request.
        GeneralDialog(context!!)
            .dialogType("exito_dos_opciones")
            .tittle(getString(R.string.en_riesgo_tu_vida))
            .message(getString(R.string.mala_utilizacion_de_servicio))
            .onDialogTwoOption(object :
                ApiRestHelper.GeneralDialogTwoOptionCallback {
                override fun onCancel() {}
                override fun onAccept() {
                    // The panic request sends the position from checkTracker as strings together
                    // with the current plan id. Without a position checkTracker runs again, and
                    // when it still finds none it offers the location settings and nothing is sent.
                    if (mLatLng == null) checkTracker()
                    val latLng = mLatLng ?: return
                    mPresenter.createServiceButtonPanic(
                        latLng.latitude.toString(),
                        latLng.longitude.toString(),
                        planId
                    )
                }
            })
            .show()
    }

    /**
     * Confirms a registered service; accepting restarts DrawerActivity with the "abrir" extra set
     * to "seguimiento".
     */
    override fun displayDialogServiceRegistred(message: String) {
        GeneralDialog(context!!)
            .dialogType("exito_una_opcion")
            .tittle(getString(R.string.muy_bien))
            .message(message)
            .onDialogOneOption {
                val myIntent = Intent(context!!, DrawerActivity::class
                    .java)
                myIntent.putExtra("abrir", "seguimiento")
                startActivity(myIntent)
            }
            .show()
    }

    fun onConnection(isConnected: Boolean) {}

    companion object {
        /**
         * The extra key that displayQuestion puts on the question intent.
         */
        const val TYPE_SERVICES_GRID = "tipo_flujo_servicios_grid"
        /**
         * Used both as an argument key here and in the arguments given to ItemServiceFragment.
         */
        const val ACCOUNT_ID = "account-id"
        /**
         * The account code put into the accident assistance built in initializeComponents.
         */
        const val ACCOUNT_VIAL = "RAV"
        /**
         * Serves as the argument key and as the preference key under which the plan id is stored.
         */
        const val PLAN_ID = "plan-id"
        /**
         * Matched against a tapped family's familyId to start the vehicle and location flow.
         */
        const val ACCIDENT_ITEM = "accident_id"
        /**
         * Matched against a tapped family's familyId to fetch the emergency phone numbers.
         */
        const val EMERGENCY_ITEM = "emergency_id"
        const val TITLE_FAMILIES = "title_families"
    }
}
