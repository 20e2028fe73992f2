/*
 * Shows the affiliate's notifications, loaded page by page from the server, and turns a tapped row
 * into a dialog whose answer is sent back through AssistanceManager. GetNotification posts form
 * fields on a background thread and saves the server's next offset in incremento. It then appends
 * each row, on the main thread, to eight parallel lists that the NotificationAdapter reads.
 * paintNotification builds the adapter once and makes reaching the bottom of the list fetch the
 * next page. refreshNotifications clears the lists, resets the offset and increments reloads, so
 * fetches still in flight drop their rows; confirmation callbacks call onResume to run that
 * reload.
 */
package com.android.americanassist.afiliado.notifications;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.dialogs.GeneralDialog;
import com.android.americanassist.afiliado.general.AssistanceManager;
import com.android.americanassist.afiliado.general.BaseActivity;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.notifications.adapter.NotificationAdapter;
import com.android.americanassist.afiliado.notifications.adapter.ScrollListView;
import com.android.americanassist.afiliado.notifications.model.Noticia;
import com.android.americanassist.afiliado.payment.service.detailService.ServiceDetailActivity;
import com.android.americanassist.afiliado.quiz.EncuestaActivity;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationLayout extends DialogFragment {

    /**
     * Child 0 is shown together with the list when any row exists, and child 1 replaces the list
     * when there are none.
     */
    ViewSwitcher mEmptyViewSwitcher;

    /**
     * The "PamData" preferences, read for the client key, country and survey flags, and written
     * when a finished service asks for a survey.
     */
    SharedPreferences prefs;

    /**
     * Not cancelable. It is shown before the first fetch and whenever an answer is sent, and only
     * paintNotification dismisses it.
     */
    ProgressDialog mProgressDialog;
    SwipyRefreshLayout mSwipyRefreshLayout;

    /**
     * Reassigned in initializeWidget once the fragment has a context; the dialogs, intents and
     * adapter built later use this field.
     */
    Context context = getContext();

    ScrollListView lista;

    // Custom adapter instance
    NotificationAdapter notificationAdapter;

    /**
     * Index i in all eight lists describes row i. Every append path adds one entry to each list,
     * and refreshNotifications clears all of them. The adapter holds these same list objects, so
     * appending and then calling notifyDataSetChanged updates the view.
     */
    ArrayList<String> tituloGroup = new ArrayList<String>();
    ArrayList<String> idAsistenicas = new ArrayList<String>();
    ArrayList<String> tipoMsj = new ArrayList<String>();
    ArrayList<String> descripcionGroup = new ArrayList<String>();
    ArrayList<String> jsonStringHiddenGroup = new ArrayList<String>();
    ArrayList<String> IconoNotification = new ArrayList<String>();
    ArrayList<String> fechas = new ArrayList<String>();
    ArrayList<Boolean> expands = new ArrayList<Boolean>();

    /**
     * The offset sent as "limitador". It starts at 0 for the first page and is replaced by the
     * "incremento" value each response returns.
     */
    int incremento = 0;

    /**
     * Counts the full reloads. A fetch begun before the latest one adds no rows and leaves
     * incremento alone, so the reload starts the list from offset 0.
     */
    volatile int reloads = 0;

    /**
     * Filled from preferences in initializeWidget; cve and country go into every fetch, and
     * country also goes into every confirmation.
     */
    String cve;
    String country;
    String idcuenta;

    //Types of Notifications.
    private final String confirmacion_llegada_proveedor = "conf_llegada_proveedor";
    /**
     * Sent as the type of a confirmation. The switch in pressItemNotification matches literals
     * equal to these values, and confirmacion_termino_proveedor alone leads onSuccess to the
     * survey dialog.
     */
    private final String asignacion_proveedor = "asig_prov";
    private final String etapa_1 = "excedente_costo_asistencia_etapa1";
    private final String etapa_2 = "excedente_costo_asistencia_etapa2";
    private final String conexion_soaang = "excedente_conexion_soaang";
    private final String maniobras = "excedente_costo_maniobras";
    private final String confirmacion_termino_proveedor = "conf_termino_proveedor";
    private final String servicio_sin_cobertura = "serv_sin_cobertura";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the switcher is looked up here; the other views are bound in onViewCreated through
        // initializeWidget.
        View view = inflater.inflate(R.layout.lay_notification, container, false);
        mEmptyViewSwitcher = view.findViewById(R.id.views);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Clears every status-bar notification the app has posted each time this screen becomes
        // visible.
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onViewCreated runs first and starts the initial fetch; while the adapter is still null
        // this reload does nothing. Confirmation callbacks call onResume directly to reload after
        // an answer.
        refreshNotifications();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeWidget(view);
    }

    private void initializeWidget(View view) {
        // Without a context nothing is set up, so lista, the refresh layout and the progress
        // dialog stay null.
        if (getContext()==null){
            return;
        }else{
            context=getContext();
        }
           prefs = getContext().getSharedPreferences("PamData", Context.MODE_PRIVATE);
           cve = prefs.getString("cliente", "");
           country = prefs.getString("country", "");
           idcuenta = prefs.getString("idcuenta", null);
           // Runs before the views are bound; even if it opens the survey and finishes the
           // activity, the rest of this method still runs.
           validateSurvey();
           lista = view.findViewById(R.id.listView);
           mSwipyRefreshLayout = view.findViewById(R.id.swipyrefreshlayout);

           // A pull in either direction runs a full reload, and onPostExecute stops the spinner.
           mSwipyRefreshLayout.setOnRefreshListener(direction -> refreshNotifications());
           mProgressDialog = new ProgressDialog(getContext());
           mProgressDialog.setMessage(getString(R.string.cargando));
           mProgressDialog.setCancelable(false);
           showProgress(true);
           if (notificationAdapter != null) {
               // A view rebuilt on a later visit reloads from offset 0 and gets a new adapter.
               refreshNotifications();
               // Cleared after refreshNotifications, which acts only on a non-null adapter.
               // paintNotification then builds a new adapter and attaches it, together with the
               // bottom-reached listener, to the new list view.
               notificationAdapter = null;
           } else {
               // First visit: fetches from offset incremento, which is still 0.
               new GetNotification().execute();
           }
           // The click listener reads notificationAdapter at click time, so it works once
           // paintNotification has set it.
           pressItemNotification();
    }

    /**
     * A pending survey is marked by "encuesta" being true and "idAsistencia" being non-empty, both
     * written in displayDialogTwoOptions. Finding one opens the survey for that assistance and
     * closes the host activity.
     */
    private void validateSurvey() {
        if (prefs.getBoolean("encuesta", false) && !prefs.getString("idAsistencia", "").isEmpty()) {
            Intent i = new Intent(context, EncuestaActivity.class);
            i.putExtra("idAsistencia", prefs.getString("idAsistencia", ""));
            startActivity(i);
            if (getActivity() != null) {
                getActivity().finish();
            }
            Toast.makeText(getContext(), getString(R.string.por_favor_completa_encuesta) + " " + prefs.getString("idAsistencia", ""), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The row's message type picks the dialog. Four surplus-cost types and the no-coverage type
     * all go to confirmacionExcedente with their own type string, and types with no case are
     * ignored. For example, "excedente_costo_maniobras" leads to confirmacionExcedente(item,
     * maniobras), and answering yes sends subtype "1" with that type.
     */
    private void pressItemNotification() {
        lista.setOnItemClickListener((parent, view, position, id) -> {
            view.setSelected(true);
            // The cast requires the adapter's getItem to return a Noticia for the tapped position.
            Noticia notificacion = (Noticia) notificationAdapter.getItem(position);
            if (notificacion != null && notificacion.getTipoMsj() != null) {
                switch (notificacion.getTipoMsj()) {
                    case "asig_prov":
                        verificarAsignacionProveedor(notificacion);
                        break;
                    case "conf_llegada_proveedor":
                        confirmacionArriboProveedor(notificacion);
                        break;
                    case "conf_termino_proveedor":
                        confirmacionTermino(notificacion);
                        break;
                    case "excedente_costo_asistencia_etapa1":
                        confirmacionExcedente(notificacion, etapa_1);
                        break;
                    case "excedente_costo_asistencia_etapa2":
                        confirmacionExcedente(notificacion, etapa_2);
                        break;
                    case "serv_sin_cobertura":
                        confirmacionExcedente(notificacion, servicio_sin_cobertura);
                        break;
                    case "excedente_conexion_soaang":
                        confirmacionExcedente(notificacion, conexion_soaang);
                        break;
                    case "excedente_costo_maniobras":
                        confirmacionExcedente(notificacion, maniobras);
                        break;
                    case "encuesta":
                        sendSurvey(notificacion);
                        break;
                }
            }
        });
    }

    /**
     * A single-button information dialog; its button sends an empty subtype with the type
     * asig_prov.
     */
    private void verificarAsignacionProveedor(Noticia notificacion) {
        if (getActivity() == null) {
            return;
        }
        if (isAdded()) {
            new GeneralDialog(context)
                    .dialogType("informativa_una_opcion")
                    .tittle(getResources().getString(R.string.asignacion_del_proveedor))
                    .message(notificacion.getDescripcion())
                    .onDialogOneOption(() -> checkTheConfirmationWebservice(notificacion.getId(), "", asignacion_proveedor))
                    .show();
        }
    }

    /**
     * Works only once an adapter exists, so a pull or onResume before the first paint does
     * nothing. reloads is incremented before execute because GetNotification captures reloads when
     * it is constructed. For example, with reloads at 2 an older fetch holds 2; this call makes it
     * 3, so that fetch keeps neither its offset nor its rows.
     */
    private void refreshNotifications() {
        if (notificationAdapter != null) {
            reloads++;
            incremento = 0;
            tituloGroup.clear();
            descripcionGroup.clear();
            jsonStringHiddenGroup.clear();
            IconoNotification.clear();
            fechas.clear();
            expands.clear();
            idAsistenicas.clear();
            tipoMsj.clear();
            new GetNotification().execute();
        }
    }

    /**
     * Showing requires the dialog created in initializeWidget, while hiding tolerates a null
     * dialog.
     */
    private void showProgress(boolean show) {
        if (show) {
            mProgressDialog.show();
        } else {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    //region Notification events.

    final void checkTheConfirmationWebservice(String idAssistance, String subtype, String type) {
        // Sends the answer for one assistance. The subtype is "1" for yes, "0" for no and "" for
        // the assignment notice. The progress shown here is dismissed by paintNotification after
        // the reload that the callbacks trigger.
        showProgress(true);
        new AssistanceManager(getContext(), type).getWebserviceOfAssistanceInProcess(idAssistance, country, subtype, new ApiRestHelper.AssistanceManagerCallback() {
            @Override
            public void onSuccess(String response) {
                // An answer that comes after the screen was left is dropped.
                if (!isAdded()) {
                    return;
                }
                // A confirmed finish offers the survey with the server's response as the message;
                // every other type shows the response as a toast and reloads.
                if (type.equalsIgnoreCase(confirmacion_termino_proveedor)) {
                    displayDialogTwoOptions(getResources().getString(R.string.encuesta), response, idAssistance, "exito_dos_opciones");
                } else {
                    Toast.makeText(getContext(), response, Toast.LENGTH_SHORT).show();
                    // Reloads the list so it shows the server state after the answer, which also
                    // dismisses the progress dialog.
                    onResume();
                }
            }

            @Override
            public void onFailure(String error) {
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
                onResume();
            }
        });
    }

    /**
     * Three-option dialog for the provider's arrival: yes sends "1", no sends "0", and cancel
     * closes it without sending anything.
     */
    private final void confirmacionArriboProveedor(final Noticia item) {
        new GeneralDialog(context)
                .dialogType("informativa_tres_opciones")
                .tittle(getResources().getString(R.string.confirmar_arribo))
                .message(item.getDescripcion())
                .onDialogThreeOption(new ApiRestHelper.GeneralDialogThreeOptionCallback() {
                    @Override
                    public void onPossitive() {
                        if (getActivity() != null) {
                            // Set before the answer is sent; for an id "123" the value is
                            // "show_map_tracking123".
                            BaseActivity.show_map_tracking = "show_map_tracking" + item.getId();
                        }
                        checkTheConfirmationWebservice(item.getId(), "1", confirmacion_llegada_proveedor);
                    }

                    @Override
                    public void onNegative() {
                        checkTheConfirmationWebservice(item.getId(), "0", confirmacion_llegada_proveedor);
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .show();
    }

    /**
     * Works like the arrival dialog with the finish type, whose successful answer leads to the
     * survey offer in onSuccess.
     */
    private void confirmacionTermino(final Noticia item) {
        if (getActivity() == null) {
            return;
        }
        if (isAdded()) {
            new GeneralDialog(context)
                    .dialogType("exito_tres_opciones")
                    .tittle(getResources().getString(R.string.confirmar_termino))
                    .message(item.getDescripcion())
                    .onDialogThreeOption(new ApiRestHelper.GeneralDialogThreeOptionCallback() {
                        @Override
                        public void onPossitive() {
                            if (getActivity() != null) {
                                BaseActivity.show_map_tracking = "show_map_tracking" + item.getId();
                            }
                            checkTheConfirmationWebservice(item.getId(), "1", confirmacion_termino_proveedor);
                        }

                        @Override
                        public void onNegative() {
                            checkTheConfirmationWebservice(item.getId(), "0", confirmacion_termino_proveedor);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show();
        }
    }


    /**
     * Yes and no send "1" and "0" with the given surplus type. The third option sends nothing and
     * opens the service detail screen in internal purchases mode, with the country and an empty
     * program id.
     */
    private void confirmacionExcedente(Noticia notificacion, String type) {
        new GeneralDialog(context)
                .dialogType("excedente")
                .tittle(getResources().getString(R.string.excedente_costos_dos))
                .message(notificacion.getDescripcion())
                .onDialogThreeOption(new ApiRestHelper.GeneralDialogThreeOptionCallback() {
                    @Override
                    public void onPossitive() {
                        checkTheConfirmationWebservice(notificacion.getId(), "1", type);
                    }

                    @Override
                    public void onNegative() {
                        checkTheConfirmationWebservice(notificacion.getId(), "0", type);
                    }

                    @Override
                    public void onCancel() {
                        if (getActivity() != null) {
                            Intent intent = new Intent(getActivity(), ServiceDetailActivity.class);
                            intent.putExtra(ServiceDetailActivity.INTERNAL_PURCHASES_MODULE, true);
                            intent.putExtra("country", country);
                            intent.putExtra("idProgramService", "");
                            startActivity(intent);
                        }
                    }
                })
                .show();
    }

    /**
     * Asks before opening the survey; the assistance id passed on is the notification's hidden
     * value.
     */
    private void sendSurvey(Noticia notificacion) {
        if (getContext() == null) {
            return;
        }

        new AlertDialog.Builder(getContext()).setMessage(R.string.desea_abrir_encuesta)
                .setCancelable(false)

                .setPositiveButton(R.string.si, (dialog, which) -> {
                    Intent i = new Intent(context, EncuestaActivity.class);
                    i.putExtra("idAsistencia", notificacion.getValorOculto());
                    startActivity(i);
                })
                .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    // do nothing
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();

    }

    /**
     * Builds the dialog on the UI thread. For "exito_dos_opciones", accepting saves a pending
     * survey that validateSurvey enforces on the next setup, then opens it. Both buttons reload
     * the list.
     */
    public void displayDialogTwoOptions(String tittle, String message, String idAssistance, String dialogType) {
        getActivity().runOnUiThread(() -> new GeneralDialog(context).dialogType(dialogType)
                .tittle(tittle)
                .message(message)
                .onDialogTwoOption(new ApiRestHelper.GeneralDialogTwoOptionCallback() {
                    @Override
                    public void onAccept() {
                        if (dialogType.equalsIgnoreCase("exito_dos_opciones")) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("encuesta", true);
                            editor.putString("idAsistencia", idAssistance);
                            editor.apply();

                            Intent i = new Intent(getContext(), EncuestaActivity.class);
                            i.putExtra("idAsistencia", idAssistance);
                            startActivity(i);
                        }
                        onResume();
                    }

                    @Override
                    public void onCancel() {
                        onResume();
                    }
                }).show());
    }
    //endregion

    public class GetNotification extends AsyncTask<String, Void, String> {

        /**
         * Set when the server answers with "error" true; onPostExecute then paints only if an
         * activity is attached.
         */
        Boolean serverError = false;
        String mensaje = "";
        /**
         * Captured at construction on the main thread, so comparing it with reloads later shows
         * whether a reload started after this fetch.
         */
        final int reload = reloads;

        @Override
        protected String doInBackground(String... params) {
            try {
                // A detached fragment makes no request, but onPostExecute still runs.
                if (getContext() == null) {
                    return null;
                }

                SharedPreferences prefs = getContext().getSharedPreferences("PamData", Context.MODE_PRIVATE);
                // The configured server base plus "listar_notificaciones".
                URL url = new URL(ConfigUtils.getTypeConfigurationsEnviroment(context,"type_url_server") + "listar_notificaciones");
                // Form body: offset, client key, country and beneficiary id. With incremento at 10
                // and country "MX", it begins "limitador=10&cveafiliado=" and contains
                // "&country=MX".
                String cadbuf = "limitador=" + URLEncoder.encode(String.valueOf(incremento), "UTF-8") + "&cveafiliado=" + URLEncoder.encode(cve, "UTF-8") + "&country=" + URLEncoder.encode(country, "UTF-8") + "&idbeneficiario=" + prefs.getString("idBeneficiary", "");
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setDoOutput(true);
                urlConn.setRequestMethod("POST");
                // The length is fixed in bytes before writing, so exactly this body must be
                // written.
                urlConn.setFixedLengthStreamingMode(cadbuf.getBytes().length);

                urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                PrintWriter out = new PrintWriter(urlConn.getOutputStream());
                out.print(cadbuf);
                out.close();
                StringBuilder sb = new StringBuilder();
                // Response lines are joined without separators, which JSON parsing tolerates
                // between tokens.
                Scanner inStream = new Scanner(urlConn.getInputStream());

                while (inStream.hasNextLine()) {
                    sb.append(inStream.nextLine());
                }

                JSONObject obj = new JSONObject(sb.toString());
                // Stored before the error check. The next bottom-reached fetch continues from the
                // offset the server returned, even when this response is an error, unless a reload
                // came after this fetch began.
                if (obj.has("incremento") && reload == reloads) {
                    incremento = obj.getInt("incremento");
                }
                // On success the rows come from the "notificaciones" array.
                if (!obj.getBoolean("error")) {
                    JSONArray jsonArray = obj.getJSONArray("notificaciones");
                    // The rows are added on the main thread, which reads and clears these lists,
                    // and only while no reload came after this fetch began.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (reload != reloads) {
                            return;
                        }
                        try {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject notificacion = jsonArray.getJSONObject(i);
                                // There are three row shapes. An icon with the no-coverage type
                                // uses "numero" as the hidden value, any other icon uses
                                // "idasistencia", and a row with no icon gets an empty icon URL.
                                if (notificacion.has("url_icono")) {
                                    if (notificacion.getString("tipo_msj").equals("serv_sin_cobertura")) {
                                        tituloGroup.add(notificacion.getString("titulo_notificacion"));
                                        descripcionGroup.add(notificacion.getString("mensaje"));
                                        jsonStringHiddenGroup.add(notificacion.getString("numero"));
                                        IconoNotification.add(notificacion.getString("url_icono"));
                                        fechas.add(notificacion.getString("fecha"));
                                        expands.add(false);
                                        idAsistenicas.add(notificacion.getString("idasistencia"));
                                        tipoMsj.add(notificacion.getString("tipo_msj"));
                                    } else {
                                        tituloGroup.add(notificacion.getString("titulo_notificacion"));
                                        descripcionGroup.add(notificacion.getString("mensaje"));
                                        jsonStringHiddenGroup.add(notificacion.getString("idasistencia"));
                                        IconoNotification.add(notificacion.getString("url_icono"));
                                        fechas.add(notificacion.getString("fecha"));
                                        expands.add(false);
                                        idAsistenicas.add(notificacion.getString("idasistencia"));
                                        tipoMsj.add(notificacion.getString("tipo_msj"));
                                    }
                                } else {
                                    tituloGroup.add(notificacion.getString("titulo_notificacion"));
                                    descripcionGroup.add(notificacion.getString("mensaje"));
                                    jsonStringHiddenGroup.add(notificacion.getString("idasistencia"));
                                    IconoNotification.add("");
                                    fechas.add(notificacion.getString("fecha"));
                                    expands.add(false);
                                    idAsistenicas.add(notificacion.getString("idasistencia"));
                                    tipoMsj.add(notificacion.getString("tipo_msj"));
                                }
                            }
                        } catch (JSONException e) {
                            // Rows appended before the one that failed stay in the lists.
                            e.printStackTrace();
                        }
                        // On the first load the adapter does not exist yet; paintNotification
                        // creates it afterwards over these filled lists.
                        if (notificationAdapter != null) {
                            notificationAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    mensaje = obj.getString("mensaje");
                    serverError = true;
                }
            } catch (final IOException e) {
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Both branches paint, so the progress dialog is dismissed after every fetch except a
            // server error that comes while no activity is attached.
            if (serverError) {
                if (getActivity() != null) {
                    paintNotification();
                }
            } else {
                paintNotification();
            }
            mSwipyRefreshLayout.setRefreshing(false);
        }
    }

    public void paintNotification() {
        // The first call wraps the shared lists in an adapter. Later calls only update the empty
        // state and redraw.
        showProgress(false);
        if (notificationAdapter == null) {
            notificationAdapter = new NotificationAdapter(context, tituloGroup, descripcionGroup, jsonStringHiddenGroup, IconoNotification, fechas, idAsistenicas, expands, tipoMsj);
            lista.setAdapter(notificationAdapter);
            validationListEmpty();

            // A bottom-reached fetch neither clears the lists nor increments reloads, so new rows
            // are appended after the existing ones from the offset the last response gave.
            lista.setOnBottomReachedListener(() -> new GetNotification().execute());

        } else {
            validationListEmpty();
            notificationAdapter.notifyDataSetChanged();
        }
    }

    private void validationListEmpty() {
        // The list is shown if any of these lists has entries, which, since they grow together,
        // means at least one row.
        if (validateSizeList(tituloGroup) || validateSizeList(descripcionGroup) ||
                validateSizeList(jsonStringHiddenGroup) || validateSizeList(IconoNotification) ||
                validateSizeList(fechas) || validateSizeList(idAsistenicas) || validateSizeList(tipoMsj)) {

            mEmptyViewSwitcher.setDisplayedChild(0);
            lista.setVisibility(View.VISIBLE);
        } else {
            lista.setVisibility(View.GONE);
            mEmptyViewSwitcher.setDisplayedChild(1);
        }
    }

    private boolean validateSizeList(ArrayList<String> list) {
        // True for a non-empty list.
        return list.size() != 0;
    }

    public void onConnection(Boolean state) {
        // A reload runs only when the connection comes back; false is ignored.
        if (state) {
            refreshNotifications();
        }
    }
}
