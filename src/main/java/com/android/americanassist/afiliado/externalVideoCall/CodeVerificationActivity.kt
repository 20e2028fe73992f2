/*
 * Screen where the user enters the video-call code for one assistance. onCreate reads the
 * assistance id and country from the intent and prepares the repository, the input field and a
 * progress dialog. validateCode checks the field with ConfigUtils, sends the code through
 * VideoCallRepository and waits on the dialog. A reply whose isValid() is true opens CallActivity
 * and closes this screen. Any other reply, or a failure, shows a toast and leaves the user here to
 * retry.
 */
package com.android.americanassist.afiliado.externalVideoCall

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.general.server.ApiRestHelper
import com.android.americanassist.afiliado.general.utils.ConfigUtils
import com.android.americanassist.afiliado.general.utils.DialogUtils
import com.android.americanassist.afiliado.trackingdetail.CallAvailabilityResponse
import com.android.americanassist.afiliado.videocall.model.endpoints.VideoCallRepository
import com.android.americanassist.afiliado.videocall.view.CallActivity
import com.google.android.material.textfield.TextInputEditText

/**
 * Checks the code sent for the assistance (extras assistance_id_number and country_code) and, when
 * it is valid, joins the video call of that assistance on the channel "country-assistance".
 */
class CodeVerificationActivity : AppCompatActivity() {

    private lateinit var mVideoCallRepository: VideoCallRepository
    private var mMaterialProgressBar: MaterialDialog? = null
    private lateinit var mTextInputEditTextCode: TextInputEditText
    /**
     * Empty until onCreate. A missing extra stays empty and is still sent with the request and
     * used in the channel name.
     */
    private var mAssistanceId = ""
    private var mCountryCode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_code_verification)

        mAssistanceId = intent.getStringExtra("assistance_id_number") ?: ""
        mCountryCode = intent.getStringExtra("country_code") ?: ""
        // baseContext is the context that attachBaseContext wrapped with the chosen locale.
        mVideoCallRepository = VideoCallRepository(baseContext)
        mTextInputEditTextCode = findViewById(R.id.textInputEditTextCode)
        mMaterialProgressBar = DialogUtils.getProgressBar(this, getString(R.string.cargando))
        // Not cancelable, so the dialog stays up until one of the callback branches dismisses it.
        mMaterialProgressBar!!.setCancelable(false)
    }

    /**
     * Runs before onCreate. The language is read from the incoming context, and the context
     * returned by ConfigUtils.setLocale becomes this activity's base, so getString here reads from
     * it.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(ConfigUtils.setLocale(this, ConfigUtils.getLanguage(newBase), false, newBase))
    }

    fun validateCode(view: View) {
        // Trimmed, so surrounding spaces never reach the server. An all-space entry becomes empty
        // before validateString judges it.
        val code = mTextInputEditTextCode.text.toString().trim()
        if (!ConfigUtils.validateString(code)) {
            mTextInputEditTextCode.error = getString(R.string.campo_obligatorio)
            return
        }
        mMaterialProgressBar?.show()
        // Each branch of the callback dismisses the dialog first, so the screen is never left
        // blocked after an answer.
        mVideoCallRepository.validateCodeRepository(mAssistanceId, mCountryCode, code, object : ApiRestHelper.CodeCallback {
            override fun onSuccess(response: CallAvailabilityResponse?) {
                mMaterialProgressBar?.dismiss()
                // Only an explicit true opens the call. A null response or false shows the
                // server's message, or codigo_no_valido when there is none.
                if (response?.isValid() == true) {
                    goVideoCall()
                } else {
                    Toast.makeText(this@CodeVerificationActivity, response?.message ?: getString(R.string.codigo_no_valido), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(error: String?) {
                mMaterialProgressBar?.dismiss()
                // The repository's error text is shown unchanged and the user stays on this
                // screen.
                Toast.makeText(this@CodeVerificationActivity, error, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun goVideoCall() {
        val intent = Intent(this, CallActivity::class.java)
        // Channel is country, dash, assistance id; for example "CO" and "123" give "CO-123".
        intent.putExtra("key_name_channel", String.format("%s%s%s", mCountryCode, "-", mAssistanceId))
        intent.putExtra("key_assistance_id", mAssistanceId)
        intent.putExtra("key_country", mCountryCode)
        // Only the current grant state is passed along. Nothing is requested here, so a permission
        // not yet granted reaches CallActivity as false.
        intent.putExtra("permission_camera",
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
        intent.putExtra("permission_microphone",
            ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
        startActivity(intent)
        // finish removes this screen, so going back from the call does not return to code entry.
        finish()
    }
}
