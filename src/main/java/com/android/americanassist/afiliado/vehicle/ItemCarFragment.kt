/*
 * Shows a full-screen dialog listing the user's vehicles so one can be picked for an assistance
 * service. Callers pass data through fillData, fillHeader, setMessageVehicle, setCreateVehicle,
 * setInformationAssistance and setSelectVehicleListener before it is shown. onCreateView then
 * reads those fields once: it builds the header, loads the list into the shared DummyContent.ITEMS
 * behind the RecyclerView adapter and, for country CR, runs validateCreateVehicle. A tap on a row
 * passes the VehicleModel to the listener and dismisses the dialog, while an empty list leads to a
 * register or information dialog.
 */
package com.android.americanassist.afiliado.vehicle

import com.android.americanassist.afiliado.general.utils.ConfigUtils
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.assistance.servicesgrid.model.InformationAssistance
import com.android.americanassist.afiliado.dialogs.GeneralDialog
import com.android.americanassist.afiliado.general.DrawerActivity
import com.android.americanassist.afiliado.general.server.ApiRestHelper
import com.android.americanassist.afiliado.general.utils.Functions
import com.android.americanassist.afiliado.vehicle.dummy.DummyContent
import com.android.americanassist.afiliado.vehicle.model.VehicleModel
import com.android.americanassist.afiliado.vehicle.registervehicleused.view.RegisterVehicleActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.squareup.picasso.Picasso

import java.util.ArrayList

/**
 * A fragment representing a list of Items.
 */
class ItemCarFragment : DialogFragment() {

    /**
     * Sent as the InformationAssistance extra whenever RegisterVehicleActivity is opened; a null
     * value is passed as a null extra.
     */
    var mInformationAssistance: InformationAssistance? = null
    private var listener: OnListCarsFragmentInteractionListener? = null
    private lateinit var mMyItemCarRecyclerViewAdapter: MyItemCarRecyclerViewAdapter
    private lateinit var mRecyclerView: RecyclerView
    /**
     * Default header icon built from the configured icons base URL; fillHeader replaces it, and an
     * empty value skips loading in setActionBarCustom.
     */
    private var mUrlIcon = ConfigUtils.getUrlSetting("icons", "https://icons.example/") + "media/icono-servicio/ASESOR_DE_EMERGENCIA.png"
    private var mNameService = ""
    private var mMessageVehicle = ""
    private lateinit var mShowFormRegister: FloatingActionButton
    private var mCreateVehicle: Boolean? = null
    private var mTypeView:String? = null
    private var mDrawerCallback: ApiRestHelper.DrawerCallback? = null
    private var mList: ArrayList<VehicleModel> = ArrayList()

    var pref: SharedPreferences? = null

