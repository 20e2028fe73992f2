/*
 * Exercises requesting a service from a family's service list in DrawerActivity: choosing a car,
 * placing the point on the map dialog, naming a reference and entities, and the request that the
 * backend then records. Most tests follow the same chain: openFamily, click a service row,
 * Affiliate.pickTheFirstCar, wait for SelectLocationDialog and for the StandInMap camera to reach
 * Affiliate.LATITUDE, press select, and read the newest assistance on the backend. The other cases
 * cover a surplus cost prompt, a scheduled service with a date and hour, a missing position, a
 * geocoding answer that arrives late, and ReferenceDialog's recreation and its empty entity list.
 */
package com.android.americanassist.afiliado.assistance.servicesgrid.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.RecyclerView;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.StandIn;
import com.android.americanassist.afiliado.StandInRunner;
import com.android.americanassist.afiliado.assistance.Affiliate;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.americanassist.afiliado.dialogs.DateHourCustom;
import com.android.americanassist.afiliado.dialogs.ReferenceDialog;
import com.android.americanassist.afiliado.dialogs.reference.EntitiesFragment;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.general.DrawerActivity;
import com.android.americanassist.afiliado.selectlocation.SelectLocationDialog;
import com.android.americanassist.afiliado.tracking.list.TrackingFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Locale;

import backend.Backend;
import playservices.StandInMap;

@RunWith(StandInRunner.class)
public class ItemServiceFragmentTest {

    /**
     * Set in logIn from Affiliate.loggedIn; tests count its assistances around a request and
     * filter its received requests by path.
     */
    private Backend backend;

    @Before
    public void logIn() throws Exception {
        backend = Affiliate.loggedIn();
    }

    /**
     * A tow truck now. Ana picks her car, pans the map to where she is stuck, names the
     * department and municipality and a reference, and the request lands in her active services.
     */
    @Test
    public void requestNowWithVehicleAndPlace() {
        // Counted before the click, so the check below needs exactly one new assistance.
        int before = Affiliate.assistances(backend);
        DrawerActivity activity = Affiliate.openFamily(0, 0);
        Affiliate.service(activity, 0).performClick();

        Affiliate.pickTheFirstCar(activity);

        // The map dialog alone is not enough: the camera must already sit at Affiliate.LATITUDE,
        // so that the moveTo below is applied after the starting position and not before it.
        StandIn.until(() -> Affiliate.dialog(activity, SelectLocationDialog.class) != null && StandInMap.last() != null
                && StandInMap.last().camera().target.latitude == Affiliate.LATITUDE);
        // The request's latitud and longitud come from this point and not from the starting
        // position, which is why they are compared against 4.5981 and -74.0760.
        StandInMap.last().moveTo(new LatLng(4.5981, -74.0760));
        Affiliate.dialog(activity, SelectLocationDialog.class).getView().findViewById(R.id.select).performClick();

        Affiliate.nameThePlace(activity, "Frente a la catedral");

        StandIn.until(() -> Affiliate.assistances(backend) == before + 1);
        JsonObject created = Affiliate.lastAssistance(backend);
        assertEquals("Grúa", created.get("servicio").getAsString());
        // EME is the priority of an immediate request; the scheduled test expects PRO instead.
        assertEquals("EME", created.get("prioridad_atencion").getAsString());
        assertEquals("1", created.get("id_vehiculo").getAsString());
        // A cost of "0" belongs to a service with events left; the surplus test expects "1" once
        // the extra cost is accepted.
        assertEquals("0", created.get("costo").getAsString());
        assertEquals(4.5981, Double.parseDouble(created.get("latitud").getAsString()), 1e-9);
        assertEquals(-74.0760, Double.parseDouble(created.get("longitud").getAsString()), 1e-9);
        assertEquals("Carrera 7 #11-10, Bogotá, Colombia", created.get("direccion").getAsString());
        assertEquals("Frente a la catedral", created.get("referencia").getAsString());
        // With entity labels configured, the entities are stored as the ids 11 and 11001; the
        // surplus test clears the labels and gets names instead.
        assertEquals("11", created.get("entidad_uno").getAsString());
        assertEquals("11001", created.get("entidad_dos").getAsString());

        // Accepting the confirmation moves to TrackingFragment and selects the tracing item of the
        // bottom navigation.
        Affiliate.answer(R.id.button_accept_cancellation_of_assistance);
        StandIn.until(() -> Affiliate.shown(activity) instanceof TrackingFragment);
        assertEquals(R.id.tracing, ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getSelectedItemId());
    }

