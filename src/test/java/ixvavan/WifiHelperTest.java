/*
 * Exercises WifiHelper's static network, radio and permission calls against Robolectric's
 * ConnectivityManager, WifiManager and Bluetooth shadows. Each test resets WifiHelper,
 * NetworkSelector and IxvaVanActivity statics, clears the recorded native calls and starts an
 * IxvaVanActivity. The SSID the helper asked for is read back from its "WifiHelper" log lines. A
 * granted or refused network is simulated by calling the registered NetworkCallbacks by hand. The
 * main looper's clock is advanced to fire scan retries and the connect timeout. The last test
 * shows that with the activity's statics cleared the helper falls back to fixed defaults.
 */
package ixvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Looper;

import host.Natives;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiHelperTest {

    private static final String AVAILABLE = "WifiHelper.nativeOnHorizonAvailable()";
    private static final String UNAVAILABLE = "WifiHelper.nativeOnHorizonUnavailable()";

    private Application app;
    private ConnectivityManager cm;
    private WifiManager wifi;
    /**
     * The same Network object is handed to the callbacks and compared with the process binding;
     * its id 7 only has to differ from the 8 used later.
     */
    private final Network sonar = ShadowNetwork.newInstance(7);

    @Before
    public void startActivity() throws Exception {
        Statics.reset(WifiHelper.class, NetworkSelector.class, IxvaVanActivity.class);
        Natives.calls.clear();
        Robolectric.buildActivity(IxvaVanActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
        cm = app.getSystemService(ConnectivityManager.class);
        wifi = app.getSystemService(WifiManager.class);
    }

    private void visible(String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        // Only the SSID matters to the choice; the BSSID, empty capabilities, -50 dBm level and
        // 2437 MHz frequency are the same for every entry.
        for (String s : ssids) results.add(ShadowScanResult.newInstance(s, "02:00:00:00:00:01", "", -50, 2437));
        shadowOf(wifi).setScanResults(results);
    }

    /** The SSIDs that requestNetwork was called for, in order. */
    private static List<String> requested() {
        List<String> ssids = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WifiHelper")) {
            // 27 is the length of "requestNetwork start, ssid=", so the rest of the message is the
            // SSID; this depends on the helper's exact log wording.
            if (item.msg.startsWith("requestNetwork start, ssid=")) ssids.add(item.msg.substring(27));
        }
        return ssids;
    }

    private static NetworkCapabilities wifiCaps() {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        return caps;
    }

    /** The phone grants the requested network. */
    private void grant() {
        // Every registered callback gets onAvailable with the sonar network, as the system does
        // when it grants a request.
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) cb.onAvailable(sonar);
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The phone is on this Wi-Fi network; getSSID() reports its name in double quotes. */
    private void onSsid(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    @Test
    public void connectBindsTheGrantedNetworkAndReleaseUnbindsIt() {
        visible("Horizon_AP", "Horizon_Sonar_K1");
        // With both a generic and the kit's prefixed SSID visible, the prefixed one is requested.
        WifiHelper.connectToSonarAp("K1");
        assertEquals(List.of("Horizon_Sonar_K1"), requested());

        grant();
        assertEquals(AVAILABLE, Natives.last());
        assertEquals(sonar, cm.getBoundNetworkForProcess());
        // 6000 ms passes the 5 s timeout; only the AVAILABLE call stays recorded, so granting
        // cancels the timeout.
        idleFor(6000);
        assertEquals("the timeout is cancelled", 1, Natives.calls.size());

        WifiHelper.releaseSonarAp();
        assertNull(cm.getBoundNetworkForProcess());
        // Releasing must both clear the process binding and unregister the network callback.
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void ssidChoice() {
        // Each row is the kit id followed by the visible SSIDs. The bare id "K1" wins over
        // "Horizon_Sonar_K1", and the prefixed name wins over "Horizon_AP". An unrelated "K2"
        // falls back to "Horizon_AP". A null or empty id also gives "Horizon_AP", even when
        // "Horizon_Sonar_null", "null" or "Horizon_Sonar_" is visible.
        String[][] cases = {
            {"K1", "Horizon_AP", "Horizon_Sonar_K1", "K1"}, {"K1", "Horizon_AP", "Horizon_Sonar_K1"},
            {"K1", "Horizon_AP", "K2"}, {null, "Horizon_Sonar_null", "null", "Horizon_AP"},
            {"", "", "Horizon_Sonar_", "Horizon_AP"}};
        for (String[] c : cases) {
            visible(java.util.Arrays.copyOfRange(c, 1, c.length));
            WifiHelper.connectToSonarAp(c[0]);
            // Releasing between rows clears the pending connect, which would otherwise refuse the
            // next one.
            WifiHelper.releaseSonarAp();
        }
        assertEquals(List.of("K1", "Horizon_Sonar_K1", "Horizon_AP", "Horizon_AP", "Horizon_AP"), requested());
    }

    @Test
    public void scansAgainUntilTheApShowsUpOrGivesUpAfterFive() {
        // With nothing visible the helper rescans; the scan-results broadcast, delivered by
        // idleFor(1), lets it request the network as soon as the SSID appears.
        WifiHelper.connectToSonarAp("K1");
        idleFor(2500);
        visible("Horizon_Sonar_K1");
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idleFor(1);
        assertEquals("the scan broadcast finds it", List.of("Horizon_Sonar_K1"), requested());
        WifiHelper.releaseSonarAp();

        visible();
        WifiHelper.connectToSonarAp("K1");
        // Retries run every 2500 ms: four intervals report nothing, the fifth reports unavailable
        // once, and later time adds nothing.
        idleFor(2500 * 4);
        assertTrue(Natives.calls.isEmpty());
        idleFor(2500);
        assertEquals(List.of(UNAVAILABLE), Natives.calls);
        idleFor(10000);
        assertEquals("reported once", 1, Natives.calls.size());
    }

    @Test
    public void unavailableOnOnUnavailableAndOnTheTimeout() {
        visible("Horizon_AP");
        WifiHelper.connectToSonarAp("K1");
        // onUnavailable is reported at once, without waiting for the timeout.
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) cb.onUnavailable();
        assertEquals(List.of(UNAVAILABLE), Natives.calls);

        // connecting was cleared: a new attempt runs, and times out after 5 s.
        WifiHelper.releaseSonarAp();
        WifiHelper.connectToSonarAp("K1");
        // The manual binding checks that the timeout also clears the process binding; 4999 ms
        // reports nothing, 5000 ms reports the second UNAVAILABLE.
        cm.bindProcessToNetwork(sonar);
        idleFor(4999);
        assertEquals(1, Natives.calls.size());
        idleFor(1);
        assertEquals(List.of(UNAVAILABLE, UNAVAILABLE), Natives.calls);
        assertNull(cm.getBoundNetworkForProcess());
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void oneConnectAtATimeAndReleaseEndsIt() {
        // The first connect starts scanning with nothing visible; a second connect while it runs
        // requests nothing, even with an AP now visible.
        WifiHelper.connectToSonarAp("K1");
        visible("Horizon_AP");
        WifiHelper.connectToSonarAp("K1");
        assertTrue("a second connect while one scans is refused", requested().isEmpty());

        WifiHelper.releaseSonarAp();
        // 20 s covers all five retries, yet a released search reports nothing.
        idleFor(20000);
        assertTrue("a released search reports nothing", Natives.calls.isEmpty());
        WifiHelper.connectToSonarAp("K1");
        assertEquals(List.of("Horizon_AP"), requested());
        grant();
        assertEquals(List.of(AVAILABLE), Natives.calls);
    }

    @Test
    public void ensureBoundToSonarAp() {
        // 1. The granted network is bound again while it has Wi-Fi.
        visible("Horizon_AP");
        WifiHelper.connectToSonarAp("K1");
        grant();
        // The granted network still has Wi-Fi transport, so ensureBoundToSonarAp binds it again
        // after the binding is dropped.
        shadowOf(cm).setNetworkCapabilities(sonar, wifiCaps());
        cm.bindProcessToNetwork(null);
        assertTrue(WifiHelper.ensureBoundToSonarAp("K1"));
        assertEquals(sonar, cm.getBoundNetworkForProcess());

        // 2. Once it is gone, a Wi-Fi network is bound when the phone is on the sonar's SSID.
        Network system = ShadowNetwork.newInstance(8);
        // The granted network loses its capabilities, and a second Wi-Fi network with id 8 appears
        // while the phone is on the kit's SSID, so that one is bound.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setNetworkCapabilities(sonar, null);
        shadowOf(cm).addNetwork(system, null);
        shadowOf(cm).setNetworkCapabilities(system, wifiCaps());
        onSsid("Horizon_Sonar_K1");
        assertTrue(WifiHelper.ensureBoundToSonarAp("K1"));
        assertEquals(system, cm.getBoundNetworkForProcess());

        // 3. Off the sonar's SSID, a binding to a network that no longer exists is cleared.
        onSsid("Home");
        // The bound network now has no capabilities and the SSID is not the kit's, so the call
        // returns false and clears the binding.
        shadowOf(cm).setNetworkCapabilities(system, null);
        assertFalse(WifiHelper.ensureBoundToSonarAp("K1"));
        assertNull(cm.getBoundNetworkForProcess());
    }

    @Test
    public void suggestSonarNetworkAddsBothSuggestionsAndSkipsAnEmptyKitId() {
        // Empty and null ids add no suggestion; "K1" adds the prefixed SSID first, then the bare
        // one.
        WifiHelper.suggestSonarNetwork("");
        WifiHelper.suggestSonarNetwork(null);
        assertTrue(wifi.getNetworkSuggestions().isEmpty());
        WifiHelper.suggestSonarNetwork("K1");
        List<String> ssids = new ArrayList<>();
        for (WifiNetworkSuggestion s : wifi.getNetworkSuggestions()) ssids.add(s.getSsid());
        assertEquals(List.of("Horizon_Sonar_K1", "K1"), ssids);
    }

    @Test
    public void isOnSonarApStripsTheQuotes() {
        onSsid("Horizon_Sonar_K1");
        assertEquals("\"Horizon_Sonar_K1\"", wifi.getConnectionInfo().getSSID());
        // The quotes must be stripped before comparing. Both the prefixed and the bare id match,
        // an empty id does not match, and with a null id being on "Horizon_AP" counts.
        assertTrue(WifiHelper.isOnSonarAp("K1"));
        assertFalse(WifiHelper.isOnSonarAp("K2"));
        onSsid("K1");
        assertTrue(WifiHelper.isOnSonarAp("K1"));
        assertFalse(WifiHelper.isOnSonarAp(""));
        onSsid("Horizon_AP");
        assertTrue(WifiHelper.isOnSonarAp(null));
    }

    @Test
    public void radioAndPermissionChecks() throws Exception {
        wifi.setWifiEnabled(false);
        assertFalse(WifiHelper.isWifiEnabled());
        // The Bluetooth check follows the shadow adapter's enabled flag.
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(false);
        assertFalse(WifiHelper.isBluetoothEnabled());
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        assertTrue(WifiHelper.isBluetoothEnabled());
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        // BLUETOOTH_SCAN alone is not enough.
        assertFalse("both BLE permissions are needed", WifiHelper.hasBlePermissions());
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        assertTrue(WifiHelper.hasBlePermissions());

        shadowOf(cm).clearAllNetworks();
        // Connected means some network has Wi-Fi transport; with no networks it is false.
        assertFalse(WifiHelper.isWifiConnected());
        shadowOf(cm).addNetwork(sonar, null);
        shadowOf(cm).setNetworkCapabilities(sonar, wifiCaps());
        assertTrue(WifiHelper.isWifiConnected());

        // Without an activity: the defaults.
        Statics.reset(WifiHelper.class, IxvaVanActivity.class);
        assertTrue(WifiHelper.isWifiEnabled());
        assertTrue(WifiHelper.isBluetoothEnabled());
        assertTrue(WifiHelper.hasBlePermissions());
        assertFalse(WifiHelper.isWifiConnected());
        assertFalse(WifiHelper.isOnSonarAp("K1"));
        assertFalse(WifiHelper.ensureBoundToSonarAp("K1"));
        WifiHelper.connectToSonarAp("K1");
        assertEquals(List.of(UNAVAILABLE), Natives.calls);
    }
}
