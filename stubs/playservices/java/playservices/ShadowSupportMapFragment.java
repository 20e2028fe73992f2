/*
 * Stand-in for Google Play services behind SupportMapFragment (the host program that draws maps,
 * not on these machines): getMapAsync answers with a StandInMap, as the real host does once the
 * map is ready. Listed in src/test/resources/robolectric.properties.
 */
package playservices;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SupportMapFragment.class, isInAndroidSdk = false)
public class ShadowSupportMapFragment {

    private GoogleMap map;

    @Implementation
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) map = StandInMap.create();
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    /** The map this fragment handed out, or null before getMapAsync. */
    public GoogleMap getMap() {
        return map;
    }
}
