// The host's receiver for MapBridge's natives, which the app's C++ side implements. Under
// Robolectric this shadow stands in for the C++ side: it records and prints each call.
package host;

import ixvavan.MapBridge;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(MapBridge.class)
public class ShadowMapBridge {

    public static final List<String> calls = new ArrayList<>();

    static void record(String call) {
        calls.add(call);
        System.out.println("[native] " + call);
    }

    @Resetter
    public static void reset() {
        calls.clear();
    }

    @Implementation
    protected static void nativeOnMapReady(Object map) {
        record("nativeOnMapReady(" + map.getClass().getSimpleName() + ")");
    }

    @Implementation
    protected static void nativeOnMapClick(double lat, double lon) {
        record("nativeOnMapClick(" + lat + ", " + lon + ")");
    }

    @Implementation
    protected static void nativeOnMapLongClick(double lat, double lon) {
        record("nativeOnMapLongClick(" + lat + ", " + lon + ")");
    }

    @Implementation
    protected static void nativeOnMapDoubleTap(double lat, double lon) {
        record("nativeOnMapDoubleTap(" + lat + ", " + lon + ")");
    }

    @Implementation
    protected static void nativeOnMarkerClick(double lat, double lon, String title) {
        record("nativeOnMarkerClick(" + lat + ", " + lon + ", " + title + ")");
    }

    @Implementation
    protected static void nativeOnCameraIdle(double lat, double lon, float zoom, float bearing) {
        record("nativeOnCameraIdle(" + lat + ", " + lon + ", " + zoom + ", " + bearing + ")");
    }
}