    companion object{
        const val DIALOG_INFO = "show_dialog_info"
        const val DIALOG_REGISTER = "show_dialog_register"
        const val VIEW_SERVICES = "view_services"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate so the full-screen theme is set before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreen);
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_itemcar_list, container, false)
        initializeComponents(view)
        return view
    }

    private fun initializeComponents(view: View){
        setActionBarCustom(view)
        // The row callback forwards to the caller's listener and then dismisses; with no listener
        // set the choice is dropped but the dialog still closes.
        mMyItemCarRecyclerViewAdapter = MyItemCarRecyclerViewAdapter(DummyContent.ITEMS, mListener = object : ItemCarFragment.OnListCarsFragmentInteractionListener {
            override fun onListFragmentInteraction(item: VehicleModel?) {
                listener?.onListFragmentInteraction(item)
                this@ItemCarFragment.dismiss()
            }
        })

        // Private preference file, read here only for the country code.
        pref = activity!!.getSharedPreferences("PamData", Context.MODE_PRIVATE)

        mRecyclerView = view.findViewById(R.id.list)
        mShowFormRegister = view.findViewById(R.id.button_form_register_vehicle)

        // Set the adapter
        with(mRecyclerView) {
            layoutManager = LinearLayoutManager(context)
            adapter = mMyItemCarRecyclerViewAdapter
        }

        // mList is what fillData gave, or empty for a fragment the system recreated. Each showing
        // replaces DummyContent.ITEMS, so an empty list shows no vehicles of an earlier one.
        DummyContent.loadVehicle(mList)
        mMyItemCarRecyclerViewAdapter.notifyDataSetChanged()

        // Only country "CR" runs the vehicle checks, and only once setCreateVehicle has been called.
        if(pref?.getString("country", "") == "CR"){
            mCreateVehicle?.let { validateCreateVehicle(it) }
        }
    }

    private fun setActionBarCustom(view: View){
        // The flag goes on the host activity's window, not the dialog's, letting that window's
        // layout extend beyond the screen bounds.
        activity!!.window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        val textViewTitleView = view.findViewById(R.id.textViewTitleView) as TextView
        val imageViewIcon = view.findViewById(R.id.imageViewIcon) as ImageView
        val myProgress = view.findViewById(R.id.statusBar) as FrameLayout
        val imageCall = view.findViewById(R.id.imageViewCall) as ImageView
        val textViewService = view.findViewById(R.id.textViewService) as TextView
        val imageViewIconVehicle = view.findViewById(R.id.imageViewIconVehicle) as ImageView

        textViewTitleView.text = getString(R.string.seleccionar_vehiculo)
        imageViewIcon.setOnClickListener {
            // Closes by removing this fragment in a transaction rather than through dismiss.
            activity!!.supportFragmentManager.beginTransaction().remove(this).commit()
        }
        if(mUrlIcon.isNotEmpty()){
            Picasso.get()
                .load(mUrlIcon)
                .error(R.drawable.icon_otros)
                .into(imageViewIconVehicle)
        }
        // mNameService is empty unless fillHeader ran before the view was created, since the
        // header is built only once.
        val nameService = Functions.toUpperLower(mNameService)
        textViewService.text = nameService
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails with a cast exception unless the host activity is a DrawerActivity.
        mDrawerCallback = activity as DrawerActivity
    }

    override fun onDetach() {
        super.onDetach()
        // Only the listener is cleared; it comes from setSelectVehicleListener, not from the host,
        // so after reattaching it must be set again.
        listener = null
    }

    /**
     * Must be called before onCreateView, which copies the list into DummyContent; the list is
     * kept by reference and typeView is only stored.
     */
    fun fillData(list: ArrayList<VehicleModel>, typeView: String){
        mList = list
        mTypeView = typeView
    }

    /**
     * Callback invoked when a vehicle is selected from the list.
     */
    interface OnListCarsFragmentInteractionListener {
        fun onListFragmentInteraction(item: VehicleModel?)
    }

    fun setSelectVehicleListener(listener: OnListCarsFragmentInteractionListener){
        this.listener = listener
    }

    /**
     * Only stored; the header uses these values when the view is next created.
     */
    fun fillHeader(nameService: String, iconUrl: String){
        mUrlIcon = iconUrl
        mNameService = nameService
    }

    fun setMessageVehicle(message: String){
        mMessageVehicle = message
    }

    fun setCreateVehicle(createVehicle: Boolean){
        mCreateVehicle = createVehicle
    }

    /**
     * There are four cases. With creation allowed and no vehicles it shows the register dialog,
     * and with creation not allowed and no vehicles it shows mMessageVehicle in an info dialog.
     * With creation allowed and vehicles present it shows the register button; not allowed with
     * vehicles changes nothing. For example, true with a list of 2 only reveals the button.
     */
    fun validateCreateVehicle(createVehicle: Boolean){
        if(createVehicle && mList.size == 0){
            // Returning here keeps the register button hidden when the list is empty, even if
            // creation is allowed.
            showAlertRegisterVehicle(ItemCarFragment.DIALOG_REGISTER, "", activity = requireActivity())
            return
        }else if(!createVehicle && mList.size == 0) {
            showAlertRegisterVehicle(ItemCarFragment.DIALOG_INFO, mMessageVehicle, activity = requireActivity())
            return
        }

        if(createVehicle){
            mShowFormRegister.visibility = View.VISIBLE
            mShowFormRegister.setOnClickListener{
                val intent = Intent(activity, RegisterVehicleActivity::class.java)
                intent.putExtra("InformationAssistance", mInformationAssistance as Parcelable?)
                startActivity(intent)
            }
        }
    }

    /**
     * Any typeDialog other than the two constants shows nothing. runOnUiThread runs the block at
     * once when called on the main thread, as it is from validateCreateVehicle during
     * onCreateView.
     */
    fun showAlertRegisterVehicle(typeDialog: String, message: String, activity: Activity?){
        if(typeDialog == DIALOG_REGISTER) {
            activity!!.runOnUiThread {
                val generalDialog = GeneralDialog(activity).dialogType("urgente_dos_opciones")
                generalDialog
                        .tittle(activity.getString(R.string.registra_un_vehiculo_titulo))
                        .message(activity.getString(R.string.desea_agregar_vehiculo_asiistencia))
                        .onDialogTwoOption(object : ApiRestHelper.GeneralDialogTwoOptionCallback {
                            // Accept opens RegisterVehicleActivity from the given activity with
                            // the same extra as the register button; cancel does nothing here.
                            override fun onAccept() {
                                val intent = Intent(activity, RegisterVehicleActivity::class.java)
                                intent.putExtra("InformationAssistance", mInformationAssistance as Parcelable?)
                                activity.startActivity(intent)
                            }

                            override fun onCancel() {}
                        })
                        .show()
            }
        }else if(typeDialog == DIALOG_INFO){
            activity!!.runOnUiThread {
                activity.runOnUiThread {
                    val generalDialog = GeneralDialog(activity).dialogType("exito_una_opcion")
                    generalDialog
                            .tittle(activity.getString(R.string.atenci_n_signos))
                            .message(message)
                            .onDialogOneOption {

                            }
                            .show()
                }
            }
        }
    }

    fun setInformationAssistance(informationAssistance: InformationAssistance ){
        mInformationAssistance = informationAssistance
    }
}
