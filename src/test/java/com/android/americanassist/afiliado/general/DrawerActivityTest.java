/*
 * Tests DrawerActivity, the main screen after login. It covers bottom tabs and settings rows, the
 * first screen chosen by the vehicle flag and intent extras, logout, language change, the call
 * dialog, and live assistance events sent from the server to the screen's socket. setUp resets the
 * backend and runs logIn, which does what the login screen does: it posts the credentials, loads
 * the account's app configuration and saves the session. Tests open the screen through open, which
 * first clears the vehicle step, and tearDown closes that controller. The helpers idle the main
 * looper after each action so fragment transactions and posted work finish before asserting, and
 * logIn, post and tab are public static for use elsewhere.
 */
package com.android.americanassist.afiliado.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.StandIn;
import com.android.americanassist.afiliado.StandInRunner;
import com.android.americanassist.afiliado.assistance.plansgrid.PlanGridFragment;
import com.android.americanassist.afiliado.beneficiary.BeneficiaryFragment;
import com.android.americanassist.afiliado.dialogs.CallDialog;
import com.android.americanassist.afiliado.dialogs.language.view.LanguageDialogFragment;
import com.android.americanassist.afiliado.general.model.AppConfigurationResponse;
import com.android.americanassist.afiliado.general.repository.AppRepository;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.services.CoordinatesService;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.history.ServiceHistoryFragment;
import com.android.americanassist.afiliado.login.LoginActivity;
import com.android.americanassist.afiliado.login.repository.UserSession;
import com.android.americanassist.afiliado.login.viewmodel.LoginViewModel;
import com.android.americanassist.afiliado.notifications.NotificationLayout;
import com.android.americanassist.afiliado.notifications.NotificationsActivity;
import com.android.americanassist.afiliado.payment.internal.ShoppingListFragment;
import com.android.americanassist.afiliado.perfil.ProfileFragment;
import com.android.americanassist.afiliado.quiz.EncuestaActivity;
import com.android.americanassist.afiliado.tracking.AffiliateSession;
import com.android.americanassist.afiliado.tracking.list.TrackingFragment;
import com.android.americanassist.afiliado.tracking.map.TrackingMapActivity;
import com.android.americanassist.afiliado.vehicle.VehiclesActivity;
import com.android.americanassist.afiliado.vehicle.VehiclesFragment;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;

import backend.Backend;

/** The main screen after login against the server stand-in. */
@RunWith(StandInRunner.class)
public class DrawerActivityTest {

    /**
     * Account logged in by setUp; later assertions rely on its seeded record, affiliate 101 in
     * country CO.
     */
    static final String USER = "anagomez";
    static final String PASSWORD = "Ana12345";

