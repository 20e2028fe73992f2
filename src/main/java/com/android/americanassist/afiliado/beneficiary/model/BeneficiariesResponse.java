/*
 * Gson fills this reply to the list request. Each entry reuses DetailBeneficiary, so list rows
 * carry the same fields as the detail reply.
 */
package com.android.americanassist.afiliado.beneficiary.model;

import com.android.americanassist.afiliado.beneficiary.detail.model.DetailBeneficiary;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The affiliate's beneficiaries.
 */
public class BeneficiariesResponse {

    @SerializedName("error")
    @Expose
    public boolean error;
    @SerializedName("mensaje")
    @Expose
    public String message;
    @SerializedName("beneficiarios")
    @Expose
    public List<DetailBeneficiary> beneficiaries;
}
