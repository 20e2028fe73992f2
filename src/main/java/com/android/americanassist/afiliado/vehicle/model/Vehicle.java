/*
 * Holds eight string fields that Gson maps from JSON keys and that a Parcel carries in one fixed
 * order. The public constructor builds a vehicle from the form's six values. The protected one
 * rebuilds all eight from a Parcel through CREATOR. No setters are declared.
 */
package com.android.americanassist.afiliado.vehicle.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A vehicle of the affiliate. The list is sent to the server as a JSON array of these, and the
 * add screen returns one in the "vehicle" extra, so it is Parcelable. modelo holds the model id;
 * the model and account names come back from the server for display.
 */
public class Vehicle implements Parcelable {

    /**
     * The JSON keys in each SerializedName are what the server sees; the Java names mix languages
     * and do not matter on the wire.
     */
    @SerializedName("anio")
    @Expose
    private String year;
    @SerializedName("marca")
    @Expose
    private String marca;
    @SerializedName("modelo")
    @Expose
    private String modelo;
    @SerializedName("nombre_modelo")
    @Expose
    private String nombreModelo;
    @SerializedName("color")
    @Expose
    private String color;
    @SerializedName("placa")
    @Expose
    private String placa;
    @SerializedName("id_cuenta")
    @Expose
    private String accountId;
    @SerializedName("nombre_cuenta")
    @Expose
    private String nameAccount;

    /**
     * Used by the add form. nombreModelo and nameAccount stay null here and are filled only from
     * server replies or a parcel.
     */
    public Vehicle(String year, String marca, String modelo, String color, String placa, String accountId) {
        this.year = year;
        this.marca = marca;
        this.modelo = modelo;
        this.color = color;
        this.placa = placa;
        this.accountId = accountId;
    }

    /**
     * Reads in exactly the order writeToParcel writes: year, marca, modelo, nombreModelo, color,
     * placa, accountId, nameAccount. Adding or moving a field in one method without the other
     * shifts every value read after it.
     */
    protected Vehicle(Parcel in) {
        year = in.readString();
        marca = in.readString();
        modelo = in.readString();
        nombreModelo = in.readString();
        color = in.readString();
        placa = in.readString();
        accountId = in.readString();
        nameAccount = in.readString();
    }

    public String getMarca() {
        return marca;
    }

    public String getModelo() {
        return modelo;
    }

    public String getNombreModelo() {
        return nombreModelo;
    }

    public String getColor() {
        return color;
    }

    public String getPlaca() {
        return placa;
    }

    public String getNameAccount() {
        return nameAccount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(year);
        dest.writeString(marca);
        dest.writeString(modelo);
        dest.writeString(nombreModelo);
        dest.writeString(color);
        dest.writeString(placa);
        dest.writeString(accountId);
        dest.writeString(nameAccount);
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel holds only strings and no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild a vehicle, for example one
     * passed in an extra.
     */
    public static final Creator<Vehicle> CREATOR = new Creator<Vehicle>() {
        @Override
        public Vehicle createFromParcel(Parcel in) {
            return new Vehicle(in);
        }

        @Override
        public Vehicle[] newArray(int size) {
            return new Vehicle[size];
        }
    };
}
