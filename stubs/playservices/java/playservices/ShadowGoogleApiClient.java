/*
 * Stand-in for Google Play services behind GoogleApiClient (the client built by
 * GoogleApiClient.Builder, class zaaz in play-services-base 17.6.0): connect() connects at once,
 * and the connection callbacks hear onConnected on the main looper, as from the real host.
 * Listed in src/test/resources/robolectric.properties.
 */
package playservices;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(className = "com.google.android.gms.common.api.internal.zaaz", isInAndroidSdk = false)
public class ShadowGoogleApiClient {

    final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();
    private boolean connected;

    @Implementation
    public void connect() {
        if (connected) return;
        connected = true;
        for (GoogleApiClient.ConnectionCallbacks callback : callbacks)
            new Handler(Looper.getMainLooper()).post(() -> {
                if (connected) callback.onConnected(null);
            });
    }

    @Implementation
    public void disconnect() {
        connected = false;
    }

    @Implementation
    public boolean isConnected() {
        return connected;
    }

    @Implementation
    public boolean isConnecting() {
        return false;
    }
}
