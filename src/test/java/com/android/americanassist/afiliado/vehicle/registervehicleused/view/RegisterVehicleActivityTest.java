/*
 * Drives RegisterVehicleActivity under Robolectric for a tow-truck request (service 101) that
 * reaches the screen with no vehicle. setUp launches the screen with that request and picks the
 * first vehicle type, so the form grows from one row to four. Each test then fills rows and
 * presses save. The first test follows the saved vehicle JSON from shared preferences into the
 * validar_servicio request and on to the tracking screen. The second leaves the plate empty after
 * scrolling the rows and expects a toast and no request. laidOut must run before reading list
 * children, and settle before reading fragments posted to the main looper.
 */
package com.android.americanassist.afiliado.vehicle.registervehicleused.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.StandIn;
import com.android.americanassist.afiliado.StandInRunner;
import com.android.americanassist.afiliado.assistance.Affiliate;
import com.android.americanassist.afiliado.assistance.servicesgrid.model.Assistance;
import com.android.americanassist.afiliado.assistance.servicesgrid.model.InformationAssistance;
import com.android.americanassist.afiliado.general.DrawerActivity;
import com.android.americanassist.afiliado.selectlocation.SelectLocationDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import backend.Backend;
import playservices.StandInMap;

/** A used vehicle registered during a tow-truck request that found no vehicle. */
@RunWith(StandInRunner.class)
public class RegisterVehicleActivityTest {

    Backend backend;
    Application app;
    RegisterVehicleActivity activity;
    RecyclerView rows;

    @Before
    public void setUp() throws Exception {
        // Each test starts with the affiliate already logged in; the assertions search
        // backend.received by path for what the app sent.
        backend = Affiliate.loggedIn();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // the request as the services grid hands it on (Grúa, plan Auto Total, account 1)
        Assistance tow = new Assistance();
        tow.idService = "101";
        tow.idProgramService = "1101";
        // The extra carries service 101 and program service 1101, the ids the first test later
        // finds in the validar_servicio request.
        InformationAssistance request = new InformationAssistance("101", new ArrayList<>(), "1101", "0", "", "1", "11", "EME", "0",
                "", "", "", "", "CO", "", "", "", "", "Grúa", "", tow, 0);
        activity = Robolectric.buildActivity(RegisterVehicleActivity.class,
                new Intent(app, RegisterVehicleActivity.class).putExtra("InformationAssistance", request)).setup().get();
        // Robolectric keeps one location state per context (a device has one): Ana is put there for
        // this screen's context too, and the screen reads its position again.
        Affiliate.at(activity);
        activity.checkTracker();
        rows = activity.findViewById(R.id.recycler_view_vehicle_fields);
        // The adapter starts with only the type row; waiting on its count keeps the test from
        // reading children before the list is filled.
        StandIn.until(() -> rows.getAdapter().getItemCount() == 1);

        // the type row opens the list of types; a car asks for plate, brand and color
        laidOut(rows).getChildAt(0).findViewById(R.id.button_type_vehicle).performClick();
        // The type dialog is added through the fragment manager, so the looper must run before
        // findFragmentByTag can return it.
        settle();
        DialogFragment types = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(TypeVehicleFragment.TAG);
        RecyclerView typeList = types.getView().findViewById(R.id.list_type_vehicle);
        // Two types are offered; the first, Automóvil, is the car.
        StandIn.until(() -> typeList.getAdapter().getItemCount() == 2);
        View car = laidOut(typeList).getChildAt(0);
        assertEquals("Automóvil", ((TextView) car.findViewById(R.id.content)).getText().toString());
        car.performClick();
        // Choosing the car adds plate, brand and color, giving four rows: 0 type, 1 plate, 2
        // brand, 3 color, the positions answer() uses.
        StandIn.until(() -> rows.getAdapter().getItemCount() == 4);
        // The new rows need another layout pass before getChildAt can reach them.
        laidOut(rows);
        assertEquals("Automóvil", ((Button) rows.getChildAt(0).findViewById(R.id.button_type_vehicle)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_save_form_vehicle).getVisibility());
    }

