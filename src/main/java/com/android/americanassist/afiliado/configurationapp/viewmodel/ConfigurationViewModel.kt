/*
 * The screen must call setContext, setAppConfigurationRepository and setPreferences before
 * sentValidateCode or setRestoreViews, which dereference them with !!. Results reach the screen
 * only through the two LiveData: startIntentActivity carries a screen to open and message carries
 * text to show. postValue lets callbacks publish from any thread.
 */
package com.android.americanassist.afiliado.configurationapp.viewmodel

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.configurationapp.ApplicationConfigurationRepository
import com.android.americanassist.afiliado.configurationapp.model.CustomAppResponse
import com.android.americanassist.afiliado.configurationapp.view.ConfigurationDescriptionActivity
import com.android.americanassist.afiliado.general.server.ApiRestHelper
import com.android.americanassist.afiliado.general.utils.ConfigUtils
import com.android.americanassist.afiliado.login.LoginActivity

/**
 * Sends the custom-app code, stores the look it returns in "PamData" (code_custom, logo_main,
 * primary_color, accent_color) and restarts the app so every screen takes it. Restore opens the
 * description of the stored look, where the restore is confirmed.
 */
class ConfigurationViewModel : ViewModel() {

    private var mContext: Context? = null
    private var mAppConfigurationRepository: ApplicationConfigurationRepository? = null
    private var mPreferences: SharedPreferences? = null
    private var mCodeCustom = ""

    val startIntentActivity = MutableLiveData<Intent>()
    val message = MutableLiveData<String>()

    fun setContext(context: Context) {
        mContext = context
    }

    fun setAppConfigurationRepository(repository: ApplicationConfigurationRepository) {
        mAppConfigurationRepository = repository
    }

    fun setPreferences(preferences: SharedPreferences) {
        mPreferences = preferences
    }

    fun setCodeCustom(code: String) {
        // The code is trimmed once here, so " AB12 " is both sent and stored as "AB12".
        mCodeCustom = code.trim()
    }

    fun sentValidateCode() {
        if (!ConfigUtils.validateString(mCodeCustom)) {
            message.postValue(mContext!!.getString(R.string.campo_obligatorio))
            return
        }
        // The local copy fixes the code that was sent. A setCodeCustom call while the request is
        // pending cannot change what is stored on success.
        val code = mCodeCustom
        mAppConfigurationRepository!!.customAppCodeRepository(code, object : ApiRestHelper.GeneralResponseCallback<CustomAppResponse> {
            override fun onSuccess(response: CustomAppResponse) {
                // Missing look fields are stored as empty strings rather than left out.
                // code_custom is the key setRestoreViews checks to decide whether a look is
                // stored.
                mPreferences!!.edit()
                    .putString("code_custom", code)
                    .putString("logo_main", response.logoMain ?: "")
                    .putString("primary_color", response.primaryColor ?: "")
                    .putString("accent_color", response.accentColor ?: "")
                    .apply()
                // Clearing the task and starting LoginActivity rebuilds every screen, so each one
                // reads the look just stored.
                startIntentActivity.postValue(Intent(mContext, LoginActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            }

            override fun onFailure(error: String) {
                message.postValue(error)
            }

            override fun onFailure() {
                // This is used when the failure carries no text, so the user still gets a generic
                // retry message.
                message.postValue(mContext!!.getString(R.string.ha_ocurrido_un_error_por_favor_vuelve_a_intentar))
            }
        })
    }

    /**
     * With a custom look stored, opens its description to confirm the restore; otherwise there is
     * nothing to restore.
     */
    fun setRestoreViews() {
        // In this code the key is written when a code check succeeds and removed when a restore is
        // confirmed, so it tells whether a custom look is in place.
        if (ConfigUtils.validateString(mPreferences!!.getString("code_custom", ""))) {
            startIntentActivity.postValue(Intent(mContext, ConfigurationDescriptionActivity::class.java))
        } else {
            message.postValue(mContext!!.getString(R.string.no_existe_cambios))
        }
    }
}
