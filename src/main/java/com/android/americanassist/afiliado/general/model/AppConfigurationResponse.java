package com.android.americanassist.afiliado.general.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The app configuration for the logged user: which settings rows and buttons are shown (1 shows,
 * any other value hides), the user's name and photo, the reference entity labels and the Google
 * key. AppRepository stores it through ConfigUtils.
 */
public class AppConfigurationResponse {

    @SerializedName("error")
    @Expose
    public boolean error;
    @SerializedName("mensaje")
    @Expose
    public String message;
    @SerializedName("item_vehiculos")
    @Expose
    public int itemVehicles;
    @SerializedName("item_beneficiarios")
    @Expose
    public int itemBeneficiaries;
    @SerializedName("perfil")
    @Expose
    public int itemProfile;
    @SerializedName("item_lista_de_compras")
    @Expose
    public int itemShoppingList;
    @SerializedName("display_add_vehicle")
    @Expose
    public int addVehicle;
    @SerializedName("display_button_panic")
    @Expose
    public int buttonPanic;
    @SerializedName("nombre")
    @Expose
    public String name;
    @SerializedName("apellido")
    @Expose
    public String lastName;
    @SerializedName("url_foto_perfil")
    @Expose
    public String photo;
    @SerializedName("entidad_uno")
    @Expose
    public String entityOne;
    @SerializedName("entidad_dos")
    @Expose
    public String entityTwo;
    @SerializedName("distance_matrix_api_key")
    @Expose
    public String distanceMatrixApiKey;
}
