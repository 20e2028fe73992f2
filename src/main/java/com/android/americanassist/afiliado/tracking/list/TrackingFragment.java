/*
 * Shows the affiliate's assistances in a list and keeps it current from two sources: the
 * presenter's reloads and live events on a socket.io channel. Taps on a row, the cancel button,
 * the call button and the payment button each lead to a map, a detail screen, a dialog or a server
 * call. The list object is shared by reference with the adapter, so every change is made in place
 * and then followed by notifyDataSetChanged. The preference values read while the view is built
 * name the socket channel that onStart joins and onStop leaves. onResume reloads the list each
 * time the fragment comes back.
 */
package com.android.americanassist.afiliado.tracking.list;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.assistance.request.repository.CancelAssistanceRepository;
import com.android.americanassist.afiliado.dialogs.GeneralDialog;
import com.android.americanassist.afiliado.general.AssistanceManager;
import com.android.americanassist.afiliado.general.BaseActivity;
import com.android.americanassist.afiliado.general.DrawerActivity;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.general.utils.DialogUtils;
import com.android.americanassist.afiliado.notifications.NotificationsActivity;
import com.android.americanassist.afiliado.quiz.EncuestaActivity;
import com.android.americanassist.afiliado.tracking.TrackingEvents;
import com.android.americanassist.afiliado.tracking.adapter.TrackingAdapter;
import com.android.americanassist.afiliado.tracking.map.TrackingMapActivity;
import com.android.americanassist.afiliado.tracking.model.AssistanceResponse;
import com.android.americanassist.afiliado.tracking.model.CanceledAssistanceResponse;
import com.android.americanassist.afiliado.tracking.model.PaymentTypes;
import com.android.americanassist.afiliado.tracking.model.TrackingResponse;
import com.android.americanassist.afiliado.trackingdetail.TrackingDetailActivity;
import com.android.americanassist.afiliado.webview.WebViewActivity;
import com.google.android.material.snackbar.Snackbar;
import com.link2loyalty.bwigomdlib.StartCls;

import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the view side of TrackingContract: the presenter passed to setPresenter reports back
 * through isLoading, displayAssistances, displayError, displayMessage and requestCallPermissions.
 */
public class TrackingFragment extends Fragment implements TrackingContract.View {

    /**
     * Holds the "PamData" preferences, assigned in initializeWidget; it is read again when
     * launching the app_type flow and written when the survey is accepted.
     */
    SharedPreferences pref;
    private TrackingAdapter mAdapter;
    private RecyclerView mListAssistancesRecyclerView;
    private ViewSwitcher mEmptyViewSwitcher;
    private MaterialDialog mMaterialProgressBar;
    private TrackingContract.Presenter mPresenter;
    /**
     * Filled from preferences with the defaults "0", "CO" and "0"; mCveAffiliate and mAccountId
     * stay null when their keys are absent.
     */
    private String mIdAfiliado, mCountry, mCveAffiliate, mIdBeneficiary, mAccountId;
    /**
     * Set on each row tap and read later by the PAYMENT_COST branch of the same tap.
     */
    private String urlOfCostsToPay;
    /**
     * Set on row tap; the socket listener reuses it for goMap, so it holds the photo of the last
     * tapped row, or null if no row was tapped yet.
     */
    private String photo;
    /**
     * Assistance id of the last long-pressed or tapped row; the cancel dialog and the termination
     * dialog read this field when their buttons are pressed, not when they open.
     */
    String idAssistance;
    /**
     * The same list instance is passed to the adapter, so displayAssistances clears and refills it
     * rather than replacing it; the socket listener edits its entries by adapter index.
     */
    private ArrayList<AssistanceResponse> mAssistances = new ArrayList<>();
    /**
     * Created in the instance initializer; it stays null when the configured address is not a
     * valid URI.
     */
    private Socket mSocket;
    /**
     * Channel name built in onStart and kept so onStop can remove the same listener it added.
     */
    private String event;

