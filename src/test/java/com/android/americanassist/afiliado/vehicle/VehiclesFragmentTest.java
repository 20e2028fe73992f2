/*
 * Robolectric tests for the vehicle screens, run with an affiliate logged in through
 * Affiliate.loggedIn, which also supplies the backend. The tests cover the settings row in
 * DrawerActivity, the sign-up step in VehiclesActivity, validation in AddVehicleActivity and the
 * delete confirmation. They share helpers. open() waits until a form's accounts load. fill() picks
 * account, brand and model, then types plate and color. save() finishes the form and hands its
 * result to the opener with receiveResult, because Robolectric does not pass results between
 * activities itself. quiet() waits until backend.received stops growing, and settle() advances the
 * main looper by 50 ms. Checks read both the views and the backend's vehiculos records.
 */
package com.android.americanassist.afiliado.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.StandIn;
import com.android.americanassist.afiliado.StandInRunner;
import com.android.americanassist.afiliado.assistance.Affiliate;
import com.android.americanassist.afiliado.general.DrawerActivity;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** Vehicles: the settings row, the add and edit form, and the vehicle step of sign-up. */
@RunWith(StandInRunner.class)
public class VehiclesFragmentTest {

    Backend backend;
    Application app;

    @Before
    public void setUp() throws Exception {
        backend = Affiliate.loggedIn();
        app = RuntimeEnvironment.getApplication();
        // Every test starts with the flag at 0; with 0, finalizing the step starts no screen, and
        // only the login test sets it to 1.
        ConfigUtils.setDisplayAddVehicle(app, 0);
    }

