/*
 * Gson fills this reply with strings alone, so each coordinate is text that has to be parsed into
 * a number to make a map position; positions come in three latitude and longitude pairs: the plain
 * one, the assistance's and the workshop's.
 */
package com.android.americanassist.afiliado.tracking.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Data of the provider map: positions, the two encoded routes, time and distance.
 */
public class TrackingMapResponse {
    @Expose
    @SerializedName("error")
    public boolean error;
    @Expose
    @SerializedName("mensaje")
    public String message;
    @Expose
    @SerializedName("latitud")
    public String latitude;
    @Expose
    @SerializedName("longitud")
    public String longitude;
    @Expose
    @SerializedName("foto")
    public String photo;
    @Expose
    @SerializedName("nombre_proveedor")
    public String nameProvider;
    @Expose
    @SerializedName("nombre_contacto")
    public String nameContact;
    @Expose
    @SerializedName("latitud_asistencia")
    public String latitudeAssistance;
    @Expose
    @SerializedName("longitud_asistencia")
    public String longitudeAssistance;
    @Expose
    @SerializedName("latitud_taller")
    public String latitudeWorkshop;
    @Expose
    @SerializedName("longitud_taller")
    public String longitudeWorkshop;
    @Expose
    @SerializedName("ruta1")
    public String route1;
    @Expose
    @SerializedName("ruta2")
    public String route2;
    /**
     * time and distance are kept as the server's text, with no unit or format fixed here.
     */
    @Expose
    @SerializedName("tiempo")
    public String time;
    @Expose
    @SerializedName("distancia")
    public String distance;
}
