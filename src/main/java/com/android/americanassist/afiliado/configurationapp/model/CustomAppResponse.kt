package com.android.americanassist.afiliado.configurationapp.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Look of a custom app: logo name and colours (#RRGGBB) stored under the same keys in "PamData".
 */
class CustomAppResponse {
    @Expose
    @SerializedName("error")
    var error: Boolean? = null

    @Expose
    @SerializedName("mensaje")
    var message: String? = null

    @Expose
    @SerializedName("logo_main")
    var logoMain: String? = null

    @Expose
    @SerializedName("primary_color")
    var primaryColor: String? = null

    @Expose
    @SerializedName("accent_color")
    var accentColor: String? = null
}
