package com.android.americanassist.afiliado.general;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * State of the stored session: error is true when the session is no longer valid.
 */
public class StateAffiliateResponse {

    @SerializedName("error")
    @Expose
    public boolean error;
    @SerializedName("mensaje")
    @Expose
    public String message;
}
