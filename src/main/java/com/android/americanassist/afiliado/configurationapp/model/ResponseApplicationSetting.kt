package com.android.americanassist.afiliado.configurationapp.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResponseApplicationSetting {
    @Expose
    @SerializedName("error")
    var error: Boolean? = null

    @Expose
    @SerializedName("mensaje")
    var message: String? = null
}
