/*
 * Gson model of a reply that carries only an error flag and the server's message text.
 */
package com.android.americanassist.afiliado.login.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginOtherAppResponse {

    @SerializedName("error")
    @Expose
    public boolean error;
    @SerializedName("mensaje")
    @Expose
    public String message;
}
