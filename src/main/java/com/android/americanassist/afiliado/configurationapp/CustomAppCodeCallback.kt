package com.android.americanassist.afiliado.configurationapp

import android.content.Context

import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.configurationapp.model.CustomAppResponse
import com.android.americanassist.afiliado.general.connection.CallBackCustom
import com.android.americanassist.afiliado.general.server.ApiRestHelper

import retrofit2.Call
import retrofit2.Response

/**
 * Forwards the answer of the custom-app code request: the body when the code is accepted, the
 * server's message when it is not, onFailure() when the answer has no body, the text of
 * CallBackCustom for HTTP errors and the connection error when the request failed.
 */
class CustomAppCodeCallback(
    private val mCallback: ApiRestHelper.GeneralResponseCallback<CustomAppResponse>,
    private val mContext: Context
) : CallBackCustom<CustomAppResponse>(mContext) {

    override fun onResponse(call: Call<CustomAppResponse>, response: Response<CustomAppResponse>) {
        super.onResponse(call, response)
        if (!response.isSuccessful) return
        val body = response.body()
        when {
            body == null -> mCallback.onFailure()
            body.error != true -> mCallback.onSuccess(body)
            body.message != null -> mCallback.onFailure(body.message!!)
            else -> mCallback.onFailure()
        }
    }

    override fun onError(message: String) {
        super.onError(message)
        mCallback.onFailure(message)
    }

    override fun onError(message: String, code: Int) {
        super.onError(message, code)
        mCallback.onFailure(message)
    }

    override fun onFailure(call: Call<CustomAppResponse>, t: Throwable) {
        super.onFailure(call, t)
        mCallback.onFailure(mContext.getString(R.string.error_conexion_traer_getinfouser))
    }
}
