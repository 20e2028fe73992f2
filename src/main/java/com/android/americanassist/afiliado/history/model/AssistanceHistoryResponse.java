/*
 * Gson-mapped body of the assistance history reply, binding fields to the JSON keys error,
 * mensaje, asistencias and incremento.
 */
package com.android.americanassist.afiliado.history.model;

import com.android.americanassist.afiliado.history.ServiceHistory;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AssistanceHistoryResponse {

    @SerializedName("error")
    @Expose
    public boolean error;
    @SerializedName("mensaje")
    @Expose
    public String message;
    @SerializedName("asistencias")
    @Expose
    public List<ServiceHistory> asistances = null;
    @SerializedName("incremento")
    @Expose
    public Integer increment;

    @Override
    public String toString() {
        return "AssistanceHistoryResponse{" +
                "error=" + error +
                ", message='" + message + '\'' +
                ", asistances=" + asistances +
                ", increment=" + increment +
                '}';
    }
}
