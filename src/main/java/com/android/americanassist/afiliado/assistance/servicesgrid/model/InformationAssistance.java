/*
 * Carries one request between screens as a Parcelable intent extra. The constructor fills every
 * field except iconUrl, and the setters update fields as later screens add the vehicle, date,
 * place, payment and questions. writeToParcel and the Parcel constructor must walk the fields in
 * the same order, because a Parcel holds values without names. The nested Assistance and the
 * Question list are parcelled through their own CREATORs, so both types must stay Parcelable.
 */
package com.android.americanassist.afiliado.assistance.servicesgrid.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.americanassist.afiliado.questions.model.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * Everything gathered for one assistance request while the user goes from the grid through the
 * dialogs, the vehicle picker, the map and the questions; it travels between screens as an
 * intent extra. isEmergency is "EME" for an immediate request and "PRO" for a scheduled one.
 */
public class InformationAssistance implements Parcelable {

    /**
     * The fields are declared in the order writeToParcel writes them. A new field must go into
     * both writeToParcel and the Parcel constructor at the same position.
     */
    private String idService;
    /**
     * May be null when built through the constructor. After a trip through a Parcel it is always a
     * list, possibly empty.
     */
    private List<Question> questions;
    private String idProgramService;
    private String idCar;
    private String dateProgram;
    private String idAccount;
    private String idPlan;
    private String isEmergency;
    private String isAccident;
    private String latitude;
    private String longitude;
    private String address;
    private String reference;
    private String country;
    private String entity1;
    private String entity2;
    private String costs;
    private String paymentType;
    private String nameService;
    private String token;
    private Assistance assistance;
    /**
     * An Integer rather than an int, so it can be null; writeValue and readValue carry that null
     * across the Parcel.
     */
    private Integer hourProgram;
    /**
     * Not a constructor parameter, so it starts null and is filled only through setIconUrl.
     */
    private String iconUrl;

    /**
     * Takes all 22 fields except iconUrl, in declaration order. Because many neighbouring
     * parameters are Strings, two of them passed in swapped order still compile.
     */
    public InformationAssistance(String idService, List<Question> questions, String idProgramService,
                                 String idCar, String dateProgram, String idAccount, String idPlan,
                                 String isEmergency, String isAccident, String latitude,
                                 String longitude, String address, String reference, String country,
                                 String entity1, String entity2, String costs, String paymentType,
                                 String nameService, String token, Assistance assistance,
                                 Integer hourProgram) {
        this.idService = idService;
        // The list is stored by reference, so later changes the caller makes to it show up here
        // too.
        this.questions = questions;
        this.idProgramService = idProgramService;
        this.idCar = idCar;
        this.dateProgram = dateProgram;
        this.idAccount = idAccount;
        this.idPlan = idPlan;
        this.isEmergency = isEmergency;
        this.isAccident = isAccident;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.reference = reference;
        this.country = country;
        this.entity1 = entity1;
        this.entity2 = entity2;
        this.costs = costs;
        this.paymentType = paymentType;
        this.nameService = nameService;
        this.token = token;
        this.assistance = assistance;
        this.hourProgram = hourProgram;
    }

    public String getIdService() {
        return idService;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    public String getIdProgramService() {
        return idProgramService;
    }

    public String getIdCar() {
        return idCar;
    }

    public void setIdCar(String idCar) {
        this.idCar = idCar;
    }

    public String getDateProgram() {
        return dateProgram;
    }

    public void setDateProgram(String dateProgram) {
        this.dateProgram = dateProgram;
    }

    public String getIdAccount() {
        return idAccount;
    }

    public String getIdPlan() {
        return idPlan;
    }

    public String getIsEmergency() {
        return isEmergency;
    }

    /**
     * Expected to be "EME" or "PRO", but nothing here checks the value.
     */
    public void setIsEmergency(String isEmergency) {
        this.isEmergency = isEmergency;
    }

    public String getIsAccident() {
        return isAccident;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getEntity1() {
        return entity1;
    }

    public void setEntity1(String entity1) {
        this.entity1 = entity1;
    }

    public String getEntity2() {
        return entity2;
    }

    public void setEntity2(String entity2) {
        this.entity2 = entity2;
    }

    public String getCosts() {
        return costs;
    }

    public void setCosts(String costs) {
        this.costs = costs;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getNameService() {
        return nameService;
    }

    public void setNameService(String nameService) {
        this.nameService = nameService;
    }

    public Assistance getAssistance() {
        return assistance;
    }

    public void setAssistance(Assistance assistance) {
        this.assistance = assistance;
    }

    public Integer getHourProgram() {
        return hourProgram;
    }

    public void setHourProgram(Integer hourProgram) {
        this.hourProgram = hourProgram;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Reads must follow exactly the order writeToParcel writes. One field out of place shifts
     * every later read, and the wrong values or types come back.
     */
    protected InformationAssistance(Parcel in) {
        idService = in.readString();
        // readTypedList fills the list it is given, so the list must exist first. Starting from an
        // empty list is also why a null list that was written comes back empty.
        questions = new ArrayList<>();
        in.readTypedList(questions, Question.CREATOR);
        idProgramService = in.readString();
        idCar = in.readString();
        dateProgram = in.readString();
        idAccount = in.readString();
        idPlan = in.readString();
        isEmergency = in.readString();
        isAccident = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        address = in.readString();
        reference = in.readString();
        country = in.readString();
        entity1 = in.readString();
        entity2 = in.readString();
        costs = in.readString();
        paymentType = in.readString();
        nameService = in.readString();
        token = in.readString();
        // Assistance's class loader is what lets readParcelable locate its CREATOR. A null
        // assistance written with writeParcelable reads back as null.
        assistance = in.readParcelable(Assistance.class.getClassLoader());
        // readValue returns an Object. Casting it to Integer keeps a written null as null instead
        // of unboxing it.
        hourProgram = (Integer) in.readValue(Integer.class.getClassLoader());
        iconUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idService);
        // Writes a count followed by each Question. A null list is written as a negative count,
        // which the reader turns into an empty list.
        dest.writeTypedList(questions);
        dest.writeString(idProgramService);
        dest.writeString(idCar);
        dest.writeString(dateProgram);
        dest.writeString(idAccount);
        dest.writeString(idPlan);
        dest.writeString(isEmergency);
        dest.writeString(isAccident);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(address);
        dest.writeString(reference);
        dest.writeString(country);
        dest.writeString(entity1);
        dest.writeString(entity2);
        dest.writeString(costs);
        dest.writeString(paymentType);
        dest.writeString(nameService);
        dest.writeString(token);
        // writeParcelable records the class name ahead of the fields, which is what readParcelable
        // needs to rebuild the Assistance.
        dest.writeParcelable(assistance, flags);
        dest.writeValue(hourProgram);
        dest.writeString(iconUrl);
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no special contents are reported.
        return 0;
    }

    /**
     * Android calls this static CREATOR to rebuild the object when the intent extra is read.
     */
    public static final Creator<InformationAssistance> CREATOR = new Creator<InformationAssistance>() {
        @Override
        public InformationAssistance createFromParcel(Parcel in) {
            return new InformationAssistance(in);
        }

        @Override
        public InformationAssistance[] newArray(int size) {
            return new InformationAssistance[size];
        }
    };
}
