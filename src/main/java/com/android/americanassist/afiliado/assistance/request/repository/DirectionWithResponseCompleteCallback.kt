package com.android.americanassist.afiliado.assistance.request.repository

import com.android.americanassist.afiliado.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Hands the whole reverse-geocoding reply to the listener when its status is OK; any other status
 * reports the service's error message, and a failed request the connection error.
 */
class DirectionWithResponseCompleteCallback(
    private val listener: GoogleApiRepository.GeocodingResultGeoCodeListener,
    private val repository: GoogleApiRepository
) : Callback<GoogleApiRepository.ResultGeoCode> {

    override fun onResponse(call: Call<GoogleApiRepository.ResultGeoCode>, response: Response<GoogleApiRepository.ResultGeoCode>) {
        val body = response.body()
        if (response.isSuccessful && body != null) {
            if (body.status.equals("ok", true)) {
                listener.onSuccess(body)
            } else {
                listener.onFailure(body.errorMessage ?: repository.context.getString(R.string.error_consulta_referencia))
            }
        } else {
            listener.onFailure(repository.context.getString(R.string.error_conexion_traer_getinfouser))
        }
    }

    override fun onFailure(call: Call<GoogleApiRepository.ResultGeoCode>, t: Throwable) {
        t.printStackTrace()
        listener.onFailure(repository.context.getString(R.string.error_conexion_traer_getinfouser))
    }
}
