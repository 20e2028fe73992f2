/*
 * Runs the login screen, and on first launch shows a paged usage guide in its place. When the
 * guide has already been seen, it inflates the login layout, wires up a LoginViewModel and reacts
 * to the LiveData events that model publishes. A login tap copies the typed user and password into
 * the view model and then checks the app version with the server. dataLogin runs only after an
 * up-to-date answer, a failed check, or an accepted update suggestion. When the view model
 * publishes the account configuration, the activity fetches the app configuration and hands the
 * result back for saving; other events become toasts, progress dialogs, typed message dialogs,
 * phone dialogs or activity starts.
 */
package com.android.americanassist.afiliado.login

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.afollestad.materialdialogs.MaterialDialog
import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.dialogs.GeneralDialog
import com.android.americanassist.afiliado.dialogs.UpdateDialog
import com.android.americanassist.afiliado.externalVideoCall.ExternalVideoCallActivity
import com.android.americanassist.afiliado.general.BaseActivity
import com.android.americanassist.afiliado.general.model.AppConfigurationResponse
import com.android.americanassist.afiliado.general.repository.AppRepository
import com.android.americanassist.afiliado.general.server.ApiRestHelper
import com.android.americanassist.afiliado.general.server.GPSTracker
import com.android.americanassist.afiliado.general.utils.ConfigUtils
import com.android.americanassist.afiliado.login.viewmodel.LoginViewModel
import com.android.americanassist.afiliado.usageguide.view.adapter.ViewGuideAdapter
import com.android.americanassist.afiliado.user.repository.UserRepository
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class LoginActivity : BaseActivity() {

    /**
     * Holds the activity itself; it is handed to repositories, dialogs and view model calls that
     * need a Context.
     */
    var context : Context

    var mImageLogo: ImageView? = null
    var mEditPassword: EditText? = null
    var mUserTextInputEditText: TextInputEditText? = null
    var mPhoneTextInputEditText: TextInputEditText? = null
    var mPasswordTextInputEditText: TextInputEditText? = null
    var mExternalVideoCallButton: Button? = null
    var mBtnStartSession: Button? = null
    var mTextRegistrer: TextView? = null
    var mProgressDialog: ProgressDialog? = null
    var mTextRecoverCont: TextView? = null
    var mLoginVersionTextView: TextView? = null

    var pref: SharedPreferences? = null
    var mUserRepository : UserRepository? = null
    var mGpsTracker: GPSTracker? = null
    var mViewModel: LoginViewModel? = null

    init{
        // Storing the reference before onCreate works because nothing is called on it until the
        // activity is attached.
        this.context=this;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Until the usage guide is seen this screen shows it; its first and last pages open the login
        if (!ConfigUtils.getStatusViewUsageGuide(this))
            // The early return skips initializeWidgets and observables, so on this path every
            // field below stays null.
            return setContentView(ViewPager(this).apply { adapter = ViewGuideAdapter(this@LoginActivity) })
        setContentView(R.layout.activity_login)
        initializeWidgets()
        observables()
    }

    override fun onResume() {
        super.onResume()
        // While the guide is showing, mViewModel is null, so the safe call skips the whole call
        // and the !! on mGpsTracker is never evaluated.
        mViewModel?.checkTracker(mGpsTracker!!)
    }

    override fun onConnectionReset() {
        super.onConnectionReset()
        // Reacts to the connection callbacks from BaseActivity by hiding or showing the
        // no-connection snackbar.
        hideSnackBar()
    }

    override fun onConnectionFailure() {
        super.onConnectionFailure()
        showSnackBarCustomNoConnection()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed so the login screen cannot be left with it
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true
        return super.onKeyDown(keyCode, event)
    }

    fun goRegister(view:View?){
        // The View parameter is not used; navigation to registration is decided by the view model.
        mViewModel!!.goRegister()
    }

    //region region /*Click Methods*/
    fun sentLogin(view:View?){
        // Credentials are pushed first so that whichever version callback later calls dataLogin
        // works with the current text.
        mViewModel!!.setCredentials(mUserTextInputEditText!!.text.toString(), mPasswordTextInputEditText!!.text.toString())
        validateVersion()
    }

    fun changePassword(view: View?){
        mViewModel!!.changePassword()
    }

    fun goExternalModuleVideoCall(view:View?){
        val intent = Intent(this, ExternalVideoCallActivity::class.java)
        startActivity(intent)
    }

    // endregion

    //region region /*Init Methods*/
    @Suppress("DEPRECATION")
    private fun initializeWidgets(){
        // The repository is built before the view model is fetched so it can be injected at the
        // next steps.
        mUserRepository = UserRepository(context)

        pref = getSharedPreferences("PamData", Context.MODE_PRIVATE)
        // ViewModelProvider scopes the model to this activity, so it can outlive a configuration
        // change while the context and repository are injected again on each onCreate.
        mViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        mViewModel!!.setContext(context)
        mViewModel!!.setUserRepository(mUserRepository!!)
        // Permissions are checked before the GPS tracker is created, and onResume later hands that
        // tracker to the view model.
        mViewModel!!.validatePermissionsLogin()
        mGpsTracker = GPSTracker(this)

        mUserTextInputEditText = findViewById(R.id.textInputtextInputLayoutUsername)
        mPasswordTextInputEditText = findViewById(R.id.textInputEditTextPassword)

        mExternalVideoCallButton = findViewById(R.id.button_go_video_call)
        mLoginVersionTextView = findViewById(com.addiuva.afiliado.R.id.textViewLoginVersion)
        setEnvironmentDevelopment()
        // The view model returns a View visibility constant directly, so the button is shown or
        // hidden without further checks.
        mExternalVideoCallButton!!.visibility = mViewModel!!.displayVideoCallExternalButton()
        mLoginVersionTextView!!.text=ConfigUtils.putEnvironmentText(this)
        mBtnStartSession = findViewById(R.id.button)
        // The login title and the start button are both tinted with the primary colour through one
        // map of view to colour key.
        ConfigUtils.personalizeViews(this, hashMapOf<View, Int>(findViewById<TextView>(R.id.textViewLoginTitle) to ConfigUtils.PRIMARY_COLOR, mBtnStartSession!! to ConfigUtils.PRIMARY_COLOR))
    }

    private fun observables(){
        mViewModel!!.message.observe(this, { message ->
            Toast.makeText(this@LoginActivity, message, Toast.LENGTH_SHORT).show()
        })
        // Lets the view model rerun the same version check as a button tap; false emissions are
        // ignored.
        mViewModel!!.validateVersion.observe(this, { observer ->
            if(observer)
            validateVersion()
        })
        // Refills the form from the remembered values when the view model emits true.
        mViewModel!!.setAllFields.observe(this, {  observer ->
            if(observer){
                mPhoneTextInputEditText?.setText(ConfigUtils.displayPhoneRemember(this))
                mUserTextInputEditText!!.setText(ConfigUtils.displayNameRemember(this))
                mPasswordTextInputEditText!!.setText(ConfigUtils.displayEmailRemember(this))
            }
        })
        // A blank country ends the flow with a toast and a hidden progress dialog. Otherwise the
        // skip-vehicle flag is reset to 0 and the configuration request runs; only its success
        // saves the account data and the language.
        mViewModel!!.configurationAppSinceLogin.observe(this, {  observer ->
            if(!ConfigUtils.validateString(observer.country)) {
                displayToast(getString(R.string.no_se_encontr_pa_s))
                mViewModel!!.hideLoadDialog.value = true
            } else {
                ConfigUtils.setDisplaySkipVehicle(applicationContext,0)
                configurationApp(observer.country,observer.affiliateId,observer.beneficiaryId,observer.accountId,object :
                    ApiRestHelper.AppConfigurationCallback
                {
                    override fun onSuccess(appConfigurationResponse: AppConfigurationResponse) {
                        mViewModel!!.savedData(this@LoginActivity, observer)
                        mViewModel!!.saveLanguageUserConfiguration()
                    }
                    override fun onFailure(message: String) {
                        displayToast(message)
                    }
                })
            }
        })
        // The text is expected as "type-message". For example "A-Hello" splits to ["A", "Hello"],
        // and the dialog gets type "A" and message "Hello"; any further pieces are dropped.
        mViewModel!!.messageResponse.observe(this, { observer->
            var msj = observer.split("-")
            displayMessageDialog(msj[0], msj[1])
        })
        mViewModel!!.logoutUser.observe(this, { observer ->
            runOnUiThread { displayMessageDialog(LoginViewModel.ONE_OPTION_LOGOUT, "") }
        })
        mViewModel!!.showLoadDialog.observe(this, { observer ->
            mProgressDialog =  ProgressDialog(this@LoginActivity)
            mProgressDialog!!.setCancelable(false)
            mProgressDialog!!.setTitle(observer)
            mProgressDialog!!.show()
        })
        mViewModel!!.hideLoadDialog.observe(this, { observer ->
            if(mProgressDialog != null){
                // Dismisses only when the emitted value is true and the dialog is still showing.
                if (mProgressDialog!!.isShowing && observer)
                    mProgressDialog!!.dismiss()
            }
        })
        mViewModel!!.showToastLogin.observe(this, { observer->
            displayToast(observer)
        })
        mViewModel!!.startIntentActivity.observe(this, { observer->
            startActivity(observer)
        })
        mViewModel!!.setEditErrorPassword.observe(this, { observer->
            mEditPassword!!.error = observer
        })
        mViewModel!!.showDialogCall.observe(this, { observer->
            showDialogPhone(observer)
        })
    }

    private fun validateVersion(){
        // Four outcomes are handled. Failure and success go straight to dataLogin. A required
        // update shows a blocking dialog whose continuation does nothing, so login stops there. A
        // suggestion shows an optional dialog whose continuation resumes the login.
        validateVersionApp(object: ApiRestHelper.VersionsResponseCallback
        {
            override fun onFailure()
            {
                mViewModel!!.dataLogin(BaseActivity.CONNECTED_TO_INTERNET, context)
            }
            override fun onUpdate(message : String?, updateDate : String?)
            {
                // Passing true marks the update as required, and the empty continuation keeps
                // dataLogin from running.
                displayRequireUpdate(message, true, updateDate, object:UpdateDialog.OnContinueWithProcesses{
                    override fun onContinueProcess(){
                    }
                })
            }

            override fun onSuggestion(message: String?, updateDate: String?)
            {
                displayRequireUpdate(message, false, updateDate, object:UpdateDialog.OnContinueWithProcesses{
                    override fun onContinueProcess(){
                        mViewModel!!.dataLogin(BaseActivity.CONNECTED_TO_INTERNET, context)
                    }
                })
            }

            override fun onSuccess(message: String)
            {
                mViewModel!!.dataLogin(BaseActivity.CONNECTED_TO_INTERNET, context)
            }
        })
    }


    // endregion

    private fun validateRememberData() {
        // The switch is made visible, and its state is loaded from the stored remember flag.
        val mSwitchRememberData = findViewById<Switch>(R.id.switchRememberData)
        mSwitchRememberData.visibility = View.VISIBLE

        mSwitchRememberData.isChecked = ConfigUtils.displayRememberData(this)

        if (ConfigUtils.displayRememberData(this))
            // Setting setAllFields to true triggers the observer in observables, which refills the
            // three fields.
            mViewModel?.setAllFields?.value = true

        mSwitchRememberData.setOnCheckedChangeListener { _, isChecked ->
            mViewModel?.setThreeCredentialFields(mPhoneTextInputEditText!!.text.toString(),
                mUserTextInputEditText!!.text.toString(),
                mPasswordTextInputEditText!!.text.toString())
            mViewModel?.savedLoginData(isChecked)
            mSwitchRememberData.isChecked = isChecked
        }
    }

    private fun validateTextChanged() {

        // While the remember flag is on, each field writes its text to storage after every edit,
        // not only when the user logs in.
        mPhoneTextInputEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (ConfigUtils.displayRememberData(baseContext))
                    ConfigUtils.setDisplayPhoneRemember(baseContext, s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        mUserTextInputEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                // Three outcomes: text that passes validateSpace and the minimum-length check
                // clears the error and shows the button at full opacity. Text that passes
                // validateSpace but is too short shows the minimum-characters error and dims the
                // button to 0.5. Non-empty text that fails validateSpace shows the
                // name-and-surname error. Empty text changes nothing.
                val validateSpace = ConfigUtils.validateSpace(s.toString())
                if (validateSpace) {
                    if (ConfigUtils.validateMinimunCharacters(s.toString())) {
                        findViewById<TextInputLayout>(R.id.textInputLayoutUser).isErrorEnabled = false
                        // Alpha only changes how the button looks; it does not disable the button.
                        findViewById<Button>(R.id.button).alpha = 1.0f
                    } else {
                        findViewById<TextInputLayout>(R.id.textInputLayoutUser).isErrorEnabled = true
                        findViewById<TextInputLayout>(R.id.textInputLayoutUser).error =
                            getString(R.string.caracteres_minimos_nombre_apellido_eo)
                        findViewById<Button>(R.id.button).alpha = 0.5f
                    }
                } else if (s.toString().isNotEmpty()) {
                    findViewById<TextInputLayout>(R.id.textInputLayoutUser).isErrorEnabled = true
                    findViewById<TextInputLayout>(R.id.textInputLayoutUser).error =
                        getString(R.string.debe_ingresar_nombre_y_apellido)
                    findViewById<Button>(R.id.button).alpha = 0.5f
                }

                if (ConfigUtils.displayRememberData(baseContext))
                    ConfigUtils.setDisplayNameRemember(baseContext, s.toString())

            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        mPasswordTextInputEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (ConfigUtils.displayRememberData(baseContext))
                    ConfigUtils.setDisplayEmailRemember(baseContext, s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    fun displayMessageDialog(typeResponse:String?, message:String?){
        // The GeneralDialog is built for every type, but only some branches show it. The message
        // must be non-null because of the !! below.
        lateinit var dialog: MaterialDialog
        val generalDialog = GeneralDialog(context)
        generalDialog.message(message!!)
        generalDialog.setCancelable(false)
        when (typeResponse) {
            LoginViewModel.DIALOG_RECOVERY_PASS ->{
                // Opens the recovery dialog and keeps its text field in mEditPassword; the send
                // button hands the typed text to validateTextPassword.
                dialog = MaterialDialog.Builder(this)
                    .customView(R.layout.content_service_alert_password, true)
                    .build()
                val view = dialog.customView
                mEditPassword = view!!.findViewById(R.id.edit_text_recordar_password)
                view.findViewById<View>(R.id.enviar_recuperacion_contrasenna).setOnClickListener {
                    mViewModel!!.validateTextPassword(mEditPassword!!.text.toString())
                }
                dialog.show()
            }
            LoginViewModel.ONE_OPTION ->{
                generalDialog.dialogType("urgente")
                generalDialog.onDialogOneOption {
                    generalDialog.cancel()
                }
                generalDialog.show()
            }
            LoginViewModel.ONE_OPTION_LOGOUT ->{
                generalDialog.dialogType("urgente")
                // The title and message are replaced with fixed strings, and the single button
                // logs the user out through the view model.
                generalDialog.tittle(getString(R.string.no_puede_iniciar_sesion))
                generalDialog.message(getString(R.string.el_usuario_ha_sido_configurado_correctamente))
                generalDialog.onDialogOneOption {
                    mViewModel!!.logoutUser(context)
                }
                generalDialog.show()
            }
            LoginViewModel.OPTION_RECOVERY_PASS ->{
                generalDialog.dialogType("exito_una_opcion")
                generalDialog.tittle("")
                generalDialog.message(message)
                generalDialog.onDialogOneOption {
                }
                generalDialog.show()
            }
            LoginViewModel.OPTION_LOCATION ->{
                mGpsTracker!!.showSettingsAlert()
            }
            LoginViewModel.LIST_ENVIRONMENT ->{
                // Picking the production label, compared without case, sets the environment flag
                // to true, and any other label sets it to false. The version text and both
                // repositories are then rebuilt so later calls use the chosen environment.
                val options = GeneralDialog(this, "list_string_picker")
                options.dialogType("list_string_picker")
                options.tittle(getString(R.string.cambio_entorno))
                options.cancelable(true)
                options.onDialogOneOptionStringPicker {it ->
                    if(!it.equals(getString(R.string.producci_n),true))
                        ConfigUtils.setTypeEnviroment(this@LoginActivity,false)
                    else
                        ConfigUtils.setTypeEnviroment(this@LoginActivity,true)
                    mLoginVersionTextView!!.text = ConfigUtils.putEnvironmentText(context)
                    // Assigns the inherited mAppRepository, while the user repository is passed to
                    // the view model again.
                    mAppRepository = AppRepository(context)
                    mUserRepository = UserRepository(context)
                    mViewModel!!.setUserRepository(mUserRepository!!)
                    displayToast(getString(R.string.paso_a)+" "+it)
                }
                options.show()
            }
            LoginViewModel.TWO_OPTION_EXPIRED ->{
                generalDialog.dialogType("exito_dos_opciones")
                generalDialog.tittle("")
                generalDialog.onDialogTwoOption(object : ApiRestHelper.GeneralDialogTwoOptionCallback
                {
                    override fun onAccept() {
                        // Reuses the progress dialog that was shown last before the view model
                        // handles the expired session.
                        mProgressDialog!!.show()
                        mViewModel!!.expiredSessionExecute(context)
                    }
                    override fun onCancel() {
                    }
                })
                generalDialog.show()
            }
        }
    }

    private fun showDialogPhone(phone:ArrayList<String>){
        val dialog = MaterialDialog.Builder(this)
            .customView(R.layout.custom_service, true)
            .build()
        val view = dialog.customView
        val buttonPayInternal = view!!.findViewById<Button>(R.id.button_pay_internal)
        val textTitle = view.findViewById<TextView>(R.id.textViewTitle)
        val textMessage = view.findViewById<TextView>(R.id.textView_message)
        buttonPayInternal.visibility = View.GONE
        textMessage.visibility = View.VISIBLE
        // The text is taken from index 0 of the list, and the call center button dials the value
        // at index 1.
        textMessage.text=phone[0]
        val buttonCallCenter = view.findViewById<Button>(R.id.aceptar_costo)
        val buttonCancel = view.findViewById<Button>(R.id.cancelar_servicio)
        textTitle.setText(R.string.contacto_telefonico)
        buttonCallCenter.setText(R.string.llamar_call_center)
        buttonCancel.setText(R.string.cancelar)

        buttonCallCenter.setOnClickListener {
            // Calling goes through requestCallPermissions with the number at index 1.
            requestCallPermissions(phone[1])
        }
        buttonCancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
    }

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the incoming base context in the stored language before the activity is created,
        // so all resources load in that locale.
        super.attachBaseContext(ConfigUtils.setLocale(this, ConfigUtils.getLanguage(newBase), false, newBase))
    }


    fun setEnvironmentDevelopment(){
    }

}
