package com.android.americanassist.afiliado.call;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The call-center phone of each of the affiliate's accounts, plus the emergency number.
 */
public class GetPhonesAndAccountsResponse {

    @SerializedName("error")
    @Expose
    public boolean error;
    @SerializedName("mensaje")
    @Expose
    public String message;
    @SerializedName("numeros_cuentas")
    @Expose
    public List<NumbersAccountsResponse> numbersAccountsResponses = null;
    @SerializedName("numero_emergencia")
    @Expose
    public String numberEmergency;
}
