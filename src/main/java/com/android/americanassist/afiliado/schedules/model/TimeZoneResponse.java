package com.android.americanassist.afiliado.schedules.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Hours of the day (0-23) at which an assistance can be scheduled at a place.
 */
public class TimeZoneResponse {

    @Expose
    @SerializedName("franjas")
    public List<Integer> stripes;
}
