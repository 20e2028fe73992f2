/*
 * Gson fills one entry of CoordinatesBeneficiariesResponse. The map screen puts a marker at
 * latitude and longitude and titles it with name.
 */
package com.android.americanassist.afiliado.beneficiary.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The last position a beneficiary's phone sent.
 */
public class BeneficiaryCoordinate {

    @SerializedName("nombre")
    @Expose
    public String name;
    @SerializedName("latitud")
    @Expose
    public double latitude;
    @SerializedName("longitud")
    @Expose
    public double longitude;
}
