/*
 * Builds a web service client from the configured server URL and reads the country and account id
 * from the "PamData" preferences once, when the repository is constructed. Each request method
 * sends those values with the caller's arguments and enqueues the call asynchronously. The result
 * is handled by a callback class that receives the caller's callback, this repository and the
 * context.
 */
package com.android.americanassist.afiliado.assistance.servicedescription.model

import android.content.Context
import android.content.SharedPreferences
import com.android.americanassist.afiliado.general.connection.RetrofitManager
import com.android.americanassist.afiliado.general.connection.Webservice
import com.android.americanassist.afiliado.general.model.ApiRestResponse
import com.android.americanassist.afiliado.general.server.ApiRestHelper
import com.android.americanassist.afiliado.general.utils.ConfigUtils
import retrofit2.Call

class ServiceInformationRepository(private val mContext: Context) {
    /**
     * The configured server URL must exist; the !! makes construction throw if it is null.
     */
    private val mWebService: Webservice = RetrofitManager().create(ConfigUtils.getTypeConfigurationsEnviroment(mContext,
            ConfigUtils.TYPE_URL_SERVER)!!)

    private var mCountry: String = ""
    private var mAccountId: String = ""


    /**
     * Both "country" and "idcuenta" must already be saved in PamData, because a missing key throws
     * here and the repository cannot be built.
     */
    init {
        val preferences: SharedPreferences = mContext.getSharedPreferences("PamData", Context.MODE_PRIVATE)
        mCountry = preferences.getString("country", null)!!
        mAccountId = preferences.getString("idcuenta", null)!!
    }

    fun getServiceInfoRepository(serviceId: String, serviceType: String, planId: String, mCallback: ApiRestHelper.GeneralResponseCallback<ServiceInformation>) {

        // The language is read fresh on every call, while country and account id come from the
        // values captured at construction.
        val call: Call<ServiceInformation> = mWebService.getServiceInfoWebservice(ConfigUtils.getLanguage(mContext), serviceId, serviceType, mCountry, mAccountId, planId)

        // enqueue returns at once, and ServiceInfoCallback delivers the outcome to mCallback
        // later.
        call.enqueue(ServiceInfoCallback(mCallback, this, mContext));
    }

    fun registerCallRepository(assistanceId: String, assistanceType: String, mCallback: ApiRestHelper.GeneralResponseCallback<ApiRestResponse>) {

        // This request sends the country but not the account id.
        val call: Call<ApiRestResponse> = mWebService.registerCallWebservice(ConfigUtils.getLanguage(mContext), assistanceId, mCountry, assistanceType)

        call.enqueue(RegisterCallCallback(mCallback, this, mContext));

    }

}
