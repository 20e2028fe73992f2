package com.android.americanassist.afiliado.beneficiary.detail.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A relationship a beneficiary can have with the affiliate. The spinner shows its name.
 */
public class Relationship {

    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("nombre")
    @Expose
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
