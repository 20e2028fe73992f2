/*
 * Runs the main screen: one container that swaps between cached fragment instances, a bottom bar
 * whose four handled tabs lead to plans, tracking, notifications and configurations, and a top bar
 * with title, back and call icons. initializeWidget builds the cached fragments and picks the
 * first screen from the launch extras. Later switches go through setFragment, and putFragment also
 * keeps the checked tab in step. The field fragment records the logical screen; onBackPressed and
 * changeConnectionStatusToCurrentFragment compare its class name to pick the parent screen or to
 * pass on connection state. Connection callbacks show or fade a status banner, and logout wipes
 * stored session data and returns to login.
 */
package com.android.americanassist.afiliado.general;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.assistance.family.ItemFamilyFragment;
import com.android.americanassist.afiliado.assistance.plansgrid.PlanGridFragment;
import com.android.americanassist.afiliado.assistance.request.PlaceAutoCompleteWebservice;
import com.android.americanassist.afiliado.assistance.servicesgrid.view.ItemServiceFragment;
import com.android.americanassist.afiliado.beneficiary.BeneficiaryFragment;
import com.android.americanassist.afiliado.detailAssistance.DetailAssistanceFragment;
import com.android.americanassist.afiliado.dialogs.GeneralDialog;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.services.CoordinatesService;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.history.ServiceHistoryFragment;
import com.android.americanassist.afiliado.login.LoginActivity;
import com.android.americanassist.afiliado.notifications.NotificationLayout;
import com.android.americanassist.afiliado.notifications.NotificationsActivity;
import com.android.americanassist.afiliado.payment.internal.ShoppingListFragment;
import com.android.americanassist.afiliado.perfil.ProfileFragment;
import com.android.americanassist.afiliado.tracking.list.TrackingFragment;
import com.android.americanassist.afiliado.user.repository.UserRepository;
import com.android.americanassist.afiliado.vehicle.VehiclesActivity;
import com.android.americanassist.afiliado.vehicle.VehiclesFragment;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import java.util.HashMap;

/**
 * Fragments and helpers call back into this activity through DrawerCallback and the other listener
 * interfaces. Several view and fragment fields are static so other classes can reach them through
 * the class. Because they are reassigned on every onCreate, they point at the views of the newest
 * instance.
 */
