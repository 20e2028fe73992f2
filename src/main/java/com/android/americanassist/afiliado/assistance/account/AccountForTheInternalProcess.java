package com.android.americanassist.afiliado.assistance.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An account the affiliate can work under, with the affiliate id it has in that account.
 */
public class AccountForTheInternalProcess {

    @Expose
    @SerializedName("descripcion")
    public String description;

    @Expose
    @SerializedName("id_cuenta")
    public String accountId;

    @Expose
    @SerializedName("id_afiliado")
    public String affiliateId;
}
