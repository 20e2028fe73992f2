/*
 * Wraps distance and geocoding requests to the Google Maps web service behind callbacks. One
 * Webservice, built from a configurable base URL, serves all three request methods. Each call
 * formats coordinates as "lat,lng" and adds the device language; distance requests also add a
 * travel mode and a map key from resources. Walking and driving results go to dedicated enqueued
 * callback classes that are handed this repository and the context, while getDirection parses the
 * geocode body inline down to the first formatted address. The nested classes are the Gson shapes
 * of the geocoding JSON.
 */
package com.android.americanassist.afiliado.assistance.request.repository

import android.content.Context

import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.general.connection.RetrofitManager
import com.android.americanassist.afiliado.general.connection.Webservice
import com.android.americanassist.afiliado.general.distancematrix.Element
import com.android.americanassist.afiliado.general.server.ApiRestHelper
import com.android.americanassist.afiliado.general.utils.ConfigUtils
import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GoogleApiRepository(val context: Context) {

    /**
     * The base URL is read from configuration under "google_apis" and falls back to the public
     * Maps host; if create yields null, every request method does nothing.
     */
    private var mWebservice: Webservice? = RetrofitManager().create(ConfigUtils.getUrlSetting("google_apis", "https://maps.googleapis.com/"))

    fun getWalkingTimeFromLocations(start: LatLng?, end: LatLng?, callback: ApiRestHelper.DistanceMatrixCallback) {
        // A null start or end becomes "null,null" in the query, because the safe calls produce
        // null inside the string template.
        mWebservice?.getDistanceMatrix(
            ConfigUtils.getLanguage(context),
            "${start?.latitude},${start?.longitude}",
            "${end?.latitude},${end?.longitude}",
            "walking",
            context.getString(R.string.api_key_map)
        )?.enqueue(
            WalkingTimeCallback(
                callback,
                this,
                context
            )
        )

    }

    /**
     * Adds duration.value across the elements and skips any element without a duration; a null
     * list returns 0. For example, durations 300 and 420 plus one element with no duration give
     * 720.
     */
    fun getTimeFromDMatrix(rows: List<Element>?): Int {

        var sum = 0
        rows?.let { elementsList ->
            elementsList.forEach {
                it.duration?.let { duration ->
                    sum += duration.value
                }
            }
        }
        return sum
    }

    fun getDriveTimeFromLocation(
        start: LatLng?,
        end: LatLng?,
        callback: ApiRestHelper.DistanceMatrixCallback
    ) {
        // This is the same request as the walking variant, except for the "driving" mode and the
        // DriveTimeCallback handler.
        mWebservice?.getDistanceMatrix(
            ConfigUtils.getLanguage(context),
            "${start?.latitude},${start?.longitude}",
            "${end?.latitude},${end?.longitude}",
            "driving",
            context.getString(R.string.api_key_map)
        )?.enqueue(
            DriveTimeCallback(
                callback,
                this,
                context
            )
        )
    }

    fun getDirectionWithResponseComplete(
        latLng: LatLng,
        key: String,
        geocodingListener: GeocodingResultGeoCodeListener
    ) {
        // Hands the response, the listener and this repository to
        // DirectionWithResponseCompleteCallback rather than parsing the body inline as
        // getDirection does.
        mWebservice?.getDirection(ConfigUtils.getLanguage(context), "${latLng.latitude},${latLng.longitude}", key)?.enqueue(DirectionWithResponseCompleteCallback(
                geocodingListener,
                this
            ))
    }

    fun getDirection(
        latLng: LatLng,
        key: String,
        geocodingListener: GeocodingListener
    ) {
        mWebservice?.getDirection(ConfigUtils.getLanguage(context), "${latLng.latitude},${latLng.longitude}", key)?.enqueue(object :
            Callback<ResultGeoCode> {
            // Retrofit calls this when no usable response arrived, such as a transport or
            // conversion failure; the listener gets a generic connection message.
            override fun onFailure(call: Call<ResultGeoCode>, t: Throwable) {
                t.printStackTrace()
                geocodingListener.failure(context.getString(R.string.error_conexion_traer_getinfouser))
            }

            override fun onResponse(
                call: Call<ResultGeoCode>,
                response: Response<ResultGeoCode>
            ) {
                if (response.isSuccessful) {
                    // The status check ignores case, so "OK" from the service passes.
                    if (response.body()!!.status.equals("ok", true)) {
                        response.body()?.let {
                            it.results?.let {
                                // Only the first result is used, and if any value in this chain is
                                // null, neither onSuccess nor failure is called.
                                it[0]?.let {
                                    it.formattedAddress?.let {
                                        geocodingListener.onSuccess(it)
                                    }
                                }
                            }
                        }
                    } else {
                        // A status other than ok reports the service's error_message when present,
                        // or a resource message otherwise.
                        geocodingListener.failure(
                            response.body()!!.errorMessage
                                ?: context.getString(R.string.error_consulta_referencia)
                        )
                    }
                } else {
                    // For HTTP errors the status message comes first; each later fallback applies
                    // only when the expression before it is null.
                    geocodingListener.failure(
                        response.message() ?: response.errorBody()!!.string()
                        ?: context.getString(R.string.error_conexion_traer_getinfouser)
                    )
                }
            }
        })
    }

    class ResultGeoCode {

        @Expose
        @SerializedName("results")
        var results: List<Result>? = null
        @Expose
        @SerializedName("status")
        var status: String? = null
        @Expose
        @SerializedName("error_message")
        var errorMessage: String? = null
    }

    class Result {

        @Expose
        @SerializedName("formatted_address")
        var formattedAddress: String? = null
        @Expose
        @SerializedName("address_components")
        val addressComponents: List<AddressComponent>? = null
    }

    class AddressComponent {

        @Expose
        @SerializedName("short_name")
        val shortName: String? = null
        @Expose
        @SerializedName("long_name")
        val longName: String? = null
        @Expose
        @SerializedName("types")
        val types: List<String>? = null

    }

    /**
     * This listener serves callers that need the whole parsed response, whereas GeocodingListener
     * receives only the address string.
     */
    interface GeocodingResultGeoCodeListener {

        fun onSuccess(resultGeoCode: ResultGeoCode)
        fun onFailure(msg: String)
    }

    interface GeocodingListener {
        fun onSuccess(directionStr: String)
        fun failure(msg: String)
    }
}
