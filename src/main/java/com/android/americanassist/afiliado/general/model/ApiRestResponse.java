package com.android.americanassist.afiliado.general.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the calls that answer with a status code instead of an error flag: ACCEPTED lets the
 * flow go on, ALERT asks the user for more data and MSG carries a text to show in detail.
 */
public class ApiRestResponse {

    public enum Status {
        @SerializedName("AC")
        ACCEPTED,
        @SerializedName("ALE")
        ALERT,
        @SerializedName("MSG")
        MSG
    }

    @SerializedName("estatus")
    @Expose
    public Status status;
    @SerializedName("detalle")
    @Expose
    public String detail;
    @SerializedName("mensaje")
    @Expose
    public String message;

    public String getDetail() {
        return detail;
    }
}
