/*
 * Drives NotificationsActivity, and the notifications tab of DrawerActivity, under Robolectric
 * against a Backend whose stored lists and received requests the tests read and change. setUp logs
 * an affiliate in, resets the backend data and the static map-tracking field, builds the activity
 * and waits for seven rows, so each test starts with two pages already loaded. The helpers pull,
 * tap, latest and press simulate a drag on the refresh layout, a row click and a click on a button
 * of the most recent dialog, so press must come after whatever opened that dialog. The tests check
 * paging offsets, refresh order, row expansion, revisits from the tabs and the reply that each
 * notification type gets.
 */
package com.android.americanassist.afiliado.notifications;

import static com.android.americanassist.afiliado.general.DrawerActivityTest.tab;
import static com.android.americanassist.afiliado.tracking.AffiliateSession.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.StandIn;
import com.android.americanassist.afiliado.StandInRunner;
import com.android.americanassist.afiliado.general.BaseActivity;
import com.android.americanassist.afiliado.general.DrawerActivity;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.notifications.adapter.ScrollListView;
import com.android.americanassist.afiliado.notifications.model.Noticia;
import com.android.americanassist.afiliado.payment.service.detailService.ServiceDetailActivity;
import com.android.americanassist.afiliado.quiz.EncuestaActivity;
import com.android.americanassist.afiliado.tracking.AffiliateSession;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.squareup.picasso.PicassoProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The notifications, paged, refreshed, and answered by type. */
@RunWith(StandInRunner.class)
public class NotificationLayoutTest {

    Backend backend;
    Application app;
    ActivityController<NotificationsActivity> controller;
    ScrollListView list;

    @Before
    public void setUp() throws Exception {
        // The backend is reset before anything is built, so data that an earlier test changed
        // (added notifications, assistance states, rejected costs) is never seen here.
        backend = StandIn.backend();
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        AffiliateSession.logIn(app);
        ConfigUtils.setDisplayShoppingList(app, 1);
        // show_map_tracking is static and survives from one test to the next; clearing it lets
        // eachTypeIsAnsweredAsItsCodeSays prove that its own confirmation set the value.
        BaseActivity.show_map_tracking = "";
        controller = Robolectric.buildActivity(NotificationsActivity.class).setup();
        list = controller.get().findViewById(R.id.listView);
        // Seven rows means that both requests have been answered: a first page of five, then the
        // remaining two that the list's end asked for.
        StandIn.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
    }

