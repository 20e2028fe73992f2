package com.android.americanassist.afiliado.general.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The plan, service and program service that the panic button requests for a plan.
 */
public class DataPanicResponse {

    @SerializedName("error")
    @Expose
    public boolean error;
    @SerializedName("mensaje")
    @Expose
    public String message;
    @SerializedName("id_plan")
    @Expose
    public String planId;
    @SerializedName("id_servicio")
    @Expose
    public String serviceId;
    @SerializedName("id_programa_servicio")
    @Expose
    public String programServiceId;
}
