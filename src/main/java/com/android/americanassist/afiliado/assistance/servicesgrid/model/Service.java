package com.android.americanassist.afiliado.assistance.servicesgrid.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A family (group) of services, one tile of the families grid, with the services it holds.
 */
public class Service {

    @Expose
    @SerializedName("id_familia")
    public String familyId;

    @Expose
    @SerializedName("nombre_grupo")
    public String nameGroup;

    @Expose
    @SerializedName("url_icono")
    public String urlIcon;

    @Expose
    @SerializedName("servicios")
    public List<Assistance> assistances;
}
