/*
 * Gson model of the entities-list reply; EntitiesCallback passes entities on unless error is true,
 * and otherwise passes message.
 */
package com.android.americanassist.afiliado.dialogs.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EntityResponse {
    @Expose
    @SerializedName("error")
    var error: Boolean? = null

    @Expose
    @SerializedName("mensaje")
    var message: String? = null

    @Expose
    @SerializedName("entidades")
    var entities: List<Entity>? = null
}
