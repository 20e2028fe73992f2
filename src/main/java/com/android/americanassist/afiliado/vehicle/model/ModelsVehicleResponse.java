/*
 * Gson maps the keys error, mensaje and modelos onto the error flag, the server message and the
 * list of Modelo entries.
 */
package com.android.americanassist.afiliado.vehicle.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The models of one vehicle brand.
 */
public class ModelsVehicleResponse {

    @SerializedName("error")
    @Expose
    public boolean error;
    @SerializedName("mensaje")
    @Expose
    public String message;
    @SerializedName("modelos")
    @Expose
    public List<Modelo> models;
}
