package com.android.americanassist.afiliado.beneficiary.detail.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The relationships offered when creating or editing a beneficiary.
 */
public class RelationshipResponse {

    @SerializedName("parentescos")
    @Expose
    public List<Relationship> relationships;
}
