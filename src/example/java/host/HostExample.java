/*
 * Drives the app's Java bridges end to end under Robolectric, standing in for the native side that
 * would normally call them. run launches the activity through permissions and then hands that one
 * activity to map, wifi and speech in turn. Each stage first sets up the simulated phone through
 * shadows (storage, app ops, scan results, networks, speech engines), then calls the bridges'
 * static methods and prints what the shadows saw through say. The main looper is idled after calls
 * that may post work, so the printed state comes after that work has run. The stages share only
 * the activity and whatever static state the bridges keep between calls.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import ixvavan.AndroidTextToSpeech;
import ixvavan.AndroidVoiceRecognizer;
import ixvavan.IxvaVanActivity;
import ixvavan.MapBridge;
import ixvavan.NetworkSelector;
import ixvavan.WifiHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The start: plays the part of the app's Qt/C++ side and no more. Robolectric is the phone: it
 * launches IxvaVanActivity as Qt's runtime would, and the example calls the Java bridges as the
 * C++ side does, printing what they did.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * Prefixes every printed line so the host's output stands apart from other console output.
     */
    private static void say(String line) {
        System.out.println("[host] " + line);
    }

    /**
     * A single JUnit test runs the whole walk-through; permissions must come first because the
     * other stages need the activity it creates.
     */
    @Test
    public void run() throws Exception {
        IxvaVanActivity activity = permissions();
        map(activity);
        wifi(activity);
        speech(activity);
    }

    private IxvaVanActivity permissions() {
        // A newly installed app: no runtime permission granted, no all-files access.
        Application app = RuntimeEnvironment.getApplication();
        // The shadow environment gets an external storage directory, and MODE_DEFAULT for the
        // all-files op leaves that access not granted, so the request below also opens the
        // settings screen.
        ShadowEnvironment.addExternalDir("storage");
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid,
            app.getPackageName(), AppOpsManager.MODE_DEFAULT);

        // setup takes the activity through create, start and resume; IxvaVanActivityTest shows
        // that the static getInstance then returns this instance, and the bridges' static calls
        // act on it.
        IxvaVanActivity activity = Robolectric.buildActivity(IxvaVanActivity.class).setup().get();
        say("activity started: " + activity.getComponentName().flattenToShortString());

        // A static call with no activity argument; with nothing granted, it asks for the runtime
        // permissions and then starts the all-files-access settings screen.
        IxvaVanActivity.requestAppPermissions();
        ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        say("permissions requested (request code " + req.requestCode + "):");
        for (String p : req.requestedPermissions) say("  " + p);
        // The next started activity is that settings screen, and its data string names this
        // package.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        say("settings screen opened: " + settings.getAction() + " " + settings.getDataString());
        return activity;
    }

    private void wifi(IxvaVanActivity activity) {
        say("-- sonar Wi-Fi");
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        WifiManager wifi = activity.getSystemService(WifiManager.class);
        // Two scan results share a frequency, and the sonar one is stronger; connectToSonarAp gets
        // only the suffix "K7", which only the second SSID contains.
        shadowOf(wifi).setScanResults(Arrays.asList(
            ShadowScanResult.newInstance("Home", "02:00:00:00:00:01", "", -60, 2437),
            ShadowScanResult.newInstance("Horizon_Sonar_K7", "02:00:00:00:00:02", "", -40, 2437)));
        say("scan results: Home, Horizon_Sonar_K7; connectToSonarAp(\"K7\")");
        WifiHelper.connectToSonarAp("K7");

        // The phone joins the sonar's access point for that request: a Wi-Fi network without
        // internet.
        Network sonar = ShadowNetwork.newInstance(42);
        // The capabilities describe a Wi-Fi-only network whose specifier carries the sonar SSID;
        // NET_CAPABILITY_INTERNET is never added.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        for (int c : new int[] {NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED,
                NetworkCapabilities.NET_CAPABILITY_TRUSTED, NetworkCapabilities.NET_CAPABILITY_NOT_VPN,
                NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED}) {
            shadowOf(caps).addCapability(c);
        }
        shadowOf(caps).setNetworkSpecifier(
            new WifiNetworkSpecifier.Builder().setSsid("Horizon_Sonar_K7").build());
        // The network is registered and then given those capabilities; idling the main looper lets
        // any callbacks this posts run before the bound network is printed.
        shadowOf(cm).addNetwork(sonar, null);
        shadowOf(cm).setNetworkCapabilities(sonar, caps);
        shadowOf(Looper.getMainLooper()).idle();
        say("process bound to " + cm.getBoundNetworkForProcess());
        // Connection info with the sonar SSID gives isOnSonarAp something to compare.
        // NetworkSelectorTest shows that hasInternet needs both INTERNET and VALIDATED, and this
        // network has neither.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Horizon_Sonar_K7");
        shadowOf(wifi).setConnectionInfo(info);
        say("isOnSonarAp(K7) " + WifiHelper.isOnSonarAp("K7") + ", isWifiEnabled "
            + WifiHelper.isWifiEnabled() + ", hasInternet " + NetworkSelector.hasInternet());

        // The bound network is printed again after release. enable then registers the selector's
        // internet request (one callback, per NetworkSelectorTest), and isActive reports it.
        WifiHelper.releaseSonarAp();
        say("released: process bound to " + cm.getBoundNetworkForProcess());
        NetworkSelector.enable();
        say("internet selector active " + NetworkSelector.isActive());
    }

    private void speech(IxvaVanActivity activity) {
        say("-- speech");
        // The phone's speech engine has Spanish, the app's first language.
        ShadowTextToSpeech.addLanguageAvailability(Locale.forLanguageTag("es-ES"));
        // init creates the engine, but the engine is ready only after its init listener fires.
        // Text spoken before that is held, not spoken; AndroidTextToSpeechTest shows that only the
        // last such text is kept.
        AndroidTextToSpeech.init(activity);
        shadowOf(Looper.getMainLooper()).idle();
        AndroidTextToSpeech.speak("Sonar connected");
        shadowOf(Looper.getMainLooper()).idle();
        say("text-to-speech ready " + AndroidTextToSpeech.isReady());
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Fires the engine's init callback by hand with SUCCESS; from here isReady is true, and
        // the held text is spoken ahead of the next one.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        AndroidTextToSpeech.speak("Depth twelve metres");
        shadowOf(Looper.getMainLooper()).idle();
        say("text-to-speech ready " + AndroidTextToSpeech.isReady() + ", spoke "
            + engine.getSpokenTextList() + " in " + engine.getCurrentLanguage().toLanguageTag());

        // The phone has a speech recognition service.
        ResolveInfo service = new ResolveInfo();
        // The ResolveInfo is registered for the RecognitionService.SERVICE_INTERFACE intent, so
        // package manager queries for that intent find a recognition service.
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "com.example.speech";
        service.serviceInfo.name = "com.example.speech.Recognizer";
        shadowOf(activity.getPackageManager())
            .addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), service);
        // The idle after start runs any posted work, so the latest shadow recognizer exists before
        // it is fetched.
        AndroidVoiceRecognizer.init(activity);
        AndroidVoiceRecognizer.setLanguage("es");
        AndroidVoiceRecognizer.start();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // Partial and then final results are delivered through the shadow as recognition bundles;
        // stop ends the session, and the last idle runs anything it posted.
        recognizer.triggerOnPartialResults(results("marca"));
        recognizer.triggerOnResults(results("marca punto"));
        AndroidVoiceRecognizer.stop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Wraps one transcript in the RESULTS_RECOGNITION list a recognizer hands its listener; for
     * example, "marca" becomes a one-element list.
     */
    private static Bundle results(String text) {
        Bundle b = new Bundle();
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        return b;
    }

    private void map(IxvaVanActivity activity) throws Exception {
        say("-- map");
        // The renderer's view goes into the activity window so it gets a size. It is given to
        // MapBridge before onMapReady, the same order MapBridgeTest's setup uses, and idling lets
        // layout and posted work finish before the size is printed.
        MapRenderer renderer = new MapRenderer(activity);
        activity.setContentView(renderer.view);
        MapBridge.setMapView(renderer.view);
        new MapBridge().onMapReady(renderer.map);
        shadowOf(Looper.getMainLooper()).idle();
        say("map view " + renderer.view.getWidth() + "x" + renderer.view.getHeight());
        // The camera is centred near the markers at zoom 14, with tilt and bearing both zero.
        renderer.camera = new CameraPosition(new LatLng(43.37, -8.40), 14f, 0f, 0f);

        // Two markers come from a JSON array, followed by the boat marker at a 35-degree rotation
        // and one two-point line. Each renderer record is printed with its icon size, or "default
        // pin" when the marker has no icon.
        MapBridge.setMarkers("[{\"lat\":43.371,\"lon\":-8.401,\"title\":\"Home\",\"type\":3},"
            + "{\"lat\":43.372,\"lon\":-8.395,\"title\":\"Reef\",\"type\":0}]");
        MapBridge.updateBoatMarker(43.369, -8.398, 35f);
        MapBridge.addPolyline(new double[] {43.369, 43.372}, new double[] {-8.398, -8.395},
            0xFF1565C0, 3f);
        for (MapRenderer.MarkerState m : renderer.markers) {
            say("marker " + m.title + " at " + m.position.latitude + "," + m.position.longitude
                + " rotation " + m.rotation + " icon "
                + (m.icon == null ? "default pin" : m.icon.getWidth() + "x" + m.icon.getHeight()));
        }
        for (MapRenderer.LineState l : renderer.lines) {
            // The colour prints as eight hex digits including alpha, so 0xFF1565C0 prints as
            // #FF1565C0, and the 3f width prints as 3.
            say("line " + l.points + String.format(" colour #%08X width %.0f", l.color, l.width));
        }

        // Projects the Reef to screen pixels and back. The int casts drop the sub-pixel part, so
        // the coordinates printed back are close to 43.372,-8.395 but not equal to it.
        double[] xy = MapBridge.latLonToScreen(43.372, -8.395);
        double[] ll = MapBridge.screenToLatLon((int) xy[0], (int) xy[1]);
        say("Reef on screen at " + xy[0] + "," + xy[1] + ", back to " + ll[0] + "," + ll[1]);

        LatLng tap = new LatLng(ll[0], ll[1]);
        say("a click, then a double click on the Reef:");
        // The first click is a single click. The 500 ms of real time that follows is longer than
        // the 400 ms double-tap window MapBridgeTest shows, so the next click is single again, and
        // the immediate third click pairs with it as a double tap.
        renderer.click(tap);
        Thread.sleep(500);
        renderer.click(tap);
        renderer.click(tap);
    }
}
