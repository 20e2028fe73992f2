/*
 * Lets the user pick an account type and enter an affiliate key, then has the server validate the
 * key before registration opens. Each resume first checks a flag in the PamData preferences that
 * can close the screen. It then reads the device location and requests the account types for that
 * location. Those types fill the spinner, and picking one sets the key field's hint and the type
 * sent later. next either opens the document-and-policy screen or sends the key, coordinates and
 * type for validation, forwarding the response to RegistroActivity. The coordinates and the
 * selected type are shared state written by these callbacks and read by next.
 */
package com.android.americanassist.afiliado.register;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.server.GPSTracker;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.general.utils.DialogUtils;
import com.android.americanassist.afiliado.register.adapter.AccountTypesAdapter;
import com.android.americanassist.afiliado.register.model.ClientResponse;
import com.android.americanassist.afiliado.register.model.ClientTypeAccountResponse;
import com.android.americanassist.afiliado.register.model.DataAffiliate;
import com.android.americanassist.afiliado.register.model.PlaceholderTypeAccountResponse;
import com.android.americanassist.afiliado.register.model.ValidateCveResponse;
import com.android.americanassist.afiliado.user.repository.UserRepository;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;

public class SelectUserTypeActivity extends AppCompatActivity {

    private View mContent;
    Context mContext;
    Spinner mAccountTypeSpinner;
    ProgressBar mProgressBar;
    EditText mIdEditText;

    TextInputEditText mIdTextInputEditText;
    ImageView mFinishImageIcon;

    /**
     * Id of the spinner entry last selected. It stays null until the selection listener runs, and
     * the value "documento" sends next to the document screen instead of key validation.
     */
    String typeAccount;

    //Location
    private String mLatitude = null;
    /**
     * Together with mLatitude, set as decimal strings in validateGps. Both stay null if no
     * location has been obtained, and they are sent as they are to the account-type and
     * key-validation requests.
     */
    private String mLongitude = null;
    protected LinearLayoutManager llm;

