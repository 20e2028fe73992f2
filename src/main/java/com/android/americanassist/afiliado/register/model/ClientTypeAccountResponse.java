package com.android.americanassist.afiliado.register.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One account type: its id, its name and the hint shown in the key field.
 */
public class ClientTypeAccountResponse {

    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("tipo")
    @Expose
    public String type;
    @SerializedName("placeholder")
    @Expose
    public String placeholder;
}
