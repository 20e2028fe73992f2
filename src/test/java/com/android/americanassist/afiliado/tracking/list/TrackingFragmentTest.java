/*
 * Robolectric tests of the active-assistances list that DrawerActivity shows when opened with
 * "abrir" set to "seguimiento". setUp resets the backend, logs in affiliate 101 and waits until
 * assistances 9001 to 9003 are bound as three rows. Each test clicks rows or dialogs and checks
 * the started intents, toasts and backend rows that follow. Meanwhile the backend's operator
 * endpoints change an assistance's state so the channel updates the list. assignAProviderTo9002
 * and stateAt repeat their change until the list shows it, listings counts list requests, and row
 * and titled locate views.
 */
package com.android.americanassist.afiliado.tracking.list;

import static com.android.americanassist.afiliado.tracking.AffiliateSession.button;
import static com.android.americanassist.afiliado.tracking.AffiliateSession.idle;
import static com.android.americanassist.afiliado.tracking.AffiliateSession.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.StandIn;
import com.android.americanassist.afiliado.StandInRunner;
import com.android.americanassist.afiliado.general.DrawerActivity;
import com.android.americanassist.afiliado.tracking.AffiliateSession;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.americanassist.afiliado.notifications.NotificationsActivity;
import com.android.americanassist.afiliado.quiz.EncuestaActivity;
import com.android.americanassist.afiliado.tracking.adapter.TrackingAdapter;
import com.android.americanassist.afiliado.tracking.map.TrackingMapActivity;
import com.android.americanassist.afiliado.tracking.model.AssistanceResponse;
import com.android.americanassist.afiliado.trackingdetail.TrackingDetailActivity;
import com.android.americanassist.afiliado.webview.WebViewActivity;
import com.google.gson.JsonObject;

import hotchemi.stringpicker.StringPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The active services of the affiliate, live from the tracking channel. */
@RunWith(StandInRunner.class)
@Config(qualifiers = "+h1200dp")
public class TrackingFragmentTest {

    Backend backend;
    Application app;
    ActivityController<DrawerActivity> controller;
    /**
     * Looked up again in tests where the fragment's view is rebuilt, because the reference from
     * setUp then points at the old RecyclerView.
     */
    RecyclerView list;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
        // Restores the backend's data, so each test starts from the same three assistances
        // whatever earlier tests cancelled or changed.
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        AffiliateSession.logIn(app);
        // setup() drives the activity through create, start and resume, so the fragment is already
        // asking for the list when the wait below begins.
        controller = Robolectric.buildActivity(DrawerActivity.class, new Intent().putExtra("abrir", "seguimiento")).setup();
        list = controller.get().findViewById(R.id.recyclerViewLisAssistances);
        // Both counts are needed: the adapter can report 3 items before layout has created 3 child
        // views, and the tests read rows through getChildAt. The +h1200dp qualifier gives a screen
        // tall enough for all three rows.
        StandIn.until(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
    }

