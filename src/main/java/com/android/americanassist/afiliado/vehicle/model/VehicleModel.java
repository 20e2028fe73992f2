package com.android.americanassist.afiliado.vehicle.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A vehicle offered in the picker of an assistance request: its id, the text shown (model and
 * plate) and whether it was registered as used.
 */
public class VehicleModel {

    @SerializedName("id")
    @Expose
    public String identifier;
    @SerializedName("descripcion")
    @Expose
    public String descripcion;
    @SerializedName("vehiculo_usado")
    @Expose
    public Boolean usedVehicle;
}
