package com.android.americanassist.afiliado.register.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to the sign-up form. On an error, recoveryPassword tells the screen to offer password
 * recovery and field names the field at fault; on success, vehicleRegister 1 asks for the
 * vehicle step and isAutoLogin logs the new affiliate in.
 */
public class ResponseOfTheRegistrationForm {

    @SerializedName("error")
    @Expose
    public boolean error;
    @SerializedName("mensaje")
    @Expose
    public String message;
    @SerializedName("recuperar_contrasena")
    @Expose
    public boolean recoveryPassword;
    /** On an error, the form field it is about (usuario, correo, telefono), if any. */
    @SerializedName("campo")
    @Expose
    public String field;
    @SerializedName("registro_vehiculo")
    @Expose
    public int vehicleRegister;
    @SerializedName("id_afiliado")
    @Expose
    public String affiliateId;
    @SerializedName("pais")
    @Expose
    public String countryId;
    @SerializedName("auto_login")
    @Expose
    public boolean isAutoLogin;
}
