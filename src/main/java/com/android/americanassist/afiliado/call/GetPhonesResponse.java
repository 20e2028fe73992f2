package com.android.americanassist.afiliado.call;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The call-center phone of the affiliate's account.
 */
public class GetPhonesResponse {

    @SerializedName("error")
    @Expose
    public boolean error;
    @SerializedName("mensaje")
    @Expose
    public String message;
    @SerializedName("numero_general")
    @Expose
    public String numberGeneral;
}
