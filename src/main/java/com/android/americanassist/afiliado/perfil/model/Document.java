package com.android.americanassist.afiliado.perfil.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One identity document type: its id and its name.
 */
public class Document {

    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("tipo")
    @Expose
    public String type;
}
