package com.android.americanassist.afiliado.register.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply to the affiliate key check: the client accounts of the key and their country.
 */
public class ValidateCveResponse {

    @SerializedName("error")
    @Expose
    public boolean error;
    @SerializedName("mensaje")
    @Expose
    public String message;
    @SerializedName("cliente")
    @Expose
    public List<ClientResponse> client;
    @SerializedName("pais")
    @Expose
    public String country;
}
