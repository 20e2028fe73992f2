/*
 * Runs a staged sign-up screen: the user enters a document number, the server returns the accounts
 * and policies tied to it, the user picks a policy in PoliceFragment, the document and policy pair
 * is validated, and then username and password fields appear to create the account. After that the
 * app logs in and opens DrawerActivity. One button is rebound by visibleFragment to goPolices,
 * goRegisterValidate or goRegister for each stage, and mAccount and mPolice carry the chosen
 * account code and policy between stages. Every network call shows the shared progress dialog, and
 * its callback hides it. Coordinates read in onResume are sent with registration and login.
 */
package com.android.americanassist.afiliado.register

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.afollestad.materialdialogs.MaterialDialog
import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.call.GetPhonesAndAccountsResponse
import com.android.americanassist.afiliado.dialogs.GeneralDialog
import com.android.americanassist.afiliado.general.DrawerActivity
import com.android.americanassist.afiliado.general.model.AppConfigurationResponse
import com.android.americanassist.afiliado.general.repository.AppRepository
import com.android.americanassist.afiliado.general.server.ApiRestHelper
import com.android.americanassist.afiliado.general.server.GPSTracker
import com.android.americanassist.afiliado.general.services.CoordinatesService
import com.android.americanassist.afiliado.general.utils.ConfigUtils
import com.android.americanassist.afiliado.general.utils.DialogUtils
import com.android.americanassist.afiliado.general.utils.UserUtils
import com.android.americanassist.afiliado.login.repository.UserSession
import com.android.americanassist.afiliado.register.model.RegisterResponse
import com.android.americanassist.afiliado.register.model.ValidateDocumentResponse
import com.android.americanassist.afiliado.user.repository.UserRepository
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * The fragment hands back a chosen account and policy through onChange from
 * RegisterValidDataCallback. That moves the screen to the register-validate stage.
 */
class ValidateDocumentAndPoliceActivity : AppCompatActivity(), ApiRestHelper.RegisterValidDataCallback {
    /**
     * lateinit, and first assigned by visibleFragment during onCreate. Reading either one before
     * that throws UninitializedPropertyAccessException. Later stages overwrite both on every
     * visibleFragment call.
     */
    lateinit var mAccount: String
    lateinit var mPolice: String
    /**
     * Holds mPoliceFragment while it is added, or a bare Fragment() otherwise. The toolbar icon
     * checks its class name to decide between closing the fragment and closing the activity.
     */
    var mFragment: Fragment = Fragment()
    /**
     * Created in initializeWidgets. isLoading dereferences it with !!, so isLoading must not run
     * before onCreate.
     */
    private var mMaterialProgressBar: MaterialDialog? = null
    private lateinit var mDocumentTextInputEditText: TextInputEditText
    private lateinit var mDocumentTextInputLayout: TextInputLayout
    private lateinit var mUsernameTextInputEditText: TextInputEditText
    private lateinit var mPasswordTextInputEditText: TextInputEditText
    private lateinit var mPasswordConfirmateTextInputEditText: TextInputEditText
    lateinit var mUsernameTextInputLayout: TextInputLayout
    lateinit var mPasswordTextInputLayout: TextInputLayout
    private lateinit var mPasswordConfirmateTextInputLayout: TextInputLayout
    lateinit var mFrameLayout: FrameLayout
    lateinit var textViewNumberPolice: TextView
    lateinit var mConstraintLayoutSelectedPolice: ConstraintLayout
    lateinit var mRegisterRepository: RegisterRepository
    lateinit var mTermsConditionsTextView: TextView
    private lateinit var mValidateButton: Button
    private val fragmentManager: FragmentManager = supportFragmentManager
    /**
     * One fragment instance is reused for every open and close, and its arguments are replaced
     * from mBundle on each policy lookup.
     */
    private val mPoliceFragment = PoliceFragment()
    private val mBundle = Bundle()
    /**
     * Set true when the sign-in stage is shown. While it is true, any edit to the document field
     * sends the screen back to the policy lookup stage. No code shown here sets it back to false.
     */
    var signInFieldsShown = false
    /**
     * Kept as strings and stay empty until checkTracker gets a location. If none is ever found,
     * the empty values are what registration and login send.
     */
    private var mLatitude = ""
    private var mLongitude = ""
    lateinit var mUserRepository: UserRepository
    lateinit var mAppRepository: AppRepository
    lateinit var mTermsAndConditionsSwitch: Switch
    /**
     * One bucket per account code, filled by getPolicies. They reach PoliceFragment through
     * mBundle under fixed keys.
     */
    private val mListVehicle = ArrayList<String>()
    private val mListMedica = ArrayList<String>()
    private val mListBanking = ArrayList<String>()
    private val mListPatrimonial = ArrayList<String>()

