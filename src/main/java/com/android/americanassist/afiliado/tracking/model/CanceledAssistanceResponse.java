/*
 * Gson model for a server reply with the JSON keys error, flag_status, mensaje and asistencia; the
 * boxed fields stay null when a key is absent.
 */
package com.android.americanassist.afiliado.tracking.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CanceledAssistanceResponse {
    @Expose
    @SerializedName("error")
    public Boolean error;
    @Expose
    @SerializedName("flag_status")
    public Integer flagStatus;
    @Expose
    @SerializedName("mensaje")
    public String message;
    @Expose
    @SerializedName("asistencia")
    public String assistance;
}
