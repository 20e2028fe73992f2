/*
 * Tests the shopping list shown in DrawerActivity and the ServiceDetailActivity it opens, using
 * the intents Robolectric captures to build each next screen by hand. setUp resets the backend and
 * logs in; both tests build the detail activity into controller, which tearDown destroys
 * unconditionally, while the drawer exists only in the first test. The second test also points the
 * afiliado.url.server_qa system property at failing addresses and restores it afterwards.
 */
package com.android.americanassist.afiliado.payment.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.StandIn;
import com.android.americanassist.afiliado.StandInRunner;
import com.android.americanassist.afiliado.general.DrawerActivity;
import com.android.americanassist.afiliado.payment.service.detailService.ServiceDetailActivity;
import com.android.americanassist.afiliado.tracking.AffiliateSession;
import com.android.americanassist.afiliado.webview.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

/** The affiliate's shopping list and the payment detail of a service. */
@RunWith(StandInRunner.class)
public class ShoppingListFragmentTest {

    Backend backend;
    Application app;
    ActivityController<DrawerActivity> drawer;
    ActivityController<ServiceDetailActivity> controller;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        AffiliateSession.logIn(app);
    }

    @After
    public void tearDown() {
        // drawer stays null in aServiceNotFoundIsSaidAndCannotBePaid, which never opens the main
        // screen.
        if (drawer != null) drawer.pause().stop().destroy();
        controller.pause().stop().destroy();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void purchasesOpenTheirDetailAndItsCardPayment() {
        drawer = Robolectric.buildActivity(DrawerActivity.class, new Intent().putExtra("open_list_shopping", true)).setup();
        DrawerActivity main = drawer.get();
        ListView list = main.findViewById(R.id.listViewShopping);
        // Both counts are awaited because getChildAt only returns rows that the ListView has
        // already laid out; the adapter count alone would not guarantee that.
        StandIn.until(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
        assertEquals("Cerrajería sin cobertura, asistencia 9002", text(list.getChildAt(1), R.id.textViewServiceName));
        assertEquals("$80.000", text(list.getChildAt(1), R.id.textViewServiceCost));

        // Position 1 is the second purchase, whose intent carries program service 602.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ServiceDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("602", open.getStringExtra("idProgramService"));

        // Robolectric records started activities without launching them, so the captured intent is
        // used to build the detail screen.
        controller = Robolectric.buildActivity(ServiceDetailActivity.class, open).setup();
        ServiceDetailActivity detail = controller.get();
        View pay = detail.findViewById(R.id.buttonPayCard);
        // The pay button becomes visible only after the detail has loaded, so this wait also
        // covers the texts checked next.
        StandIn.until(() -> pay.getVisibility() == View.VISIBLE);
        View root = detail.getWindow().getDecorView();
        assertEquals("Cerrajería sin cobertura, asistencia 9002", text(root, R.id.textViewServiceName));
        assertEquals("Apertura de puerta y cambio de guarda", text(root, R.id.textViewServiceDescription));
        assertEquals("$80.000", text(root, R.id.textViewServiceCost));

        // the card payment goes to the billing page
        pay.performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The billing address is the backend's base URL with facturacion/pago and the program
        // service id 602 as query.
        assertEquals(backend.url() + "facturacion/pago?idprogramaservicio=602", web.getStringExtra(WebViewActivity.URL_WEB));
    }

    @Test
    public void aServiceNotFoundIsSaidAndCannotBePaid() {
        // the extra-cost notification opens the detail with no service chosen
        controller = Robolectric.buildActivity(ServiceDetailActivity.class, new Intent(app, ServiceDetailActivity.class)
                .putExtra(ServiceDetailActivity.INTERNAL_PURCHASES_MODULE, true).putExtra("country", "CO").putExtra("idProgramService", "")).setup();
        ServiceDetailActivity detail = controller.get();
        StandIn.until(() -> detail.findViewById(R.id.progressBarServiceDetail).getVisibility() == View.GONE);
        assertEquals("No se indicó el servicio a pagar", text(detail.getWindow().getDecorView(), R.id.textViewServiceDescription));
        assertEquals(View.GONE, detail.findViewById(R.id.buttonPayCard).getVisibility());
        // The empty id is still sent to detalle_servicio, and the screen shows the reply instead
        // of failing before the request.
        assertTrue(backend.received.stream().anyMatch(r -> r.path.equals("detalle_servicio")));

        // an error status of the server, then no server at all: the detail stops loading and says so
        String[][] failures = {{backend.url() + "ws_qa/fuera/", app.getString(R.string.error_distinto)}, {"http://127.0.0.1:1/ws_qa/app/", "127.0.0.1"}};
        try {
            for (String[] failure : failures) {
                // The previous detail activity is destroyed before a new one is built; the last
                // one built is left to tearDown.
                controller.pause().stop().destroy();
                // The detail's requests follow this property, so setting it before building the
                // activity sends them to the failing address.
                System.setProperty("afiliado.url.server_qa", failure[0]);
                controller = Robolectric.buildActivity(ServiceDetailActivity.class, new Intent(app, ServiceDetailActivity.class)
                        .putExtra("idProgramService", "602")).setup();
                ServiceDetailActivity failed = controller.get();
                StandIn.until(() -> failed.findViewById(R.id.progressBarServiceDetail).getVisibility() == View.GONE);
                // The progress bar being gone shows that loading stopped after the failure, and
                // contains allows the message to wrap the server's status or the connection error
                // text.
                assertTrue(text(failed.getWindow().getDecorView(), R.id.textViewServiceDescription).contains(failure[1]));
            }
        } finally {
            // Restoring the backend URL in finally keeps a failed assertion from leaving later
            // tests pointed at a failing server.
            System.setProperty("afiliado.url.server_qa", backend.url() + "ws_qa/app/");
        }
    }
}
