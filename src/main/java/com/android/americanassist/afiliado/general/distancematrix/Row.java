/*
 * Gson builds one per entry of the rows array.
 */
package com.android.americanassist.afiliado.general.distancematrix;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Row {

    /**
     * Stays null when the reply lacks an elements key.
     */
    @SerializedName("elements")
    @Expose
    public List<Element> elements = null;
}
