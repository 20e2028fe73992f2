/*
 * Gson reads the id and text of each option, while selected carries no Gson annotation and is set
 * when the user picks. All three fields cross a Parcel, and writeToParcel and the Parcel
 * constructor keep one order: id, then option, then selected; changing one side alone would shift
 * every read. Serializable also lets Java serialization write the object, selected included.
 */
package com.android.americanassist.afiliado.questions.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One answer option of a List question. The option the user picks is marked selected, so the
 * question's option list holds its answer.
 */
public class Option implements Parcelable, Serializable {

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("opcion")
    public String option;

    public boolean selected;

    public Option() {
    }

    protected Option(Parcel in) {
        id = in.readString();
        option = in.readString();
        // selected travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(option);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Option> CREATOR = new Creator<Option>() {
        @Override
        public Option createFromParcel(Parcel in) {
            return new Option(in);
        }

        @Override
        public Option[] newArray(int size) {
            return new Option[size];
        }
    };
}
