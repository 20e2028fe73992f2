/*
 * Robolectric tests of TrackingMapActivity opened with the extras the list sends for assistance
 * 9001. setUp resets the backend, logs in, clears BaseActivity.show_map_tracking, and waits for
 * the technician's name and four polylines on the StandInMap. The tests drive changes through the
 * backend's operator endpoints with untilAfter, which repeats a POST and advances the main looper
 * until a condition holds. They then check markers, dialogs, toasts, backend rows and request
 * counts.
 */
package com.android.americanassist.afiliado.tracking.map;

import static com.android.americanassist.afiliado.tracking.AffiliateSession.button;
import static com.android.americanassist.afiliado.tracking.AffiliateSession.idle;
import static com.android.americanassist.afiliado.tracking.AffiliateSession.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.StandIn;
import com.android.americanassist.afiliado.StandInRunner;
import com.android.americanassist.afiliado.general.BaseActivity;
import com.android.americanassist.afiliado.tracking.AffiliateSession;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import backend.Backend;
import playservices.StandInMap;

/** The provider of an assistance on the map, live from the stand-in's channels. */
@RunWith(StandInRunner.class)
public class TrackingMapActivityTest {

    Backend backend;
    Application app;
    ActivityController<TrackingMapActivity> controller;
    TrackingMapActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        AffiliateSession.logIn(app);
        // A static field shared across activities; clearing it keeps a value left by an earlier
        // test from steering this one.
        BaseActivity.show_map_tracking = "";
        // the extras the active-services list sends for assistance 9001
        Intent intent = new Intent(app, TrackingMapActivity.class).putExtra("idseguimiento", "9001").putExtra("state", "A")
                .putExtra("proveedor", "Grúas del Norte").putExtra("idproveedor", "301").putExtra("idcontacto", "401")
                .putExtra("foto", backend.url() + "images/proveedor_301.png");
        controller = Robolectric.buildActivity(TrackingMapActivity.class, intent).setup();
        activity = controller.get();
        // Both must hold: the name comes from the map data, and the four polylines show the routes
        // are drawn.
        StandIn.until(() -> "Carlos Díaz".equals(text(R.id.text_view_technician_name)) && StandInMap.last().polylines().size() == 4);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The provider's marker: the one without a title. */
    LatLng provider() {
        StandInMap map = StandInMap.last();
        // indexOf(null) picks the first marker without a title; the others carry the assistance
        // and workshop titles. With no untitled marker, get(-1) throws.
        return map.markerPositions().get(map.markerTitles().indexOf(null));
    }

