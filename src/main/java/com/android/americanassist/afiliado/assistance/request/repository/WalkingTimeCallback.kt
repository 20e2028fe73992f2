package com.android.americanassist.afiliado.assistance.request.repository

import android.content.Context
import com.android.americanassist.afiliado.general.connection.CallBackCustom
import com.android.americanassist.afiliado.general.distancematrix.DistanceMatrixResponse
import com.android.americanassist.afiliado.general.server.ApiRestHelper
import retrofit2.Call
import retrofit2.Response

/**
 * Reports the walking time (seconds) of a Distance Matrix reply: the durations of its first row
 * added up. A reply without rows, or no reply, is a failure.
 */
class WalkingTimeCallback(
    private val callback: ApiRestHelper.DistanceMatrixCallback,
    private val repository: GoogleApiRepository,
    context: Context
) : CallBackCustom<DistanceMatrixResponse>(context) {

    override fun onResponse(call: Call<DistanceMatrixResponse>, response: Response<DistanceMatrixResponse>) {
        super.onResponse(call, response)
        val rows = response.body()?.rows
        if (response.isSuccessful && !rows.isNullOrEmpty()) {
            callback.onSuccess(repository.getTimeFromDMatrix(rows[0].elements))
        } else {
            callback.failure()
        }
    }

    override fun onFailure(call: Call<DistanceMatrixResponse>, t: Throwable) {
        super.onFailure(call, t)
        callback.failure()
    }
}
