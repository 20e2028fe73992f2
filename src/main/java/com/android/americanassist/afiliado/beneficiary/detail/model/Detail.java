package com.android.americanassist.afiliado.beneficiary.detail.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The plain {error, mensaje} reply of the requests that only change something on the server.
 */
public class Detail {

    @SerializedName("error")
    @Expose
    public boolean error;
    @SerializedName("mensaje")
    @Expose
    public String message;
}
