package com.android.americanassist.afiliado.call;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The call-center phone of the affiliate's account, and the lines of the account with their
 * phones.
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
    @SerializedName("numeros_cuentas")
    @Expose
    public List<NumbersAccountsResponse> numbersAccountsResponses;
}
