package com.android.americanassist.afiliado;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Test and start support: the server stand-in, the app's host settings pointed at it, waiting. */
public final class StandIn {

    private StandIn() {
    }

    /** The run's stand-in, started on first use, with every host setting of the app pointed at it. */
    public static Backend backend() throws IOException {
        Backend backend = Backend.shared();
        String url = backend.url();
        String[][] hosts = {
                {"server_qa", url + "ws_qa/app/"}, {"server_dev", url + "ws_dev/app/"},
                {"google_apis", url}, {"custom_app", url + "custom/"}, {"images", url + "images/"},
                {"terms", url + "terminos/"}, {"icons", url},
                {"socket_notifications", backend.socketUrl()}, {"socket_tracking", backend.socketUrl()},
                {"socket_map", backend.socketUrl()},
        };
        for (String[] host : hosts) System.setProperty("afiliado.url." + host[0], host[1]);
        return backend;
    }

    /** Runs the main looper until the condition holds (answers from the stand-in arrive on it). */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
