package com.android.americanassist.afiliado.dialogs.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * An administrative entity (for example a state or a municipality) that can be picked for an
 * address.
 */
class Entity {
    @Expose
    @SerializedName("id")
    var id: String? = null

    @Expose
    @SerializedName("descripcion")
    var description: String? = null
}
