package com.android.americanassist.afiliado.assistance.servicesgrid.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A service of a family, one tile of the services grid. It travels inside InformationAssistance,
 * so it is Parcelable too.
 */
public class Assistance implements Parcelable {

    /**
     * Text of availables for a service with no events left. getAvailablesView gives it back
     * unchanged, so the check against it still holds once the tile has been drawn.
     */
    public final String UNAVAILABLE = "No disponible";

    @Expose
    @SerializedName("id_servicio")
    public String idService;

    @Expose
    @SerializedName("id_programa_servicio")
    public String idProgramService;

    @Expose
    @SerializedName("etiqueta")
    public String label;

    @Expose
    @SerializedName("url_icono")
    public String urlIcon;

    /**
     * Events left: a number as text, or "Ilimitado".
     */
    @Expose
    @SerializedName("disponibles")
    public String availables;

    @Expose
    @SerializedName("eventos")
    public String events;

    @Expose
    @SerializedName("tipo_asistencia")
    public String assistanceType;

    /**
     * 1 for a service given by video call, which is always scheduled.
     */
    @Expose
    @SerializedName("es_videollamada")
    public Integer isVideoCall;

    /**
     * True when the user is asked whether the request is an emergency.
     */
    @Expose
    @SerializedName("estatus")
    public boolean status;

    /**
     * 0 when a scheduled request asks the user for its date and hour, 1 when the questions of the
     * schedule are asked instead.
     */
    @Expose
    @SerializedName("programada")
    public Integer programedOld;

    public Assistance() {
    }

    /**
     * The text shown for availables: UNAVAILABLE when no event is left, the value itself otherwise.
     */
    public String getAvailablesView(String availables) {
        if (availables == null || availables.isEmpty() || availables.equals("0")) {
            return UNAVAILABLE;
        }
        return availables;
    }

    protected Assistance(Parcel in) {
        idService = in.readString();
        idProgramService = in.readString();
        label = in.readString();
        urlIcon = in.readString();
        availables = in.readString();
        events = in.readString();
        assistanceType = in.readString();
        isVideoCall = (Integer) in.readValue(Integer.class.getClassLoader());
        status = in.readByte() != 0;
        programedOld = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idService);
        dest.writeString(idProgramService);
        dest.writeString(label);
        dest.writeString(urlIcon);
        dest.writeString(availables);
        dest.writeString(events);
        dest.writeString(assistanceType);
        dest.writeValue(isVideoCall);
        dest.writeByte((byte) (status ? 1 : 0));
        dest.writeValue(programedOld);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Assistance> CREATOR = new Creator<Assistance>() {
        @Override
        public Assistance createFromParcel(Parcel in) {
            return new Assistance(in);
        }

        @Override
        public Assistance[] newArray(int size) {
            return new Assistance[size];
        }
    };
}
