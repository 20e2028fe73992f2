/*
 * Checks that a beneficiary's login starts CoordinatesService and that GPS fixes sent to it are
 * written into that beneficiary's record on the backend. Before login, the backend is reset, fine
 * location is granted and the GPS provider is enabled, so a simulated fix can reach the service.
 * After one position is stored, the test changes the record's token so the server refuses the next
 * fix. It then checks that the service logs the expiry and that the stored latitude keeps its
 * first value.
 */
package com.android.americanassist.afiliado.general.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.android.americanassist.afiliado.StandIn;
import com.android.americanassist.afiliado.StandInRunner;
import com.android.americanassist.afiliado.general.DrawerActivityTest;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import backend.Backend;

@RunWith(StandInRunner.class)
public class CoordinatesServiceTest {

    @Test
    public void aBeneficiarysPositionsReachTheServer() throws Exception {
        Backend backend = StandIn.backend();
        backend.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // a beneficiary's login starts the service
        DrawerActivityTest.logIn(app, "sofiagomez", "Sofia12345");
        // getNextStartedService only captures the intent and Robolectric does not run the service,
        // so the test builds the service from that same intent and drives create and
        // onStartCommand itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CoordinatesService.class.getName(), started.getComponent().getClassName());
        CoordinatesService service = Robolectric.buildService(CoordinatesService.class, started).create().startCommand(0, 1).get();

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(4.7110);
        here.setLongitude(-74.0721);
        here.setTime(System.currentTimeMillis());
        // The service has already been created and started, so it exists when the shadow
        // LocationManager hands this fix to its registered listeners.
        shadowOf(locations).simulateLocation(here);
        JsonObject sofia = backend.find("beneficiarios", "id_beneficiario", "201");
        // The upload finishes asynchronously, so the test waits for the record to gain a latitud
        // field before comparing with a 1e-9 tolerance.
        StandIn.until(() -> sofia.has("latitud"));
        assertEquals(4.7110, sofia.get("latitud").getAsDouble(), 1e-9);
        assertEquals(-74.0721, sofia.get("longitud").getAsDouble(), 1e-9);

        // her session closed elsewhere: the server refuses the next position, and the service says so
        sofia.addProperty("token", "otra-sesion");
        here.setLatitude(4.7200);
        // The second fix, at latitude 4.7200, is passed straight to the service's listener method
        // instead of going through the LocationManager.
        service.onLocationChanged(here);
        StandIn.until(() -> ShadowLog.getLogsForTag("CoordinatesService").stream().anyMatch(log -> log.msg.endsWith("Su sesión caducó")));
        // The latitude is still 4.7110, so the refused 4.7200 fix was never stored.
        assertEquals(4.7110, sofia.get("latitud").getAsDouble(), 1e-9);
    }
}
