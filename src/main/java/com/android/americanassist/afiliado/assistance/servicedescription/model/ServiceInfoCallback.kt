/*
 * Delivers the service information reply to a GeneralResponseCallback. onSuccess is reached only
 * for a successful reply whose body does not flag an error. Every other outcome ends in a single
 * onFailure call, and CallBackCustom's handling runs before the branching.
 */
package com.android.americanassist.afiliado.assistance.servicedescription.model

import android.content.Context
import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.general.connection.CallBackCustom
import com.android.americanassist.afiliado.general.server.ApiRestHelper
import com.android.americanassist.afiliado.general.utils.ErrorUtils
import retrofit2.Call
import retrofit2.Response
import java.io.IOException

/**
 * Hands the service's information to the callback; an error reply gives the server's message.
 */
class ServiceInfoCallback(
    private val mCallback: ApiRestHelper.GeneralResponseCallback<ServiceInformation>,
    repository: ServiceInformationRepository,
    private val mContext: Context
) : CallBackCustom<ServiceInformation>(mContext) {

    override fun onResponse(call: Call<ServiceInformation>, response: Response<ServiceInformation>) {
        super.onResponse(call, response)
        val body = response.body()
        if (response.isSuccessful && body != null) {
            // A successful HTTP reply can still carry error = true in its body. That case fails
            // with the body's own message instead of being handed on as data.
            if (body.isError) mCallback.onFailure(body.message) else mCallback.onSuccess(body)
        } else if (response.errorBody() != null) {
            mCallback.onFailure(ErrorUtils.parseError(mContext, response).getMessage())
        } else {
            mCallback.onFailure()
        }
    }

    override fun onFailure(call: Call<ServiceInformation>, t: Throwable) {
        super.onFailure(call, t)
        // Only an IOException, which is how Retrofit reports network trouble, gets the
        // error_conexion_internet text. Other throwables fail without a message.
        if (t is IOException) mCallback.onFailure(mContext.getString(R.string.error_conexion_internet)) else mCallback.onFailure()
    }
}
