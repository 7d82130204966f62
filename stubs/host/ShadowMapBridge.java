// The host's receiver for MapBridge's natives, which the app's C++ side implements. Under
// Robolectric this shadow stands in for the C++ side: it records and prints each call
// (Natives).
package host;

import ixvavan.MapBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MapBridge.class)
public class ShadowMapBridge {

    @Implementation
    protected static void nativeOnMapReady(Object map) {
        Natives.record("MapBridge.nativeOnMapReady(" + map.getClass().getSimpleName() + ")");
    }

    @Implementation
    protected static void nativeOnMapClick(double lat, double lon) {
        Natives.record("MapBridge.nativeOnMapClick(" + lat + ", " + lon + ")");
    }

    @Implementation
    protected static void nativeOnMapLongClick(double lat, double lon) {
        Natives.record("MapBridge.nativeOnMapLongClick(" + lat + ", " + lon + ")");
    }

    @Implementation
    protected static void nativeOnMapDoubleTap(double lat, double lon) {
        Natives.record("MapBridge.nativeOnMapDoubleTap(" + lat + ", " + lon + ")");
    }

    @Implementation
    protected static void nativeOnMarkerClick(double lat, double lon, String title) {
        Natives.record("MapBridge.nativeOnMarkerClick(" + lat + ", " + lon + ", " + title + ")");
    }

    @Implementation
    protected static void nativeOnCameraIdle(double lat, double lon, float zoom, float bearing) {
        Natives.record("MapBridge.nativeOnCameraIdle(" + lat + ", " + lon + ", " + zoom + ", " + bearing + ")");
    }
}
