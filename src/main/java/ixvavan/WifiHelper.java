/*
 * Connects the phone to a board's Wi-Fi access point through a specifier-based network request and
 * reports the outcome to native code through two native callbacks. Static entry points use a
 * lazily created singleton. connectToSonarAp sets a connecting flag and hands off to
 * scanThenConnect, which picks an SSID from cached or freshly polled scan results; startInternal
 * then issues requestNetwork and arms a timeout. Network callbacks, scan retries and the timeout
 * all run on one main-looper handler, and cancelTimeout, cleanupScan and cleanupInternal tear down
 * the shared fields. The remaining static methods answer state questions and return fixed defaults
 * when no instance or system service is available.
 */
package ixvavan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Android native Wi-Fi helper for connecting to the Sonar board (either its
 * setup AP "Horizon_AP" or the runtime "Horizon_Sonar_<kit_id>" SSID).
 *
 * Uses ConnectivityManager.requestNetwork with a WifiNetworkSpecifier and
 * reports the result to native code.
 *
 *  - Cached scan results are checked up front; if the SSID isn't visible,
 *    startScan() + SCAN_RESULTS broadcast + delayed retry are used for a
 *    few attempts before reporting it as unavailable.
 *  - A 5 s timeout reports the AP as unavailable if the request neither
 *    succeeds nor fails in time.
 */
public class WifiHelper {
    private static final String TAG = "WifiHelper";

    /**
     * HORIZON_SSID is the lowest-priority match; the prefix plus a kit id forms the runtime SSID,
     * so kit id "42" gives "Horizon_Sonar_42".
     */
    private static final String HORIZON_SSID        = "Horizon_AP";
    private static final String HORIZON_SONAR_PREFIX = "Horizon_Sonar_";

    /**
     * Counted only from the moment requestNetwork is issued; the scan phase before it has its own
     * limit.
     */
    private static final long   CONNECT_TIMEOUT_MS   = 5000L;
    /**
     * Each attempt is one delayed run of scanRetry. The runs fall at about 2.5, 5, 7.5, 10 and
     * 12.5 s, and the fifth run reports unavailable, so the scan phase lasts about 12.5 s.
     */
    private static final long   SCAN_RETRY_INTERVAL_MS = 2500L;
    private static final int    SCAN_MAX_ATTEMPTS    = 5;

    /**
     * Stays null until the activity singleton exists; once assigned it is never reset.
     */
    private static WifiHelper sInstance;

    private final Context appContext;
    private final ConnectivityManager cm;
    private final WifiManager wifi;
    /**
     * Scan retries, the connect timeout and the network callbacks all post here, so they run one
     * at a time on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Registered by startInternal; unregistered and nulled by cleanupInternal, or replaced by the
     * next startInternal.
     */
    private ConnectivityManager.NetworkCallback callback;
    private BroadcastReceiver scanReceiver;
    /**
     * Non-null only while the scan phase polls; cleanupScan removes it and clears the field.
     */
    private Runnable scanRetry;
    private Runnable timeoutRunnable;
    /**
     * The network granted by the last onAvailable; cleared by onLost for that network or by
     * cleanupInternal.
     */
    private Network boundNetwork;
    private int scanAttempts = 0;
    /**
     * Guards connectToSonarAp against overlapping requests, and lets a late timeout run recognise
     * it has nothing left to do.
     */
    private boolean connecting = false;

