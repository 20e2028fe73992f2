/*
 * Retrofit callback for the entities list that ends every request in exactly one listener call.
 * onResponse handles 2xx bodies, the onError overrides handle the non-2xx statuses that
 * CallBackCustom.onResponse routes to them, and onFailure handles transport errors.
 */
package com.android.americanassist.afiliado.dialogs.reference

import android.content.Context

import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.dialogs.model.EntityResponse
import com.android.americanassist.afiliado.general.connection.CallBackCustom
import com.android.americanassist.afiliado.general.server.ApiRestHelper

import retrofit2.Call
import retrofit2.Response

/**
 * Hands the entities of the server's answer to the listener, or the server's message when it
 * reports an error. HTTP errors arrive through onError with the text of CallBackCustom.
 */
class EntitiesCallback(
    private val mListener: ApiRestHelper.ListEntitiesCallback,
    repository: ReferenceRepository,
    private val mContext: Context
) : CallBackCustom<EntityResponse>(mContext) {

    /**
     * super runs first. For a non-2xx status it calls the onError overrides below, which already
     * notify the listener, so the early return prevents a second report.
     */
    override fun onResponse(call: Call<EntityResponse>, response: Response<EntityResponse>) {
        super.onResponse(call, response)
        if (!response.isSuccessful) return
        val body = response.body()
        // Only error == true counts as failure, so a missing error key is a success. entities is
        // passed on as is and may be null, for example for {"error":false}.
        if (body != null && body.error != true) {
            mListener.onSuccess(body.entities)
        } else {
            // A null body or error true: the server's message, or the generic connection text when
            // the message is null.
            mListener.onFailure(body?.message ?: mContext.getString(R.string.error_conexion_traer_getinfouser))
        }
    }

    override fun onError(message: String) {
        super.onError(message)
        mListener.onFailure(message)
    }

    override fun onError(message: String, code: Int) {
        super.onError(message, code)
        mListener.onFailure(message)
    }

    /**
     * Connection errors, timeouts and bodies Gson cannot read land here. The Throwable is only
     * logged by super; the listener gets the generic connection text.
     */
    override fun onFailure(call: Call<EntityResponse>, t: Throwable) {
        super.onFailure(call, t)
        mListener.onFailure(mContext.getString(R.string.error_conexion_traer_getinfouser))
    }
}
