/*
 * Keeps a Socket.IO connection to a per-user notifications channel and turns each incoming message
 * into a dialog, toast, broadcast or logout, then offers a snackbar that opens the notifications
 * list. The channel name is built from stored preferences in onCreate, so the socket subscribes in
 * onResume and drops in onPause, and only a foreground screen reacts to messages. Dialog answers
 * go to checkTheConfirmationWebservice, which reports the result and refreshes the notification
 * counter through the empty hook methods that subclasses override. Network and socket state are
 * kept in static flags shared by every instance.
 */
package com.android.americanassist.afiliado.general;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.assistance.request.repository.AssistanceRepository;
import com.android.americanassist.afiliado.call.GetPhonesAndAccountsResponse;
import com.android.americanassist.afiliado.call.GetPhonesResponse;
import com.android.americanassist.afiliado.configurationapp.ApplicationConfigurationRepository;
import com.android.americanassist.afiliado.configurationapp.model.ResponseApplicationSetting;
import com.android.americanassist.afiliado.dialogs.CallDialog;
import com.android.americanassist.afiliado.dialogs.GeneralDialog;
import com.android.americanassist.afiliado.dialogs.PermissionsActivity;
import com.android.americanassist.afiliado.dialogs.UpdateDialog;
import com.android.americanassist.afiliado.general.repository.AppRepository;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.server.GPSTracker;
import com.android.americanassist.afiliado.general.services.CoordinatesService;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.login.LoginActivity;
import com.android.americanassist.afiliado.notifications.NotificationsActivity;
import com.android.americanassist.afiliado.notifications.repository.NotificationsRepository;
import com.android.americanassist.afiliado.quiz.EncuestaActivity;
import com.android.americanassist.afiliado.tracking.map.TrackingMapActivity;
import com.android.americanassist.afiliado.user.repository.UserStatusRepository;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.snackbar.Snackbar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no abstract methods. Subclasses customise it by overriding the empty hooks and by
 * setting the public fields menuR, mActivity and mRefreshTrackingCallback.
 */
public abstract class BaseActivity extends PermissionsActivity {

    static {
        // The screens redraw a fragment by detaching and attaching it in one transaction, which
        // only rebuilds its view with the fragment library's earlier state handling.
        FragmentManager.enableNewStateManager(false);
    }

    /**
     * Created in initializeWidget, so it is null until onCreate has run.
     */
    public AppRepository mAppRepository;
    public AssistanceRepository mAssistanceRepository;
    /**
     * Handle to the private "PamData" preferences. Session data is read from it throughout this
     * class, and an expired session clears it.
     */
    SharedPreferences pref;

    /**
     * Built in the constructor. It stays null if the URI cannot be parsed, and every socket method
     * here checks for null, so they then do nothing.
     */
    private Socket mSocket;
    /**
     * Created in initializeWidget. The language is set only once the engine reports a successful
     * asynchronous start.
     */
    TextToSpeech mTextToSpeech;
    /**
     * Preference key. When its stored value is true, the text of each socket message is spoken
     * aloud.
     */
    public static String NOTIFICATIONS_AUDIO = "notifications_audio_status";
    /**
     * Channel name. It is both the event the socket listens on and the value emitted with
     * "connectUser". It stays empty until initializeWidget fills it.
     */
    private String evento = "";
    String idcuenta;
    String clave;
    /**
     * Static, so one value is shared by every screen. A positive three-option answer sets it to
     * "show_map_tracking" followed by the assistance id, for example "show_map_tracking42".
     */
    public static String show_map_tracking = "";

    /**
     * The context app Activity
     *
     */
    public Activity mActivity = null;
    /**
     * Holds the activity itself. The system-service lookups in onNewMessage use it.
     */
    Context context = this;
    String mLatitude;
    String mLongitude;
    /**
     * Last notification count as text. An empty string means no pending notifications.
     */
    String mCount = "";
    String mCountry;
    String idAfiliado;
    /**
     * JSON array handed to onChangesActivities by mChangesActivitiesReceiver. It must be written
     * before the local broadcast is sent.
     */
    String dataSendMapTracking = "";
    /**
     * The control for the connection
     *
     */
    private boolean isWaitingForConnection;
    public static final String INTENT_ACTION = "message";
    public boolean displayNotifications = true;

    /**
     * The view components
     *
     */
    Snackbar mSnackbar;
    /**
     * Menu resource inflated in onCreateOptionsMenu. A subclass can assign a different id before
     * the menu is created.
     */
    public int menuR = R.menu.drawer;
    private Menu menu;

    /**
     * The Repositories
     *
     */
    NotificationsRepository mNotificationsRepository;
    /**
     * Location source. checkTracker reads it once, during initializeWidget.
     */
    GPSTracker mGpsTracker;
    /**
     * Called right after any dialog answer is sent to the webservice. setOnClickRefresh assigns
     * it.
     */
    public ApiRestHelper.TrackingRefreshCallback mRefreshTrackingCallback;


