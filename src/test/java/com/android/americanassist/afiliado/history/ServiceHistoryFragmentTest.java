/*
 * Drives the service history screen opened from the settings tab, covering the list of past
 * assistances, its paged loading and the detail opened from a row. setUp resets the backend and
 * logs Ana in. It posts state F for 9001 and C for 9003 through the operator endpoint, then waits
 * until 9003 is listed. The helpers work in sequence: position finds a row by assistance id,
 * detail clicks that row and waits for the detail's rows, and tap clicks a detail row by its title
 * and settles the main looper.
 */
package com.android.americanassist.afiliado.history;

import static com.android.americanassist.afiliado.perfil.Session.layOut;
import static com.android.americanassist.afiliado.perfil.Session.settle;
import static com.android.americanassist.afiliado.perfil.Session.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.StandIn;
import com.android.americanassist.afiliado.StandInRunner;
import com.android.americanassist.afiliado.beneficiary.coordinates.MapGetCoordinateActivity;
import com.android.americanassist.afiliado.detailAssistance.DetailAssistanceFragment;
import com.android.americanassist.afiliado.general.DrawerActivity;
import com.android.americanassist.afiliado.perfil.Session;
import com.google.android.gms.maps.internal.zzaj;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import playservices.StandInMap;

/** The service history from the settings tab: the past assistances and the detail of one. */
@RunWith(StandInRunner.class)
public class ServiceHistoryFragmentTest {