public class DrawerActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.OnConnectionFailedListener,
        PlaceAutoCompleteWebservice.PlaceWebserviceListener,
        ApiRestHelper.DrawerCallback {
    /**
     * These strings serve as fragment tags in the container and as back-stack names. setFragment
     * compares them without regard to case to decide whether the back icon is shown.
     */
    public static String VIEW_HISTORY = "vista_historial";
    public static final String VIEW_HISTORY_LIST = "view_history_list";
    public static String VIEW_PLANS = "vista_planes";
    public static String VIEW_NOTIFICATION = "vista_notificaciones";
    public static String VIEW_TRACKING = "vista_seguimiento";
    public static String VIEW_FAMILIES = "vista_familias";
    public static String VIEW_CONFIGURATIONS = "vista_configuraciones";
    public static String VIEW_BENEFICIARY = "vista_beneficiarios";
    public static String VIEW_VEHICLE = "vista_vehiculos";
    public static String VIEW_DETAIL_HISTORY = "vista_detalle_historial";
    public static String VIEW_SHOPPING = "vista_compras";
    /**
     * This is the logical current screen, set by callers before they switch. It can differ from
     * currentFragment, which only setFragment updates.
     */
    public Fragment fragment = null;
    /**
     * This is the connection banner. Every callback checks it for null because the layout lookup
     * may find no such view.
     */
    TextView mStateConnectWirelessTextView;
    static DrawerLayout drawer;
    FragmentManager fragmentManager;
    /**
     * This is the instance last committed by setFragment. The next switch hides it and shows the
     * new one.
     */
    Fragment currentFragment;
    ServiceHistoryFragment mServiceHistoryFragment;
    ItemFamilyFragment mItemFamilyFragment;
    /**
     * This is replaced on each initializeWidget, so other classes reading it see the instance of
     * the latest activity.
     */
    public static PlanGridFragment mPlanGridFragment;
    VehiclesFragment mVehiclesFragment;
    public VehiclesFragment vehiclesFragment;
    TrackingFragment mTrackingFragment;
    public static GenericFragment mGenericFragment;
    ItemServiceFragment mItemServiceFragment;
    BeneficiaryFragment mBeneficiaryFragment;
    ProfileFragment mProfileFragment;
    NotificationLayout mNotificationFragment;
    ShoppingListFragment mShoppingFragment;
    BottomNavigationView mBottomNavigationView;
    Menu menuBottomNavigationView;
    LinearLayout mlinearLayoutBottom;
    /**
     * These are assigned in setActionBarCustom, which must run before setFragment or paintMain,
     * both of which touch them.
     */
    public static TextView mTitleTextView;
    public static ImageView mBackImageView;
    public static ImageView mCallImageView;

    public static TextView mEventAvailableTextView;
    UserRepository mUserRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means the framework restores no saved
        // fragments. The container is always rebuilt from scratch by initializeWidget.
        super.onCreate(null);
        setContentView(R.layout.activity_drawer);
        // validateView runs first, so a launch from a new notification starts
        // NotificationsActivity on top while this activity still builds its own first screen
        // underneath.
        validateView();
        initializeWidget();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadUserInformation();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // When fragment is null the press does nothing at all, and super is not called.
        if (fragment != null) {
            // The back icon is shown first. Branches that land on a tab root hide it again,
            // because setFragment sets its visibility from the tag.
            mBackImageView.setVisibility(View.VISIBLE);
            // If the view in the container is tagged with the ItemFamilyFragment class name, the
            // family screen wins over whatever fragment held.
            if (getSupportFragmentManager().findFragmentById(R.id.container)!=null &&
                    getSupportFragmentManager().findFragmentById(R.id.container).getTag()!=null &&
                    getSupportFragmentManager().findFragmentById(R.id.container).getTag().equalsIgnoreCase(ItemFamilyFragment.class.getName())){
                fragment = mItemFamilyFragment;
            }

            // Each branch maps the current screen's class to its parent: family to plans, services
            // to family, detail to history, and history, beneficiary, profile or vehicles to
            // configurations. Shopping goes to family, the tab roots redisplay themselves, and any
            // other class falls through to the default system back.
            if (fragment.getClass().getName().equalsIgnoreCase(ItemFamilyFragment.class.getName())) { // Retornando desde una familia a plan
                putFragment(mPlanGridFragment, VIEW_PLANS, getString(R.string.planes), R.id.assistance);
            } else if(fragment.getClass().getName().equalsIgnoreCase(PlanGridFragment.class.getName())){ // Estando en plan
                putFragment(mPlanGridFragment, VIEW_PLANS, getString(R.string.planes), R.id.assistance);
                mBackImageView.setVisibility(View.GONE);
            } else if(fragment.getClass().getName().equalsIgnoreCase(ItemServiceFragment.class.getName())){ // Estando en servicios
                String title = getString(R.string.servicios);
                // The title comes from the stored title_families preference when it is non-empty,
                // otherwise from the generic services string.
                if(pref.getString("title_families","")!=null &&
                        !pref.getString("title_families","").equals("")){
                    title = pref.getString("title_families","");
                }
                putFragment(mItemFamilyFragment, VIEW_FAMILIES, title, R.id.assistance);
            } else if(fragment.getClass().getName().equalsIgnoreCase(TrackingFragment.class.getName())){
                putFragment(mTrackingFragment, VIEW_TRACKING, getString(R.string.servicios_activos), R.id.tracing);
            } else if(fragment.getClass().getName().equalsIgnoreCase(NotificationLayout.class.getName())){
                putFragment(mNotificationFragment, VIEW_NOTIFICATION, getString(R.string.mis_notificaciones), R.id.notification);
            } else if(fragment.getClass().getName().equalsIgnoreCase(GenericFragment.class.getName())){
                putFragment(mGenericFragment, VIEW_CONFIGURATIONS, getString(R.string.configuraciones), R.id.main);
            } else if(fragment.getClass().getName().equalsIgnoreCase(DetailAssistanceFragment.class.getName())){
                putFragment(mServiceHistoryFragment, VIEW_HISTORY, getString(R.string.historial_servicios), R.id.main);
            } else if(fragment.getClass().getName().equalsIgnoreCase(ServiceHistoryFragment.class.getName())){
                // A new GenericFragment instance is used here, not the cached mGenericFragment.
                // setFragment compares by reference, so it adds this instance as a new fragment.
                putFragment(new GenericFragment(), VIEW_CONFIGURATIONS, getString(R.string.configuraciones), R.id.main);
            } else if(fragment.getClass().getName().equalsIgnoreCase(BeneficiaryFragment.class.getName())){
                putFragment(new GenericFragment(), VIEW_CONFIGURATIONS, getString(R.string.configuraciones), R.id.main);
            } else if(fragment.getClass().getName().equalsIgnoreCase(ProfileFragment.class.getName())){
                putFragment(new GenericFragment(), VIEW_CONFIGURATIONS, getString(R.string.configuraciones), R.id.main);
            } else if(fragment.getClass().getName().equalsIgnoreCase(VehiclesFragment.class.getName())){
                putFragment(new GenericFragment(), VIEW_CONFIGURATIONS, getString(R.string.configuraciones), R.id.main);
            } else if(fragment.getClass().getName().equalsIgnoreCase(ServiceHistoryFragment.class.getName())){
                putFragment(new GenericFragment(), VIEW_CONFIGURATIONS, getString(R.string.configuraciones), R.id.main);
            } else if(fragment.getClass().getName().equalsIgnoreCase(BeneficiaryFragment.class.getName())){
                putFragment(new GenericFragment(), VIEW_CONFIGURATIONS, getString(R.string.configuraciones), R.id.main);
            } else if(fragment.getClass().getName().equalsIgnoreCase(ShoppingListFragment.class.getName())){
                // This branch goes straight to setFragment, so the checked bottom tab is not
                // updated the way putFragment would update it.
                fragment = mItemFamilyFragment;
                setFragment(fragment, "", VIEW_FAMILIES, getString(R.string.servicios));
            } else {
                super.onBackPressed();
            }
        }
    }

    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // A drawer item only closes the drawer. Returning true marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // The Play services error code is appended as a number to the localized message.
        Toast.makeText(this, getString(R.string.error_api_clien_google) + connectionResult.getErrorCode(), Toast.LENGTH_SHORT).show();
    }

    boolean socketFailing;

    @Override
    public void onConnectionSocketSuccess() {
        super.onConnectionSocketSuccess();
        // The socket callbacks switch to the main thread before touching socketFailing or any
        // view.
        DrawerActivity.this.runOnUiThread(() -> {
            socketFailing = false;
            if(mStateConnectWirelessTextView!=null){
                // The banner is made visible with the success text, then slideDown fades it out
                // over 3000 ms and sets it to GONE, so this message is only transient.
                mStateConnectWirelessTextView.setVisibility(View.VISIBLE);
                mStateConnectWirelessTextView.setBackgroundColor(getResources().getColor(R.color.conectionColor));
                mStateConnectWirelessTextView.setText(R.string.conectado_socket);
                slideDown(mStateConnectWirelessTextView);
            }
        });
    }

    @Override
    public void onConnectionSocketFailure() {
        super.onConnectionSocketFailure();
        // A socket failure is shown only while the device is online; loss of the network itself is
        // reported through onConnectionFailure.
        if (CONNECTED_TO_INTERNET) {
            DrawerActivity.this.runOnUiThread(() -> {
                // socketFailing is true while the socket is failing and false after it reconnects.
                socketFailing = true;
                if(mStateConnectWirelessTextView!=null){
                    // The banner is set to GONE first, then slideUp makes it VISIBLE when its
                    // fade-in starts, so the failure text stays on screen.
                    mStateConnectWirelessTextView.setVisibility(View.GONE);
                    mStateConnectWirelessTextView.setBackgroundColor(getResources().getColor(R.color.disconnectColor));
                    mStateConnectWirelessTextView.setText(getString(R.string.conexion_tiempo_real_inestable));
                    slideUp(mStateConnectWirelessTextView);
                }
            });
        }
    }

    @Override
    public void onConnectionReset() {
        super.onConnectionReset();
        if(mStateConnectWirelessTextView!=null){
            mStateConnectWirelessTextView.setVisibility(View.VISIBLE);
            mStateConnectWirelessTextView.setBackgroundColor(getResources().getColor(R.color.conectionColor));
            mStateConnectWirelessTextView.setText(R.string.internet_conectado);
            slideDown(mStateConnectWirelessTextView);
        }
        // The current screen is told the network is back. The failure path sends false only when
        // the banner view exists.
        changeConnectionStatusToCurrentFragment(true);
    }

    @Override
    public void onConnectionFailure() {
        super.onConnectionFailure();
        if(mStateConnectWirelessTextView!=null){
            mStateConnectWirelessTextView.setVisibility(View.GONE);
            mStateConnectWirelessTextView.setBackgroundColor(getResources().getColor(R.color.disconnectColor));
            mStateConnectWirelessTextView.setText(R.string.verifique_la_conexion_a_internet);
            slideUp(mStateConnectWirelessTextView);
            changeConnectionStatusToCurrentFragment(false);
        }
    }

    @Override
    public void logout() {
        logoutUser();
    }

    @Override
    public void stopSpeech() {
        stopTextToSpeech();
    }

    @Override
    public void changeFragment(Fragment fragment, String tag, String fragmentTag, String toolbarTitle, Integer menuItemId) {
        setFragment(fragment, tag, fragmentTag, toolbarTitle);
        if (menuItemId != null && menuItemId != -1) {
            paintMain(R.id.assistance, toolbarTitle);
        }
    }

    @Override
    protected void updateViewMessage(String action, String title, String message) {
        super.updateViewMessage(action, title, message);
        // Both action names are matched without regard to case. payment_costs shows an informative
        // dialog whose button does nothing more. payment_costs_pend opens a fresh tracking screen
        // on the tracing tab once confirmed.
        if (action.equalsIgnoreCase("payment_costs")) {
            new GeneralDialog(context)
                    .dialogType("informativa_una_opcion")
                    .tittle(getResources().getString(R.string.cost_confirmate))
                    .message(message)
                    .onDialogOneOption(() -> {
                    }).show();
        } else if (action.equalsIgnoreCase("payment_costs_pend")) {
            new GeneralDialog(context)
                    .dialogType("informativa_una_opcion")
                    .tittle(getResources().getString(R.string.cost_to_pay))
                    .message(message)
                    .onDialogOneOption(() -> {
                        putFragment(new TrackingFragment(), VIEW_TRACKING, getString(R.string.servicios_activos), R.id.tracing);
                    }).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request code 0, whatever its result code, recreates the activity, which
        // rebuilds every cached fragment and the locale.
        if (requestCode == 0) {
            recreate();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the configured language before any resource is loaded,
        // so every getString call here uses that locale.
        super.attachBaseContext(ConfigUtils.setLocale(this, ConfigUtils.getLanguage(newBase), false, newBase));
    }

    private void initializeWidget() {
        // Order matters here: the static top-bar views must exist before the first setFragment
        // call below.
        setActionBarCustom();
        fragment = null;
        fragmentManager = getSupportFragmentManager();
        mStateConnectWirelessTextView = findViewById(R.id.textViewStateConnectWireless);
        mTitleTextView = findViewById(R.id.textViewTitleView);
        drawer = findViewById(R.id.drawer_layout);
        mUserRepository = new UserRepository(context);
        fragmentCurrent = "";
        // These cached instances are what the tabs, back navigation and connection forwarding
        // reuse by reference, letting setFragment show an added fragment again instead of adding a
        // copy.
        mServiceHistoryFragment = new ServiceHistoryFragment();
        mItemFamilyFragment = new ItemFamilyFragment();
        mPlanGridFragment = new PlanGridFragment();
        mVehiclesFragment = new VehiclesFragment();
        mTrackingFragment = new TrackingFragment();
        mGenericFragment = new GenericFragment();
        mItemServiceFragment = new ItemServiceFragment();
        mProfileFragment = new ProfileFragment();
        mBeneficiaryFragment = new BeneficiaryFragment();
        mNotificationFragment = new NotificationLayout();
        /** Bottom navigation menu **/
        mBottomNavigationView = findViewById(R.id.bottom_navigation);
        menuBottomNavigationView = mBottomNavigationView.getMenu();
        // Each view is paired with a ConfigUtils color key, and personalizeViews paints them in
        // one call.
        HashMap<View, Integer> brandedViews = new HashMap<>();
        brandedViews.put(findViewById(R.id.linearLayoutTopBar), ConfigUtils.PRIMARY_COLOR);
        brandedViews.put(mTitleTextView, ConfigUtils.ACCENT_COLOR);
        brandedViews.put(mBottomNavigationView, ConfigUtils.PRIMARY_COLOR);
        ConfigUtils.personalizeViews(this, brandedViews);
        // A tapped tab hides the back icon, sets fragment and calls setFragment directly.
        // paintMain is not needed here because returning true lets the bar mark the tapped item as
        // selected.
        mBottomNavigationView.setOnNavigationItemSelectedListener(
                item -> {
                    mBackImageView.setVisibility(View.GONE);
                    switch (item.getItemId()) {
                        case R.id.notification:
                            fragment = mNotificationFragment;
                            setFragment(fragment, "", VIEW_NOTIFICATION, getString(R.string.mis_notificaciones));
                            return true;
                        case R.id.assistance:
                            fragment = mPlanGridFragment;
                            setFragment(fragment, "", VIEW_PLANS, getString(R.string.planes));
                            return true;
                        case R.id.tracing:
                            fragment = mTrackingFragment;
                            setFragment(fragment, "", VIEW_TRACKING, getString(R.string.servicios_activos));
                            return true;
                        case R.id.main:
                            fragment = mGenericFragment;
                            setFragment(fragment, "" , VIEW_CONFIGURATIONS, getString(R.string.configuraciones));
                            return true;
                        default:
                            return false;
                    }
                });

        // All preference reads in this class, including those in onBackPressed and the launch
        // branches below, depend on this assignment.
        pref = getSharedPreferences("PamData", Context.MODE_PRIVATE);
        editor = pref.edit();

        // Auto-manage with client id 0 ties the client's connection to this activity's lifecycle
        // and sends connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, 0, this)
                .addApi(LocationServices.API)
                .build();

        String isOpenNotificacion = getIntent().getStringExtra("abrir");
        boolean isOpenFragmentShoppingList = getIntent().getBooleanExtra("open_list_shopping", false);
        // The add-vehicle flag takes priority. It starts VehiclesActivity with the stored country
        // and member id and adds nothing to the container. Otherwise the order is: any non-null
        // abrir extra opens tracking, then the shopping-list flag, then plans as the default.
        if (ConfigUtils.displayAddVehicle(getApplicationContext())) {
            Intent intent = new Intent(getApplicationContext(), VehiclesActivity.class);
            intent.putExtra("country", pref.getString("country", ""));
            intent.putExtra("id_afiliado", pref.getString("idafiliado", ""));
            startActivity(intent);
        } else {
            if (isOpenNotificacion != null) {
                putFragment(new TrackingFragment(), VIEW_TRACKING, getString(R.string.servicios_activos), R.id.tracing);
            } else if (isOpenFragmentShoppingList) {
                /** Fragment de lista de compras **/
                mShoppingFragment = new ShoppingListFragment();
                fragment = mShoppingFragment;
                String titleActionBar = getString(R.string.lista_de_compras);
                if (fragment != null) {
                    setFragment(fragment, "", VIEW_SHOPPING, titleActionBar);
                    currentFragment = fragment;
                }
            } else {
                // With nothing shown yet, the plans grid is added directly instead of through
                // setFragment, skipping the detach and attach step. Its back-stack entry is named
                // VIEW_PLANS.
                fragment = mPlanGridFragment;
                String title = getString(R.string.planes);
                mTitleTextView.setText(ConfigUtils.putCapitalInitial(title));
                mBackImageView.setVisibility(View.GONE);
                FragmentTransaction ft = fragmentManager.beginTransaction();
                if (!fragment.isAdded()) {
                    ft.add(R.id.container, fragment, VIEW_PLANS);
                }
                currentFragment = fragment;
                ft.addToBackStack(VIEW_PLANS);
                ft.commit();
            }
        }
        // The base refresh action always opens a new tracking screen on the tracing tab.
        setOnClickRefresh(() -> putFragment(new TrackingFragment(), VIEW_TRACKING, getString(R.string.servicios_activos), R.id.tracing));
    }

    private void changeConnectionStatusToCurrentFragment(Boolean status) {
        // The call goes to the cached field for the matching class, not to the fragment object
        // itself. A null fragment or an unlisted class gets no notification.
        if (fragment != null) {
            if (fragment.getClass().getName().equalsIgnoreCase(ItemFamilyFragment.class.getName())) {
                mItemFamilyFragment.onConnection(status);
            } else if (fragment.getClass().getName().equalsIgnoreCase(PlanGridFragment.class.getName())) {
                mPlanGridFragment.onConnection(status);
            } else if(fragment.getClass().getName().equalsIgnoreCase(ItemServiceFragment.class.getName())){ // Estando en servicios
                mItemServiceFragment.onConnection(status);
            } else if(fragment.getClass().getName().equalsIgnoreCase(TrackingFragment.class.getName())){
                mTrackingFragment.onConnection(status);
            } else if(fragment.getClass().getName().equalsIgnoreCase(ProfileFragment.class.getName())){
                mProfileFragment.onConnection(status);
            } else if(fragment.getClass().getName().equalsIgnoreCase(NotificationLayout.class.getName())){
                mNotificationFragment.onConnection(status);
            } else if(fragment.getClass().getName().equalsIgnoreCase(GenericFragment.class.getName())){
                mGenericFragment.onConnection(status);
            } else if(fragment.getClass().getName().equalsIgnoreCase(ServiceHistoryFragment.class.getName())){
                mServiceHistoryFragment.onConnection(status);
            } else if(fragment.getClass().getName().equalsIgnoreCase(VehiclesFragment.class.getName())){
                mVehiclesFragment.onConnection(status);
            } else if(fragment.getClass().getName().equalsIgnoreCase(BeneficiaryFragment.class.getName())){
                mBeneficiaryFragment.onConnection(status);
            } else if(fragment.getClass().getName().equalsIgnoreCase(ShoppingListFragment.class.getName())){
                mShoppingFragment.onConnection(status);
            }
        }
    }

    /**
     * This is the switch used by back navigation, dialogs and refresh. It sets fragment, swaps the
     * container, then checks the tab for menuItemId. The title is written twice, once by
     * setFragment and once by paintMain, using the same formatting rule.
     */
    public void putFragment(Fragment newFragment, String fragmentTag, String toolbarTitle, int menuItemId) {
        // The manager is fetched lazily in case this is called before initializeWidget has run.
        if (fragmentManager == null)
            fragmentManager = getSupportFragmentManager();
        fragment = newFragment;
        setFragment(newFragment, "", fragmentTag, toolbarTitle);
        paintMain(menuItemId, toolbarTitle);
    }

    /**
     * menuItemId must be an item of the bottom navigation menu, or findItem returns null.
     */
    private void paintMain(int menuItemId, String toolbarTitle) {
        // This keeps the highlighted tab in step with a screen opened by code rather than by a
        // tap.
        menuBottomNavigationView.findItem(menuItemId).setChecked(true);
        // Family titles are shown exactly as given, because they may come from the title_families
        // preference. Every other title gets putCapitalInitial.
        if (fragment != null && fragment instanceof ItemFamilyFragment) {
            mTitleTextView.setText(toolbarTitle);
        } else {
            mTitleTextView.setText(ConfigUtils.putCapitalInitial(toolbarTitle));
        }

    }

    private void setFragmentName(String toolbarTitle) {
        // This removes the logical fragment from the manager without adding a back-stack entry,
        // then rewrites the title.
        fragmentManager.beginTransaction().remove(fragment).commit();
        mTitleTextView.setText(ConfigUtils.putCapitalInitial(toolbarTitle));
    }

    private void setActionBarCustom() {
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations, so the custom
        // top bar can draw under the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        mTitleTextView = findViewById(R.id.textViewTitleView);
        mBackImageView = findViewById(R.id.imageViewIcon);
        mCallImageView = findViewById(R.id.imageViewCall);
        mEventAvailableTextView = findViewById(R.id.textViewEventAvailable);
        // The on-screen back icon follows the same class-to-parent mapping as the hardware back
        // key.
        mBackImageView.setOnClickListener(v -> onBackPressed());
        mCallImageView.setOnClickListener(view -> call());
    }

    private void validateView() {
        // NotificationsActivity opens only when the nuevaNotificacion extra is present and true.
        if (getIntent() != null && getIntent().hasExtra("nuevaNotificacion") && getIntent().getBooleanExtra("nuevaNotificacion", false)) {
            Intent notificacionIntent = new Intent(this, NotificationsActivity.class);
            startActivity(notificacionIntent);
        }
    }

    @Override
    public void slideDown(View view) {
        super.slideDown(view);
        // After the base behavior, the view fades out over 3000 ms and becomes GONE when the fade
        // ends.
        YoYo.with(Techniques.FadeOut)
                .duration(3000)
                .onEnd(animator -> view.setVisibility(View.GONE))
                .playOn(view);
    }

    @Override
    public void slideUp(View view) {
        super.slideUp(view);
        // The view becomes VISIBLE when the 700 ms fade-in starts and stays visible afterwards.
        YoYo.with(Techniques.FadeIn)
                .duration(700)
                .onStart(animator -> view.setVisibility(View.VISIBLE))
                .playOn(view);
    }

    private void logoutUser() {
        // The drawer is closed before the request, so it is already shut whether logout succeeds
        // or fails.
        drawer.closeDrawers();
        mUserRepository.logout(new ApiRestHelper.GeneralCallback() {
            @Override
            public void onSuccess(String message) {
                // The three edits apply in sequence: remove usuario, clear everything, then write
                // user_active. The final stored state is only user_active set to No.
                if (pref != null) {
                    pref.edit().remove("usuario").apply();
                    pref.edit().clear().apply();
                    pref.edit().putString("user_active", "No").apply();
                }
                Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                // The location service is stopped before login opens. cleanUtilities runs after
                // finish and resets the ConfigUtils flags for the next session.
                stopService(new Intent(DrawerActivity.this, CoordinatesService.class));
                startActivity(intent);
                finish();
                cleanUtilities(context);
            }

            @Override
            public void onFailure(String mensajeError) {
                // On failure the server message is shown, and the preferences and service are left
                // untouched.
                Toast.makeText(DrawerActivity.this, mensajeError, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onPlaceSelected(LatLng coordinates) {
    }

    public void hideItemSelected() {

    }

    /**
     * Shows newFragment in the single container and records it as currentFragment. Fragments are
     * compared by reference, so a new instance of an already shown class is added again instead of
     * reused. Every commit is pushed on the back stack under fragmentTag, and the title is set even
     * when no transaction is committed. tag is not read.
     */
    public void setFragment(Fragment newFragment, String tag, String fragmentTag, String toolbarTitle) {
        // The tag of the latest switch is recorded, even when the transaction below commits
        // nothing.
        mTagGeneric = fragmentTag;
        // The four tab-root tags hide both the back icon and the event label. Any other tag shows
        // the back icon and leaves the event label as it was.
        if (fragmentTag.equalsIgnoreCase(VIEW_PLANS) ||
                fragmentTag.equalsIgnoreCase(VIEW_NOTIFICATION) ||
                fragmentTag.equalsIgnoreCase(VIEW_CONFIGURATIONS) ||
                fragmentTag.equalsIgnoreCase(VIEW_TRACKING) ) {
            mBackImageView.setVisibility(View.GONE);
            mEventAvailableTextView.setVisibility(View.GONE);
        } else {
            mBackImageView.setVisibility(View.VISIBLE);
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (currentFragment != newFragment) {
            if (newFragment.isAdded()) { // if the fragment is already in container
                // The fragment is already in the container, so the current one is hidden and the
                // new one shown. Detach followed by attach rebuilds its view so it reloads its
                // content.
                ft.hide(currentFragment).show(newFragment).detach(newFragment).attach(newFragment);
            } else { // fragment needs to be added to frame container
                if (currentFragment != null) {
                    // This is the first time this instance is shown while another is on screen:
                    // the old one is hidden and the new one added under fragmentTag.
                    ft.hide(currentFragment).add(R.id.container, newFragment, fragmentTag);
                } else {
                    // Nothing has been shown yet, so the fragment is added and then detached and
                    // attached within the same transaction.
                    ft.add(R.id.container, newFragment, fragmentTag);
                    ft.detach(newFragment).attach(newFragment);
                }
            }
            currentFragment = newFragment;
            ft.addToBackStack(fragmentTag);
            ft.commit();
        } else {
            // The same instance is reloaded in place and still pushes a back-stack entry. If it is
            // current but not yet added, nothing is committed.
            if (newFragment.isAdded()) { // if the fragment is already in container
                ft.hide(currentFragment).show(newFragment).detach(newFragment).attach(newFragment);
                ft.addToBackStack(fragmentTag);
                ft.commit();
            }
        }

        // Family titles stay verbatim, while others are capitalised, for example via
        // putCapitalInitial on the plans string.
        if (newFragment != null && newFragment instanceof ItemFamilyFragment) {
            mTitleTextView.setText(toolbarTitle);
        } else {
            mTitleTextView.setText(ConfigUtils.putCapitalInitial(toolbarTitle));
        }
    }

    public void setEventAvailableActionBar(String eventAvailableActionBar) {
        // An empty string leaves the label in its previous state rather than hiding it. A null
        // argument throws NullPointerException at equals.
        if (!eventAvailableActionBar.equals("")) {
            mEventAvailableTextView.setVisibility(View.VISIBLE);
            mEventAvailableTextView.setText(eventAvailableActionBar);
        }
    }

    public void loadUserInformation() {
    }

    /**
     * The bell is the badge of the notifications tab: it shows the count of unread notifications
     * and hides itself at zero. Screens ask for it through statusBellIcon when they open.
     */
    @Override
    public void statusBellIcon() {
        fillNumberNotifications();
    }

    @Override
    public void showNotificationIcon() {
        BadgeDrawable badge = mBottomNavigationView.getOrCreateBadge(R.id.notification);
        // mCount is a string kept by the base class and parsed here; a non-numeric value throws
        // NumberFormatException. For example, "3" shows a badge reading 3, while "0" keeps the
        // badge but hides it.
        badge.setNumber(Integer.parseInt(mCount));
        badge.setVisible(badge.getNumber() > 0);
    }

    @Override
    public void hideNotificationIcon() {
        // The badge is removed entirely, so the next showNotificationIcon call creates a fresh
        // one.
        mBottomNavigationView.removeBadge(R.id.notification);
    }

    private void cleanUtilities(Context ctx) {
        // Per-session display flags return to 0 and the stored key, URL, entity and user fields to
        // null, so the next login starts from defaults.
        ConfigUtils.setDisplayButtonAccident(ctx, 0);
        ConfigUtils.setDisplayAddVehicle(ctx, 0);
        ConfigUtils.setActiveDistanceMatrixApiKey(ctx, null);
        ConfigUtils.setDisplayItemBeneficiaries(ctx, 0);
        ConfigUtils.setDisplayItemVehicles(ctx, 0);
        ConfigUtils.setDisplayShoppingList(ctx, 0);
        ConfigUtils.setDisplayItemProfile(ctx, 0);
        ConfigUtils.setDisplayOpenFQR(ctx, 0);
        ConfigUtils.setDisplayUrlFQR(ctx, null);
        ConfigUtils.setEntityOne(ctx, null);
        ConfigUtils.setEntityTwo(ctx, null);
        ConfigUtils.setDisplayNameUser(ctx, null);
        ConfigUtils.setDisplayLastNameUser(ctx, null);
        ConfigUtils.setDisplayPhotoUser(ctx, null);
        ConfigUtils.setDisplaySkipVehicle(ctx, 0);
    }

    /**
     * The View parameter gives this the signature of an XML onClick handler. It only asks the base
     * class to reconnect the socket.
     */
    public void refreshClick(View view) {
        connectSocket();
    }
    public void validateHidingByBeneficiary() {

    }
    /*** Member variable declaration ***/
    public GoogleApiClient mGoogleApiClient;
    /**
     * This holds the last tag passed to setFragment.
     */
    String mTagGeneric;
    String fragmentCurrent;
    /**
     * This points to the PamData preference file assigned in initializeWidget; editor is a single
     * editor taken from it at the same time.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * This drawer listener closes the drawer only while the device is online. Offline, it shows a
     * toast and leaves the drawer open. It returns true in both cases.
     */
    private NavigationView.OnNavigationItemSelectedListener listener = new NavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            if (!BaseActivity.CONNECTED_TO_INTERNET) {
                Toast.makeText(DrawerActivity.this, getString(R.string.verifique_la_conexion_a_internet), Toast.LENGTH_SHORT).show();
            } else {
                DrawerActivity.drawer.closeDrawers();
            }
            return true;
        }
    };
}
