/*
 * Robolectric tests for TrackingDetailActivity, run against a backend that is reset before each
 * test and an AffiliateSession that is logged in. setUp grants location, camera and microphone,
 * and feeds one GPS fix so the detail has a current position. Each test opens the activity through
 * open(), which keeps the controller so tearDown can pause, stop and destroy it. Before opening,
 * tests edit assistance 9003 in the backend (estado, mostrar_llamada) to choose a case. They then
 * click the fab, answer the dialogs found through ShadowDialog or alert(), and check preferences,
 * started intents, toasts and the backend record.
 */
package com.android.americanassist.afiliado.trackingdetail;

import static com.android.americanassist.afiliado.tracking.AffiliateSession.idle;
import static com.android.americanassist.afiliado.tracking.AffiliateSession.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.StandIn;
import com.android.americanassist.afiliado.StandInRunner;
import com.android.americanassist.afiliado.schedules.services.CoordinatesScheduleAssistance;
import com.android.americanassist.afiliado.tracking.AffiliateSession;
import com.android.americanassist.afiliado.videocall.view.CallActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The detail of a scheduled or video-call assistance, and its video call. */
@RunWith(StandInRunner.class)
public class TrackingDetailActivityTest {

    Backend backend;
    Application app;
    ActivityController<TrackingDetailActivity> controller;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
        // Tests change the record of assistance 9003 (its estado), so the reset gives every test
        // the same starting data.
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        AffiliateSession.logIn(app);
        // With these granted the detail has nothing to ask for; the denial test overrides location
        // with denyPermissions.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(4.6486);
        here.setLongitude(-74.0628);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix at 4.6486, -74.0628 is the position from which the detail works out the drive
        // and walking times checked in the first test.
        shadowOf(locations).simulateLocation(here);
    }

    @After
    public void tearDown() {
        // controller is null if a test fails before open(). The scheduled-trip test calls this
        // itself and then reopens, so open() replaces controller and only the second activity is
        // left for the @After call.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Opens the detail with the extras the active-services list sends. */
    TrackingDetailActivity open(Intent extras) {
        // setup() takes the activity through create, start and resume, so views and loading are
        // live when it returns.
        controller = Robolectric.buildActivity(TrackingDetailActivity.class, extras).setup();
        return controller.get();
    }

    String text(Activity activity, int id) {
        // Assumes the id names a TextView in the activity's layout; any other view type fails the
        // cast.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void videoCallDetailOpensTheCallAndHangsUp() {
        TrackingDetailActivity detail = open(new Intent().putExtra("assistanceId", "9003").putExtra("show_video_call", true));
        // Name and times arrive from the backend after opening. The pattern accepts any whole
        // number of minutes, such as "12 min".
        StandIn.until(() -> text(detail, R.id.name).equals("Clínica central") && text(detail, R.id.drive).matches("\\d+ min")
                && text(detail, R.id.walking).matches("\\d+ min"));
        assertEquals("9003", text(detail, R.id.assistanceId));
        assertEquals(app.getString(R.string.dirigirte_video_llamada), text(detail, R.id.stateInfo));
        // Opening the detail also starts CoordinatesScheduleAssistance; getNextStartedService
        // takes that intent off the queue.
        assertEquals(CoordinatesScheduleAssistance.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // the fab asks about recording, then joins the call the stand-in says is available
        detail.findViewById(R.id.fab).performClick();
        // idle() runs before the lookup so the dialog opened by the click is the latest one.
        idle();
        // Accepting the recording question is what sets is_recording to true in PamData.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept_cancellation_of_assistance).performClick();
        assertTrue(app.getSharedPreferences("PamData", 0).getBoolean("is_recording", false));
        ShadowActivity shadow = shadowOf(detail);
        // The call screen is started for a result only after the availability check, so the test
        // waits until one is queued.
        StandIn.until(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult call = shadow.getNextStartedActivityForResult();
        assertEquals(CallActivity.class.getName(), call.intent.getComponent().getClassName());
        // The channel is "CO-" followed by the assistance id: 9003 gives "CO-9003".
        assertEquals("CO-9003", call.intent.getStringExtra("key_name_channel"));
        assertEquals("9003", call.intent.getStringExtra("key_assistance_id"));
        assertTrue(call.intent.getBooleanExtra("permission_camera", false));
        assertTrue(call.intent.getBooleanExtra("permission_microphone", false));

        // in the call: its channel, and hanging up returns to the detail
        CallActivity screen = Robolectric.buildActivity(CallActivity.class, call.intent).setup().get();
        assertEquals("CO-9003", text(screen, R.id.textViewChannelCall));
        screen.findViewById(R.id.buttonEndCall).performClick();
        assertTrue(screen.isFinishing());
        // RESULT_OK on finishing is what the detail receives when the call is hung up.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void videoCallNotYetAvailableIsSaid() {
        // Estado "PS" on the record is the case in which the call is reported as not yet
        // available.
        backend.find("asistencias", "idasistencia", "9003").addProperty("estado", "PS");
        TrackingDetailActivity detail = open(new Intent().putExtra("assistanceId", "9003").putExtra("show_video_call", true));
        StandIn.until(() -> text(detail, R.id.name).equals("Clínica central"));
        detail.findViewById(R.id.fab).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel_cancellation_of_assistance).performClick();
        // The default here is true, so the check passes only if false was actually written, not
        // merely left absent.
        assertEquals(false, app.getSharedPreferences("PamData", 0).getBoolean("is_recording", true));
        StandIn.until(() -> "La videollamada aún no está disponible".equals(ShadowToast.getTextOfLatestToast()));
        // Null means no activity was started for a result, so no call was opened.
        assertEquals(null, shadowOf(detail).getNextStartedActivityForResult());
    }

    @Test
    public void scheduledTripStartsAndItsArrivalIsConfirmed() throws Exception {
        JsonObject scheduled = backend.find("asistencias", "idasistencia", "9003");
        // mostrar_llamada 0 with estado "EI" picks the scheduled-trip path, shown as por_iniciar.
        scheduled.addProperty("mostrar_llamada", 0);
        scheduled.addProperty("estado", "EI");
        TrackingDetailActivity detail = open(new Intent().putExtra("assistanceId", "9003"));
        StandIn.until(() -> text(detail, R.id.stateInfo).equals(app.getString(R.string.por_iniciar)));

        // start of the trip, once confirmed
        detail.findViewById(R.id.fab).performClick();
        idle();
        // The positive button confirms the start; the record's estado then goes to "IN" and the
        // label to en_proceso.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.until(() -> text(detail, R.id.stateInfo).equals(app.getString(R.string.en_proceso)));
        assertEquals("IN", scheduled.get("estado").getAsString());
        AlertDialog started = alert();
        assertEquals(app.getString(R.string.mensaje_recorrido_iniciado), ((TextView) started.findViewById(android.R.id.message)).getText().toString());
        started.dismiss();

        // the provider tells it arrived: opened again, the detail asks for the final confirmation
        post("operador/estado_asistencia", "idasistencia", "9003", "estado", "IN", "mostrar_arribo", "true");
        // Destroys the first detail before a second one is opened for the same assistance.
        tearDown();
        TrackingDetailActivity again = open(new Intent().putExtra("assistanceId", "9003"));
        StandIn.until(() -> text(again, R.id.name).equals("Clínica central"));
        again.findViewById(R.id.fab).performClick();
        idle();
        AlertDialog confirmation = alert();
        assertEquals(app.getString(R.string.confirmacion_termino_mensaje), ((TextView) confirmation.findViewById(android.R.id.message)).getText().toString());
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the arrival finishes the detail and sets the record's estado to "F".
        StandIn.until(again::isFinishing);
        assertEquals("F", scheduled.get("estado").getAsString());
        assertEquals("Llegada confirmada", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeniedLocationIsNotAskedForAgainOnEachReturn() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TrackingDetailActivity detail = open(new Intent().putExtra("assistanceId", "9003").putExtra("show_video_call", true));
        // The first open with location denied makes one permission request.
        ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        assertNotNull(asked);
        // the permission screen, answered no, pauses and resumes the detail
        controller.pause().resume();
        // Same object means resume made no new request; a fresh request would replace it.
        assertSame(asked, shadowOf(detail).getLastRequestedPermission());
    }

    /** The alert the detail shows now (its progress dialog aside). */
    static AlertDialog alert() {
        // Walks all dialogs shown so far and keeps the last AlertDialog still showing. A progress
        // dialog that is not an AlertDialog is skipped, and null is returned when none is showing.
        AlertDialog shown = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog && d.isShowing()) shown = (AlertDialog) d;
        return shown;
    }
}
