/*
 * Tests MapBridge's static map calls against a recording fake map and the Natives call log. Setup
 * builds the activity, places the fake map's view in its window, gives the view to MapBridge and
 * reports the map ready, in that order. Tests then call the bridge and read back what the fake
 * recorded: markers, lines, overlays, camera, touches and the native callbacks its gestures
 * produced. Some calls act only once the main looper idles.
 */
package ixvavan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;

import host.MapRenderer;
import host.Natives;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapBridgeTest {

    /**
     * The fake map for each test; here it supplies marker, line, overlay and touch records and the
     * click, longClick, clickMarker, cameraIdle and toScreen hooks.
     */
    private MapRenderer renderer;

    /** Attaches the map as the C++ side does, to a view in the activity's window. */
    @Before
    public void attach() throws Exception {
        // Bridge and activity statics are reset and the recorded native calls cleared, so
        // calls.get(0) below is this test's map-ready report.
        Statics.reset(MapBridge.class, IxvaVanActivity.class);
        Natives.calls.clear();
        IxvaVanActivity activity = Robolectric.buildActivity(IxvaVanActivity.class).setup().get();
        renderer = new MapRenderer(activity);
        activity.setContentView(renderer.view);
        MapBridge.setMapView(renderer.view);
        new MapBridge().onMapReady(renderer.map);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first recorded marker with that title, or null; the tests use the null to check
     * removals.
     */
    private MapRenderer.MarkerState marker(String title) {
        for (MapRenderer.MarkerState m : renderer.markers) if (title.equals(m.title)) return m;
        return null;
    }

    @Test
    public void attachReportsTheMapAndGesturesReachTheNatives() throws Exception {
        // Attaching turns the compass off and every gesture on.
        assertEquals("MapBridge.nativeOnMapReady(GoogleMap)", Natives.calls.get(0));
        assertEquals(Boolean.FALSE, renderer.uiSettings.get("setCompassEnabled"));
        assertEquals(Boolean.TRUE, renderer.uiSettings.get("setAllGesturesEnabled"));

        // The first click is reported at once; a second one at the same spot 300 ms of looper time
        // later reports a double tap.
        renderer.click(new LatLng(1, 2));
        assertEquals("MapBridge.nativeOnMapClick(1.0, 2.0)", Natives.last());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        renderer.click(new LatLng(1, 2));
        assertEquals("MapBridge.nativeOnMapDoubleTap(1.0, 2.0)", Natives.last());
        // A third quick tap starts over as a single click; so does one after 400 ms.
        renderer.click(new LatLng(3, 4));
        assertEquals("MapBridge.nativeOnMapClick(3.0, 4.0)", Natives.last());
        // 450 ms of real time passes here, which is longer than the 400 ms window.
        Thread.sleep(450);
        renderer.click(new LatLng(5, 6));
        assertEquals("MapBridge.nativeOnMapClick(5.0, 6.0)", Natives.last());

        renderer.longClick(new LatLng(7, 8));
        assertEquals("MapBridge.nativeOnMapLongClick(7.0, 8.0)", Natives.last());

        // Clicking a custom marker reports its position and title, and clickMarker returns true.
        MapBridge.addCustomMarker(9, 10, "Waypoint", 0);
        assertTrue(renderer.clickMarker(marker("Waypoint")));
        assertEquals("MapBridge.nativeOnMarkerClick(9.0, 10.0, Waypoint)", Natives.last());

        // cameraIdle reports the target, zoom and bearing, here (11,12), 14 and 90; the tilt is
        // not passed.
        renderer.camera = new com.google.android.gms.maps.model.CameraPosition(
            new LatLng(11, 12), 14f, 0f, 90f);
        renderer.cameraIdle();
        assertEquals("MapBridge.nativeOnCameraIdle(11.0, 12.0, 14.0, 90.0)", Natives.last());
    }

    @Test
    public void setMarkersReconcilesBySignature() {
        // Identical entries count as one marker, so four entries give 3.
        MapBridge.setMarkers("[{\"lat\":1,\"lon\":2,\"title\":\"A\",\"type\":0},"
            + "{\"lat\":1,\"lon\":2,\"title\":\"A\",\"type\":0},"
            + "{\"lat\":3,\"lon\":4,\"title\":\"B\",\"type\":0},"
            + "{\"lat\":5,\"lon\":6,\"title\":\"C\",\"type\":0}]");
        assertEquals("a duplicate entry is one marker", 3, renderer.markers.size());
        MapRenderer.MarkerState a = marker("A");

        // B moves and C goes: A keeps its marker, B is rebuilt at its new place.
        MapBridge.setMarkers("[{\"lat\":1,\"lon\":2,\"title\":\"A\",\"type\":0},"
            + "{\"lat\":3.5,\"lon\":4,\"title\":\"B\",\"type\":0}]");
        assertEquals(2, renderer.markers.size());
        // A stays the same object, so an unchanged entry keeps its marker and is not rebuilt.
        assertSame(a, marker("A"));
        assertEquals(new LatLng(3.5, 4), marker("B").position);
        assertNull(marker("C"));

        // Truncated JSON is ignored, not treated as an empty list.
        MapBridge.setMarkers("[{\"lat\":1,");
        assertEquals("malformed JSON keeps the markers", 2, renderer.markers.size());

        // The custom marker survives setMarkers(""), which clears only markers that came from
        // setMarkers; removeAllMarkers clears both kinds.
        MapBridge.addCustomMarker(7, 8, "Custom", 3);
        MapBridge.setMarkers("");
        assertEquals("an empty list clears only the signature markers", 1, renderer.markers.size());
        MapBridge.removeAllMarkers();
        assertTrue(renderer.markers.isEmpty());
    }

    @Test
    public void markerIconsComeFromTheAssetsByType() {
        // Each type gives an icon whose width is pinned below. Type 6 also centres the anchor
        // vertically at 0.5, type 20 sets a zIndex of 20, type 5 gets a drawn circle 28 wide, and
        // type 99 gets no icon.
        MapBridge.setMarkers("[{\"lat\":1,\"lon\":1,\"title\":\"pin\",\"type\":0},"
            + "{\"lat\":2,\"lon\":2,\"title\":\"active\",\"type\":6},"
            + "{\"lat\":3,\"lon\":3,\"title\":\"half\",\"type\":20},"
            + "{\"lat\":4,\"lon\":4,\"title\":\"circle\",\"type\":5},"
            + "{\"lat\":5,\"lon\":5,\"title\":\"unknown\",\"type\":99}]");
        assertEquals(30, marker("pin").icon.getWidth());
        assertEquals(13, marker("active").icon.getWidth());
        assertEquals(0.5f, marker("active").anchorV, 0f);
        assertEquals(19, marker("half").icon.getWidth());
        assertEquals(20f, marker("half").zIndex, 0f);
        assertEquals("the drawn circle", 28, marker("circle").icon.getWidth());
        assertNull("an unknown type gets the default pin", marker("unknown").icon);
    }

    @Test
    public void boatAndCompassMarkers() {
        // The boat is a flat marker with a 40-wide icon; later updates move and rotate that same
        // marker instead of adding one.
        MapBridge.updateBoatMarker(40, -3, 90f);
        MapRenderer.MarkerState boat = marker("Boat");
        assertEquals(40, boat.icon.getWidth());
        assertTrue(boat.flat);
        Bitmap icon = boat.icon;

        MapBridge.updateBoatMarker(40.1, -3.1, 180f);
        assertEquals(1, renderer.markers.size());
        assertEquals(new LatLng(40.1, -3.1), boat.position);
        assertEquals(180f, boat.rotation, 0f);

        // Stale swaps in another icon, and clearing it restores the very same bitmap. A boat at
        // (0,0) is hidden, not removed.
        MapBridge.setBoatMarkerStale(true);
        assertNotSame("the grey icon", icon, boat.icon);
        MapBridge.setBoatMarkerStale(false);
        assertSame(icon, boat.icon);

        MapBridge.updateBoatMarker(0, 0, 0f);
        assertFalse("(0,0) hides the boat", boat.visible);
        MapBridge.updateBoatMarker(40, -3, 0f);
        assertTrue(boat.visible);

        // A compass update with visible false creates nothing while no compass exists; once the
        // compass exists, false hides it.
        MapBridge.updateCompassMarker(40, -3, 45f, false);
        assertEquals("a hidden compass is not created", 1, renderer.markers.size());
        MapBridge.updateCompassMarker(40, -3, 45f, true);
        MapRenderer.MarkerState compass = renderer.markers.get(1);
        assertEquals(38, compass.icon.getWidth());
        assertEquals(45f, compass.rotation, 0f);
        MapBridge.updateCompassMarker(40, -3, 50f, false);
        assertFalse(compass.visible);

        // After a reset the next update makes new markers; the old ones stay on the map.
        MapBridge.resetBoatMarker();
        MapBridge.setBoatMarkerStale(true);
        MapBridge.updateBoatMarker(41, -3, 0f);
        // The old boat, the first compass and the new boat make 3 markers; the new boat starts
        // stale, so its icon differs from the old boat's normal one.
        assertEquals(3, renderer.markers.size());
        assertNotSame(icon, renderer.markers.get(2).icon);
    }

    @Test
    public void lines() {
        double[] lats = {1, 2, 3}, lons = {4, 5, 6};
        // The solid line has 3 points and no pattern; the dashed one gets Dash 10, Gap 5.
        MapBridge.addPolyline(lats, lons, Color.RED, 3f);
        MapBridge.addDashedPolyline(lats, lons, Color.BLUE, 2f);
        assertEquals(3, renderer.lines.get(0).points.size());
        assertEquals(Color.RED, renderer.lines.get(0).color);
        assertEquals(3f, renderer.lines.get(0).width, 0f);
        assertNull(renderer.lines.get(0).pattern);
        assertEquals(Arrays.asList(new Dash(10), new Gap(5)), renderer.lines.get(1).pattern);

        // The live line starts at (1,4), and the update leaves 3 points ending at (3,6); after
        // end, later updates leave it at 3 points.
        MapBridge.beginLivePolyline(1, 4, Color.GREEN, 5f);
        MapRenderer.LineState live = renderer.lines.get(2);
        MapBridge.updateLivePolyline(lats, lons);
        assertEquals(new LatLng(3, 6), live.points.get(2));
        MapBridge.endLivePolyline();
        MapBridge.updateLivePolyline(new double[] {9}, new double[] {9});
        assertEquals("an ended line takes no updates", 3, live.points.size());

        MapBridge.updateRouteProgress(lats, lons, lats, lons, new double[] {1}, new double[] {4},
            Color.GRAY, Color.YELLOW, Color.CYAN, 4f, 4f, 4f);
        assertEquals("a part with fewer than 2 points is not drawn", 5, renderer.lines.size());
        MapRenderer.LineState ahead = renderer.lines.get(4);
        MapBridge.updateRouteProgress(lats, lons, new double[] {1}, new double[] {4},
            new double[] {1}, new double[] {4}, Color.GRAY, Color.YELLOW, Color.CYAN, 4f, 4f, 4f);
        assertFalse("and one that drops below 2 points is hidden", ahead.visible);
        MapBridge.updateRouteProgress(lats, lons, lats, lons, lats, lons,
            Color.GRAY, Color.MAGENTA, Color.CYAN, 4f, 4f, 4f);
        assertTrue(ahead.visible);
        assertEquals(Color.MAGENTA, ahead.color);

        MapBridge.addBathyPolyline(lats, lons, Color.BLACK, 1f);
        assertEquals(7, renderer.lines.size());
        MapBridge.removeBathyPolylines();
        assertEquals("bathymetry lines go on their own", 6, renderer.lines.size());

        MapBridge.removeAllPolylines();
        assertEquals("the route progress lines stay", 3, renderer.lines.size());
        MapBridge.clearRouteProgress();
        assertTrue(renderer.lines.isEmpty());
    }

    @Test
    public void bathyOverlayTiltAndLabels() throws Exception {
        // An 8x4 PNG in a temp file serves as the overlay image.
        File png = File.createTempFile("bathy", ".png");
        Bitmap bmp = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The last two coordinates, (11,21), become the overlay's northeast corner, and 0.3 is its
        // transparency.
        MapBridge.addBathyGroundOverlayFromFile(png.getPath(), 10, 20, 11, 21, 0.3f);
        MapBridge.set3DTilt(true);
        MapBridge.setLabelsVisible(false);
        assertTrue("nothing happens until the view's posts run", renderer.overlays.isEmpty());
        idle();

        assertEquals(1, renderer.overlays.size());
        assertEquals(8, renderer.overlays.get(0).image.getWidth());
        assertEquals(new LatLng(11, 21), renderer.overlays.get(0).bounds.northeast);
        assertEquals(0.3f, renderer.overlays.get(0).transparency, 0f);
        // Tilt on gives 60 degrees with buildings; labels off switches the map to satellite, and
        // labels on switches it back to hybrid.
        assertEquals(60f, renderer.camera.tilt, 0f);
        assertTrue(renderer.buildingsEnabled);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, renderer.mapType);

        MapBridge.set3DTilt(false);
        MapBridge.setLabelsVisible(true);
        MapBridge.clearBathyOverlays();
        idle();
        assertTrue(renderer.overlays.isEmpty());
        assertEquals(0f, renderer.camera.tilt, 0f);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, renderer.mapType);
    }

    @Test
    public void screenConversionsGoThroughTheProjection() throws Exception {
        LatLng target = new LatLng(43.3, -8.4);
        renderer.camera = new com.google.android.gms.maps.model.CameraPosition(target, 12f, 0f, 0f);
        // refreshProjection after the camera change makes the bridge convert with the new camera.
        MapBridge.refreshProjection();

        double[] xy = MapBridge.latLonToScreen(43.3, -8.4);
        Point centre = renderer.toScreen(target);
        assertArrayEquals(new double[] {centre.x, centre.y}, xy, 0);
        // Moving 100 px right keeps the latitude within 0.001 and increases the longitude.
        double[] ll = MapBridge.screenToLatLon((int) xy[0] + 100, (int) xy[1]);
        assertEquals(43.3, ll[0], 1e-3);
        assertTrue("east of the centre", ll[1] > -8.4);

        Statics.reset(MapBridge.class);
        // With the statics reset there is no projection, and the conversions return (-1,-1) and
        // (0,0).
        assertArrayEquals(new double[] {-1, -1}, MapBridge.latLonToScreen(43.3, -8.4), 0);
        assertArrayEquals(new double[] {0, 0}, MapBridge.screenToLatLon(10, 10), 0);
    }

    @Test
    public void dispatchTouchWithOneAndTwoPointers() {
        // A second pointer of -1,-1 means one pointer. A DOWN with two coordinate pairs arrives as
        // ACTION_POINTER_DOWN with action index 1 and two pointers, UP with two arrives as
        // ACTION_POINTER_UP, and MOVE stays MOVE.
        MapBridge.dispatchTouch(MotionEvent.ACTION_DOWN, 10, 20, -1, -1);
        MapBridge.dispatchTouch(MotionEvent.ACTION_DOWN, 10, 20, 30, 40);
        MapBridge.dispatchTouch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41);
        MapBridge.dispatchTouch(MotionEvent.ACTION_UP, 11, 21, 31, 41);

        assertEquals(4, renderer.touches.size());
        MotionEvent one = renderer.touches.get(0);
        assertEquals(MotionEvent.ACTION_DOWN, one.getAction());
        assertEquals(1, one.getPointerCount());
        assertEquals(20f, one.getY(), 0f);
        MotionEvent two = renderer.touches.get(1);
        assertEquals(MotionEvent.ACTION_POINTER_DOWN, two.getActionMasked());
        assertEquals(1, two.getActionIndex());
        assertEquals(2, two.getPointerCount());
        assertEquals(30f, two.getX(1), 0f);
        assertEquals(MotionEvent.ACTION_MOVE, renderer.touches.get(2).getActionMasked());
        assertEquals(MotionEvent.ACTION_POINTER_UP, renderer.touches.get(3).getActionMasked());
    }
}
