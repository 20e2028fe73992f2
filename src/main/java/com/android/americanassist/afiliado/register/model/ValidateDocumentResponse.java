package com.android.americanassist.afiliado.register.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply to the document (and policy) checks. responseStatus is AC, ALE, MSG or RED; accounts
 * lists the policies found for the document.
 */
public class ValidateDocumentResponse {

    @SerializedName("estado_respuesta")
    @Expose
    public String responseStatus;
    @SerializedName("detalle")
    @Expose
    public String detail;
    @SerializedName("cuentas")
    @Expose
    public List<Account> accounts;

    /**
     * A policy of the document. account is the line code (RAV, RAM, RAD or RAB).
     */
    public static class Account {
        @SerializedName("cuenta")
        @Expose
        public String account;
        @SerializedName("poliza")
        @Expose
        public String policy;
        @SerializedName("mensaje")
        @Expose
        public String message;
    }
}
