package com.android.americanassist.afiliado.detailAssistance.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Detail of a past assistance: its fields as rows of title and answer.
 */
public class DetailAssistanceResponse {
    @SerializedName("detalle")
    @Expose
    public List<AssistanceDetail> assistanceDetail;
}
