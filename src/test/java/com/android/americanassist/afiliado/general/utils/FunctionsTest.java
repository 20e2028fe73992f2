/*
 * Checks that Functions.getPolylineRoute reads a JSON array of routes and fills the given
 * PolylineOptions from the first route's overview_polyline points. It also checks that an input
 * with no route returns null.
 */
package com.android.americanassist.afiliado.general.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The route drawn on the tracking map comes from the first route's encoded polyline. */
@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {

    @Test
    public void firstRouteIsDecodedIntoThePolyline() {
        // There are two routes here, and the asserted count of three points would fail if anything
        // from the second route were appended.
        String routes = "[{\"overview_polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"}},"
                + "{\"overview_polyline\":{\"points\":\"A@\"}}]";
        PolylineOptions line = Functions.getPolylineRoute(routes, new PolylineOptions());
        List<LatLng> points = line.getPoints();
        // Each point is compared in degrees with a 1e-6 tolerance and checked in its order along
        // the line.
        assertEquals(3, points.size());
        assertEquals(38.5, points.get(0).latitude, 1e-6);
        assertEquals(-120.2, points.get(0).longitude, 1e-6);
        assertEquals(40.7, points.get(1).latitude, 1e-6);
        assertEquals(-120.95, points.get(1).longitude, 1e-6);
        assertEquals(43.252, points.get(2).latitude, 1e-6);
        assertEquals(-126.453, points.get(2).longitude, 1e-6);
    }

    @Test
    public void noRouteGivesNoPolyline() {
        // An empty string and an empty array both give null rather than an empty line.
        assertNull(Functions.getPolylineRoute("", new PolylineOptions()));
        assertNull(Functions.getPolylineRoute("[]", new PolylineOptions()));
    }
}