    {
        // Runs during construction, before any lifecycle callback, and opens a manager on the
        // address from the "socket_tracking" setting (with a built-in fallback) for the root
        // namespace.
        try {
            mSocket = (new Manager(new URI(ConfigUtils.getUrlSetting("socket_tracking", "https://tracking.example/socket.io/")))).socket("/");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles one channel message: the first argument is parsed as a JSON string on the socket's
     * thread, and all list and navigation work is posted to the UI thread, where the adapter and
     * views must be touched.
     */
    private Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            JSONObject data;
            try {
                data = new JSONObject((String) args[0]);
                Log.e("Debug", "TrackingFragment channel: " + data.toString());
                getActivity().runOnUiThread(() -> {
                    try {
                        String name = "";
                        boolean isShowMap = data.getBoolean("mostrar_mapa");
                        String flagStatus = data.getString("estado");
                        // Any status other than ORDEN_UPDATE_CASE patches only the row whose id
                        // matches "id_asistencia"; an ORDEN_UPDATE_CASE status reloads the whole
                        // list instead.
                        if (!flagStatus.equalsIgnoreCase(TrackingEvents.ORDEN_UPDATE_CASE)) {
                            int position = mAdapter.getIndexByIdAssistance(data.getString("id_asistencia"));
                            // Provider and contact ids are copied only when both keys are present,
                            // both pass validateString, and the assistance is already in the list.
                            if (data.has("idcontacto") && data.has("idproveedor")) {
                                //Validar datos proveedor y contacto enviados por el socket
                                if (ConfigUtils.validateString(data.getString("idproveedor")) && ConfigUtils.validateString(data.getString("idcontacto")) && position >= 0) {
                                    mAssistances.get(position).idProvider = data.getString("idproveedor");
                                    mAssistances.get(position).idContact = data.getString("idcontacto");
                                    mAssistances.get(position).showMap = isShowMap;
                                }
                            }
                            //Validar posicion
                            if (position >= 0) {
                                mAssistances.get(position).flagStatus = flagStatus;
                                mAssistances.get(position).showMap = isShowMap;
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            //Actualizar todo el listado
                            refreshList();
                        }
                        // For a cancellation the status is written again, and isShowMap takes the
                        // stored row's flag instead of the message's value; for example, a message
                        // with mostrar_mapa true for a row stored with showMap false leaves
                        // isShowMap false.
                        if (flagStatus.equalsIgnoreCase(TrackingEvents.ASSISTANCE_CANCELED)) {
                            int position = mAdapter.getIndexByIdAssistance(data.getString("id_asistencia"));
                            if (position >= 0) {
                                mAssistances.get(position).flagStatus = data.getString("estado");
                                isShowMap = mAssistances.get(position).showMap;
                                mAdapter.notifyDataSetChanged();
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        // Direct navigation happens only when the list holds exactly one
                        // assistance; with zero or several rows each event ends in a full reload.
                        if (mAdapter.getItemCount() == 1) {
                            try {
                                // A "PRO" assistance whose showCall is 1 opens the detail screen
                                // with the video call flag, unless the status is a cancellation, a
                                // survey notification or an ORDEN_UPDATE_CASE.
                                if (mAssistances.get(0).priorityOfAttention.equalsIgnoreCase("PRO") && !flagStatus.equalsIgnoreCase(TrackingEvents.ASSISTANCE_CANCELED) && !flagStatus.equalsIgnoreCase(EncuestaActivity.SURVEY_NOTIFICATION) && !flagStatus.equalsIgnoreCase(TrackingEvents.ORDEN_UPDATE_CASE) && mAssistances.get(0).showCall == 1) {
                                    goDetailProgrammed(mAssistances.get(0).showCall == 1, data.getString("id_asistencia"));
                                } else if (flagStatus.equalsIgnoreCase(TrackingEvents.PROVIDER_ON_THE_WAY) || flagStatus.equalsIgnoreCase(TrackingEvents.ASSISTANCE_ASSIGNED) || flagStatus.equalsIgnoreCase(TrackingEvents.ASSISTANCE_CRANE_ARRIVAL)) {
                                    if (isAdded() && isShowMap) {
                                        goMap(data.getString("id_asistencia"), data.getString("idproveedor"), name, data.getString("idcontacto"), photo, flagStatus);
                                    }
                                } else if (flagStatus.equalsIgnoreCase(TrackingEvents.ORDEN_UPDATE_CASE)) {
                                    refreshList();
                                } else if (flagStatus.equalsIgnoreCase(TrackingEvents.ASSISTANCE_CANCELED)) {
                                    refreshList();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            refreshList();
                        }

                    } catch (JSONException | NullPointerException e) {
                        e.printStackTrace();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public TrackingFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated first because initializeWidget looks up the list and the view
        // switcher inside it.
        View view = layoutInflater.inflate(R.layout.lay_geguimiento, container, false);
        initializeWidget(view);
        return view;

    }

    /**
     * Setup order matters: the presenter must exist before the first fetch, the adapter before the
     * press* methods attach listeners to it, and the preferences must be read before the fetch
     * uses them; the host activity is cast to both DrawerActivity and BaseActivity.
     */
    private void initializeWidget(View view) {
        mListAssistancesRecyclerView = view.findViewById(R.id.recyclerViewLisAssistances);
        mEmptyViewSwitcher = view.findViewById(R.id.views);
        final FragmentActivity activity = getActivity();
        activity.setTitle(getString(R.string.seguimiento));
        setPresenter(new TrackingPresenter(getContext(), this));
        ((DrawerActivity) activity).displayNotifications = true;
        ((BaseActivity) activity).statusBellIcon();
        // The progress dialog cannot be dismissed by the user; only isLoading or
        // refreshTrackingFragment hide it.
        mMaterialProgressBar = DialogUtils.getProgressBar(getActivity(), getString(R.string.cargando));
        mMaterialProgressBar.setCancelable(false);
        mAdapter = new TrackingAdapter(activity, mAssistances);
        mListAssistancesRecyclerView.setAdapter(mAdapter);
        mListAssistancesRecyclerView.isLongClickable();
        //getData
        this.pref = getActivity().getSharedPreferences("PamData", Context.MODE_PRIVATE);
        // These ids also build the socket channel name in onStart, which runs after the view is
        // created.
        mIdAfiliado = pref.getString("idafiliado", "0");
        mCveAffiliate = pref.getString("cliente", null);
        mCountry = pref.getString("country", "CO");
        mIdBeneficiary = pref.getString("idBeneficiary", "0");
        mAccountId = pref.getString("idcuenta", null);

        // First load; the presenter answers through displayAssistances or displayError.
        mPresenter.getAssistancesProccess(mCveAffiliate, mCountry, mIdBeneficiary);

        pressItemList();
        pressCancelItem();
        pressItemListLong();
        pressPhoneItem();
        pressClickItemChangePaymentMethod();
        ((BaseActivity) getActivity()).setOnClickRefresh(() -> {
            Fragment frg = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
            final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.detach(frg);
            ft.attach(frg);
            ft.commit();
        });
    }

    /**
     * Offers two payment labels; a choice whose text matches the electronic label requests the
     * gateway type, and any other choice requests the cash type.
     */
    private void pressClickItemChangePaymentMethod() {
        mAdapter.setOnClickItem(assistanceId -> {
            if (getActivity() != null && isAdded()) {
                final String[] paymentOptions = new String[]{getActivity().getString(R.string.electr_nico), getActivity().getString(R.string.efectivo)};
                GeneralDialog generalDialog = new GeneralDialog(getActivity(), "list_string_picker");
                generalDialog.dialogType("list_string_picker")
                        .tittle(getString(R.string.m_todo_de_pago_sin_puntos))
                        .message("")
                        .setList(paymentOptions)
                        .cancelable(true)
                        .onDialogOneOptionStringPicker(selectedOption -> {
                            if (selectedOption.equalsIgnoreCase(getString(R.string.electr_nico))) {
                                mPresenter.changePaymentType(assistanceId, PaymentTypes.Companion.getTYPE_OF_PAYMENT_GATEWAY());
                            } else {
                                mPresenter.changePaymentType(assistanceId, PaymentTypes.Companion.getPAYMENT_TYPE_EFFECTIVE());
                            }
                            // Runs right after changePaymentType is called, rebuilding the
                            // fragment through a detach and attach.
                            refreshTrackingFragment();
                        }).show();
            }
        });
    }

    /**
     * Resolves the long-pressed row through the recycler and stores its id in the field that the
     * dialog's positive button reads later.
     */
    private void pressItemListLong() {
        mAdapter.setOnLongClickListener(view -> {
            int position = mListAssistancesRecyclerView.getChildAdapterPosition(view);
            idAssistance = mAssistances.get(position).idAssistance;
            if (getActivity() != null) {
                    // Input is required (allowEmptyInput is false), so the positive button stays
                    // disabled until a reason is typed; the reason is sent with the id, or an
                    // empty string if the dialog has no input field.
                    new MaterialDialog.Builder(getActivity())
                            .content(R.string.cancelar_asistencia)
                            .inputType(InputType.TYPE_CLASS_TEXT)
                            .negativeText(getString(R.string.cancelar))
                            .negativeColor(getResources().getColor(R.color.colorAccent))
                            .positiveColor(getResources().getColor(R.color.colorAccent))
                            .input(getString(R.string.motivo_cancelacion_asistencia),
                                    null,
                                    false, (materialDialog, input) -> {
                                    })
                            .onPositive((materialDialog, dialogAction) -> new CancelAssistanceRepository(getActivity()).sendResponseCancelAssistance(
                                idAssistance, materialDialog.getInputEditText() != null ? materialDialog.getInputEditText().getText().toString() : "",
                                new ApiRestHelper.CanceledAssistance() {
                                    @Override
                                    public void onSuccess(CanceledAssistanceResponse response) {
                                        // On success the list is reloaded so the cancelled row
                                        // shows its new state, and the server message is shown.
                                        refreshList();
                                        Toast.makeText(getContext(), response.message, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onFailure(String msg) {
                                        // A failure is reported twice: as a toast and as an alert
                                        // that needs an OK press.
                                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setMessage(msg);
                                        builder.setCancelable(false);
                                        builder.setPositiveButton(
                                                getString(R.string.ok),
                                                (dialog, id) -> dialog.cancel());
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    }
                                })).show();
            }
            return true;
        });
    }

    /**
     * Permite cancelar un evento desde la lista.
     */
    private void pressCancelItem() {
        // Same confirmation flow as the long press, but the adapter supplies the id directly, so
        // no shared field is involved; a failure shows only a toast.
        mAdapter.setOnClickCancel(id -> {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                        new MaterialDialog.Builder(getActivity())
                                .content(R.string.cancelar_asistencia)
                                .inputType(InputType.TYPE_CLASS_TEXT)
                                .negativeText(getString(R.string.cancelar))
                                .negativeColor(getResources().getColor(R.color.colorAccent))
                                .positiveColor(getResources().getColor(R.color.colorAccent))
                                .input(getString(R.string.motivo_cancelacion_asistencia),
                                        null,
                                        false, (materialDialog, input) -> {
                                        })
                                .onPositive((materialDialog, dialogAction) -> new CancelAssistanceRepository(getActivity()).sendResponseCancelAssistance(
                                        id, materialDialog.getInputEditText() != null ? materialDialog.getInputEditText().getText().toString() : "",
                                        new ApiRestHelper.CanceledAssistance() {
                                            @Override
                                            public void onSuccess(CanceledAssistanceResponse response) {
                                                Toast.makeText(getActivity(), response.message, Toast.LENGTH_SHORT).show();
                                                refreshList();
                                            }

                                            @Override
                                            public void onFailure(String msg) {
                                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                            }
                                        })).show();
                });
            }
        });
    }

    /**
     * Permite seleccionar la llamada fragmento
     */
    private void pressPhoneItem() {
        // The adapter hands over the whole row, which validateTypeAssistance routes by its type.
        mAdapter.setOnClickCall(assistance -> validateTypeAssistance(assistance));
    }

    /**
     * Tipo de asistencia a tomar
     *
     * @param assistance asistencia seleccionada
     */
    private void validateTypeAssistance(AssistanceResponse assistance) {
        // Routes by the exact type string; any type other than the three cases does nothing.
        switch (assistance.assistanceType) {
            case "call_type":
                // For call_type the phone field holds the number; a missing number shows a message
                // ending with the account id.
                if (ConfigUtils.validateString(assistance.phone)) {
                    if (ConfigUtils.validateString(assistance.idAssistance)) {
                        mPresenter.registerCall(assistance);
                    } else {
                        displayMessage(getString(R.string.ha_ocurrido_un_error_por_favor_vuelve_a_intentar));
                    }
                } else {
                    displayMessage(getString(R.string.no_se_configura_telefono) + getString(R.string.cuenta_puntos) + mAccountId);
                }
                break;
            case "app_type":
                // app_type starts the external StartCls flow with the client key and account id
                // read straight from preferences.
                final StartCls start = new StartCls(getActivity().getApplicationContext());
                start.startevent(pref.getString("cliente", null), pref.getString("idcuenta", null));
                break;
            case "web_type":
                // For web_type the phone field is used as the URL for the web view.
                if (ConfigUtils.validateString(assistance.phone)) {
                    startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra(WebViewActivity.URL_WEB, assistance.phone));
                } else {
                    displayMessage(getString(R.string.no_se_configura_url));
                }
                break;
        }
    }

    /**
     * LLamada telefonica para el proveedor asignado
     *
     * @param phone número telefonico
     */
    @Override
    public void requestCallPermissions(String phone) {
        // The permission is only checked here, not requested; without it a toast is shown and no
        // call is placed.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getContext(), R.string.no_se_puede_ejecutar_la_accion, Toast.LENGTH_SHORT).show();
        } else {
            if (ConfigUtils.validateString(phone)) {
                // ACTION_CALL dials at once, with no confirmation from the dialer, which is why
                // the CALL_PHONE check comes first.
                final Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                getActivity().startActivity(callIntent);
            } else {
                Toast.makeText(getContext(), getContext().getString(R.string.no_se_configura_telefono), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Row taps pass through three checks on priority and scheduling first, each of which returns;
     * only rows that match none of them reach the status switch.
     */
    private void pressItemList() {
        mAdapter.setOnClickListener(view -> {
            int position = mListAssistancesRecyclerView.getChildAdapterPosition(view);
            AssistanceResponse assistance = mAssistances.get(position);
            idAssistance = assistance.idAssistance;
            urlOfCostsToPay = mAssistances.get(position).urlOfCostsToPay;
            photo = assistance.photo;
            String idProvider = assistance.idProvider;
            String provider = assistance.provider;
            String idContact = assistance.idContact;
            String flagStatus = assistance.flagStatus;
            boolean showMap = assistance.showMap;
            String priorityOfAttention = assistance.priorityOfAttention;
            int typeProgrammed = mAssistances.get(position).typeProgrammed;
            // A "PRO" row with showCall 1 opens the detail screen with the video call flag, or
            // shows a snackbar while it is still programmed but not assigned.
            if (priorityOfAttention.equalsIgnoreCase("PRO") && assistance.showCall == 1) {
                if (!flagStatus.equalsIgnoreCase(TrackingEvents.PROGRAMMED_NOT_ASSIGNED)) {
                    goDetailProgrammed((assistance.showCall == 1), idAssistance);
                } else {
                    showText(getString(R.string.aun_no_asignada));
                }
                return;
            } else if (flagStatus.equals(TrackingEvents.PENDING_ASSIGMENT) && typeProgrammed == 0) {
                Intent intent = new Intent(getContext(), TrackingDetailActivity.class);
                intent.putExtra("assistanceId", idAssistance);
                intent.putExtra("tipo_asistencia_programada", true);
                startActivity(intent);
                return;
            } else if (priorityOfAttention.equalsIgnoreCase("PRO") && typeProgrammed != 0) {
                if (!flagStatus.equalsIgnoreCase(TrackingEvents.PROGRAMMED_NOT_ASSIGNED)) {
                    Intent intent = new Intent(getContext(), TrackingDetailActivity.class);
                    intent.putExtra("assistanceId", idAssistance);
                    startActivity(intent);
                } else {
                    showText(getString(R.string.aun_no_asignada));
                }
                return;
            }

            // The switch compares statuses exactly, and a status with no case does nothing.
            switch (flagStatus) {
                // The map opens only while the fragment is attached and the row allows the map;
                // otherwise a snackbar says the provider lacks the app.
                case TrackingEvents.PROVIDER_ON_THE_WAY:
                    if (isAdded() && showMap) {
                        goMap(idAssistance, idProvider, provider, idContact, photo, flagStatus);
                    } else {
                        showText(getString(R.string.el_proveedor_no_cuenta_con_app));
                    }
                    break;
                case TrackingEvents.ASSISTANCE_ASSIGNED:
                    if (isAdded() && showMap) {
                        // goMap turns this state into the arrival confirmation dialog rather than
                        // the map screen.
                        goMap(idAssistance, idProvider, provider, idContact, photo, TrackingEvents.ASSISTANCE_ASSIGNED);
                    } else {
                        showText(getString(R.string.el_proveedor_no_cuenta_con_app));
                    }
                    break;
                case TrackingEvents.ASSISTANCE_CRANE_ARRIVAL:
                    if (isAdded() && showMap) {
                        goMap(idAssistance, idProvider, provider, idContact, photo, TrackingEvents.ASSISTANCE_CRANE_ARRIVAL);
                    } else {
                        showText(getString(R.string.el_proveedor_no_cuenta_con_app));
                    }
                    break;
                case TrackingEvents.PENDING_ASSIGMENT:
                    showText(getString(R.string.proveedor_pendiente_por_iniciar));
                    break;
                // Three-option dialog: accept records a "show_map_tracking" marker plus the id on
                // the host, then confirms with "1"; reject confirms with "0"; cancel sends
                // nothing.
                case TrackingEvents.CONFIRMATION_TERMINATE:
                    new GeneralDialog(getContext()).dialogType("exito_tres_opciones")
                            .tittle(getResources().getString(R.string.confirmar_termino))
                            .message(getString(R.string.confirmacion_termino_proveedor))
                            .onDialogThreeOption(new ApiRestHelper.GeneralDialogThreeOptionCallback() {
                                @Override
                                public void onPossitive() {
                                    if (getActivity() != null) {
                                        BaseActivity baseActivity = ((BaseActivity) getActivity());
                                        baseActivity.show_map_tracking = "show_map_tracking" + TrackingFragment.this.idAssistance;
                                    }
                                    checkTheConfirmationWebservice(idAssistance, "1", "conf_termino_proveedor");
                                }

                                @Override
                                public void onNegative() {
                                    checkTheConfirmationWebservice(idAssistance, "0", "conf_termino_proveedor");
                                }

                                @Override
                                public void onCancel() {
                                }
                            }).show();
                    break;
                // After the user acknowledges the surplus notice, the notifications screen opens
                // and the host activity finishes.
                case TrackingEvents.CONFIRM_SURPLUS:
                    if (isAdded() && getActivity() != null) {
                        new GeneralDialog(getActivity()).dialogType("exito_una_opcion")
                                .tittle(getString(R.string.muy_bien))
                                .message(getActivity().getString(R.string.servicio_requiere_excedentes))
                                .onDialogOneOption(() -> {
                                    startActivity(new Intent(getActivity(), NotificationsActivity.class));
                                    getActivity().finish();
                                }).show();
                    }
                    break;
                // Opens the payment URL saved from the tapped row in the web view.
                case TrackingEvents.PAYMENT_COST:
                    if (isAdded() && getActivity() != null) {
                        Intent webView = new Intent(getContext(), WebViewActivity.class);
                        webView.putExtra(WebViewActivity.URL_WEB, urlOfCostsToPay);
                        startActivity(webView);
                    }
                    break;
                case TrackingEvents.PAYMENT_DECLINED:
                    if (isAdded() && getActivity() != null) {
                        new GeneralDialog(getActivity()).dialogType("informativa_una_opcion")
                                .tittle(getResources().getString(R.string.cost_decline))
                                .message(getString(R.string.no_se_puede_ejecutar_facturaci_n))
                                .onDialogOneOption(() -> {
                                }).show();
                    }
                    break;
                case TrackingEvents.ASSISTANCE_NO_ASSIGNED:
                    showText(getString(R.string.aun_no_asignada));
                    break;
                case TrackingEvents.USER_AND_PROVIDER_FOUND:
                    showText(getString(R.string.el_usuario_y_proveedor_juntos));
                    break;
            }
        });
    }

    /**
     * Opens the detail screen for the given id; the flag tells it whether to offer the video call.
     */
    private void goDetailProgrammed(boolean isCall, String idAssistance) {
        Intent intent = new Intent(getContext(), TrackingDetailActivity.class);
        intent.putExtra("assistanceId", idAssistance);
        intent.putExtra("show_video_call", isCall);
        startActivity(intent);
    }

    /**
     * Child 0 of the switcher goes with a visible list; child 1 is the empty state and hides the
     * list.
     */
    private void validationListEmpty(boolean empty) {
        if (!empty) {
            mEmptyViewSwitcher.setDisplayedChild(0);
            mListAssistancesRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mListAssistancesRecyclerView.setVisibility(View.GONE);
            mEmptyViewSwitcher.setDisplayedChild(1);
        }
    }

    /**
     * Confima el servicio del usuario a través del WS de confirmación final
     *
     * @param idAssistance código de la asistencia
     * @param confirmation parametro de confirmación
     * @param type         parametro de la clase AssistanceManager
     */
    final void checkTheConfirmationWebservice(String idAssistance, String confirmation, String type) {
        // Shows progress and sends the confirmation of the given type; on success a
        // "conf_termino_proveedor" confirmation goes on to the survey prompt, while any other type
        // shows the message and reruns onResume; progress is hidden in both outcomes.
        isLoading(true);
        new AssistanceManager(getContext(), type).getWebserviceOfAssistanceInProcess(idAssistance, mCountry, confirmation, new ApiRestHelper.AssistanceManagerCallback() {
            @Override
            public void onSuccess(String msg) {
                if (type.equalsIgnoreCase("conf_termino_proveedor")) { //Si se completa lanzar encuenta de satisfaccion
                    displayDialogTwoOptions(getResources().getString(R.string.encuesta), msg, idAssistance, "exito_dos_opciones");
                } else {
                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                    onResume();
                }
                isLoading(false);
            }

            @Override
            public void onFailure(String msg) {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                isLoading(false);
                onResume();
            }
        });
    }

    /**
     * Lanza un dialogo de dos opciones al confirmar un servicio para posteriormente mostrar
     * la encuesta de satisfacción del servicio
     *
     * @param tittle       titulo de view
     * @param msg          mensaje del WS de confirmación final
     * @param idAssistance código de la asistencia
     * @param typeDialog   tipo de dialogo
     */
    private void displayDialogTwoOptions(String tittle, String msg, final String idAssistance, final String typeDialog) {
        // The dialog is posted to the UI thread because the webservice result may arrive
        // elsewhere; both buttons end with onResume, which reloads the list and the affiliate
        // state.
        getActivity().runOnUiThread(() -> new GeneralDialog(getContext()).dialogType(typeDialog)
                .tittle(tittle)
                .message(msg)
                .onDialogTwoOption(new ApiRestHelper.GeneralDialogTwoOptionCallback() {
                    @Override
                    public void onAccept() {
                        if (typeDialog.equalsIgnoreCase("exito_dos_opciones")) {
                            // The "encuesta" flag and assistance id are stored before the survey
                            // opens; apply writes them in the background.
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putBoolean("encuesta", true);
                            editor.putString("idAsistencia", idAssistance);
                            editor.apply();
                            Intent intent = new Intent(getContext(), EncuestaActivity.class);
                            intent.putExtra("idAsistencia", idAssistance);
                            startActivity(intent);
                        }
                        onResume();
                    }

                    @Override
                    public void onCancel() {
                        onResume();
                    }
                }).show());
    }

    /**
     * Muestra un mensaje personalizado por medio de un snackbar
     *
     * @param message mensaje del snackbar
     */
    private void showText(String message) {
        // Skips the snackbar when detached; otherwise it is anchored on the activity's content
        // root.
        if (getActivity() == null) {
            return;
        }
        Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Ir al mapa dependiendo de los estados
     *
     * @param idAssistance código de la asistencia
     * @param idProvider   id del proveedor
     * @param provider     nombre del proveedor
     * @param idContact    contacto
     * @param photo        foto del proveedor
     * @param state        estado de asistencia
     */

    private void goMap(String idAssistance, String idProvider, String provider, String idContact, String photo, String state) {
        // An assigned state asks the host to show the arrival confirmation dialog of type
        // "conf_llegada_proveedor"; any other state opens the tracking map with the provider and
        // contact extras, and only while attached.
        if (state.equalsIgnoreCase(TrackingEvents.ASSISTANCE_ASSIGNED)) {
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).displayDialogThreeOptions(getResources().getString(R.string.confirmar_arribo),
                        getString(R.string.por_favor_confirme_llegada_proveedor),
                        idAssistance,
                        "informativa_tres_opciones",
                        "conf_llegada_proveedor");
            }

        } else if (isAdded()) {
            Intent intent = new Intent(getActivity(), TrackingMapActivity.class);
            intent.putExtra("idseguimiento", idAssistance);
            intent.putExtra("state", state);
            intent.putExtra("proveedor", provider);
            intent.putExtra("idproveedor", idProvider);
            intent.putExtra("idcontacto", idContact);
            intent.putExtra("foto", photo);
            startActivity(intent);
        }

    }

    /**
     * Presentador de la vista fragment
     *
     * @param presenter parametro a presentar
     */
    @Override
    public void setPresenter(@NonNull TrackingContract.Presenter presenter) {
        // Stored so the other methods can reach it; initializeWidget sets it before the first
        // fetch.
        mPresenter = presenter;
    }

    /**
     * Progressbar al momento de realizar la petición inicial al consultar asistencias
     *
     * @param loading boolean si esta listo o no
     */
    @Override
    public void isLoading(boolean loading) {
        // Usable only after initializeWidget has created the dialog.
        if (loading) {
            mMaterialProgressBar.show();
        } else {
            mMaterialProgressBar.dismiss();
        }
    }

    /**
     * Muestra la vista personalizada cuando existe un error al realizar la petición
     *
     * @param message parametro a presentar
     */
    @Override
    public void displayError(String message) {
        // Errors from the presenter become the full dialog, not a toast.
        showDialogCustomError(message);
    }

    /**
     * Mensaje Toast al no encontrar informacion de la asistencia
     *
     * @param message parametro a presentar
     */
    @Override
    public void displayMessage(final String message) {
        // Dropped while detached, since a toast needs an attached activity context.
        if (getActivity() != null && isAdded()) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Respuesta al realizar la petición de asistencias
     *
     * @param response recibe parametro la respuesta del Pojo
     */
    @Override
    public void displayAssistances(TrackingResponse response) {
        // Ignored once detached; a non-null list replaces the contents in place, so a non-null
        // empty list still shows the list view with no rows, and only a null list switches to the
        // empty view.
        if (!isAdded()) {
            return;
        }
        if (response.assistanceResponses != null) {
            validationListEmpty(false);
            mAssistances.clear();
            mAssistances.addAll(response.assistanceResponses);
            mAdapter.notifyDataSetChanged();
        } else {
            validationListEmpty(true);
            mAssistances.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        // Runs on every return to the fragment, including after the detail or map screens close,
        // so the list and the affiliate state are refetched each time.
        super.onResume();
        refreshList();
        searchStateAffiliate();
    }

    @Override
    public void onStart() {
        super.onStart();
        // For country "CO", affiliate "123" and beneficiary "0" the channel is
        // "seguimiento__CO__123__0"; the listener is attached before connect so the first messages
        // are handled, and connectUser announces the channel to the server.
        event = String.format("seguimiento__%s__%s__%s", mCountry, mIdAfiliado, mIdBeneficiary);
        mSocket.on(event, onNewMessage);
        mSocket.connect();
        mSocket.emit("connectUser", event);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors onStart: it disconnects and removes the listener by the same event name, so a
        // later onStart can register again without duplicates.
        mSocket.disconnect();
        mSocket.off(event, onNewMessage);
    }

    /**
     * Asks the host to check the affiliate's status, but only while an activity is present.
     */
    private void searchStateAffiliate() {
        if (getActivity() == null) {
            return;
        }
        ((BaseActivity) getActivity()).validateStateAffiliate();
    }

    final void refreshList() {
        // Repeats the initial fetch with the stored ids; results come back through
        // displayAssistances.
        mPresenter.getAssistancesProccess(mCveAffiliate, mCountry, mIdBeneficiary);
    }

    /**
     * Vista personalizada cuando el WS no devuelve información de Seguimiento
     *
     * @param message description error
     */
    private void showDialogCustomError(String message) {

        // The only button of the "urgente" dialog starts DrawerActivity.
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(() ->
                    new GeneralDialog(getActivity())
                            .dialogType("urgente").tittle(getString(R.string.datos_no_encontrados))
                            .message(message)
                            .onDialogOneOption(() -> startActivity(new Intent(getActivity(), DrawerActivity.class)))
                            .show());

        }
    }

    /**
     * A true value reloads the list if a presenter is set; false is ignored.
     */
    public void onConnection(Boolean isConnected) {
        if (isConnected) {
            if (mPresenter != null) {
                mPresenter.getAssistancesProccess(mCveAffiliate, mCountry, mIdBeneficiary);
            }
        }
    }

    /**
     * Detaches and re-attaches the fragment in the container to rebuild its view, then hides any
     * progress dialog still showing.
     */
    private void refreshTrackingFragment() {
        Fragment fg = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
        final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.detach(fg);
        ft.attach(fg);
        ft.commit();
        isLoading(false);
    }
}
