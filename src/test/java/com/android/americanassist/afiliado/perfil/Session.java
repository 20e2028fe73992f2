package com.android.americanassist.afiliado.perfil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.StandIn;
import com.android.americanassist.afiliado.general.DrawerActivity;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.login.repository.UserSession;
import com.android.americanassist.afiliado.login.viewmodel.LoginViewModel;
import com.android.americanassist.afiliado.tracking.AffiliateSession;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.time.Duration;

/** Test support: a user logged in at the stand-in as the login screen keeps it, and the settings rows of the main screen. */
public final class Session {

    private Session() {
    }

    /** Logs in at the stand-in and keeps the session as LoginViewModel.savedData does, past the vehicle step. */
    public static void logIn(Application app, String user, String password) throws Exception {
        UserSession session = new Gson().fromJson(post("ws_qa/app/iniciar_sesion", "usuario", user, "contrasena", password), UserSession.class);
        LoginViewModel login = new LoginViewModel();
        // the login screen is the context that opens the main screen
        login.setContext(Robolectric.buildActivity(android.app.Activity.class).create().get());
        login.setCredentials(user, password);
        login.savedData(app, session);
        ConfigUtils.setDisplayAddVehicle(app, 0);
        shadowOf(app).clearNextStartedActivities();
        // The host creates the image library's provider from its manifest entry.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** A form POST to the stand-in (e.g. "operador/estado_asistencia"); answers the reply's text. */
    public static String post(String path, String... fields) throws Exception {
        return AffiliateSession.post(path, fields);
    }

    /** The main screen, its settings tab, and the screen of the settings row pressed. */
    public static Fragment settingsRow(int row) {
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        settle();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.main);
        settle();
        activity.findViewById(row).performClick();
        settle();
        return activity.fragment;
    }

    /** Runs the main looper a moment on (layout, fragment transactions, spinner selections). */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