    private WifiHelper(Context ctx) {
        // Use applicationContext so scan / network callbacks don't leak activities.
        this.appContext = ctx.getApplicationContext();
        this.cm     = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.wifi   = (WifiManager)        appContext.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Returns null when no activity exists, which makes every public method fall back to its
     * default answer.
     */
    private static WifiHelper instance() {
        if (sInstance == null && IxvaVanActivity.getInstance() != null) {
            sInstance = new WifiHelper(IxvaVanActivity.getInstance());
        }
        return sInstance;
    }

    // -------------------------------------------------------------------------
    // Natives
    // -------------------------------------------------------------------------
    private static native void nativeOnHorizonAvailable();
    private static native void nativeOnHorizonUnavailable();

    // -------------------------------------------------------------------------
    // isOnSonarAp — is the phone currently on the Horizon_AP / Horizon_Sonar_<id> AP?
    // -------------------------------------------------------------------------
    public static boolean isOnSonarAp(String kitId) {
        WifiHelper h = instance();
        if (h == null || h.wifi == null) return false;
        try {
            WifiInfo info = h.wifi.getConnectionInfo();
            if (info == null) return false;
            // WifiInfo.getSSID wraps a UTF-8 SSID in double quotes; a placeholder returned when
            // the SSID is hidden from the app simply matches none of the checks below.
            String ssid = stripQuotes(info.getSSID());
            if (ssid == null) return false;
            String sonarSsid = (kitId != null && !kitId.isEmpty())
                    ? (HORIZON_SONAR_PREFIX + kitId) : null;
            if (HORIZON_SSID.equals(ssid)) return true;
            if (sonarSsid != null && sonarSsid.equals(ssid)) return true;
            // A bare kit id as SSID is accepted too, matching what pickBestSsid and
            // suggestSonarNetwork accept.
            if (kitId != null && !kitId.isEmpty() && kitId.equals(ssid)) return true;
            return false;
        } catch (Exception e) {
            android.util.Log.w(TAG, "isOnSonarAp failed: " + e.getMessage());
            return false;
        }
    }

    // -------------------------------------------------------------------------
    // isWifiConnected — is there any network with Wi-Fi transport?
    // -------------------------------------------------------------------------
    public static boolean isWifiConnected() {
        WifiHelper h = instance();
        if (h == null || h.cm == null) return false;
        try {
            // True for any Wi-Fi network, not only the board's access point; use isOnSonarAp to
            // check the SSID.
            Network[] nets = h.cm.getAllNetworks();
            if (nets == null) return false;
            for (Network n : nets) {
                NetworkCapabilities caps = h.cm.getNetworkCapabilities(n);
                if (caps == null) continue;
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return true;
            }
            return false;
        } catch (Exception e) {
            android.util.Log.w(TAG, "isWifiConnected failed: " + e.getMessage());
            return false;
        }
    }

    // -------------------------------------------------------------------------
    // isWifiEnabled — is the Wi-Fi radio on?
    // -------------------------------------------------------------------------
    public static boolean isWifiEnabled() {
        WifiHelper h = instance();
        // The radio checks lean toward true, so a missing instance or an exception never reports
        // the radio as off.
        if (h == null || h.wifi == null) return true;   // assume on if we can't check
        try {
            return h.wifi.isWifiEnabled();
        } catch (Exception e) {
            android.util.Log.w(TAG, "isWifiEnabled failed: " + e.getMessage());
            return true;
        }
    }

    // -------------------------------------------------------------------------
    // isBluetoothEnabled — is the adapter powered on?
    // -------------------------------------------------------------------------
    public static boolean isBluetoothEnabled() {
        WifiHelper h = instance();
        if (h == null) return true;
        try {
            android.bluetooth.BluetoothAdapter ad = null;
            // On API 31+ the adapter comes from BluetoothManager; older versions use the static
            // default adapter. A null adapter, meaning no Bluetooth hardware, yields false, while
            // an exception yields true.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                android.bluetooth.BluetoothManager bm =
                    (android.bluetooth.BluetoothManager)
                        h.appContext.getSystemService(Context.BLUETOOTH_SERVICE);
                if (bm != null) ad = bm.getAdapter();
            } else {
                ad = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
            }
            return ad != null && ad.isEnabled();
        } catch (Exception e) {
            android.util.Log.w(TAG, "isBluetoothEnabled failed: " + e.getMessage());
            return true;
        }
    }

