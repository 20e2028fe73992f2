package com.android.americanassist.afiliado.externalVideoCall.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A country the video call can be requested for; code is what the server expects, countryName
 * what the user sees.
 */
class CountryResponse {
    @Expose
    @SerializedName("codigo")
    var code: String? = null

    @Expose
    @SerializedName("nombre")
    var countryName: String? = null
}
