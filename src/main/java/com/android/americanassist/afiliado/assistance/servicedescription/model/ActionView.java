package com.android.americanassist.afiliado.assistance.servicedescription.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * What the button of a service's description does: "call_type" (value is the phone),
 * "web_type" (value is the page), "app_type" (opens the partner app) or "normal" (no button).
 */
public class ActionView {

    @Expose
    @SerializedName("tipo")
    private String type;

    @Expose
    @SerializedName("valor")
    private String value;

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
