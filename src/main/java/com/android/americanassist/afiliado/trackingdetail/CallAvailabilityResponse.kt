package com.android.americanassist.afiliado.trackingdetail

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Whether a video call of an assistance can be joined (or its access code was sent).
 */
class CallAvailabilityResponse {

    @SerializedName("valido")
    @Expose
    private var valid: Boolean? = null

    @SerializedName("mensaje")
    @Expose
    var message: String? = null

    fun isValid(): Boolean? = valid
}
