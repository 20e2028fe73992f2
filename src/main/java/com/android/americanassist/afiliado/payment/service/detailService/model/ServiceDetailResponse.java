package com.android.americanassist.afiliado.payment.service.detailService.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Detail of a service that can be bought, with the address of its card payment.
 */
public class ServiceDetailResponse {
    @SerializedName("error")
    @Expose
    public boolean error;
    @SerializedName("mensaje")
    @Expose
    public String message;
    @SerializedName("nombre_servicio")
    @Expose
    public String serviceName;
    @SerializedName("descripcion")
    @Expose
    public String description;
    @SerializedName("costo")
    @Expose
    public String cost;
    @SerializedName("url_pago")
    @Expose
    public String paymentUrl;
}