    @After
    public void tearDown() {
        // The null check covers a setUp that failed before the controller existed; otherwise the
        // activity is run through its pause, stop and destroy callbacks before the next test.
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * row is a child index, which equals the adapter position here because every row is laid out
     * on screen.
     */
    String state(int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.state)).getText().toString();
    }

    @Test
    public void listsTheActiveAssistancesAndFollowsTheChannel() throws Exception {
        // Row 0 is 9001 with a provider on the way, and row 1 is 9002, pending assignment and paid
        // in cash.
        assertEquals("Grúa", ((TextView) list.getChildAt(0).findViewById(R.id.type)).getText().toString());
        assertEquals(app.getString(R.string.proveedor_camino), state(0));
        assertEquals(app.getString(R.string.pendiente_por_asignacion), state(1));
        assertEquals(app.getString(R.string.efectivo), ((TextView) list.getChildAt(1).findViewById(R.id.textview_payttype)).getText().toString());

        // the operator assigns a provider to 9002: the row changes from the channel
        assignAProviderTo9002();

        // a provider on the way opens the map of its assistance
        list.getChildAt(0).performClick();
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(TrackingMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("9001", map.getStringExtra("idseguimiento"));
        assertEquals("301", map.getStringExtra("idproveedor"));
        assertEquals("401", map.getStringExtra("idcontacto"));
        assertEquals("A", map.getStringExtra("state"));
        // getNextStartedActivity takes intents in order, so this null proves the click started
        // exactly one activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void cancelSendsTheReasonAndTheRowLeaves() {
        // Row 1 is 9002; its delete icon opens the dialog that asks for a cancellation reason.
        list.getChildAt(1).findViewById(R.id.imageViewDeleteItemList).performClick();
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Found by the text of android.R.string.ok, compared without case by button.
        Button accept = button(dialog.getWindow().getDecorView(), app.getText(android.R.string.ok));
        assertFalse(accept.isEnabled()); // a reason is required
        dialog.getInputEditText().setText("Ya abrí la puerta");
        accept.performClick();
        // The cancelled assistance leaves the adapter, taking the count from 3 to 2.
        StandIn.until(() -> list.getAdapter().getItemCount() == 2);

        JsonObject cancelled = backend.find("asistencias", "idasistencia", "9002");
        assertEquals("C", cancelled.get("estado").getAsString());
        assertEquals("Ya abrí la puerta", cancelled.get("motivo_cancelacion").getAsString());
        assertEquals("La asistencia 9002 fue cancelada", ShadowToast.getTextOfLatestToast());
        // the scheduled assistance now in the second row shows no payment
        StandIn.until(() -> list.getChildCount() == 2);
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.textview_change).getVisibility());
    }

    @Test
    public void paymentMethodChangesToTheOneChosen() {
        list.getChildAt(1).findViewById(R.id.textview_change).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        StringPicker options = picker.findViewById(R.id.string_picker);
        // Chooses the option by its displayed label rather than by a fixed index, so the order of
        // the picker's options does not matter.
        options.setValue(java.util.Arrays.asList(options.getDisplayedValues()).indexOf(app.getString(R.string.electr_nico)));
        picker.findViewById(R.id.button_accept_cancellation_of_assistance).performClick();
        // The backend field shows the request arrived with "pasarela" for the electronic option;
        // the toast shows the app handled the answer.
        StandIn.until(() -> "pasarela".equals(backend.find("asistencias", "idasistencia", "9002").get("tipo_pago").getAsString())
                && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Método de pago actualizado: electrónico", ShadowToast.getTextOfLatestToast());
        // the list is rebuilt when the change is sent and its row shows the new method
        list = controller.get().findViewById(R.id.recyclerViewLisAssistances);
        StandIn.until(() -> list.getChildCount() == 3
                && app.getString(R.string.electr_nico).equals(((TextView) list.getChildAt(1).findViewById(R.id.textview_payttype)).getText().toString()));
    }

    /** The operator assigns a provider to 9002 (again each second) until the channel changes its row. */
    void assignAProviderTo9002() {
        // A one-element array lets the lambda record the time of the last POST, since captured
        // locals must be effectively final; starting at 0 makes the first call post at once.
        long[] last = {0};
        StandIn.until(() -> {
            // Posts only when more than 1000 ms have passed: after a post at t, calls at t+400 and
            // t+1100 send only the one at t+1100.
            if (System.currentTimeMillis() - last[0] > 1000) {
                last[0] = System.currentTimeMillis();
                try {
                    // Each repeat sends identical values, so extra posts leave the backend in the
                    // same state.
                    post("operador/estado_asistencia", "idasistencia", "9002", "estado", "P", "idproveedor", "305", "idcontacto", "405", "mostrar_mapa", "true");
                } catch (Exception e) {
                    // Checked exceptions cannot leave the lambda; wrapping the exception in
                    // AssertionError fails the test with the cause attached.
                    throw new AssertionError(e);
                }
            }
            // The child count is checked first, so getChildAt(1) is only read while all three rows
            // are laid out.
            return list.getChildCount() == 3 && state(1).equals(app.getString(R.string.confirma_proveedor));
        });
    }

    /** How many times the list was asked of the stand-in. */
    int listings() {
        // Counts recorded requests whose path is listar_asistencias_seguimiento; callers compare
        // counts taken before and after an action.
        return (int) backend.received.stream().filter(r -> r.path.equals("listar_asistencias_seguimiento")).count();
    }

    @Test
    public void aPauseKeepsTheChannelAndARowCallActsOnItsType() {
        // paused and resumed without a stop (a dialog-style screen on top): the channel still updates the row
        int asked = listings();
        // The resume makes the list be requested again, which the next line waits for.
        controller.pause().resume();
        StandIn.until(() -> listings() > asked);
        // An extra second lets that reload finish, so it cannot bring back the old row after
        // assignAProviderTo9002 has seen the new one.
        long settled = System.currentTimeMillis() + 1000;
        StandIn.until(() -> System.currentTimeMillis() > settled);
        assignAProviderTo9002();

        // the call action of a row of the web type opens its page
        TrackingAdapter adapter = (TrackingAdapter) list.getAdapter();
        // Row 0's data is changed in place, and validateAssistanceType is called by hand to rebind
        // the call icon for the web type, since the adapter is not notified of the change.
        AssistanceResponse web = adapter.data.get(0);
        web.assistanceType = "web_type";
        // For the web type, phone holds a URL, which the call icon passes on as
        // WebViewActivity.URL_WEB.
        web.phone = backend.url() + "ayuda";
        ImageView call = list.getChildAt(0).findViewById(R.id.imageViewCallItemList);
        adapter.validateAssistanceType(web, call);
        call.performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(backend.url() + "ayuda", page.getStringExtra(WebViewActivity.URL_WEB));
    }

    @Test
    public void errorStatusesOfTheServerAreSaid() throws Exception {
        // The finally block puts back the ws_qa/app/ base even when an assertion fails, so later
        // tests reach the normal endpoints.
        try {
            // the server answers with an error status from now on: the list, built again, says so
            System.setProperty("afiliado.url.server_qa", backend.url() + "ws_qa/fuera/");
            Fragment shown = controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
            // Detaching and then reattaching the fragment, each with commitNow, destroys and
            // recreates its view, which makes it load the list again from the changed base.
            controller.get().getSupportFragmentManager().beginTransaction().detach(shown).commitNow();
            controller.get().getSupportFragmentManager().beginTransaction().attach(shown).commitNow();
            // The isShowing and title-view checks skip any other dialog, such as a progress
            // dialog, that is the latest one meanwhile.
            StandIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.text_view_tittle) != null
                    && app.getString(R.string.datos_no_encontrados).equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_view_tittle)).getText().toString()));
            ShadowDialog.getLatestDialog().dismiss();

            // the rows kept from before: a payment change answered with an error says it
            list = controller.get().findViewById(R.id.recyclerViewLisAssistances);
            // After the error the previous three rows are still shown, so the payment change can
            // still be tried on 9002.
            StandIn.until(() -> list.getChildCount() == 3);
            list.getChildAt(1).findViewById(R.id.textview_change).performClick();
            idle();
            Dialog picker = ShadowDialog.getLatestDialog();
            // Accepting without moving the picker sends its current value.
            picker.findViewById(R.id.button_accept_cancellation_of_assistance).performClick();
            StandIn.until(() -> app.getString(R.string.error_distinto).equals(ShadowToast.getTextOfLatestToast()));
            // A half-second pause before the finally block lets work still running end while the
            // error base is set.
            long settled = System.currentTimeMillis() + 500;
            StandIn.until(() -> System.currentTimeMillis() > settled);
        } finally {
            System.setProperty("afiliado.url.server_qa", backend.url() + "ws_qa/app/");
        }
    }

    /** The last dialog showing with a title (not a progress dialog), or null. */
    static Dialog titled() {
        Dialog shown = null;
        // Keeps overwriting shown, so the result is the last match in getShownDialogs order; a
        // dialog without text_view_tittle, such as a progress dialog, is skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.text_view_tittle) != null) shown = d;
        return shown;
    }

    /**
     * Sets an assistance's state at the stand-in and resumes the list until it shows it: a reload
     * still on its way may bring the old state after the new one.
     */
    void stateAt(String id, String state) {
        // Changes the backend row directly with no channel event, so the list shows it only after
        // a reload, which each resume asks for.
        backend.find("asistencias", "idasistencia", id).addProperty("estado", state);
        long[] last = {0};
        StandIn.until(() -> {
            // Resumes at most every 2 seconds; repeating covers a reload already under way that
            // brings back the old state after this change.
            if (System.currentTimeMillis() - last[0] > 2000) {
                last[0] = System.currentTimeMillis();
                controller.pause().resume();
            }
            // Checks the adapter item behind the row, found by its adapter position, rather than
            // the row's text.
            return row(id) != null && ((TrackingAdapter) list.getAdapter()).data.get(list.getChildAdapterPosition(row(id))).flagStatus.equals(state);
        });
    }

    /** The row of an assistance, once the list shows it. */
    View row(String id) {
        int index = ((TrackingAdapter) list.getAdapter()).getIndexByIdAssistance(id);
        // Null while the assistance is absent (index < 0) or while the child views and the items
        // differ in number, since getChildAt(index) could then be a different row.
        return index < 0 || list.getChildCount() != list.getAdapter().getItemCount() ? null : list.getChildAt(index);
    }

    @Test
    public void aRowOpensWhatItsStateAsksFor() {
        // a scheduled assistance with a video call opens its detail
        row("9003").performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(TrackingDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("9003", detail.getStringExtra("assistanceId"));
        assertTrue(detail.getBooleanExtra("show_video_call", false));

        // costs to pay open the billing page
        stateAt("9002", "PP");
        row("9002").performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(backend.url() + "facturacion/pago?idasistencia=9002", web.getStringExtra(WebViewActivity.URL_WEB));

        // a provider that arrived asks to confirm the arrival
        backend.find("asistencias", "idasistencia", "9002").addProperty("mostrar_mapa", true);
        stateAt("9002", "P");
        row("9002").performClick();
        idle();
        Dialog arrival = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.confirmar_arribo), ((TextView) arrival.findViewById(R.id.text_view_tittle)).getText().toString());
        arrival.dismiss();

        // the end of the service, confirmed, leads to its survey
        stateAt("9002", "CT");
        row("9002").performClick();
        idle();
        // Accepting the dialog confirms the end, after which the backend row must read F.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept_cancellation_of_assistance).performClick();
        // the channel's news of the end reloads the list meanwhile, so its progress dialog may come last
        StandIn.until(() -> "F".equals(backend.find("asistencias", "idasistencia", "9002").get("estado").getAsString())
                && titled() != null); // not the progress dialog
        assertEquals(app.getString(R.string.encuesta), ((TextView) titled().findViewById(R.id.text_view_tittle)).getText().toString());
        titled().findViewById(R.id.button_accept_cancellation_of_assistance).performClick();
        Intent survey = shadowOf(app).getNextStartedActivity();
        assertEquals(EncuestaActivity.class.getName(), survey.getComponent().getClassName());
        assertEquals("9002", survey.getStringExtra("idAsistencia"));
        // The "encuesta" flag in the PamData preferences must be set once the survey opens.
        assertTrue(app.getSharedPreferences("PamData", 0).getBoolean("encuesta", false));

        // surplus costs to confirm lead to the notifications, once the channel's reload has dropped the finished one
        StandIn.until(() -> ((TrackingAdapter) list.getAdapter()).getIndexByIdAssistance("9002") < 0);
        stateAt("9001", "CE");
        row("9001").performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept_cancellation_of_assistance).performClick();
        assertEquals(NotificationsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Confirming the surplus costs also finishes the DrawerActivity.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void theOnlyAssistanceLeftOpensItsMapWhenItsProviderSetsOff() throws Exception {
        // 9002 and 9003 are finished and 9001 is set to N, so only 9001 stays in the list.
        for (String id : new String[]{"9002", "9003"}) backend.find("asistencias", "idasistencia", id).addProperty("estado", "F");
        backend.find("asistencias", "idasistencia", "9001").addProperty("estado", "N");
        // A stop and a start, not only a pause, put the fragment through a full restart before it
        // reloads.
        controller.pause().stop().start().resume();
        StandIn.until(() -> list.getAdapter().getItemCount() == 1);

        long[] last = {0};
        StandIn.until(() -> {
            if (System.currentTimeMillis() - last[0] > 1000) {
                last[0] = System.currentTimeMillis();
                try {
                    // The operator sets 9001 to A with mostrar_mapa, sent again each second until
                    // any activity is started.
                    post("operador/estado_asistencia", "idasistencia", "9001", "estado", "A", "mostrar_mapa", "true");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
            // peek leaves the intent queued, so getNextStartedActivity below still returns it.
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(TrackingMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("9001", map.getStringExtra("idseguimiento"));
        assertEquals("301", map.getStringExtra("idproveedor"));
    }
}