    private Application app;
    private ServiceHistoryFragment history;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        StandIn.backend().reset();
        app = RuntimeEnvironment.getApplication();
        // Camera and storage permissions are granted before anything runs, so the photo row can
        // start the camera intent that the second test expects.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Session.logIn(app, "anagomez", "Ana12345");
        // the provider finishes one of Ana's assistances and the operator cancels another
        Session.post("operador/estado_asistencia", "idasistencia", "9001", "estado", "F");
        Session.post("operador/estado_asistencia", "idasistencia", "9003", "estado", "C");
        // settingsRow opens the history from its row in settings and returns the fragment, and the
        // list is read from that fragment's view.
        history = (ServiceHistoryFragment) Session.settingsRow(R.id.constraintlayoutHistory);
        list = history.getView().findViewById(R.id.services_history);
        // 9003's state change is posted last, so the setup waits until it appears in the list.
        // layOut then gives the ListView real child views for getChildAt.
        StandIn.until(() -> position("9003") >= 0);
        layOut(list);
    }

    /** Where the assistance is in the history, or -1. */
    private int position(String assistance) {
        // The scan walks the adapter rather than the visible children, so a row that has not been
        // laid out still has a position.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((ServiceHistory) list.getAdapter().getItem(i)).getIdAsistencia().equals(assistance)) return i;
        return -1;
    }

    /** Taps the history row and answers the detail's rows once loaded. */
    private RecyclerView detail(int position) {
        // performItemClick is given the child view at that position, so the position must belong
        // to a laid-out row. The id argument simply repeats the position.
        list.performItemClick(list.getChildAt(position), position, position);
        settle();
        DrawerActivity activity = (DrawerActivity) history.getActivity();
        // After the click, the drawer's fragment field must hold a DetailAssistanceFragment, or
        // the cast fails.
        DetailAssistanceFragment detail = (DetailAssistanceFragment) activity.fragment;
        RecyclerView rows = detail.getView().findViewById(R.id.recycler_view_list_fields);
        // The detail's rows arrive asynchronously. Waiting for at least one item and then laying
        // out lets withText find them.
        StandIn.until(() -> rows.getAdapter().getItemCount() > 0);
        layOut(rows);
        return rows;
    }

    /** Taps the detail row with the title. */
    private static void tap(RecyclerView rows, String title) {
        ((View) withText(rows, title).getParent()).performClick();
        // The click went to the title's parent, which is the whole row, not to the title TextView.
        // Settling lets the row's response run before the caller checks.
        settle();
    }

    @Test
    public void historyListsThePastAssistancesAndARowOpensItsDetail() throws Exception {
        // only assistances no longer active: 9001 just finished, 9002 still pending
        assertEquals(-1, position("9002"));
        // Rows are found by assistance id because the test does not fix the list order. Each row
        // shows the service type and a label for its state, with F shown as Finalizada and C as
        // Cancelada.
        assertNotNull(withText(list.getChildAt(position("9001")), "grúa"));
        assertNotNull(withText(list.getChildAt(position("9001")), "Finalizada"));
        assertNotNull(withText(list.getChildAt(position("9003")), "Cancelada"));
        // the next page comes empty: the rows stay without the empty state
        backend.Backend backend = StandIn.backend();
        // The test waits for the next-page request, a historial_servicios call carrying paginador
        // 5, which the backend answers with no rows.
        StandIn.until(() -> backend.received.stream().anyMatch(r -> r.path.equals("historial_servicios") && r.field("paginador").equals("5")));
        // No event marks the end of handling that empty page, so the test waits a fixed second
        // before checking.
        long settled = System.currentTimeMillis() + 1000;
        StandIn.until(() -> System.currentTimeMillis() > settled);
        // The views container is the empty state, and it must stay GONE when a later page is empty
        // but rows are already listed.
        assertEquals(View.GONE, history.getView().findViewById(R.id.views).getVisibility());

        RecyclerView rows = detail(position("9003"));
        // Opening a detail stores its assistance id under id_asistencia in the PamData
        // preferences.
        assertEquals("9003", app.getSharedPreferences("PamData", 0).getString("id_asistencia", null));
        assertNotNull(withText(rows, "orientación médica"));
        assertNotNull(withText(rows, "Cancelada"));
        assertNotNull(withText(rows, "2030-01-15 10:00:00"));

        // more past assistances than a page: the connection back adds none twice
        for (int i = 1; i <= 5; i++) {
            // This creates five deep copies of 9001 with ids 9501 to 9505. Copying keeps the
            // original record unchanged when the id is overwritten, and with seven past
            // assistances the list runs past five rows.
            com.google.gson.JsonObject copy = backend.find("asistencias", "idasistencia", "9001").deepCopy();
            copy.addProperty("idasistencia", "950" + i);
            backend.list("asistencias").add(copy);
        }
        // A new history fragment starts paging again from the first page and includes the added
        // records.
        ServiceHistoryFragment again = (ServiceHistoryFragment) Session.settingsRow(R.id.constraintlayoutHistory);
        ListView pages = again.getView().findViewById(R.id.services_history);
        // The test first waits for five rows, then lays out the list and waits for more than five,
        // which shows that a later page was appended.
        StandIn.until(() -> pages.getAdapter().getCount() >= 5);
        layOut(pages);
        StandIn.until(() -> pages.getAdapter().getCount() > 5);
        long listed = System.currentTimeMillis() + 1000;
        StandIn.until(() -> System.currentTimeMillis() > listed);
        int rowsListed = pages.getAdapter().getCount();
        // After a settling second, the row count is recorded. Simulating the connection coming
        // back must not change that count, so onConnection(true) must not append rows already
        // listed.
        again.onConnection(true);
        long back = System.currentTimeMillis() + 1000;
        StandIn.until(() -> System.currentTimeMillis() > back);
        assertEquals(rowsListed, pages.getAdapter().getCount());
    }

    @Test
    public void detailRowsTakeAPhotoADateAndHourAndAPointOnTheMap() {
        RecyclerView rows = detail(position("9003"));
        FragmentActivity activity = history.getActivity();

        tap(rows, "Fotos del servicio");
        // The photo row starts the camera for a result, and its output Uri must carry the
        // FileProvider authority the test names.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals("com.addiuva.afiliado.provider", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());

        tap(rows, "Fecha programada");
        // Confirming the date picker, tagged Datepickerdialog, must add the time picker, so the
        // date and the hour are chosen one after the other.
        DialogFragment date = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        date.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Timepickerdialog").isAdded());

        tap(rows, "Dirección");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MapGetCoordinateActivity.class.getName(), pick.getComponent().getClassName());
        // The map activity was started for a result, so the test builds it from that intent and
        // performs the map click itself.
        MapGetCoordinateActivity map = Robolectric.buildActivity(MapGetCoordinateActivity.class, pick).setup().get();
        settle();
        // The click listener recorded by StandInMap is the Play services type zzaj, whose
        // onMapClick declares RemoteException. Any such exception is rethrown as a test failure.
        try {
            ((zzaj) StandInMap.last().property("OnMapClickListener")).onMapClick(new LatLng(4.6584, -74.0937));
        } catch (android.os.RemoteException e) {
            throw new AssertionError(e);
        }
        // A single tap finishes the activity with RESULT_OK and the tapped coordinates as extras.
        // The comparisons use zero tolerance, and the 0 defaults would fail them if the extras
        // were missing.
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        assertEquals(4.6584, shadowOf(map).getResultIntent().getDoubleExtra(MapGetCoordinateActivity.LATITUDE, 0), 0);
        assertEquals(-74.0937, shadowOf(map).getResultIntent().getDoubleExtra(MapGetCoordinateActivity.LONGITUDE, 0), 0);
    }
}
