package com.android.americanassist.afiliado.payment.internal.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Services the affiliate can buy inside the app.
 */
public class ShoppingListResponse {
    @SerializedName("error")
    @Expose
    public boolean error;
    @SerializedName("mensaje")
    @Expose
    public String message;
    @SerializedName("servicios")
    @Expose
    public List<ShoppingService> services;
}
