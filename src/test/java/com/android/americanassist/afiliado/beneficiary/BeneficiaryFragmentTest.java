/*
 * Tests the beneficiary screen reached from the main tab's beneficiary row: listing, creating,
 * editing and deleting through the backend, the map of where beneficiaries were last seen, form
 * validation, and failures reported to repository callers. setUp logs in, opens the screen, finds
 * the visible BeneficiaryFragment and holds until the list has its one starting row and
 * parentescos has been requested. The tests then act on the shared list and screen fields and
 * check both the rows and the records the backend keeps. Dialog buttons and texts are found
 * through helpers in VehiclesFragmentTest.
 */
package com.android.americanassist.afiliado.beneficiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.StandIn;
import com.android.americanassist.afiliado.StandInRunner;
import com.android.americanassist.afiliado.assistance.Affiliate;
import com.android.americanassist.afiliado.beneficiary.coordinates.MapGetCoordinateActivity;
import com.android.americanassist.afiliado.beneficiary.detail.model.Detail;
import com.android.americanassist.afiliado.beneficiary.detail.model.DetailBeneficiary;
import com.android.americanassist.afiliado.beneficiary.repository.BeneficiaryRepository;
import com.android.americanassist.afiliado.general.DrawerActivity;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.general.utils.UserUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.Backend;
import playservices.StandInMap;

/** Beneficiaries from the settings row, against the server stand-in. */
@RunWith(StandInRunner.class)
public class BeneficiaryFragmentTest {

    /**
     * Filled by setUp before each test; screen is the visible BeneficiaryFragment's view and list
     * is its beneficiaries ListView.
     */
    Backend backend;
    Application app;
    DrawerActivity drawer;
    View screen;
    ListView list;

    @Before
    public void setUp() throws Exception {
        backend = Affiliate.loggedIn();
        app = RuntimeEnvironment.getApplication();
        ConfigUtils.setDisplayAddVehicle(app, 0);
        drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        ((BottomNavigationView) drawer.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.main);
        settle();
        drawer.findViewById(R.id.constraintlayoutBeneficiary).performClick();
        settle();
        // Several fragments can be attached at once, and only the added, non-hidden
        // BeneficiaryFragment is the one on display; if none matches, screen stays null and the
        // next line fails.
        for (Fragment f : drawer.getSupportFragmentManager().getFragments())
            if (f instanceof BeneficiaryFragment && f.isAdded() && !f.isHidden()) screen = f.getView();
        list = screen.findViewById(R.id.beneficiaries);
        // The parentescos request is part of the condition, so the relationship list has been
        // requested before any form opens.
        StandIn.until(() -> list.getAdapter().getCount() == 1 && backend.received.stream().anyMatch(r -> r.path.equals("parentescos")));
        settle();
        assertEquals("Sofía Gómez|1020304050", row(0));
    }

    /** A beneficiary created, another edited and the new one deleted, each through the server. */
    @Test
    public void listsCreatesEditsAndDeletesBeneficiaries() {
        screen.findViewById(R.id.add).performClick();
        View form = form();
        fill(form, "Tomás", "Gómez", "1030405060", "tomas.gomez@correo.example");
        ((Spinner) form.findViewById(R.id.spinnerRelationship)).setSelection(1);
        form.findViewById(R.id.buttonSaveBeneficiary).performClick();
        StandIn.until(() -> list.getAdapter().getCount() == 2);
        assertEquals("Tomás Gómez|1030405060", row(1));
        JsonObject tomas = backend.find("beneficiarios", "documento", "1030405060");
        assertEquals("101", tomas.get("id_afiliado").getAsString());
        assertEquals("2", tomas.get("parentesco").getAsString());

        // getView with a null convert view builds a fresh row, so the click reaches that
        // position's listener without depending on what is laid out on screen.
        list.getAdapter().getView(0, null, list).findViewById(R.id.edit).performClick();
        StandIn.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        form = form();
        assertEquals("Sofía", ((EditText) form.findViewById(R.id.editTextName)).getText().toString());
        assertEquals("Hijo(a)", String.valueOf(((Spinner) form.findViewById(R.id.spinnerRelationship)).getSelectedItem()));
        ((EditText) form.findViewById(R.id.editTextPhone)).setText("3110001122");
        form.findViewById(R.id.buttonSaveBeneficiary).performClick();
        JsonObject sofia = backend.find("beneficiarios", "id_beneficiario", "201");
        // The condition keeps re-reading this same record object, so the edit must update it on
        // the backend.
        StandIn.until(() -> "3110001122".equals(sofia.get("telefono").getAsString()));
        // A field that was not touched in the form keeps its value after the save.
        assertEquals("sofia.gomez@correo.example", sofia.get("correo").getAsString());

        // Row 1 is the beneficiary created above; deleting it brings the list back to one row and
        // removes its record.
        list.getAdapter().getView(1, null, list).findViewById(R.id.delete).performClick();
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        button(confirm, app.getString(R.string.continuar_mayuscula)).performClick();
        StandIn.until(() -> list.getAdapter().getCount() == 1);
        assertEquals(null, backend.find("beneficiarios", "documento", "1030405060"));
    }

