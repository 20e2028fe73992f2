/*
 * Turns the outcome of a call registration into exactly one call on the GeneralResponseCallback:
 * onSuccess with the body when the reply is successful and has one, and onFailure otherwise.
 * CallBackCustom's own handling runs first in both paths.
 */
package com.android.americanassist.afiliado.assistance.servicedescription.model

import android.content.Context
import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.general.connection.CallBackCustom
import com.android.americanassist.afiliado.general.model.ApiRestResponse
import com.android.americanassist.afiliado.general.server.ApiRestHelper
import com.android.americanassist.afiliado.general.utils.ErrorUtils
import retrofit2.Call
import retrofit2.Response
import java.io.IOException

/**
 * Hands the reply to the registration of a call to the callback.
 */
class RegisterCallCallback(
    private val mCallback: ApiRestHelper.GeneralResponseCallback<ApiRestResponse>,
    repository: ServiceInformationRepository,
    private val mContext: Context
) : CallBackCustom<ApiRestResponse>(mContext) {

    override fun onResponse(call: Call<ApiRestResponse>, response: Response<ApiRestResponse>) {
        super.onResponse(call, response)
        val body = response.body()
        // A successful status with no body does not count as success. It falls through to the
        // error-body branch, and without an error body to the onFailure that takes no message.
        if (response.isSuccessful && body != null) {
            mCallback.onSuccess(body)
        } else if (response.errorBody() != null) {
            mCallback.onFailure(ErrorUtils.parseError(mContext, response).getMessage())
        } else {
            mCallback.onFailure()
        }
    }

    override fun onFailure(call: Call<ApiRestResponse>, t: Throwable) {
        super.onFailure(call, t)
        // Retrofit reports network trouble as an IOException, so only that case gets the
        // error_conexion_internet text. Any other throwable gets the onFailure with no message.
        if (t is IOException) mCallback.onFailure(mContext.getString(R.string.error_conexion_internet)) else mCallback.onFailure()
    }
}
