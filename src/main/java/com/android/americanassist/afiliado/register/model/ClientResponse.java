/*
 * Gson fills the account id, the name and the list of prefilled fields. The Parcel methods copy
 * those three values, nesting each DataAffiliate through its own CREATOR. writeToParcel and the
 * Parcel constructor must keep one order: id, name, then the list.
 */
package com.android.americanassist.afiliado.register.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One client account found for an affiliate key. It travels to RegistroActivity in the
 * "accounts" extra, so it is Parcelable.
 */
public class ClientResponse implements Parcelable {

    @SerializedName("id_cuenta")
    @Expose
    public String idAccount;
    @SerializedName("nombre")
    @Expose
    public String name;
    @SerializedName("datos_afiliado")
    @Expose
    public List<DataAffiliate> dataAffiliates = new ArrayList<>();

    protected ClientResponse(Parcel in) {
        idAccount = in.readString();
        name = in.readString();
        // createTypedArrayList builds a fresh list through DataAffiliate.CREATOR, replacing the
        // empty list the field starts with; a null list written by writeTypedList comes back null.
        dataAffiliates = in.createTypedArrayList(DataAffiliate.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idAccount);
        dest.writeString(name);
        dest.writeTypedList(dataAffiliates);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClientResponse> CREATOR = new Creator<ClientResponse>() {
        @Override
        public ClientResponse createFromParcel(Parcel in) {
            return new ClientResponse(in);
        }

        @Override
        public ClientResponse[] newArray(int size) {
            return new ClientResponse[size];
        }
    };
}
