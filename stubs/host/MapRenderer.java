// Stand-in for Google Play services' map renderer, which runs only inside Google's services on a
// phone. A plain stand-in: it draws nothing. It gives a real GoogleMap built on a proxy of its
// delegate, keeps what MapBridge sets on it (markers, polylines, ground overlays, map type,
// camera, UI settings), converts between lat/lon and screen points with a Web Mercator projection
// centred on the camera target, and lets the host fire the gestures that a person would make.
package host;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.internal.maps.zzap;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.internal.maps.zzv;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzan;
import com.google.android.gms.maps.internal.zzar;
import com.google.android.gms.maps.internal.zzav;
import com.google.android.gms.maps.internal.zzp;
import com.google.android.gms.maps.internal.zzt;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

public class MapRenderer {

    /** What a delegate does with one call: the method's name and its arguments. */
    private interface Calls {
        Object call(String name, Object[] args) throws Exception;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Calls calls) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, m, args) -> {
            switch (m.getName()) {
                case "asBinder": return null;
                case "hashCode": return System.identityHashCode(self);
                case "equals":   return self == args[0];
                case "toString": return type.getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(self));
                // Any delegate method not listed throws UnsupportedOperationException here, where
                // a real map service carries it out.
                default:         return calls.call(m.getName(), args);
            }
        });
    }

    private static UnsupportedOperationException unsupported(String name) {
        return new UnsupportedOperationException("map stand-in does not implement " + name);
    }

    private static Bitmap bitmap(BitmapDescriptor d) {
        return d == null ? null : (Bitmap) ObjectWrapper.unwrap(d.zza());
    }

    /** A marker as MapBridge last set it. */
    public class MarkerState {
        public LatLng position;
        public String title;
        /** The icon's bitmap, or null for the default pin. */
        public Bitmap icon;
        public float anchorU, anchorV, rotation, zIndex;
        public boolean visible, flat;
        final zzah delegate;

        MarkerState(MarkerOptions o) {
            position = o.getPosition();
            title = o.getTitle();
            icon = bitmap(o.getIcon());
            anchorU = o.getAnchorU();
            anchorV = o.getAnchorV();
            rotation = o.getRotation();
            zIndex = o.getZIndex();
            visible = o.isVisible();
            flat = o.isFlat();
            delegate = proxy(zzah.class, (name, a) -> {
                switch (name) {
                    case "zzj": return position;
                    case "zzm": return title;
                    case "zzo": markers.remove(this); return null;
                    case "zzt": icon = (Bitmap) ObjectWrapper.unwrap((IObjectWrapper) a[0]); return null;
                    case "zzw": position = (LatLng) a[0]; return null;
                    case "zzx": rotation = (Float) a[0]; return null;
                    case "zzB": visible = (Boolean) a[0]; return null;
                    default: throw unsupported("Marker." + name);
                }
            });
        }
    }

    /** A polyline as MapBridge last set it. */
    public class LineState {
        public List<LatLng> points;
        public float width;
        public int color;
        public List<PatternItem> pattern;
        public boolean visible;

        LineState(PolylineOptions o) {
            points = new ArrayList<>(o.getPoints());
            width = o.getWidth();
            color = o.getColor();
            pattern = o.getPattern();
            visible = o.isVisible();
        }

        @SuppressWarnings("unchecked")
        final zzap delegate = proxy(zzap.class, (name, a) -> {
            switch (name) {
                case "zzp": lines.remove(this); return null;
                case "zzr": color = (Integer) a[0]; return null;
                case "zzw": points = new ArrayList<>((List<LatLng>) a[0]); return null;
                case "zzA": visible = (Boolean) a[0]; return null;
                default: throw unsupported("Polyline." + name);
            }
        });
    }

    /** A ground overlay as MapBridge placed it. */
    public class OverlayState {
        public final LatLngBounds bounds;
        public final float transparency;
        public final Bitmap image;

        OverlayState(GroundOverlayOptions o) {
            bounds = o.getBounds();
            transparency = o.getTransparency();
            // The overlay's image is read when it is added, as a renderer loads its texture; a
            // recycled bitmap can't be read, as on a phone.
            Bitmap b = bitmap(o.getImage());
            if (b.isRecycled()) throw new IllegalStateException("Can't copy a recycled bitmap");
            image = b.copy(b.getConfig(), false);
        }

        final zzv delegate = proxy(zzv.class, (name, a) -> {
            if (!name.equals("zzn")) throw unsupported("GroundOverlay." + name);
            overlays.remove(this);
            return null;
        });
    }

    public final List<MarkerState> markers = new ArrayList<>();
    public final List<LineState> lines = new ArrayList<>();
    public final List<OverlayState> overlays = new ArrayList<>();
    /** Each UI setting by the name of its setter, e.g. setCompassEnabled → false. */
    public final Map<String, Boolean> uiSettings = new LinkedHashMap<>();
    public final List<MotionEvent> touches = new ArrayList<>();
    public int mapType = GoogleMap.MAP_TYPE_NORMAL;
    public boolean buildingsEnabled;
    public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 15f, 0f, 0f);

    /** The map's view: it takes the touches dispatched to it. */
    public final View view;
    public final GoogleMap map;

    private zzan clickListener;
    private zzar longClickListener;
    private zzav markerClickListener;
    private zzp cameraIdleListener;
    private zzt cameraMoveListener;

    public MapRenderer(Context context) {
        // This view draws no map and only records a copy of each touch; it never pans or zooms on
        // a drag or pinch as a real map view does.
        view = new View(context) {
            @Override public boolean onTouchEvent(MotionEvent e) {
                touches.add(MotionEvent.obtain(e));
                return true;
            }
        };
        installFactories();
        IUiSettingsDelegate ui = proxy(IUiSettingsDelegate.class, (name, a) -> {
            uiSettings.put(name, (Boolean) a[0]);
            return null;
        });
        IProjectionDelegate projection = proxy(IProjectionDelegate.class, (name, a) -> {
            switch (name) {
                case "toScreenLocation": return ObjectWrapper.wrap(toScreen((LatLng) a[0]));
                case "fromScreenLocation": return fromScreen((Point) ObjectWrapper.unwrap((IObjectWrapper) a[0]));
                default: throw unsupported("Projection." + name);
            }
        });
        map = new GoogleMap(proxy(IGoogleMapDelegate.class, (name, a) -> {
            switch (name) {
                case "getUiSettings": return ui;
                case "getProjection": return projection;
                case "getCameraPosition": return camera;
                case "moveCamera":
                // The camera jumps to the new position at once and the move listener fires one
                // time, while a real map animates over frames; the idle listener fires only when
                // the host calls cameraIdle().
                case "animateCamera": moveTo(a[0]); return null;
                case "setMapType": mapType = (Integer) a[0]; return null;
                case "setBuildingsEnabled": buildingsEnabled = (Boolean) a[0]; return null;
                case "addMarker": return add(markers, new MarkerState((MarkerOptions) a[0])).delegate;
                case "addPolyline": return add(lines, new LineState((PolylineOptions) a[0])).delegate;
                case "addGroundOverlay": return add(overlays, new OverlayState((GroundOverlayOptions) a[0])).delegate;
                case "setOnMapClickListener": clickListener = (zzan) a[0]; return null;
                case "setOnMapLongClickListener": longClickListener = (zzar) a[0]; return null;
                case "setOnMarkerClickListener": markerClickListener = (zzav) a[0]; return null;
                case "setOnCameraIdleListener": cameraIdleListener = (zzp) a[0]; return null;
                case "setOnCameraMoveListener": cameraMoveListener = (zzt) a[0]; return null;
                default: throw unsupported("GoogleMap." + name);
            }
        }));
    }

    private static <T> T add(List<T> list, T item) {
        list.add(item);
        return item;
    }

    /**
     * The factories behind BitmapDescriptorFactory and CameraUpdateFactory. A descriptor holds the
     * caller's own bitmap; a camera update is a change to the camera position.
     */
    private static void installFactories() {
        BitmapDescriptorFactory.zza(proxy(zzi.class, (name, a) -> {
            if (!name.equals("zzg")) throw unsupported("BitmapDescriptorFactory." + name);
            return ObjectWrapper.wrap((Bitmap) a[0]);
        }));
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (name, a) -> {
            switch (name) {
                case "newCameraPosition": {
                    CameraPosition to = (CameraPosition) a[0];
                    return ObjectWrapper.wrap((UnaryOperator<CameraPosition>) from -> to);
                }
                case "scrollBy": {
                    float dx = (Float) a[0], dy = (Float) a[1];
                    return ObjectWrapper.wrap((UnaryOperator<CameraPosition>) from -> {
                        double[] c = world(from.target, from.zoom);
                        return new CameraPosition(latLng(c[0] + dx, c[1] + dy, from.zoom),
                            from.zoom, from.tilt, from.bearing);
                    });
                }
                default: throw unsupported("CameraUpdateFactory." + name);
            }
        }));
    }

    @SuppressWarnings("unchecked")
    private void moveTo(Object update) throws Exception {
        camera = ((UnaryOperator<CameraPosition>) ObjectWrapper.unwrap((IObjectWrapper) update)).apply(camera);
        if (cameraMoveListener != null) cameraMoveListener.zzb();
    }

    // ---- Web Mercator: world pixels are 256 * 2^zoom wide, the camera target at the view's centre.

    private static double[] world(LatLng ll, float zoom) {
        double size = 256 * Math.pow(2, zoom);
        double sin = Math.sin(Math.toRadians(ll.latitude));
        return new double[] {
            (ll.longitude + 180) / 360 * size,
            (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }

    private static LatLng latLng(double x, double y, float zoom) {
        double size = 256 * Math.pow(2, zoom);
        double n = Math.PI * (1 - 2 * y / size);
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), x / size * 360 - 180);
    }

    public Point toScreen(LatLng ll) {
        // The projection uses the camera's target and zoom only and ignores tilt and bearing,
        // which a real map's projection takes into account.
        double[] p = world(ll, camera.zoom), c = world(camera.target, camera.zoom);
        return new Point((int) Math.round(p[0] - c[0] + view.getWidth() / 2.0),
            (int) Math.round(p[1] - c[1] + view.getHeight() / 2.0));
    }

    public LatLng fromScreen(Point pt) {
        double[] c = world(camera.target, camera.zoom);
        return latLng(c[0] + pt.x - view.getWidth() / 2.0, c[1] + pt.y - view.getHeight() / 2.0,
            camera.zoom);
    }

    // ---- Gestures, as the renderer reports them to the listeners that MapBridge registered.

    public void click(LatLng ll) throws Exception {
        clickListener.zzb(ll);
    }

    public void longClick(LatLng ll) throws Exception {
        longClickListener.zzb(ll);
    }

    /** True when the listener consumed the click. */
    public boolean clickMarker(MarkerState m) throws Exception {
        return markerClickListener.zzb(m.delegate);
    }

    public void cameraIdle() throws Exception {
        cameraIdleListener.zzb();
    }
}
