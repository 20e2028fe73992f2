/*
 * Gson fills these fields from the keys error, mensaje, vehiculos and agregar. A missing error or
 * agregar key leaves that primitive boolean at false.
 */
package com.android.americanassist.afiliado.vehicle.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The affiliate's vehicles, and whether one more may be added.
 */
public class GetInfoVehicleResponse {

    @SerializedName("error")
    @Expose
    public boolean error;
    @SerializedName("mensaje")
    @Expose
    public String message;
    @SerializedName("vehiculos")
    @Expose
    public List<Vehicle> models;
    @SerializedName("agregar")
    @Expose
    public boolean add;
}
