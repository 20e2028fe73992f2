/*
 * Runs the screen where a user enters an assistance number and picks a country to request a
 * verification code, then opens CodeVerificationActivity. onCreate first wires the widgets and
 * then the observers. The widgets give the view model its repository and context before the
 * country list is requested. The text watcher and the dropdown click listener copy user input into
 * the view model's fields. sendCode validates those fields and starts the request, and LiveData
 * posted by the view model drives the progress dialog, toasts, country adapter and navigation.
 */
package com.android.americanassist.afiliado.externalVideoCall

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.afollestad.materialdialogs.MaterialDialog
import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.externalVideoCall.adapter.MaterialSpinnerAdapter
import com.android.americanassist.afiliado.externalVideoCall.model.CountryResponse
import com.android.americanassist.afiliado.general.utils.ConfigUtils
import com.android.americanassist.afiliado.general.utils.DialogUtils
import com.android.americanassist.afiliado.videocall.model.endpoints.VideoCallRepository
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class ExternalVideoCallActivity : AppCompatActivity() {

    lateinit var mViewModel: ExternalVideoCallViewModel
    private var mMaterialProgressBar: MaterialDialog? = null
    lateinit var mTextInputEditTextAssistanceNumber: TextInputEditText
    lateinit var mTextInputLayoutCountry: TextInputLayout
    lateinit var mAutoCompleteTextView: AutoCompleteTextView
    lateinit var adapter: MaterialSpinnerAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_external_video_call)

        initializeWidget()
        observers()
    }

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context through ConfigUtils.setLocale with the language ConfigUtils reads
        // from newBase, so getString on this screen resolves through the wrapped context.
        super.attachBaseContext(ConfigUtils.setLocale(this, ConfigUtils.getLanguage(newBase), false, newBase))
    }

    /**
     * Works from the values cached in the view model rather than reading the widgets. The checks
     * run in order, so only the first failing message is shown. Messages go through showMessage
     * and reach the user as a toast via the observer.
     */
    fun sendCode(view: View){

        if (!mViewModel.correctlyValidatedAssistanceNumber()) {
            mViewModel.showMessage.postValue(getString(R.string.por_favor_debe_colocar_el_numero_de_la_asistencia))
            return
        }
        if (!mViewModel.correctlyValidatedCountryCode()) {
            mViewModel.showMessage.postValue(getString(R.string.el_pais_seleccionado_no_es_valido))
            return
        }

        val assistanceNumber = mViewModel.assistanceNumber
        val code = mViewModel.country.code

        mViewModel.sendData(assistanceNumber, code!!)

    }
    /**
     * initializeWidget() inicializa el view model y los widgets de la pantalla.
     */
    private fun initializeWidget() {
        // ViewModelProviders.of(this) returns the same view model for this activity across
        // configuration changes. setConnections therefore runs on every onCreate and replaces the
        // repository and context each time.
        mViewModel = ViewModelProviders.of(this).get(ExternalVideoCallViewModel::class.java)
        val videoCallRepository = VideoCallRepository(baseContext)
        mViewModel.setConnections(videoCallRepository, baseContext)

        mAutoCompleteTextView = findViewById(R.id.autoCompleteTextViewCountries)
        mTextInputLayoutCountry =  findViewById(R.id.textInputLayoutCountry)
        mTextInputEditTextAssistanceNumber =
            findViewById(com.addiuva.afiliado.R.id.textInputEdiTextAssistanceNumber)
        findViewById<TextView>(R.id.textViewLoginVersion).text = ConfigUtils.putEnvironmentText(this)
        mMaterialProgressBar = DialogUtils.getProgressBar(this, getString(R.string.cargando))
        // Not cancelable, so the dialog stays until the view model posts load as false at the end
        // of a request.
        mMaterialProgressBar!!.setCancelable(false)

        (mTextInputLayoutCountry.editText as? AutoCompleteTextView)?.onItemClickListener =
            AdapterView.OnItemClickListener { parent, _, position, _ ->
                val selectedCountry = parent.adapter.getItem(position) as CountryResponse
                // Only a click in the dropdown updates the country. Typing text without picking an
                // entry leaves the last picked country, or the default CountryResponse() if none
                // was picked.
                mViewModel.saveSelectedCountry(selectedCountry)
            }

        // input assistance number
        mTextInputEditTextAssistanceNumber.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Runs on every edit, including clearing the field, so assistanceNumber always
                // mirrors the field's current text, for example "" after deleting everything.
                mViewModel.saveAssistanceNumber(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        // Must come after setConnections, because consultCountries dereferences the repository
        // with !!.
        mViewModel.consultCountries()
    }

    /**
     * observers() metodo que engloba todos los observadores.
     */
    private fun observers() {
        /** Set up progress before call */
        mViewModel.load.observe(this, Observer { loading(it) })

        /** Set up callbacks */
        mViewModel.showCountries.observe(this, Observer { list -> loadCountries(list!!)})

        /** Set up callbacks */
        mViewModel.showMessage.observe(this, Observer { message -> displayMessage(message) })

        // The posted Boolean is not read. The extras take the view model's current
        // assistanceNumber and country code, which match what sendCode validated unless the user
        // edits the fields while the request runs.
        mViewModel.goActivityValidateCode.observe(this, Observer {
            val intent = Intent(this, CodeVerificationActivity::class.java)
            intent.putExtra("assistance_id_number",mViewModel.assistanceNumber)
            intent.putExtra("country_code",mViewModel.country.code!!)
            startActivity(intent)
        })
    }

    private fun loadCountries(listCountries: List<CountryResponse>) {
        // A new adapter is built for every list posted to showCountries, and it replaces the
        // dropdown's previous one.
        adapter = MaterialSpinnerAdapter(this, listCountries)
        (mTextInputLayoutCountry.editText as? AutoCompleteTextView)?.setAdapter(adapter)
    }


    /**
     * loading() muestra u oculta el progreso.
     * @param toShow muestra la barra de progreso o la desaparece.
     */
    private fun loading(toShow: Boolean) {
        // Called with the load value: true shows the dialog and false dismisses it.
        if (toShow) mMaterialProgressBar?.show() else mMaterialProgressBar?.dismiss()
    }

    /**
     * displayMessage() despliega el mensaje al usuario.
     * @param text mensaje
     */
    private fun displayMessage(text: String?) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }


}