    @Test
    public void registersTheVehicleAndGoesOnWithTheRequest() {
        answer(1, "hjk321");
        answer(2, "Kia");
        activity.findViewById(R.id.button_save_form_vehicle).performClick();
        // Saving writes the form to PamData under data_new_vehicle as one JSON object per row,
        // with the type last. The empty color row gives {} and Automóvil is type "1".
        JsonArray saved = JsonParser.parseString(app.getSharedPreferences("PamData", Context.MODE_PRIVATE)
                .getString("data_new_vehicle", "")).getAsJsonArray();
        assertEquals("[{\"PLACA\":\"hjk321\"},{\"MARCA\":\"Kia\"},{},{\"TIPO_VEHICULO\":\"1\"}]", saved.toString());

        // no questions for the tow truck: the place is chosen on the map, and the request is sent
        StandIn.until(() -> Affiliate.dialog(activity, SelectLocationDialog.class) != null && StandInMap.last() != null
                && StandInMap.last().camera().target.latitude == Affiliate.LATITUDE);
        // The wait ends only once the map camera sits on the affiliate's latitude, so select
        // confirms that position.
        Affiliate.dialog(activity, SelectLocationDialog.class).getView().findViewById(R.id.select).performClick();
        Affiliate.nameThePlace(activity, "Frente a la fuente");
        StandIn.until(() -> backend.received.stream().anyMatch(r -> r.path.equals("validar_servicio")));
        Backend.Request sent = backend.received.stream().filter(r -> r.path.equals("validar_servicio")).findFirst().get();
        assertEquals("101", sent.field("id_servicio"));
        // id_vehiculo is 0 because no existing vehicle was chosen; the new one travels only as the
        // JSON stored on save.
        assertEquals("0", sent.field("id_vehiculo"));
        assertEquals(saved.toString(), sent.field("datos_vehiculo_nuevo"));
        assertEquals(String.valueOf(Affiliate.LATITUDE), sent.field("latitud"));
        assertEquals(String.valueOf(Affiliate.LONGITUDE), sent.field("longitud"));
        assertEquals("Frente a la fuente", sent.field("referencia"));
        assertEquals("Calle 93A #11-47, Bogotá, Colombia", sent.field("direccion"));

        // the request is made; its confirmation opens the active services
        StandIn.until(() -> Affiliate.generalDialog() != null);
        JsonObject assistance = Affiliate.lastAssistance(backend);
        assertEquals("101", assistance.get("id_servicio").getAsString());
        // the stand-in keeps the used vehicle as the affiliate's, and the assistance names it
        JsonObject vehicle = backend.find("vehiculos", "id_vehiculo", assistance.get("id_vehiculo").getAsString());
        assertEquals("hjk321", vehicle.get("placa").getAsString());
        assertEquals(assistance.get("id_afiliado"), vehicle.get("id_afiliado"));
        // Earlier starts are cleared so that getNextStartedActivity returns the activity launched
        // by accepting the dialog.
        shadowOf(app).clearNextStartedActivities();
        Affiliate.answer(R.id.button_accept_cancellation_of_assistance);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("seguimiento", next.getStringExtra("abrir"));
    }

    @Test
    public void aRequiredFieldLeftEmptyStopsTheRequest() {
        answer(2, "Kia");
        // on a short screen the rows scroll and are bound again at other places: each keeps its own answer
        rows.setItemViewCacheSize(0);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 40);
        // 100 steps of 20 pixels, 2000 in all, bring the last row (position 3, color) into view.
        for (int i = 0; i < 100; i++) rows.scrollBy(0, 20);
        ((EditText) rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.edittext_field_vehicle)).setText("Azul");
        // Scrolling back far past the top rebinds the plate and brand rows before save reads them.
        rows.scrollBy(0, -10000);
        activity.findViewById(R.id.button_save_form_vehicle).performClick();
        settle();
        // The plate is the only required field left empty, so the toast names it and no question
        // check is sent.
        assertEquals(app.getString(R.string.ingrese) + " Placa", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.received.stream().noneMatch(r -> r.path.equals("validar_preguntas_servicio")));
    }

    private void answer(int row, String text) {
        ((EditText) laidOut(rows).getChildAt(row).findViewById(R.id.edittext_field_vehicle)).setText(text);
    }

    /**
     * RecyclerView creates no children until it is measured and laid out; this gives it a 1080 by
     * 1920 screen each time it is read.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static void settle() {
        // Runs main-looper work posted within 50 ms, such as fragment transactions and adapter
        // updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
