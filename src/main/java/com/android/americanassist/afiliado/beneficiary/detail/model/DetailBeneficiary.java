package com.android.americanassist.afiliado.beneficiary.detail.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A beneficiary of the affiliate, with the same fields the create and edit requests send.
 * relationship holds the id of a Relationship.
 */
public class DetailBeneficiary {

    @SerializedName("id_beneficiario")
    @Expose
    public String id;
    @SerializedName("nombre")
    @Expose
    public String name;
    @SerializedName("apellido")
    @Expose
    public String lastName;
    @SerializedName("tipo_documento")
    @Expose
    public String typeIdentityDocument;
    @SerializedName("documento")
    @Expose
    public String identityDocument;
    @SerializedName("fecha_nacimiento")
    @Expose
    public String birthday;
    @SerializedName("telefono")
    @Expose
    public String phone;
    @SerializedName("correo")
    @Expose
    public String email;
    @SerializedName("parentesco")
    @Expose
    public String relationship;
}
