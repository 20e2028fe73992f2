/*
 * Gson pairs an account with its phone; PhoneNumbersAndAccountAdapter shows each pair as a row.
 */
package com.android.americanassist.afiliado.call;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NumbersAccountsResponse {

    @SerializedName("cuenta")
    @Expose
    public String account;
    @SerializedName("telefono")
    @Expose
    public String phone;
}