    /** Ana's vehicles from the settings row; one added, edited and deleted through the server. */
    @Test
    public void settingsRowListsAddsEditsAndDeletesVehicles() {
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        ((BottomNavigationView) drawer.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.main);
        // Lets the tab switch and its fragment transaction run before the settings row is clicked.
        settle();
        drawer.findViewById(R.id.constraintlayoutVehicles).performClick();
        settle();
        // shown() returns the fragment now visible in the container, which is the vehicles list
        // after the click.
        ListView list = shown(drawer).getView().findViewById(R.id.vehicles);
        StandIn.until(() -> list.getAdapter().getCount() == 1);
        // Rows read brand|model|color|plate|account, as built by row().
        assertEquals("Mazda|Mazda 2|Rojo|ABC123|Asistencia Total", row(list, 0));

        shown(drawer).getView().findViewById(R.id.add).performClick();
        // The add button starts the form for a result; the same request intent is reused to build
        // the form and later to deliver its result.
        ShadowActivity.IntentForResult add = shadowOf(drawer).getNextStartedActivityForResult();
        AddVehicleActivity form = open(add.intent);
        // The plate is typed in lower case; the row below expects it upper case, "XYZ789".
        fill(form, "Renault", "Duster", "xyz789", "Gris");
        save(form, drawer, add);
        StandIn.until(() -> list.getAdapter().getCount() == 2);
        assertEquals("Renault|Duster|Gris|XYZ789|Asistencia Total", row(list, 1));
        // Affiliate 101 now has two records in the backend: the one it started with and the new
        // one.
        assertEquals(2, vehiclesOf("101").size());

        // getView with no recycled view builds a fresh row whose edit button carries its own click
        // handling.
        list.getAdapter().getView(1, null, list).findViewById(R.id.edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(drawer).getNextStartedActivityForResult();
        form = open(edit.intent);
        // The edit form opens prefilled with the plate of the vehicle it edits.
        assertEquals("XYZ789", ((EditText) form.findViewById(R.id.licence_plate)).getText().toString());
        fill(form, "Renault", "Logan", "XYZ789", "Negro");
        save(form, drawer, edit);
        StandIn.until(() -> row(list, 1).startsWith("Renault|Logan|Negro"));
        // Still two records, so editing updated the vehicle instead of adding another.
        assertEquals(2, vehiclesOf("101").size());

        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        // Deleting goes through a confirmation dialog; its continuar button is found by text.
        button(ShadowDialog.getLatestDialog(), app.getString(R.string.continuar_mayuscula)).performClick();
        StandIn.until(() -> vehiclesOf("101").size() == 1 && list.getAdapter().getCount() == 1);
        // The record left is the edited one, so the delete removed the first vehicle.
        assertEquals("XYZ789", vehiclesOf("101").get(0).get("placa").getAsString());
    }

    /** Sign-up: the step lists the new affiliate's vehicles in its country and adds one; finalizing closes the step. */
    @Test
    public void signUpStepAddsAVehicleInTheAffiliatesCountry() {
        SharedPreferences pam = app.getSharedPreferences("PamData", Context.MODE_PRIVATE);
        // Clearing PamData makes the finalize flag start absent, so the later check proves that
        // finalize wrote it.
        pam.edit().clear().commit();
        Intent step = new Intent(app, VehiclesActivity.class).putExtra("country", "MX").putExtra("id_afiliado", "103");
        VehiclesActivity activity = Robolectric.buildActivity(VehiclesActivity.class, step).setup().get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(com.addiuva.afiliado.R.id.content);
        ViewSwitcher content = fragment.getView().findViewById(R.id.content);
        // A hidden progress view marks the end of the load. The switcher then shows child 1 while
        // affiliate 103 has no vehicles, and child 0, the list, once one is added.
        StandIn.until(() -> fragment.getView().findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals(1, content.getDisplayedChild());

        fragment.getView().findViewById(R.id.add).performClick();
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        // The step's country goes on to the add form.
        assertEquals("MX", add.intent.getStringExtra("country"));
        AddVehicleActivity form = open(add.intent);
        fill(form, "Nissan", "March", "MEX100", "Blanco");
        save(form, activity, add);
        ListView list = fragment.getView().findViewById(R.id.vehicles);
        StandIn.until(() -> list.getAdapter().getCount() == 1);
        // Affiliate 103's account is "Hogar Seguro", where affiliate 101's is "Asistencia Total".
        assertEquals("Nissan|March|Blanco|MEX100|Hogar Seguro", row(list, 0));
        assertEquals(0, content.getDisplayedChild());

        // Cleared so the check at the end sees only what finalize starts, not the add form opened
        // earlier.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(activity).clickMenuItem(R.id.finalize);
        assertTrue(activity.isFinishing());
        assertTrue(pam.getBoolean(VehiclesActivity.FINALIZE_PROCESS_ADD_VEHICLE, false));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Finalizing the step after a login skips it, so the main screen does not ask again. */
    @Test
    public void finalizingTheStepAfterLoginOpensTheMainScreenWithoutIt() {
        // With the flag at 1 the step counts as reached from a login, and finalize opens
        // DrawerActivity and resets the flag to false.
        ConfigUtils.setDisplayAddVehicle(app, 1);
        Intent step = new Intent(app, VehiclesActivity.class).putExtra("country", "CO").putExtra("id_afiliado", "101");
        VehiclesActivity activity = Robolectric.buildActivity(VehiclesActivity.class, step).setup().get();
        shadowOf(app).clearNextStartedActivities();
        shadowOf(activity).clickMenuItem(R.id.finalize);
        assertTrue(activity.isFinishing());
        assertEquals(DrawerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ConfigUtils.displayAddVehicle(app));
    }

    /** The form keeps the plate, color, brand and model required, and sends nothing without them. */
    @Test
    public void formAsksForPlateColorBrandAndModel() {
        AddVehicleActivity form = open(new Intent(app, AddVehicleActivity.class).putExtra("id_afiliado", "101"));
        // The empty plate must block saving.
        fill(form, "Chevrolet", "Spark", "", "Azul");
        form.findViewById(R.id.btn_save_vehicle).performClick();
        // The error is set on the plate field itself, with the campo_obligatorio text.
        assertEquals(app.getString(R.string.campo_obligatorio), ((EditText) form.findViewById(R.id.licence_plate)).getError().toString());
        ((EditText) form.findViewById(R.id.licence_plate)).setText("QWE456");
        ((EditText) form.findViewById(R.id.color)).setText("");
        form.findViewById(R.id.btn_save_vehicle).performClick();
        // The plate error is gone on the next save, and the newly empty color gets the same error
        // instead.
        assertNull(((EditText) form.findViewById(R.id.licence_plate)).getError());
        assertEquals(app.getString(R.string.campo_obligatorio), ((EditText) form.findViewById(R.id.color)).getError().toString());
        assertFalse(form.isFinishing());

        // a brand without models yet, and a country without brands
        for (JsonElement brand : backend.list("marcas"))
            if (brand.getAsJsonObject().get("nombre").getAsString().equals("Chevrolet")) brand.getAsJsonObject().add("modelos", new JsonArray());
        // A new form is opened so it loads the changed brand data.
        form = open(new Intent(app, AddVehicleActivity.class).putExtra("id_afiliado", "101"));
        pickAccount(form);
        Spinner models = form.findViewById(R.id.modelos);
        ((EditText) form.findViewById(R.id.licence_plate)).setText("QWE456");
        ((EditText) form.findViewById(R.id.color)).setText("Azul");
        form.findViewById(R.id.btn_save_vehicle).performClick();
        // No models are offered, and saving shows the modelo_obligatorio toast instead of
        // finishing.
        assertEquals(0, models.getCount());
        assertEquals(app.getString(R.string.modelo_obligatorio), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        // JsonObject.add replaces the existing marcas member, so the country now has no brands at
        // all.
        backend.data.add("marcas", new JsonArray());
        form = open(new Intent(app, AddVehicleActivity.class).putExtra("id_afiliado", "101"));
        pickAccount(form);
        // The no_existen_marcas toast already shows once the account is picked, before any save.
        assertEquals(app.getString(R.string.no_existen_marcas), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.licence_plate)).setText("QWE456");
        ((EditText) form.findViewById(R.id.color)).setText("Azul");
        form.findViewById(R.id.btn_save_vehicle).performClick();
        assertEquals(app.getString(R.string.marca_obligatoria), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    /** Deleting asks first, naming the vehicle; cancelling keeps it and sends nothing. */
    @Test
    public void deleteAsksFirstAndCancelKeepsTheVehicle() {
        Intent step = new Intent(app, VehiclesActivity.class).putExtra("country", "CO").putExtra("id_afiliado", "101");
        VehiclesActivity activity = Robolectric.buildActivity(VehiclesActivity.class, step).setup().get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(com.addiuva.afiliado.R.id.content);
        ListView list = fragment.getView().findViewById(R.id.vehicles);
        StandIn.until(() -> list.getAdapter().getCount() == 1);

        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        // The question is followed by the vehicle's brand and color: "Mazda Rojo'?".
        assertTrue(texts(confirm.getWindow().getDecorView()).contains(app.getString(R.string.eliminar_vehiculo_pregunta) + "Mazda Rojo'?"));
        button(confirm, app.getString(R.string.cancelar_mayuscula)).performClick();
        settle();
        assertFalse(confirm.isShowing());
        assertEquals(1, list.getAdapter().getCount());
        // No request to registrar_vehiculos reached the backend, so cancelling sent nothing.
        assertTrue(backend.received.stream().noneMatch(r -> r.path.equals("registrar_vehiculos")));
        assertEquals(1, vehiclesOf("101").size());
    }

    // ---- helpers ----

    /** The add/edit form, once its accounts and brands have come. */
    private AddVehicleActivity open(Intent intent) {
        AddVehicleActivity form = Robolectric.buildActivity(AddVehicleActivity.class, intent).setup().get();
        Spinner accounts = form.findViewById(R.id.spinnerAccount);
        // Two rows mean the accounts have loaded; the first row only asks for a pick, as the
        // helper below relies on. quiet() then lets later loads, such as the brands, finish.
        StandIn.until(() -> accounts.getAdapter() != null && accounts.getAdapter().getCount() == 2);
        quiet();
        return form;
    }

    /** Picks the affiliate's account, which shows the form (the first row only asks for one). */
    private void pickAccount(AddVehicleActivity form) {
        ((Spinner) form.findViewById(R.id.spinnerAccount)).setSelection(1);
        // Index 1 is the affiliate's account. quiet() lets the selection handling and any requests
        // it sends finish before the form's visibility is checked.
        quiet();
        assertEquals(View.VISIBLE, form.findViewById(R.id.ConstraintLayoutFormularyAddVehicle).getVisibility());
    }

    private void fill(AddVehicleActivity form, String brand, String model, String plate, String color) {
        pickAccount(form);
        Spinner brands = form.findViewById(R.id.marcas);
        // The brand is looked up by its shown text, so the name must match the backend's brand
        // list exactly.
        brands.setSelection(position(brands, brand));
        // Waits until the chosen brand's models reach the models spinner before searching it.
        quiet();
        Spinner models = form.findViewById(R.id.modelos);
        models.setSelection(position(models, model));
        // settle() lets the spinner report its selection; the check proves the model was found,
        // since position() gives -1 for a missing name.
        settle();
        assertEquals(model, String.valueOf(models.getSelectedItem()));
        ((EditText) form.findViewById(R.id.licence_plate)).setText(plate);
        ((EditText) form.findViewById(R.id.color)).setText(color);
    }

    /** Saves the form and hands its result to the screen that opened it. */
    private static void save(AddVehicleActivity form, Activity opener, ShadowActivity.IntentForResult request) {
        form.findViewById(R.id.btn_save_vehicle).performClick();
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Delivers the form's result intent to the opener as if it came from the request, which
        // triggers the opener's reload.
        shadowOf(opener).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        settle();
    }

    /** Waits until the screens have sent all their requests and handled every answer. */
    private void quiet() {
        // Returns once 300 ms pass with no new request, and fails after 15 s. Example: requests
        // arrive at 0 and 100 ms, so the count holds from 100 ms and the method returns at about
        // 400 ms.
        long end = System.currentTimeMillis() + 15000;
        // -1 matches no real size, so the first pass always records the count and starts the quiet
        // timer.
        int seen = -1;
        long since = 0;
        while (true) {
            settle();
            long now = System.currentTimeMillis();
            if (backend.received.size() != seen) {
                seen = backend.received.size();
                since = now;
            } else if (now - since > 300) {
                return;
            }
            // Checked after the quiet test, so a run that goes quiet just at the deadline still
            // returns.
            if (now > end) throw new AssertionError("still busy");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static int position(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++)
            if (text.equals(String.valueOf(spinner.getItemAtPosition(i)))) return i;
        // -1 when no item's text matches.
        return -1;
    }

    /** A row of the list as brand|model|color|plate|account. */
    private static String row(ListView list, int position) {
        // A new row view is built each call, with no recycling.
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder text = new StringBuilder();
        for (int id : new int[]{R.id.marcas, R.id.modelos, R.id.color, R.id.placa, R.id.TextViewAccount})
            text.append(text.length() > 0 ? "|" : "").append(((TextView) row.findViewById(id)).getText());
        return text.toString();
    }

    private List<JsonObject> vehiclesOf(String affiliateId) {
        List<JsonObject> vehicles = new ArrayList<>();
        // Matches id_afiliado as a string, so a numeric id in the backend still compares equal to
        // "101".
        for (JsonElement e : backend.list("vehiculos"))
            if (e.getAsJsonObject().get("id_afiliado").getAsString().equals(affiliateId)) vehicles.add(e.getAsJsonObject());
        return vehicles;
    }

    private static Fragment shown(DrawerActivity activity) {
        // Settling first commits pending fragment transactions so the visible fragment is current.
        settle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f.isAdded() && !f.isHidden() && f.getId() == R.id.container) return f;
        return null;
    }

    public static Button button(android.app.Dialog dialog, String text) {
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        // The first Button, in depth-first order, whose text equals the label; the method fails
        // the test if none does.
        for (View v : views) if (v instanceof Button && text.contentEquals(((Button) v).getText())) return (Button) v;
        throw new AssertionError("no button " + text);
    }

    public static List<String> texts(View root) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        List<String> texts = new ArrayList<>();
        // Collects every TextView, which includes Buttons and EditTexts since both extend
        // TextView.
        for (View v : views) if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        return texts;
    }

    private static void collect(View view, List<View> into) {
        // The root is added before its children, in depth-first order.
        into.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), into);
    }

    /** Runs what is due on the main looper, with a frame's time, so views lay out and spinners report. */
    static void settle() {
        // idleFor moves the looper clock forward 50 ms and runs every task due by then, including
        // posted delays up to that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
