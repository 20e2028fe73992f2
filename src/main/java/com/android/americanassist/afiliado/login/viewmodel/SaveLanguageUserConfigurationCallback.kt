/*
 * Handles the result of a language-save request for LoginViewModel. On success it reapplies the
 * locale from ConfigUtils.getLanguage to the view model's context, which must be a non-null
 * Activity; both failure overloads do nothing.
 */
package com.android.americanassist.afiliado.login.viewmodel

import android.app.Activity

import com.android.americanassist.afiliado.general.model.ApiRestResponse
import com.android.americanassist.afiliado.general.server.ApiRestHelper
import com.android.americanassist.afiliado.general.utils.ConfigUtils

class SaveLanguageUserConfigurationCallback(private val viewModel: LoginViewModel) :
    ApiRestHelper.GeneralResponseCallback<ApiRestResponse> {

    override fun onSuccess(response: ApiRestResponse?) {
        ConfigUtils.setLocale(viewModel.mContext!! as Activity, ConfigUtils.getLanguage(viewModel.mContext), false, viewModel.mContext)
    }

    override fun onFailure() {
        //No implementado
    }

    override fun onFailure(message: String) {
        //No implementado
    }
}
