/*
 * Shows the affiliate's vehicles in a list and keeps that list in step with the server. The
 * country and affiliate id come from the "PamData" preferences, or from the arguments in the
 * registration flow, and VehicleRepository loads the vehicles with them. Adding and editing open
 * AddVehicleActivity for a result; the vehicle it returns is merged into a copy of the current
 * list and the whole list is sent through addVehicleNew. Deleting sends the remaining list the
 * same way, and every server response reloads the list. positionEdit ties an edit to its result:
 * edit sets it and displayAddVehicle resets it to -1.
 */
package com.android.americanassist.afiliado.vehicle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.services.CoordinatesService;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.login.LoginActivity;
import com.android.americanassist.afiliado.user.repository.UserStatusRepository;
import com.android.americanassist.afiliado.vehicle.adapter.VehiclesAdapter;
import com.android.americanassist.afiliado.vehicle.connection.repository.VehicleRepository;
import com.android.americanassist.afiliado.vehicle.model.GetInfoVehicleResponse;
import com.android.americanassist.afiliado.vehicle.model.Vehicle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class VehiclesFragment extends Fragment {

    /**
     * Request code used when editing; adding uses AddVehicleActivity.ADD_VEHICLE.
     */
    private static final int EDIT_VEHICLE = 2;
    private VehiclesAdapter mVehiclesAdapter;
    /**
     * The adapter is built on this same ArrayList, so it must be changed in place with clear and
     * addAll, not reassigned, or the rows would stop following it.
     */
    private ArrayList<Vehicle> mVehiclesList;
    private FloatingActionButton mAddFloatingActionButton;
    private ProgressBar mProgressBar;
    private ViewSwitcher contentViewSwitcher;
    RelativeLayout mRelativeLayoutVehicles;
    UserStatusRepository mUserStatusRepository;
    private MaterialDialog materialDialog;
    private VehicleRepository mRepositoryVehicle;
    private String mCountry;
    private String affiliateId;
    /**
     * Index of the row being edited, or -1 while adding; registerVehicle reads it to choose
     * between replacing and appending, so edit(2) followed by a result replaces row 2.
     */
    int positionEdit = -1;
    boolean isFromRegistration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.vehicles_fragment, container, false);

        initializeWidget(fragment);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() == null) {
            return;
        }
        // Any non-null arguments bundle, even an empty one, sets isFromRegistration and skips the
        // affiliate-status check.
        isFromRegistration = getArguments() != null;

        if (!isFromRegistration) {
            validateStateAffiliate();
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ADD_VEHICLE matches displayAddVehicle, EDIT_VEHICLE matches edit. The returned vehicle is
        // added to, or replaces its row in, the list that is sent.
        if((requestCode == AddVehicleActivity.ADD_VEHICLE || requestCode == EDIT_VEHICLE) && resultCode == Activity.RESULT_OK){
            Vehicle vehicle = data.getParcelableExtra("vehicle");
            // This local hides the field, so the id sent to the server is the one
            // AddVehicleActivity returned, and getStringExtra gives null if the result carries
            // none.
            String affiliateId = data.getStringExtra("affiliateId");

            if(vehicle!=null){
                try {
                    registerVehicle(vehicle,affiliateId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

    }

    private void initializeWidget(View view) {
        // Created before the activity check, so validateStateAffiliate in onResume finds a
        // repository even when the rest of the setup returns early.
        mUserStatusRepository = new UserStatusRepository(getActivity());
        if (getActivity() == null) {
            return;
        }
        mRepositoryVehicle = new VehicleRepository(getActivity());
        SharedPreferences prefs = getContext().getSharedPreferences("PamData", Context.MODE_PRIVATE);
        if (prefs.getString("usuario", "") != null) {
            if (!prefs.getString("usuario", "").isEmpty()) {
            }
        }

        prefs = getActivity().getSharedPreferences("PamData", Context.MODE_PRIVATE);
        // Both values fall back to an empty string when the preferences lack them; getVehicles may
        // replace them with values from the arguments.
        this.mCountry = prefs.getString("country", "");
        this.affiliateId = prefs.getString("idafiliado","");

        ListView mListViewVehicles = view.findViewById(R.id.vehicles);
        contentViewSwitcher=view.findViewById(com.addiuva.afiliado.R.id.content);
        mAddFloatingActionButton = view.findViewById(R.id.add);
        mVehiclesList = new ArrayList<>();
        // The adapter gets this fragment so that row buttons can call edit and delete.
        mVehiclesAdapter = new VehiclesAdapter(getContext(), mVehiclesList, this);
        mListViewVehicles.setAdapter(mVehiclesAdapter);

        mProgressBar = view.findViewById(R.id.progress);
        mRelativeLayoutVehicles = view.findViewById(R.id.relativeLayoutVehicles);
        // The progress bar stays visible until the getVehicles callback hides it, on success or on
        // failure.
        mProgressBar.setVisibility(View.VISIBLE);

        getVehicles();
        mAddFloatingActionButton.setOnClickListener((view1 -> displayAddVehicle()));
        // The flag is cleared by validateRefreshConfigurations after the first register response,
        // so this toast shows only until a vehicle list has been sent.
        if (ConfigUtils.displayAddVehicle(getContext()))
            Toast.makeText(getContext(),getContext().getString(R.string.agregar_min_vehiculo),Toast.LENGTH_SHORT).show();
    }

    private void validateStateAffiliate() {

        // Only an expired session is acted on; the expiry date passed to onSuccess is ignored.
        mUserStatusRepository.getStateAffiliate(new ApiRestHelper.GetUserStateCallback() {
            @Override
            public void onSuccess(String mExpiredDate) {

            }

            @Override
            public void onExpiredSession(String mMessage) {
                if(getActivity()!=null){
                    Toast.makeText(getActivity(), mMessage, Toast.LENGTH_LONG).show();
                    SharedPreferences prefs = getActivity().getSharedPreferences("PamData", Context.MODE_PRIVATE);
                    // The three edits are applied in order, so the preferences end with only
                    // user_active set to No.
                    prefs.edit().remove("usuario").apply();
                    prefs.edit().clear().apply();
                    prefs.edit().putString("user_active", "No").apply();
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // The coordinates service is stopped before the login screen opens and this
                    // activity finishes, so it does not keep running after logout.
                    getActivity().stopService(new Intent(getActivity(), CoordinatesService.class));
                    startActivity(intent);
                    getActivity().finish();
                }

            }
        });
    }

    private void displayAddVehicle() {
        if (!isAdded()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // Reset so the coming result is appended instead of replacing the last edited row.
        positionEdit = -1;
        Intent intent = new Intent(getContext(), AddVehicleActivity.class);
        intent.putExtra("id_afiliado", affiliateId);

        // In the registration flow the country and flag from the arguments are passed on to
        // AddVehicleActivity.
        if(getArguments() !=null){
            if(getArguments().getBoolean("registration_vehicles")){
                intent.putExtra("country",getArguments().getString("country"));
                intent.putExtra("registration_vehicles",true);
            }
        }
        startActivityForResult(intent, AddVehicleActivity.ADD_VEHICLE);
    }


    private void displayMessageAddVehicleRequired() {
        if (!isAdded()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // The dialog is built and shown only while none exists; the field is never cleared, so it
        // appears at most once per fragment instance.
        if (materialDialog == null) {

            materialDialog =   new MaterialDialog.Builder(getActivity())
                    .title(R.string.registra_un_vehiculo_titulo)
                    .content(R.string.registra_un_vehiculo_content)
                    .positiveText(R.string.aceptar)
                    .onPositive((dialog, which) -> displayAddVehicle())
                    .build();

            materialDialog.show();
        }

    }

    private void getVehicles() {
        if (!isAdded()) {
            return;
        }
        // Registration arguments overwrite the fields, so later calls such as register also use
        // this country and affiliate id.
        if(getArguments() != null){
            if(getArguments().getBoolean("registration_vehicles")){
                mCountry = getArguments().getString("country");
                affiliateId = getArguments().getString("id_afiliado");
            }
        }

        mRepositoryVehicle.getVehicleSee(affiliateId, mCountry, new ApiRestHelper.GetVehicleCallback() {
            @Override
            public void onSuccess(GetInfoVehicleResponse vehicleInfoResponse) {
                mProgressBar.setVisibility(View.GONE);
                // The server's models replace the list, and its add flag decides whether more
                // vehicles may be added.
                updateList(vehicleInfoResponse.models);
                displayAddButton(vehicleInfoResponse.add);
            }

            @Override
            public void onFailure(String message) {
                mProgressBar.setVisibility(View.GONE);
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

            }
        });
    }


    private void displayAddButton(boolean isAdd) {

        // When the server forbids adding, the user is told the maximum was reached and the add
        // button is hidden.
        if(!isAdd){
            Toast.makeText(getContext(),R.string.mensaje_maximo_vehiculos_alcanzados,Toast.LENGTH_SHORT).show();

        }
        if (isAdd) mAddFloatingActionButton.show();
        else mAddFloatingActionButton.hide();
    }

    private void updateList(List<Vehicle> vehicleList) {
        mVehiclesList.clear();
        // Child 0 is the list and child 1 the empty view; an empty result switches to 1 and toasts
        // a prompt, while any other result stays on 0.
        contentViewSwitcher.setDisplayedChild(0);
        if (vehicleList.isEmpty()){
            if (getActivity()!=null)
                Toast.makeText(getActivity(),R.string.agregar_min_vehiculo,Toast.LENGTH_SHORT).show();
            contentViewSwitcher.setDisplayedChild(1);
        }


        mVehiclesList.addAll(vehicleList);
        mVehiclesAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the whole list with the new vehicle added, or put in place of the edited one, as a
     * Gson array through register, since the server replaces the list with what it receives.
     */
    public void registerVehicle(Vehicle vehicle, String idAfiliado) throws JSONException {
       Gson gson = new Gson();
       if(vehicle!=null){
           // A copy is changed so that mVehiclesList still matches the server until the reload
           // replaces it.
           List<Vehicle> vehicleList = new ArrayList<>(mVehiclesList);
           if (positionEdit >= 0) vehicleList.set(positionEdit, vehicle); else vehicleList.add(vehicle);
           // Gson serializes the list and JSONArray parses it back, which is where the declared
           // JSONException can come from.
           register(new JSONArray(gson.toJson(vehicleList)),idAfiliado);
           contentViewSwitcher.setDisplayedChild(0);
       }else {
           if (getActivity()!=null)
           Toast.makeText(getActivity(),getString(R.string.intenta_agregar_vehiculos),Toast.LENGTH_SHORT).show();
       }




    }

    public void register(JSONArray jsonArrayModel, String mAfiliadoId) {
        String items = jsonArrayModel.toString();

        mRepositoryVehicle.addVehicleNew(mAfiliadoId,mCountry,items, new ApiRestHelper.GeneralCallback() {
            @Override
            public void onSuccess(String mMessage) {
                Toast.makeText(getContext(), mMessage, Toast.LENGTH_SHORT).show();
                // Success and failure both reload, so the list always ends up showing what the
                // server holds.
                refreshVehicles();
            }

            @Override
            public void onFailure(String mMessage) {
                Toast.makeText(getContext(),mMessage, Toast.LENGTH_SHORT).show();
                // After a failed delete the reload brings back the row that delete had already
                // removed locally.
                refreshVehicles();
            }
        });


    }

    private void refreshVehicles() {
        // Redraws the rows, drops the first-run hint flag and then fetches the list again from the
        // server.
        mVehiclesAdapter.notifyDataSetChanged();
        validateRefreshConfigurations();
        getVehicles();
    }

    private void validateRefreshConfigurations() {
        if(getActivity()==null){
            return;
        }
        // Sets the flag to 0 only when it is currently on, and does nothing when no activity is
        // attached.
        if (!ConfigUtils.displayAddVehicle(getActivity())){
            return;
        }
        ConfigUtils.setDisplayAddVehicle(getContext(),0);

    }


    public void edit(int position) {
        if (!isAdded()) {
            return;
        }
        // Set before launching so that onActivityResult knows which row the returned vehicle
        // replaces.
        positionEdit = position;
        Intent intent = new Intent(getContext(), AddVehicleActivity.class);
        intent.putExtra("vehicle", mVehiclesList.get(position));
        intent.putExtra("id_afiliado", affiliateId);
        startActivityForResult(intent, EDIT_VEHICLE);
    }

    public void delete(int position) {
        if (!isAdded()) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        new MaterialDialog.Builder(getContext())
                .content(getString(R.string.eliminar_vehiculo_pregunta) + mVehiclesList.get(position).getMarca() + " " + mVehiclesList.get(position).getColor() + "'?")
                .negativeText(R.string.cancelar_mayuscula)
                .positiveText(R.string.continuar_mayuscula)
                .onPositive((dialog, which) -> {
                    Gson gson = new Gson();
                    // The row leaves mVehiclesList at once, before the server answers; the adapter
                    // is notified only later, by refreshVehicles.
                    mVehiclesList.remove(position);
                    // The TypeToken gives Gson the full generic list type for serialization.
                    String data = gson.toJson(mVehiclesList, new TypeToken<ArrayList<Vehicle>>() {
                    }.getType());

                    try {
                        register(new JSONArray(data), affiliateId);
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }

                })
                .show();

    }

    public void onConnection(Boolean connection){
        // Reloads the list when the connection comes back and does nothing when it is lost.
        if (connection){ getVehicles(); }
    }

}
