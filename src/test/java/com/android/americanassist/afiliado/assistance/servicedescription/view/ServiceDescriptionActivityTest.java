/*
 * Opens a service's description screen from the orientation family and checks what its send button
 * does for two kinds of service. The description helper clicks the service row, takes the Intent
 * that DrawerActivity tried to start and builds ServiceDescriptionActivity from it, so the screen
 * gets exactly the extras the grid sent. The phone test counts the backend's assistances before
 * and after the click, checks the created record and the dial Intent, and then answers the
 * confirmation. The app test reads the log line written under the StartCls tag.
 */
package com.android.americanassist.afiliado.assistance.servicedescription.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.StandIn;
import com.android.americanassist.afiliado.StandInRunner;
import com.android.americanassist.afiliado.assistance.Affiliate;
import com.android.americanassist.afiliado.general.DrawerActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import backend.Backend;

@RunWith(StandInRunner.class)
public class ServiceDescriptionActivityTest {

    /**
     * Returned by Affiliate.loggedIn in logIn; the phone test uses it to count and inspect the
     * assistances this click creates.
     */
    private Backend backend;

    @Before
    public void logIn() throws Exception {
        backend = Affiliate.loggedIn();
        // CALL_PHONE is granted before any test, so the ACTION_CALL dial step runs with the
        // permission present.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    /**
     * A phone service opens its description; "Llamar" requests it where Ana is, dials its
     * line and, once confirmed, takes her to her active services.
     */
    @Test
    public void callServiceIsRequestedAndDialled() {
        // Taken before the description opens, so that the later condition requires exactly one new
        // assistance from this click.
        int before = Affiliate.assistances(backend);
        ServiceDescriptionActivity activity = description(0);
        assertEquals("Orientación médica telefónica", ((TextView) activity.findViewById(R.id.textview_title)).getText().toString());
        assertEquals("Un médico te orienta por teléfono las 24 horas.", ((TextView) activity.findViewById(R.id.textview_description)).getText().toString());
        Button call = activity.findViewById(R.id.button_send);
        assertEquals("Llamar", call.getText().toString());
        call.performClick();

        StandIn.until(() -> Affiliate.assistances(backend) == before + 1);
        JsonObject created = Affiliate.lastAssistance(backend);
        assertEquals("Orientación médica telefónica", created.get("servicio").getAsString());
        assertEquals("call_type", created.get("tipo_asistencia").getAsString());
        // The dial intent may arrive after the click returns, so the test holds on
        // peekNextStartedActivity, which does not consume the intent, and then takes it with
        // getNextStartedActivity.
        StandIn.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent dialled = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dialled.getAction());
        assertEquals("tel:6015550103", dialled.getData().toString());

        // Accepting the confirmation starts one more activity, whose "abrir" extra is
        // "seguimiento", and the description finishes itself.
        Affiliate.answer(R.id.button_accept_cancellation_of_assistance);
        assertEquals("seguimiento", shadowOf(activity).getNextStartedActivity().getStringExtra("abrir"));
        assertTrue(activity.isFinishing());
    }

    /** A partner-app service opens the loyalty library with Ana's client and account. */
    @Test
    public void appServiceStartsTheLoyaltyEvent() {
        ServiceDescriptionActivity activity = description(1);
        activity.findViewById(R.id.button_send).performClick();
        // The start call is checked through the first log entry under StartCls, which carries the
        // client code and the account number.
        assertEquals("startevent client=AF101 account=1", ShadowLog.getLogsForTag("StartCls").get(0).msg);
    }

    /** Taps that service of the orientation family and opens the description it leads to. */
    private static ServiceDescriptionActivity description(int service) {
        // Arguments 0 and 1 select the orientation family used by both tests; the service index
        // then picks a row in it, 0 being the phone service and 1 the partner-app service.
        DrawerActivity drawer = Affiliate.openFamily(0, 1);
        Affiliate.service(drawer, service).performClick();
        StandIn.until(() -> shadowOf(drawer).peekNextStartedActivity() != null);
        Intent intent = shadowOf(drawer).getNextStartedActivity();
        assertEquals(ServiceDescriptionActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ServiceDescriptionActivity> controller = Robolectric.buildActivity(ServiceDescriptionActivity.class, intent);
        // controller.get() hands over the instance before setup runs the lifecycle, so the
        // Affiliate.at call comes before onCreate.
        Affiliate.at(controller.get());
        ServiceDescriptionActivity activity = controller.setup().get();
        // The title may still be empty right after setup, so the helper returns only once it has
        // text; callers can then read the title and description directly.
        StandIn.until(() -> ((TextView) activity.findViewById(R.id.textview_title)).getText().length() > 0);
        return activity;
    }
}
