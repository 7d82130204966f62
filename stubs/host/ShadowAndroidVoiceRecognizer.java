// The host's receiver for AndroidVoiceRecognizer's natives, which the app's C++ side implements.
// Under Robolectric this shadow stands in for the C++ side: it records and prints each call
// (Natives).
package host;

import ixvavan.AndroidVoiceRecognizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidVoiceRecognizer.class)
public class ShadowAndroidVoiceRecognizer {

    @Implementation
    protected static void nativeOnResult(String text, boolean isPartial) {
        Natives.record("AndroidVoiceRecognizer.nativeOnResult(" + text + ", " + isPartial + ")");
    }

    @Implementation
    protected static void nativeOnError(int errorCode) {
        Natives.record("AndroidVoiceRecognizer.nativeOnError(" + errorCode + ")");
    }

    @Implementation
    protected static void nativeOnStateChanged(boolean listening) {
        Natives.record("AndroidVoiceRecognizer.nativeOnStateChanged(" + listening + ")");
    }

    @Implementation
    protected static void nativeOnModelStatus(int status, String message) {
        Natives.record("AndroidVoiceRecognizer.nativeOnModelStatus(" + status + ", " + message + ")");
    }

    @Implementation
    protected static void nativeOnReady() {
        Natives.record("AndroidVoiceRecognizer.nativeOnReady()");
    }
}
