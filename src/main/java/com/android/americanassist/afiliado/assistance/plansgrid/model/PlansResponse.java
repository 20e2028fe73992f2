/*
 * Server reply with the plans of the user's account; when error is true, message holds the reason
 * and the plan list is not read.
 */
package com.android.americanassist.afiliado.assistance.plansgrid.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The plans of the user's account.
 */
public class PlansResponse {

    @Expose
    @SerializedName("error")
    public boolean error;

    @Expose
    @SerializedName("mensaje")
    public String message;

    @Expose
    @SerializedName("planes")
    public List<Plan> plan;
}
