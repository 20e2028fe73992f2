package com.android.americanassist.afiliado.register.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Account types offered at the user's location, each with the hint of its key field.
 */
public class PlaceholderTypeAccountResponse {

    @SerializedName("error")
    @Expose
    public boolean error;
    @SerializedName("mensaje")
    @Expose
    public String message;
    @SerializedName("cliente")
    @Expose
    public List<ClientTypeAccountResponse> client;
}
