/*
 * Drives the login screen. The view supplies a Context, a repository, credentials and GPS
 * coordinates, then observes the MutableLiveData fields for dialogs, toasts, navigation and
 * results. A login attempt runs from dataLogin through the connection and GPS checks to
 * validationDataSession, which either switches to a configuration mode or calls goLogin on the
 * repository. The callbacks sort the returned UserSession by sesionDuplicate and set
 * mIsBeneficiary and mCountry, which savedData and expiredSessionExecute read later, so those two
 * must run after a login response. Session fields are kept in the "PamData" SharedPreferences
 * file.
 */
package com.android.americanassist.afiliado.login.viewmodel

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.configurationapp.view.ConfigurationActivity
import com.android.americanassist.afiliado.general.BaseActivity
import com.android.americanassist.afiliado.general.DrawerActivity
import com.android.americanassist.afiliado.general.server.ApiRestHelper
import com.android.americanassist.afiliado.general.server.GPSTracker
import com.android.americanassist.afiliado.general.services.CoordinatesService
import com.android.americanassist.afiliado.general.utils.ConfigUtils
import com.android.americanassist.afiliado.general.utils.UserUtils
import com.android.americanassist.afiliado.login.repository.UserSession
import com.android.americanassist.afiliado.register.SelectUserTypeActivity
import com.android.americanassist.afiliado.user.repository.UserRepository

class LoginViewModel : ViewModel() {

    /**
     * The constants form two groups: option keys placed before a hyphen in messageResponse strings
     * (for example "one_option-" followed by the server text), and key names for the "PamData"
     * preferences.
     */
    companion object {
        const val LIST_ENVIRONMENT = "list_option_environment"
        const val OPTION_LOCATION = "option_settings_location"
        const val DIALOG_RECOVERY_PASS = "dialog_recovery_password"

        const val ONE_OPTION = "one_option"
        const val TWO_OPTION_EXPIRED = "two_option_expired"
        const val ONE_OPTION_LOGOUT = "one_option_logout"
        const val OPTION_RECOVERY_PASS = "one_option_recovery_password"

        const val ACCOUNT_TYPE = "tipoCuenta"

        const val USER_ACTIVE = "user_active"
        const val IS_BENEFICIARY = "isBeneficiary"
        const val CLIENT = "cliente"
        const val USER = "usuario"
        const val PASSWORD = "clave"
        const val COUNTRY = "country"
        const val AFFILIATE_PHOTO = "foto_afiliado"
        const val ID_BENEFICIARY = "idBeneficiary"
        const val ACCOUNT_NUMBER = "numero_cuenta"
        const val ID_ACCOUNT = "idcuenta"
        const val PHONE = "telefono"
        const val CVEAFFILIATE = "clave_afiliado"
        const val IDAFFILIATE = "idafiliado"
        const val LATITUDE = "latitud"
        const val LONGITUDE = "longitud"
        const val ADDRESS = "direccion"
        const val REFERENCE = "referencia"
        const val REMEMBER_DATA = "remember_data"
    }

    /**
     * Set by setCredentials; validationDataSession sends no request unless both pass
     * ConfigUtils.validateString.
     */
    private var mUser: String? = null
    private var mPassword: String? = null

    //Para el método es necesario 3 campos
    private var mPhone: String? = null
    private var mName: String? = null
    private var mEmail: String? = null

    /**
     * Internal so that SaveLanguageUserConfigurationCallback can read it. Most methods dereference
     * it with !!, so setContext must be called first; validatePermissionsLogin and that callback
     * also cast it to Activity.
     */
    internal var mContext: Context? = null
    private var mUserRepository: UserRepository? = null

    /**
     * Filled only by checkTracker, as strings of the GPS values; while either is null, dataLogin
     * and goRegister stop with the GPS-unavailable toast.
     */
    private var mLatitude: String? = null
    private var mLongitude: String? = null

    /**
     * Country taken from a duplicate-session response and sent again by expiredSessionExecute.
     */
    private var mCountry: String? = null

    /**
     * Null until a login response with sesionDuplicate 0 or 1 sets it; savedData and
     * expiredSessionExecute unwrap it with !!, so they throw if called before that.
     */
    private var mIsBeneficiary: Boolean? = null

