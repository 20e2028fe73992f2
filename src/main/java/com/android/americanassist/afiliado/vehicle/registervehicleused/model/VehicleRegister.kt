package com.android.americanassist.afiliado.vehicle.registervehicleused.model

import com.android.americanassist.afiliado.general.model.ApiRestResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One row of the used-vehicle form, in a status-style reply. The form reply is itself a row (the
 * vehicle-type row, with the types to choose from); the reply for a chosen type carries the answer
 * rows in [field]. [mAnswer] is what the user typed, kept on the row.
 */
class VehicleRegister : ApiRestResponse() {

    @SerializedName("tipo_vehiculo")
    @Expose
    var mTypeVehicle: TypeVehicle = TypeVehicle()

    @SerializedName("tipos_vehiculo")
    @Expose
    var typesVehicle: List<TypeVehicle>? = null

    @SerializedName("campos")
    @Expose
    var field: List<VehicleRegister>? = null

    @SerializedName("descripcion_campo")
    @Expose
    var descriptionField: String? = null

    @SerializedName("placeholder")
    @Expose
    var placeHolder: String? = null

    @SerializedName("requerido")
    @Expose
    var isRequired: Int? = null

    var showForm: Boolean? = null

    var mAnswer: String? = null
}
