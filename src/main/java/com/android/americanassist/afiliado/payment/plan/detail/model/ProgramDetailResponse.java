/*
 * Gson model of the program-detail reply, holding only the server's error flag and its message
 * text.
 */
package com.android.americanassist.afiliado.payment.plan.detail.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the program detail.
 */
public class ProgramDetailResponse {
    @SerializedName("error")
    @Expose
    public boolean error;
    @SerializedName("mensaje")
    @Expose
    public String message;
}
