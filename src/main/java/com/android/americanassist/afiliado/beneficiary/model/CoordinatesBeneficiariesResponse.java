package com.android.americanassist.afiliado.beneficiary.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The last known position of each beneficiary of the affiliate.
 */
public class CoordinatesBeneficiariesResponse {

    @SerializedName("beneficiarios")
    @Expose
    public List<BeneficiaryCoordinate> beneficiaries;
}
