package com.android.americanassist.afiliado.vehicle.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The vehicles configured for the affiliate, with the server's message when there are none.
 */
public class CarInformationResponse {

    @SerializedName("vehiculos")
    @Expose
    private List<VehicleModel> models;
    @SerializedName("mensaje")
    @Expose
    private String message;

    public List<VehicleModel> getModels() {
        return models;
    }

    public void setModels(List<VehicleModel> models) {
        this.models = models;
    }

    public String getMessage() {
        return message;
    }
}
