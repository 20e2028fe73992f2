package com.android.americanassist.afiliado.tracking.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the active-services list. A null list means there is no active assistance.
 */
public class TrackingResponse {
    @Expose
    @SerializedName("error")
    public boolean error;
    @Expose
    @SerializedName("mensaje")
    public String message;
    @Expose
    @SerializedName("asistencias")
    public List<AssistanceResponse> assistanceResponses;
}
