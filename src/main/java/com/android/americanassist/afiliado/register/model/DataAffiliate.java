/*
 * Gson fills the content and the field name, and the Parcel constructor and writeToParcel copy
 * them as two strings in the same order, content first, so a change on one side needs the same
 * change on the other.
 */
package com.android.americanassist.afiliado.register.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One prefilled field of the sign-up form: the field name (nombre_afiliado, correo, ...) and its
 * content, which may be null.
 */
public class DataAffiliate implements Parcelable {

    @SerializedName("contenido")
    @Expose
    public String content;
    @SerializedName("nombre_campo")
    @Expose
    public String fieldName;

    protected DataAffiliate(Parcel in) {
        // readString gives back null where writeString wrote null, so an empty content stays null
        // after the trip.
        content = in.readString();
        fieldName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(fieldName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DataAffiliate> CREATOR = new Creator<DataAffiliate>() {
        @Override
        public DataAffiliate createFromParcel(Parcel in) {
            return new DataAffiliate(in);
        }

        @Override
        public DataAffiliate[] newArray(int size) {
            return new DataAffiliate[size];
        }
    };
}
