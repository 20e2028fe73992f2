/*
 * Presents a form for entering a vehicle and returns the vehicle to the calling activity as a
 * result instead of saving it here. On creation it builds a VehicleRepository, wires the views,
 * loads brands, and starts a VehiclePresenter that drives the screen through VehicleContract.View.
 * Brand and model spinners are backed by the lists marcas and modelos, which are refilled from
 * repository callbacks; choosing a brand triggers a models request. When a vehicle arrives in the
 * intent, its plate and color fill the inputs and its brand and model are preselected once the
 * lists load. Saving validates the inputs and puts the built Vehicle and the affiliate id in the
 * result intent.
 */
package com.android.americanassist.afiliado.vehicle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.assistance.account.AccountForTheInternalProcess;
import com.android.americanassist.afiliado.assistance.account.AdapterAccounts;
import com.android.americanassist.afiliado.dialogs.GeneralDialog;
import com.android.americanassist.afiliado.general.BaseActivity;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.vehicle.connection.repository.VehicleRepository;
import com.android.americanassist.afiliado.vehicle.model.Brand;
import com.android.americanassist.afiliado.vehicle.model.BrandsVehicleResponse;
import com.android.americanassist.afiliado.vehicle.model.Modelo;
import com.android.americanassist.afiliado.vehicle.model.ModelsVehicleResponse;
import com.android.americanassist.afiliado.vehicle.model.Vehicle;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class AddVehicleActivity extends BaseActivity implements VehicleContract.View {

    public static final int ADD_VEHICLE = 4;
    ConstraintLayout mFormularyAddVehicleContraintLayout;
    AdapterAccounts mAdapterSpinner;
    Spinner mSelectAccountSpinner;
    /**
     * Account id of the entry chosen in the account spinner. Only that spinner's listener sets it,
     * and it goes into the Vehicle built on save, so it stays null if no account was ever
     * selected.
     */
    String accountUsed;
    private EditText mColorEditText;
    private EditText mLicencePlateEditText;
    private ArrayAdapter<Brand> marcasAdapter;
    /**
     * Backing list for marcasAdapter. It is cleared and refilled in place so the spinner shows
     * each brand response, and it survives when fillSpinner builds a new adapter over it.
     */
    private ArrayList<Brand> marcas = new ArrayList<>();
    private Spinner marcasSpinner;
    private ArrayList<Modelo> modelos = new ArrayList<>();
    private NumberPicker mYearNumberPicker;
    private ArrayAdapter<Modelo> modelosAdapter;
    private Spinner modelosSpinner;
    /**
     * Vehicle passed in the intent, or null. When set, updateList and updateListModelos use it to
     * preselect the matching brand and model.
     */
    private Vehicle mVehicle;
    /**
     * When non-empty, displayAccounts preselects the account with this id and locks the account
     * spinner.
     */
    String accountId;
    String affiliateId;
    VehicleRepository mVehicleRepository;
    TextView mStateConnectWirelessTextView;

    VehicleContract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle);
        ConfigUtils.personalizedActionBar(this, getSharedPreferences("PamData", MODE_PRIVATE));
        initializeWidget();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishing without setResult leaves the caller with the default canceled result, so the
        // close icon discards the form.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context context) {
        // The locale-adjusted context must replace the incoming one before
        // super.attachBaseContext, so that resources loaded later use the chosen language.
        context = ConfigUtils.setLocale(
                this,
                ConfigUtils.getLanguage(context),
                false,
                context);
        super.attachBaseContext(context);
    }

    @Override
    public void onConnectionReset() {
        super.onConnectionReset();
        // Shows the connected banner, then reloads the form, which rebuilds the spinner adapters
        // and requests brands again.
        mStateConnectWirelessTextView.setVisibility(View.VISIBLE);
        mStateConnectWirelessTextView.setBackgroundColor(getResources().getColor(R.color.conectionColor));
        mStateConnectWirelessTextView.setText(R.string.internet_conectado);
        slideDown(mStateConnectWirelessTextView);
        consultFormulary();
    }

    @Override
    public void onConnectionFailure() {
        super.onConnectionFailure();
        // The banner is set to GONE before slideUp, unlike the reset path, which makes it visible
        // first.
        mStateConnectWirelessTextView.setVisibility(View.GONE);
        mStateConnectWirelessTextView.setBackgroundColor(getResources().getColor(R.color.disconnectColor));
        mStateConnectWirelessTextView.setText(R.string.verifique_la_conexion_a_internet);
        slideUp(mStateConnectWirelessTextView);
    }

    private void initializeWidget() {
        mStateConnectWirelessTextView = findViewById(R.id.textViewStateConnectWireless);
        mVehicleRepository = new VehicleRepository(this);
        if(getIntent().getBooleanExtra("registration_vehicles", false)){
            mVehicleRepository.setCountryFromRegister(getIntent().getStringExtra("country"));
        }
        mFormularyAddVehicleContraintLayout = findViewById(R.id.ConstraintLayoutFormularyAddVehicle);
        mSelectAccountSpinner = findViewById(R.id.spinnerAccount);
        marcasSpinner = findViewById(R.id.marcas);
        modelosSpinner = findViewById(R.id.modelos);
        Button saveVehicleButton = findViewById(R.id.btn_save_vehicle);


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_black_24dp);
            setTitle(getString(R.string.agregar_vehiculo));
        }

        saveVehicleButton.setOnClickListener(view -> attemptRegister());

        // affiliateId starts from the intent but is overwritten whenever an account is chosen in
        // the account spinner.
        this.affiliateId = getIntent().getStringExtra("id_afiliado");
        // consultFormulary runs before the presenter is created and started, so brands are
        // requested at once, whatever the presenter does next.
        consultFormulary();
        setPresenter(new VehiclePresenter(this, mVehicleRepository, affiliateId));
        mPresenter.start();


    }

    private void consultFormulary() {
        if (mFormularyAddVehicleContraintLayout.getVisibility() == View.GONE)
            mFormularyAddVehicleContraintLayout.setVisibility(View.VISIBLE);

        // fillSpinner must come before fillInputs because it looks up the plate and color EditText
        // fields. In the other order, fillInputs would use null fields on the first run.
        fillSpinner();

        // getExtras is non-null whenever any extra is present, such as id_afiliado alone. In that
        // case fillInputs may receive null, and it then only clears mVehicle.
        if (getIntent().getExtras() != null)
            fillInputs(getIntent().getParcelableExtra("vehicle"));
        getMarcas();
    }

    private void fillInputs(Vehicle vehicle) {
        mVehicle = vehicle;
        // A null vehicle leaves the inputs as they are while clearing mVehicle, which turns off
        // brand and model preselection.
        if (vehicle != null) {
            mLicencePlateEditText.setText(vehicle.getPlaca());
            mColorEditText.setText(vehicle.getColor());
        }

    }

    private void fillSpinner() {

        // The new adapters wrap the same marcas and modelos lists, so data already loaded stays
        // visible after a reload.
        marcasAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, marcas);
        modelosAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, modelos);
        marcasSpinner.setAdapter(marcasAdapter);
        modelosSpinner.setAdapter(modelosAdapter);
        mYearNumberPicker = findViewById(R.id.year);
        setMaxYear();
        mLicencePlateEditText = findViewById(R.id.licence_plate);
        mColorEditText = findViewById(R.id.color);
        marcasSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each brand selection, including the one the spinner reports after the adapter
                // fills, requests models for that brand name. Appending "" turns a null name into
                // the text "null".
                getModels(((Brand) marcasSpinner.getSelectedItem()).getNombre() + "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void getMarcas() {
        mVehicleRepository.getBrandsVehicle(new ApiRestHelper.GetBrandsVehicleCallback() {
            @Override
            public void onSuccess(BrandsVehicleResponse brandVehicleResponse) {
                updateList(brandVehicleResponse.brands);
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getModels(String brandName) {
        mVehicleRepository.getModelsVehicle(brandName, new ApiRestHelper.GetModelsVehicleCallback() {
            @Override
            public void onSuccess(ModelsVehicleResponse modelsVehicleResponse) {
                updateListModelos(modelsVehicleResponse.models);
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateListModelos(List<Modelo> modelsResponse) {
        modelos.clear();
        modelos.addAll(modelsResponse);
        modelosAdapter.notifyDataSetChanged();
        if (mVehicle != null) {
            int i = 0;
            // Finds the first model whose id, as text, equals the stored model, ignoring case.
            // With ids 10, 11 and 12 and a stored "11", the loop stops at i = 1. With no match, i
            // ends equal to the list size.
            for (Modelo modelo : modelos) {
                if (String.valueOf(modelo.getId()).equalsIgnoreCase(mVehicle.getModelo())) {
                    break;
                }
                i++;
            }

            modelosSpinner.setSelection(i);
        }
    }

    private void updateList(List<Brand> marcasResponse) {
        // An empty response keeps the previous brands and only shows a toast, so no models are
        // requested.
        if (marcasResponse.size() != 0) {

            marcas.clear();
            marcas.addAll(marcasResponse);
            marcasAdapter.notifyDataSetChanged();

            if (mVehicle != null) {
                Iterator<Brand> it = marcas.iterator();

                int i = 0;
                // Same linear search, this time by brand name. With brands A, B and C and a stored
                // "b", it selects index 1.
                while (it.hasNext()) {
                    if (it.next().getNombre().equalsIgnoreCase(mVehicle.getMarca())) {
                        break;
                    }
                    i++;
                }
                marcasSpinner.setSelection(i);
            }


            // Requests models for the first brand, whichever brand is selected. The spinner
            // listener sends its own request for the selected brand, and whichever callback
            // arrives last decides the model list.
            getModels(marcasAdapter.getItem(0).getNombre() + "");

        } else
            Toast.makeText(this, getString(R.string.no_existen_marcas), Toast.LENGTH_SHORT).show();

    }


    private void attemptRegister() {
        // Errors are cleared first, so each attempt flags only the first failing check below.
        mLicencePlateEditText.setError(null);
        mColorEditText.setError(null);
        if (mLicencePlateEditText.getText().toString().isEmpty()) {
            mLicencePlateEditText.setError(getString(R.string.campo_obligatorio));
        } else if (mColorEditText.getText().toString().isEmpty()) {
            mColorEditText.setError(getString(R.string.campo_obligatorio));
        } else if (marcasSpinner.getSelectedItem() == null || marcasSpinner.getSelectedItem().toString().isEmpty()) {
            Toast.makeText(getBaseContext(), getString(R.string.marca_obligatoria), Toast.LENGTH_SHORT).show();
        } else if (modelosSpinner.getSelectedItem() == null || modelosSpinner.getSelectedItem().toString().isEmpty()) {
            Toast.makeText(getBaseContext(), getString(R.string.modelo_obligatorio), Toast.LENGTH_SHORT).show();
        } else {
            // Arguments are passed as year, brand text, model id text, color, plate and selected
            // account. The brand is taken from toString of the Brand object, while the model is
            // stored by its id.
            Vehicle newVehicle = new Vehicle(
                    String.valueOf(mYearNumberPicker.getValue()),
                    marcasSpinner.getSelectedItem().toString(),
                    ((Modelo) modelosSpinner.getSelectedItem()).getId() + "",
                    mColorEditText.getText().toString(),
                    mLicencePlateEditText.getText().toString(),
                    this.accountUsed);
            Intent intent = new Intent();
            intent.putExtra("vehicle", newVehicle);
            intent.putExtra("affiliateId", this.affiliateId);
            // The caller receives the vehicle under "vehicle" and the current affiliateId under
            // "affiliateId"; nothing is sent to the server here.
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    public void setMaxYear() {
        // The upper bound is next calendar year: if the current year is Y, the picker allows up to
        // Y + 1. The minimum is not set here.
        int maxYear = Calendar.getInstance().get(Calendar.YEAR);
        maxYear++;
        mYearNumberPicker.setMaxValue(maxYear);
    }

    @Override
    public void displayError(String message) {
        displayDialog(getString(R.string.datos_no_encontrados), message, "urgente");
    }

    @Override
    public void displayDialog(String dialogType, String title, String message) {

    }
    private void showGeneralDialog(String dialogType, String title, String message) {
        new GeneralDialog(AddVehicleActivity.this)
                .dialogType(dialogType)
                .tittle(title)
                .message(message)
                .onDialogOneOption(() -> AddVehicleActivity.this.finish())
                .show();
    }
    @Override
    public void isLoading(boolean showLoading) {

    }

    @Override
    public void displayFormulary(String defaultAccount) {
        consultFormulary();
    }

    @Override
    public void displayAccounts(List<AccountForTheInternalProcess> listAccounts) {
        int idDefaultSelection = 0;

        // Placeholder entry that prompts the user to pick an account; its empty ids mark it as no
        // account.
        AccountForTheInternalProcess selectAccount = new AccountForTheInternalProcess();
        selectAccount.description = getString(R.string.seleccione_su_cuenta);
        selectAccount.accountId = "";
        selectAccount.affiliateId = "";

        List<AccountForTheInternalProcess> mList = new ArrayList<>();
        // The placeholder is inserted just before the first account, so it sits at index 0, and an
        // empty input list leaves the spinner empty.
        for (int i = 0; i < listAccounts.size(); i++) {
            if (i == 0) {
                mList.add(selectAccount);
                mList.add(listAccounts.get(i));
            } else {
                mList.add(listAccounts.get(i));
            }
            // At step i, mList.get(i) is account i - 1, shifted by the placeholder, so
            // idDefaultSelection is already the spinner position. If accountId matches the first
            // account, the position is 1.
            if (accountId != null && !accountId.isEmpty() &&
                    mList.get(i).accountId.equalsIgnoreCase(accountId)) idDefaultSelection = i;
        }
        mAdapterSpinner = new AdapterAccounts(AddVehicleActivity.this, mList);
        mSelectAccountSpinner.setAdapter(mAdapterSpinner);
        if (accountId != null && !accountId.isEmpty()) {
            // A preset account is locked so the user cannot switch to another one.
            mSelectAccountSpinner.setEnabled(false);
            mSelectAccountSpinner.setSelection(idDefaultSelection);
        }

        mSelectAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Selecting the placeholder also sets accountUsed and affiliateId to empty
                // strings.
                accountUsed = mList.get(position).accountId;
                affiliateId = mList.get(position).affiliateId;
                // The placeholder is recognised by its description text, and selecting it hides
                // the form. Any real account reloads the form through displayFormulary.
                if (!mList.get(position).description.equalsIgnoreCase(getString(R.string.seleccione_su_cuenta))) {
                    displayFormulary(accountUsed);
                } else {
                    mFormularyAddVehicleContraintLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    @Override
    public void setPresenter(VehicleContract.Presenter presenter) {
        mPresenter = presenter;
    }
}
