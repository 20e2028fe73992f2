package com.android.americanassist.afiliado.detailAssistance.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One field of the detail of an assistance. type is one of "texto", "Image", "Direction",
 * "Datetime", "List" and "Iput".
 */
public class AssistanceDetail {
    @SerializedName("tipo")
    @Expose
    public String type;
    @SerializedName("titulo")
    @Expose
    public String tittle;
    @SerializedName("respuesta")
    @Expose
    public String response;
}
