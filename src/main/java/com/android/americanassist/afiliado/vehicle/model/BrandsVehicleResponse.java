/*
 * Gson maps the JSON keys error, mensaje and marcas onto the error flag, the server message and
 * the list of Brand entries.
 */
package com.android.americanassist.afiliado.vehicle.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The vehicle brands of the country.
 */
public class BrandsVehicleResponse {

    @SerializedName("error")
    @Expose
    public boolean error;
    @SerializedName("mensaje")
    @Expose
    public String message;
    @SerializedName("marcas")
    @Expose
    public List<Brand> brands;
}