    @After
    public void tearDown() {
        // controller is null when a test has already destroyed the activity itself, as the last
        // step of eachTypeIsAnsweredAsItsCodeSays does, so it is not destroyed twice.
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Builds a fresh row with a null convertView each time, so the text reflects what the adapter
     * binds for that position now, not a recycled view.
     */
    String title(int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tittle)).getText().toString();
    }

    @Test
    public void listsPagesAndRefreshesByPull() {
        // newest first, five a page: the second page came when the list's end showed
        assertEquals("Servicio sin cobertura", title(0));
        assertEquals("Proveedor reasignado", title(6));
        int pages = 0;
        for (Backend.Request r : backend.received) if (r.path.equals("listar_notificaciones")) pages++;
        assertEquals(2, pages);
        // Every stored notification is now marked vista, so listing them marks them as seen on the
        // server, including those on the second page.
        for (JsonElement e : backend.list("notificaciones")) assertTrue(e.getAsJsonObject().get("vista").getAsBoolean());
        // the rows' icons are fetched from their addresses
        NotificationLayout layout = (NotificationLayout) controller.get().getSupportFragmentManager().findFragmentById(R.id.container_notifications);
        // The icon address is the backend's base URL joined with the image path, taken from the
        // fragment's IconoNotification list for row 0.
        assertEquals(backend.url() + "images/icono_costo.png", layout.IconoNotification.get(0));

        // a new notification, then a pull from the top loads the list again from its start
        JsonObject news = backend.list("notificaciones").get(0).getAsJsonObject().deepCopy();
        news.addProperty("titulo_notificacion", "Proveedor en camino");
        news.addProperty("fecha", "2025-05-12 07:00:00");
        news.remove("vista");
        backend.list("notificaciones").add(news);
        pull(controller.get().findViewById(R.id.swipyrefreshlayout));
        StandIn.until(() -> list.getAdapter().getCount() > 0 && title(0).equals("Proveedor en camino"));
        // The earlier top row moving to position 1 shows that the pull reloaded from offset 0
        // instead of appending a page.
        assertEquals("Servicio sin cobertura", title(1));

        // an expanded row, bound again, keeps the expanded layout
        ConstraintLayout row = (ConstraintLayout) list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.expand_icon).performClick();
        row = (ConstraintLayout) list.getAdapter().getView(0, null, list);
        // The description constrained to the parent start is the expanded arrangement; a collapsed
        // bind would anchor it elsewhere.
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, ((ConstraintLayout.LayoutParams) row.findViewById(R.id.description).getLayoutParams()).startToStart);
    }

    @Test
    public void aPullWhileAPageLoadsShowsTheListFromItsStart() {
        // With this older entry the backend holds eight notifications, so a page past the seven
        // already shown exists and can still be in flight when the pull happens.
        JsonObject old = backend.list("notificaciones").get(0).getAsJsonObject().deepCopy();
        old.addProperty("titulo_notificacion", "Aviso antiguo");
        old.addProperty("fecha", "2020-01-01 07:00:00");
        backend.list("notificaciones").add(old);
        // the list's end asks for the next page, which the stand-in answers only after the pull
        synchronized (backend) {
            // Selecting row 6, the last one, makes the list ask for the next page; scrolling back
            // to row 0 before the pull is needed because the drag only refreshes from the top.
            list.setSelection(6);
            idle();
            list.setSelection(0);
            idle();
            pull(controller.get().findViewById(R.id.swipyrefreshlayout));
        }
        // The late page reply must not leave the list out of order: the newest notification is
        // still first and at least a full first page is shown.
        StandIn.until(() -> list.getAdapter().getCount() >= 5 && title(0).equals("Servicio sin cobertura"));
    }

    /** A pull down from the top of the list. */
    static void pull(SwipyRefreshLayout swipe) {
        // All four events share one down time; the drag goes from y 100 to 500, 400 pixels
        // downward over 150 ms of event time, and ends at the last move point.
        long now = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 500, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 100, 500, 0));
    }

    @Test
    public void aRevisitFromTheTabsShowsTheRowsAgain() throws Exception {
        // PicassoProvider is registered so that Picasso has its context before the drawer builds
        // its screens.
        Robolectric.setupContentProvider(PicassoProvider.class);
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        for (int visit = 1; visit <= 3; visit++) {
            // The count of requests received before this visit lets the later subList keep only
            // the requests this visit sent.
            int before = backend.received.size();
            tab(drawer, R.id.assistance);
            tab(drawer, R.id.notification);
            // The list is looked up again on each visit because switching tabs rebuilds the
            // notifications screen and its views.
            list = drawer.findViewById(R.id.listView);
            StandIn.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
            // the list's end scrolled into view brings the second page
            list.setSelection(4);
            StandIn.until(() -> list.getAdapter().getCount() == 7);
            idle();
            assertEquals(7, list.getAdapter().getCount());
            assertEquals("Servicio sin cobertura", title(0));
            // each visit loads its pages once, from the start
            List<String> offsets = new ArrayList<>();
            for (Backend.Request r : backend.received.subList(before, backend.received.size()))
                if (r.path.equals("listar_notificaciones")) offsets.add(r.field("limitador"));
            // Exactly one request at limitador 0 and one at 5 per visit shows that a revisit
            // neither keeps an earlier offset nor loads a page twice.
            assertEquals(Arrays.asList("0", "5"), offsets);
        }
        // An operator message of type aviso for assistance 9001 adds a notification on the server
        // that the app learns of only through the pull.
        AffiliateSession.post("operador/mensaje", "idasistencia", "9001", "tipo_msj", "aviso", "titulo", "Proveedor en camino", "mensaje", "Llega en 10 minutos");
        list.setSelection(0);
        idle();
        pull(drawer.findViewById(R.id.swipyrefreshlayout));
        StandIn.until(() -> list.getAdapter().getCount() > 0 && title(0).equals("Proveedor en camino"));
        list.setSelection(4);
        // With that message the backend holds eight notifications, so scrolling to row 4 loads a
        // second page of three: 5 + 3 = 8.
        StandIn.until(() -> list.getAdapter().getCount() == 8);
        // a notification is answered after a revisit as on the first one
        tap("asig_prov");
        press(R.id.button_accept_cancellation_of_assistance);
        StandIn.until(() -> "Grúas del Norte atiende tu asistencia 9001".equals(ShadowToast.getTextOfLatestToast()));
        drawer.finish();
    }

    /** Taps the row of the given notification type. */
    void tap(String type) {
        // Waits until a row of the type is present, because rows can still be loading when the
        // helper is called.
        StandIn.until(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (((Noticia) list.getAdapter().getItem(i)).getTipoMsj().equals(type)) return true;
            return false;
        });
        // The first matching row is clicked, passing its index as both position and id, then the
        // main looper runs so the dialog the click opens exists.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((Noticia) list.getAdapter().getItem(i)).getTipoMsj().equals(type)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        // Reached only when the rows changed between the wait and this loop.
        throw new AssertionError("no notification " + type);
    }

    Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Always acts on the latest dialog, so a press after a tap answers the dialog that the tap
     * opened.
     */
    void press(int button) {
        latest().findViewById(button).performClick();
    }

    @Test
    public void eachTypeIsAnsweredAsItsCodeSays() {
        tap("asig_prov");
        press(R.id.button_accept_cancellation_of_assistance);
        StandIn.until(() -> "Grúas del Norte atiende tu asistencia 9001".equals(ShadowToast.getTextOfLatestToast()));

        tap("conf_llegada_proveedor");
        press(R.id.button_accept_cancellation_of_assistance);
        StandIn.until(() -> "Confirmaste la llegada de Grúas del Norte".equals(ShadowToast.getTextOfLatestToast()));
        // Confirming the arrival moves assistance 9001 on the server to estado J.
        assertEquals("J", backend.find("asistencias", "idasistencia", "9001").get("estado").getAsString());
        // The field holds the prefix followed by the assistance id, 9001 here.
        assertEquals("show_map_tracking9001", BaseActivity.show_map_tracking);

        // an extra cost: its card button opens the service detail, then it is rejected
        tap("excedente_costo_asistencia_etapa1");
        press(R.id.button_neutral_cancellation_of_assistance);
        // The neutral button opens the service detail for internal purchases in country CO, the
        // same extras that ShoppingListFragmentTest gives by hand.
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(ServiceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getBooleanExtra(ServiceDetailActivity.INTERNAL_PURCHASES_MODULE, false));
        assertEquals("CO", detail.getStringExtra("country"));
        tap("excedente_costo_asistencia_etapa1");
        press(R.id.button_cancel_cancellation_of_assistance);
        // Rejecting the cost stores exactly one excedente entry, with aceptado false.
        StandIn.until(() -> backend.list("excedentes").size() == 1);
        assertEquals(false, backend.list("excedentes").get(0).getAsJsonObject().get("aceptado").getAsBoolean());

        // the end of the service, confirmed, asks for the survey
        tap("conf_termino_proveedor");
        press(R.id.button_accept_cancellation_of_assistance);
        // Confirming the end opens a second dialog; both its description view and its text are
        // checked, because until it shows, the latest dialog is still the first one.
        StandIn.until(() -> latest().findViewById(R.id.text_view_description) != null
                && "La asistencia 9001 terminó. ¿Nos cuentas cómo te fue?".equals(((TextView) latest().findViewById(R.id.text_view_description)).getText().toString()));
        press(R.id.button_accept_cancellation_of_assistance);
        Intent survey = shadowOf(app).getNextStartedActivity();
        assertEquals(EncuestaActivity.class.getName(), survey.getComponent().getClassName());
        assertEquals("9001", survey.getStringExtra("idAsistencia"));
        // Accepting the survey prompt starts EncuestaActivity for 9001 and stores the encuesta
        // flag in the PamData preferences.
        assertTrue(app.getSharedPreferences("PamData", 0).getBoolean("encuesta", false));

        // a survey notification opens the survey of its assistance
        tap("encuesta");
        ((AlertDialog) latest()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        survey = shadowOf(app).getNextStartedActivity();
        assertEquals(EncuestaActivity.class.getName(), survey.getComponent().getClassName());
        // A survey notification carries its own assistance, 9000, not the 9001 of the other
        // notifications.
        assertEquals("9000", survey.getStringExtra("idAsistencia"));

        // the screen left before the answer comes: nothing breaks
        tap("asig_prov");
        int sent = backend.received.size();
        // Holding the backend's monitor keeps the reply from coming until the activity has been
        // destroyed, so the reply arrives at a screen that no longer exists.
        synchronized (backend) {
            press(R.id.button_accept_cancellation_of_assistance);
            controller.pause().stop().destroy();
            controller = null;
        }
        StandIn.until(() -> backend.received.size() > sent);
        // The wait lets the late reply be handled for half a second, so that any exception its
        // callback throws would surface during this test.
        long answered = System.currentTimeMillis() + 500;
        StandIn.until(() -> System.currentTimeMillis() > answered);
    }
}
