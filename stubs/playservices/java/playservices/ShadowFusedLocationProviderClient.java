/*
 * Stand-in for Google Play services behind FusedLocationProviderClient (not on these machines):
 * fused locations are the GPS provider's of Robolectric's LocationManager (set them with
 * shadowOf(locationManager).simulateLocation(...)); the last known one is delivered at once.
 * Listed in src/test/resources/robolectric.properties.
 */
package playservices;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@Implements(value = FusedLocationProviderClient.class, isInAndroidSdk = false)
public class ShadowFusedLocationProviderClient extends ShadowGoogleApi {

    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    @Implementation
    public Task<Location> getLastLocation() {
        return Tasks.forResult(manager().getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }

    @Implementation
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        Looper on = looper != null ? looper : Looper.myLooper();
        LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        listeners.put(callback, listener);
        // Only the request's interval reaches the LocationManager, with no minimum distance, so
        // its priority and other settings are ignored here, unlike Play services, which applies
        // them.
        manager().requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f, listener, on);
        Location last = manager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) new Handler(on).post(() -> {
            if (listeners.get(callback) == listener) listener.onLocationChanged(last);
        });
        // The returned task is already complete, whereas Play services completes it only once the
        // request has been registered.
        return Tasks.forResult(null);
    }

    @Implementation
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) manager().removeUpdates(listener);
        return Tasks.forResult(null);
    }

    private static LocationManager manager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }
}