    /**
     * A service with no events left asks to accept a surplus cost: refused, nothing is requested
     * and the loader goes; accepted, the request carries the cost. Ana's country here has no
     * entity labels, so the entities come from the address and she only types a reference.
     */
    @Test
    public void surplusCostRefusedOrAccepted() {
        Context app = RuntimeEnvironment.getApplication();
        // Clearing both labels changes how the place is completed: a MaterialDialog with a single
        // reference field takes the place of the entity pickers, as the wait on R.id.reference
        // below shows.
        ConfigUtils.setEntityOne(app, null);
        ConfigUtils.setEntityTwo(app, null);
        int before = Affiliate.assistances(backend);
        DrawerActivity activity = Affiliate.openFamily(0, 0);
        View exhausted = Affiliate.service(activity, 1);
        assertEquals("No disponible", ((TextView) exhausted.findViewById(R.id.textViewEvent)).getText().toString());

        exhausted.performClick();
        // Ana's configuration has the shopping list, so the surplus can also be paid by card.
        assertEquals(View.VISIBLE, Affiliate.generalDialog().findViewById(R.id.button_neutral_cancellation_of_assistance).getVisibility());
        // Refusing must leave nothing behind: no vehiculos_servicio request is made, and no
        // MaterialDialog, the loader included, is left showing.
        Affiliate.answer(R.id.button_cancel_cancellation_of_assistance);
        assertFalse(Affiliate.asked(backend, "vehiculos_servicio"));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog instanceof MaterialDialog && dialog.isShowing());

        exhausted.performClick();
        // The second click on the same row, now accepting the cost, goes on through the usual car
        // and map steps.
        Affiliate.answer(R.id.button_accept_cancellation_of_assistance);
        Affiliate.pickTheFirstCar(activity);
        StandIn.until(() -> Affiliate.dialog(activity, SelectLocationDialog.class) != null && StandInMap.last() != null
                && StandInMap.last().camera().target.latitude == Affiliate.LATITUDE);
        Affiliate.dialog(activity, SelectLocationDialog.class).getView().findViewById(R.id.select).performClick();

