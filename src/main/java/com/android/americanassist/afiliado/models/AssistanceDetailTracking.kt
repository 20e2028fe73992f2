/*
 * Gson-mapped tracking details for one assistance: provider name, coordinates, address and number,
 * plus the request time and state, each read from the JSON key in its annotation. Coordinates
 * arrive as strings. The request date also arrives as text, and getFormatRequestDate parses it
 * when it is asked for.
 */
package com.android.americanassist.afiliado.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.text.SimpleDateFormat
import java.util.Date

class AssistanceDetailTracking {

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("idasistance")
    @Expose
    var assistanceId: String? = null

    @SerializedName("name_service")
    @Expose
    var serviceName: String? = null

    @SerializedName("name_provider")
    @Expose
    var providerName: String? = null

    @SerializedName("longitude_provider")
    @Expose
    var providerLong: String? = null

    @SerializedName("latitude_provider")
    @Expose
    var providerLat: String? = null

    @SerializedName("address_provider")
    @Expose
    var providerAddress: String? = null

    @SerializedName("number_provider")
    @Expose
    var providerNumber: String? = null

    @SerializedName("request_date")
    @Expose
    var requestDate: String? = null

    /**
     * Non-null Int that stays 0 unless the JSON supplies a value.
     */
    @SerializedName("time_to_start")
    @Expose
    var timeToStart = 0

    @SerializedName("state")
    @Expose
    var state: String? = null

    /**
     * Declared nullable, so an explicit JSON null can still arrive despite the false default.
     */
    @SerializedName("mostrar_arribo")
    @Expose
    var arrivalConfirmed: Boolean? = false

    /**
     * Parses requestDate with the pattern "yyyy-MM-dd HH:mm" in the default locale and time zone.
     * A null or unparseable value yields null, because every exception is swallowed.
     */
    fun getFormatRequestDate(): Date? {
        var date: Date? = null
        try {
            date = SimpleDateFormat("yyyy-MM-dd HH:mm").parse(requestDate)
        } catch (e: Exception) {
        }
        return date
    }

    /**
     * Lists every mapped field, which is useful when logging a server response.
     */
    override fun toString(): String {
        return "AssistanceDetailTracking(message=$message, assistanceId=$assistanceId, serviceName=$serviceName, providerName=$providerName, providerLong=$providerLong, providerLat=$providerLat, providerAddress=$providerAddress, providerNumber=$providerNumber, requestDate=$requestDate, timeToStart=$timeToStart, state=$state, arrivalConfirmed=$arrivalConfirmed)"
    }
}
