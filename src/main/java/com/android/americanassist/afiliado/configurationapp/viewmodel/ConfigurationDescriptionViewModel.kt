/*
 * The screen must call setPreferences and setContext before confirmRestore, which uses the
 * preferences with !! and builds its intent from the context. The restart intent reaches the
 * screen through restartIntentActivity for it to start.
 */
package com.android.americanassist.afiliado.configurationapp.viewmodel

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.android.americanassist.afiliado.login.LoginActivity

/**
 * Shows the stored custom look and, on confirm, removes it from "PamData" and restarts the app
 * with the default look.
 */
class ConfigurationDescriptionViewModel : ViewModel() {

    private var mPreferences: SharedPreferences? = null
    private var mContext: Context? = null

    val displayDataCustom = MutableLiveData<SharedPreferences>()
    val restartIntentActivity = MutableLiveData<Intent>()

    fun setPreferences(preferences: SharedPreferences) {
        mPreferences = preferences
    }

    fun setContext(context: Context) {
        mContext = context
    }

    fun confirmRestore() {
        mPreferences!!.edit()
            .remove("code_custom")
            .remove("logo_main")
            .remove("primary_color")
            .remove("accent_color")
            .apply()
        // NEW_TASK with CLEAR_TASK drops every open screen and leaves LoginActivity as the only
        // one. apply() updates the in-memory preferences at once, so the restarted screens already
        // lack the removed keys.
        restartIntentActivity.postValue(Intent(mContext, LoginActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }
}
