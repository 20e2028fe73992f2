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

    /** obligatoria, sugerida or ninguna: whether this version must, may or need not be updated. */
    @Expose
    @SerializedName("tipo_actualizacion")
    var updateType: String? = null

    @Expose
    @SerializedName("fecha_actualizacion")
    var updateDate: String? = null
}