    /** Posts to the stand-in until the condition holds (the channels are joined a moment after opening). */
    void untilAfter(String path, java.util.function.BooleanSupplier condition, String... fields) {
        long[] last = {0};
        StandIn.until(() -> {
            // At most one POST per second, as in the list tests; the first call posts at once
            // because last starts at 0.
            if (System.currentTimeMillis() - last[0] > 1000) {
                last[0] = System.currentTimeMillis();
                try {
                    post(path, fields);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
            // Advances the main looper's clock by one second on each check, so UI work posted with
            // a delay runs before the condition is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.getAsBoolean();
        });
    }

    @Test
    public void showsTheProviderOnItsWayAndItsArrival() {
        assertEquals("Grúas del Norte", text(R.id.textView17));
        assertEquals("1.5 km", text(R.id.textView12));
        assertEquals("2 min", text(R.id.textView14));
        StandInMap map = StandInMap.last();
        assertTrue(map.markerTitles().contains(app.getString(R.string.ubicacion_asistencia)));
        assertTrue(map.markerTitles().contains(app.getString(R.string.ubicacion_taller)));
        // The provider starts at (4.66, -74.07), and polyline 1 runs from there to (4.6486,
        // -74.0628).
        assertEquals(new LatLng(4.66, -74.07), provider());
        assertEquals(new LatLng(4.66, -74.07), map.polylines().get(1).get(0));
        assertEquals(new LatLng(4.6486, -74.0628), map.polylines().get(1).get(1));

        // the provider moves: its marker follows
        LatLng moved = new LatLng(4.655, -74.066);
        untilAfter("operador/mover_proveedor", () -> moved.equals(provider()),
                "idasistencia", "9001", "latitud", "4.655", "longitud", "-74.066");

        // the provider arrives: the notification reaches this screen (on top) from BaseActivity
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, TrackingMapActivity.class);
        // Registered before the arrival POST, so the top-activity check already sees the map
        // screen.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
        String message = "Grúas del Norte llegó al lugar de la asistencia 9001. ¿Lo confirmas?";
        // This endpoint path carries the ws_qa/app/ prefix, unlike the other operator paths.
        untilAfter("ws_qa/app/operador/llegada_proveedor", () -> dialog(message) != null, "idasistencia", "9001");
        dialog(message).findViewById(R.id.button_accept_cancellation_of_assistance).performClick();
        StandIn.until(activity::isFinishing);
        // Accepting the arrival must set 9001 to J and finish the map.
        assertEquals("J", backend.find("asistencias", "idasistencia", "9001").get("estado").getAsString());
        assertEquals("Confirmaste la llegada de Grúas del Norte", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anArrivalOfAnotherAssistanceIsConfirmedForThatOne() throws Exception {
        // 9002 is first given state A with its own provider, so the arrival concerns a different
        // assistance from the one on the map.
        post("operador/estado_asistencia", "idasistencia", "9002", "estado", "A", "idproveedor", "305", "idcontacto", "405");
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, TrackingMapActivity.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
        Dialog[] arrival = {null};
        untilAfter("ws_qa/app/operador/llegada_proveedor", () -> {
            // All shown dialogs are scanned, since the one for 9002 need not be the latest.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView description = d.findViewById(R.id.text_view_description);
                if (d.isShowing() && description != null && description.getText().toString().contains("asistencia 9002")) arrival[0] = d;
            }
            return arrival[0] != null;
        }, "idasistencia", "9002");
        arrival[0].findViewById(R.id.button_accept_cancellation_of_assistance).performClick();
        StandIn.until(() -> "J".equals(backend.find("asistencias", "idasistencia", "9002").get("estado").getAsString()));
        // 9001 keeps state A, so the confirmation applied to 9002 alone.
        assertEquals("A", backend.find("asistencias", "idasistencia", "9001").get("estado").getAsString());
    }

    /** How many times the map's data was asked of the stand-in. */
    int mapRequests() {
        // Counts recorded requests with the path datos_mapa_seguimiento; only differences between
        // counts are asserted.
        return (int) backend.received.stream().filter(r -> r.path.equals("datos_mapa_seguimiento")).count();
    }

    @Test
    public void eachResumeAsksOnceAndAnErrorStatusIsSaid() {
        // each return joins the channels again: the data is asked on resuming and on connecting, once each
        // (the first start's second request can still be on its way, so it is awaited first)
        StandIn.until(() -> mapRequests() >= 2);
        for (int cycle = 0; cycle < 3; cycle++) {
            int before = mapRequests();
            controller.pause();
            // the socket client ends its connection on its own thread after the pause; a resume at once races it
            long closed = System.currentTimeMillis() + 500;
            StandIn.until(() -> System.currentTimeMillis() > closed);
            controller.resume();
            // Each resume must add exactly two requests: with before = 5 the wait ends at 7, and
            // after a second of quiet the count must still be 7.
            StandIn.until(() -> mapRequests() >= before + 2);
            long settled = System.currentTimeMillis() + 1000;
            StandIn.until(() -> System.currentTimeMillis() > settled);
            assertEquals(before + 2, mapRequests());
        }
        try {
            // the server answers with an error status: the map says so
            System.setProperty("afiliado.url.server_qa", backend.url() + "ws_qa/fuera/");
            // The pause and resume make the map ask for its data again through the error base.
            controller.pause().resume();
            StandIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.text_view_tittle) != null
                    && app.getString(R.string.datos_no_encontrados).equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_view_tittle)).getText().toString()));
        } finally {
            System.setProperty("afiliado.url.server_qa", backend.url() + "ws_qa/app/");
        }
    }

    Dialog dialog(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView description = d.findViewById(R.id.text_view_description);
            // Matches the whole description text exactly, and returns the first showing dialog
            // that does.
            if (d.isShowing() && description != null && message.equals(description.getText().toString())) return d;
        }
        return null;
    }

    @Test
    public void cancelFromTheMapClosesIt() {
        // The delete card opens the reason dialog; OK with a reason must cancel 9001 and finish
        // the map.
        activity.findViewById(R.id.card_view_delete).performClick();
        idle();
        MaterialDialog reason = (MaterialDialog) ShadowDialog.getLatestDialog();
        reason.getInputEditText().setText("Conseguí ayuda");
        button(reason.getWindow().getDecorView(), app.getText(android.R.string.ok)).performClick();
        StandIn.until(activity::isFinishing);
        JsonObject cancelled = backend.find("asistencias", "idasistencia", "9001");
        assertEquals("C", cancelled.get("estado").getAsString());
        assertEquals("Conseguí ayuda", cancelled.get("motivo_cancelacion").getAsString());
        assertEquals("La asistencia 9001 fue cancelada", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAssistanceCancelledElsewhereClosesItsMap() {
        // The cancellation of 9001 is posted again each second until the map finishes itself; the
        // wait succeeding is the test's whole check.
        untilAfter("operador/estado_asistencia", activity::isFinishing, "idasistencia", "9001", "estado", "C");
    }
}
