/*
 * Shows a service's title, description and one action button, and reacts to events published by
 * ServiceInformationViewModel. onCreate first builds the widgets and the view model from the
 * intent extras, which starts the info fetch, and then attaches the observers. Tapping the button
 * hands the ActionView to the view model's sendData. The view model answers through its call, web,
 * app, call-center and create-service events. The activity turns these into a phone call, a
 * WebViewActivity launch, a StartCls event, a call-center dialog or a success dialog that leads to
 * DrawerActivity.
 */
package com.android.americanassist.afiliado.assistance.servicedescription.view

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.assistance.servicedescription.model.ActionView
import com.android.americanassist.afiliado.assistance.servicedescription.model.ServiceInformation
import com.android.americanassist.afiliado.assistance.servicedescription.viewmodel.ServiceInformationViewModel
import com.android.americanassist.afiliado.dialogs.GeneralDialog
import com.android.americanassist.afiliado.general.DrawerActivity
import com.android.americanassist.afiliado.general.server.GPSTracker
import com.android.americanassist.afiliado.general.utils.DialogUtils
import com.android.americanassist.afiliado.webview.WebViewActivity
import com.link2loyalty.bwigomdlib.StartCls
import java.util.ArrayList

class ServiceDescriptionActivity : AppCompatActivity() {

    /**
     * Created in initializeWidget; only the load observer shows or dismisses it.
     */
    private var mMaterialProgressBar: MaterialDialog? = null

    var mViewModel: ServiceInformationViewModel? = null

