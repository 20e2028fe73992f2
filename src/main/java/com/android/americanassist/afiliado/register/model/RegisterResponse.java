package com.android.americanassist.afiliado.register.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to the sign-up by document. responseStatus is AC, ALE, MSG or RED; with RED,
 * responseAction "login" means the user already exists and can log in.
 */
public class RegisterResponse {

    @SerializedName("estado_respuesta")
    @Expose
    public String responseStatus;
    @SerializedName("detalle")
    @Expose
    public String detail;
    @SerializedName("accion_respuesta")
    @Expose
    public String responseAction;
}
