/*
 * Shows a live map for one assistance: the affiliate's spot, the provider's moving position and an
 * optional workshop, plus two drawn routes, distance, time and provider details. onStart reads the
 * ids from preferences and the launching intent. onResume asks a new presenter for map data, which
 * comes back through displayInformationAssistance into fillInformation and drawMarker. A socket.io
 * connection joins a tracking channel, whose state messages go to the presenter through
 * validateStateAssistance, and a provider-coordinates channel, whose points are queued and
 * animated one at a time. A connectivity receiver and socket events update a status banner and
 * reload the data after reconnection.
 */
package com.android.americanassist.afiliado.tracking.map;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.assistance.request.repository.CancelAssistanceRepository;
import com.android.americanassist.afiliado.dialogs.GeneralDialog;
import com.android.americanassist.afiliado.general.AssistanceManager;
import com.android.americanassist.afiliado.general.BaseActivity;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.general.utils.DialogUtils;
import com.android.americanassist.afiliado.general.utils.Functions;
import com.android.americanassist.afiliado.quiz.EncuestaActivity;
import com.android.americanassist.afiliado.tracking.TrackingEvents;
import com.android.americanassist.afiliado.tracking.model.ProviderLocation;
import com.android.americanassist.afiliado.tracking.model.TrackingMapResponse;
import com.android.americanassist.afiliado.user.repository.UserRepository;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.koushikdutta.ion.Ion;

import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the map-ready callback and as the contract view. The presenter reports back through
 * displayInformationAssistance, isLoading and displayError, while the GoogleMap arrives on its own
 * through onMapReady.
 */
public class TrackingMapActivity extends BaseActivity implements OnMapReadyCallback, TrackingMapContract.View {

    /**
     * Type keys passed to drawMarker. Only POINT_PROVIDER takes the animated path; the other keys
     * become markers stored in hashMapMarker under their title.
     */
    String POINT_AFFILIATE = "ubicacion_afiliado";
    String POINT_WORKSHOP = "ubicacion_destino";
    String POINT_PROVIDER = "ubicacion_proveedor";
    String mIdAffiliate;
    String mIdBeneficiary;
    String mCountry;
    /**
     * Socket channel names, built in initWidget from preferences and intent ids. onPause uses the
     * same names to detach the listeners.
     */
    String eventTracking;
    /**
     * Keys read from each notification object in onChangesActivities, and the two notification
     * types it acts on.
     */
    public static final String TYPE_NOTIFICATION = "type_notification";
    public static final String ASSISTANCE_ID = "assistance_id";
    public static final String MESSAGE = "message";
    public static final String ARRIVAL_ASSISTANCE = "arrival_assistance";
    public static final String FINISH_ASSISTANCE = "finish_assistance";
    String eventCoordsProv;
    String nameProvider;
    String idProvider;
    String idContact;
    String idAssistance;
    String nameTechnician;
    SharedPreferences pref;
    /**
     * The single provider marker. putMarker replaces it, and the animation moves it in place.
     */
    Marker mMarkerProvider;
    MaterialDialog mMaterialProgressBar;
    /**
     * A value of (0,0) means no provider position yet. drawMarker then places the marker directly
     * instead of animating. refreshInformation resets it to that value when the provider changes.
     */
    LatLng lastProviderPosition;
    /**
     * List index whose marker putMarker takes off the map before it adds a new provider marker.
     */
    int POSITION_MARKER_PROVIDER = 1;
    /**
     * True while a provider animation is running. New points are only queued until it is cleared.
     */
    boolean markerOffsetStatus;
    /**
     * Queue of from/to position pairs. Entries are flagged as read once animated and are never
     * removed.
     */
    ArrayList<ProviderLocation> mArrayListProviderCoordinates;
    List<Marker> mListMarkers;
    /**
     * Index where fillListWithCoordinates resumes scanning, so entries already read are not
     * checked again.
     */
    int lastPositionListMarker;
    Handler mHandlerThread;
    String mPhoto;
    String stateAssistance;
    String latitudeProvider;
    String longitudeProvider;
    /**
     * Non-provider markers, keyed by title, so a redraw with the same title replaces the old
     * marker.
     */
    HashMap <String,Marker> hashMapMarker = new HashMap<>();
    /**
     * Set by the socket connect and disconnect events. The ping handler rejoins and reloads while
     * it is false.
     */
    boolean socket_is_connected;
    Context context = this;
    TextView mStateConnectWirelessTextView;
    TextView mStateConnectSocketTextView;
    ImageView mStateRefreshDataImageView;
    /**
     * Set when connectivity is lost, so that only the first connected broadcast afterwards
     * triggers onConnectionReset.
     */
    boolean isWaitingForConnection;
    TextView mDistanceAssistanceTextView;
    TextView mTimeAssistanceTextView;
    CardView mDeleteCardView;
    TextView mNameProviderTextView;
    ImageView mPhotoProviderImageView;
    MapView mMapAssistanceMapView;
    GoogleMap googleMap;
    /**
     * Slots 0 and 1 hold the border and line of route1; slots 2 and 3 hold those of route2.
     */
    Polyline[] polylines = new Polyline[4];
    TextView mTechnicianNameTextView;
    /**
     * Once true, updateCameraMap does nothing. drawMarker sets it after handling the first
     * provider point.
     */
    public boolean isCameraupdated = false;
    ConstraintLayout mDirecionNotFoundConstraintLayout;
    CardView mLocationCardView;
    UserRepository mUserRepository;

    TrackingMapContract.Presenter mPresenter;

