package com.android.americanassist.afiliado.login.repository;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The session the server opens at login. sesionDuplicate is 1 when the user already has a session
 * open elsewhere, and beneficiary is 1 when the user is a beneficiary of an account.
 */
public class UserSession {

    @SerializedName("error")
    @Expose
    public boolean error;
    @SerializedName("mensaje")
    @Expose
    public String message;
    @SerializedName("sesion_duplicada")
    @Expose
    public Integer sesionDuplicate;
    @SerializedName("beneficiario")
    @Expose
    public Integer beneficiary;
    @SerializedName("token")
    @Expose
    public String token;
    @SerializedName("cve_afiliado")
    @Expose
    public String cveAffiliate;
    @SerializedName("id_afiliado")
    @Expose
    public String affiliateId;
    @SerializedName("pais")
    @Expose
    public String country;
    @SerializedName("numero_cuenta")
    @Expose
    public String accountNumber;
    @SerializedName("telefono")
    @Expose
    public String phone;
    @SerializedName("foto_afiliado")
    @Expose
    public String affiliatePhoto;
    @SerializedName("id_beneficiario")
    @Expose
    public String beneficiaryId;
    @SerializedName("id_cuenta")
    @Expose
    public String accountId;
}
