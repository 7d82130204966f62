// The host's receiver for HorizonVoiceRecognizer's natives, which the app's C++ side implements.
// Under Robolectric this shadow stands in for the C++ side: it records and prints each call
// (Natives).
package host;

import es.sylalin.horizonsonar.HorizonVoiceRecognizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(HorizonVoiceRecognizer.class)
public class ShadowHorizonVoiceRecognizer {

    @Implementation
    protected static void nativeOnReady() {
        Natives.record("HorizonVoiceRecognizer.nativeOnReady()");
    }

    @Implementation
    protected static void nativeOnStateChanged(boolean isRecording) {
        Natives.record("HorizonVoiceRecognizer.nativeOnStateChanged(" + isRecording + ")");
    }

    @Implementation
    protected static void nativeOnError(int errorCode) {
        Natives.record("HorizonVoiceRecognizer.nativeOnError(" + errorCode + ")");
    }

    @Implementation
    protected static void nativeOnResult(String text, boolean isPartial) {
        Natives.record("HorizonVoiceRecognizer.nativeOnResult(" + text + ", " + isPartial + ")");
    }
}
