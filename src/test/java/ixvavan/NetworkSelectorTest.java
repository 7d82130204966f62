/*
 * Tests NetworkSelector's single internet network request and its hasInternet check against the
 * shadow ConnectivityManager. The selector's and the activity's statics are reset before each
 * test, so both tests start with no activity, and both calls do nothing until one is built.
 */
package ixvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class NetworkSelectorTest {

    private ConnectivityManager cm;

    @Before
    public void reset() throws Exception {
        Statics.reset(NetworkSelector.class, IxvaVanActivity.class);
        cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    }

    @Test
    public void keepsOneInternetRequest() {
        // Before any activity exists, enable registers nothing. Afterwards, repeated enables still
        // leave one callback, disable removes it, and a later enable registers it again.
        NetworkSelector.enable();
        assertFalse("nothing before the activity exists", NetworkSelector.isActive());

        Robolectric.buildActivity(IxvaVanActivity.class).setup();
        NetworkSelector.enable();
        NetworkSelector.enable();
        assertTrue(NetworkSelector.isActive());
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());

        NetworkSelector.disable();
        assertFalse(NetworkSelector.isActive());
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
        NetworkSelector.enable();
        assertEquals("enabled again", 1, shadowOf(cm).getNetworkCallbacks().size());
    }

    @Test
    public void hasInternetNeedsInternetAndValidated() {
        assertFalse("no activity", NetworkSelector.hasInternet());
        Robolectric.buildActivity(IxvaVanActivity.class).setup();
        // clearAllNetworks drops the shadow's default networks so only network 5 remains. INTERNET
        // alone gives false, and the result turns true only once VALIDATED is also added.
        shadowOf(cm).clearAllNetworks();
        Network net = ShadowNetwork.newInstance(5);
        shadowOf(cm).addNetwork(net, null);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(net, caps);
        assertFalse(NetworkSelector.hasInternet());
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(net, caps);
        assertTrue(NetworkSelector.hasInternet());
    }
}
