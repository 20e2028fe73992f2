package com.android.americanassist.afiliado.assistance.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The accounts of the affiliate (ApiRestHelper.AccountsListCallback), each with the affiliate id
 * it has in that account.
 */
public class AccountsResponse {

    @SerializedName("error")
    @Expose
    public boolean error;
    @SerializedName("mensaje")
    @Expose
    public String message;
    @SerializedName("cuentas")
    @Expose
    public List<AccountForTheInternalProcess> accounts;
}
