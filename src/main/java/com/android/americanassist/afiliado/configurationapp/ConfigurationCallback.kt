package com.android.americanassist.afiliado.configurationapp

import android.content.Context

import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.general.connection.CallBackCustom
import com.android.americanassist.afiliado.general.server.ApiRestHelper

import retrofit2.Call
import retrofit2.Response

/**
 * Forwards the answer of a configuration request: the body when the server reports no error, its
 * message otherwise, onFailure() when the answer has no body, the text of CallBackCustom for HTTP
 * errors and the connection error when the request failed. The answer's error flag and message are
 * read through the two given functions.
 */
open class ConfigurationCallback<T>(
    private val mCallback: ApiRestHelper.GeneralResponseCallback<T>,
    private val mContext: Context,
    private val errorOf: (T) -> Boolean?,
    private val messageOf: (T) -> String?
) : CallBackCustom<T>(mContext) {

    override fun onResponse(call: Call<T>, response: Response<T>) {
        super.onResponse(call, response)
        if (!response.isSuccessful) return
        val body = response.body()
        when {
            body == null -> mCallback.onFailure()
            errorOf(body) != true -> mCallback.onSuccess(body)
            messageOf(body) != null -> mCallback.onFailure(messageOf(body)!!)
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

    override fun onFailure(call: Call<T>, t: Throwable) {
        super.onFailure(call, t)
        mCallback.onFailure(mContext.getString(R.string.error_conexion_traer_getinfouser))
    }
}
