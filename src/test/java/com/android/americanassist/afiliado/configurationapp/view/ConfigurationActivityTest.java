/*
 * Drives the configuration screens end to end in Robolectric. A login with the username
 * CONFIG_PASSWORD opens ConfigurationActivity. An app code entered there is saved into the PamData
 * preferences and recolours the restarted login screen. Restore first shows
 * ConfigurationDescriptionActivity with the saved values, and its confirm button removes them.
 * Each test starts from a reset backend with the usage-guide flag set through ConfigUtils, and
 * checks results in the same pam preferences the app writes.
 */
package com.android.americanassist.afiliado.configurationapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.StandIn;
import com.android.americanassist.afiliado.StandInRunner;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.login.LoginActivity;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The custom-app code, entered from the login screen's hidden entry, and its restore. */
@RunWith(StandInRunner.class)
public class ConfigurationActivityTest {

    /**
     * Reset in setUp so each test starts from the same seeded data; the first test also reads its
     * received requests to see the logo being fetched.
     */
    private Backend backend;
    private Application app;
    private SharedPreferences pam;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        // Set before any activity is built, so every screen created in these tests reads the flag
        // already true.
        ConfigUtils.setStatusViewUsageGuide(app, true);
        // The same file name and mode the app writes to, so the assertions see exactly what the
        // configuration screen saved or removed.
        pam = app.getSharedPreferences("PamData", Context.MODE_PRIVATE);
    }

    @Test
    public void theHiddenLoginEntryAppliesACodeThatTheDescriptionShowsAndRestores() {
        // Both location permissions are granted before the login screen exists, so its location
        // code may run instead of asking for them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(4.65);
        here.setLongitude(-74.05);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).create();
        LoginActivity login = controller.get();
        shadowOf(login.getSystemService(LocationManager.class)).simulateLocation(here);
        // Running the main looper delivers the simulated position before the screen is started and
        // resumed.
        shadowOf(Looper.getMainLooper()).idle();
        controller.start().resume().visible();
        // The connectivity broadcast reaches any receiver the resumed screen registered, before
        // the button is pressed.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The literal CONFIG_PASSWORD in the username field, with this password, is what the test
        // expects to start ConfigurationActivity instead of a normal login.
        type(login, R.id.textInputtextInputLayoutUsername, "CONFIG_PASSWORD");
        type(login, R.id.textInputEditTextPassword, "clave");
        login.findViewById(R.id.button).performClick();

        Intent entry = nextStarted(ConfigurationActivity.class);
        ConfigurationActivity configuration = Robolectric.buildActivity(ConfigurationActivity.class, entry).setup().get();
        // The code is typed with spaces on both sides; code_custom is later asserted as AZUL2024
        // without them, so the input is trimmed before it is looked up and saved.
        type(configuration, R.id.textInputtextInputLayoutAppCode, " AZUL2024 ");
        configuration.findViewById(R.id.buttonSendAppCode).performClick();
        // Applying a code restarts the login screen; building it from that intent checks that the
        // saved primary colour reaches both the title text and the status bar.
        LoginActivity restarted = Robolectric.buildActivity(LoginActivity.class, nextStarted(LoginActivity.class)).create().get();
        assertEquals(Color.parseColor("#1565C0"), ((TextView) restarted.findViewById(R.id.textViewLoginTitle)).getCurrentTextColor());
        assertEquals(Color.parseColor("#1565C0"), restarted.getWindow().getStatusBarColor());
        assertEquals("AZUL2024", pam.getString("code_custom", ""));
        assertEquals("#1565C0", pam.getString("primary_color", ""));
        assertEquals("#FFB300", pam.getString("accent_color", ""));
        assertEquals("logos/azul2024.png", pam.getString("logo_main", ""));

        // Restore is pressed on the same configuration screen; it opens a description of the saved
        // configuration rather than clearing it at once.
        configuration.findViewById(R.id.buttonRestoreAppCode).performClick();
        Intent describe = nextStarted(ConfigurationDescriptionActivity.class);
        // The image library's provider must exist before the description screen is built, since
        // the screen loads the saved logo.
        Robolectric.setupContentProvider(PicassoProvider.class);
        ConfigurationDescriptionActivity description =
                Robolectric.buildActivity(ConfigurationDescriptionActivity.class, describe).setup().get();
        assertEquals("AZUL2024", text(description, R.id.textCodeConfiguration));
        assertEquals("#FFB300", text(description, R.id.textColorHexSecondary));
        assertEquals(Color.parseColor("#1565C0"),
                ((ColorDrawable) description.findViewById(R.id.viewPrimary).getBackground()).getColor());
        // Waits until the backend has been asked for the path stored in logo_main with custom/ in
        // front, e.g. logos/azul2024.png becomes custom/logos/azul2024.png.
        StandIn.until(() -> backend.received.stream().anyMatch(r -> r.path.equals("custom/logos/azul2024.png")));
        description.findViewById(R.id.buttonConfirmRestore).performClick();
        // Confirming returns to the login screen, and only after that are the saved keys checked
        // as removed.
        nextStarted(LoginActivity.class);
        assertFalse(pam.contains("code_custom"));
        assertFalse(pam.contains("primary_color"));
    }

    @Test
    public void anUnknownCodeIsRefusedAndLeavesNothingToRestore() {
        // Built with no intent: the hidden login entry is not needed to reach this screen.
        ConfigurationActivity configuration = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
        // First press with the field empty, which must produce the campo_obligatorio toast.
        configuration.findViewById(R.id.buttonSendAppCode).performClick();
        StandIn.until(() -> app.getString(R.string.campo_obligatorio).equals(ShadowToast.getTextOfLatestToast()));

        type(configuration, R.id.textInputtextInputLayoutAppCode, "ROJO99");
        configuration.findViewById(R.id.buttonSendAppCode).performClick();
        // An unknown code is refused with a toast that names it, and nothing is stored under
        // code_custom.
        StandIn.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("ROJO99"));
        assertFalse(pam.contains("code_custom"));

        // With nothing saved, restore shows no_existe_cambios and starts no activity, not even the
        // description screen.
        configuration.findViewById(R.id.buttonRestoreAppCode).performClick();
        StandIn.until(() -> app.getString(R.string.no_existe_cambios).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next activity started of the given class (others started before it are passed over). */
    private Intent nextStarted(Class<? extends Activity> activity) {
        // A one-element array lets the lambda hand the match back, because a lambda can only
        // capture effectively final locals.
        Intent[] found = new Intent[1];
        StandIn.until(() -> {
            // Each getNextStartedActivity call removes that intent from the application's queue,
            // so intents of other classes are dropped while searching, and intents with no
            // component are skipped.
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
