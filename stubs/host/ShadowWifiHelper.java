// The host's receiver for WifiHelper's natives, which the app's C++ side implements. Under
// Robolectric this shadow stands in for the C++ side: it records and prints each call
// (Natives).
package host;

import ixvavan.WifiHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WifiHelper.class)
public class ShadowWifiHelper {

    @Implementation
    protected static void nativeOnHorizonAvailable() {
        Natives.record("WifiHelper.nativeOnHorizonAvailable()");
    }

    @Implementation
    protected static void nativeOnHorizonUnavailable() {
        Natives.record("WifiHelper.nativeOnHorizonUnavailable()");
    }
}
