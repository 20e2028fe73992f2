package com.android.americanassist.afiliado.vehicle.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A vehicle brand. The spinner shows its name, and that name is what a Vehicle stores as marca.
 */
public class Brand {

    @SerializedName("nombre")
    @Expose
    private String nombre;

    public String getNombre() {
        return nombre;
    }

    @Override
    public String toString() {
        return nombre;
    }
}
