/*
 * Runs the affiliate sign-up screen. It pre-fills the form from intent extras and stored
 * preferences, lets the user pick a client account and a home address on a map dialog, checks the
 * fields locally, and submits them through RegisterRepository. After the server answers, the flow
 * either logs the new affiliate in with the typed credentials and opens the main drawer screen, or
 * asks whether to register a vehicle through VehiclesActivity, whose result is sent on through
 * VehicleRepository. State moves between these steps in fields: the selected client code, the home
 * coordinates, the affiliate and country ids, and the one-slot progress dialog holder. A failed
 * registration can start RecoverPasswordTask, which posts the email itself and shows the server's
 * message.
 */
package com.android.americanassist.afiliado.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.general.BaseActivity;
import com.android.americanassist.afiliado.general.DrawerActivity;
import com.android.americanassist.afiliado.general.model.AppConfigurationResponse;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.services.CoordinatesService;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.general.utils.UserUtils;
import com.android.americanassist.afiliado.login.LoginActivity;
import com.android.americanassist.afiliado.login.repository.UserSession;
import com.android.americanassist.afiliado.register.model.ClientResponse;
import com.android.americanassist.afiliado.register.model.DataAffiliate;
import com.android.americanassist.afiliado.register.model.ResponseOfTheRegistrationForm;
import com.android.americanassist.afiliado.selectlocation.SelectLocationDialog;
import com.android.americanassist.afiliado.user.repository.UserRepository;
import com.android.americanassist.afiliado.vehicle.VehiclesActivity;
import com.android.americanassist.afiliado.vehicle.connection.repository.VehicleRepository;
import com.android.americanassist.afiliado.vehicle.model.Vehicle;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistroActivity extends BaseActivity {
    /**
     * Keys shared with other screens. COUNTRY is used both as an intent extra key and as the
     * country key in the "PamData" preferences; AFFILIATE_ID is used only as an extra for
     * VehiclesActivity.
     */
    public static final String AFFILIATE_ID = "id_afiliado";
    public static final String COUNTRY = "country";
    /**
     * Request codes told apart in onActivityResult; they must stay distinct so the vehicle result
     * and the location result go to different branches.
     */
    private static final int REQUEST_ADD_VEHICLES = 13;
    public static final int REQUEST_SELECT_LOCATION = 12;
    public static final Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

    ConstraintLayout mDirectionHomeConstraintLayout;

    Button mBtnRegister;
    EditText mEmailEditText, mTelephoneEditText, mNameEditText, mLastNameEditText, mPassworConfirmateEditText;
    EditText mPassworEditText, mUserEditText, mNitEditText;
    TextView mShowTermTextView, mDirectionHomeTextView;
    private CheckBox mCheckBox;
    LinearLayout mNITLinearLayout, mEmailLinearLayout, mTelephoneDividerLinearLayout, mBusinessNameLinearLayout;
    LinearLayout mLastNameLinearLayout, mConfirmatePasswordLinearLayout;
    ImageView mMapImageView, mIconImageView;

    Spinner mClientsSpinner;

    RegisterRepository mRegisterRepository;

    /**
     * The activity itself, kept so lambdas, inner callbacks and RecoverPasswordTask can build
     * dialogs and toasts without qualifying this.
     */
    Context context = this;
    /**
     * Client accounts passed in the "accounts" extra; validateConfigurationApp decides from their
     * count whether the spinner is shown.
     */
    ArrayList<ClientResponse> mClientResponse;
    private String pais;
    private String claveAfiliado;
    private ArrayList<DataAffiliate> mDataAffiliate;
    /**
     * Home location chosen in the map dialog. 0.0 and "" mean none was picked yet, and registrar
     * then sends "0.0", "0.0" and an empty address.
     */
    private double mLatitudeHome = 0.0,  mLongitudHome = 0.0;
    private String mDirectionHome = "";
    /**
     * Latitude and longitude passed in as text extras; they center the map dialog and go into both
     * the registration and the login requests.
     */
    private String mLatitud = "", mLongitud = "";

    /**
     * Account id sent with the registration, set either directly when only one client exists or
     * from the spinner selection.
     */
    String codigoCliente;
    private String tipoCuenta = "";
    private SharedPreferences prefs;
    private UserRepository mUserRepository;
    private boolean mIsBeneficiary;
    VehicleRepository mRepositoryVehicle;
    /**
     * Ids from the registration answer, kept so onActivityResult can register the vehicle returned
     * by VehiclesActivity for the right affiliate and country.
     */
    private String idAfiliado, idPais;
    private SelectLocationDialog selectLocationDialog;
    public Place mPlaceForHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro);
        initializeWidget();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Installs the address click handler again and resets the address label to its default
        // text on every resume.
        clickDirection();
    }

    @Override
    public void onDestroy() {
        // dismissAllowingStateLoss lets the map dialog be closed even after the activity state is
        // saved, where a plain dismiss can throw.
        if (selectLocationDialog != null){
            selectLocationDialog.dismissAllowingStateLoss();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The stored language is applied to the base context before super, so every resource this
        // activity loads resolves in that locale.
        String language = ConfigUtils.getLanguage(newBase);
        newBase = ConfigUtils.setLocale(RegistroActivity.this, language, false, newBase);
        super.attachBaseContext(newBase);
    }

    /**
     * Method for initialize the widgets of register
     */


    private void initializeWidget() {
        mDirectionHomeConstraintLayout = findViewById(R.id.constraint_layout_direction_home);
        mClientsSpinner = findViewById(R.id.clienteLogin);
        mMapImageView = findViewById(R.id.map);
        mIconImageView = findViewById(R.id.imageView2);
        mShowTermTextView = findViewById(R.id.verTerms);
        mDirectionHomeTextView = findViewById(R.id.tittle);
        mEmailEditText =  findViewById(R.id.email);
        mUserEditText = findViewById(R.id.nombre);
        mPassworEditText = findViewById(R.id.password);
        mTelephoneEditText = findViewById(R.id.telefono);
        mNameEditText = findViewById(R.id.editTextName);
        mLastNameEditText = findViewById(R.id.editTextLastName);
        mPassworConfirmateEditText = findViewById(R.id.editTextPassworConfirmate);
        mNitEditText = findViewById(R.id.editTextNit);
        mConfirmatePasswordLinearLayout = findViewById(R.id.linearLayoutConfirmatePassword);

        mNITLinearLayout = findViewById(R.id.linearLayoutNit);
        mEmailLinearLayout = findViewById(R.id.linearLayoutEmail);
        mBusinessNameLinearLayout = findViewById(R.id.linearLayoutName);
        mLastNameLinearLayout = findViewById(R.id.linearLayoutLastName);



        mTelephoneDividerLinearLayout = findViewById(R.id.linearLayoutTelephone);


        // Repositories for registration, vehicle upload and login, each built with this activity.
        mRegisterRepository = new RegisterRepository(this);
        mRepositoryVehicle = new VehicleRepository(this);
        mUserRepository = new UserRepository(this);
        if (selectLocationDialog != null){
            selectLocationDialog.dismissAllowingStateLoss();
        }


        mCheckBox = findViewById(R.id.terms);

        mFinishImageView = findViewById(R.id.imageViewIcon);
        // The top icon closes the screen without any request.
        mFinishImageView.setOnClickListener(view -> finish());

        // Order matters: the preferences give the country for the terms link, and the intent
        // extras fill mClientResponse and mDataAffiliate, which validateConfigurationApp reads to
        // set up the spinner and pre-fill the form.
        fillDataOfThePreferences();
        fillFieldWithDataIntent();
        clickedDirections();
        validateConfigurationApp();
    }

    private ImageView mFinishImageView;

    private void informativeCountries() {
        Spinner mSpinner = findViewById(R.id.spinnerCountries);
        LinearLayout mLinearLayout = findViewById(R.id.linearlayoutInformationCountries);
        View mView = findViewById(R.id.viewInformationCountries);
        mSpinner.setVisibility(View.VISIBLE);
        mLinearLayout.setVisibility(View.VISIBLE);
        mView.setVisibility(View.VISIBLE);
        ArrayAdapter<CharSequence> mArrayAdapter = ArrayAdapter.createFromResource(this, R.array.list_countries,  android.R.layout.simple_list_item_1);
        mSpinner.setAdapter(mArrayAdapter);
    }

    /**
     * Stores whatever the map dialog returns, but refreshes the address label and the map preview
     * only when the address has a name and both coordinates are non-zero; a point with latitude
     * exactly 0 is stored without any preview.
     */
    private void setLatLng(LatLng latLngAddress, String addressName) {
        mLatitudeHome = latLngAddress.latitude;
        mLongitudHome = latLngAddress.longitude;
        mDirectionHome = addressName;

        if (!addressName.isEmpty() && mLatitudeHome != 0 && mLongitudHome != 0){
            mMapImageView.setVisibility(View.VISIBLE);
            mDirectionHomeTextView.setText(mDirectionHome);
            // Glide downloads the static map image for the chosen point into the preview view.
            Glide.with(getBaseContext()).load(getUrl(mLatitudeHome, mLongitudHome)).into(mMapImageView);
        }
    }

    /**
     * Resets the address label and makes the address row open a full-screen SelectLocationDialog
     * starting at the coordinates from the intent.
     */
    private void clickDirection(){
        mDirectionHomeTextView.setText(R.string.direccion_residencia);

        mDirectionHomeConstraintLayout.setOnClickListener(view -> {
            // The text extras are parsed on each click, so "4.61" and "-74.08" become the starting
            // camera point.
            LatLng initialLatLng = new LatLng(Double.valueOf(mLatitud), Double.valueOf(mLongitud));
            selectLocationDialog = new SelectLocationDialog();
            selectLocationDialog.initialLatLng(initialLatLng, false);
            selectLocationDialog.setCustomTittle(getString(R.string.b_squedad_direcc_n));
            selectLocationDialog.setValidateQuestion(false);
            // Of the values the dialog reports, only the point and the address name are kept.
            selectLocationDialog.setSelectLatLngListener((latLngAddress, addressName, reference, entity1, entity2) -> setLatLng(latLngAddress, addressName));
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            selectLocationDialog.show(ft, "FullScreenDialog");
        });
    }

    private void fillDataOfThePreferences() {
        // Reads the saved country code from the private "PamData" preferences, "" if none; it is
        // later used as a path segment of the terms link.
        prefs = context.getSharedPreferences("PamData", Context.MODE_PRIVATE);
        pais = prefs.getString(COUNTRY, "");
    }

    private void fillFieldWithDataIntent() {
        // Extras read by name; any extra that is absent leaves its field null.
        claveAfiliado = getIntent().getStringExtra("clave_afiliado");
        mLatitud = getIntent().getStringExtra("latitud");
        mLongitud = getIntent().getStringExtra("longitud");
        tipoCuenta = getIntent().getStringExtra("tipoCuenta");
        mClientResponse = getIntent().getParcelableArrayListExtra("accounts");
        mDataAffiliate = getIntent().getParcelableArrayListExtra("data_affiliate");
    }

    private void clickedDirections(){
        mShowTermTextView.setOnClickListener(view -> {
            // The configured terms base is followed by the country and a fixed file path, so
            // country "uy" gives base + "uy/app/terminos.pdf", which is then opened with
            // ACTION_VIEW.
            String termsUrl = ConfigUtils.getUrlSetting("terms", "http://203.0.113.10:5086/terminos/") + pais + "/app/terminos.pdf";
            Intent showTermsIntent = new Intent(Intent.ACTION_VIEW);
            showTermsIntent.setData(Uri.parse(termsUrl));
            startActivity(showTermsIntent);
        });
    }

    /**
     * Sets which form sections show: name, last name and NIT rows are hidden, while phone,
     * address, email, client picker, terms box, user and both password fields are shown. It then
     * sets up the client choice and pre-fills the inputs.
     */
    private void validateConfigurationApp() {

                mBusinessNameLinearLayout.setVisibility(View.GONE);
                mLastNameLinearLayout.setVisibility(View.GONE);
                mNITLinearLayout.setVisibility(View.GONE);
                mTelephoneDividerLinearLayout.setVisibility(View.VISIBLE);
                mDirectionHomeConstraintLayout.setVisibility(View.VISIBLE);
                mEmailLinearLayout.setVisibility(View.VISIBLE);
                mClientsSpinner.setVisibility(View.VISIBLE);
                mCheckBox.setVisibility(View.VISIBLE);
                mUserEditText.setVisibility(View.VISIBLE);
                mPassworEditText.setVisibility(View.VISIBLE);
                mConfirmatePasswordLinearLayout.setVisibility(View.VISIBLE);
                mPassworConfirmateEditText.setVisibility(View.VISIBLE);
                mPassworEditText.setHint(R.string.ingrese_contrasenna);
                clickDirection();

                // One client: the spinner is hidden and its id is taken at once. Any other count,
                // zero included, builds the spinner with a leading prompt. With a null list
                // neither happens and codigoCliente stays null.
                if(mClientResponse != null){
                    if(mClientResponse.size() ==  1){
                        mClientsSpinner.setVisibility(View.GONE);
                        codigoCliente = mClientResponse.get(0).idAccount;
                    }else{
                        fillSpinner();
                    }
                }
                // Pre-filling runs after the visibility setup, so hidden fields can receive values
                // too.
                fillInformation();
                validateApplication();
            }

    private void validatePhoneCharactersInitial() {
        mTelephoneEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editabl) {
                String strPhone = editabl.toString().replaceAll("\\D", "");

                if (!strPhone.isEmpty()){
                    if (strPhone.length() >= 3 && !validateNumberUruguay(editabl.toString())){
                        mTelephoneEditText.setError(getString(R.string.inicio_numero_invalido));
                    }
                }
            }
        });
    }

    private void validateApplicationForDPI() {
        mNitEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                String nit = editable.toString();
                String nitValue = nit.replaceAll("\\D", "");
                nitValue = nitValue.replaceAll("(\\d{4})(?=\\d)(\\d)", "$1-$2");

                if (!nit.equals(nitValue)) {
                    editable.replace(0, nit.length(), nitValue);
                }
            }
        });

    }

    /**
     * Builds a Google Static Maps request for a 600x300 image at zoom 20 with a red marker labeled
     * D on the same point; "%7C" is the URL-encoded pipe separating marker style from location.
     */
    private String getUrl(double lat, double lon) {
        String key = "YOUR_GOOGLE_MAPS_API_KEY";
        // For lat 4.6 and lon -74.08 both the center and the marker read "4.6,-74.08"; the host
        // comes from the "google_apis" setting.
        return ConfigUtils.getUrlSetting("google_apis", "https://maps.googleapis.com/") + "maps/api/staticmap?center=" + lat + "," + lon + "&zoom=20&size=600x300&markers=color:red%7Clabel:D%7C" + lat + "," + lon + "&key="+ key;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so the user sees one error at a
     * time: client, phone, email presence and format, user presence and format, both passwords,
     * then the terms box.
     */
    public boolean validateDataBeforeSend(){
                // Position 0 is the "select client" prompt added by fillSpinner, so a real choice
                // must be at 1 or above.
                if (mClientsSpinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(context, R.string.seleccione_el_cliente, Toast.LENGTH_SHORT).show();
                    return false;
                }

                if (mTelephoneEditText.getText().toString().isEmpty()) {
                    mTelephoneEditText.setError(context.getString(R.string.campo_obligatorio));
                    return false;
                }

                if (mEmailEditText.getText().toString().isEmpty()) {
                    mEmailEditText.setError(context.getString(R.string.campo_obligatorio));
                    return false;
                }

                // Format is checked only after the empty check, so an empty field gets the field
                // error rather than the invalid-email toast.
                if(!validateEmail(mEmailEditText.getText().toString())){
                    Toast.makeText(getBaseContext(), R.string.email_invalido, Toast.LENGTH_SHORT).show();
                    return false;
                }

                if (mUserEditText.getText().toString().isEmpty()) {
                    mUserEditText.setError(context.getString(R.string.usuario_obligatorio));
                    return false;
                }

                if(!validateUser(mUserEditText.getText().toString())){
                    return false;
                }

                if (mPassworEditText.getText().toString().isEmpty()) {
                    mPassworEditText.setError(context.getString(R.string.contrasenna_obligatoria));
                    return false;
                }

                if (mPassworConfirmateEditText.getText().toString().isEmpty()) {
                    mPassworConfirmateEditText.setError(context.getString(R.string.contrasenna_obligatoria));
                    return false;
                }

                // validatePassword shows its own toast for a mismatch or a short password, so this
                // branch only returns.
                if(!validatePassword(mPassworEditText.getText().toString(), mPassworConfirmateEditText.getText().toString())) {
                    return false;
                }

                // Terms must be accepted last; the checkbox state is read at submit time only.
                if (!mCheckBox.isChecked()) {
                    Toast.makeText(getBaseContext(), R.string.aceptar_terminos, Toast.LENGTH_SHORT).show();
                    return false;
                }

         return true;
    }


    /**
     * Method call when clicking of the aceptar button
     *
     * @param view button register
     */

    public void sentRegistro(View view) {

        if(validateDataBeforeSend()) {
            // The progress dialog is created here before registrar runs, and the registration
            // callbacks later hide it through the same array slot.
            progress[0] = new ProgressDialog(context);
            progress[0].setCancelable(false);
            progress[0].setTitle(getString(R.string.cargando));
            progress[0].setMessage("");
            progress[0].show();
            registrar();
        }

    }

    /**
     * @param user user entered to enter the application
     * @return true if the user is valid
     */
    private boolean validateUser(String user){
        // Accepts one or more lowercase letters or digits and nothing else: "juan01" passes,
        // "Juan" and "juan_01" fail and mark the user field.
        Pattern pattern = Pattern.compile("^[a-z0-9]+$");
        Matcher matcher = pattern.matcher(user);
        boolean findParameters = matcher.find();

        if(!findParameters){
            mUserEditText.setError(getString(R.string.campo_no_puede_tener));
            return false;
        }else {
           return true;
        }

    }

    /**
     * @param password password entered to enter the application
     * @param passworConfirmate password confirmation entered to enter the application
     * @return true if the passwords match and the password is long enough
     */
    private boolean validatePassword(String password,String passworConfirmate){
        // Equality is checked before length, so a mismatched pair reports the mismatch even when
        // both passwords are also too short.
        if(!password.equals(passworConfirmate)){
            Toast.makeText(getBaseContext(), R.string.contrasennas_no_coinciden, Toast.LENGTH_SHORT).show();
            return false;
        }else{
            if (validateLongPassword(password)) {
                return true;
            }
            Toast.makeText(getBaseContext(), R.string.contrasenna_debe_tener_minimo_caracteres, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * @param email email entered to enter the application
     * @return true if it satisfies the regular expression
     */
    public static boolean validateEmail(String email) {
        // The pattern is anchored at both ends, so find here only succeeds when the whole string
        // matches.
        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(email);
        return matcher.find();
    }

    /**
     * @param number set number entered of phone user
     * @return true if the number UY is valid
     */
    public static boolean validateNumberUruguay(String number){
        number = number.replaceAll("\\D", "");
        Pattern pattern = Pattern.compile("^09[1289]", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(number);
        return matcher.find();
    }

    /**
     * Method to fill the client spinner
     */
    private void fillSpinner(){
        // The prompt takes position 0, which shifts every client one place down in the spinner.
        ArrayList<String> optionLogin = new ArrayList<>();
        optionLogin.add(getString(R.string.seleccione_cliente));

        for (ClientResponse objClientResponse : mClientResponse) {
            String name = objClientResponse.name.toLowerCase();
            // Names are lowercased and then only the first letter is raised: "MARIA LOPEZ" shows
            // as "Maria lopez".
            String nameCap = name.substring(0, 1).toUpperCase() + name.substring(1);
            optionLogin.add(nameCap);
        }


        ArrayAdapter<String> clientsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, optionLogin);
        // The adapter and the selection listener are set on the UI thread.
        runOnUiThread(() -> {
            mClientsSpinner.setAdapter(clientsAdapter);
            mClientsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    if (position > 0) {
                        // Subtracting one undoes the prompt offset: spinner position 2 maps to the
                        // second client in the list.
                        codigoCliente = mClientResponse.get(position - 1).idAccount;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        });

    }

    /**
     * Copies prefilled values from the "data_affiliate" extra into matching inputs by field name;
     * with no list nothing is filled.
     */
    private void fillInformation() {
        if (mDataAffiliate == null) return;
        for (DataAffiliate objDataAffiliate: mDataAffiliate) {
            // A null content becomes "" so setText receives text rather than null.
            String content = objDataAffiliate.content == null ? "" : objDataAffiliate.content;
            switch (objDataAffiliate.fieldName) {
                case "nombre_afiliado":
                    mNameEditText.setText(content);
                    break;
                case "apellido_afiliado":
                    mLastNameEditText.setText(content);
                    break;
                // These two names are recognized but fill nothing; names not listed are ignored
                // the same way.
                case "tipo_identificacion":
                    break;
                case "cveafiliado":
                    mNitEditText.setText(content);
                    break;
                case "telfono_afiliado":
                    mTelephoneEditText.setText(content);
                    break;
                case "direccion_afiliado":
                    break;
                case "usuario":
                    mUserEditText.setText(content);
                    break;
                case "clave":
                    mPassworEditText.setText(content);
                    break;
                case "correo":
                    mEmailEditText.setText(content);
                    break;

            }

        }
    }

    /**
     * A one-element final array so the anonymous callbacks below can reach the dialog that
     * sentRegistro creates later.
     */
    final ProgressDialog[] progress = new ProgressDialog[1];

    /**
     * Method for sending data to service
     */
    public void registrar(){
        // Sends the typed values plus the stored ids and coordinates to RegisterRepository; the
        // result arrives through the RegisterContract callbacks.
        String phone = mTelephoneEditText.getText().toString();
        String correo = mEmailEditText.getText().toString();

        // Numbers are turned into text by concatenation: a home point not yet chosen goes out as
        // "0.0". The two empty strings fill two more text arguments of the request.
        mRegisterRepository.receiveDataRegister(
                claveAfiliado,
                mLatitud + "",
                mLongitud + "",
                codigoCliente,
                mPassworEditText.getText().toString(),
                phone,
                correo,
                mUserEditText.getText().toString(),
                tipoCuenta,
                mLatitudeHome + "",
                mLongitudHome + "",
                mDirectionHome,
                 "",
                 "",
                new ApiRestHelper.RegisterContract() {
                    @Override
                    public void onSuccess(ResponseOfTheRegistrationForm obj) {
                                        // Hides the progress dialog, then shows the server message
                                        // in a dialog that cannot be cancelled, so the next step
                                        // happens only through its accept button.
                                        if (progress[0].isShowing()) progress[0].hide();

                                        new MaterialDialog.Builder(RegistroActivity.this).content(obj.message)
                                                .positiveText(R.string.aceptar)
                                                .cancelable(false)
                                                .onPositive((dialog, which) -> {
                                                    dialog.dismiss();
                                                    // vehicleRegister equal to 1 means a vehicle is
                                                    // required; the affiliate id, country id and
                                                    // auto-login flag from the answer decide what
                                                    // follows.
                                                    showAttemptRegisterVehicle(obj.vehicleRegister == 1, obj.affiliateId, obj.countryId,obj.isAutoLogin);
                                                }).show();
                    }

                    private void callPhone(String telephoneCallCenter, View v) {
                        Uri uri = Uri.parse("tel:" + telephoneCallCenter);
                        Intent intentCall = new Intent(Intent.ACTION_CALL, uri);
                        if (ActivityCompat.checkSelfPermission(RegistroActivity.this.getBaseContext(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(RegistroActivity.this, R.string.no_se_puede_ejecutar_la_accion, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        startActivity(intentCall);
                    }

                    private void dismissAndHideProgress(MaterialDialog dialog, View action) {

                        dialog.dismiss();
                        progress[0].hide();
                    }

                    @Override
                    public void onFailure(String message, boolean recoveryPassword, String field) {
                        // The server names the field the error is about; the error shows on it too.
                        EditText fieldEditText = "usuario".equals(field) ? mUserEditText
                                : "correo".equals(field) ? mEmailEditText : "telefono".equals(field) ? mTelephoneEditText : null;
                        if (fieldEditText != null) fieldEditText.setError(message);
                        // The message also appears in a dialog whose cancel button only closes it
                        // and the progress dialog.
                        new MaterialDialog.Builder(RegistroActivity.this).content(message)
                                .positiveText(R.string.aceptar)
                                .cancelable(false)
                                .negativeText(R.string.cancelar)
                                .onNegative((dialog, which) -> {
                                    if(progress[0].isShowing()) progress[0].hide();
                                    dialog.dismiss();
                                })
                                .onPositive((dialog, which) -> {
                                    // When the server marks the failure as recoverable, accept
                                    // opens an email form for password recovery instead of only
                                    // closing.
                                    if (recoveryPassword) {
                                        MaterialDialog dialogView = new MaterialDialog.Builder(RegistroActivity.this)
                                                .customView(R.layout.content_service_alert_password, true)
                                                .build();
                                        View dialogLayout = dialogView.getCustomView();
                                        EditText mResetPasswordEmailEditText = dialogLayout.findViewById(R.id.edit_text_recordar_password);
                                        View mBtnSendMailButton = dialogLayout.findViewById(R.id.enviar_recuperacion_contrasenna);

                                        mBtnSendMailButton.setOnClickListener(view -> {
                                            // An empty email is refused on the spot and the form
                                            // stays open.
                                            if (mResetPasswordEmailEditText.getText().toString().isEmpty()) {
                                                mResetPasswordEmailEditText.setError(getString(R.string.debes_escribir_email));
                                            } else {
                                                // The task gets its email before execute, since
                                                // doInBackground reads it from the field; both
                                                // dialogs are closed right after starting it.
                                                RecoverPasswordTask sentAsyncTask = new RecoverPasswordTask();
                                                sentAsyncTask.setEmail(mResetPasswordEmailEditText.getText().toString());
                                                sentAsyncTask.execute();
                                                dialogView.dismiss();
                                                dialog.dismiss();
                                            }
                                        });
                                        dialogView.show();
                                    } else {
                                        if(progress[0].isShowing()) progress[0].hide();
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }
        );
    }

    /**
     * Method to remove all characters that is not a number
     * @param dpiEditText text to clean
     * @return string with just numbers without white spaces and invisible characters
     */
    private String validateDpi(String dpiEditText) {
        return dpiEditText.replaceAll("[^\\d]", "");
    }

    /**
     * method for manipule the dialog with the information to register a new vehicle
     * @param countryId country where id
     * @param affiliate_id id of affiliate
     * @param autoLogin if the sesion of app is valid or not
     */
    private void showAttemptRegisterVehicle(
            boolean hasVehicle,
            String affiliate_id,
            String countryId,
            boolean autoLogin
    ) {
        // Stored before either branch so onActivityResult can use them once VehiclesActivity
        // returns.
        idAfiliado = affiliate_id;
        idPais = countryId;
        // Without auto-login the user goes straight to the vehicle question.
        if (!autoLogin) {
            validateRegisterVehicle(hasVehicle, affiliate_id);
            return;
        }
        // The new affiliate is logged in with what it typed; the main screen then asks for the
        // vehicles when the app configuration says so.
        String user = mUserEditText.getText().toString(), password = mPassworEditText.getText().toString();
        // Logs in with the user and password typed in the form and the intent coordinates; success
        // moves on to loading the app configuration.
        mUserRepository.logInRepository(user, mLatitud, mLongitud, password, new ApiRestHelper.LoginCallback() {
            @Override
            public void onSuccess(UserSession userSession) {
                getConfigurationApp(userSession, user, password);
            }

            @Override
            public void onFailure(String message, String code) {
                Toast.makeText(RegistroActivity.this, message, Toast.LENGTH_SHORT).show();
                // A failed login shows its message and falls back to the vehicle question, so the
                // flow still ends on a next step.
                validateRegisterVehicle(hasVehicle, affiliate_id);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A vehicle result with RESULT_OK carrying a vehicle is uploaded for the stored affiliate;
        // any other result code for that request closes the screen.
        if (requestCode == REQUEST_ADD_VEHICLES) {

            if (resultCode == Activity.RESULT_OK) {
                Vehicle objVehicle = data.getParcelableExtra("vehicle");
                if (objVehicle != null){
                    try {
                        registerVehicles(idAfiliado, objVehicle);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                finish();
            }
        }else {
            if (requestCode == REQUEST_SELECT_LOCATION){
                // The place from an Autocomplete result is stored, and clickDirection resets the
                // label and handler.
                mPlaceForHome = Autocomplete.getPlaceFromIntent(data);
                clickDirection();
            }
        }
    }





    /**
     * Method for registration of vehicle
     * @param affiliate_id id of affiliate
     * @param objVehicle vehicle to create
     * @throws JSONException exeption
     */
    public void registerVehicles(String affiliate_id, Vehicle objVehicle) throws JSONException {
        // Wraps the one vehicle in a list and serializes it with Gson; the TypeToken supplies the
        // generic list type that Gson cannot read from the object alone.
        Gson gson = new Gson();
        ArrayList<Vehicle> myVehicles = new ArrayList<>();
        myVehicles.add(objVehicle);
        Type vehicleListType = new TypeToken<ArrayList<Vehicle>>() {}.getType();
        String vehicles = gson.toJson(myVehicles, vehicleListType);
        // The Gson text is parsed into a JSONArray and turned back into text for the request; a
        // parse failure raises the JSONException declared here.
        JSONArray jsonArray = new JSONArray(vehicles);

        mRepositoryVehicle.addVehicleNew(affiliate_id, idPais, jsonArray.toString(), new ApiRestHelper.GeneralCallback() {
            @Override
            public void onSuccess(String message) {

                // finish only schedules closing, so the toast can still use this activity to show
                // the server message.
                finish();
                Toast.makeText(RegistroActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String message) {
                // On failure the screen stays open with the message, so the user can try again.
                Toast.makeText(RegistroActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Method for check length password
     * @param password password entered to enter the application
     * @return true if the password has at least 8 characters
     */
    public boolean validateLongPassword(String password){
            // Minimum of 8 characters counted with String.length: "abc12345" passes and "abc1234"
            // fails.
            int LONG_MINIMUM_PASS = 8;
        return password.length() >= LONG_MINIMUM_PASS;
    }

    /**
     * Class and Method to return the response of the service to recover the password
     */
    public class RecoverPasswordTask extends AsyncTask<String, Void, String> {

        /**
         * Results shared from doInBackground to onPostExecute: error starts true and validateLogin
         * false, so a request that fails before a JSON answer is read shows nothing.
         */
        Boolean validateLogin = false;
        String mensaje = "";
        boolean error = true;
        String email;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        @Override
        protected String doInBackground(String... arg0) {
            // The server base address comes from the environment configuration and the endpoint
            // name is appended to it.
            String direccion = ConfigUtils.getTypeConfigurationsEnviroment(context, "type_url_server");

            try {
                URL url = new URL(direccion + "recuperar_contrasena");

                String parametros = "&correo="+ URLEncoder.encode(email, "UTF-8");

                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("POST");
                // The declared length must equal the bytes written; after URL encoding the body is
                // plain ASCII, so its byte count equals its character count.
                httpURLConnection.setFixedLengthStreamingMode(parametros.getBytes().length);
                httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                PrintWriter out = new PrintWriter(httpURLConnection.getOutputStream());
                out.print(parametros);
                out.close();
                StringBuilder sb = new StringBuilder();
                Scanner inStream = new Scanner(httpURLConnection.getInputStream());
                // Lines are joined without separators, which JSON parsing does not need.
                while (inStream.hasNextLine()) {
                    sb.append(inStream.nextLine());
                }

                JSONObject jsonObject = new JSONObject(sb.toString());
                // The "error" flag selects the dialog later; in both branches "mensaje" is kept
                // and validateLogin is set.
                error = jsonObject.getBoolean("error");

                if (!error) {
                    mensaje = jsonObject.getString("mensaje");
                    validateLogin = true;

                } else {
                    mensaje = jsonObject.getString("mensaje");
                    validateLogin = true;
                }

            } catch (IOException e) {


            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The result value is unused; onPostExecute reads the fields instead.
            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the UI thread. Success shows the message with an OK that closes this screen
            // and opens LoginActivity; a server-reported error shows the message only; no parsed
            // answer shows nothing.
            if (!error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(mensaje);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.ok, (dialog, id) -> {
                    dialog.cancel();
                    finish();
                    Intent login = new Intent(context, LoginActivity.class);
                    startActivity(login);
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else if (validateLogin) {
                // Cancelable message dialog whose OK only closes it, leaving the screen as it was.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(mensaje);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.ok,
                        (dialog, id) -> dialog.cancel());
                AlertDialog dialog = builder.create();
                dialog.show();
            }

        }
    }


    /**
     * Ends the sign-up flow. When a vehicle is required the user is asked to add one now;
     * otherwise the add-vehicle step is marked finished and the screen closes.
     */
    private void validateRegisterVehicle(
            boolean requireVehicleRegistration,
            String affiliate_id
    ) {
        if (requireVehicleRegistration) {
            new MaterialDialog.Builder(this)
                    .title(R.string.muy_bien)
                    .content(R.string.es_necesario_registrar_al_menos_un_vehiculo)
                    .positiveText(R.string.si)
                    .negativeText(R.string.no)
                    .cancelable(false)
                    .onNegative((dialog1, which1) -> {
                         // Declining stores finalize_process_add_vehicle as true in "PamData" and
                         // closes the screen, the same as when no vehicle is required.
                         SharedPreferences.Editor editor = getSharedPreferences("PamData", MODE_PRIVATE).edit();
                                            editor.putBoolean("finalize_process_add_vehicle", true);
                                            editor.apply();
                                            finish();
                    })
                    .onPositive((dialog, which) -> {
                        // Accepting opens VehiclesActivity with the country and affiliate ids; its
                        // answer comes back under REQUEST_ADD_VEHICLES.
                        Intent intent = new Intent(getBaseContext(), VehiclesActivity.class);
                        intent.putExtra(COUNTRY, idPais);
                        intent.putExtra(AFFILIATE_ID, affiliate_id);
                        startActivityForResult(intent, REQUEST_ADD_VEHICLES);
                    }).show();
        } else {
               // No vehicle required: the same flag is set before closing.
               SharedPreferences.Editor editor = getSharedPreferences("PamData", MODE_PRIVATE).edit();
                    editor.putBoolean("finalize_process_add_vehicle", true);
                    editor.apply();
                    finish();
        }
    }


    /**
     * After a successful auto-login, loads the app configuration for the session, saves the
     * session data in "PamData" and opens DrawerActivity; a null session does nothing.
     */
    private void getConfigurationApp(UserSession userSession, String user, String password) {
        if (userSession != null) {

            // The skip-vehicle display value is reset to 0 before the configuration request.
            ConfigUtils.setDisplaySkipVehicle(getApplicationContext(), 0);
            configurationApp(userSession.country, userSession.affiliateId, userSession.beneficiaryId, userSession.accountId,  new ApiRestHelper.AppConfigurationCallback() {
                        @Override
                        public void onSuccess(AppConfigurationResponse obj) {

                           SharedPreferences.Editor editor = prefs.edit();

                            // The beneficiary flag is updated only when the session is not marked
                            // duplicate; otherwise mIsBeneficiary keeps its previous value, false
                            // for a new screen.
                            if (userSession.sesionDuplicate == 0) {
                                mIsBeneficiary = userSession.beneficiary == 1;
                            }

                            UserUtils.setAuthToken(RegistroActivity.this, userSession.token);
                            editor.putString("usuario", user);
                            editor.putString("cliente", userSession.cveAffiliate);
                            editor.putString("idafiliado", userSession.affiliateId);
                            editor.putString(COUNTRY, userSession.country);
                            // The session fields are stored and the "clave" entry is removed from
                            // the preferences.
                            editor.remove("clave");
                            editor.putString("numero_cuenta", userSession.accountNumber );
                            editor.putString("telefono", userSession.phone);
                            editor.putString("foto_afiliado", userSession.affiliatePhoto);
                            editor.putString("idBeneficiary", userSession.beneficiaryId);
                            editor.putString("user_active", "Si");
                            editor.putBoolean("isBeneficiary", mIsBeneficiary);

                            // An associate account already stored takes precedence; otherwise the
                            // session's account id is saved both as that value and as "idcuenta".
                            if (ConfigUtils.validateString(ConfigUtils.displayAssociateAccount(RegistroActivity.this))) {
                                editor.putString("idcuenta", ConfigUtils.displayAssociateAccount(RegistroActivity.this));
                            } else {
                                ConfigUtils.setDisplayAssociateAccount(RegistroActivity.this, userSession.accountId);
                                editor.putString("idcuenta", userSession.accountId);
                            }

                            editor.apply();

                            // Beneficiaries also get CoordinatesService started before the drawer
                            // screen opens.
                            if (mIsBeneficiary) {
                                startService(new Intent(RegistroActivity.this, CoordinatesService.class));
                            }

                            // This screen is not finished here, so it stays below DrawerActivity
                            // on the back stack.
                            Intent drawerIntent = new Intent(RegistroActivity.this, DrawerActivity.class);
                            startActivity(drawerIntent);

                        }

                        @Override
                        public void onFailure(String message) {

                        }
                    }
            );
        }
    }

    private void validateApplication() {
    }
}
