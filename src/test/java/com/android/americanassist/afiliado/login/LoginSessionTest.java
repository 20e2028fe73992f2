/*
 * Exercises LoginActivity against the backend, from a successful login through refused ones to
 * session and version checks and the hidden environment switch. Each test starts from a reset
 * backend, granted location and phone permissions, and a sticky connectivity broadcast, so the
 * activity sees a network state as soon as it registers. open creates the activity step by step,
 * so a GPS fix can be delivered between create and start. login fills both fields and clicks the
 * button. Tests then wait for a started activity, a dialog text or a toast, and inspect the
 * requests the backend recorded.
 */
package com.android.americanassist.afiliado.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.StandIn;
import com.android.americanassist.afiliado.StandInRunner;
import com.android.americanassist.afiliado.dialogs.UpdateDialog;
import com.android.americanassist.afiliado.general.DrawerActivity;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.general.utils.UserUtils;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import hotchemi.stringpicker.StringPicker;

/** Logging in, the duplicated session, password recovery, the checks on resume and the environment switch. */
@RunWith(StandInRunner.class)
public class LoginSessionTest {

    private static final String ANA = "anagomez";

    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        ConfigUtils.setStatusViewUsageGuide(app, true);
        // The permissions are granted before any activity is created, so none of the tests meets a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
        // What the host gives: the network state, sticky as Android sends it.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Opens the login screen; with a GPS fix, the host delivers one while the screen is created. */
    private static LoginActivity open(boolean gpsFix) {
        // Only create runs at first, so the fix is simulated while the screen is being created.
        // Idling the main looper delivers it before start, postCreate and resume run.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).create();
        if (gpsFix) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // The successful-login test expects this latitude, 4.6097, in the latitud field of the
            // iniciar_sesion request.
            fix.setLatitude(4.6097);
            fix.setLongitude(-74.0817);
            fix.setTime(System.currentTimeMillis());
            shadowOf(controller.get().getSystemService(LocationManager.class)).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller.start().postCreate(null).resume().visible().get();
    }

    private static LoginActivity login(String user, String password) {
        // Every login made through this overload has a GPS fix.
        return login(open(true), user, password);
    }