    /**
     * Passed to the view model's checkTracker during setup.
     */
    var mGpsTracker: GPSTracker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_description)
        // Must run before observers(), because every observer dereferences mViewModel with !!.
        initializeWidget()
        observers()

    }

    private fun observers() {
        // The action view must be non-null; a response without one throws when it is forced into
        // setButtonFunctionality.
        mViewModel!!.getInformation().observe(this) { serviceinformation: ServiceInformation ->
            findViewById<TextView>(R.id.textview_title).text = serviceinformation.getTitle()
            findViewById<TextView>(R.id.textview_description).text = serviceinformation.getMessage()
            val actionView = serviceinformation.getActionView()
            setButtonFunctionality(actionView!!)
        }

        mViewModel!!.getLoad().observe(this){
            // Uses the dialog created in initializeWidget(). A load event arriving before then
            // would throw.
            if(it) mMaterialProgressBar!!.show()
            else mMaterialProgressBar!!.dismiss()
        }

        mViewModel!!.getMessage().observe(this){
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }

        // The emitted string is used as the phone number to dial.
        mViewModel!!.getTocall().observe(this){
            requestCallPermissions(it)
        }

        // The emitted string is forwarded as the page URL under WebViewActivity.URL_WEB.
        mViewModel!!.getToweb().observe(this){
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra(WebViewActivity.URL_WEB, it)
            startActivity(intent)

        }

        // The view model emits a preferences object, and the "cliente" and "idcuenta" values read
        // from it may be null when passed to startevent.
        mViewModel!!.getToApp().observe(this) { preferences ->
            StartCls(applicationContext).startevent(preferences.getString("cliente", null), preferences.getString("idcuenta", null))
        }

        mViewModel!!.getShowCallCenter().observe(this){
            showDialogPhone(it)
        }

        // The emitted text becomes the body of the one-option success dialog.
        mViewModel!!.getCreateService().observe(this){
            displayDialog(it,"exito_una_opcion")
        }

    }

    /**
     * Expects the message at index 0 and the phone number at index 1, for example ["Call our
     * center", "5551234"]. A one-element list shows the dialog but throws when the call button is
     * tapped.
     */
    private fun showDialogPhone(list: ArrayList<String>){
        val dialog = MaterialDialog.Builder(this)
                .customView(R.layout.custom_service,true).build()
        val positiveAction = dialog.customView!!.findViewById<Button>(R.id.button_pay_internal)
        val title = dialog.customView!!.findViewById<TextView>(R.id.textViewTitle)
        val description = dialog.customView!!.findViewById<TextView>(R.id.textView_message)
        // Reuses the custom_service layout, so the pay button is hidden and the message view is
        // forced visible.
        positiveAction.visibility = View.GONE
        description.visibility = View.VISIBLE
        description.text = list[0]

        val acceptPrice = dialog.customView!!.findViewById<Button>(R.id.aceptar_costo)
        val cancelService = dialog.customView!!.findViewById<Button>(R.id.cancelar_servicio)

        title.setText(R.string.contacto_telefonico)
        acceptPrice.setText(R.string.llamar_call_center)
        cancelService.setText(R.string.cancelar)

        // The dialog stays open while the call goes through the permission check.
        acceptPrice.setOnClickListener {
            requestCallPermissions(list[1])
        }
        cancelService.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    private fun setButtonFunctionality(action: ActionView) {
        // The three actionable types differ only in the button label and all forward the same
        // action to sendData. "normal" hides the button and shows an error toast. Any other type
        // changes nothing, so the button keeps its layout visibility.
        when(action.getType()){
            "call_type" ->{
                run {
                    findViewById<Button>(R.id.button_send).visibility =  View.VISIBLE
                    findViewById<Button>(R.id.button_send).text =  getString(R.string.llamar)
                    findViewById<Button>(R.id.button_send).setOnClickListener {
                        mViewModel!!.sendData(action)
                    }
                }
            }
            "web_type" ->{
                run {
                    findViewById<Button>(R.id.button_send).visibility =  View.VISIBLE
                    findViewById<Button>(R.id.button_send).text =  getString(R.string.ir_a_webview)
                    findViewById<Button>(R.id.button_send).setOnClickListener {
                        mViewModel!!.sendData(action)
                    }
                }
            }
            "app_type" ->{
                run {
                    findViewById<Button>(R.id.button_send).visibility =  View.VISIBLE
                    findViewById<Button>(R.id.button_send).text =  getString(R.string.abrir_otra_app)
                    findViewById<Button>(R.id.button_send).setOnClickListener {
                        mViewModel!!.sendData(action)
                    }
                }
            }
            "normal"->{
                run {
                    findViewById<Button>(R.id.button_send).visibility =  View.GONE
                    Toast.makeText(this, getString(R.string.error_tipo_servicio), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun initializeWidget(){
        mMaterialProgressBar = DialogUtils.getProgressBar(this, getString(R.string.cargando))
        // Not cancelable, so the user cannot dismiss it while a load is in progress.
        mMaterialProgressBar!!.setCancelable(false)
        mGpsTracker = GPSTracker(this)

        // ViewModelProvider returns the same instance across configuration changes, but
        // setConnections is called again on every creation.
        mViewModel = ViewModelProvider(this).get(ServiceInformationViewModel::class.java)
        mViewModel!!.setConnections(this)

        // Each extra is required; a missing one throws here before any request is made. The
        // service id key contains an accented character and must match the sender exactly.
        mViewModel!!.setAssistanceType(intent.getStringExtra("assistance_type")!!)
        mViewModel!!.setServiceId(intent.getStringExtra("identificación_de_la_asistencia")!!)
        mViewModel!!.setPlanId(intent.getStringExtra("plan-id")!!)
        mViewModel!!.setProgramId(intent.getStringExtra("program_id")!!)
        mViewModel!!.setCarId(intent.getStringExtra("car_id")!!)
        mViewModel!!.setCosts(intent.getStringExtra("costs_event")!!)
        mViewModel!!.checkTracker(mGpsTracker!!)



        if (intent != null && intent.getStringExtra("assistance_type") != null && intent.getStringExtra("identificación_de_la_asistencia") != null) {
            // This starts the service-info request whose result reaches the info observer.
            mViewModel!!.getServiceInfoViewModel()
        }

    }

    /**
     * The permission is only checked, not requested. Without CALL_PHONE the user just sees a
     * toast.
     */
    private fun requestCallPermissions(phone: String) {
        if (ActivityCompat.checkSelfPermission(baseContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, getString(R.string.no_se_puede_ejecutar_la_accion), Toast.LENGTH_SHORT).show()
        }else {
            // ACTION_CALL dials at once; a phone of "5551234" becomes the URI tel:5551234.
            startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)))
        }
    }

    /**
     * Only "exito_una_opcion" is handled; any other typeDialog does nothing. runOnUiThread lets
     * this be called from a background thread.
     */
    fun displayDialog(message: String, typeDialog: String) {
        if (typeDialog == "exito_una_opcion"){
            runOnUiThread {
                GeneralDialog(this)
                        .dialogType("exito_una_opcion")
                        .tittle(getString(R.string.muy_bien))
                        .message(message).onDialogOneOption {
                            // Opens DrawerActivity with "abrir" set to "seguimiento". finish()
                            // then removes this screen, so going back does not return to it.
                            val intent = Intent(this, DrawerActivity::class.java)
                            intent.putExtra("abrir","seguimiento")
                            startActivity(intent)
                            finish()
                        }
                        .show()
            }
        }
    }

}