    /**
     * Set by setGenericData. savedLoginData writes through editor with safe calls, so without
     * setGenericData the preference write is skipped while ConfigUtils is still updated.
     */
    var pref: SharedPreferences? = null
    var editor: SharedPreferences.Editor? = null

    /**
     * These fields are the only channel to the view; they are assigned with .value, and
     * LiveData.setValue must run on the main thread.
     */
    var configurationAppSinceLogin = MutableLiveData<UserSession>()
    var messageResponse = MutableLiveData<String>()
    var message = MutableLiveData<String>()
    var validateVersion = MutableLiveData<Boolean>()
    var logoutUser = MutableLiveData<Boolean>()
    var showLoadDialog = MutableLiveData<String>()
    var hideLoadDialog = MutableLiveData<Boolean>()
    var showToastLogin = MutableLiveData<String>()
    var startIntentActivity = MutableLiveData<Intent>()
    var setEditErrorPassword = MutableLiveData<String>()
    var showDialogCall = MutableLiveData<ArrayList<String>>()
    var setAllFields = MutableLiveData<Boolean>()

    /**
     * Opens the same "PamData" file that savedData and logoutUser use; pref!! throws if mContext
     * was not set first, because the safe call then yields null.
     */
    fun setGenericData() {
        pref = mContext?.getSharedPreferences("PamData", Context.MODE_PRIVATE)
        editor = pref!!.edit()
    }

    fun setCredentials(user: String, password: String) {
        mUser = user
        mPassword = password
    }

    fun setThreeCredentialFields(phone: String, name: String, email: String) {
        mPhone = phone
        mName = name
        mEmail = email
    }

    fun setUserRepository(userRepository: UserRepository) {
        mUserRepository = userRepository
    }

    fun setContext(context: Context) {
        mContext = context
    }

    /**
     * Guarda los datos de la sesión en SharedPreferences y abre la pantalla principal
     */
    fun savedData(context: Context, userSession: UserSession) {

        // Reads mContext rather than the context parameter, so setContext must have been called.
        val preferencesPam: SharedPreferences =
            mContext!!.getSharedPreferences("PamData", Context.MODE_PRIVATE)
        val editorPam: SharedPreferences.Editor = preferencesPam.edit()

        // Only a non-duplicate session (value 0) recomputes the beneficiary flag here; otherwise
        // the value from the last login callback is kept.
        val sessionDuplicate: Int? = userSession.sesionDuplicate
        if (sessionDuplicate != null && sessionDuplicate == 0) {
            mIsBeneficiary = userSession.beneficiary != null && userSession.beneficiary == 1
        }

        UserUtils.setAuthToken(mContext, userSession.token)

        editorPam.putString(USER, mUser)
        editorPam.putString(CLIENT, userSession.cveAffiliate)
        editorPam.putString(IDAFFILIATE, userSession.affiliateId)
        editorPam.putString(COUNTRY, userSession.country)
        // The password is removed rather than stored; only the user name from setCredentials is
        // saved.
        editorPam.remove(PASSWORD)
        editorPam.putString(ACCOUNT_NUMBER, userSession.accountNumber)
        editorPam.putString(PHONE, userSession.phone)
        editorPam.putString(AFFILIATE_PHOTO, userSession.affiliatePhoto)
        editorPam.putString(ID_BENEFICIARY, userSession.beneficiaryId)
        // "Si" marks a live session; logoutUser writes "No" under the same key.
        editorPam.putString(USER_ACTIVE, "Si")
        editorPam.putBoolean(IS_BENEFICIARY, mIsBeneficiary!!)
        // An associated account that ConfigUtils already returns takes priority over the session's
        // accountId. Otherwise the session value is handed to ConfigUtils and also written to the
        // preferences.
        if (ConfigUtils.validateString(ConfigUtils.displayAssociateAccount(mContext))) {
            editorPam.putString(ID_ACCOUNT, ConfigUtils.displayAssociateAccount(mContext))
        } else {
            ConfigUtils.setDisplayAssociateAccount(mContext, userSession.accountId)
            editorPam.putString(ID_ACCOUNT, userSession.accountId)
        }

        // apply writes asynchronously, and is called before the service and activity are started.
        editorPam.apply()

        // Only beneficiaries start CoordinatesService; every user then goes to DrawerActivity.
        if (mIsBeneficiary!!)
            mContext!!.startService(Intent(mContext, CoordinatesService::class.java))

        mContext!!.startActivity(Intent(mContext, DrawerActivity::class.java))
    }

