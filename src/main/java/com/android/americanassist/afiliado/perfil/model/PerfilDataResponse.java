/*
 * Gson model of the affiliate's profile: an error flag and eleven text values, covering names,
 * document, phones, email, home address with its coordinates, and photo.
 */
package com.android.americanassist.afiliado.perfil.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The logged-in affiliate's profile. The screen calls isEmpty() on the texts, so the server sends
 * "" rather than leaving a key out.
 */
public class PerfilDataResponse {

    @SerializedName("error")
    @Expose
    public boolean error;
    @SerializedName("nombre")
    @Expose
    public String nameAffiliate;
    @SerializedName("apellido")
    @Expose
    public String lastName;
    @SerializedName("tipo_documento")
    @Expose
    public String documentTypeId;
    @SerializedName("documento")
    @Expose
    public String documentNumber;
    @SerializedName("telefono_movil")
    @Expose
    public String cellPhone;
    @SerializedName("telefono_fijo")
    @Expose
    public String phoneFix;
    @SerializedName("correo")
    @Expose
    public String email;
    @SerializedName("direccion_casa")
    @Expose
    public String directionHouse;
    /**
     * The home coordinates are kept as text, so a caller that needs numbers has to parse them
     * itself.
     */
    @SerializedName("latitud_casa")
    @Expose
    public String latitude;
    @SerializedName("longitud_casa")
    @Expose
    public String longitude;
    /**
     * The photo is a URL string; loading the image is left to the caller.
     */
    @SerializedName("foto")
    @Expose
    public String urlPhoto;
}
