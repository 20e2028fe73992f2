package com.android.americanassist.afiliado.schedules.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to a scheduled assistance (or to the answers of an assistance's questions).
 */
public class ResponseValidateScheduleAssistance {

    @Expose
    @SerializedName("mensaje")
    public String message;
}