    private static LoginActivity login(LoginActivity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.textInputtextInputLayoutUsername)).setText(user);
        ((EditText) activity.findViewById(R.id.textInputEditTextPassword)).setText(password);
        activity.findViewById(R.id.button).performClick();
        return activity;
    }

    private static Intent waitForStart(LoginActivity activity) {
        // The login completes on the server's answer, so the test waits until an activity has
        // started and then takes it with getNextStartedActivity.
        StandIn.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The text of a view of the dialog on screen, or null. */
    private static String dialogText(int id) {
        // Only a dialog still on screen counts. A dismissed latest dialog, a missing view or a
        // view that is not a TextView all give null, which is why callers put the constant first
        // in equals.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        View view = dialog.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    private boolean received(String path) {
        // Any recorded request with that path matches, whatever its fields. After backend.received
        // is cleared, only later requests are seen.
        return backend.received.stream().anyMatch(r -> r.path.equals(path));
    }

    /**
     * Searches depth first and returns the first view, in child order, whose text equals the given
     * text exactly, or null if none does.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void logInStoresTheSessionAndTheUserConfigurationAndOpensTheMainScreen() {
        // Ana's login, after which the assertions read the PamData preferences it writes and
        // compare them with affiliate record 101.
        Intent started = waitForStart(login(ANA, "Ana12345"));

        assertEquals(DrawerActivity.class.getName(), started.getComponent().getClassName());
        SharedPreferences pam = app.getSharedPreferences("PamData", Context.MODE_PRIVATE);
        assertEquals(ANA, pam.getString("usuario", null));
        assertEquals("AF101", pam.getString("cliente", null));
        assertEquals("101", pam.getString("idafiliado", null));
        assertEquals("CO", pam.getString("country", null));
        assertEquals("1", pam.getString("idcuenta", null));
        assertEquals("Si", pam.getString("user_active", null));
        assertFalse(pam.contains("clave")); // the password is not kept
        // The stored auth token must equal the one the server now holds for affiliate 101.
        assertEquals(backend.find("afiliados", "id_afiliado", "101").get("token").getAsString(), UserUtils.getTokenAuth(app));
        // The first iniciar_sesion request carries the simulated fix's latitude as the string
        // 4.6097.
        assertEquals("4.6097", backend.received.stream().filter(r -> r.path.equals("iniciar_sesion")).findFirst().get().field("latitud"));
        // The configuration the server keeps for the user's account and country.
        assertEquals("Ana", ConfigUtils.displayNameUser(app));
        assertTrue(ConfigUtils.displayItemVehicles(app));
        assertTrue(ConfigUtils.displayButtonPanic(app));
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordShowsItsMessageAndNoSession() {
        // An empty password is caught on the device, so its message appears and no iniciar_sesion
        // request is sent.
        login(ANA, "");
        StandIn.until(() -> app.getString(R.string.debeCompletarTodos).equals(dialogText(R.id.text_view_description)));
        assertFalse(received("iniciar_sesion"));

        // A wrong password does reach the server. Its message is shown, no activity starts and no
        // auth token is stored.
        LoginActivity activity = login(ANA, "Ana00000");
        StandIn.until(() -> "Usuario o contraseña incorrectos".equals(dialogText(R.id.text_view_description)));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertEquals("", UserUtils.getTokenAuth(app));
    }

    @Test
    public void withoutConnectionOrGpsFixTheLoginStopsWithItsMessage() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The current network info is kept so it can be restored for the GPS half of the test.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network and a fresh sticky broadcast, the login must stop at the
        // connection toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        login(ANA, "Ana12345");
        StandIn.until(() -> app.getString(R.string.verifique_la_conexion_a_internet).equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // open(false) delivers no fix, so the screen shows the GPS-unavailable alert at once. A
        // login attempt then only toasts the same message and sends no request.
        LoginActivity activity = open(false);
        assertEquals(app.getString(R.string.gps_no_disponible), dialogText(androidx.appcompat.R.id.alertTitle));
        login(activity, ANA, "Ana12345");
        StandIn.until(() -> app.getString(R.string.gps_no_disponible).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(received("iniciar_sesion"));
    }

    @Test
    public void aDuplicatedSessionLogsInAgainFromTheExpiredSessionDialog() {
        // The backend answers this login with the session-already-open message. Accepting the
        // dialog logs in again, and afterwards the stored token must be a new one that equals the
        // server's.
        LoginActivity activity = login("luisperez", "Luis12345");
        StandIn.until(() -> String.valueOf(dialogText(R.id.text_view_description)).startsWith("Ya hay una sesión abierta"));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept_cancellation_of_assistance).performClick();

        assertEquals(DrawerActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
        String token = backend.find("afiliados", "id_afiliado", "102").get("token").getAsString();
        assertNotEquals("sesion-en-otro-equipo", token);
        assertEquals(token, UserUtils.getTokenAuth(app));
        assertEquals("102", app.getSharedPreferences("PamData", Context.MODE_PRIVATE).getString("idafiliado", null));
    }

    @Test
    public void recoverPasswordFromTheLoginScreenShowsTheServerAnswer() {
        LoginActivity activity = open(true);
        // The recovery link is found by its visible text, and the dialog it opens takes an email
        // address.
        withText(activity.getWindow().getDecorView(), "¿Olvidaste tu contraseña?").performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.edit_text_recordar_password)).setText("ana.gomez@correo.example");
        form.findViewById(R.id.enviar_recuperacion_contrasenna).performClick();

        // Success is judged both by the server's message and by the codigo_recuperacion the
        // backend then stores on affiliate 101.
        StandIn.until(() -> "Ana, te enviamos un correo con las instrucciones para cambiar tu contraseña".equals(dialogText(R.id.text_view_description)));
        assertTrue(backend.find("afiliados", "id_afiliado", "101").has("codigo_recuperacion"));
    }

    @Test
    public void onResumeAnAffiliateTheServerNoLongerKnowsIsLoggedOut() {
        Intent main = waitForStart(login(ANA, "Ana12345"));
        // Removing Ana's record after login means the server no longer knows her affiliate.
        backend.list("afiliados").remove(backend.find("afiliados", "id_afiliado", "101"));

        // The drawer is built from the intent the login started, so it runs with Ana's session. It
        // must finish, start the login screen again, set user_active to No and clear idafiliado.
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class, main).setup().get();
        StandIn.until(drawer::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
        assertEquals("No", app.getSharedPreferences("PamData", Context.MODE_PRIVATE).getString("user_active", null));
        assertNull(app.getSharedPreferences("PamData", Context.MODE_PRIVATE).getString("idafiliado", null));
    }

    @Test
    public void aNewerVersionOnTheServerShowsTheUpdateDialog() {
        JsonObject release = backend.find("versiones", "plataforma", "android");
        // Version 33 on the server is above the app's own version, which the required-update
        // message shows as 32.
        release.addProperty("version", 33);
        LoginActivity activity = login(ANA, "Ana12345");
        StandIn.until(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertEquals("Ya está disponible la versión 33 de la aplicación", dialogText(R.id.refresh));
        // A suggested update lets the user go on with the login.
        ShadowDialog.getLatestDialog().findViewById(R.id.last).performClick();
        assertEquals(DrawerActivity.class.getName(), waitForStart(activity).getComponent().getClassName());

        // Clearing the received requests lets the last assertion check only this second login.
        backend.received.clear();
        // With version_minima at 33 the update becomes required, so the continue button is hidden
        // and no login request is sent.
        release.addProperty("version_minima", 33);
        login(ANA, "Ana12345");
        StandIn.until(() -> String.valueOf(dialogText(R.id.refresh)).startsWith("La versión 32 ya no funciona"));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.last).getVisibility());
        assertFalse(received("iniciar_sesion"));
    }

    @Test
    public void theHiddenSwitchChangesTheServerEnvironment() {
        // These credentials open the environment dialog instead of sending a login request.
        LoginActivity activity = login("CONFIG_USER", "CONFIG_PASSWORD");
        StandIn.until(() -> dialogText(R.id.text_view_tittle) != null && dialogText(R.id.text_view_tittle).equals(app.getString(R.string.cambio_entorno)));
        Dialog options = ShadowDialog.getLatestDialog();
        StringPicker picker = options.findViewById(R.id.string_picker);
        // The assertions that follow show that picker value 1 selects the development environment.
        // The environment is no longer the default type, the server URL equals the
        // afiliado.url.server_dev system property, and the version label ends with the development
        // word.
        picker.setValue(1);
        options.findViewById(R.id.button_accept_cancellation_of_assistance).performClick();

        assertFalse(ConfigUtils.getTypeEnviroment(app));
        assertEquals(System.getProperty("afiliado.url.server_dev"), ConfigUtils.getTypeConfigurationsEnviroment(app, ConfigUtils.TYPE_URL_SERVER));
        assertTrue(((TextView) activity.findViewById(R.id.textViewLoginVersion)).getText().toString().endsWith(app.getString(R.string.desarrollo_mayuscula)));
        assertFalse(received("iniciar_sesion"));
    }
}