    /**
     * The constructor Method, initialize the socket
     *
     */
    public BaseActivity() {
        // The socket is created when the activity object is built, before onCreate. The URL comes
        // from ConfigUtils with a fallback, and socket("/") selects the default namespace. A
        // URISyntaxException is swallowed, which leaves mSocket null.
        try {
            mSocket = new Manager(new URI(ConfigUtils.getUrlSetting("socket_notifications", "https://notifications.example/socket.io/"))).socket("/");
        } catch (URISyntaxException e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so preferences and resources are available. It must also run
        // before onResume, because the channel name evento is set here.
        initializeWidget();
    }

    @Override
    protected void onResume() {
        // Disconnecting first forces connectSocket past its "not connected" check. The channel
        // listener is then removed and re-added exactly once, with the current evento.
        disconnectSocket();
        connectSocket();
        super.onResume();
        // The affiliate's session is rechecked on every resume. An expired one logs the user out
        // and finishes this screen.
        validateStateAffiliate();
        // Network changes reach mConfirmReceiver, which updates CONNECTED_TO_INTERNET through the
        // onConnection hooks.
        registerReceiver(mConfirmReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Listens for the local "type_notification" broadcast that onNewMessage sends while the
        // tracking map is the top activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mChangesActivitiesReceiver, new IntentFilter("type_notification"));
        viewStatusSocketNotifications();
    }

    /**
     * Attaches connect and disconnect listeners that keep the static CONNECTED_TO_SOCKET flag in
     * step with the socket and call the matching hooks.
     */
    private void viewStatusSocketNotifications() {
        if (null != mSocket) {
            mSocket.on(Socket.EVENT_CONNECT, args -> {
                BaseActivity.this.onConnectionSocketSuccess();
                BaseActivity.CONNECTED_TO_SOCKET = true;
            }).on(Socket.EVENT_DISCONNECT, args -> {
                // A socket failure is reported only while the network is believed up, so losing
                // the network does not also raise a socket error.
                if (CONNECTED_TO_INTERNET)
                    BaseActivity.this.onConnectionSocketFailure();
                BaseActivity.CONNECTED_TO_SOCKET = false;
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping the socket on pause means a screen in the background never handles channel
        // messages. Each BaseActivity instance owns its own socket.
        disconnectSocket();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The try blocks let onDestroy finish in that case.
        if (mConfirmReceiver != null) {
            try {
                unregisterReceiver(mConfirmReceiver);
            } catch (IllegalArgumentException e) {
            }
        }

        if (mChangesActivitiesReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mChangesActivitiesReceiver);
            } catch (IllegalArgumentException ignored) {
            }

        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(menuR, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requires initializeWidget to have created mTextToSpeech. It stops only speech that is in
     * progress.
     */
    protected void stopTextToSpeech() {
        if (mTextToSpeech.isSpeaking())
            mTextToSpeech.stop();
    }


    /**
     * Static and shared by all instances. It is false until the connectivity receiver first runs,
     * and only onConnectionReset and onConnectionFailure change it.
     */
    public static boolean CONNECTED_TO_INTERNET;
    /**
     * Static flag that the socket listeners and the two socket hooks set.
     */
    public static boolean CONNECTED_TO_SOCKET;

    /********* BroadCastReceivers      *********/
    BroadcastReceiver mConfirmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only CONNECTIVITY_ACTION intents are handled. ConfigUtils.checkConnection decides
            // between the reset and failure hooks.
            if (intent.getAction() != null) {
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    if (ConfigUtils.checkConnection(BaseActivity.this)) {
                        // Cleared when the network is back and set when it is lost, just before
                        // the matching hook runs.
                        isWaitingForConnection = false;
                        BaseActivity.this.onConnectionReset();
                    } else {
                        isWaitingForConnection = true;
                        BaseActivity.this.onConnectionFailure();
                    }
                }
            }
        }
    };

    BroadcastReceiver mChangesActivitiesReceiver = new BroadcastReceiver() {
        // Ignores the intent's contents and forwards this instance's dataSendMapTracking, which
        // onNewMessage fills before broadcasting.
        @Override
        public void onReceive(Context context, Intent intent) {
            BaseActivity.this.onChangesActivities(dataSendMapTracking);
        }
    };

    /*************************************************************/

    public void onConnectionReset() {
        // The internet flag is set only here and in onConnectionFailure, so an override that skips
        // super leaves the flag unchanged.
        BaseActivity.CONNECTED_TO_INTERNET = true;
    }


    public void onConnectionFailure() {
        BaseActivity.CONNECTED_TO_INTERNET = false;
    }

    /**
     * Sets the flag again, right before the connect listener sets it itself.
     */
    public void onConnectionSocketSuccess() {
        BaseActivity.CONNECTED_TO_SOCKET = true;
    }

    public void onConnectionSocketFailure() {
        BaseActivity.CONNECTED_TO_SOCKET = false;
    }

    /**
     * Fades the view out over 3000 ms, then makes it GONE so it no longer takes up layout space.
     */
    public void slideDown(final View v) {
        YoYo.with(Techniques.FadeOut).duration(3000)
                .onEnd(animator -> v.setVisibility(View.GONE))
                .playOn(v);
    }

    /**
     * Makes the view VISIBLE when the 700 ms fade-in starts, so the animation can be seen.
     */
    public void slideUp(final View v) {
        YoYo.with(Techniques.FadeIn).duration(700)
                .onStart(animator -> v.setVisibility(View.VISIBLE))
                .playOn(v);
    }

    private void initializeWidget() {
        pref = getSharedPreferences("PamData", Context.MODE_PRIVATE);
        // Fallback values apply when nothing is stored: country "CO", affiliate "0", client and
        // account "1".
        this.mCountry = pref.getString("country", "CO");
        idAfiliado = pref.getString("idafiliado", "0");
        clave = pref.getString("cliente", "1");
        idcuenta = pref.getString("idcuenta", "1");
        mGpsTracker = new GPSTracker(getBaseContext());
        // Fills mLatitude and mLongitude once, and only if the tracker can get a location.
        checkTracker(this.mGpsTracker);
        // A beneficiary gets a channel from a configured format with the country and beneficiary
        // id. Anyone else gets a four-part name; with all defaults that is
        // "notifications__CO__1__0__1".
        if (pref.getBoolean("isBeneficiary", false)) {
            evento = String.format(ConfigUtils.getTypeConfigurationsEnviroment(context, ConfigUtils.TYPE_CONFIG_BENEFICIARY), mCountry, pref.getString("idBeneficiary", ""));
        } else {
            evento = String.format("notifications__%s__%s__%s__%s", mCountry, idcuenta, idAfiliado, clave);
        }
        Log.e("Debug", "channel evento: " + evento);
        // The repositories take the base context.
        mNotificationsRepository = new NotificationsRepository(getBaseContext());
        mAppRepository = new AppRepository(getBaseContext());
        mAssistanceRepository = new AssistanceRepository(getBaseContext());
        // TextToSpeech starts asynchronously. Until the callback reports SUCCESS, the default
        // language is not applied.
        mTextToSpeech = new TextToSpeech(getApplicationContext(), status -> {
            if (status == TextToSpeech.SUCCESS) {
                mTextToSpeech.setLanguage(Locale.getDefault());
            }
        });
    }


    /**
     * Disconnect the socket and avoid leaks
     *
     */
    public void disconnectSocket() {
        // The message listener is removed even while the socket still connects, so a resume never
        // adds it twice.
        if (mSocket != null) {
            if (mSocket.connected()) mSocket.disconnect();
            mSocket.off(evento, onNewMessage);
        }
    }


    /**
     * Connect the socket of the channel
     *
     */
    public void connectSocket() {
        // Runs only when not already connected. The channel listener is attached before connect so
        // no message is missed, and the "connectUser" emit tells the server which channel this
        // client wants.
        if (mSocket != null && !mSocket.connected()) {
            try {
                mSocket.on(evento, onNewMessage);
                viewStatusSocketNotifications();
                mSocket.connect();
                mSocket.emit("connectUser", evento);
            } catch (IllegalStateException e) {
                // An IllegalStateException from the socket is only logged, and the screen carries
                // on without live notifications.
                e.printStackTrace();
            }

        }
    }

    /**
     * Access the channel and parse the message
     *
     */
    private Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            // All handling moves to the UI thread because it touches views, dialogs, toasts and
            // the snackbar.
            BaseActivity.this.runOnUiThread(() -> {
                try {
                    // The first argument must be a JSON string. Parse errors and missing required
                    // keys fall to the JSONException catch below.
                    String json = (String) args[0];
                    JSONObject data = new JSONObject(json);
                    Log.e("Debug", "BaseActivity channel: " + data.toString());
                    // A subclass that sets mActivity gets only an updateView("", "") call and a
                    // sound. All routing below is skipped.
                    if (mActivity == null) {
                        // getString throws when a key is absent, so a message lacking "tipo_msj"
                        // or "idbeneficiario" stops here with no hooks called.
                        updateView(data.getString("tipo_msj"), data.getString("idbeneficiario"));
                        updateViewMessage(data.getString("tipo_msj"), data.getString("idbeneficiario"), data.getString("message"));
                        // optString returns "" for an absent key, so the emptiness check decides.
                        // The server count is stored and then refreshed from the notifications
                        // repository.
                        if (data.optString("num_notificaciones") != null && !data.optString("num_notificaciones").isEmpty()) {
                            mCount = data.optString("num_notificaciones");
                            fillNumberNotifications();
                        }
                        String typeNotification = data.getString("tipo_msj");
                        // Required even for types that only show a toast. A message without
                        // "idasistencia" is dropped at this point.
                        String idAssistance = data.getString("idasistencia");
                        String message = data.getString("message");
                        // QUEUE_FLUSH drops any speech still queued, so only the newest message is
                        // read out.
                        if (pref.getBoolean(BaseActivity.NOTIFICATIONS_AUDIO, false)) {
                            mTextToSpeech.speak(message, TextToSpeech.QUEUE_FLUSH, null);
                        }
                        // Arrival confirmation. If the top activity of the first running task is
                        // the tracking map, the map receives the data by local broadcast.
                        // Otherwise a three-option dialog asks for confirmation.
                        if (typeNotification.equalsIgnoreCase("conf_llegada_proveedor")) {
                            ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
                            // getRunningTasks(1) returns at most one task, and get(0) takes it.
                            String activityName = am.getRunningTasks(1).get(0).topActivity.getClassName();
                            if (activityName.equalsIgnoreCase(TrackingMapActivity.class.getCanonicalName())) {

                                JSONArray ja = new JSONArray();
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("type_notification", "arrival_assistance");
                                jsonObject.put("message", message);
                                jsonObject.put("assistance_id", idAssistance);
                                ja.put(jsonObject);

                                // Must be set before the broadcast, because
                                // mChangesActivitiesReceiver passes this field, not intent extras,
                                // to onChangesActivities. Example:
                                // [{"type_notification":"arrival_assistance","message":"...","assistance_id":"42"}].
                                dataSendMapTracking = ja.toString();
                                LocalBroadcastManager.getInstance(BaseActivity.this).sendBroadcast(new Intent("type_notification"));
                            } else {
                                // The last argument is the notification type that
                                // checkTheConfirmationWebservice later sends back with the answer.
                                displayDialogThreeOptions(getResources().getString(R.string.confirmar_arribo), message, idAssistance, "informativa_tres_opciones", "conf_llegada_proveedor");
                            }
                        } else if (typeNotification.equalsIgnoreCase("excedente_costo_asistencia_etapa2")) {
                            // The four cost-excess types and serv_sin_cobertura share the title
                            // and the "excedente" dialog style. Only the type reported to the
                            // webservice differs.
                            displayDialogThreeOptions(getResources().getString(R.string.excedente_costos_dos), message, idAssistance, "excedente", "excedente_costo_asistencia_etapa2");
                        } else if (typeNotification.equalsIgnoreCase("excedente_costo_asistencia_etapa1")) {
                            displayDialogThreeOptions(getResources().getString(R.string.excedente_costos_dos), message, idAssistance, "excedente", "excedente_costo_asistencia_etapa1");
                        } else if (typeNotification.equalsIgnoreCase("excedente_costo_maniobras")) {
                            displayDialogThreeOptions(getResources().getString(R.string.excedente_costos_dos), message, idAssistance, "excedente", "excedente_costo_maniobras");
                        } else if (typeNotification.equalsIgnoreCase("excedente_conexion_soaang")) {
                            displayDialogThreeOptions(getResources().getString(R.string.excedente_costos_dos), message, idAssistance, "excedente", "excedente_conexion_soaang");
                        } else if (typeNotification.equalsIgnoreCase("reasig_prov")) {
                            // Informational types show only a toast and need no answer.
                            displayToast(message);
                        } else if (typeNotification.equalsIgnoreCase("beneficiario_informativa")) {
                            displayToast(message);
                        } else if (typeNotification.equalsIgnoreCase("cancelar")) {
                            displayToast(message);
                        } else if (typeNotification.equalsIgnoreCase("sesion_caducada")) {
                            // Ends the session. The coordinate service stops, preferences are
                            // cleared so only user_active = "No" remains, and the login screen
                            // opens as this one finishes.
                            stopService(new Intent(getBaseContext(), CoordinatesService.class));
                            pref.edit().remove("usuario").apply();
                            pref.edit().clear().apply();
                            pref.edit().putString("user_active", "No").apply();
                            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(i);
                            finish();
                        } else if (typeNotification.equalsIgnoreCase("conf_termino_proveedor")) {
                            // Completion confirmation follows the arrival pattern with
                            // "finish_assistance". When answered by dialog, a successful
                            // webservice reply then offers the survey.
                            ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
                            String activityName = am.getRunningTasks(1).get(0).topActivity.getClassName();
                            if (activityName.equalsIgnoreCase(TrackingMapActivity.class.getCanonicalName())) {

                                JSONArray ja = new JSONArray();
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("type_notification", "finish_assistance");
                                jsonObject.put("message", message);
                                jsonObject.put("assistance_id", idAssistance);
                                ja.put(jsonObject);

                                dataSendMapTracking = ja.toString();
                                LocalBroadcastManager.getInstance(BaseActivity.this).sendBroadcast(new Intent("type_notification"));
                            } else {
                                displayDialogThreeOptions(getResources().getString(R.string.confirmar_termino), message, idAssistance, "exito_tres_opciones", "conf_termino_proveedor");
                            }
                        } else if (typeNotification.equalsIgnoreCase("asig_prov")) {
                            // The argument order differs from the three-option call: message,
                            // dialog style, title, type, assistance id.
                            displayDialogOneOptions(message, "informativa_una_opcion", getResources().getString(R.string.asignacion_del_proveedor), "asig_prov", idAssistance);
                        } else if (typeNotification.equalsIgnoreCase("asig_prov_pendiente")) {
                            displayToast(message);
                        } else if (typeNotification.equalsIgnoreCase("serv_sin_cobertura")) {
                            displayDialogThreeOptions(getResources().getString(R.string.excedente_costos_dos), message, idAssistance, "excedente", "serv_sin_cobertura");
                        } else if (typeNotification.equalsIgnoreCase(EncuestaActivity.SURVEY_NOTIFICATION)) {
                            // Survey notices open a two-option dialog whose accept button starts
                            // EncuestaActivity.
                            displayDialogTwoOptions(getResources().getString(R.string.encuesta), message, idAssistance, "exito_dos_opciones");
                        }

                        /*SIEMPRE SE EJECUTA*/

                        final Snackbar snackBar = Snackbar.make(findViewById(android.R.id.content), data.getString("message"), Snackbar.LENGTH_LONG).setAction(getString(R.string.ver), view -> {
                            Intent intent = new Intent(BaseActivity.this, NotificationsActivity.class);
                            startActivity(intent);
                        });

                        // 10000 ms replaces LENGTH_LONG. The snackbar appears for every parsed
                        // message, including types that match no branch above.
                        snackBar.setDuration(10000);
                        snackBar.setActionTextColor(getResources().getColor(R.color.white)).show();
                    } else {
                        updateView("", "");
                        final MediaPlayer ring = MediaPlayer.create(BaseActivity.this.getBaseContext(), R.raw.blop);
                        ring.start();
                    }
                } catch (JSONException e) {
                    // A JSON error only logs. Steps that already ran, such as the hooks or a shown
                    // dialog, are not undone.
                    e.printStackTrace();
                }
            });
        }
    };

    /**
     * Empty hook with no caller in this class.
     */
    public void statusBellIcon() {
    }

    /**
     * Called by fillNumberNotifications when the count is null or empty.
     */
    public void hideNotificationIcon() {
    }


    /**
     * Receives the JSON array string built in onNewMessage when the tracking map is on top.
     */
    public void onChangesActivities(String data) {
    }


    public void onRatingDialog(String data) {
    }

    /**
     * Called for every handled message. When mActivity is set, it is called with two empty
     * strings.
     */
    protected void updateView(String type, String beneficiario) {
    }

    /**
     * Called with the message type, beneficiary id and text before any routing.
     */
    protected void updateViewMessage(String type, String beneficiario, String message) {
    }

    /**
     * Called when fillNumberNotifications gets a non-empty count, including "0".
     */
    public void showNotificationIcon() {
    }

    /**
     * Posts to the UI thread and does nothing if the activity is finishing. Positive sends answer
     * "1", negative "0", and cancel sends nothing. The refresh callback runs as soon as the
     * request starts, not when it answers.
     */
    public void displayDialogThreeOptions(String title, String message, String idAssistance, String tipo_dialog, String typeNotification) {
        runOnUiThread(() -> {
            if (!isFinishing()) {
                GeneralDialog generalDialog = new GeneralDialog(BaseActivity.this)
                        .dialogType(tipo_dialog)
                        .tittle(title)
                        .message(message)
                        .onDialogThreeOption(new ApiRestHelper.GeneralDialogThreeOptionCallback() {
                            @Override
                            public void onPossitive() {
                                BaseActivity.show_map_tracking = "show_map_tracking" + idAssistance;
                                BaseActivity.this.checkTheConfirmationWebservice(idAssistance, "1", typeNotification);
                                mRefreshTrackingCallback.onRefresh();
                            }

                            @Override
                            public void onNegative() {
                                BaseActivity.this.checkTheConfirmationWebservice(idAssistance, "0", typeNotification);
                                mRefreshTrackingCallback.onRefresh();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                generalDialog.show();
            }
        });
    }

    /**
     * Accept acts only for the "exito_dos_opciones" style. It stores the survey flag and
     * assistance id in preferences, then opens EncuestaActivity with the id as an extra.
     */
    public void displayDialogTwoOptions(String title, String message, String idAssistance, String tipo_dialog) {
        runOnUiThread(() -> {
            if (!isFinishing()) {
                GeneralDialog generalDialog = new GeneralDialog(BaseActivity.this)
                        .dialogType(tipo_dialog)
                        .tittle(title)
                        .message(message)
                        .onDialogTwoOption(new ApiRestHelper.GeneralDialogTwoOptionCallback() {
                            @Override
                            public void onAccept() {
                                if (tipo_dialog.equalsIgnoreCase("exito_dos_opciones")) {
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putBoolean("encuesta", true);
                                    editor.putString("idAsistencia", idAssistance);
                                    editor.apply();
                                    Intent intentEncuesta = new Intent(getBaseContext(), EncuestaActivity.class);
                                    intentEncuesta.putExtra("idAsistencia", idAssistance);
                                    startActivity(intentEncuesta);
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                generalDialog.show();
            }
        });
    }

    /**
     * Same dialog, but the caller's callback handles both buttons.
     */
    public void displayDialogTwoOptionsCallback(String title, String message, String type, ApiRestHelper.GeneralDialogTwoOptionCallback callback) {
        runOnUiThread(() -> {
            if (!isFinishing()) {
                GeneralDialog generalDialog = new GeneralDialog(BaseActivity.this)
                        .dialogType(type)
                        .tittle(title)
                        .message(message)
                        .onDialogTwoOption(callback);
                generalDialog.show();
            }
        });
    }

    /**
     * The single button sends an empty answer and then calls the refresh callback.
     */
    public void displayDialogOneOptions(String message, String tipo_dialog, String title, String typeNotification, String idAssistance) {
        runOnUiThread(() -> {
            if (!isFinishing()) {
                GeneralDialog generalDialog = new GeneralDialog(BaseActivity.this)
                        .dialogType(tipo_dialog)
                        .tittle(title)
                        .message(message)
                        .onDialogOneOption(() -> {
                            // Single-option dialogs send an empty answer to the webservice.
                            BaseActivity.this.checkTheConfirmationWebservice(idAssistance, "", typeNotification);
                            mRefreshTrackingCallback.onRefresh();
                        });
                generalDialog.show();
            }
        });
    }

    /**
     * Uses this activity as the toast context.
     */
    public void displayToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * @param message message to be displayed in snackbar
     * @param show,    show button on snackbar
     * @param button,  button success text
     */
    public void displaySnackBarWithAction(String message, boolean show, String button, int duration, ApiRestHelper.GeneralDialogTwoOptionCallback callback) {
        // Nothing is shown unless message passes ConfigUtils.validateString. The snackbar stays
        // indefinitely until its action runs or hideSnackBar dismisses it.
        if (ConfigUtils.validateString(message)) {
            mSnackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);


            // The action button appears only when show is true and button passes validateString.
            // callback must then be non-null.
            if (show) {
                if (ConfigUtils.validateString(button)) {
                    mSnackbar.setAction(button, view -> {
                        mSnackbar.dismiss();
                        // The action dismisses the snackbar, rechecks the affiliate session, then
                        // hands control to the caller.
                        validateStateAffiliate();
                        callback.onAccept();
                    });
                }
            }
            mSnackbar.show();
        }
    }

    /**
     * Show snackbar with custom view
     */
    public void showSnackBarCustomNoConnection() {
        // No-connection bar with empty text and an inflated custom layout placed first in the
        // snackbar. The height of 48 is in raw pixels.
        mSnackbar = Snackbar.make(findViewById(android.R.id.content), "", Snackbar.LENGTH_INDEFINITE);

        Snackbar.SnackbarLayout snackBarView = (Snackbar.SnackbarLayout) mSnackbar.getView();
        mSnackbar.getView().getLayoutParams().height = 48;

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.custom_snackbar, null);

        snackBarView.setPadding(0, 0, 0, 0);
        snackBarView.addView(customView, 0);
        mSnackbar.show();
    }

    /**
     * Shows only a message that passes validateString, for the given Snackbar duration.
     */
    public void displaySnackBar(String message, int duration) {
        if (ConfigUtils.validateString(message)) {
            mSnackbar = Snackbar.make(findViewById(android.R.id.content), message, duration);
            mSnackbar.show();
        }
    }

    /**
     * Dismisses only the most recent snackbar stored in mSnackbar.
     */
    public void hideSnackBar() {
        if (mSnackbar != null && mSnackbar.isShown())
            mSnackbar.dismiss();
    }

    /**
     * Sends the answer through AssistanceManager with the stored country, defaulting to "". On
     * success, a completion confirmation offers the survey with the server message and other types
     * show a toast. Then the counter refreshes.
     */
    public void checkTheConfirmationWebservice(String idAssistance, String answer, String type) {
        new AssistanceManager(getBaseContext(), type).getWebserviceOfAssistanceInProcess(idAssistance, pref.getString("country", ""), answer, new ApiRestHelper.AssistanceManagerCallback() {
            @Override
            public void onSuccess(String message) {
                if (type.equalsIgnoreCase("conf_termino_proveedor")) {
                    displayDialogTwoOptions(getResources().getString(R.string.encuesta), message, idAssistance, "exito_dos_opciones");
                } else {
                    Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
                }
                fillNumberNotifications();
            }

            @Override
            public void onFailure(String message) {
                // A non-empty failure message for a completion confirmation opens an urgent dialog
                // whose accept starts call(). A null or empty message gives only the generic error
                // toast and skips the counter refresh.
                if (message != null && !message.isEmpty()) {
                    if (type.equalsIgnoreCase("conf_termino_proveedor")) {
                        displayDialogTwoOptionsCallback("", message, "urgente_dos_opciones", new ApiRestHelper.GeneralDialogTwoOptionCallback() {
                            @Override
                            public void onAccept() {
                                call();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    } else {
                        Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
                    }
                    fillNumberNotifications();
                } else {
                    Toast.makeText(getBaseContext(), R.string.error_desconocido, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void fillNumberNotifications() {
        // Queries with the stored client, beneficiary and country values. The country defaults to
        // null here.
        mNotificationsRepository.getCounterNotifications(pref.getString("cliente", "0"), pref.getString("idBeneficiary", ""), pref.getString("country", null), new ApiRestHelper.NotificationsCountCallback() {
            @Override
            public void onSuccess(String count) {
                // Null or "" hides the icon. Any other text shows it, so "3" and also "0" show it.
                mCount = count;
                if (BaseActivity.this.mCount == null) {
                    hideNotificationIcon();
                } else if (!BaseActivity.this.mCount.equalsIgnoreCase("")) {
                    showNotificationIcon();
                } else {
                    hideNotificationIcon();
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Fetches the phone list and shows the call dialog.
     */
    public void call() {
        consultWsPhone();
    }

    private void consultWsPhoneAndAccount() {
        mAppRepository.getPhones(pref.getString("country", ""), pref.getString("idcuenta", "0"), new ApiRestHelper.GetPhonesAndAccountsCallback() {
            @Override
            public void onSuccess(GetPhonesAndAccountsResponse serviceResponse) {
                runOnUiThread(() -> displayDialogWithPhonesAndAccounts(serviceResponse));
            }

            @Override
            public void onFailure(String error) {
                Toast.makeText(BaseActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void consultWsPhone() {
        // Uses the stored country and account, with defaults "CO" and "0". A failure shows the
        // server's error text as a toast.
        mAppRepository.getOnlyPhones(pref.getString("country", "CO"), pref.getString("idcuenta", "0"), new ApiRestHelper.GetPhonesCallback() {
            @Override
            public void onSuccess(GetPhonesResponse serviceResponse) {
                displayDialogWithPhones(serviceResponse);
            }

            @Override
            public void onFailure(String error) {
                Toast.makeText(BaseActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showDialogCustom(GetPhonesResponse serviceResponse) {
        final MaterialDialog mDialog = new MaterialDialog.Builder(this)
                .customView(R.layout.custom_service, true)
                .build();

        final View customView = mDialog.getCustomView();

        Button button_pay = customView.findViewById(R.id.button_pay_internal);
        TextView textViewTitle = customView.findViewById(R.id.textViewTitle);
        TextView textView_message = customView.findViewById(R.id.textView_message);

        button_pay.setVisibility(View.GONE);
        textView_message.setVisibility(View.GONE);

        Button aceptar_costo = customView.findViewById(R.id.aceptar_costo);
        Button cancelar_servicio = customView.findViewById(R.id.cancelar_servicio);

        textViewTitle.setText(R.string.contacto_telefonico);
        aceptar_costo.setText(R.string.llamar_call_center);
        cancelar_servicio.setText(R.string.cancelar);

        aceptar_costo.setOnClickListener(view -> {
            Uri number = Uri.parse("tel:" + serviceResponse.numberGeneral);
            Intent callIntent = new Intent(Intent.ACTION_CALL, number);
            if (ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.no_se_puede_ejecutar_la_accion, Toast.LENGTH_SHORT).show();
            } else {
                startActivity(callIntent);
            }
        });

        cancelar_servicio.setOnClickListener(view -> {
            mDialog.dismiss();
        });
        mDialog.show();
    }

    private void displayDialogWithPhonesAndAccounts(GetPhonesAndAccountsResponse serviceResponse) {
        runOnUiThread(() -> {
            if (!isFinishing()) {
                GeneralDialog generalDialog = new GeneralDialog(BaseActivity.this);
                generalDialog.dialogType("list");
                generalDialog.list(serviceResponse.numbersAccountsResponses);
                generalDialog.tittle(getString(R.string.contacto_telefonico));
                generalDialog.message("");
                generalDialog.cancelable(true);
                generalDialog.onDialogList((CallDialog.CallListener) this::requestCallPermissions);
                generalDialog.onDialogOneOption(() -> requestCallPermissions(serviceResponse.numberEmergency));
                generalDialog.show();
            }
        });
    }

    /**
     * Never asks for the permission. Without CALL_PHONE it shows a toast, otherwise ACTION_CALL
     * dials the number directly.
     */
    public void requestCallPermissions(String phone) {
        if (ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, R.string.no_se_puede_ejecutar_la_accion, Toast.LENGTH_SHORT).show();
        } else {
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            startActivity(callIntent);
        }
    }

    private void displayDialogWithPhones(GetPhonesResponse serviceResponse) {
        // Picking a phone goes through askForPermission from PermissionsActivity. Granted places
        // the call; denied, or a SecurityException while dialling, shows an explanatory snackbar.
        CallDialog dialog = new CallDialog(BaseActivity.this, serviceResponse, phone -> {
            PermissionsActivity.PermissionListener listener = new PermissionsActivity.PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    try {
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        startActivity(callIntent);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        // The snackbar anchors to the first child of the content view, not the
                        // content view itself.
                        Snackbar.make(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), R.string.permiso_mensaje_llamada, Snackbar.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onPermissionDenied() {
                    Snackbar.make(findViewById(android.R.id.content), R.string.permiso_de_llamada_necesario, Snackbar.LENGTH_LONG).show();
                }
            };
            askForPermission(Manifest.permission.CALL_PHONE, null, listener);
        });
        dialog.show();
    }

    /**
     * @param country       String country code
     * @param affiliateId   String id of the affiliate
     * @param beneficiaryId String id of the beneficiary
     * @param accountId     String id of the account
     * @param callback      interface to the return
     */
    public void configurationApp(String country, String affiliateId, String beneficiaryId, String accountId, ApiRestHelper.AppConfigurationCallback callback) {
        // An empty country or affiliateId returns without calling callback, so the caller gets no
        // response. A null argument throws.
        if (country.isEmpty()) return;

        if (affiliateId.isEmpty()) return;

        // The callback goes to the repository unchanged, so any result comes from there.
        mAppRepository.getConfigurationApp(country, affiliateId, beneficiaryId, accountId, callback);
    }

    /**
     * On an expired session it shows the server message, clears preferences leaving user_active =
     * "No", stops the coordinate service, opens login and finishes. A valid session does nothing.
     */
    public void validateStateAffiliate(){
        UserStatusRepository userState = new UserStatusRepository(getBaseContext());
        userState.getStateAffiliate(new ApiRestHelper.GetUserStateCallback() {
            @Override
            public void onExpiredSession(String message) {
                Toast.makeText(BaseActivity.this, message, Toast.LENGTH_LONG).show();
                pref.edit().remove("usuario").apply();
                pref.edit().clear().apply();
                pref.edit().putString("user_active", "No").apply();
                Intent i = new Intent(getBaseContext(), LoginActivity.class);
                stopService(new Intent(  BaseActivity.this,CoordinatesService.class));
                startActivity(i);
                finish();
            }

            @Override
            public void onSuccess(String message) {

            }
        });
    }

    public void validateVersionApp(ApiRestHelper.VersionsResponseCallback callback){
        // Asks the server whether this version must (onUpdate) or may (onSuggestion) be updated.
        new ApplicationConfigurationRepository(this).appVersionRepository(new ApiRestHelper.GeneralResponseCallback<ResponseApplicationSetting>() {
            @Override
            public void onSuccess(ResponseApplicationSetting response) {
                // Any other value goes to onSuccess unchanged, including null, since
                // "obligatoria".equals(null) is false. Both failure paths call onFailure without
                // the error text.
                if ("obligatoria".equals(response.getUpdateType()))
                    callback.onUpdate(response.getMessage(), response.getUpdateDate());
                else if ("sugerida".equals(response.getUpdateType()))
                    callback.onSuggestion(response.getMessage(), response.getUpdateDate());
                else
                    callback.onSuccess(response.getUpdateType());
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure();
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }


    /**
     * Not posted to the UI thread and skipped while finishing, so callers must run on the UI
     * thread. block is passed to the dialog to control whether the user can continue.
     */
    public void displayRequireUpdate(String message, Boolean block, String date, UpdateDialog.OnContinueWithProcesses listenerCustom){
        if (!isFinishing()) {
            UpdateDialog updateDialog = new UpdateDialog(BaseActivity.this, this);
            updateDialog.message(message);
            updateDialog.block(block);
            updateDialog.date(date);
            updateDialog.setListenerCustom(listenerCustom);
            updateDialog.show();
        }
    }

    /**
     * Leaves mLatitude and mLongitude unchanged (null on first call) when no location is
     * available. Otherwise it stores both as decimal strings.
     */
    public void checkTracker(GPSTracker gpsTracker) {
        if (gpsTracker.canGetLocation()) {
            mLatitude = String.valueOf(gpsTracker.getLatitude());
            mLongitude = String.valueOf(gpsTracker.getLongitude());
        }
    }

    /**
     * The stored callback runs after every answer from a three-option or one-option dialog.
     */
    public void setOnClickRefresh(ApiRestHelper.TrackingRefreshCallback callback) {
        mRefreshTrackingCallback = callback;
    }
}
