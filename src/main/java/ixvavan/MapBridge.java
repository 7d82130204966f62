/*
 * Exposes one Google Map to native code through static methods that add, diff and remove markers,
 * polylines and ground overlays, move a boat marker and a compass marker, convert between lat/lon
 * and view pixels, and inject synthetic touches into the map view. All state is static, so the
 * instance registered as the map-ready callback and the static callers share the same map, cached
 * projection, view and context. setMapView must run first, because icon loading and posted work
 * need its context and view. onMapReady must run before most methods do anything, because they
 * return early while the map is null. onMapReady also hands the map to native code and wires click
 * and camera listeners that report back through the native methods at the end.
 */
package ixvavan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only onMapReady is an instance method; it stores the map in a static field so the static API
 * works against whichever map became ready most recently.
 */
public class MapBridge implements OnMapReadyCallback {

    /**
     * Null until onMapReady, and almost every public method returns early while it is null.
     */
    private static GoogleMap sGoogleMap;

    /**
     * Cached projection, refreshed at map ready and on every camera move and idle; the coordinate
     * converters fall back to it when the live projection is unavailable. Volatile, so a read on
     * another thread sees the latest write.
     */
    private static volatile Projection sProjection;
    /**
     * Boat and compass markers are created lazily by their update methods and then reused;
     * resetBoatMarker forgets both references.
     */
    private static Marker      sBoatMarker;
    private static Marker      sCompassMarker;
    /**
     * Chooses the grey boat icon; it is recorded even with no marker yet, so a marker created
     * later starts with the right icon.
     */
    private static boolean     sBoatStale = false;
    /**
     * Boat, grey boat and compass icons are decoded once, on first use.
     */
    private static BitmapDescriptor sBoatIcon;
    private static BitmapDescriptor sBoatIconGrey;
    private static BitmapDescriptor sCompassIcon;

    /**
     * Line currently being extended point by point; endLivePolyline hands it over to sPolylines.
     */
    private static Polyline    sLivePolyline;

    /**
     * Three route-progress lines reused across updateRouteProgress calls; clearRouteProgress
     * removes them and nulls them.
     */
    private static Polyline    sRouteDoneLine;
    private static Polyline    sRouteAheadLine;
    private static Polyline    sRouteApproachLine;

    /**
     * Target of synthetic touches, and the view whose post queue runs tilt, label and overlay
     * changes.
     */
    private static View        sMapView;

    /**
     * Taken from the map view; while null, icon loaders do nothing and dpToPx returns its input
     * unchanged.
     */
    private static Context     sContext;

    /**
     * Set only on a synthetic ACTION_DOWN and reused as the down time of every later synthetic
     * event until the next down.
     */
    private static long        sDownTime = 0;

    /**
     * Also serves as the loaded flag checked by loadPinIcons.
     */
    private static BitmapDescriptor sPinIcon;

    /**
     * Markers from addCustomMarker; setMarkers never touches them, only removeAllMarkers clears
     * them.
     */
    private static final ArrayList<Marker>    sMarkers       = new ArrayList<>();

    /**
     * Markers owned by setMarkers, keyed by a lat/lon/title/type signature so each call only adds
     * and removes what changed.
     */
    private static final HashMap<String, Marker> sMarkerBySig = new HashMap<>();
    /**
     * Plain, dashed and finished live lines; removeAllPolylines clears them.
     */
    private static final ArrayList<Polyline>  sPolylines     = new ArrayList<>();
    /**
     * Kept apart from sPolylines so removeBathyPolylines can clear depth lines alone.
     */
    private static final ArrayList<Polyline>  sBathyPolylines = new ArrayList<>();

    /**
     * Changed only inside runnables posted to the map view.
     */
    private static final ArrayList<GroundOverlay> sBathyOverlays = new ArrayList<>();

