package com.android.americanassist.afiliado.assistance.servicesgrid.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The service families of a plan, with the kind of event count the plan has ("Compartido" when
 * all its services share numEvents).
 */
public class ServicesResponse {

    @Expose
    @SerializedName("error")
    public boolean error;

    @Expose
    @SerializedName("mensaje")
    public String message;

    @Expose
    @SerializedName("familias")
    public List<Service> service;

    @Expose
    @SerializedName("tipo_evento")
    public String typeEvent;

    @Expose
    @SerializedName("num_eventos")
    public String numEvents;
}