        // All three parts of the condition are needed, because a MaterialDialog that is showing
        // but has no reference field is not this prompt.
        StandIn.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.reference) != null);
        View prompt = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        ((EditText) prompt.findViewById(R.id.reference)).setText("Portería norte");
        prompt.findViewById(R.id.next).performClick();

        StandIn.until(() -> Affiliate.assistances(backend) == before + 1);
        JsonObject created = Affiliate.lastAssistance(backend);
        assertEquals("Paso de corriente", created.get("servicio").getAsString());
        // A cost of "1" marks the accepted surplus.
        assertEquals("1", created.get("costo").getAsString());
        assertEquals("Calle 93A #11-47, Bogotá, Colombia", created.get("direccion").getAsString());
        assertEquals("Portería norte", created.get("referencia").getAsString());
        // Here the entities are names taken with the address, not the ids seen when the labels are
        // configured.
        assertEquals("Bogotá D.C.", created.get("entidad_uno").getAsString());
        assertEquals("Bogotá", created.get("entidad_dos").getAsString());
    }

    /** Without a position when the services open, the map still opens (without a starting point). */
    @Test
    public void withoutAPositionTheMapStillOpens() {
        // The third argument, false, opens the services with no known position, so the test waits
        // only for the map dialog and not for the camera to reach Affiliate.LATITUDE.
        DrawerActivity activity = Affiliate.openFamily(0, 0, false);
        Affiliate.service(activity, 0).performClick();
        Affiliate.pickTheFirstCar(activity);
        StandIn.until(() -> Affiliate.dialog(activity, SelectLocationDialog.class) != null);
    }

    /** The address of the chosen point arrives after Ana has closed the map: it is dropped. */
    @Test
    public void anAddressArrivingAfterTheMapClosedIsDropped() throws Exception {
        DrawerActivity activity = Affiliate.openFamily(0, 0);
        Affiliate.service(activity, 0).performClick();
        Affiliate.pickTheFirstCar(activity);
        StandIn.until(() -> Affiliate.dialog(activity, SelectLocationDialog.class) != null && StandInMap.last() != null
                && StandInMap.last().camera().target.latitude == Affiliate.LATITUDE);
        SelectLocationDialog map = Affiliate.dialog(activity, SelectLocationDialog.class);
        map.getView().findViewById(R.id.select).performClick();
        // the point's address comes, the entities' geocoding is asked; its answer waits until the map is closed
        while (backend.received.stream().filter(r -> r.path.equals("maps/api/geocode/json")).count() < 2) {
            // runOneTask is skipped when the looper is idle, and the thread sleeps 5 ms between
            // checks.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
        // The dismissal is committed with executePendingTransactions before the pending answer is
        // let through; the sleep and the idle then deliver that answer after the map is gone.
        map.dismiss();
        activity.getSupportFragmentManager().executePendingTransactions();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // The late address must not open a ReferenceDialog.
        assertEquals(null, Affiliate.dialog(activity, ReferenceDialog.class));
    }

    /**
     * The reference dialog: recreated by the system without its setters it closes; a second
     * entities list that the server answers empty shows the empty view, not the first list.
     */
    @Test
    public void referenceDialogRecreatedClosesAndAnEmptyEntityListShowsEmpty() {
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        // Added bare with commitNow, the dialog has had neither initializeDialogFragment nor
        // initializeDirection called, just as after a recreation by the system; the idle lets it
        // close itself.
        activity.getSupportFragmentManager().beginTransaction().add(new ReferenceDialog(), ReferenceDialog.TAG).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, Affiliate.dialog(activity, ReferenceDialog.class));

        // Removing entity 11001, the second-level id recorded in the first test, leaves the second
        // list that the server answers for the department empty.
        backend.list("entidades").remove(backend.find("entidades", "id", "11001"));
        ReferenceDialog dialog = new ReferenceDialog();
        // The callbacks do nothing, because this part only checks the lists the dialog shows.
        dialog.initializeDialogFragment(activity, new ApiRestHelper.EntitiesCallback() {
            @Override public void onSuccess(String one, String two, String reference) {}
            @Override public void onFailure(String message) {}
        });
        dialog.initializeDirection("Calle 93A #11-47, Bogotá, Colombia");
        dialog.show(activity.getSupportFragmentManager(), ReferenceDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getView().findViewById(R.id.buttonGoEntities).performClick();
        Affiliate.pickEntity(activity, "Bogotá D.C.");
        dialog.getView().findViewById(R.id.buttonGoEntitiesTwo).performClick();
        // Two listar_entidades requests show that the second list was asked for after the first
        // level was picked.
        StandIn.until(() -> backend.received.stream().filter(r -> r.path.equals("listar_entidades")).count() == 2);
        View entities = Affiliate.dialog(activity, EntitiesFragment.class).getView();
        // Child 1 of the ViewSwitcher is the empty view; the count check then confirms that the
        // adapter was not left holding the first list's rows.
        StandIn.until(() -> ((ViewSwitcher) entities.findViewById(R.id.view_switcher)).getDisplayedChild() == 1);
        assertEquals(0, ((RecyclerView) entities.findViewById(R.id.list)).getAdapter().getItemCount());
    }

    /**
     * A video consultation is always scheduled. Ana picks tomorrow at 10 a.m. and her place,
     * and the scheduled request (a multipart form) records that date and hour.
     */
    @Test
    public void scheduledServiceTakesDateAndHour() {
        int before = Affiliate.assistances(backend);
        DrawerActivity activity = Affiliate.openFamily(0, 1);
        // Service 2 of the orientation family is always scheduled, so the click opens
        // DateHourCustom before the map.
        Affiliate.service(activity, 2).performClick();

        StandIn.until(() -> ShadowDialog.getLatestDialog() instanceof DateHourCustom);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Tomorrow is taken from the current clock, so the chosen date is always in the future,
        // whatever day the test runs.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) picker.findViewById(R.id.datePickerExample)).updateDate(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        ((NumberPicker) picker.findViewById(R.id.numberPickerHour)).setValue(10);
        // Accept takes the date and hour set on the pickers; hour 10 turns into the time 10:00:00
        // in fecha_programada.
        picker.findViewById(R.id.buttonAccept).performClick();

        StandIn.until(() -> Affiliate.dialog(activity, SelectLocationDialog.class) != null && StandInMap.last() != null
                && StandInMap.last().camera().target.latitude == Affiliate.LATITUDE);
        Affiliate.dialog(activity, SelectLocationDialog.class).getView().findViewById(R.id.select).performClick();
        Affiliate.nameThePlace(activity, "Consultorio en casa");

        StandIn.until(() -> Affiliate.assistances(backend) == before + 1);
        JsonObject created = Affiliate.lastAssistance(backend);
        assertEquals("Videoconsulta médica", created.get("servicio").getAsString());
        assertEquals("PRO", created.get("prioridad_atencion").getAsString());
        // %tF prints the Calendar as year-month-day with zero padding, and the fixed time is
        // appended after it.
        assertEquals(String.format(Locale.US, "%tF 10:00:00", tomorrow), created.get("fecha_programada").getAsString());
        // Confirms that the scheduling endpoint was called, not only that an assistance appeared.
        assertTrue(Affiliate.asked(backend, "programar_asistencia"));

        Affiliate.answer(R.id.button_accept_cancellation_of_assistance);
        StandIn.until(() -> Affiliate.shown(activity) instanceof TrackingFragment);
    }
}