    /** The map shows where each beneficiary's phone last was. */
    @Test
    public void mapShowsWhereTheBeneficiariesAre() {
        JsonObject sofia = backend.find("beneficiarios", "id_beneficiario", "201");
        // The coordinates are put on the record before the map opens, so the map's request returns
        // them.
        sofia.addProperty("latitud", 4.7110);
        sofia.addProperty("longitud", -74.0721);
        // Kept so that the map created by MapGetCoordinateActivity can be told apart from any
        // earlier StandInMap.
        StandInMap before = StandInMap.last();
        screen.findViewById(R.id.buttonMapBeneficiaries).performClick();
        Intent map = shadowOf(drawer).getNextStartedActivity();
        assertEquals(MapGetCoordinateActivity.class.getName(), map.getComponent().getClassName());
        // Robolectric only records the started intent, so the activity is built from it here.
        Robolectric.buildActivity(MapGetCoordinateActivity.class, map).setup();
        StandIn.until(() -> StandInMap.last() != before && !StandInMap.last().markerTitles().isEmpty());
        assertEquals(Collections.singletonList("Sofía Gómez"), StandInMap.last().markerTitles());
        assertEquals(Collections.singletonList(new LatLng(4.7110, -74.0721)), StandInMap.last().markerPositions());
    }