    /**
     * Metodo para la sesion expirada
     */
    fun expiredSessionExecute(context: Context) {

        // The flag is sent as "1" or "0". It reuses the stored credentials, the coordinates and
        // the country kept from the duplicate-session response.
        val isBeneficiaryInt = if (mIsBeneficiary!!) 1 else 0
        // A new repository built from mContext replaces the one given by setUserRepository.
        mUserRepository = UserRepository(mContext)
        mUserRepository!!.expiredSessionRepository(
            mUser,
            mPassword,
            mLatitude,
            mLongitude,
            isBeneficiaryInt.toString(),
            mCountry,
            object : ApiRestHelper.ExpiredSessionCallback {
                override fun onSuccess(userSession: UserSession) {
                    // A non-empty accountId passes the session to the configuration observer; a
                    // null or empty one signals logoutUser.
                    if (userSession.accountId != null && userSession.accountId?.isNotEmpty()!!) {
                        configurationAppSinceLogin.value = userSession
                    } else {
                        logoutUser.value = true
                    }
                }

                override fun onFailure(message: String?) {
                    hideLoadDialog.value = true
                    // For example, a failure text "Error" becomes "one_option-Error", with the
                    // loading dialog hidden first.
                    messageResponse.value = "$ONE_OPTION-$message"
                }
            })
    }

    /**
     * Metodo para validar si hay red antes de ejecutar
     */
    fun dataLogin(isConnection: Boolean, context: Context) {
        // Checks run in order: connection, then coordinates, then fields, so the first failing
        // check decides what the user sees.
        if (!isConnection) {
            showToastLogin.value = mContext!!.getString(R.string.verifique_la_conexion_a_internet)
        } else if (mLatitude == null || mLongitude == null) {
            showToastLogin.value = mContext!!.getString(R.string.gps_no_disponible)
        } else {
            validationDataSession(context)
        }
    }

    /**
     * Validamos las credenciales cuando no hay una sesion activa
     */
    private fun validateDataCredential() {
        showLoadDialog.value = mContext!!.getString(R.string.cargando)
        goLogin()
    }

    /**
     * Validamos que los campos esten completos y si se usa el modo configuración
     */
    private fun validationDataSession(context: Context) {

        // If either field fails validateString, a "one_option-" message asks the user to complete
        // all fields, with text taken from the passed context.
        if (ConfigUtils.validateString(mUser) && ConfigUtils.validateString(mPassword)) {

            showLoadDialog.value = mContext!!.getString(R.string.cargando)
            // The configuration-user check comes first. Both configuration branches hide the
            // loading dialog they just showed, because no request is made; the list-environment
            // message carries blank text after the hyphen.
            if (isUserConfig()) {
                hideLoadDialog.value = true
                messageResponse.value = "$LIST_ENVIRONMENT- "
            } else if (isUserConfigMembership()) {
                hideLoadDialog.value = true
                startIntentActivity.value = Intent(mContext, ConfigurationActivity::class.java)
            } else {
                goLogin()
            }
        } else {
            messageResponse.value =
                "$ONE_OPTION-${context.getString(R.string.debeCompletarTodos)}"
        }
    }

    /**
     * este método es para darle de baja la sesión del usuario
     */
    fun logoutUser(context: Context) {

        // Needs a repository set beforehand. On success the "PamData" file is cleared and then
        // USER_ACTIVE is written as "No"; that write must come after clear, or clear would remove
        // it.
        mUserRepository!!.logout(object : ApiRestHelper.GeneralCallback {
            override fun onSuccess(message: String?) {
                val preferences =
                    context.getSharedPreferences("PamData", Context.MODE_PRIVATE)
                if (preferences != null) {
                    preferences.edit().remove(USER).apply()
                    preferences.edit().clear().apply()
                    preferences.edit().putString(USER_ACTIVE, "No").apply()
                }
            }

            override fun onFailure(message: String?) {
                showToastLogin.value = message
            }
        })
    }

    /**
     * Método para usar el login en modo configuración
     */
    fun isUserConfig(): Boolean {
        // True only when both fields match the configuration pair exactly, with case counted.
        return mUser == "CONFIG_USER" &&
                mPassword == "CONFIG_PASSWORD"
    }

