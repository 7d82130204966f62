/*
 * While enabled, keeps a standing ConnectivityManager request for an unrestricted network with
 * internet capability. The singleton is created on the first enable() from the activity's context,
 * so enable() does nothing before the activity exists. An active flag guards both starting and
 * stopping, so repeated enable or disable calls have no further effect. hasInternet does not
 * depend on the request. It checks every known network for validated internet.
 */
package ixvavan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.util.Log;

/**
 * Selector de red.
 *
 * Pide a Android, vía {@link ConnectivityManager#requestNetwork}, una red con
 * capacidad NET_CAPABILITY_INTERNET para el tráfico de la app.
 *
 * Lifecycle:
 *   - NetworkSelector.enable()  → arranca el callback (idempotente).
 *   - NetworkSelector.disable() → para el callback.
 *   - isActive()                → estado actual.
 */
public class NetworkSelector {

    private static final String TAG = "NetworkSelector";

    /**
     * Kept after disable(), so a later enable() reuses the same context and ConnectivityManager.
     */
    private static NetworkSelector sInstance = null;

    private final Context appContext;
    private final ConnectivityManager cm;
    private ConnectivityManager.NetworkCallback callback;
    /**
     * Last network reported by onAvailable. It is cleared when that network is lost or on disable.
     */
    private Network currentNetwork;
    /**
     * True only after requestNetwork returned without throwing.
     */
    private boolean active = false;

    private NetworkSelector(Context ctx) {
        // The application context keeps the singleton from holding on to the activity it was
        // created from.
        appContext = ctx.getApplicationContext();
        cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Enciende el selector. Idempotente. */
    public static void enable() {
        if (IxvaVanActivity.getInstance() == null) {
            Log.w(TAG, "enable() called but IxvaVanActivity instance is null");
            return;
        }
        if (sInstance == null) {
            sInstance = new NetworkSelector(IxvaVanActivity.getInstance());
        }
        sInstance.startInternal();
    }

    public static void disable() {
        if (sInstance != null) sInstance.stopInternal();
    }

    public static boolean isActive() {
        return sInstance != null && sInstance.active;
    }

    /** ¿Hay red con internet ahora? Comprueba NET_CAPABILITY_INTERNET y NET_CAPABILITY_VALIDATED en cualquier red (NO solo la por defecto). */
    public static boolean hasInternet() {
        // One network that has both INTERNET and VALIDATED is enough. For example, unvalidated
        // Wi-Fi next to validated mobile data returns true. Any exception is logged and reads as
        // false.
        final Context ctx = IxvaVanActivity.getInstance();
        if (ctx == null) return false;
        final ConnectivityManager cm = (ConnectivityManager) ctx.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        try {
            Network[] nets = cm.getAllNetworks();
            if (nets == null) return false;
            for (Network n : nets) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(n);
                if (caps != null
                        && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
                    return true;
            }
        } catch (Exception e) {
            Log.w(TAG, "hasInternet failed: " + e.getMessage());
        }
        return false;
    }

    /**
     * A failed request leaves active false and does not set the flag, so the next enable() tries
     * again with a fresh callback.
     */
    private void startInternal() {
        if (active) {
            Log.i(TAG, "Already active, skipping");
            return;
        }
        if (cm == null) {
            Log.e(TAG, "ConnectivityManager null");
            return;
        }

        // Pedimos una red con capacidad INTERNET + NOT_RESTRICTED.
        NetworkRequest req = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                .build();

        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                currentNetwork = network;
                Log.i(TAG, "Internet network available: " + network);
            }

            @Override
            public void onLost(Network network) {
                // Only clears the field when the lost network is the stored one, so losing an
                // older network does not erase a newer one.
                if (network.equals(currentNetwork)) currentNetwork = null;
                Log.i(TAG, "Internet network lost: " + network);
            }

            @Override
            public void onUnavailable() {
                Log.w(TAG, "Internet network UNAVAILABLE (no SIM / no signal / data off)");
            }
        };

        try {
            cm.requestNetwork(req, callback);
            active = true;
            Log.i(TAG, "requestNetwork(INTERNET) issued — Android will route internet traffic to a network with real internet (mobile data if WiFi has none)");
        } catch (SecurityException se) {
            // Probablemente falta android.permission.CHANGE_NETWORK_STATE.
            Log.e(TAG, "requestNetwork denied (CHANGE_NETWORK_STATE?): " + se.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "requestNetwork failed: " + e.getMessage());
        }
    }

    /**
     * Fields are reset even if unregistering throws, so the selector always reads as inactive
     * afterwards.
     */
    private void stopInternal() {
        if (!active) return;
        try {
            if (callback != null) cm.unregisterNetworkCallback(callback);
        } catch (Exception e) {
            Log.w(TAG, "unregisterNetworkCallback failed: " + e.getMessage());
        }
        callback = null;
        currentNetwork = null;
        active = false;
        Log.i(TAG, "NetworkSelector disabled");
    }
}