    /**
     * No-op before the map is ready; a failed camera move is only logged.
     */
    public static void refreshProjection() {
        if (sGoogleMap == null) return;
        try {
            // A zero-distance scroll forces the map to recompute its projection.
            sGoogleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory
                .scrollBy(0f, 0f));
        } catch (Exception e) {
            Log.w("MapBridge", "refreshProjection failed: " + e.getMessage());
        }
    }

    /**
     * Wraps refreshProjection so a caller can post or schedule it; each run repeats the refresh.
     */
    public static Runnable buildRefreshProjectionRunnable() {
        return new Runnable() {
            @Override public void run() { refreshProjection(); }
        };
    }

    /**
     * The view must be non-null, since its context is read at once; icons cannot load before this
     * call.
     */
    public static void setMapView(View mapView) {
        sMapView = mapView;
        sContext = mapView.getContext();
    }

    /**
     * Icons for marker types 6 and 7, 13 dp wide.
     */
    private static BitmapDescriptor sRActIcon, sRDisIcon;
    /**
     * Icons for marker types 8 to 13, in active/disabled pairs, 13 dp wide.
     */
    private static BitmapDescriptor sRLeftAct, sRLeftDis, sRRightAct, sRRightDis, sRBothAct, sRBothDis;

    /**
     * Icons for marker types 14 to 17, 30 dp wide and anchored at 80% of their height.
     */
    private static BitmapDescriptor sRActFinal, sRLeftFinal, sRRightFinal, sRBothFinal;

    /**
     * Keeps the aspect ratio and clamps the height to at least 1 px; for example, a 200x100 bitmap
     * scaled to width 60 gets height 60 * (100 / 200) = 30.
     */
    private static Bitmap scaleAspect(Bitmap bmp, int targetWidth) {
        int targetHeight = Math.max(1,
            (int)(bmp.getHeight() * ((float)targetWidth / bmp.getWidth())));
        return Bitmap.createScaledBitmap(bmp, targetWidth, targetHeight, true);
    }

    /**
     * Rounds to whole pixels with a floor of 1; at density 2.75, 13 dp gives 35.75, which rounds
     * to 36 px.
     */
    private static int dpToPx(int dp) {
        if (sContext == null) return dp;
        float density = sContext.getResources().getDisplayMetrics().density;
        return Math.max(1, Math.round(dp * density));
    }

    /**
     * Icons for marker types 3, 4 and 1, 30 dp wide.
     */
    private static BitmapDescriptor sHomeIcon;
    private static BitmapDescriptor sHomeSelectedIcon;
    private static BitmapDescriptor sSelectedPinIcon;

    /**
     * Icons for marker types 20 to 23, 19 dp wide.
     */
    private static BitmapDescriptor sHcLeftEn, sHcRightEn, sHcLeftDis, sHcRightDis;

    /**
     * Loads every marker icon in one pass. The guard checks only sPinIcon, so while that asset
     * stays unloaded, each buildMarker call retries all of the loads.
     */
    private static void loadPinIcons() {
        if (sContext == null) return;
        if (sPinIcon != null) return;

        // Common width for the home and pin icons, converted to pixels for the current density.
        final int TARGET_W = dpToPx(30);

        // Each of these four assets has its own try block, so a missing file leaves just that icon
        // null and its marker type falls back to the default marker.
        try {
            InputStream is = sContext.getAssets().open("map_assets/sylalin/home.png");
            Bitmap bmp = BitmapFactory.decodeStream(is); is.close();
            if (bmp != null) sHomeIcon = BitmapDescriptorFactory.fromBitmap(scaleAspect(bmp, TARGET_W));
        } catch (IOException e) { }

        try {
            InputStream is = sContext.getAssets().open("map_assets/sylalin/home_selected.png");
            Bitmap bmp = BitmapFactory.decodeStream(is); is.close();
            if (bmp != null) sHomeSelectedIcon = BitmapDescriptorFactory.fromBitmap(scaleAspect(bmp, TARGET_W));
        } catch (IOException e) { }

        try {
            InputStream is = sContext.getAssets().open("map_assets/pin.png");
            Bitmap bmp = BitmapFactory.decodeStream(is); is.close();
            if (bmp != null) sPinIcon = BitmapDescriptorFactory.fromBitmap(scaleAspect(bmp, TARGET_W));
        } catch (IOException e) { }

        try {
            InputStream is = sContext.getAssets().open("map_assets/sylalin/selected_pin.png");
            Bitmap bmp = BitmapFactory.decodeStream(is); is.close();
            if (bmp != null) sSelectedPinIcon = BitmapDescriptorFactory.fromBitmap(scaleAspect(bmp, TARGET_W));
        } catch (IOException e) { }

        // Loaded through loadAssetIcon, which logs failures, unlike the four silent blocks above.
        sRActIcon   = loadAssetIcon("map_assets/r_act.png",   13);
        sRDisIcon   = loadAssetIcon("map_assets/r_dis.png",   13);
        sRLeftAct   = loadAssetIcon("map_assets/r_left_hopper_act.png",  13);
        sRLeftDis   = loadAssetIcon("map_assets/r_left_hopper_dis.png",  13);
        sRRightAct  = loadAssetIcon("map_assets/r_right_hopper_act.png", 13);
        sRRightDis  = loadAssetIcon("map_assets/r_right_hopper_dis.png", 13);
        sRBothAct   = loadAssetIcon("map_assets/r_both_hopper_act.png",  13);
        sRBothDis   = loadAssetIcon("map_assets/r_both_hopper_dis.png",  13);

        sRActFinal   = loadAssetIcon("map_assets/r_act_final.png",        30);
        sRLeftFinal  = loadAssetIcon("map_assets/r_left_hopper_final.png", 30);
        sRRightFinal = loadAssetIcon("map_assets/r_right_hopper_final.png",30);
        sRBothFinal  = loadAssetIcon("map_assets/r_both_hopper_final.png", 30);

        // The enabled half circles come from the sylalin folder and the disabled ones from the
        // shared forms folder.
        sHcLeftEn  = loadAssetIcon("forms/sylalin/half_circle_left_en.png",  19);
        sHcRightEn = loadAssetIcon("forms/sylalin/half_circle_right_en.png", 19);
        sHcLeftDis = loadAssetIcon("forms/half_circle_left_dis.png",  19);
        sHcRightDis= loadAssetIcon("forms/half_circle_right_dis.png", 19);
    }

    /**
     * Returns null when there is no context, when the file cannot be opened or when it does not
     * decode to a bitmap; the width is given in dp and converted to pixels.
     */
    private static BitmapDescriptor loadAssetIcon(String path, int targetWidthDp) {
        if (sContext == null) return null;
        try {
            InputStream is = sContext.getAssets().open(path);
            Bitmap bmp = BitmapFactory.decodeStream(is);
            is.close();
            if (bmp == null) return null;
            return BitmapDescriptorFactory.fromBitmap(scaleAspect(bmp, dpToPx(targetWidthDp)));
        } catch (IOException e) {
            Log.w("MapBridge", "loadAssetIcon FAIL: " + path + " " + e.getMessage());
            return null;
        }
    }

    /**
     * Tracked in sMarkers, not in the signature map, so setMarkers neither reuses nor removes
     * these markers; a null result (map not ready) is dropped.
     */
    public static void addCustomMarker(double lat, double lon, String title, int type) {
        Marker m = buildMarker(lat, lon, title, type);
        if (m != null) sMarkers.add(m);
    }

    /**
     * Type-5 ring icon, drawn in code on the first buildMarker call.
     */
    private static BitmapDescriptor sCircleIcon;

    /**
     * Returns null only when the map is not ready; an unknown type, or a type whose icon failed to
     * load, still yields a marker with the default icon and anchor.
     */
    private static Marker buildMarker(double lat, double lon, String title, int type) {
        if (sGoogleMap == null) return null;

        loadPinIcons();

        // Draws a 28 px blue disc of radius 13, then a white disc of radius 10 over it, which
        // leaves a 3 px blue ring. The size is in raw pixels, not dp.
        if (sCircleIcon == null) {
            int sz = 28;
            Bitmap bmp = Bitmap.createBitmap(sz, sz, Bitmap.Config.ARGB_8888);
            Canvas cv  = new Canvas(bmp);
            Paint  p   = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(0xFF5DADE2);
            p.setStyle(Paint.Style.FILL);
            cv.drawCircle(sz / 2f, sz / 2f, sz / 2f - 1, p);
            p.setColor(0xFFFFFFFF);
            cv.drawCircle(sz / 2f, sz / 2f, sz / 2f - 4, p);
            sCircleIcon = BitmapDescriptorFactory.fromBitmap(bmp);
        }

        // Type table: 5 is the ring; 0, 1, 3 and 4 are pin and home icons with the default
        // bottom-centre anchor; 6 to 13 are the small route icons centred; 14 to 17 are the final
        // icons anchored at 80% height; 20 to 23 are half circles centred at z-index 20, above
        // markers with the default z-index of 0.
        MarkerOptions opts = new MarkerOptions()
            .position(new LatLng(lat, lon))
            .title(title);

        if (type == 5) {
            if (sCircleIcon == null) {
                int sz = 36;
                Bitmap bmp = Bitmap.createBitmap(sz, sz, Bitmap.Config.ARGB_8888);
                Canvas cv  = new Canvas(bmp);
                Paint  p   = new Paint(Paint.ANTI_ALIAS_FLAG);
                p.setColor(0x33000000);
                p.setMaskFilter(new android.graphics.BlurMaskFilter(2f,
                    android.graphics.BlurMaskFilter.Blur.NORMAL));
                cv.drawCircle(sz / 2f + 1, sz / 2f + 1, sz / 2f - 4, p);
                p.setMaskFilter(null);
                p.setColor(0xFFFFFFFF);
                p.setStyle(Paint.Style.FILL);
                cv.drawCircle(sz / 2f, sz / 2f, sz / 2f - 4, p);
                p.setColor(0xFF5DADE2);
                cv.drawCircle(sz / 2f, sz / 2f, sz / 2f - 7, p);
                sCircleIcon = BitmapDescriptorFactory.fromBitmap(bmp);
            }
            opts.icon(sCircleIcon).anchor(0.5f, 0.5f);

        } else if (type == 0 && sPinIcon != null) {
            // The pin and home icons keep the default anchor, so the bottom centre of the image
            // sits on the coordinate.
            opts.icon(sPinIcon);

        } else if (type == 1 && sSelectedPinIcon != null) {
            opts.icon(sSelectedPinIcon);

        } else if (type == 3 && sHomeIcon != null) {
            opts.icon(sHomeIcon);

        } else if (type == 4 && sHomeSelectedIcon != null) {
            opts.icon(sHomeSelectedIcon);

        } else if (type == 6  && sRActIcon  != null) opts.icon(sRActIcon).anchor(0.5f, 0.5f);
        else if (type == 7  && sRDisIcon  != null) opts.icon(sRDisIcon).anchor(0.5f, 0.5f);
        else if (type == 8  && sRLeftAct  != null) opts.icon(sRLeftAct).anchor(0.5f, 0.5f);
        else if (type == 9  && sRLeftDis  != null) opts.icon(sRLeftDis).anchor(0.5f, 0.5f);
        else if (type == 10 && sRRightAct != null) opts.icon(sRRightAct).anchor(0.5f, 0.5f);
        else if (type == 11 && sRRightDis != null) opts.icon(sRRightDis).anchor(0.5f, 0.5f);
        else if (type == 12 && sRBothAct  != null) opts.icon(sRBothAct).anchor(0.5f, 0.5f);
        else if (type == 13 && sRBothDis  != null) opts.icon(sRBothDis).anchor(0.5f, 0.5f);

        else if (type == 14 && sRActFinal   != null) opts.icon(sRActFinal).anchor(0.5f, 0.8f);
        else if (type == 15 && sRLeftFinal  != null) opts.icon(sRLeftFinal).anchor(0.5f, 0.8f);
        else if (type == 16 && sRRightFinal != null) opts.icon(sRRightFinal).anchor(0.5f, 0.8f);
        else if (type == 17 && sRBothFinal  != null) opts.icon(sRBothFinal).anchor(0.5f, 0.8f);

        else if (type == 20 && sHcLeftEn   != null) opts.icon(sHcLeftEn).anchor(0.5f, 0.5f).zIndex(20f);
        else if (type == 21 && sHcRightEn  != null) opts.icon(sHcRightEn).anchor(0.5f, 0.5f).zIndex(20f);
        else if (type == 22 && sHcLeftDis  != null) opts.icon(sHcLeftDis).anchor(0.5f, 0.5f).zIndex(20f);
        else if (type == 23 && sHcRightDis != null) opts.icon(sHcRightDis).anchor(0.5f, 0.5f).zIndex(20f);

        // The marker returned here is the caller's only handle to it; buildMarker keeps no
        // reference itself.
        return sGoogleMap.addMarker(opts);
    }

    /**
     * Reconciles the signature-tracked markers with a JSON array of objects holding lat, lon, an
     * optional title and type. A parse error anywhere abandons the whole update before any marker
     * changes, while null or empty input removes them all. Locale.US keeps a dot as decimal
     * separator; lat 12.3456789, lon -3.5, title A, type 0 gives "12.345679|-3.500000|A|0". A
     * change in any field therefore means remove plus add, and duplicate entries collapse into one
     * marker.
     */
    public static void setMarkers(String json) {
        if (sGoogleMap == null) return;

        HashMap<String, double[]> desiredPos   = new HashMap<>();
        HashMap<String, String>   desiredTitle = new HashMap<>();
        HashMap<String, Integer>  desiredType  = new HashMap<>();

        if (json != null && !json.isEmpty()) {
            try {
                JSONArray arr = new JSONArray(json);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject o    = arr.getJSONObject(i);
                    double     lat  = o.getDouble("lat");
                    double     lon  = o.getDouble("lon");
                    String     title= o.optString("title", "");
                    int        type = o.getInt("type");
                    String     sig  = String.format(Locale.US,
                        "%.6f|%.6f|%s|%d", lat, lon, title, type);
                    desiredPos.put(sig, new double[]{lat, lon});
                    desiredTitle.put(sig, title);
                    desiredType.put(sig, type);
                }
            } catch (Exception e) {
                Log.w("MapBridge", "setMarkers parse failed: " + e.getMessage());
                return;
            }
        }

        // Removes markers no longer wanted before adding new ones.
        Iterator<Map.Entry<String, Marker>> it = sMarkerBySig.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Marker> e = it.next();
            if (!desiredPos.containsKey(e.getKey())) {
                // A failed remove is ignored, so the entry still leaves the map and will not block
                // a later re-add.
                try { e.getValue().remove(); } catch (Exception ex) {}
                it.remove();
            }
        }

        // A null from buildMarker is not stored, so the next call tries that signature again.
        for (String sig : desiredPos.keySet()) {
            if (!sMarkerBySig.containsKey(sig)) {
                double[] p = desiredPos.get(sig);
                Marker m = buildMarker(p[0], p[1], desiredTitle.get(sig),
                    desiredType.get(sig));
                if (m != null) sMarkerBySig.put(sig, m);
            }
        }
    }

    /**
     * Clears both custom-marker sets; the boat and compass markers are left alone.
     */
    public static void removeAllMarkers() {
        for (Marker m : sMarkers) {
            try { m.remove(); } catch (Exception e) {}
        }
        sMarkers.clear();

        for (Marker m : sMarkerBySig.values()) {
            try { m.remove(); } catch (Exception e) {}
        }
        sMarkerBySig.clear();
    }

    /**
     * Builds the 40 dp boat icon plus a grey copy, desaturated to zero and drawn at alpha 140 of
     * 255, about 55% opacity. Both are built once, and nothing is retried unless the first decode
     * failed.
     */
    private static void loadBoatIcon() {
        if (sContext == null || sBoatIcon != null) return;
        try {
            InputStream is = sContext.getAssets().open("map_assets/sylalin/boat_one.png");
            Bitmap bmp = android.graphics.BitmapFactory.decodeStream(is);
            is.close();
            if (bmp != null) {
                int targetWidth  = dpToPx(40);
                int targetHeight = (int) (bmp.getHeight()
                    * ((float) targetWidth / bmp.getWidth()));
                Bitmap scaled = Bitmap.createScaledBitmap(bmp, targetWidth,
                    targetHeight, true);
                sBoatIcon = BitmapDescriptorFactory.fromBitmap(scaled);

                Bitmap grey = Bitmap.createBitmap(targetWidth, targetHeight,
                    Bitmap.Config.ARGB_8888);
                android.graphics.Canvas c = new android.graphics.Canvas(grey);
                android.graphics.Paint p = new android.graphics.Paint(
                    android.graphics.Paint.ANTI_ALIAS_FLAG);
                android.graphics.ColorMatrix cm = new android.graphics.ColorMatrix();
                cm.setSaturation(0f);
                p.setColorFilter(new android.graphics.ColorMatrixColorFilter(cm));
                p.setAlpha(140);
                c.drawBitmap(scaled, 0, 0, p);
                sBoatIconGrey = BitmapDescriptorFactory.fromBitmap(grey);
            }
        } catch (IOException e) {}
    }

    /**
     * Only drops the references: markers still on the map are no longer updated, and the next
     * updates create new ones.
     */
    public static void resetBoatMarker() {
        sBoatMarker    = null;
        sCompassMarker = null;
    }

    /**
     * 38 dp wide and built once, like the boat icon.
     */
    private static void loadCompassIcon() {
        if (sContext == null || sCompassIcon != null) return;
        try {
            InputStream is = sContext.getAssets().open("map_assets/compass_marker.png");
            Bitmap bmp = android.graphics.BitmapFactory.decodeStream(is);
            is.close();
            if (bmp != null) {
                int targetWidth  = dpToPx(38);
                int targetHeight = (int) (bmp.getHeight() * ((float) targetWidth / bmp.getWidth()));
                Bitmap scaled = Bitmap.createScaledBitmap(bmp, targetWidth, targetHeight, true);
                sCompassIcon = BitmapDescriptorFactory.fromBitmap(scaled);
            }
        } catch (IOException e) {}
    }

    /**
     * An existing marker is moved, rotated and shown or hidden; a new one is created only when
     * visible. Anchored at bottom centre and flat, so it turns about that point relative to the
     * map rather than the screen, and sits at z-index 10.
     */
    public static void updateCompassMarker(double lat, double lon,
                                           float rotation, boolean visible) {
        if (sGoogleMap == null) return;
        loadCompassIcon();
        if (sCompassMarker != null) {
            sCompassMarker.setPosition(new LatLng(lat, lon));
            sCompassMarker.setRotation(rotation);
            sCompassMarker.setVisible(visible);
        } else if (visible) {
            MarkerOptions opts = new MarkerOptions()
                .position(new LatLng(lat, lon))
                .anchor(0.5f, 1.0f)
                .flat(true)
                .rotation(rotation)
                .zIndex(10f);
            if (sCompassIcon != null) opts.icon(sCompassIcon);
            sCompassMarker = sGoogleMap.addMarker(opts);
        }
    }

    /**
     * A boat exactly at 0,0 is treated as no fix. The icon is chosen only when the marker is
     * created; later stale changes go through setBoatMarkerStale.
     */
    public static void updateBoatMarker(double lat, double lon, float rotation) {
        if (sGoogleMap == null) return;
        loadBoatIcon();
        // (0, 0) means no position fix; hide the boat.
        if (lat == 0.0 && lon == 0.0) {
            if (sBoatMarker != null) sBoatMarker.setVisible(false);
            return;
        }
        if (sBoatMarker != null) {
            sBoatMarker.setVisible(true);
            sBoatMarker.setPosition(new LatLng(lat, lon));
            sBoatMarker.setRotation(rotation);
        } else {
            MarkerOptions opts = new MarkerOptions()
                .position(new LatLng(lat, lon))
                .title("Boat")
                .anchor(0.5f, 0.5f)
                .flat(true)
                .rotation(rotation);
            BitmapDescriptor icon = (sBoatStale && sBoatIconGrey != null)
                ? sBoatIconGrey : sBoatIcon;
            if (icon != null) opts.icon(icon);
            sBoatMarker = sGoogleMap.addMarker(opts);
        }
    }

    /**
     * Returns early when nothing changes; otherwise it swaps the icon in place, falling back to
     * the normal icon if the grey one was never built.
     */
    public static void setBoatMarkerStale(boolean stale) {
        if (sBoatStale == stale) return;
        sBoatStale = stale;
        if (sGoogleMap == null || sBoatMarker == null) return;
        loadBoatIcon();
        BitmapDescriptor icon = (stale && sBoatIconGrey != null)
            ? sBoatIconGrey : sBoatIcon;
        if (icon != null) sBoatMarker.setIcon(icon);
    }

    /**
     * Prefers the live projection and uses the cached one if the map is absent or getProjection
     * throws. Without either it returns -1,-1. Results are pixel positions within the map view.
     */
    public static double[] latLonToScreen(double lat, double lon) {
        Projection proj = null;
        if (sGoogleMap != null) {
            try { proj = sGoogleMap.getProjection(); } catch (Exception e) {}
        }
        if (proj == null) proj = sProjection;
        if (proj == null) return new double[]{-1, -1};
        Point p = proj.toScreenLocation(new LatLng(lat, lon));
        return new double[]{p.x, p.y};
    }

    /**
     * Returns 0,0 when no projection exists, the same value updateBoatMarker treats as no fix.
     */
    public static double[] screenToLatLon(int screenX, int screenY) {
        Projection proj = null;
        if (sGoogleMap != null) {
            try { proj = sGoogleMap.getProjection(); } catch (Exception e) {}
        }
        if (proj == null) proj = sProjection;
        if (proj == null) return new double[]{0, 0};
        LatLng ll = proj.fromScreenLocation(new Point(screenX, screenY));
        return new double[]{ll.latitude, ll.longitude};
    }

    /**
     * lats and lons are parallel arrays, and lons must be at least as long as lats. The width is
     * truncated to whole dp before conversion, so 2.7 becomes 2 dp. The dash is 10 px and the gap
     * 5 px.
     */
    public static void addDashedPolyline(double[] lats, double[] lons,
                                          int color, float width) {
        if (sGoogleMap == null) return;
        PolylineOptions opts = new PolylineOptions();
        for (int i = 0; i < lats.length; i++)
            opts.add(new LatLng(lats[i], lons[i]));
        opts.color(color)
            .width(dpToPx((int) width))
            .pattern(Arrays.<PatternItem>asList(new Dash(10), new Gap(5)));
        Polyline pl = sGoogleMap.addPolyline(opts);
        sPolylines.add(pl);
    }

    /**
     * Same as the dashed version but solid; the line is owned by sPolylines.
     */
    public static void addPolyline(double[] lats, double[] lons,
                                    int color, float width) {
        if (sGoogleMap == null) return;
        PolylineOptions opts = new PolylineOptions();
        for (int i = 0; i < lats.length; i++)
            opts.add(new LatLng(lats[i], lons[i]));
        opts.color(color)
            .width(dpToPx((int) width));
        Polyline pl = sGoogleMap.addPolyline(opts);
        sPolylines.add(pl);
    }

    /**
     * Any line still live is ended first, so it stays on the map in sPolylines instead of being
     * removed. The new line starts with a single point.
     */
    public static void beginLivePolyline(double lat, double lon,
                                          int color, float width) {
        if (sGoogleMap == null) return;
        endLivePolyline();
        PolylineOptions opts = new PolylineOptions()
            .add(new LatLng(lat, lon))
            .color(color)
            .width(dpToPx((int) width))
            .pattern(Arrays.<PatternItem>asList(new Dash(10), new Gap(5)));
        sLivePolyline = sGoogleMap.addPolyline(opts);
    }

    /**
     * Replaces the whole point list; it does nothing before begin or after end.
     */
    public static void updateLivePolyline(double[] lats, double[] lons) {
        if (sLivePolyline == null) return;
        ArrayList<LatLng> pts = new ArrayList<>(lats.length);
        for (int i = 0; i < lats.length; i++)
            pts.add(new LatLng(lats[i], lons[i]));
        sLivePolyline.setPoints(pts);
    }

    /**
     * The line stays visible; moving it into sPolylines lets removeAllPolylines take it down
     * later.
     */
    public static void endLivePolyline() {
        if (sLivePolyline != null) {
            sPolylines.add(sLivePolyline);
            sLivePolyline = null;
        }
    }

    /**
     * The d, a and b arrays feed the done, ahead and approach lines; each result is stored back,
     * so a line lost to an error is recreated next call.
     */
    public static void updateRouteProgress(double[] dLats, double[] dLons,
                                            double[] aLats, double[] aLons,
                                            double[] bLats, double[] bLons,
                                            int dColor, int aColor, int bColor,
                                            float dWidth, float aWidth, float bWidth) {
        if (sGoogleMap == null) return;
        sRouteDoneLine     = updateProgressLine(sRouteDoneLine,     dLats, dLons, dColor, dWidth);
        sRouteAheadLine    = updateProgressLine(sRouteAheadLine,    aLats, aLons, aColor, aWidth);
        sRouteApproachLine = updateProgressLine(sRouteApproachLine, bLats, bLons, bColor, bWidth);
    }

    /**
     * Fewer than two points hides the line but keeps it for reuse, unless hiding throws, which
     * drops it. An existing line gets new points and colour, but its width stays as first set.
     * Creation failure returns null.
     */
    private static Polyline updateProgressLine(Polyline pl,
                                                double[] lats, double[] lons,
                                                int color, float width) {
        if (lats.length < 2) {
            if (pl != null) { try { pl.setVisible(false); } catch (Exception e) { pl = null; } }
            return pl;
        }
        ArrayList<LatLng> pts = new ArrayList<>(lats.length);
        for (int i = 0; i < lats.length; i++) pts.add(new LatLng(lats[i], lons[i]));
        if (pl != null) {
            try { pl.setPoints(pts); pl.setColor(color); pl.setVisible(true); return pl; }
            catch (Exception e) {}
        }
        try {
            PolylineOptions opts = new PolylineOptions()
                .addAll(pts).color(color).width(dpToPx((int) width));
            return sGoogleMap.addPolyline(opts);
        } catch (Exception e) { return null; }
    }

    /**
     * Removes and nulls all three lines, so the next progress update creates fresh ones.
     */
    public static void clearRouteProgress() {
        if (sRouteDoneLine     != null) { try { sRouteDoneLine.remove();     } catch (Exception e) {} sRouteDoneLine     = null; }
        if (sRouteAheadLine    != null) { try { sRouteAheadLine.remove();    } catch (Exception e) {} sRouteAheadLine    = null; }
        if (sRouteApproachLine != null) { try { sRouteApproachLine.remove(); } catch (Exception e) {} sRouteApproachLine = null; }
    }

    /**
     * Covers the live, plain and depth lines, but not the route-progress lines or the ground
     * overlays.
     */
    public static void removeAllPolylines() {
        if (sLivePolyline != null) { sLivePolyline.remove(); sLivePolyline = null; }
        for (Polyline p : sPolylines) {
            try { p.remove(); } catch (Exception e) {}
        }
        sPolylines.clear();
        for (Polyline p : sBathyPolylines) {
            try { p.remove(); } catch (Exception e) {}
        }
        sBathyPolylines.clear();
    }

    /**
     * Same as addPolyline but stored with the depth lines.
     */
    public static void addBathyPolyline(double[] lats, double[] lons,
                                         int color, float width) {
        if (sGoogleMap == null) return;
        PolylineOptions opts = new PolylineOptions();
        for (int i = 0; i < lats.length; i++)
            opts.add(new LatLng(lats[i], lons[i]));
        opts.color(color)
            .width(dpToPx((int) width));
        Polyline pl = sGoogleMap.addPolyline(opts);
        sBathyPolylines.add(pl);
    }

    /**
     * Leaves other polylines and the ground overlays in place.
     */
    public static void removeBathyPolylines() {
        for (Polyline p : sBathyPolylines) {
            try { p.remove(); } catch (Exception e) {}
        }
        sBathyPolylines.clear();
    }

    /**
     * Posted to the map view's queue. Tilt is 60 degrees or 0 while target, zoom and bearing are
     * kept, and 3D buildings are switched with it.
     */
    public static void set3DTilt(boolean enabled) {
        if (sGoogleMap == null || sMapView == null) return;
        sMapView.post(new Runnable() {
            @Override public void run() {
                try {
                    CameraPosition cur = sGoogleMap.getCameraPosition();
                    CameraPosition newPos = new CameraPosition.Builder(cur)
                        .tilt(enabled ? 60f : 0f)
                        .build();
                    sGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(newPos));
                    sGoogleMap.setBuildingsEnabled(enabled);
                } catch (Exception e) {
                    Log.e("MapBridge", "set3DTilt failed: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Decodes and places the image inside a posted runnable; south/west and north/east are the
     * corners of the bounds. Transparency runs from 0, opaque, to 1, invisible. Bounds whose south
     * lies north of their north throw inside the try, and the failure is only logged.
     */
    public static void addBathyGroundOverlayFromFile(final String filePath,
            final double south, final double west,
            final double north, final double east,
            final float transparency) {
        if (sGoogleMap == null || sMapView == null) return;
        sMapView.post(new Runnable() {
            @Override public void run() {
                try {
                    Bitmap bmp = android.graphics.BitmapFactory.decodeFile(filePath);
                    if (bmp == null) { Log.e("MapBridge", "bmp null from " + filePath); return; }
                    BitmapDescriptor desc = BitmapDescriptorFactory.fromBitmap(bmp);
                    LatLngBounds bounds = new LatLngBounds(
                        new LatLng(south, west), new LatLng(north, east));
                    GroundOverlayOptions opts = new GroundOverlayOptions()
                        .image(desc)
                        .positionFromBounds(bounds)
                        .transparency(transparency);
                    GroundOverlay overlay = sGoogleMap.addGroundOverlay(opts);
                    // The descriptor uses the bitmap itself, so it is recycled only once the
                    // overlay has been added.
                    bmp.recycle();
                    if (overlay != null) sBathyOverlays.add(overlay);
                    Log.d("MapBridge", "GroundOverlay placed OK");
                } catch (Exception e) {
                    Log.e("MapBridge", "addBathyGroundOverlayFromFile failed: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Hybrid shows labels and satellite hides them, so either way the map leaves any other map
     * type for satellite imagery.
     */
    public static void setLabelsVisible(final boolean visible) {
        if (sGoogleMap == null || sMapView == null) return;
        sMapView.post(new Runnable() {
            @Override public void run() {
                try {
                    sGoogleMap.setMapType(visible
                        ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_SATELLITE);
                } catch (Exception e) {
                    Log.e("MapBridge", "setLabelsVisible failed: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Posted to the same view queue as the overlay adds, so adds queued earlier run before this
     * clear and are removed too. Needs no map.
     */
    public static void clearBathyOverlays() {
        if (sMapView == null) return;
        sMapView.post(new Runnable() {
            @Override public void run() {
                for (GroundOverlay o : sBathyOverlays) {
                    if (o != null) o.remove();
                }
                sBathyOverlays.clear();
            }
        });
    }

    /**
     * Synthesises a touch event and sends it through the map view's normal touch path.
     */
    public static void dispatchTouch(int action, float x1, float y1, float x2, float y2) {
        if (sMapView == null) return;
        // Negative second-pointer coordinates mean a single-finger event.
        boolean hasSecondPointer = (x2 >= 0 && y2 >= 0);
        long now = android.os.SystemClock.uptimeMillis();
        // The down time is taken before the event is built, so the down event carries its own time
        // as downTime.
        if (action == MotionEvent.ACTION_DOWN) sDownTime = now;
        MotionEvent event;
        // With two pointers, DOWN and UP are rewritten as pointer events for index 1; for example,
        // ACTION_POINTER_DOWN 5 with 1 shifted left by 8 gives 261. MOVE is passed through
        // unchanged.
        if (hasSecondPointer) {
            MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
            props[0] = new MotionEvent.PointerProperties(); props[0].id = 0; props[0].toolType = MotionEvent.TOOL_TYPE_FINGER;
            props[1] = new MotionEvent.PointerProperties(); props[1].id = 1; props[1].toolType = MotionEvent.TOOL_TYPE_FINGER;
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
            coords[0] = new MotionEvent.PointerCoords(); coords[0].x = x1; coords[0].y = y1; coords[0].pressure = 1f; coords[0].size = 1f;
            coords[1] = new MotionEvent.PointerCoords(); coords[1].x = x2; coords[1].y = y2; coords[1].pressure = 1f; coords[1].size = 1f;
            int maskedAction = action;
            if (action == MotionEvent.ACTION_DOWN) maskedAction = MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            else if (action == MotionEvent.ACTION_UP) maskedAction = MotionEvent.ACTION_POINTER_UP
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            // Builds a two-finger touchscreen event with meta state, button state, device id, edge
            // flags and flags all 0, and x/y precision 1.
            event = MotionEvent.obtain(sDownTime, now, maskedAction,
                2, props, coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        } else {
            // The single-pointer form uses meta state 0.
            event = MotionEvent.obtain(sDownTime, now, action, x1, y1, 0);
        }
        // The event is recycled right after dispatch, so it must not be kept beyond this call.
        sMapView.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The map is stored before nativeOnMapReady, so static methods reached during that call find
     * it; the projection is cached last.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        sGoogleMap = googleMap;

        nativeOnMapReady(googleMap);

        // All gestures are allowed, and the built-in zoom, compass, my-location, toolbar and
        // indoor-level controls are hidden.
        googleMap.getUiSettings().setRotateGesturesEnabled(true);
        googleMap.getUiSettings().setTiltGesturesEnabled(true);
        googleMap.getUiSettings().setAllGesturesEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);

        // Reports every marker click, the boat included, with an empty string for a null title.
        // Returning true consumes the click, so the map neither centres on the marker nor opens
        // its info window.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                LatLng pos   = marker.getPosition();
                String title = marker.getTitle();
                nativeOnMarkerClick(pos.latitude, pos.longitude,
                    title != null ? title : "");
                return true;
            }
        });

        // Two clicks within 400 ms count as a double tap.
        final long[] lastClickTime = { 0L };
        // The click stamp lives in a one-element array because the anonymous listener can only
        // capture an effectively final local.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                long now = System.currentTimeMillis();
                // Clicks at 1000 ms and 1300 ms: the first is a click and is stamped; the second
                // falls inside 400 ms and becomes a double tap. The stamp then resets, so a third
                // click at 1500 ms is a plain click again. A double tap is therefore always
                // preceded by a single click.
                if (now - lastClickTime[0] < 400) {
                    nativeOnMapDoubleTap(latLng.latitude, latLng.longitude);
                    lastClickTime[0] = 0L;
                } else {
                    lastClickTime[0] = now;
                    nativeOnMapClick(latLng.latitude, latLng.longitude);
                }
            }
        });

        // Long presses go straight through with the pressed coordinate.
        googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                nativeOnMapLongClick(latLng.latitude, latLng.longitude);
            }
        });

        // The cache is refreshed before reporting, so native code that converts coordinates in
        // response sees the settled camera. Tilt is not reported.
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                sProjection = googleMap.getProjection(); 
                CameraPosition pos = googleMap.getCameraPosition();
                nativeOnCameraIdle(pos.target.latitude, pos.target.longitude,
                    pos.zoom, pos.bearing);
            }
        });

        // Keeps the cached projection current while a gesture or animation is moving the camera.
        googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                sProjection = googleMap.getProjection();
            }
        });

        // Primes the cache so conversions work before the first camera event.
        sProjection = googleMap.getProjection();
    }

    /**
     * These are implemented in a native library that must be loaded before onMapReady fires;
     * otherwise the first call throws UnsatisfiedLinkError.
     */
    public static native void    nativeOnMapReady(Object map);

    /**
     * Called from the map listeners on whichever thread the map delivers its callbacks.
     */
    public static native void    nativeOnMapClick(double lat, double lon);
    public static native void    nativeOnMapLongClick(double lat, double lon);
    public static native void    nativeOnMapDoubleTap(double lat, double lon);
    public static native void    nativeOnMarkerClick(double lat, double lon, String title);
    public static native void    nativeOnCameraIdle(double lat, double lon,
                                                     float zoom, float bearing);
}
