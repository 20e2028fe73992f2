package com.android.americanassist.afiliado.beneficiary.detail;

import com.android.americanassist.afiliado.beneficiary.detail.model.DetailBeneficiary;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply to the detail request: a list holding the one beneficiary asked for.
 */
public class BeneficiariesResponseDetail {

    @SerializedName("error")
    @Expose
    public boolean error;
    @SerializedName("beneficiarios")
    @Expose
    public List<DetailBeneficiary> beneficiaries;
}
