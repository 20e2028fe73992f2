package com.android.americanassist.afiliado.vehicle.registervehicleused.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A vehicle type: its id and its label.
 */
class TypeVehicle {

    @SerializedName("id_tipo_vehiculo")
    @Expose
    var typeVehicleId: String? = null

    @SerializedName("tipo_vehiculo")
    @Expose
    var typeVehicle: String? = null
}
