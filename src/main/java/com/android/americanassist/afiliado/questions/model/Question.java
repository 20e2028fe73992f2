/*
 * Holds one form question as Gson parses it from JSON, plus fields for a picture file, a Calendar
 * and free text, and moves it between Android components as a Parcel or through Java
 * serialization. Two key sets map to separate fields: the keys es_requerido, pregunta and tipo,
 * and the keys is_required, question and type. A payload fills only the fields whose keys it
 * carries. writeToParcel and the Parcel constructor must list the fields in the same order,
 * because a Parcel is read back by position.
 */
package com.android.americanassist.afiliado.questions.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.americanassist.afiliado.dialogs.model.Entity;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Question implements Parcelable,Serializable {

    @SerializedName("id")
    @Expose
    public int id;

    @SerializedName("es_requerido")
    @Expose
    public String isRequired;

    @SerializedName("pregunta")
    @Expose
    public String question;

    @SerializedName("tipo")
    @Expose
    public String type;

    @SerializedName("placeholder")
    @Expose
    public String placeholder;

    @SerializedName("opciones")
    @Expose
    public List<Option> questionOptions;

    /**
     * Static, so one instance is shared by every Question in the process. Static fields are
     * neither parceled nor part of Java serialization.
     */
    public static Entity mOneEntity = new Entity();

    public static Entity mTwoEntity = new Entity();

    public static LatLng mLatLng = new LatLng(0,0);

    public static final String TYPE_TEXT = "Text";

    public static final String TYPE_LIST = "List";

    public static final String TYPE_IMAGE = "Image";

    public static final String TYPE_DIRECTION = "Direction";

    public static final String TYPE_DATETIME = "Datetime";

    /**
     * filePicture, calendar and text carry no JSON annotations. Unlike the static fields, they are
     * written to the Parcel and included in toString.
     */
    public File filePicture;

    public Calendar calendar;

    public String text;

    @SerializedName("type_service")
    @Expose
    public String typeService;

    @SerializedName("is_required")
    @Expose
    public String isRequiredSchedule;

    @SerializedName("question")
    @Expose
    public String questionSchedule;

    @SerializedName("type")
    @Expose
    public String typeSchedule;

    public Question(){
    }

    /**
     * 0 declares that the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.isRequired);
        dest.writeString(this.question);
        dest.writeString(this.type);
        dest.writeString(this.placeholder);
        // writeList requires each Option to be a type a Parcel can write. The reader passes
        // Option's class loader to rebuild them.
        dest.writeList(this.questionOptions);
        dest.writeSerializable(this.filePicture);
        dest.writeSerializable(this.calendar);
        dest.writeString(this.text);
        dest.writeString(this.typeService);
        dest.writeString(this.isRequiredSchedule);
        dest.writeString(this.questionSchedule);
        dest.writeString(this.typeSchedule);
    }

    protected Question(Parcel in) {
        this.id = in.readInt();
        this.isRequired = in.readString();
        this.question = in.readString();
        this.type = in.readString();
        this.placeholder = in.readString();
        // readList fills an existing list, so one is created first. A null questionOptions written
        // by writeList comes back as this empty list.
        this.questionOptions = new ArrayList<Option>();
        in.readList(this.questionOptions, Option.class.getClassLoader());
        this.filePicture = (File) in.readSerializable();
        this.calendar = (Calendar) in.readSerializable();
        this.text = in.readString();
        this.typeService = in.readString();
        this.isRequiredSchedule = in.readString();
        this.questionSchedule = in.readString();
        this.typeSchedule = in.readString();
    }

    /**
     * The framework calls createFromParcel to rebuild a Question through the protected
     * constructor, and newArray when it needs a typed array.
     */
    public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel source) {
            return new Question(source);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    @Override
    public String toString() {
        return "Question{" +
                "id=" + id +
                ", isRequired='" + isRequired + '\'' +
                ", question='" + question + '\'' +
                ", type='" + type + '\'' +
                ", placeholder='" + placeholder + '\'' +
                ", questionOptions=" + questionOptions +
                ", filePicture=" + filePicture +
                ", calendar=" + calendar +
                ", text='" + text + '\'' +
                ", typeService='" + typeService + '\'' +
                ", isRequiredSchedule='" + isRequiredSchedule + '\'' +
                ", questionSchedule='" + questionSchedule + '\'' +
                ", typeSchedule='" + typeSchedule + '\'' +
                '}';
    }
}
