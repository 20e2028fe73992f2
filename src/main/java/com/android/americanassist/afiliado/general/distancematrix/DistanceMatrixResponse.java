package com.android.americanassist.afiliado.general.distancematrix;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the Google Distance Matrix API: one row per origin, one element per destination.
 */
public class DistanceMatrixResponse {

    @SerializedName("status")
    @Expose
    public String status;
    @SerializedName("rows")
    @Expose
    public List<Row> rows = null;
}