    AccountTypesAdapter mAdapter;
    /**
     * Hold the last validation's client list and the first client's affiliate data. Both are
     * cleared before refilling, so repeated validations do not pile up, and both are passed to
     * RegistroActivity as intent extras.
     */
    private ArrayList<ClientResponse> mClientResponse = new ArrayList<>();
    private ArrayList<DataAffiliate> mDataAffiliate= new ArrayList<>();
    MaterialDialog mMaterialDialogProgressDialog;
    TextView textViewSelectTypeAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_user_type);

        ButterKnife.bind(this);
        initializeWidgets();


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the incoming context with the locale built by ConfigUtils from its stored
        // language, so resources loaded by this screen follow that setting.
        super.attachBaseContext(ConfigUtils.setLocale(this, ConfigUtils.getLanguage(newBase) ,false, newBase));
    }

    /**
     * Runs from onCreate, which comes before onResume, so every view is found before the location
     * and network calls that use them start.
     */
    private void initializeWidgets() {
        textViewSelectTypeAccount = findViewById(R.id.textView18);
        mAccountTypeSpinner = findViewById(R.id.type);
        mProgressBar = findViewById(R.id.progress);
        mIdTextInputEditText = findViewById(R.id.textInputTextInputLayoutId);
        mFinishImageIcon = findViewById(R.id.imageViewIcon);
        setTitle(getString(R.string.registro));

        mContext = this;
        mContent = findViewById(com.addiuva.afiliado.R.id.content);

        mMaterialDialogProgressDialog = DialogUtils.getProgressBar(this,
                getString(R.string.cargando));
        llm = new LinearLayoutManager(mContext);

        mFinishImageIcon.setOnClickListener(view -> finish());

        validateConfigurationApp();
    }

    /**
     * Both views are shown unconditionally; nothing here hides them.
     */
    private void validateConfigurationApp() {
        mAccountTypeSpinner.setVisibility(View.VISIBLE);
        textViewSelectTypeAccount.setVisibility(View.VISIBLE);
    }

    /**
     * Requests account types for the given coordinates. The progress shown by validateGps is
     * hidden again by whichever callback runs.
     */
    private void fillPlaceholder(String latitude, String longitude, boolean isApplicationCustom) {

        RegisterRepository registerRepository = new RegisterRepository(getBaseContext());
        registerRepository.getPlaceholder(latitude, longitude, new ApiRestHelper.PlaceHolderCallback() {
            @Override
            public void onSuccess(PlaceholderTypeAccountResponse placeholderTypeAccountResponse) {

                // checkTracker passes false, so on resume this branch fills the spinner and sets
                // up the selection handling.
                if(!isApplicationCustom) {
                    fillSpinner(placeholderTypeAccountResponse.client);
                    // Reads the response list by position, which matches the spinner because the
                    // adapter is built from that same list. Example: selecting position 1 sets the
                    // hint to client.get(1).placeholder and typeAccount to client.get(1).id. Every
                    // new selection replaces both.
                    mAccountTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            mIdTextInputEditText.setHint(placeholderTypeAccountResponse.client.get(i).placeholder);
                            typeAccount = placeholderTypeAccountResponse.client.get(i).id;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                } else{
                    for(int i=0; i<placeholderTypeAccountResponse.client.size(); i++) {
                        if("".equalsIgnoreCase(placeholderTypeAccountResponse.client.get(i).id)){
                            mIdTextInputEditText.setHint(placeholderTypeAccountResponse.client.get(i).placeholder);
                        }
                    }
                }

                showProgress(false);
            }

            @Override
            public void onFailure(String messageError) {
                showProgress(false);
                Toast.makeText(mContext, messageError, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to this screen re-checks the flag, fetches the
        // location and account types again, and replaces the spinner adapter.
        validateProcessAddVehicle();
        checkTracker();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void validateProcessAddVehicle() {
        // When the flag is set, it is removed and then the whole PamData store is cleared before
        // the screen closes. This also drops the country that next saved there.
        SharedPreferences sharedPreferences = getSharedPreferences("PamData", Context.MODE_PRIVATE);
        boolean addVehicle = sharedPreferences.getBoolean("finalize_process_add_vehicle", false);
        if(addVehicle){
            sharedPreferences.edit().remove("finalize_process_add_vehicle").apply();
            sharedPreferences.edit().clear().apply();
            finish();
        }
    }

    public void checkTracker() {
        validateGps(false);
    }

    /**
     * Shows progress first. Without a location it hides the progress and shows the tracker's
     * settings prompt, makes no account-type request, and leaves the coordinates as they were
     * (null on a first run).
     */
    private void validateGps(boolean isApplicationCustom) {
        showProgress(true);
        GPSTracker tracker = new GPSTracker(this);
        if (tracker.canGetLocation()) {
            mLatitude = String.valueOf(tracker.getLatitude());
            mLongitude = String.valueOf(tracker.getLongitude());

            fillPlaceholder(mLatitude, mLongitude, isApplicationCustom);
        } else {
            showProgress(false);
            tracker.showSettingsAlert();
        }
    }

    /**
     * A new adapter is created on each successful fetch, replacing any earlier one.
     */
    private void fillSpinner(List<ClientTypeAccountResponse> clientTypeAccountResponse) {
        mAdapter = new AccountTypesAdapter(mContext, clientTypeAccountResponse);
        mAccountTypeSpinner.setAdapter(mAdapter);
    }

    /**
     * The progress bar and the content are always toggled opposite to each other, so the form is
     * hidden while loading.
     */
    private void showProgress(final boolean active) {
        mProgressBar.setVisibility(active ? View.VISIBLE : View.GONE);
        mContent.setVisibility(active ? View.GONE : View.VISIBLE);
    }


    /**
     * Routes by the selected type. The document type opens its own screen and ignores the key. Any
     * other type, including null when nothing is selected yet, needs a non-empty key, which the
     * server validates; an empty key only shows the required-field error.
     */
    public void next(View v) {
        if ("documento".equals(typeAccount)) {
            // This account type signs up by identity document and insurance policy, on its own screen.
            startActivity(new Intent(this, ValidateDocumentAndPoliceActivity.class));
            return;
        }
        // Clears the error from an earlier attempt before checking the field again.
        mIdTextInputEditText.setError(null);
        final String cveAfiliado = mIdTextInputEditText.getText().toString();

        if (!cveAfiliado.isEmpty()) {

            UserRepository userRepository = new UserRepository(mContext);
            userRepository.validationCveAffiliate(mLatitude, mLongitude, cveAfiliado,
                    typeAccount, new ApiRestHelper.ValidateCveAffiliateCallback() {
                @Override
                public void onSuccess(ValidateCveResponse validateCveResponse) {

                    mClientResponse.clear();
                    mClientResponse.addAll(validateCveResponse.client);
                    mDataAffiliate.clear();
                    // Only the first client's affiliate data is forwarded.
                    mDataAffiliate.addAll(validateCveResponse.client.get(0).dataAffiliates);
                    SharedPreferences preferences = getSharedPreferences("PamData", Context.MODE_PRIVATE);
                    // The country from the response is stored under "country" in PamData.
                    preferences.edit()
                            .putString("country", validateCveResponse.country)
                            .apply();
                    // The extras carry the typed key, both response lists, the coordinates and the
                    // type; address and reference start out empty.
                    Intent intent= new Intent(getBaseContext(), RegistroActivity.class);
                    intent.putExtra("clave_afiliado", mIdTextInputEditText.getText().toString());
                    intent.putExtra("accounts", mClientResponse);
                    intent.putExtra("data_affiliate", mDataAffiliate);
                    intent.putExtra("latitud", mLatitude);
                    intent.putExtra("longitud", mLongitude);
                    intent.putExtra("tipoCuenta", typeAccount);
                    intent.putExtra("direccion","");
                    intent.putExtra("referencia", "");

                    showProgress(false);
                    startActivity(intent);
                }

                @Override
                public void onFailure(String messageError) {
                    Toast.makeText(getBaseContext(),messageError,Toast.LENGTH_SHORT)
                            .show();
                    showProgress(false);
                }
            });

            // Progress is shown once the request has been issued, and each callback hides it
            // again.
            showProgress(true);

        }else {
            mIdTextInputEditText.setError(getString(R.string.campo_requerido));
        }
    }

}
