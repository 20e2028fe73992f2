/*
 * Stand-in for the map that Google Play services draws (not on these machines): a real
 * com.google.android.gms.maps.GoogleMap whose delegate keeps the camera, markers and polylines in
 * memory, so the app's own map code runs unchanged. ShadowSupportMapFragment and ShadowMapView
 * hand one to getMapAsync. Tests read it back with StandInMap.of(googleMap) (or last()).
 */
package playservices;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.internal.maps.zzz;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.UnaryOperator;

/**
 * Nothing is drawn and touch does nothing: the camera changes only through camera updates or
 * moveTo, and only the camera-idle listener is ever called, never the move-started or move
 * listeners that a real map also fires.
 */
public final class StandInMap implements InvocationHandler {

    private static final Map<GoogleMap, StandInMap> MAPS = new WeakHashMap<>();
    private static StandInMap last;

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private final List<Element> markers = new ArrayList<>();
    private final List<Element> polylines = new ArrayList<>();
    private final Map<String, Object> properties = new HashMap<>();
    /**
     * Every UI setting reads false until the app sets it, though a real map starts with most
     * gestures enabled.
     */
    private final Object uiSettings = proxy(IUiSettingsDelegate.class, new Element(null, null));
    private final GoogleMap map;

    private StandInMap() {
        map = new GoogleMap(proxy(IGoogleMapDelegate.class, this));
    }

