package com.android.americanassist.afiliado.payment.internal.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One service of the shopping list.
 */
public class ShoppingService {
    @SerializedName("idprogramaservicio")
    @Expose
    public String idProgramService;
    @SerializedName("nombre_servicio")
    @Expose
    public String serviceName;
    @SerializedName("costo")
    @Expose
    public String cost;
}
