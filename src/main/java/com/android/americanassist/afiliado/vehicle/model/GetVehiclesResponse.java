package com.android.americanassist.afiliado.vehicle.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The vehicles that can be picked for a service of a program, and whether a new one may be
 * registered from the request (null when the server does not say).
 */
public class GetVehiclesResponse {

    @SerializedName("error")
    @Expose
    public boolean error;
    @SerializedName("mensaje")
    @Expose
    public String message;
    @SerializedName("crear_vehiculo")
    @Expose
    public Boolean createVehicle;
    @SerializedName("vehiculos")
    @Expose
    public List<VehicleModel> models;
}
