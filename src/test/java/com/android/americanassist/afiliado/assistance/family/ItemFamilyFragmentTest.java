package com.android.americanassist.afiliado.assistance.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.StandIn;
import com.android.americanassist.afiliado.StandInRunner;
import com.android.americanassist.afiliado.assistance.Affiliate;
import com.android.americanassist.afiliado.dialogs.GeneralDialog;
import com.android.americanassist.afiliado.general.DrawerActivity;
import com.android.americanassist.afiliado.selectlocation.SelectLocationDialog;
import com.android.americanassist.afiliado.tracking.list.TrackingFragment;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import playservices.StandInMap;

@RunWith(StandInRunner.class)
public class ItemFamilyFragmentTest {

    private Backend backend;

    @Before
    public void logIn() throws Exception {
        backend = Affiliate.loggedIn();
        // The app is granted CALL_PHONE here because loggedIn grants no permissions. The test taps
        // a line and checks that an ACTION_CALL intent is started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    /** The emergency-phones item lists the account's lines; the emergency button dials the emergency number, a line its phone. */
    @Test
    public void emergencyPhonesDial() {
        DrawerActivity activity = Affiliate.openFamily(0, 2);
        GeneralDialog phones = Affiliate.generalDialog();
        RecyclerView lines = Affiliate.laidOut(phones.findViewById(R.id.recyclerview_listitems));
        assertEquals("Asistencia Total - vial", ((TextView) lines.getChildAt(0).findViewById(R.id.textViewAccount)).getText().toString());

        phones.findViewById(R.id.linearLayoutEmergency).performClick();
        // getNextStartedActivity takes started intents in order. The emergency dial is read here,
        // so the next read gets the call started by the line.
        assertEquals("tel:123", shadowOf(activity).getNextStartedActivity().getData().toString());
        lines.getChildAt(0).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:6015550101", call.getData().toString());
    }

    /** A road accident is requested for the car Ana picks, where she is, and shows in her active services. */
    @Test
    public void roadAccidentIsRequestedForTheCar() {
        int before = Affiliate.assistances(backend);
        DrawerActivity activity = Affiliate.openFamily(0, 3);
        Affiliate.pickTheFirstCar(activity);
        // The test waits until the map camera is centred on Ana's latitude, so that pressing
        // select picks her place.
        StandIn.until(() -> Affiliate.dialog(activity, SelectLocationDialog.class) != null && StandInMap.last() != null
                && StandInMap.last().camera().target.latitude == Affiliate.LATITUDE);
        Affiliate.dialog(activity, SelectLocationDialog.class).getView().findViewById(R.id.select).performClick();
        Affiliate.nameThePlace(activity, "Frente al parque");

        StandIn.until(() -> Affiliate.assistances(backend) == before + 1);
        JsonObject created = Affiliate.lastAssistance(backend);
        assertEquals("Accidente vial", created.get("servicio").getAsString());
        assertEquals("1", created.get("es_accidente").getAsString());
        assertEquals("1", created.get("id_vehiculo").getAsString());
        assertEquals("Calle 93A #11-47, Bogotá, Colombia", created.get("direccion").getAsString());
        assertEquals("Frente al parque", created.get("referencia").getAsString());

        // Accepting the dialog leads to the tracking list, which the test awaits rather than
        // asserting at once.
        Affiliate.answer(R.id.button_accept_cancellation_of_assistance);
        StandIn.until(() -> Affiliate.shown(activity) instanceof TrackingFragment);
    }

    /**
     * Without a position when the families open, the road-accident map still opens; the panic
     * button then offers the location settings and sends nothing until there is a position.
     */
    @Test
    public void withoutAPositionTheMapOpensAndThePanicButtonWaits() {
        int before = Affiliate.assistances(backend);
        // With located false, the activity gets no simulated fix, so the families open without a
        // position.
        DrawerActivity activity = Affiliate.openFamily(0, 3, false);
        Affiliate.pickTheFirstCar(activity);
        StandIn.until(() -> Affiliate.dialog(activity, SelectLocationDialog.class) != null);
        // The map is dismissed so the test can reach the panic button of the screen underneath.
        Affiliate.dialog(activity, SelectLocationDialog.class).dismiss();
        StandIn.until(() -> Affiliate.dialog(activity, SelectLocationDialog.class) == null);

        View panic = Affiliate.shown(activity).getView().findViewById(R.id.imageViewPanic);
        panic.performClick();
        Affiliate.answer(R.id.button_accept_cancellation_of_assistance);
        // Without a position, the confirmation leads to an AlertDialog and the panic configuration
        // endpoint is never asked.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(Affiliate.asked(backend, "configuracion_boton_panico"));
        // Robolectric keeps one location state per context, so the fix goes to this activity. The
        // second press can then go through.
        Affiliate.at(activity);
        panic.performClick();
        Affiliate.answer(R.id.button_accept_cancellation_of_assistance);
        StandIn.until(() -> Affiliate.assistances(backend) == before + 1);
        assertEquals("Botón de pánico", Affiliate.lastAssistance(backend).get("servicio").getAsString());
    }

    /** The panic button, once confirmed, requests the plan's panic service where Ana is. */
    @Test
    public void panicButtonRequestsHelp() {
        int before = Affiliate.assistances(backend);
        DrawerActivity activity = Affiliate.openPlan(0);
        View panic = Affiliate.shown(activity).getView().findViewById(R.id.imageViewPanic);
        // The panic button is visible because loggedIn turns on the panic display setting.
        assertEquals(View.VISIBLE, panic.getVisibility());
        panic.performClick();
        Affiliate.answer(R.id.button_accept_cancellation_of_assistance);

        StandIn.until(() -> Affiliate.assistances(backend) == before + 1);
        JsonObject created = Affiliate.lastAssistance(backend);
        assertEquals("Botón de pánico", created.get("servicio").getAsString());
        // The stored latitude is a string. It is parsed and compared within 1e-9.
        assertEquals(Affiliate.LATITUDE, Double.parseDouble(created.get("latitud").getAsString()), 1e-9);
        assertEquals("Se ha creado el servicio de pánico exitosamente.",
                ((TextView) Affiliate.generalDialog().findViewById(R.id.text_view_description)).getText().toString());
        Affiliate.answer(R.id.button_accept_cancellation_of_assistance);
        // Closing the success dialog starts DrawerActivity again with "abrir" set to
        // "seguimiento".
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("seguimiento", next.getStringExtra("abrir"));
    }
}