    /**
     * Método para usar el login de membresia en modo configuración
     */
    fun isUserConfigMembership(): Boolean {
        // Compares the user field alone; the password is not checked.
        return mUser == "CONFIG_PASSWORD"
    }

    fun recoveryPassword(email: String) {
        // Both outcomes hide the loading dialog. Only success shows a message, keyed
        // "one_option_recovery_password-" and followed by the server text; a failure shows
        // nothing.
        mUserRepository!!.recoveryPassword(email, object : ApiRestHelper.GeneralCallback {
            override fun onSuccess(message: String) {
                hideLoadDialog.value = true
                messageResponse.value = "$OPTION_RECOVERY_PASS-$message"
            }

            override fun onFailure(message: String) {
                hideLoadDialog.value = true
            }
        })
    }

    /**
     * Metodo para activar los permisos de GPS y llamadas de voz
     */
    fun validatePermissionsLogin() {
        // Location and call permissions are checked and requested separately, both with request
        // code 1; mContext must be an Activity or the cast throws.
        if (ActivityCompat.checkSelfPermission(
                mContext!!,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                mContext as Activity,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ), 1
            )
        }

        if (ActivityCompat.checkSelfPermission(
                mContext!!,
                Manifest.permission.CALL_PHONE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                mContext as Activity,
                arrayOf(Manifest.permission.CALL_PHONE), 1
            )
        }
    }

    /**
     * Metodo para obtener las coordenadas en GPS
     */
    fun checkTracker(gpsTracker: GPSTracker) {
        // On success the coordinates are stored as strings for the login calls. Otherwise a
        // location-settings option message with blank text is emitted and the coordinates stay
        // unchanged.
        if (gpsTracker.canGetLocation()) {
            mLatitude = gpsTracker.latitude.toString()
            mLongitude = gpsTracker.longitude.toString()
        } else {
            messageResponse.value = "$OPTION_LOCATION- "
        }
    }

    /**
     * Metodo para ir pantalla de registro
     */
    fun goRegister() {
        // Uses the same connection-then-GPS order as dataLogin, but reads the shared
        // BaseActivity.CONNECTED_TO_INTERNET flag instead of a parameter.
        if (!BaseActivity.CONNECTED_TO_INTERNET)
            showToastLogin.value =
                mContext!!.getString(R.string.verifique_la_conexion_a_internet)
        else if (mLatitude == null || mLongitude == null)
            showToastLogin.value = mContext!!.getString(R.string.gps_no_disponible)
        else
            startIntentActivity.value = Intent(mContext, SelectUserTypeActivity::class.java)
    }

    /**
     * Metodo para ir pantalla de cambiar contraseña
     */
    fun changePassword() {
        // When connected, the recovery-password dialog key is emitted with blank text.
        if (!BaseActivity.CONNECTED_TO_INTERNET)
            showToastLogin.value =
                mContext!!.getString(R.string.verifique_la_conexion_a_internet)
        else
            messageResponse.value = "$DIALOG_RECOVERY_PASS- "
    }

    /**
     * Metodo para validar campos para cambiar la contraseña
     */
    fun validateTextPassword(contentPassword: String) {
        // Empty input puts the email error on the field. Otherwise the loading dialog is shown and
        // hidden at once, and recoveryPassword sends the text.
        if (!ConfigUtils.validateString(contentPassword)) {
            setEditErrorPassword.value = mContext!!.getString(R.string.debes_escribir_email)
        } else {
            showLoadDialog.value = mContext!!.getString(R.string.cargando)
            hideLoadDialog.value = true
            recoveryPassword(contentPassword)
        }
    }

    /**
     * Metodo para login con 3 campos
     */
    fun validateLoginWithThreeFields(phone: String, name: String, email: String) {

        // Emptiness is checked before email format, so an empty email reports missing fields
        // rather than an invalid address. On success the fields are stored and validateVersion
        // tells the view.
        if (!ConfigUtils.validateString(phone) ||
            !ConfigUtils.validateString(name) || !ConfigUtils.validateString(email)
        ) {
            message.value = mContext?.getString(R.string.debeCompletarTodos)
        } else {
            if (!ConfigUtils.validateEmail(email)) {
                message.value = mContext?.getString(R.string.email_invalido)
            } else {
                setThreeCredentialFields(phone, name, email)
                validateVersion.value = true
            }
        }
    }

    fun goLogin() {

        // The repository takes its arguments in this order: user, latitude, longitude, password.
        mUserRepository!!.logInRepository(
            mUser,
            mLatitude,
            mLongitude,
            mPassword,
            object : ApiRestHelper.LoginCallback {
                override fun onSuccess(userSession: UserSession) {
                    // sesionDuplicate 0 is a normal login. A value of 1 means a session is already
                    // open: the country and beneficiary flag are kept for expiredSessionExecute,
                    // and a "two_option_expired-" prompt is shown. Any other value, including
                    // null, emits nothing and leaves the loading dialog open.
                    if (userSession.sesionDuplicate != null && userSession.sesionDuplicate == 0) {
                        mIsBeneficiary = userSession.beneficiary != null && userSession.beneficiary!! == 1
                        // A normal login needs a non-empty accountId to go on to configuration;
                        // without one, logoutUser is signalled.
                        if (userSession.accountId != null && userSession.accountId!!.isNotEmpty()) {
                            configurationAppSinceLogin.value = userSession
                        } else {
                            logoutUser.value = true
                        }
                    } else if (userSession.sesionDuplicate != null && userSession.sesionDuplicate == 1) {
                        hideLoadDialog.value = true
                        mCountry = userSession.country
                        messageResponse.value = "$TWO_OPTION_EXPIRED-${userSession.message}"
                        mIsBeneficiary = userSession.beneficiary != null && userSession.beneficiary == 1
                    }
                }

                // The phone argument is not used; the failure text is shown with the one-option
                // prefix.
                override fun onFailure(message: String, phone: String) {
                    hideLoadDialog.value = true
                    messageResponse.value = "$ONE_OPTION-$message"
                }
            })
    }

    //Login con 3 campos (telefono, nombre y email)
    private fun goLoginWithThreeFields() {

        // Handles the response as goLogin does, but sends phone, name and email instead of user
        // and password. It also resets the skip-vehicle setting to 0 before passing the session
        // on.
        mUserRepository!!.loginWithThreeFieldsRepository(
            mPhone,
            mName,
            mEmail,
            mLatitude,
            mLongitude,
            object : ApiRestHelper.LoginCallback {
                override fun onSuccess(userSession: UserSession) {
                    if (userSession.sesionDuplicate != null && userSession.sesionDuplicate == 0) {
                        mIsBeneficiary = userSession.beneficiary != null && userSession.beneficiary!! == 1
                        if (userSession.accountId != null && userSession.accountId!!.isNotEmpty()) {
                            ConfigUtils.setDisplaySkipVehicle(mContext, 0)
                            configurationAppSinceLogin.value = userSession
                        } else {
                            logoutUser.value = true
                        }
                    } else if (userSession.sesionDuplicate != null && userSession.sesionDuplicate == 1) {
                        hideLoadDialog.value = true
                        mCountry = userSession.country
                        messageResponse.value = "$TWO_OPTION_EXPIRED-${userSession.message}"
                        mIsBeneficiary = userSession.beneficiary != null && userSession.beneficiary == 1
                    }
                }

                override fun onFailure(message: String?, phone: String) {
                    hideLoadDialog.value = true
                    messageResponse.value = "$ONE_OPTION-$message"
                }
            })
    }

    private fun validateTextChanged() {
    }

    fun savedLoginData(isChecked: Boolean) {

        if (isChecked) {
            // setAllFields is raised only when all three stored fields fail validateString; one
            // filled field is enough to skip it.
            if (!ConfigUtils.validateString(mPhone) &&
                !ConfigUtils.validateString(mName) && !ConfigUtils.validateString(mEmail)
            )
                setAllFields.value = true
        }

        // The choice is stored in ConfigUtils and, if setGenericData ran, in "PamData" under
        // remember_data.
        ConfigUtils.setDisplayRememberData(mContext, isChecked)
        editor?.putBoolean(REMEMBER_DATA, isChecked)
        editor?.apply()
    }

    fun displayVideoCallExternalButton(): Int {
        return 0
    }

    fun saveLanguageUserConfiguration() {
        //No implementado
    }
}
