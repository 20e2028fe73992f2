/*
 * Gson fills this from an element's duration object, reading only its numeric value.
 */
package com.android.americanassist.afiliado.general.distancematrix;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Duration {

    /**
     * Travel time in seconds.
     */
    @SerializedName("value")
    @Expose
    public int value;
}
