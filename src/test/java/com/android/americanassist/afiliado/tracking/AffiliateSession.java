/*
 * Shared helpers for the tracking tests. logIn posts the stored credentials of affiliate 101 to
 * the login endpoint and parses the reply into a UserSession with Gson. It then hands that session
 * to a LoginViewModel, so the app keeps it the way a real login would. post is the form-encoding
 * HTTP client that logIn and the tests use; button searches a view tree by its text; idle runs the
 * main looper's due tasks.
 */
package com.android.americanassist.afiliado.tracking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.americanassist.afiliado.StandIn;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.login.repository.UserSession;
import com.android.americanassist.afiliado.login.viewmodel.LoginViewModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Ana (affiliate 101, CO) logged in at the stand-in, kept as the login screen keeps it; and the stand-in's operator. */
public final class AffiliateSession {

    private AffiliateSession() {
    }

    public static void logIn(Application app) throws Exception {
        JsonObject ana = StandIn.backend().find("afiliados", "id_afiliado", "101");
        String user = ana.get("usuario").getAsString(), password = ana.get("contrasena").getAsString();
        // The session comes from the backend's real login reply, so it holds exactly the fields
        // that endpoint returns.
        UserSession session = new Gson().fromJson(post("ws_qa/app/iniciar_sesion", "usuario", user, "contrasena", password), UserSession.class);
        LoginViewModel login = new LoginViewModel();
        // the login screen keeps the session from an activity, which then opens the main screen
        login.setContext(Robolectric.buildActivity(Activity.class).create().get());
        login.setCredentials(user, password);
        login.savedData(app, session);
        ConfigUtils.setDisplayAddVehicle(app, 0);
        // Drops the intents recorded while the session was saved, so a test's first
        // getNextStartedActivity sees only what the test itself started.
        shadowOf(app).clearNextStartedActivities();
    }

    /** A form POST to the stand-in (e.g. "operador/estado_asistencia"); answers the reply's text. */
    public static String post(String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        // fields alternate name and value, and only the values are URL-encoded; an odd count
        // throws ArrayIndexOutOfBoundsException. For example ("idasistencia", "9002", "estado",
        // "P") gives idasistencia=9002&estado=P.
        for (int i = 0; i < fields.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        // path is appended to url() with no separator added, so callers pass it without a leading
        // slash.
        HttpURLConnection connection = (HttpURLConnection) new URL(StandIn.backend().url() + path).openConnection();
        // setDoOutput(true) makes HttpURLConnection send a POST once the body is written to its
        // output stream.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        // On an HTTP error status getInputStream throws an IOException, so callers get an
        // exception rather than the error body.
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(reply);
        }
        return reply.toString("UTF-8");
    }

    /** The button showing the text in a dialog's (or screen's) views, or null. */
    public static Button button(View view, CharSequence text) {
        // Depth-first, and the first match wins; the case-insensitive comparison lets the text
        // "OK" match a button showing "ok".
        if (view instanceof Button && ((Button) view).getText().toString().equalsIgnoreCase(text.toString())) return (Button) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    public static void idle() {
        // Runs the tasks already due on the main looper, such as a dialog show posted by a click,
        // before the caller inspects the UI.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
