package com.android.americanassist.afiliado.configurationapp

import android.content.Context

import com.android.americanassist.afiliado.configurationapp.model.CustomAppResponse
import com.android.americanassist.afiliado.configurationapp.model.ResponseApplicationSetting
import com.android.americanassist.afiliado.general.connection.RetrofitManager
import com.android.americanassist.afiliado.general.connection.Webservice
import com.android.americanassist.afiliado.general.server.ApiRestHelper
import com.android.americanassist.afiliado.general.utils.ConfigUtils

class ApplicationConfigurationRepository
/**
 * Constructor
 *
 * @param mContext activity context
 */
(private val mContext: Context) {
    /**
     * web service to requests api base
     */
    private val mWebService: Webservice

    /**
     * web service to requests api for app
     */
    private val mWebServiceCustomApp: Webservice

    // The base service follows the configured environment URL. The custom-app service always uses
    // a fixed URL, whatever the environment.
    init {
        val retrofitManager = RetrofitManager()
        val typeUrlServer: String = ConfigUtils.getTypeConfigurationsEnviroment(mContext, ConfigUtils.TYPE_URL_SERVER)
        mWebService = retrofitManager.create(typeUrlServer)

        mWebServiceCustomApp =
            RetrofitManager().create(ConfigUtils.getUrlSetting("custom_app", "https://custom-app-api.example/"))
    }

    /**
     * Method to get APP version and if its necessary upgrade
     *
     * @param callback          callback operation api rest
     */
    fun appVersionRepository(
        callback: ApiRestHelper.GeneralResponseCallback<ResponseApplicationSetting>
    ) {
        var country = ""

        if (!ConfigUtils.validateString(country)) {
            country = "CO"
        }

        // The version request sends the current language, app type BASE, 32, the platform android
        // and the country.
        val call = mWebService.appVersionApi(
            ConfigUtils.getLanguage(mContext),
            "BASE",
            32,
            "android",
            country
        )
        // enqueue makes the request asynchronous. The result reaches callback later through
        // AppVersionCallback, not as a return value.
        call.enqueue(AppVersionCallback(callback, mContext))
    }

    /**
     * Method to get Custom App Data
     *
     * @param code          code String
     * @param callback          callback operation api rest
     */
    fun customAppCodeRepository(
        code: String,
        callback: ApiRestHelper.GeneralResponseCallback<CustomAppResponse>
    ) {
        // code is sent as given, together with the current language. CustomAppCodeCallback
        // forwards the outcome to callback.
        val call = mWebServiceCustomApp.appCustomCode(ConfigUtils.getLanguage(mContext), code)
        call.enqueue(CustomAppCodeCallback(callback, mContext))
    }

}
