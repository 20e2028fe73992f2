package com.android.americanassist.afiliado.assistance.request.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to the request for the affiliate's home address.
 */
public class AddressOfTheHouseResponse {

    @Expose
    @SerializedName("error")
    public boolean error;

    @Expose
    @SerializedName("mensaje")
    public String message;
}
