package com.android.americanassist.afiliado.assistance.servicesgrid.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Tells whether a service asks questions before it is requested.
 */
public class ExistingQuestionsResponse {

    @Expose
    @SerializedName("error")
    public boolean error;

    @Expose
    @SerializedName("mensaje")
    public String message;

    @Expose
    @SerializedName("preguntas")
    public Boolean questions;
}
