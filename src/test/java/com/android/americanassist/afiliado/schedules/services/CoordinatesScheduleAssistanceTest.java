/*
 * Robolectric tests of the CoordinatesScheduleAssistance service against the backend returned by
 * Affiliate.loggedIn. The first test starts the service, then checks two things: the affiliate's
 * latitude and longitude end up on scheduled assistance 9003, and the service stops itself. The
 * second test removes affiliate 101 and checks that the service still stops itself. It also checks
 * that a ProgramDetailRepository request the backend cannot answer reaches onFailure.
 */
package com.android.americanassist.afiliado.schedules.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.americanassist.afiliado.StandIn;
import com.android.americanassist.afiliado.StandInRunner;
import com.android.americanassist.afiliado.assistance.Affiliate;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.payment.plan.detail.model.ProgramDetailResponse;
import com.android.americanassist.afiliado.schedules.ProgramDetailRepository;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

@RunWith(StandInRunner.class)
public class CoordinatesScheduleAssistanceTest {

    /** Once started, the service sends where Ana is for her scheduled assistance, then stops. */
    @Test
    public void sendsThePositionForTheScheduledAssistances() throws Exception {
        Backend backend = Affiliate.loggedIn();
        // Affiliate.at is applied to the created instance before startCommand, so whatever it sets
        // there is in place when the start command runs.
        ServiceController<CoordinatesScheduleAssistance> controller = Robolectric.buildService(CoordinatesScheduleAssistance.class).create();
        Affiliate.at(controller.get());
        controller.startCommand(0, 1);

        JsonObject scheduled = backend.find("asistencias", "idasistencia", "9003");
        StandIn.until(() -> scheduled.has("latitud_afiliado"));
        // Both coordinates are compared as text, so String.valueOf of each Affiliate constant must
        // equal the string the backend stored.
        assertEquals(String.valueOf(Affiliate.LATITUDE), scheduled.get("latitud_afiliado").getAsString());
        assertEquals(String.valueOf(Affiliate.LONGITUDE), scheduled.get("longitud_afiliado").getAsString());
        // The self-stop is awaited after the position is seen, so the test also fails if the
        // service keeps running once its work is done.
        StandIn.until(() -> shadowOf(controller.get()).isStoppedBySelf());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    /**
     * A position the server refuses (Ana is not registered there) still stops the service; a
     * program detail the stand-in doesn't serve (HTTP 404) still answers its caller.
     */
    @Test
    public void refusedAnswersReachTheCallers() throws Exception {
        Backend backend = Affiliate.loggedIn();
        // Removed before the service is built, so the service's first request already meets a
        // backend without affiliate 101.
        backend.list("afiliados").remove(backend.find("afiliados", "id_afiliado", "101"));
        ServiceController<CoordinatesScheduleAssistance> controller = Robolectric.buildService(CoordinatesScheduleAssistance.class).create();
        Affiliate.at(controller.get());
        controller.startCommand(0, 1);
        StandIn.until(() -> shadowOf(controller.get()).isStoppedBySelf());

        List<String> answers = new ArrayList<>();
        // The callback only records which branch ran; the assertion needs the failure branch, and
        // a request that never calls back fails the wait instead.
        new ProgramDetailRepository(controller.get()).getProgramDetail("4.6767", "-74.0483", "1", new ApiRestHelper.ProgramsDetailCallback() {
            @Override public void onSuccess(ProgramDetailResponse response) { answers.add("detail"); }
            @Override public void onFailure(String error) { answers.add("failed"); }
        });
        StandIn.until(() -> !answers.isEmpty());
        assertEquals("failed", answers.get(0));
    }
}
