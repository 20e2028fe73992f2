package com.android.americanassist.afiliado.general.distancematrix;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One origin-destination pair. duration is null when Google found no route.
 */
public class Element {

    @SerializedName("duration")
    @Expose
    public Duration duration;
}