    /** The form needs a name and a last name; the server refuses a mail that is already a login. */
    @Test
    public void formAsksForTheNameAndAFreeMail() {
        screen.findViewById(R.id.add).performClick();
        View form = form();
        // An empty name gives the toast and keeps the dialog open, without any request being made.
        fill(form, "", "Gómez", "1030405060", "");
        form.findViewById(R.id.buttonSaveBeneficiary).performClick();
        assertEquals(app.getString(R.string.debe_ingresar_nombre_y_apellido), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        fill(form, "Tomás", "Gómez", "1030405060", "ANA.GOMEZ@correo.example");
        form.findViewById(R.id.buttonSaveBeneficiary).performClick();
        StandIn.until(() -> backend.received.stream().anyMatch(r -> r.path.equals("crear_beneficiarios")));
        // The server's message repeats the mail exactly as it was sent, in capitals.
        StandIn.until(() -> "El correo ANA.GOMEZ@correo.example ya está registrado".equals(ShadowToast.getTextOfLatestToast()));
        // The refused create adds a row neither to the list nor to the backend.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, backend.list("beneficiarios").size());
    }

    /** A delete the server refuses (the beneficiary was already removed elsewhere) says why and reloads the list. */
    @Test
    public void aFailedDeleteSaysWhyAndReloads() {
        // The record is removed on the backend only, so the list still shows the row the delete
        // targets.
        backend.list("beneficiarios").remove(backend.find("beneficiarios", "id_beneficiario", "201"));
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(com.android.americanassist.afiliado.vehicle.VehiclesFragmentTest.texts(confirm.getWindow().getDecorView())
                .contains("¿Desea eliminar al beneficiario Sofía Gómez?"));
        button(confirm, app.getString(R.string.continuar_mayuscula)).performClick();
        StandIn.until(() -> "El beneficiario ya no existe".equals(ShadowToast.getTextOfLatestToast()));
        StandIn.until(() -> list.getAdapter().getCount() == 0);
        // Child 1 of the content switcher is shown once the reloaded list is empty, and the
        // progress view is gone.
        assertEquals(1, ((ViewSwitcher) screen.findViewById(R.id.content)).getDisplayedChild());
        assertFalse(screen.findViewById(R.id.progress).getVisibility() == View.VISIBLE);
    }

    /** A delete without a connection and a detail refused with an HTTP error both answer their caller. */
    @Test
    public void aDeleteWithoutConnectionAndARefusedDetailAnswer() throws Exception {
        List<String> answers = new ArrayList<>();
        String token = UserUtils.getTokenAuth(app);
        try {
            // Port 9 on the loopback address gets no answering server, so the delete cannot
            // connect; both URL properties are set, so the result does not depend on which one is
            // read.
            for (String server : new String[]{"server_qa", "server_dev"}) System.setProperty("afiliado.url." + server, "http://127.0.0.1:9/app/");
            new BeneficiaryRepository(app).eliminateBeneficiaries("101", token, "201", new ApiRestHelper.DetailCallback() {
                @Override public void onSuccess(Detail detail) { answers.add("deleted"); }
                @Override public void onFailure() { answers.add("delete failed"); }
                @Override public void onFailure(String error) { answers.add("delete failed"); }
            });
            // The detail request goes to the backend under a path it does not serve, so it gets an
            // HTTP error.
            for (String server : new String[]{"server_qa", "server_dev"}) System.setProperty("afiliado.url." + server, backend.url() + "sin/servicio/");
            new BeneficiaryRepository(app).getDetailBeneficiary("101", token, "201", new ApiRestHelper.BeneficiaryDetailCallback() {
                @Override public void onSuccess(DetailBeneficiary detail) { answers.add("detail"); }
                @Override public void onFailure() { answers.add("detail failed"); }
            });
        } finally {
            // Called in finally, so it runs even if starting one of the requests throws.
            StandIn.backend();
        }
        // The answers come back asynchronously, so they are checked only once there are two, and
        // containsAll accepts them in either order.
        StandIn.until(() -> answers.size() == 2);
        assertTrue(answers.containsAll(Arrays.asList("delete failed", "detail failed")));
    }

    // ---- helpers ----

    /** The form of the dialog on screen. */
    private static View form() {
        // Lets the dialog finish showing before its custom view is read.
        settle();
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
    }

    /**
     * The document type, birthday and phone are fixed, and only the name, last name, document and
     * mail vary between calls.
     */
    private static void fill(View form, String name, String lastName, String document, String mail) {
        ((EditText) form.findViewById(R.id.editTextName)).setText(name);
        ((EditText) form.findViewById(R.id.editTextLastName)).setText(lastName);
        ((EditText) form.findViewById(R.id.editTextTypeDocument)).setText("TI");
        ((EditText) form.findViewById(R.id.editTextDocument)).setText(document);
        ((EditText) form.findViewById(R.id.editTextBirthday)).setText("2012-06-30");
        ((EditText) form.findViewById(R.id.editTextPhone)).setText("3000000000");
        ((EditText) form.findViewById(R.id.editTextEmail)).setText(mail);
    }

    /** A row of the list as name|document. */
    private String row(int position) {
        // Built fresh from the adapter rather than taken from the screen, so the position does not
        // have to be visible.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.textViewName)).getText() + "|" + ((TextView) row.findViewById(R.id.textViewDocument)).getText();
    }

    private static android.widget.Button button(android.app.Dialog dialog, String text) {
        // Reuses the helper in VehiclesFragmentTest with the same dialog and text.
        return com.android.americanassist.afiliado.vehicle.VehiclesFragmentTest.button(dialog, text);
    }

    private static void settle() {
        // idleFor runs the main-looper tasks that are due within 50 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
