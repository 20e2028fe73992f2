/*
 * Gson model of one service-history row: five text values read from the snake_case keys of the
 * server reply and exposed through getters only, so nothing in this code changes them after
 * parsing.
 */
package com.android.americanassist.afiliado.history;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One row of the service history.
 */
public class ServiceHistory {

    /**
     * Each field stays null when its key is absent from the reply, since no other code here
     * assigns it.
     */
    @SerializedName("idexpediente")
    @Expose
    private String idExpediente;
    @SerializedName("idasistencia")
    @Expose
    private String idAsistencia;
    @SerializedName("fecha_solicitud")
    @Expose
    private String fechaSolicitud;
    @SerializedName("estado")
    @Expose
    private String estado;
    @SerializedName("descripcion_servicio")
    @Expose
    private String descripcionServicio;

    public String getIdExpediente() {
        return idExpediente;
    }

    public String getIdAsistencia() {
        return idAsistencia;
    }

    public String getFechaSolicitud() {
        return fechaSolicitud;
    }

    public String getEstado() {
        return estado;
    }

    public String getDescripcionServicio() {
        return descripcionServicio;
    }
}