    // Socket
    private Socket mSocket;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_seguimiento_map);

        // FLAG_LAYOUT_NO_LIMITS lets the window's layout extend past the screen decorations, so
        // the map can fill the whole display.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        TextView title = findViewById(R.id.textViewTitleView);
        ImageView back = findViewById(R.id.imageViewIcon);
        ImageView callNumber = findViewById(R.id.imageViewCall);

        back.setOnClickListener(view -> finish());
        title.setText(R.string.seguimiento);
        mDistanceAssistanceTextView = findViewById(R.id.textView12);
        mTimeAssistanceTextView = findViewById(R.id.textView14);
        mTechnicianNameTextView = findViewById(R.id.text_view_technician_name);
        mNameProviderTextView = findViewById(R.id.textView17);
        mDeleteCardView = findViewById(R.id.card_view_delete);
        mLocationCardView = findViewById(R.id.card_view_my_location);
        mPhotoProviderImageView = findViewById(R.id.imageView5);
        mMapAssistanceMapView = findViewById(R.id.mi_mapa);
        mDirecionNotFoundConstraintLayout = findViewById(R.id.constraint_information_not_found);
        toolbar = findViewById(com.addiuva.afiliado.R.id.toolbar);
        try {
            // The socket URL comes from configuration, with a default. On a malformed URI mSocket
            // stays null, and connectWithTheChannels checks for null before using it.
            mSocket = new Manager(new URI(ConfigUtils.getUrlSetting("socket_map", "https://socket-server.example/socket.io/"))).socket("/");
        } catch (URISyntaxException uriSyntaxException) {
            // pass
        }
        // MapView needs its host's lifecycle calls forwarded. onCreate, onResume, onPause and
        // onDestroy each pass theirs on.
        mMapAssistanceMapView.onCreate(savedInstanceState);

        setOnClickRefresh(this::finish);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Preferences must load before initWidget, because initWidget builds the channel names
        // from mCountry, mIdAffiliate and mIdBeneficiary.
        initPreferences();
        initWidget();
    }

    @Override
    protected void onResume() {
        // Both branches end with a data refresh and a socket join. The refresh creates mPresenter,
        // which the tracking listener needs, before the socket is joined.
        super.onResume();

        // Closes the screen when show_map_tracking equals "show_map_tracking" followed by this
        // assistance id. Otherwise it listens for connectivity changes and resumes the map.
        if (show_map_tracking.equalsIgnoreCase("show_map_tracking" + this.idAssistance)) {
            this.finish();
        } else {
            // Registered on each resume and unregistered in onDestroy. The catch there covers the
            // case where the finish branch never registered it.
            registerReceiver(mConfirmReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

            validateStateAffiliate();

            // Map
            mMapAssistanceMapView.onResume();
        }
        // refresh maps
        refreshInformationMapTracking(idProvider, idContact);

        // Socket
        connectWithTheChannels();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapAssistanceMapView.onDestroy();

        if (mConfirmReceiver != null) {
            try {
                unregisterReceiver(mConfirmReceiver);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapAssistanceMapView.onPause();
        // Disconnecting and removing both channel listeners leaves the socket unconnected and
        // without them. The next onResume then passes the connected check in
        // connectWithTheChannels and adds exactly one of each again.
        mSocket.disconnect();
        mSocket.off(eventTracking, onNewMessageTracking);
        mSocket.off(eventCoordsProv, onNewMessageCoor);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The context is wrapped with the chosen locale before super runs, so every resource
        // lookup in this activity resolves in that language.
        String lan = ConfigUtils.getLanguage(base);
        super.attachBaseContext(ConfigUtils.setLocale(this, lan, false, base));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        //on complete draw maps
        mUserRepository.registerMapLoaded(getString(R.string.seguimiento_s));
        // googleMap is assigned only here. Markers and polylines drawn by fillInformation and
        // drawMarker go onto this object.
        this.googleMap = googleMap;
        seeMap();
    }

    /**
     * Socket callbacks arrive off the UI thread, so the work is moved to it. args[0] must be a
     * JSON string with estado, id_asistencia, idproveedor and idcontacto. A missing key throws
     * JSONException, and the message is then dropped after the stack trace.
     */
    private Emitter.Listener onNewMessageTracking = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(() -> {
                JSONObject data;
                try {
                    data = new JSONObject((String) args[0]);

                    validateStateAssistance(data.getString("estado"), data.getString("id_asistencia"), idAssistance, data.getString("idproveedor"), data.getString("idcontacto"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        }
    };

    private Emitter.Listener onNewMessageCoor = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(() -> {
                JSONObject data;
                try {
                    data = new JSONObject((String) args[0]);

                    LatLng auxiliarLocation;
                    // The "ubicacion" array holds latitude at index 0 and longitude at index 1;
                    // for example, [19.43, -99.13] becomes LatLng(19.43, -99.13).
                    auxiliarLocation = new LatLng(data.getJSONArray("ubicacion").getDouble(0)
                            , data.getJSONArray("ubicacion").getDouble(1));

                    drawMarker(auxiliarLocation, getString(R.string.ubicacion_proveedor), POINT_PROVIDER);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        }
    };

    @Override
    public void isLoading(boolean loading) {
        // A dialog shown on a finishing activity has no valid window, so loading changes are
        // ignored once finish has been called.
        if (isFinishing()) {
            return;
        }
        if (loading) {
            mMaterialProgressBar.show();
        } else {
            mMaterialProgressBar.dismiss();
        }
    }

    @Override
    public void displayError(String error) {
        // The dialog's only option closes the activity, so a failed data load always ends the
        // screen.
        if (context != null) {
            runOnUiThread(() -> new GeneralDialog(context)
                    .dialogType("urgente")
                    .tittle(getString(R.string.datos_no_encontrados))
                    .message(error)
                    .onDialogOneOption(TrackingMapActivity.this::finish)
                    .show());
        }
    }

    @Override
    public void setPresenter(TrackingMapContract.Presenter pPresenter) {
        mPresenter = pPresenter;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        if (pItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(pItem);
    }

    @Override
    public void onConnectionReset() {
        // Shows the connected banner and reloads the map data, because updates were missed while
        // the device was offline.
        super.onConnectionReset();
        mStateConnectWirelessTextView.setVisibility(View.VISIBLE);
        mStateConnectWirelessTextView.setBackgroundColor(getResources().getColor(R.color.conectionColor));
        mStateConnectWirelessTextView.setText(R.string.internet_conectado);
        slideDown(mStateConnectWirelessTextView);
        refreshInformationMapTracking(idProvider, idContact);
    }

    @Override
    public void onConnectionFailure() {
        // Hides the banner and sets it to the disconnected color and message before sliding it up.
        super.onConnectionFailure();
        mStateConnectWirelessTextView.setVisibility(View.GONE);
        mStateConnectWirelessTextView.setBackgroundColor(getResources().getColor(R.color.disconnectColor));
        mStateConnectWirelessTextView.setText(R.string.verifique_la_conexion_a_internet);
        slideUp(mStateConnectWirelessTextView);
    }

    @Override
    public void onChangesActivities(String data) {
        super.onChangesActivities(data);
        // data is a JSON array of notifications. Arrival notices open a three-option dialog that
        // confirms through "conf_llegada_proveedor"; finish notices use "conf_termino_proveedor".
        // Other types are ignored. A malformed element stops the rest of the loop through the
        // catch.
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(data);
            String message;
            String type;
            String assistance_id;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                message = object.getString(MESSAGE);
                assistance_id = object.getString(ASSISTANCE_ID);
                type = object.getString(TYPE_NOTIFICATION);
                if (type.equalsIgnoreCase(ARRIVAL_ASSISTANCE)) {
                    displayDialogLocal(getResources().getString(R.string.confirmar_arribo), message, assistance_id, "informativa_tres_opciones", "conf_llegada_proveedor");
                } else if (type.equalsIgnoreCase(FINISH_ASSISTANCE)) {
                    displayDialogLocal(getResources().getString(R.string.confirmar_termino), message, assistance_id, "exito_tres_opciones", "conf_termino_proveedor");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void displayInformationAssistance(TrackingMapResponse pTrackingModel) {
        // Provider fields are stored first, because fillInformation reads nameProvider,
        // nameTechnician and mPhoto from the fields rather than from its parameters.
        latitudeProvider =  pTrackingModel.latitude;
        longitudeProvider = pTrackingModel.longitude;
        mPhoto = pTrackingModel.photo;
        nameProvider = pTrackingModel.nameProvider;
        nameTechnician =  pTrackingModel.nameContact;
        mDirecionNotFoundConstraintLayout.setVisibility(View.GONE);
        fillInformation( pTrackingModel.latitudeAssistance, pTrackingModel.longitudeAssistance,
                latitudeProvider, longitudeProvider, pTrackingModel.latitudeWorkshop, pTrackingModel.longitudeWorkshop,
                pTrackingModel.route1, pTrackingModel.route2 , pTrackingModel.time , pTrackingModel.distance );
    }


    // ******  CONNECTION SOCKET  *******
    // Reception of channels

    private void connectWithTheChannels() {
        if (mSocket != null) {
            // Listeners are added only when not connected. Repeated calls from onResume, ping or
            // the refresh button therefore do not stack duplicate handlers on a live socket.
            if (!mSocket.connected()) {
                mSocket.on(eventTracking, onNewMessageTracking);
                mSocket.on(eventCoordsProv, onNewMessageCoor);
                mSocket.connect();
                // Joins both channels, as the list and BaseActivity do with theirs.
                mSocket.emit("connectUser", eventTracking);
                mSocket.emit("connectUser", eventCoordsProv);
                // Attaches the connection-state listeners. stateSocketMap guards against adding
                // them twice.
                stateSocketMap();
            }
        }
    }

    private void fillInformation(String latitudeAffiliate, String longitudeAffiliate,
                                 String latitudeProvider, String longitudeProvider,
                                 String latitudeWorkshop, String longitudeWorkshop,
                                 String route1, String route2,
                                 String time, String distance) {

        // All ten values must be non-null, or nothing at all is updated. Empty strings pass this
        // check and only skip their own marker.
        if (latitudeAffiliate!= null && longitudeAffiliate != null && latitudeProvider!= null
                && longitudeProvider != null && latitudeWorkshop!= null && longitudeWorkshop!= null
                && route1!= null && route2!= null && time!= null && distance!= null) {

            if (!latitudeAffiliate.isEmpty() && !longitudeAffiliate.isEmpty()) {
                // runOnUiThread runs the drawing at once when already on the UI thread and posts
                // it otherwise.
                runOnUiThread(() -> drawMarker(new LatLng(Double.parseDouble(latitudeAffiliate), Double.parseDouble(longitudeAffiliate)),
                        getString(R.string.ubicacion_asistencia), POINT_AFFILIATE));
            }

            if (!latitudeProvider.isEmpty() && !longitudeProvider.isEmpty()) {
                runOnUiThread(() -> drawMarker(new LatLng(Double.parseDouble(latitudeProvider), Double.parseDouble(longitudeProvider)),
                        getString(R.string.ubicacion_proveedor), POINT_PROVIDER));

            }

            // Without workshop coordinates, the not-found panel appears only in the crane-arrival
            // state. The toast shows only when both coordinates are empty.
            if (!latitudeWorkshop.isEmpty() && !longitudeWorkshop.isEmpty()) {
                runOnUiThread(() -> drawMarker(new LatLng(Double.parseDouble(latitudeWorkshop), Double.parseDouble(longitudeWorkshop)),
                        getString(R.string.ubicacion_taller), POINT_WORKSHOP));
            } else {
                if (stateAssistance.equalsIgnoreCase(TrackingEvents.ASSISTANCE_CRANE_ARRIVAL)) {
                    if (latitudeWorkshop.equalsIgnoreCase("") && longitudeWorkshop.equalsIgnoreCase("")) {
                        Toast.makeText(this, R.string.direccion_taller_no_encontrada, Toast.LENGTH_SHORT).show();
                    }
                    mDirecionNotFoundConstraintLayout.setVisibility(View.VISIBLE);
                }
            }

            //Remove polyline
            for (Polyline line : polylines) {
                if (line != null)
                    line.remove();
            }
            polylines = new Polyline[4];

            // Each route is drawn twice: first a 15-wide line in the border color, then an 11-wide
            // line on top, which gives an outline. A null result from getPolylineRoute skips that
            // route.
            if (Functions.getPolylineRoute(route1, getColorPolylineRoutes(1)) != null) {
                polylines[0] = (googleMap.addPolyline(Functions.getPolylineRoute(route1, getColorPolylineRoutes(3))));//border
                polylines[1] = (googleMap.addPolyline(Functions.getPolylineRoute(route1, getColorPolylineRoutes(1))));
            }
            if (Functions.getPolylineRoute(route2, getColorPolylineRoutes(2)) != null) {
                polylines[2] = (googleMap.addPolyline(Functions.getPolylineRoute(route2, getColorPolylineRoutes(4))));  //border
                polylines[3] = (googleMap.addPolyline(Functions.getPolylineRoute(route2, getColorPolylineRoutes(2))));
            }

            // Distance and time are replaced only with non-empty values, so earlier figures stay
            // visible otherwise.
            if (distance != null && time != null && !distance.isEmpty() && !time.isEmpty()) {
                mDistanceAssistanceTextView.setText(distance);
                mTimeAssistanceTextView.setText(time);
            }
            mNameProviderTextView.setText(!nameProvider.isEmpty() ? nameProvider : "");
            mTechnicianNameTextView.setText(!nameTechnician.isEmpty() ? nameTechnician : "");
            // Ion loads the photo asynchronously into the view.
            Ion.with(getBaseContext()).load(mPhoto).intoImageView(mPhotoProviderImageView);
        }
    }

    /**
     * A new presenter is created on every call. The check uses the fields idProvider and
     * idContact, and the request uses the parameters; refreshInformation stores its new ids in
     * the fields first. If any of the four values fails validateString, the activity finishes.
     */
    public void refreshInformationMapTracking(String pIdProvider, String pIdContact) {
        setPresenter(new TrackingMapPresenter(getBaseContext(), this));
        if (ConfigUtils.validateString(mCountry) && ConfigUtils.validateString(idAssistance)
                && ConfigUtils.validateString(idProvider) && ConfigUtils.validateString(idContact)) {
            mPresenter.getAssistanceDataForTheMap(mCountry, idAssistance, pIdProvider, pIdContact);
        } else {
            Toast.makeText(this, getString(R.string.intentalo_de_nuevo), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void stateSocketMap() {
        // The socket keeps these listeners across reconnects, so they are attached once ("ping"
        // marks them; the Manager adds a "connect" listener of its own).
        if (mSocket != null && !mSocket.hasListeners("ping")) {
            // These listeners only log. The ping, connect and disconnect handlers below drive the
            // UI.
            mSocket.on("reconnecting", args -> Log.e("Debug", "EVENT_RECONNECTING: Conectando   " + Arrays.toString(args)))
                    .on("reconnect_failed", args -> Log.e("Debug", "EVENT_RECONNECT_FAILED: " + Arrays.toString(args)))
                    .on("reconnect_error", args -> Log.e("Debug", "EVENT_RECONNECT_ERROR:    " + Arrays.toString(args)))
                    .on("connecting", args -> Log.e("Debug", "EVENT_CONNECTING: " + Arrays.toString(args)))
                    .on("connect_timeout", args -> Log.e("Debug", "EVENT_CONNECT_TIMEOUT: " + Arrays.toString(args)))
                    .on("message", args -> Log.e("Debug", "EVENT_MESSAGE: " + Arrays.toString(args)))
                    .on("connect_error", args -> Log.e("Debug", "EVENT_CONNECT_ERROR: " + Arrays.toString(args)))
                    .on("ping", args -> runOnUiThread(() -> {
                        // A ping while flagged disconnected means the link is back, so it rejoins
                        // the channels and reloads the data.
                        if (!socket_is_connected) {
                            connectWithTheChannels();
                            refreshInformationMapTracking(idProvider, idContact);
                        }
                    }))
                    .on(Socket.EVENT_CONNECT, args -> runOnUiThread(() -> {
                        // On connect, shows the connected banner, hides the refresh icon and
                        // reloads the data so that updates missed while disconnected appear.
                        socket_is_connected = true;
                        mStateConnectWirelessTextView.setVisibility(View.VISIBLE);
                        mStateRefreshDataImageView.setVisibility(View.GONE);
                        mStateConnectWirelessTextView.setBackgroundColor(getResources().getColor(R.color.conectionColor));
                        mStateConnectWirelessTextView.setText(R.string.conectado_socket);
                        slideDown(mStateConnectWirelessTextView);
                        refreshInformationMapTracking(idProvider,idContact);
                    }))
                    .on(Socket.EVENT_DISCONNECT, args -> {
                        // Reacts only while CONNECTED_TO_INTERNET is set. A lost internet link is
                        // reported by the connectivity banner instead. It shows the refresh icon
                        // and the unstable real-time message.
                        if (CONNECTED_TO_INTERNET) {
                            runOnUiThread(() -> {
                                socket_is_connected = false;
                                mStateConnectWirelessTextView.setVisibility(View.GONE);
                                mStateRefreshDataImageView.setVisibility(View.VISIBLE);
                                mStateConnectWirelessTextView.setBackgroundColor(getResources().getColor(R.color.disconnectColor));
                                mStateConnectWirelessTextView.setText(getString(R.string.conexion_tiempo_real_inestable));
                                slideUp(mStateConnectWirelessTextView);
                            });
                        }
                    });
        }
    }

    /**
     * Reports every broadcast without a connection as a failure. A connected broadcast acts only
     * after a failure, so one with no prior failure, such as the one delivered right after
     * registration, does nothing.
     */
    BroadcastReceiver mConfirmReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction() != null) {
                if ((intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))) {
                    if (ConfigUtils.checkConnection(context)) {
                        if (isWaitingForConnection) {
                            isWaitingForConnection = false;
                            onConnectionReset();
                        }
                    } else {
                        isWaitingForConnection = true;
                        onConnectionFailure();
                    }
                }
            }
        }
    };

    /**
     * Three-option confirmation dialog. Cancel does nothing; positive sends "1" and negative sends
     * "0" to the confirmation webservice of the given type.
     */
    private void displayDialogLocal(String title, String message, String assistanceId, String type, String typeWebservice) {
        runOnUiThread(() ->
                new GeneralDialog(context).dialogType(type)
                        .tittle(title)
                        .message(message)
                        .onDialogThreeOption(new ApiRestHelper.GeneralDialogThreeOptionCallback() {
                            @Override
                            public void onCancel() {
                            }
                            @Override
                            public void onPossitive() {
                                // "1" is sent on the positive option and "0" on the negative one.
                                checkTheConfirmationWebserviceLocal(assistanceId,"1", typeWebservice);
                            }
                            @Override
                            public void onNegative() {
                                checkTheConfirmationWebserviceLocal(assistanceId, "0", typeWebservice);
                            }
                        }).show());
    }

    /**
     * The country comes from preferences. After any success, and after a failure that carries a
     * message, the notification count is refreshed. An empty or null failure message only shows a
     * generic toast.
     */
    public void checkTheConfirmationWebserviceLocal(String assistance_id, String state, String type) {
        // Type refers to the type of notification socket
        new AssistanceManager(getBaseContext(), type).getWebserviceOfAssistanceInProcess(assistance_id, pref.getString("country", ""), state, new ApiRestHelper.AssistanceManagerCallback() {
            @Override
            public void onSuccess(String message) {
                // A confirmed finish leads to the survey dialog. Any other confirmation shows the
                // message, and it closes this screen if it concerns the assistance shown here.
                if (type.equalsIgnoreCase("conf_termino_proveedor")) {
                    displayDialogTwoOptionsLocal(getResources().getString(R.string.encuesta), message, assistance_id, "exito_dos_opciones");
                } else {
                    Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
                    if (assistance_id.equalsIgnoreCase(idAssistance)) {
                        TrackingMapActivity.this.finish();
                    }
                }
                fillNumberNotifications();
            }

            @Override
            public void onFailure(String message) {
                if (message == null || message.isEmpty()) {
                    Toast.makeText(getBaseContext(), R.string.error_desconocido, Toast.LENGTH_SHORT).show();
                } else {
                    // A failed finish confirmation offers a dialog whose accept option runs
                    // call(). Other failures only show a toast.
                    if (type.equalsIgnoreCase("conf_termino_proveedor")) {
                        displayDialogTwoOptionsCallback("", message, "urgente_dos_opciones",
                                new ApiRestHelper.GeneralDialogTwoOptionCallback() {
                                    @Override
                                    public void onCancel() {
                                    }
                                    @Override
                                    public void onAccept() {
                                        call();
                                    }
                                });
                    } else {
                        Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
                    }
                    fillNumberNotifications();
                }
            }
        });
    }

    /**
     * Accepting passes this dialog's type on to viewRankingTestScore. Only "exito_dos_opciones"
     * opens the survey there.
     */
    public void displayDialogTwoOptionsLocal(String title, String message, String assistance_id, String type) {
        runOnUiThread(() ->
                new GeneralDialog(context)
                        .dialogType(type)
                        .tittle(title)
                        .message(message)
                        .onDialogTwoOption(new ApiRestHelper.GeneralDialogTwoOptionCallback() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onAccept() {
                                viewRankingTestScore(type, assistance_id);
                            }
                        }).show());
    }

    /**
     * Opens the satisfaction survey of the assistance whose end was just confirmed, storing it as
     * pending like the other confirmation paths do.
     */
    public void viewRankingTestScore(String type, String assistanceId) {
        if (type.equalsIgnoreCase("exito_dos_opciones")) {
            SharedPreferences.Editor editor = pref.edit();
            // apply writes the flags asynchronously, and the survey starts without waiting for the
            // write.
            editor.putBoolean("encuesta", true);
            editor.putString("idAsistencia", assistanceId);
            editor.apply();
            startActivity(new Intent(this, EncuestaActivity.class).putExtra("idAsistencia", assistanceId));
        }
    }

    private void initPreferences(){
        // All values come from the "PamData" preferences file. The country defaults to empty and
        // both ids default to "0".
        pref = getSharedPreferences("PamData",MODE_PRIVATE);
        //Pam Country
        mCountry  = pref.getString("country","");
        //get uid
        mIdAffiliate = pref.getString("idafiliado", "0");
        //Beneficiary ID API
        mIdBeneficiary = pref.getString("idBeneficiary", "0");
    }

    private void initWidget() {

        // fillInDataInTheView must run before the channel names are built, because eventCoordsProv
        // needs idAssistance from the intent.
        setSupportActionBar(toolbar);

        viewButtonCancelInsideMap();
        fillInDataInTheView();

        // For example, country "mx", affiliate "12" and beneficiary "3" give
        // "seguimiento__mx__12__3".
        eventTracking = String.format("seguimiento__%s__%s__%s", mCountry, mIdAffiliate, mIdBeneficiary);
        String nameSocketLocation = ConfigUtils.getTypeConfigurationsEnviroment(context, "type_tracking_map");
        // The configured pattern is filled with the assistance id first and the country second.
        eventCoordsProv = String.format(nameSocketLocation, idAssistance, mCountry);

        mStateConnectWirelessTextView = findViewById(R.id.textViewStateConnectWireless);
        mStateConnectSocketTextView = findViewById(R.id.textViewStateConnectSocket);
        mStateRefreshDataImageView = findViewById(R.id.imageViewRefresh);

        // onStart runs again after each return to the screen, so the map is requested only while
        // it has not arrived.
        if (googleMap == null) {
            mMapAssistanceMapView.getMapAsync(this);
        }

        // Each start resets the tracking state: the provider counts as unplaced and the queue,
        // marker list and scan index start empty.
        lastProviderPosition = new LatLng(0, 0);

        mArrayListProviderCoordinates = new ArrayList<>();

        mListMarkers = new ArrayList<>();

        mHandlerThread = new Handler();

        markerOffsetStatus = false;

        lastPositionListMarker = 0;

        mUserRepository = new UserRepository(this);

        mMaterialProgressBar = DialogUtils.getProgressBar(this, getString(R.string.cargando));
        // The progress dialog cannot be dismissed by the user; only isLoading(false) closes it.
        mMaterialProgressBar.setCancelable(false);

        mLocationCardView.setOnClickListener(v -> { });
    }

    private void viewButtonCancelInsideMap() {
        // Asks for a cancellation reason; the false argument to input disallows empty input. On
        // success the response message is shown and the screen closes; on failure the message is
        // shown and the screen stays open.
        mDeleteCardView.setVisibility(View.VISIBLE);
        mDeleteCardView.setOnClickListener(v -> new MaterialDialog.Builder(TrackingMapActivity.this)
                .content(R.string.cancelar_asistencia)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .negativeText(getString(R.string.cancelar))
                .input(getString(R.string.motivo_cancelacion_asistencia), null, false, (dialog, input) -> {
                })
                .onPositive((dialog, which) -> new CancelAssistanceRepository(getBaseContext())
                        .sendResponseCancelAssistance(idAssistance,
                                dialog.getInputEditText() != null ? dialog.getInputEditText().getText().toString(): "",
                                new ApiRestHelper.GeneralCallback(){

                            @Override
                            public void onSuccess(String message) {
                                displayToast(message);
                                TrackingMapActivity.this.finish();
                            }

                            @Override
                            public void onFailure(String errorMessage) {
                                displayToast(errorMessage);
                            }
                        }))
                .show());
    }

    private void fillInDataInTheView() {
        // Without extras the fields keep their previous values, which are null on first start.
        if (getIntent().getExtras() == null)
            return;

        stateAssistance = getIntent().getExtras().getString("state");
        nameProvider = getIntent().getExtras().getString("proveedor");
        idProvider = getIntent().getExtras().getString("idproveedor");
        mPhoto = getIntent().getExtras().getString("foto");
        idContact = getIntent().getExtras().getString("idcontacto");
        idAssistance = getIntent().getExtras().getString("idseguimiento");

        Ion.with(this).load(mPhoto)
                .intoImageView(mPhotoProviderImageView);

        mNameProviderTextView.setText(nameProvider);
        mTechnicianNameTextView.setText(nameTechnician);
        // Tapping the photo opens it enlarged in a dialog.
        mPhotoProviderImageView.setOnClickListener(v -> imageMyProvider());
    }

    private void imageMyProvider() {
        // The custom layout holds a zoomable PhotoView and an OK button. A null photo still opens
        // the dialog, but with a toast and no image.
        MaterialDialog dialog = new MaterialDialog.Builder(TrackingMapActivity.this)
                .customView(R.layout.custom_view_detail_image, true)
                .build();
        View view = dialog.getCustomView();

        Button btnOk = view.findViewById(R.id.btnOk);
        PhotoView mImageViewDescription = view.findViewById(R.id.imageViewDescription);

        btnOk.setOnClickListener(v -> dialog.dismiss());

        if (mPhoto != null) {
            mImageViewDescription.setBackgroundColor(Color.parseColor("#FFFFFF"));
            Ion.with(getBaseContext()).load(mPhoto)
                    .intoImageView(mImageViewDescription);
        } else {
            Toast.makeText(context, R.string.no_se_puede_visualizar_detalle_imagen, Toast.LENGTH_SHORT).show();
        }

        dialog.show();
    }

    /**
     * Draws a marker on a map depending on location
     */
    final void drawMarker(final LatLng platLng, final String title, final String typePoint) {
        // The first provider point, when the stored position has a zero coordinate, is placed
        // directly. Later points animate only when more than 20 m from the last accepted one; for
        // example, a 15 m move leaves the stored position unchanged, so small drifts add up until
        // they pass 20 m.
        if (typePoint.equalsIgnoreCase(POINT_PROVIDER)) {
            if (lastProviderPosition.latitude != 0 && lastProviderPosition.longitude != 0) {
                if (platLng != lastProviderPosition) {
                    // Only activate if the provider has moved more than 20m from its position
                    float distanceTwoPoints = getDistancBetweenTwoPoints(lastProviderPosition.latitude, lastProviderPosition.longitude, platLng.latitude, platLng.longitude);
                    if (distanceTwoPoints > 20) {
                        LatLng previousPosition = lastProviderPosition;
                        lastProviderPosition = platLng;
                        manageSubprocess(previousPosition, platLng);
                    }
                }
            } else {
                lastProviderPosition = platLng;
                putMarker(platLng);
            }
            // After the first provider point, isCameraupdated stays true, so later updateCameraMap
            // calls do nothing and the user's pan and zoom are kept.
            updateCameraMap();
            isCameraupdated = true;
        } else {
            try {
                // Removes any marker with the same title first, so each refresh replaces the
                // affiliate or workshop marker instead of adding another.
                if (hashMapMarker.containsKey(title)) {
                    hashMapMarker.get(title).remove();
                    hashMapMarker.remove(title);
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
            MarkerOptions markerOptions = new MarkerOptions(); //Create marker
            markerOptions.title(title);
            if (typePoint.equalsIgnoreCase(POINT_AFFILIATE)) {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_icon_user));
            } else if (typePoint.equalsIgnoreCase(POINT_WORKSHOP)) {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_icon_workshop));
            } else {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_icon_user));
            }
            markerOptions.position(platLng);
            Marker mMarker = googleMap.addMarker(markerOptions); // Mark add map
            hashMapMarker.put(title, mMarker);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // The new marker joins mListMarkers, which the camera fitting uses, only when the
            // assistance or workshop marker exists.
            if (hashMapMarker.containsKey(getResources().getString(R.string.ubicacion_asistencia))) {
                builder.include(hashMapMarker.get(getResources().getString(R.string.ubicacion_asistencia)).getPosition());
                addMarkerList(mMarker); // send the marker to the array
            }
            if (hashMapMarker.containsKey(getResources().getString(R.string.ubicacion_taller))) {
                builder.include(hashMapMarker.get(getResources().getString(R.string.ubicacion_taller)).getPosition());
                addMarkerList(mMarker); // send the marker to the array
            }
            updateCameraMap();
        }
    }


    // Method allows to move the camera to show all the markers included in the map
    private void updateCameraMap() {
        // Fits the camera only while no provider point has been handled and at least one marker is
        // listed. Null markers are skipped.
        if (!isCameraupdated) {
            if (mListMarkers == null || mListMarkers.size() == 0) {
                return;
            }

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (Marker marker : mListMarkers) {
                if (marker != null) {
                    builder.include(marker.getPosition());
                }
            }

            LatLngBounds bounds = builder.build();

            // The padding is 20% of the screen width, e.g. 1080 px gives 216 px.
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            int padding = (int) ((screenWidth) * 0.20);//Add a margin on map
            // The variant with explicit width and height can be used before the map view has been
            // laid out.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, screenWidth, screenHeight, padding);

            googleMap.animateCamera(cu);
        }
    }

    private void seeMap() {
        // Map setup errors of this one kind are logged instead of closing the activity.
        try {
            addMapOptions();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void addMapOptions() {
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Without either location permission, the map keeps its type but shows no my-location
        // layer. No permission is requested here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        googleMap.setMyLocationEnabled(true);
    }

    /**
     * Codes 1 and 2 give 11-wide route lines; codes 3 and 4 give 15-wide border lines. Any other
     * code gives width 12 in the first route color. For example, code 3 returns a geodesic
     * width-15 line in color_route_three.
     */
    public PolylineOptions getColorPolylineRoutes(int nroColor) {
        PolylineOptions mPolylineOptions = new PolylineOptions().geodesic(true);
        float weight;
        if (nroColor == 1 || nroColor == 2) {
            weight = 11f;
        } else if (nroColor == 3 || nroColor == 4) {
            weight = 15f;
        } else {
            weight = 12f;
        }
        mPolylineOptions = mPolylineOptions.width(weight);
        if (nroColor == 1) {
            mPolylineOptions = mPolylineOptions.color(getResources().getColor(R.color.color_route_one));
        } else if (nroColor == 2) {
            mPolylineOptions = mPolylineOptions.color(getResources().getColor(R.color.color_route_two));
        } else if (nroColor == 3) {
            mPolylineOptions = mPolylineOptions.color(getResources().getColor(R.color.color_route_three));
        } else if (nroColor == 4) {
            mPolylineOptions = mPolylineOptions.color(getResources().getColor(R.color.color_route_four));
        } else {
            mPolylineOptions = mPolylineOptions.color(getResources().getColor(R.color.color_route_one));
        }
        return mPolylineOptions;
    }

    public void validateStateAssistance(String state, String assistanceId, String idAssistance, String idProvide, String idContact) {
        // The presenter decides from the state and both ids which callback to fire. The field
        // idAssistance is shadowed here by the parameter.
        mPresenter.getAssistanceState(state, assistanceId, idAssistance, idProvide, idContact, new ApiRestHelper.CallbackForTrackingActions() {
            @Override
            public void finishActivity() {
                TrackingMapActivity.this.finish();
            }
            @Override
            public void refreshInformation(String idProvide, String idContact) {
                // Resetting to (0,0) makes the new provider's first point be placed without
                // animation. The fields are updated before the refresh, which checks them.
                lastProviderPosition = new LatLng(0, 0);
                TrackingMapActivity.this.idProvider = idProvide;
                TrackingMapActivity.this.idContact = idContact;
                refreshInformationMapTracking(idProvide,idContact);
            }
            @Override
            public void dialogShow(String assistance_id, String messageRequest) {
                // Opens the arrival confirmation only for the assigned state, with the assistance
                // id appended to the message.
                if( messageRequest.equalsIgnoreCase(TrackingEvents.ASSISTANCE_ASSIGNED))
                    displayDialogLocal(getResources().getString(R.string.confirmar_arribo),
                            getString(R.string.por_favor_confirme_llegada_proveedor_estado_por_seguimiento)+"  "+assistance_id,
                            assistance_id, "informativa_tres_opciones", "conf_llegada_proveedor");
            }
        });
    }

    // Calculates the distance between two points
    private float getDistancBetweenTwoPoints(double lat1, double lon1, double lat2,
                                             double lon2) {

        float[] distance = new float[1];
        // distanceBetween writes the distance in meters into the first array slot.
        Location.distanceBetween(lat1, lon1, lat2, lon2, distance);
        return distance[0];
    }

    // Place the marker on the map
    private void putMarker(LatLng position) {
        // A flat marker lies on the map surface and turns with the map. The previous provider
        // marker is removed first so only one is shown.
        if (mMarkerProvider != null) {
            mMarkerProvider.remove();//Clean map marks Provider
        }
        //Create Marker and add to MAP
        mMarkerProvider = googleMap.addMarker(new MarkerOptions().position(position)
                .flat(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_icon_provider)));
        //Send a marker to the ArrayList
        removeMarkerList(POSITION_MARKER_PROVIDER);
        addMarkerList(mMarkerProvider);
    }

    // It is responsible for reading the points of movement of the marker, to store them
    // in a array and move the marker
    private void manageSubprocess(LatLng previousPosition, LatLng platLng) {
        // The move is always queued, and an animation starts only when none is running. Otherwise
        // the running animation's end picks it up.
        mArrayListProviderCoordinates.add(new ProviderLocation(previousPosition, platLng));
        if (!markerOffsetStatus) {
            fillListWithCoordinates();
        }
    }

    //Resource to extract the information from each object inside the ArrayList
    //ArrrayList contains the GPS object coordinates (points to draw the marker)
    private void fillListWithCoordinates() {
        // Read entries are skipped, each one moving the scan index forward, and the first unread
        // entry starts animating before the loop stops. For example, with entries 0 and 1 read and
        // entry 2 unread, the index moves from 0 to 2 and entry 2 animates. Once entry 2 is read,
        // the next scan steps past it.
        for (int i = lastPositionListMarker; i < mArrayListProviderCoordinates.size(); i++) {
            if (!mArrayListProviderCoordinates.get(i).getRead()) {
                addMarkerProvider(mArrayListProviderCoordinates.get(i), i);
                break;
            }
            lastPositionListMarker++;
        }
    }

    // This method is in charge send the coordinates to the function to create the marker fillListWithCoordinates()
    // check if the list is empty and mark the coordinates as read.
    private void addMarkerProvider(ProviderLocation mMarkerLocation, final int position) {
        // Blocks new starts until this animation's end callback flags the entry as read, clears
        // the block and scans for the next pending move.
        markerOffsetStatus = true;
        //Sends the coordinates where I am to the location where I should be, which indicates the marker
        drawingMarkerProvider(mMarkerLocation.getCoordinatesNewLatLng(), mMarkerLocation.getCoordinatesOldLatLng(), result -> {

            addMarkerList(mMarkerProvider);
            // Mark the coordinates as read and continue with the next pending ones
            if (mArrayListProviderCoordinates.size() > 0) {
                mArrayListProviderCoordinates.get(position).setRead(true);
                markerOffsetStatus = false;
                fillListWithCoordinates();
            }
        });
    }

    float animatedFraction;

    private void drawingMarkerProvider(final LatLng toPosition, final LatLng fromPosition, ApiRestHelper.MarkerProviderCallback pMarkerProviderCallback) {
        // Waits 2 s, then moves the marker linearly over 5 s. Latitude and longitude are each
        // blended: at fraction 0.5, going from (10, 20) to (10.002, 20.004) gives (10.001,
        // 20.002).
        mHandlerThread.postDelayed(() -> {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(5000);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(valueAnimator1 -> {

                animatedFraction = valueAnimator1.getAnimatedFraction();
                double lng = animatedFraction * toPosition.longitude + (1 - animatedFraction)
                        * fromPosition.longitude;
                double lat = animatedFraction * toPosition.latitude + (1 - animatedFraction)
                        * fromPosition.latitude;
                LatLng newPosition = new LatLng(lat, lng);
                mMarkerProvider.setPosition(newPosition);
                // Centers the icon on the position, so the marker's middle follows the
                // interpolated path.
                mMarkerProvider.setAnchor(0.5f, 0.5f);

            });

            valueAnimator.start();

            // The end listener fires the callback that lets the queue continue.
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {}

                @Override
                public void onAnimationEnd(Animator animation) {
                    pMarkerProviderCallback.onSuccess(true);
                }

                @Override
                public void onAnimationCancel(Animator animator) {}

                @Override
                public void onAnimationRepeat(Animator animator) {}
            });

        }, 2000);
    }

    public void refreshChannelMap(View view) {
        // Rejoins the channels, which does nothing while the socket is connected, and reloads the
        // map data.
        connectWithTheChannels();
        refreshInformationMapTracking(idProvider,idContact);
    }

    private void addMarkerList(Marker mMarker) {
        // Does nothing until initWidget has created the list.
        if (mListMarkers != null) {
            mListMarkers.add(mMarker);
        }
    }

    private void removeMarkerList(int position) {
        if (mListMarkers == null || mListMarkers.size() == 0) {
            return;
        }

        // Takes the marker at that index off the map but leaves it in the list. An index past the
        // end is ignored; for example, with one listed marker, index 1 does nothing.
        if (position < mListMarkers.size()) {
            if (mListMarkers.get(position) != null) {
                mListMarkers.get(position).remove();
            }
        }
    }
}
