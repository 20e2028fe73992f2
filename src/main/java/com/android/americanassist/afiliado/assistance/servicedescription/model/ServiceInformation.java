/*
 * Gson model of the service information reply, filled through its @Expose fields and read only
 * through getters.
 */
package com.android.americanassist.afiliado.assistance.servicedescription.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Title and description of a service, with the action its screen offers.
 */
public class ServiceInformation {

    /**
     * Set by the server even when the HTTP reply succeeds; ServiceInfoCallback checks it before
     * treating the object as data.
     */
    @Expose
    @SerializedName("error")
    private boolean error;

    @Expose
    @SerializedName("titulo")
    private String title;

    @Expose
    @SerializedName("mensaje")
    private String message;

    /**
     * Nested Gson object that stays null when the reply has no accion.
     */
    @Expose
    @SerializedName("accion")
    private ActionView actionView;

    public boolean isError() {
        return error;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public ActionView getActionView() {
        return actionView;
    }
}
