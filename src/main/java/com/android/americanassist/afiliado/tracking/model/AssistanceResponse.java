/*
 * Gson maps each row of the tracking list into these public fields. All are strings except
 * showMap, a boolean, and showCall and typeProgrammed, which are ints; a row lacking one of those
 * keys reads false or 0, while a missing string reads null.
 */
package com.android.americanassist.afiliado.tracking.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One active assistance of the tracking list. flagStatus holds a TrackingEvents code.
 */
public class AssistanceResponse {
    @Expose
    @SerializedName("idasistencia")
    public String idAssistance;
    /**
     * A row whose type equals TypeOfAssistance.PAYMENT_ASSISTANCE, the text payment_type, is a
     * paid assistance.
     */
    @Expose
    @SerializedName("tipo_asistencia")
    public String assistanceType;
    @Expose
    @SerializedName("telefono")
    public String phone;
    @Expose
    @SerializedName("idproveedor")
    public String idProvider;
    @Expose
    @SerializedName("idcontacto")
    public String idContact;
    @Expose
    @SerializedName("mostrar_mapa")
    public boolean showMap;
    @Expose
    @SerializedName("estado")
    public String flagStatus;
    @Expose
    @SerializedName("prioridad_atencion")
    public String priorityOfAttention;
    @Expose
    @SerializedName("mostrar_llamada")
    public int showCall;
    @Expose
    @SerializedName("tipo_programada")
    public int typeProgrammed;
    @Expose
    @SerializedName("url_costos_pagar")
    public String urlOfCostsToPay;
    @Expose
    @SerializedName("foto")
    public String photo;
    @Expose
    @SerializedName("proveedor")
    public String provider;
    @Expose
    @SerializedName("fecha_programada")
    public String dateSchedule;
    @Expose
    @SerializedName("nombre_usuario")
    public String userName;
    @Expose
    @SerializedName("servicio")
    public String service;
    @Expose
    @SerializedName("fecha_registro")
    public String dateRegister;
    /**
     * Holds the payment method as the server's text; PaymentTypes names the pasarela and efectivo
     * values.
     */
    @Expose
    @SerializedName("tipo_pago")
    public String paymentType;
}