    Backend backend;
    Application app;
    /**
     * Set by open or by a test that builds the screen itself; tearDown closes it and sets it back
     * to null.
     */
    ActivityController<DrawerActivity> controller;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        // The host creates the image library's provider from its manifest entry.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Every test therefore starts with a saved session;
        // settingsRowsFollowTheAccountConfiguration logs in again over it as another account.
        logIn(app, USER, PASSWORD);
    }

    @After
    public void tearDown() {
        // Runs the screen to destroy so nothing from one opened screen carries over into the next;
        // tests also call this between two openings.
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    /** Logs in at the stand-in and keeps the session as the login screen does (savedData, app configuration). */
    public static void logIn(Application app, String user, String password) throws Exception {
        // The credentials are posted to iniciar_sesion, and the JSON reply is parsed into the same
        // UserSession type the app keeps.
        UserSession session = new Gson().fromJson(post("iniciar_sesion", "usuario", user, "contrasena", password), UserSession.class);
        LoginViewModel login = new LoginViewModel();
        // the login screen is the context that opens the main screen
        login.setContext(Robolectric.buildActivity(Activity.class).create().get());
        // The view model gets the credentials before savedData runs, as on the login screen.
        login.setCredentials(user, password);
        // The callback records success in a one-element array that the wait below polls; onFailure
        // fails the test with the server's message.
        boolean[] configured = {false};
        // A missing beneficiaryId is sent as an empty string rather than null.
        new AppRepository(app).getConfigurationApp(session.country, session.affiliateId, session.beneficiaryId == null ? "" : session.beneficiaryId,
                session.accountId, new ApiRestHelper.AppConfigurationCallback() {
                    @Override
                    public void onSuccess(AppConfigurationResponse response) {
                        configured[0] = true;
                    }

                    @Override
                    public void onFailure(String message) {
                        throw new AssertionError(message);
                    }
                });
        StandIn.until(() -> configured[0]);
        // The session is saved only after the account's configuration has arrived.
        login.savedData(app, session);
        // savedData may start the main screen through the context set above; clearing the queue
        // keeps that start from being read by a test as one of its own.
        shadowOf(app).clearNextStartedActivities();
    }

    /** A form POST to the stand-in's app server; answers the reply's text. */
    public static String post(String path, String... fields) throws Exception {
        // Paths go under ws_qa/app/, and fields alternate name and value, e.g.
        // post("operador/llegada_proveedor", "idasistencia", "9001") sends idasistencia=9001.
        return AffiliateSession.post("ws_qa/app/" + path, fields);
    }

    /** The main screen as it opens once the vehicle step is done. */
    DrawerActivity open(Intent intent) {
        // With the vehicle flag at 0 the screen shows its own content; left set after login, it
        // starts VehiclesActivity instead, as firstScreenFollowsTheVehicleStepAndTheExtras shows.
        ConfigUtils.setDisplayAddVehicle(app, 0);
        controller = Robolectric.buildActivity(DrawerActivity.class, intent).setup();
        // Idling after setup lets the first fragment transaction and any posted work finish before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Several fragments may be added to R.id.container at once, so only one that is added and not
     * hidden counts; null means none is visible.
     */
    static Fragment shown(DrawerActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f.isAdded() && !f.isHidden() && f.getId() == R.id.container) return f;
        return null;
    }

    public static void tab(DrawerActivity activity, int id) {
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        // Selecting the item through the view runs the same selection listener as a tap, and
        // idling lets the fragment switch finish.
        navigation.setSelectedItemId(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(DrawerActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsAndSettingsRowsShowTheirScreens() {
        // Opened with an empty intent, the screen starts on the plans tab with the back icon
        // hidden.
        DrawerActivity activity = open(new Intent());
        assertTrue(shown(activity) instanceof PlanGridFragment);
        assertEquals(R.id.assistance, ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        assertEquals(View.GONE, activity.findViewById(R.id.imageViewIcon).getVisibility());
        // the plans are the root: back stays there
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof PlanGridFragment);
        assertFalse(activity.isFinishing());

        // back on a tab stays on it, with no new screens piling up
        Object[][] tabs = {{R.id.notification, NotificationLayout.class}, {R.id.tracing, TrackingFragment.class}, {R.id.main, GenericFragment.class}};
        // Each tab's fragment count is taken before two back presses and must not grow, while the
        // same fragment stays shown.
        for (Object[] t : tabs) {
            tab(activity, (Integer) t[0]);
            int screens = activity.getSupportFragmentManager().getFragments().size();
            activity.onBackPressed();
            activity.onBackPressed();
            assertEquals(t[1], shown(activity).getClass());
            assertEquals(screens, activity.getSupportFragmentManager().getFragments().size());
        }

        Object[][] rows = {
                {R.id.constraintlayoutProfile, ProfileFragment.class},
                {R.id.constraintlayoutVehicles, VehiclesFragment.class},
                {R.id.constraintlayoutHistory, ServiceHistoryFragment.class},
                {R.id.constraintlayoutBeneficiary, BeneficiaryFragment.class},
        };
        // Each settings row replaces the container with its fragment and shows the back icon,
        // which returns to the settings tab before the next row is clicked.
        for (Object[] row : rows) {
            click(activity, (Integer) row[0]);
            assertEquals(row[1], shown(activity).getClass());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewIcon).getVisibility());
            // back from a settings row returns to the settings tab
            activity.findViewById(R.id.imageViewIcon).performClick();
            assertTrue(shown(activity) instanceof GenericFragment);
        }
        // The shopping row is checked last because it is not followed by a return through the back
        // icon.
        click(activity, R.id.constraintlayoutShopping);
        assertTrue(shown(activity) instanceof ShoppingListFragment);

        // recreated, as a result with request code 0 does: the new plans screen alone
        controller.recreate();
        assertTrue(shown(controller.get()) instanceof PlanGridFragment);
        // Exactly one visible fragment is in the container after recreation, so the earlier
        // screens were not restored alongside it.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.container && f.isAdded() && !f.isHidden()).count());
    }

    @Test
    public void settingsRowsFollowTheAccountConfiguration() throws Exception {
        // Marta's account (Hogar Seguro, México) has no vehicles and no shopping list
        logIn(app, "martaruiz", "Marta12345");
        DrawerActivity activity = open(new Intent());
        tab(activity, R.id.main);
        // Which rows are hidden comes from the second account's configuration loaded in logIn, not
        // from anything set in this test.
        assertEquals(View.GONE, activity.findViewById(R.id.constraintlayoutVehicles).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.constraintlayoutShopping).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.constraintlayoutProfile).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.constraintlayoutBeneficiary).getVisibility());
        // The profile row shows the logged-in account's full name.
        assertEquals("Marta Ruiz", ((TextView) activity.findViewById(R.id.textViewProfile)).getText().toString());
    }

    @Test
    public void firstScreenFollowsTheVehicleStepAndTheExtras() {
        // right after sign-up or login the account asks for the vehicle step
        assertTrue(ConfigUtils.displayAddVehicle(app));
        // Built without open, so the vehicle flag left by logIn stays set; the screen starts
        // VehiclesActivity with the account's country and affiliate id and shows no fragment.
        controller = Robolectric.buildActivity(DrawerActivity.class).setup();
        Intent vehicles = shadowOf(app).getNextStartedActivity();
        assertEquals(VehiclesActivity.class.getName(), vehicles.getComponent().getClassName());
        assertEquals("CO", vehicles.getStringExtra("country"));
        assertEquals("101", vehicles.getStringExtra("id_afiliado"));
        assertNull(shown(controller.get()));
        // Closed before each new opening so only one controller is alive at a time.
        tearDown();

        // The abrir extra with the value seguimiento selects the tracking tab both in the
        // container and in the navigation bar.
        DrawerActivity tracking = open(new Intent().putExtra("abrir", "seguimiento"));
        assertTrue(shown(tracking) instanceof TrackingFragment);
        BottomNavigationView navigation = tracking.findViewById(R.id.bottom_navigation);
        assertEquals(R.id.tracing, navigation.getSelectedItemId());
        tearDown();

        assertTrue(shown(open(new Intent().putExtra("open_list_shopping", true))) instanceof ShoppingListFragment);
        tearDown();

        // With nuevaNotificacion the screen starts NotificationsActivity while its own container
        // still shows the plans.
        DrawerActivity notified = open(new Intent().putExtra("nuevaNotificacion", true));
        assertEquals(NotificationsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown(notified) instanceof PlanGridFragment);
    }

    @Test
    public void logoutEndsTheSessionAndOpensTheLoginScreen() {
        DrawerActivity activity = open(new Intent());
        tab(activity, R.id.main);
        click(activity, R.id.linearLayoutLogout);
        // Logout asks first, and the accept button of the latest dialog confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.CSL_textview_accept).performClick();
        StandIn.until(activity::isFinishing);

        // The server clears the affiliate's token; locally the user is marked "No" in user_active,
        // the client and affiliate keys and both vehicle flags are removed, CoordinatesService is
        // stopped and the login screen is started.
        assertTrue(backend.find("afiliados", "id_afiliado", "101").get("token").isJsonNull());
        SharedPreferences pam = app.getSharedPreferences("PamData", 0);
        assertEquals("No", pam.getString("user_active", ""));
        assertFalse(pam.contains("cliente"));
        assertFalse(pam.contains("idafiliado"));
        assertFalse(ConfigUtils.displayItemVehicles(app));
        assertFalse(ConfigUtils.displayAddVehicle(app));
        assertEquals(CoordinatesService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void languageChangeIsSavedAndAppliedToTheApp() {
        DrawerActivity activity = open(new Intent());
        // The tab title starts in Spanish, so reading the English title later shows the change
        // took effect.
        assertEquals("Servicios activos", tabTitle(activity, R.id.tracing));
        tab(activity, R.id.main);
        assertEquals("Español", ((TextView) activity.findViewById(R.id.textViewNewLanguage)).getText().toString());
        click(activity, R.id.constraintLayoutChangeLanguage);
        // The dialog fragment is shown with an empty tag, so it is looked up by that tag.
        LanguageDialogFragment dialog = (LanguageDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        RecyclerView languages = dialog.getView().findViewById(R.id.list);
        // The list has no size until it is measured and laid out, so its children are counted only
        // after layOut.
        layOut(languages);
        assertEquals(2, languages.getChildCount());
        View english = languages.getChildAt(0);
        assertEquals("Inglés", ((TextView) english.findViewById(R.id.switchCompat)).getText().toString());
        english.performClick();
        Button save = dialog.getView().findViewById(R.id.buttonChangeLanguage);
        assertEquals("Guardar", save.getText().toString());
        save.performClick();
        // Saving recreates the activity; the controller then holds a new instance, which is what
        // this wait detects.
        StandIn.until(() -> controller.get() != activity);

        assertEquals("en", backend.find("afiliados", "id_afiliado", "101").get("idioma").getAsString());
        assertEquals("en", ConfigUtils.getLanguage(app));
        DrawerActivity recreated = controller.get();
        // Both the recreated screen's configuration and the process default locale switch to
        // English.
        assertEquals("en", recreated.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(Locale.ENGLISH.getLanguage(), Locale.getDefault().getLanguage());
        assertEquals("Active services", tabTitle(recreated, R.id.tracing));
        // a label that the dialog's layout holds reads in English too
        tab(recreated, R.id.main);
        click(recreated, R.id.constraintLayoutChangeLanguage);
        LanguageDialogFragment again = (LanguageDialogFragment) recreated.getSupportFragmentManager().findFragmentByTag("");
        assertEquals("Save", ((Button) again.getView().findViewById(R.id.buttonChangeLanguage)).getText().toString());
    }

    static String tabTitle(DrawerActivity activity, int id) {
        return ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu().findItem(id).getTitle().toString();
    }

    @Test
    public void callButtonListsThePhonesAndAccountsAndDialsTheChosenOne() {
        DrawerActivity activity = open(new Intent());
        // CALL_PHONE is granted so that tapping an account places the call directly with
        // ACTION_CALL.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        click(activity, R.id.imageViewCall);
        StandIn.until(() -> ShadowDialog.getLatestDialog() instanceof CallDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("018000111222", ((TextView) dialog.findViewById(R.id.text_view_phone)).getText().toString());
        RecyclerView accounts = dialog.findViewById(R.id.recycler_view_accounts);
        layOut(accounts);
        assertEquals(2, accounts.getChildCount());
        // The second row is the home account; tapping it dials that account's number and dismisses
        // the dialog.
        View home = accounts.getChildAt(1);
        assertEquals("Asistencia Total - hogar", ((TextView) home.findViewById(R.id.textViewAccount)).getText().toString());
        // Cleared so the dial intent is the next one read from the queue.
        shadowOf(app).clearNextStartedActivities();
        home.performClick();

        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:6015550102", dial.getData().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void arrivalAndFinishComeLiveAndAreConfirmedAtTheServer() throws Exception {
        DrawerActivity activity = open(new Intent());
        // The screen is reported as the top task so live events open dialogs on it; with the map
        // on top, liveNoticesAssignmentAndARejectedFinish shows the other path.
        onTop(DrawerActivity.class);
        // Events posted before the screen has joined its channel would not be awaited reliably, so
        // every post comes after this wait.
        awaitChannel(activity);

        // The operator's post produces the live arrival event that the dialog wait below depends
        // on.
        post("operador/llegada_proveedor", "idasistencia", "9001");
        Dialog arrival = dialogTitled(activity.getString(R.string.confirmar_arribo));
        // the seven seeded notifications not yet seen and this one
        StandIn.until(() -> badge(activity) != null && badge(activity).getNumber() == 8 && badge(activity).isVisible());
        arrival.findViewById(R.id.button_accept_cancellation_of_assistance).performClick();
        // Accepting the arrival sets the assistance state at the server to J; a toast then names
        // the provider, and the tracking tab is shown.
        StandIn.until(() -> "J".equals(backend.find("asistencias", "idasistencia", "9001").get("estado").getAsString()));
        StandIn.until(() -> "Confirmaste la llegada de Grúas del Norte".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(activity) instanceof TrackingFragment);

        post("operador/termino_proveedor", "idasistencia", "9001");
        // Accepting the finish sets the state to F and is followed by a survey dialog, whose
        // accept starts EncuestaActivity for the same assistance.
        Dialog finish = dialogTitled(activity.getString(R.string.confirmar_termino));
        finish.findViewById(R.id.button_accept_cancellation_of_assistance).performClick();
        Dialog survey = dialogTitled(activity.getString(R.string.encuesta));
        assertEquals("F", backend.find("asistencias", "idasistencia", "9001").get("estado").getAsString());
        // Cleared so the survey's start is the next intent read.
        shadowOf(app).clearNextStartedActivities();
        survey.findViewById(R.id.button_accept_cancellation_of_assistance).performClick();
        Intent quiz = shadowOf(app).getNextStartedActivity();
        assertEquals(EncuestaActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals("9001", quiz.getStringExtra("idAsistencia"));
    }

    @Test
    public void liveNoticesAssignmentAndARejectedFinish() throws Exception {
        DrawerActivity activity = open(new Intent());
        onTop(DrawerActivity.class);
        awaitChannel(activity);

        // a provider is assigned: one option, which acknowledges it at the server
        post("operador/asignar_proveedor", "idasistencia", "9002", "idproveedor", "304", "idcontacto", "404", "proveedor", "Cerrajería Express");
        // The dialog offers a single option, and accepting it leads to a toast naming the provider
        // and the assistance.
        dialogTitled(activity.getString(R.string.asignacion_del_proveedor)).findViewById(R.id.button_accept_cancellation_of_assistance).performClick();
        StandIn.until(() -> "Cerrajería Express atiende tu asistencia 9002".equals(ShadowToast.getTextOfLatestToast()));

        // a notice is only shown
        post("operador/mensaje", "idasistencia", "9002", "tipo_msj", "reasig_prov", "mensaje", "Asignamos otro cerrajero a la asistencia 9002");
        StandIn.until(() -> "Asignamos otro cerrajero a la asistencia 9002".equals(ShadowToast.getTextOfLatestToast()));

        // the affiliate says the service has not finished: the server keeps it open and the app offers the call center
        post("operador/termino_proveedor", "idasistencia", "9002");
        // The finish dialog's cancel button is the "not finished" answer: the state stays J and a
        // dialog whose title holds "no ha terminado" offers the call center.
        dialogTitled(activity.getString(R.string.confirmar_termino)).findViewById(R.id.button_cancel_cancellation_of_assistance).performClick();
        Dialog urgent = dialogTitled("no ha terminado");
        assertEquals("J", backend.find("asistencias", "idasistencia", "9002").get("estado").getAsString());
        urgent.findViewById(R.id.button_accept_cancellation_of_assistance).performClick();
        // Its accept opens a CallDialog; any shown dialog of that type that is still showing
        // matches.
        StandIn.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CallDialog && d.isShowing()));

        // with the provider's map on top, an arrival goes to the map rather than to a dialog
        onTop(TrackingMapActivity.class);
        post("operador/llegada_proveedor", "idasistencia", "9002");
        // Instead of a dialog, the arrival is written as JSON into dataSendMapTracking, which must
        // carry assistance_id 9002.
        StandIn.until(() -> activity.dataSendMapTracking.contains("arrival_assistance"));
        assertTrue(activity.dataSendMapTracking.contains("\"assistance_id\":\"9002\""));
        // And no arrival dialog may be showing at the same time.
        assertNull(showing(activity.getString(R.string.confirmar_arribo)));
    }

    /** The host's task list: the activity on top, as getRunningTasks reports it. */
    void onTop(Class<? extends Activity> top) {
        // A single task whose top is the given activity; the shadow ActivityManager then reports
        // only that task.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, top);
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Waits until the main screen's socket is connected (its banner says so) and has joined its channel. */
    static void awaitChannel(DrawerActivity activity) throws InterruptedException {
        TextView banner = activity.findViewById(R.id.textViewStateConnectWireless);
        StandIn.until(() -> activity.getString(R.string.conectado_socket).equals(banner.getText().toString()));
        // A fixed half-second pause after the banner turns to connected, for the channel join that
        // the banner does not show.
        Thread.sleep(500);
    }

    /** A dialog on screen whose title (or, with no title, text) holds the given words; null if none. */
    static Dialog showing(String words) {
        // The shown-dialog list also holds dialogs already dismissed, so those no longer showing
        // are skipped; either text view may be absent from a dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing()) continue;
            for (int id : new int[]{R.id.text_view_tittle, R.id.text_view_description}) {
                TextView text = d.findViewById(id);
                if (text != null && text.getText().toString().contains(words)) return d;
            }
        }
        return null;
    }

    static Dialog dialogTitled(String title) {
        // Waits for a matching dialog, then looks it up again to return it.
        StandIn.until(() -> showing(title) != null);
        return showing(title);
    }

    static BadgeDrawable badge(DrawerActivity activity) {
        // May be null until the screen first gives the notification tab a badge, which
        // arrivalAndFinishComeLiveAndAreConfirmedAtTheServer checks before reading its number.
        return ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getBadge(R.id.notification);
    }

    static void layOut(View view) {
        // Measures exactly 1080 wide and at most 1920 high, then lays out at the measured height,
        // so a RecyclerView creates its row views; without this, getChildCount would stay 0.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }
}