    // -------------------------------------------------------------------------
    // hasBlePermissions — runtime-permission check for BLE scanning:
    // BLUETOOTH_SCAN + BLUETOOTH_CONNECT on Android 12+, ACCESS_FINE_LOCATION
    // on older versions.
    // -------------------------------------------------------------------------
    public static boolean hasBlePermissions() {
        WifiHelper h = instance();
        if (h == null) return true;
        try {
            // Android 12 split BLE access into scan and connect permissions, and both must be
            // granted. Earlier versions tie BLE scanning to fine location.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                boolean scan =
                    h.appContext.checkSelfPermission(
                        android.Manifest.permission.BLUETOOTH_SCAN)
                    == android.content.pm.PackageManager.PERMISSION_GRANTED;
                boolean conn =
                    h.appContext.checkSelfPermission(
                        android.Manifest.permission.BLUETOOTH_CONNECT)
                    == android.content.pm.PackageManager.PERMISSION_GRANTED;
                return scan && conn;
            }
            return h.appContext.checkSelfPermission(
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == android.content.pm.PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            android.util.Log.w(TAG, "hasBlePermissions failed: " + e.getMessage());
            return true;
        }
    }

    // -------------------------------------------------------------------------
    // connectToSonarAp(kitId) — main entry; requests the sonar network.
    // -------------------------------------------------------------------------
    public static void connectToSonarAp(final String kitId) {
        WifiHelper h = instance();
        // The instance can only be created once IxvaVanActivity exists. Until then every entry
        // point falls back to its default answer.
        if (h == null) {
            android.util.Log.w(TAG, "connectToSonarAp: no instance");
            nativeOnHorizonUnavailable();
            return;
        }
        // Only one search or request runs at a time. connecting stays true from here until a
        // success, an unavailable report, a timeout, a requestNetwork failure or a release.
        if (h.connecting) {
            android.util.Log.i(TAG, "connectToSonarAp: already in flight");
            return;
        }
        // WifiNetworkSpecifier exists only from API 29. connecting is still false at this point,
        // so a later call on a newer path is not blocked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            android.util.Log.w(TAG, "connectToSonarAp: API < 29, no WifiNetworkSpecifier support");
            nativeOnHorizonUnavailable();
            return;
        }
        // Set before scanning starts, so a second call during the scan phase returns early.
        h.connecting = true;
        h.scanThenConnect(kitId);
    }

    // -------------------------------------------------------------------------
    // suggestSonarNetwork(kitId) — add the runtime sonar SSID and the bare
    // kit id to the OS's network suggestions (API 29+).
    // -------------------------------------------------------------------------
    public static void suggestSonarNetwork(String kitId) {
        WifiHelper h = instance();
        if (h == null || h.wifi == null) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
        // Without a kit id nothing is suggested; HORIZON_SSID is never added here.
        if (kitId == null || kitId.isEmpty()) return;
        try {
            ArrayList<WifiNetworkSuggestion> list = new ArrayList<>();
            // Primary match: the runtime sonar SSID.
            list.add(new WifiNetworkSuggestion.Builder()
                .setSsid(HORIZON_SONAR_PREFIX + kitId)
                .setIsAppInteractionRequired(false)
                .build());
            // Secondary match: an SSID equal to the kit id.
            list.add(new WifiNetworkSuggestion.Builder()
                .setSsid(kitId)
                .setIsAppInteractionRequired(false)
                .build());
            // A status of 0 is success. Any other value is only logged, and native code is not
            // told.
            int status = h.wifi.addNetworkSuggestions(list);
            android.util.Log.i(TAG, "addNetworkSuggestions status=" + status
                + " (0=OK)");
        } catch (Exception e) {
            android.util.Log.w(TAG, "suggestSonarNetwork failed: " + e.getMessage());
        }
    }

    // -------------------------------------------------------------------------
    // releaseSonarAp() — cancel any pending timeout and release the network.
    // Binds process back to default network via bindProcessToNetwork(null).
    // -------------------------------------------------------------------------
    public static void releaseSonarAp() {
        WifiHelper h = instance();
        if (h == null) return;
        // No native callback follows a release, because cleanupInternal removes the timeout, the
        // retry, the receiver and the network callback.
        h.connecting = false;
        h.cleanupInternal();
    }

    // -------------------------------------------------------------------------
    // ensureBoundToSonarAp(kitId) — re-bind the process to the Sonar AP.
    //
    // Returns true iff a call to bindProcessToNetwork succeeded.
    // -------------------------------------------------------------------------
    public static boolean ensureBoundToSonarAp(String kitId) {
        // Tries three stages in order: rebind the network granted to the request, bind a system
        // Wi-Fi network when the SSID matches, then clear a binding to a vanished network.
        WifiHelper h = instance();
        if (h == null || h.cm == null) return false;
        try {
            // Already bound to our specifier-granted network?
            if (h.boundNetwork != null) {
                NetworkCapabilities caps = h.cm.getNetworkCapabilities(h.boundNetwork);
                // Null capabilities mean the system no longer knows this network, so the saved
                // handle is dropped.
                if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    boolean ok = h.cm.bindProcessToNetwork(h.boundNetwork);
                    android.util.Log.i(TAG, "ensureBound: rebind specifier net → " + ok);
                    // If binding fails while the network is still valid, the handle is kept and
                    // the SSID fallback below is tried.
                    if (ok) return true;
                } else {
                    h.boundNetwork = null;   // stale handle
                }
            }

            // Fall back: if the phone is on the sonar SSID via normal
            // Wi-Fi, bind to the first network whose transport is WIFI.
            if (isOnSonarAp(kitId)) {
                // Binds the first Wi-Fi-transport network that accepts the binding; the SSID check
                // above is on the current connection only.
                Network[] nets = h.cm.getAllNetworks();
                if (nets != null) {
                    for (Network n : nets) {
                        NetworkCapabilities caps = h.cm.getNetworkCapabilities(n);
                        if (caps == null) continue;
                        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            boolean ok = h.cm.bindProcessToNetwork(n);
                            android.util.Log.i(TAG, "ensureBound: bind system wifi → " + ok);
                            if (ok) return true;
                        }
                    }
                }
            }

            // Last resort: clear a process binding to a network that no
            // longer exists.
            Network cur = h.cm.getBoundNetworkForProcess();
            if (cur != null) {
                NetworkCapabilities caps = h.cm.getNetworkCapabilities(cur);
                if (caps == null) {
                    h.cm.bindProcessToNetwork(null);
                    android.util.Log.i(TAG, "ensureBound: cleared stale process bind");
                }
            }
        } catch (Exception e) {
            android.util.Log.w(TAG, "ensureBoundToSonarAp failed: " + e.getMessage());
        }
        return false;
    }

    // =========================================================================
    // Internal
    // =========================================================================

    /** Scan for the sonar SSID first, retry with startScan() if not visible. */
    private void scanThenConnect(final String kitId) {
        // Fast path: already visible in cached scan results.
        String cached = pickBestSsid(kitId);
        // A cached match skips scanning entirely, so no receiver or retry is created.
        if (cached != null) {
            android.util.Log.i(TAG, "Cached scan match → " + cached);
            startInternal(cached);
            return;
        }

        // Not in cache: enqueue our own scan request and listen for the result.
        scanAttempts = 0;
        // Fires on any scan-results broadcast, including scans started by others. Without a match
        // it does nothing, and the retry timer keeps counting attempts.
        scanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                String picked = pickBestSsid(kitId);
                // cleanupScan runs first so the pending retry is removed and the receiver and the
                // timer cannot both start a request.
                if (picked != null) {
                    cleanupScan();
                    startInternal(picked);
                }
            }
        };
        try {
            appContext.registerReceiver(
                scanReceiver,
                new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        } catch (Exception e) {
            android.util.Log.w(TAG, "registerReceiver failed: " + e.getMessage());
        }

        scanRetry = new Runnable() {
            @Override
            public void run() {
                String picked = pickBestSsid(kitId);
                if (picked != null) {
                    cleanupScan();
                    startInternal(picked);
                    return;
                }
                scanAttempts++;
                if (scanAttempts >= SCAN_MAX_ATTEMPTS) {
                    cleanupScan();
                    android.util.Log.w(TAG, "No sonar AP after " + scanAttempts + " scans");
                    connecting = false;
                    nativeOnHorizonUnavailable();
                    return;
                }
                // The system may throttle or refuse startScan; a failure is only logged, and the
                // next run reads whatever results are cached.
                try { wifi.startScan(); } catch (Exception e) {
                    android.util.Log.w(TAG, "startScan retry failed: " + e.getMessage());
                }
                // Reposts this same runnable, so scanRetry keeps pointing at the live callback
                // until cleanupScan removes it.
                mainHandler.postDelayed(this, SCAN_RETRY_INTERVAL_MS);
            }
        };

        try { wifi.startScan(); } catch (Exception e) {
            android.util.Log.w(TAG, "startScan failed: " + e.getMessage());
        }
        // The first retry check runs one interval after the first startScan.
        mainHandler.postDelayed(scanRetry, SCAN_RETRY_INTERVAL_MS);
    }

    /** Scan cached results for a preferred SSID. */
    private String pickBestSsid(String kitId) {
        // Priority is the exact kit id, then the prefixed SSID, then HORIZON_SSID. With results
        // "Horizon_AP" and "Horizon_Sonar_42" and kit "42", it returns "Horizon_Sonar_42"; if "42"
        // also appears, it returns "42" as soon as the loop reaches it.
        try {
            List<ScanResult> results = wifi.getScanResults();
            if (results == null) return null;
            // With a null or empty kit id, only HORIZON_SSID can match.
            String sonarSsid = (kitId != null && !kitId.isEmpty())
                    ? (HORIZON_SONAR_PREFIX + kitId) : null;
            boolean sonarFound  = false;
            boolean horizonFound = false;
            for (ScanResult r : results) {
                if (r.SSID == null) continue;
                // Exact kit-id match wins immediately
                if (kitId != null && !kitId.isEmpty() && kitId.equals(r.SSID)) return kitId;
                if (sonarSsid != null && sonarSsid.equals(r.SSID)) sonarFound = true;
                if (HORIZON_SSID.equals(r.SSID)) horizonFound = true;
            }
            if (sonarFound)   return sonarSsid;
            if (horizonFound) return HORIZON_SSID;
            return null;
        } catch (Exception e) {
            android.util.Log.w(TAG, "pickBestSsid failed: " + e.getMessage());
            return null;
        }
    }

    /** Issue the actual requestNetwork call. */
    private void startInternal(String ssid) {
        android.util.Log.i(TAG, "requestNetwork start, ssid=" + ssid);

        WifiNetworkSpecifier specifier = new WifiNetworkSpecifier.Builder()
            .setSsid(ssid)
            .build();

        // Internet capability is not required, so an access point with no upstream connection can
        // satisfy the request.
        NetworkRequest req = new NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .setNetworkSpecifier(specifier)
            .build();

        // A callback left from an earlier connect is unregistered before it is replaced.
        if (callback != null) {
            try { cm.unregisterNetworkCallback(callback); } catch (Exception ignore) {}
        }
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                android.util.Log.i(TAG, "Sonar AP onAvailable");
                cancelTimeout();
                connecting = false;
                // Saved so ensureBoundToSonarAp can rebind to this network later.
                boundNetwork = network;
                try {
                    // Binding routes the process's sockets over this network. The result is only
                    // logged, and native code is told the AP is available even if binding fails.
                    boolean ok = cm.bindProcessToNetwork(network);
                    android.util.Log.i(TAG, "bindProcessToNetwork → " + ok);
                } catch (Exception e) {
                    android.util.Log.w(TAG, "bindProcessToNetwork failed: " + e.getMessage());
                }
                nativeOnHorizonAvailable();
            }

            @Override
            public void onUnavailable() {
                android.util.Log.w(TAG, "Sonar AP onUnavailable (user cancelled or AP not in range)");
                cancelTimeout();
                // Any scan state was already cleaned up before startInternal ran, so clearing the
                // flag is enough to allow a new connect.
                connecting = false;
                nativeOnHorizonUnavailable();
            }

            @Override
            public void onLost(Network network) {
                android.util.Log.i(TAG, "Sonar AP onLost");
                // Only the handle is cleared: the process binding stays, and native code is not
                // notified.
                if (network.equals(boundNetwork)) boundNetwork = null;
            }
        };

        try {
            // Callbacks run on the main looper, like the timeout, so the two never race.
            cm.requestNetwork(req, callback, mainHandler);
            android.util.Log.i(TAG, "requestNetwork(" + ssid + ") issued");
        } catch (Exception e) {
            android.util.Log.e(TAG, "requestNetwork failed: " + e.getMessage());
            // The callback was never registered, so it is dropped without unregistering.
            connecting = false;
            callback = null;
            nativeOnHorizonUnavailable();
            return;
        }

        // Safety-net timeout in case neither onAvailable nor onUnavailable
        // arrives while still connecting.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // onAvailable and onUnavailable cancel this runnable; the flag check makes any
                // late run a no-op once connecting is false.
                if (!connecting) return;
                android.util.Log.w(TAG, "Sonar AP timeout after " + CONNECT_TIMEOUT_MS + "ms");
                connecting = false;
                // Unregistering the callback withdraws the pending request and resets the process
                // binding before the unavailable report.
                cleanupInternal();
                nativeOnHorizonUnavailable();
            }
        };
        mainHandler.postDelayed(timeoutRunnable, CONNECT_TIMEOUT_MS);
    }

    /**
     * Clearing the field makes repeated calls harmless.
     */
    private void cancelTimeout() {
        if (timeoutRunnable != null) {
            mainHandler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
        }
    }

    /**
     * Safe to call more than once. unregisterReceiver throws for a receiver that was never
     * registered, and that exception is swallowed.
     */
    private void cleanupScan() {
        if (scanRetry != null) {
            mainHandler.removeCallbacks(scanRetry);
            scanRetry = null;
        }
        if (scanReceiver != null) {
            try { appContext.unregisterReceiver(scanReceiver); } catch (Exception ignore) {}
            scanReceiver = null;
        }
    }

    /**
     * Tears down the timeout, the scan and the network request, then binds the process back to the
     * default network.
     */
    private void cleanupInternal() {
        cancelTimeout();
        cleanupScan();
        if (callback != null && cm != null) {
            try { cm.unregisterNetworkCallback(callback); }
            catch (Exception e) {
                android.util.Log.w(TAG, "unregisterNetworkCallback failed: " + e.getMessage());
            }
        }
        callback = null;
        boundNetwork = null;
        try { cm.bindProcessToNetwork(null); } catch (Exception ignore) {}
    }

    /**
     * A value wrapped in quotes such as "\"Horizon_AP\"" becomes Horizon_AP. A string shorter than
     * two characters, or one without quotes at both ends, is returned unchanged.
     */
    private static String stripQuotes(String s) {
        if (s == null) return null;
        if (s.length() >= 2 && s.charAt(0) == '"' && s.charAt(s.length()-1) == '"') {
            return s.substring(1, s.length()-1);
        }
        return s;
    }
}