    /** A new map; also sets up the camera-update and marker-icon factories the map API needs. */
    public static synchronized GoogleMap create() {
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (p, m, a) -> ObjectWrapper.wrap(cameraUpdate(m.getName(), a))));
        BitmapDescriptorFactory.zza(proxy(zze.class, (p, m, a) -> ObjectWrapper.wrap(m.getName())));
        last = new StandInMap();
        MAPS.put(last.map, last);
        return last.map;
    }

    /** The stand-in behind a map the app was given. */
    public static synchronized StandInMap of(GoogleMap map) {
        return MAPS.get(map);
    }

    /** The stand-in of the map handed out last. */
    public static synchronized StandInMap last() {
        return last;
    }

    public GoogleMap map() {
        return map;
    }

    public CameraPosition camera() {
        return camera;
    }

    /** Moves the camera as a user's pan does, then tells the camera-idle listener. */
    public void moveTo(LatLng target) {
        camera = new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
        idle();
    }

    /** Positions of the markers on the map, in the order they were added. */
    public List<LatLng> markerPositions() {
        List<LatLng> positions = new ArrayList<>();
        for (Element marker : markers) positions.add((LatLng) marker.values.get("Position"));
        return positions;
    }

    public List<String> markerTitles() {
        List<String> titles = new ArrayList<>();
        for (Element marker : markers) titles.add((String) marker.values.get("Title"));
        return titles;
    }

    /** Points of each polyline on the map. */
    @SuppressWarnings("unchecked")
    public List<List<LatLng>> polylines() {
        List<List<LatLng>> lines = new ArrayList<>();
        for (Element line : polylines) lines.add((List<LatLng>) line.values.get("Points"));
        return lines;
    }

    /** Any other state the app set on the map, by the setter's name without "set" (e.g. "MapType"). */
    public Object property(String name) {
        return properties.get(name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        switch (name) {
            case "getCameraPosition":
                return camera;
            case "moveCamera":
            case "animateCamera":
            case "animateCameraWithCallback":
            case "animateCameraWithDurationAndCallback":
                // Every animation ends at once: the camera jumps to its new position, any callback
                // given hears onFinish before the call returns, and then the idle listener is
                // told, where a real map animates over time.
                camera = ((UnaryOperator<CameraPosition>) ObjectWrapper.unwrap((com.google.android.gms.dynamic.IObjectWrapper) args[0])).apply(camera);
                Object callback = args[args.length - 1];
                if (callback instanceof com.google.android.gms.maps.internal.zzc) ((com.google.android.gms.maps.internal.zzc) callback).onFinish();
                idle();
                return null;
            case "addMarker":
                return add(zzt.class, markers, args[0]);
            case "addPolyline":
                return add(zzz.class, polylines, args[0]);
            case "clear":
                markers.clear();
                polylines.clear();
                return null;
            case "getUiSettings":
                return uiSettings;
            default:
                return property(properties, method, args);
        }
    }

    private void idle() {
        Object listener = properties.get("OnCameraIdleListener");
        if (listener != null) {
            try {
                ((com.google.android.gms.maps.internal.zzn) listener).onCameraIdle();
            } catch (android.os.RemoteException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private Object add(Class<?> type, List<Element> list, Object options) throws Exception {
        Element element = new Element(list, options);
        list.add(element);
        return proxy(type, element);
    }

    /** A camera update of CameraUpdateFactory, as the change it makes to the camera. */
    private static UnaryOperator<CameraPosition> cameraUpdate(String name, Object[] a) {
        switch (name) {
            case "newCameraPosition":
                return c -> (CameraPosition) a[0];
            case "newLatLng":
                return c -> new CameraPosition((LatLng) a[0], c.zoom, c.tilt, c.bearing);
            case "newLatLngZoom":
                return c -> new CameraPosition((LatLng) a[0], (Float) a[1], c.tilt, c.bearing);
            case "newLatLngBounds":
            case "newLatLngBoundsWithSize":
                // This only centres the camera on the bounds and keeps the zoom, whereas a real
                // map also zooms so the bounds fit the view with the given padding.
                return c -> new CameraPosition(((LatLngBounds) a[0]).getCenter(), c.zoom, c.tilt, c.bearing);
            case "zoomTo":
                return c -> new CameraPosition(c.target, (Float) a[0], c.tilt, c.bearing);
            case "zoomIn":
                return c -> new CameraPosition(c.target, c.zoom + 1, c.tilt, c.bearing);
            case "zoomOut":
                return c -> new CameraPosition(c.target, c.zoom - 1, c.tilt, c.bearing);
            case "zoomBy":
            case "zoomByWithFocus":
                // Zoom is not clamped to any range, and the focus point of zoomByWithFocus is
                // ignored, so the target stays put; a real map keeps the focus point fixed on
                // screen.
                return c -> new CameraPosition(c.target, c.zoom + (Float) a[0], c.tilt, c.bearing);
            default:
                // Other updates, such as a scroll by pixels, leave the camera unchanged here.
                return c -> c;
        }
    }

    /** A marker or polyline: the values of its options, then whatever the app sets on it. */
    private static final class Element implements InvocationHandler {
        final Map<String, Object> values = new HashMap<>();
        private final List<Element> owner;

        Element(List<Element> owner, Object options) {
            this.owner = owner;
            if (options == null) return;
            for (Method getter : options.getClass().getMethods()) {
                String name = getter.getName();
                if (getter.getParameterCount() != 0 || getter.getDeclaringClass() == Object.class) continue;
                try {
                    if (name.startsWith("get")) values.put(name.substring(3), getter.invoke(options));
                    else if (name.startsWith("is")) values.put(name.substring(2), getter.invoke(options));
                } catch (ReflectiveOperationException ignored) {
                }
            }
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            switch (method.getName()) {
                case "remove":
                    owner.remove(this);
                    return null;
                case "getId":
                    return "e" + System.identityHashCode(this);
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return values.toString();
            }
            // The obfuscated members: equality with another element, its hash, and the tag.
            if (method.getName().startsWith("zz")) {
                if (args != null && args.length == 1 && method.getReturnType() == boolean.class) return proxy == args[0];
                if (args == null && method.getReturnType() == int.class) return System.identityHashCode(proxy);
                if (args != null && args.length == 1) {
                    values.put(method.getName(), args[0]);
                    return null;
                }
                return values.get("zze");
            }
            return property(values, method, args);
        }
    }

    /** Setters keep their value under the name without "set"; getters give it back (or a zero). */
    private static Object property(Map<String, Object> values, Method method, Object[] args) {
        String name = method.getName();
        if (name.startsWith("set") && args != null) {
            values.put(name.substring(3), args.length == 1 ? args[0] : args);
            return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
        }
        Object value = name.startsWith("get") ? values.get(name.substring(3)) : name.startsWith("is") ? values.get(name.substring(2)) : null;
        if (value != null || !method.getReturnType().isPrimitive()) return value;
        Class<?> type = method.getReturnType();
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        if (type == long.class) return 0L;
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }
}