    /**
     * setContentView must come before initializeWidgets, because every findViewById there needs
     * the inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_validate_document_and_police)
        ConfigUtils.personalizedActionBar(this, getSharedPreferences("PamData", Context.MODE_PRIVATE))
        initializeWidgets()
    }

    /**
     * Runs on every return to the foreground, so coordinates are read again after the user comes
     * back, for example from the location settings alert.
     */
    override fun onResume() {
        super.onResume()
        checkTracker()
    }

    /**
     * viewForm is not read. The chosen account and policy go straight into the register-validate
     * stage, which also hides the fragment container.
     */
    override fun onChange(viewForm: Boolean?, account: String, police: String) {
        visibleFragment(false, REGISTER_VALIDATE, account, police)
    }

    /**
     * The toolbar home arrow closes the screen, and the item is still passed to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Wraps the base context in the language stored by ConfigUtils before any resources are
     * resolved, so strings load in that locale.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ConfigUtils.setLocale(this, ConfigUtils.getLanguage(newBase), false, newBase))
    }

    /**
     * Repositories and the progress dialog are built before eventClicked attaches listeners that
     * use them.
     */
    private fun initializeWidgets() {
        setActionBarCustom()
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_beish_roble_24dp)
        }
        mMaterialProgressBar = DialogUtils.getProgressBar(this, getString(R.string.cargando))
        mRegisterRepository = RegisterRepository(this)
        mUserRepository = UserRepository(this)
        mAppRepository = AppRepository(this)
        mDocumentTextInputEditText = findViewById(R.id.textInputEditTextDocumentNumber)
        mDocumentTextInputLayout = findViewById(R.id.textInputLayoutDocument)
        mFrameLayout = findViewById(R.id.frameLayoutContainer)
        mTermsAndConditionsSwitch = findViewById(R.id.switchTermsAndConditions)
        mConstraintLayoutSelectedPolice = findViewById(R.id.constraintLayoutSelectedPolice)
        textViewNumberPolice = findViewById(R.id.textViewNumberPolice)
        mValidateButton = findViewById(R.id.buttonValidate)
        mUsernameTextInputEditText = findViewById(R.id.textInputEditTextUsername)
        mPasswordTextInputEditText = findViewById(R.id.textInputEditTextPassword)
        mPasswordConfirmateTextInputEditText = findViewById(R.id.textInputEditTextPasswordConfirmate)
        mUsernameTextInputLayout = findViewById(R.id.textInputLayoutUsername)
        mPasswordTextInputLayout = findViewById(R.id.textInputLayoutPassword)
        mPasswordConfirmateTextInputLayout = findViewById(R.id.textInputLayoutPasswordConfirmate)
        mTermsConditionsTextView = findViewById(R.id.seeTermsAndCordinates)
        eventClicked()
        // Starts at the policy lookup stage, which also resets mAccount and mPolice to empty
        // strings and binds the button to goPolices.
        visibleFragment(false, GET_POLICES, "", "")
    }

    private fun setActionBarCustom() {
        // FLAG_LAYOUT_NO_LIMITS lets the window lay out beyond the screen decorations, behind the
        // custom title bar.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        val textViewTitle = findViewById<TextView>(R.id.textViewTitleView)
        val imageViewIcon = findViewById<ImageView>(R.id.imageViewIcon)
        val imageViewCall = findViewById<ImageView>(R.id.imageViewCall)
        textViewTitle.text = getString(R.string.crear_cuenta)
        // Compares class names ignoring case. While PoliceFragment is the current fragment, the
        // icon toggles it away through setFragmentCustom. Otherwise it closes the activity.
        imageViewIcon.setOnClickListener { if (mFragment.javaClass.name.equals(PoliceFragment::class.java.name, ignoreCase = true)) setFragmentCustom() else finish() }
        imageViewCall.visibility = View.GONE
    }

    private fun eventClicked() {
        // Shows the container first, then lets setFragmentCustom add or remove the policy
        // fragment. The progress dialog is shown and dismissed in the same synchronous block.
        mConstraintLayoutSelectedPolice.setOnClickListener {
            isLoading(true)
            visibleFragment(true, "", "", "")
            setFragmentCustom()
            isLoading(false)
        }
        mTermsConditionsTextView.setOnClickListener {
            isLoading(true)
            val browserIntent = Intent(Intent.ACTION_VIEW)
            // The base address comes from the "terms" setting, with a built-in default, and a
            // fixed document path is appended. ACTION_VIEW hands the address to whatever app
            // handles it.
            browserIntent.data = Uri.parse(java.lang.String.format("%s%s", ConfigUtils.getUrlSetting("terms", "http://203.0.113.10:5086/terminos/"), "GT/app/terminos.pdf"))
            startActivity(browserIntent)
            isLoading(false)
        }
        // Only afterTextChanged acts. After the sign-in stage has appeared, editing the document
        // hides the credential fields and clears account and policy, so the policy has to be
        // looked up again for the new document.
        mDocumentTextInputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (signInFieldsShown) visibleFragment(false, GET_POLICES, "", "")
            }
        })
    }

    fun isLoading(isLoading: Boolean) {
        if (isLoading) mMaterialProgressBar!!.show() else mMaterialProgressBar!!.dismiss()
    }

    /**
     * Toggles the policy fragment. If it is added, it is removed, mFragment is reset and the
     * screen returns to the register-validate stage with an empty account and the placeholder
     * prompt. Otherwise the fragment is added into the container. Both branches use the same
     * animations and the same back stack name. onBackPressed here only hides the container and
     * does not pop this back stack.
     */
    fun setFragmentCustom() {
        val transaction = fragmentManager.beginTransaction()
        if (mPoliceFragment.isAdded) {
            transaction.setCustomAnimations(R.anim.exit_from_right,
                    R.anim.exit_to_right, R.anim.exit_from_right,
                    R.anim.exit_to_right)
                    .remove(mPoliceFragment)
            mFragment = Fragment()
            visibleFragment(false, REGISTER_VALIDATE, "", getString(R.string.seleccione_su_poliza))
        } else {
            transaction.setCustomAnimations(R.anim.exit_from_right,
                    R.anim.exit_to_right, R.anim.exit_from_right,
                    R.anim.exit_to_right)
                    .add(R.id.frameLayoutContainer, mPoliceFragment, FRAGMENT_POLICES)
            mFragment = mPoliceFragment
        }
        transaction.addToBackStack(FRAGMENT_POLICES)
        transaction.commit()
    }

    /**
     * Sends only the document text. A non-null response goes to getPolicies, and a failure shows
     * the server message as a toast.
     */
    private fun consultValidateDocumentEndPoint() {
        isLoading(true)
        mRegisterRepository.validateDocumentRepository(mDocumentTextInputEditText.text.toString(), object : ApiRestHelper.ValidateDocumentCallback {
            override fun onSuccess(validateDocumentResponse: ValidateDocumentResponse?) {
                if (validateDocumentResponse != null) {
                    getPolicies(validateDocumentResponse)
                    // Runs after getPolicies returns, so the dialog is also dismissed when
                    // getPolicies exits early with its empty-account toast.
                    isLoading(false)
                }
            }

            override fun onFailure(message: String) {
                Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
                isLoading(false)
            }
        })
    }

    /**
     * Sorts the returned accounts into the four buckets, hands them to PoliceFragment as
     * arguments, and moves to the register-validate stage. The !! throws if the response has no
     * accounts list. An empty list shows a toast and leaves the stage unchanged.
     */
    fun getPolicies(validateDocumentResponse: ValidateDocumentResponse) {
        val accounts = validateDocumentResponse.accounts!!
        if (accounts.isEmpty()) {
            Toast.makeText(this, getString(R.string.no_tienes_cuentas_asociadas), Toast.LENGTH_LONG).show()
            return
        }
        val size = validateDocumentResponse.accounts.size
        // Cleared on every lookup, so policies from an earlier document never mix with the current
        // one.
        mListVehicle.clear(); mListMedica.clear(); mListPatrimonial.clear(); mListBanking.clear()
        // Always true here, since the empty case returned above. The do-while therefore reads at
        // least index 0 safely.
        if (size > 0) {
            var i = 0
            do {
                val account = validateDocumentResponse.accounts[i++]
                // Accounts whose code matches none of the four are skipped.
                if (account.account == "RAV") {
                    mListVehicle.add(account.policy)
                } else if (account.account == "RAM") {
                    mListMedica.add(account.policy)
                } else if (account.account == "RAD") {
                    mListPatrimonial.add(account.policy)
                } else if (account.account == "RAB") {
                    // For this code the entry's message field is collected instead of its policy
                    // field.
                    mListBanking.add(account.message)
                }
            } while (i < size)
        }
        mBundle.putStringArrayList("lista_viales", mListVehicle)
        mBundle.putStringArrayList("lista_medica", mListMedica)
        mBundle.putStringArrayList("lista_patrimonial", mListPatrimonial)
        mBundle.putStringArrayList("lista_banca_seguros", mListBanking)
        mPoliceFragment.arguments = mBundle
        // Each non-empty bucket calls visibleFragment, and each call overwrites mAccount. The last
        // non-empty one in the order RAV, RAM, RAD, RAB wins. For example, with RAV and RAD
        // accounts, mAccount ends as "RAD".
        if (!mListVehicle.isEmpty()) visibleFragment(false, REGISTER_VALIDATE, "RAV", getString(R.string.seleccione_su_poliza))
        if (!mListMedica.isEmpty()) visibleFragment(false, REGISTER_VALIDATE, "RAM", getString(R.string.seleccione_su_poliza))
        if (!mListPatrimonial.isEmpty()) visibleFragment(false, REGISTER_VALIDATE, "RAD", getString(R.string.seleccione_su_poliza))
        if (!mListBanking.isEmpty()) visibleFragment(false, REGISTER_VALIDATE, "RAB", getString(R.string.seleccione_su_poliza))
    }

    /**
     * Sends the document, policy, username, password, coordinates and account code to create the
     * user, then reacts to the response status. The !! on the response throws if the body is null.
     */
    private fun registerUser() {
        isLoading(true)
        // For RAB the document number is sent in the policy slot. The validate step blanked
        // mPolice for this code.
        if (mAccount == "RAB") mPolice = mDocumentTextInputEditText.text.toString()
        mRegisterRepository.registerWithDocument(mDocumentTextInputEditText.text.toString(), mPolice, mUsernameTextInputEditText.text.toString(), mPasswordTextInputEditText.text.toString(), mLatitude, mLongitude, mAccount, object : ApiRestHelper.RegisterWithDocumentCallback {
            override fun onSuccess(registerResponse: RegisterResponse?) {
                when (registerResponse!!.responseStatus) {
                    "MSG" -> {
                        Toast.makeText(baseContext, registerResponse.detail, Toast.LENGTH_SHORT).show()
                        isLoading(false)
                    }
                    "ALE" -> {
                        Toast.makeText(baseContext, registerResponse.detail, Toast.LENGTH_SHORT).show()
                        isLoading(false)
                    }
                    "RED" -> if (registerResponse.responseAction == "login") {
                        goLogin()
                        isLoading(false)
                    }
                    "AC" -> {
                        goLogin()
                        isLoading(false)
                    }
                }
            }

            override fun onFailure(message: String) {
                Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
                isLoading(false)
            }
        })
    }

    /**
     * Checks the document and policy pair before credentials are asked for. AC opens the sign-in
     * stage with the same account and policy. ALE fetches phone contacts to show with the server's
     * detail. MSG shows the detail as a toast. RED only stops the loading dialog.
     */
    private fun registerValidateDocumentAndPolice() {
        isLoading(true)
        // For RAB the policy is blanked before validation. The blank value stays in mPolice into
        // the sign-in stage.
        if (mAccount == "RAB") mPolice = ""
        mRegisterRepository.registerValidateRepository(mPolice, mAccount, mDocumentTextInputEditText.text.toString(), object : ApiRestHelper.ValidateDocumentCallback {
            override fun onSuccess(validateDocumentResponse: ValidateDocumentResponse?) {
                when (validateDocumentResponse!!.responseStatus) {
                    "ALE" -> {
                        val detail = validateDocumentResponse.detail!!
                        consultWsPhone(detail)
                        isLoading(false)
                    }
                    "MSG" -> {
                        Toast.makeText(baseContext, validateDocumentResponse.detail!!, Toast.LENGTH_SHORT).show()
                        isLoading(false)
                    }
                    "RED" -> isLoading(false)
                    "AC" -> {
                        visibleFragment(false, SIGN_IN, mAccount, mPolice)
                        isLoading(false)
                    }
                }
            }

            override fun onFailure(message: String) {
                Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
                isLoading(false)
            }
        })
    }

    /**
     * Fixed arguments select which phone list is fetched. If the fetch fails, the user still sees
     * the server's detail text, as a toast instead of a dialog.
     */
    private fun consultWsPhone(detail: String) {
        mAppRepository.getPhones("GT", "SROBLE", object : ApiRestHelper.GetPhonesAndAccountsCallback {
            override fun onSuccess(getPhonesResponse: GetPhonesAndAccountsResponse?) {
                displayDialogWithPhones(getPhonesResponse!!, detail)
            }

            override fun onFailure(message: String) {
                Toast.makeText(baseContext, detail, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun displayDialogWithPhones(body: GetPhonesAndAccountsResponse, message: String) {
        // Posted to the UI thread, and skipped once the activity is finishing, so no dialog is
        // attached to a window that is going away.
        runOnUiThread {
            if (!isFinishing) {
                GeneralDialog(this)
                        .dialogType("list")
                        .list(body.numbersAccountsResponses)
                        .tittle(getString(R.string.contacto_telefonico))
                        .message(message)
                        .cancelable(true)
                        .onDialogList(PhoneListDialogListener(this))
                        .onDialogOneOption {
                            // The single-option button dials the emergency number from the same
                            // response.
                            requestCallPermissions(body.numberEmergency)
                        }
                        .show()
            }
        }
    }

    /**
     * Only checks the CALL_PHONE permission and never asks for it. Without it the user gets a
     * toast. With it, ACTION_CALL places the call directly instead of opening the dialer.
     */
    fun requestCallPermissions(phone: String) {
        if (ActivityCompat.checkSelfPermission(baseContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, R.string.no_se_puede_ejecutar_la_accion, Toast.LENGTH_SHORT).show()
        } else {
            val callIntent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$phone"))
            startActivity(callIntent)
        }
    }

    /**
     * Logs in with the new username and the confirmation field, which validateData required to
     * match the password. If the server reports no duplicate session, app configuration is loaded
     * and then saveDataAndLogin runs. Otherwise the other session is expired first and the same
     * configuration step follows. The configuration response is not read, and its success only
     * gates the move to the main screen.
     */
    private fun goLogin() {
        isLoading(true)
        mUserRepository.logInRepository(mUsernameTextInputEditText.text.toString(), mLatitude, mLongitude, mPasswordConfirmateTextInputEditText.text.toString(), object : ApiRestHelper.LoginCallback {
            override fun onSuccess(session: UserSession?) {
                // A null flag, or any value other than 1, counts as no duplicate session.
                if (session!!.sesionDuplicate == null || session.sesionDuplicate != 1) {
                    mAppRepository.getConfigurationApp(session.country, session.affiliateId, session.beneficiaryId, session.accountId, object : ApiRestHelper.AppConfigurationCallback {
                        override fun onSuccess(appConfigurationResponse: AppConfigurationResponse) {
                            // token!! throws if the session has no token.
                            saveDataAndLogin(mUsernameTextInputEditText.text.toString(), session.cveAffiliate, session.accountId, session.affiliateId, session.country, mPasswordConfirmateTextInputEditText.text.toString(), session.accountNumber, session.phone, session.affiliatePhoto, session.beneficiaryId, session.beneficiary, session.token!!)
                        }

                        override fun onFailure(message: String) {
                            Toast.makeText(baseContext, message, Toast.LENGTH_SHORT).show()
                            isLoading(false)
                        }
                    })
                } else {
                    // beneficiary is an Int?, so a null value is sent as the string "null".
                    mUserRepository.expiredSessionRepository(mUsernameTextInputEditText.text.toString(), mPasswordConfirmateTextInputEditText.text.toString(), mLatitude, mLongitude, session.beneficiary.toString(), session.country, object : ApiRestHelper.ExpiredSessionCallback {
                        override fun onSuccess(session: UserSession?) {
                            mAppRepository.getConfigurationApp(session!!.country, session.affiliateId, session.beneficiaryId, session.accountId, object : ApiRestHelper.AppConfigurationCallback {
                                override fun onSuccess(appConfigurationResponse: AppConfigurationResponse) {
                                    saveDataAndLogin(mUsernameTextInputEditText.text.toString(), session.cveAffiliate, session.accountId, session.affiliateId, session.country, mPasswordConfirmateTextInputEditText.text.toString(), session.accountNumber, session.phone, session.affiliatePhoto, session.beneficiaryId, session.beneficiary, session.token!!)
                                }

                                override fun onFailure(message: String) {
                                    isLoading(false)
                                }
                            })
                            isLoading(false)
                        }

                        override fun onFailure(message: String) {
                            Toast.makeText(baseContext, message, Toast.LENGTH_SHORT).show()
                            isLoading(false)
                        }
                    })
                }
            }

            override fun onFailure(message: String, phoneNumber: String) {
                Toast.makeText(baseContext, message, Toast.LENGTH_SHORT).show()
                isLoading(false)
            }
        })
    }

    fun saveDataAndLogin(userName: String?, cveAffiliate: String?, accountId: String?, affiliateId: String?, country: String?, password: String?, accountNumber: String?, phone: String?, affiliatePhoto: String?, beneficiaryId: String?, beneficiary: Int?, token: String) {
        // Uses the same "PamData" preferences file that onCreate passes to the action bar setup.
        val editor = getSharedPreferences("PamData", Context.MODE_PRIVATE).edit()
        // Only the value 1 marks a beneficiary. A null value or any other number gives false.
        val isBeneficiary = beneficiary != null && beneficiary == 1
        UserUtils.setAuthToken(baseContext, token)
        editor.putString("usuario", userName)
        editor.putString("cliente", cveAffiliate)
        editor.putString("idcuenta", accountId)
        editor.putString("idafiliado", affiliateId)
        editor.putString("country", country)
        // Drops any stored "clave" entry. The password parameter is not written.
        editor.remove("clave")
        editor.putString("numero_cuenta", accountNumber)
        editor.putString("telefono", phone)
        editor.putString("foto_afiliado", affiliatePhoto)
        editor.putString("idBeneficiary", beneficiaryId)
        editor.putString("user_active", "Si")
        editor.putBoolean("isBeneficiary", isBeneficiary)
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // DrawerActivity already sees these values.
        editor.apply()
        val intent = Intent(this@ValidateDocumentAndPoliceActivity, DrawerActivity::class.java)
        // Beneficiaries also start CoordinatesService before the main screen opens.
        if (isBeneficiary) {
            val intentPosition = Intent(this@ValidateDocumentAndPoliceActivity, CoordinatesService::class.java)
            startService(intentPosition)
        }
        startActivity(intent)
        isLoading(false)
        // finish removes this screen from the task, so Back from the main screen does not return
        // to sign-up.
        finish()
    }

    /**
     * Checks run in order and stop at the first failure: each credential field must be non-empty,
     * then the passwords must pass validatePassword, then the terms switch must be on. Only the
     * first empty field gets an error mark.
     */
    private fun validateData(): Boolean {
        if (mUsernameTextInputEditText.text.toString().isEmpty()) {
            mUsernameTextInputEditText.error = getString(R.string.campo_obligatorio)
            return false
        }
        if (mPasswordTextInputEditText.text.toString().isEmpty()) {
            mPasswordTextInputEditText.error = getString(R.string.campo_obligatorio)
            return false
        }
        if (mPasswordConfirmateTextInputEditText.text.toString().isEmpty()) {
            mPasswordConfirmateTextInputEditText.error = getString(R.string.campo_obligatorio)
            return false
        }
        if (!validatePassword(mPasswordTextInputEditText.text.toString(), mPasswordConfirmateTextInputEditText.text.toString())) return false

        if (!mTermsAndConditionsSwitch.isChecked) {
            Toast.makeText(baseContext, R.string.aceptar_terminos, Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    override fun onBackPressed() {
        // An empty action matches no stage branch in visibleFragment. Only the container, button
        // and document field change, and account and policy stay as they are.
        if (mFrameLayout.isShown) visibleFragment(false, "", mAccount, mPolice) else super.onBackPressed()
    }

    /**
     * Checks that the two entries match before checking length, so a mismatch toast comes before a
     * length toast. For example, "secret1" entered twice matches but fails the length check at 7
     * characters.
     */
    private fun validatePassword(password: String, passwordConfirmation: String): Boolean {
        return if (password.equals(passwordConfirmation, ignoreCase = true)) {
            if (validateLongPassword(password)) true else {
                Toast.makeText(baseContext, R.string.contrasenna_debe_tener_minimo_caracteres, Toast.LENGTH_SHORT).show()
                false
            }
        } else {
            Toast.makeText(baseContext, R.string.contrasennas_no_coinciden, Toast.LENGTH_SHORT).show()
            false
        }
    }

    fun validateLongPassword(password: String): Boolean {
        // Inclusive minimum: "abcdefgh" (8 characters) passes.
        return password.length >= 8
    }

    /**
     * Stores account and policy first, and the !! throws on null. true shows only the fragment
     * container. false hides it, restores the button and document field, then sets up the
     * requested stage. Each stage rebinds the single button's click listener, replacing the
     * previous one.
     */
    private fun visibleFragment(visibleFragment: Boolean, typeAction: String, account: String?, police: String?) {
        mAccount = account!!
        mPolice = police!!
        if (visibleFragment) {
            mFrameLayout.visibility = View.VISIBLE
            mValidateButton.visibility = View.GONE
            mDocumentTextInputLayout.visibility = View.GONE
        } else {
            mFrameLayout.visibility = View.GONE
            mValidateButton.visibility = View.VISIBLE
            mDocumentTextInputLayout.visibility = View.VISIBLE
            // Runs before the stage branches so the document watcher starts resetting from this
            // point on.
            if (typeAction == SIGN_IN) signInFieldsShown = true
            // This stage leaves the selected-policy row at whatever visibility it already had.
            if (typeAction == GET_POLICES) {
                mUsernameTextInputLayout.visibility = View.GONE
                mPasswordTextInputLayout.visibility = View.GONE
                mPasswordConfirmateTextInputLayout.visibility = View.GONE
                mValidateButton.setText(R.string.validar)
                mValidateButton.setOnClickListener { goPolices() }
            } else if (typeAction == REGISTER_VALIDATE) {
                mConstraintLayoutSelectedPolice.visibility = View.VISIBLE
                // The placeholder prompt is shown as is. A real policy gets a label prefix, so
                // "12345" shows as the poliza_dos_puntos string followed by " 12345".
                if (mPolice == getString(R.string.seleccione_su_poliza)) {
                    textViewNumberPolice.text = mPolice
                } else {
                    textViewNumberPolice.text = java.lang.String.format("%s %s", getString(R.string.poliza_dos_puntos), mPolice)
                }
                mUsernameTextInputLayout.visibility = View.GONE
                mPasswordTextInputLayout.visibility = View.GONE
                mPasswordConfirmateTextInputLayout.visibility = View.GONE
                mValidateButton.setText(R.string.validar)
                mValidateButton.setOnClickListener { goRegisterValidate() }
            } else if (typeAction == SIGN_IN) {
                mUsernameTextInputLayout.visibility = View.VISIBLE
                mPasswordTextInputLayout.visibility = View.VISIBLE
                mPasswordConfirmateTextInputLayout.visibility = View.VISIBLE
                mValidateButton.setText(R.string.registrar)
                mValidateButton.setOnClickListener { goRegister() }
            }
        }
    }

    private fun goRegisterValidate() {
        if (validateDocument()) registerValidateDocumentAndPolice()
    }

    private fun goPolices() {
        if (validateDocument()) {
            consultValidateDocumentEndPoint()
        }
    }

    private fun goRegister() {
        // Short-circuits: credentials are checked only once the document field is non-empty.
        if (validateDocument() && validateData()) {
            registerUser()
        }
    }

    /**
     * Only emptiness is checked. The document's format is left to the server.
     */
    private fun validateDocument(): Boolean {
        if (mDocumentTextInputEditText.text.toString().isEmpty()) {
            mDocumentTextInputEditText.error = getString(R.string.completa_campo)
            return false
        }
        return true
    }

    /**
     * Creates a new GPSTracker on each call. When no location is available the previous
     * coordinates are kept and the settings alert is shown.
     */
    fun checkTracker() {
        val tracker = GPSTracker(this)
        // Check if GPS enabled
        if (tracker.canGetLocation()) {
            mLatitude = tracker.latitude.toString()
            mLongitude = tracker.longitude.toString()
        } else {
            // Can't get location.
            // GPS or network is not enabled.
            // Ask user to enable GPS/network in settings.
            tracker.showSettingsAlert()
        }
    }

    /**
     * Stage tags that visibleFragment compares by value. FRAGMENT_POLICES is used both as the
     * fragment tag and as the back stack name.
     */
    companion object {
        var GET_POLICES = "consultar_polizas"
        var REGISTER_VALIDATE = "consultar_register_validate"
        var SIGN_IN = "consultar_sig_in"
        var FRAGMENT_POLICES = "fragment_current"
    }
}
