/*
 * Drives both speech recognizer bridges under Robolectric and checks what they report. Before each
 * test, the bridges' statics and the recorded native calls are cleared. A test then registers a
 * recognition service in the shadow package manager when it needs one, calls the bridge's static
 * init, start, setLanguage and stop, and advances the main looper. It fires recognition callbacks
 * through the shadow of the newest SpeechRecognizer. Finally it compares the strings left in
 * Natives.calls, each of the form class name, dot, method and arguments, against what the bridge
 * should have reported.
 */
package ixvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import es.sylalin.horizonsonar.HorizonVoiceRecognizer;

import host.Natives;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** Both recognizers: AndroidVoiceRecognizer and the earlier version's HorizonVoiceRecognizer. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecognizerTest {

    /**
     * Prefixes for the expected call strings, since each recorded call starts with the bridge's
     * class name and a dot.
     */
    private static final String ANDROID = "AndroidVoiceRecognizer.";
    private static final String HORIZON = "HorizonVoiceRecognizer.";

    private Application app;

    @Before
    public void reset() throws Exception {
        // Clearing Natives.calls here also makes index-based checks, such as subList(2, 5), count
        // from this test's first recorded call.
        Statics.reset(AndroidVoiceRecognizer.class, HorizonVoiceRecognizer.class);
        Natives.calls.clear();
        app = RuntimeEnvironment.getApplication();
    }

    /** The phone has a speech recognition service. */
    private void recognitionService() {
        // One resolvable entry for RecognitionService.SERVICE_INTERFACE is what the tests treat as
        // a phone with speech recognition; the package name lets a later test remove exactly this
        // entry.
        ResolveInfo ri = new ResolveInfo();
        ri.serviceInfo = new ServiceInfo();
        ri.serviceInfo.packageName = "com.example.speech";
        ri.serviceInfo.name = "com.example.speech.Recognizer";
        shadowOf(app.getPackageManager())
            .addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), ri);
    }

    private static void idleFor(long ms) {
        // Runs the main-looper tasks due within the given time, so idleFor(0) runs only tasks
        // posted without delay, while delayed restarts need the clock moved on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static ShadowSpeechRecognizer engine() {
        // Always the shadow of the most recently created SpeechRecognizer, so after a bridge
        // creates a new session the triggered callbacks go to that new one.
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    private static Bundle results(String... texts) {
        Bundle b = new Bundle();
        // Results are a string list under RESULTS_RECOGNITION, best guess first, as onResults and
        // onPartialResults receive them.
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(texts)));
        return b;
    }

    private static int count(String call) {
        int n = 0;
        // Counts exact matches, so a test can tell whether a state change was reported again.
        for (String c : Natives.calls) if (c.equals(call)) n++;
        return n;
    }

    @Test
    public void androidRecognizerReportsStatusStateAndResults() {
        recognitionService();
        AndroidVoiceRecognizer.init(app);
        idleFor(0);
        // init posts its status report, hence the idleFor(0) before reading it.
        assertEquals(ANDROID + "nativeOnModelStatus(3, Android speech ready)", Natives.last());
        assertTrue(AndroidVoiceRecognizer.isAvailable());

        AndroidVoiceRecognizer.start();
        idleFor(0);
        assertEquals(ANDROID + "nativeOnStateChanged(true)", Natives.last());
        engine().triggerOnReadyForSpeech(new Bundle());
        engine().triggerOnPartialResults(results("hola"));
        engine().triggerOnResults(results("hola barco", "hola marco"));
        // Index 0 is the status and 1 is the state change, so 2 to 4 are ready, the partial result
        // and the final one; only the first of the two final guesses is reported, with true
        // marking a partial result.
        assertEquals(List.of(ANDROID + "nativeOnReady()", ANDROID + "nativeOnResult(hola, true)",
            ANDROID + "nativeOnResult(hola barco, false)"),
            Natives.calls.subList(2, 5));

        AndroidVoiceRecognizer.stop();
        idleFor(0);
        assertEquals(ANDROID + "nativeOnStateChanged(false)", Natives.last());
    }

    @Test
    public void androidRecognizerRestartsAfterATransientErrorAndStopsOnATerminalOne() {
        recognitionService();
        AndroidVoiceRecognizer.init(app);
        AndroidVoiceRecognizer.start();
        idleFor(0);

        // A no-match error counts as transient: after 200 ms the bridge listens again without
        // reporting a stop or a second start.
        engine().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        idleFor(200);
        // Listening again: another start is "already listening" and reports no new state.
        AndroidVoiceRecognizer.start();
        idleFor(0);
        assertEquals(1, count(ANDROID + "nativeOnStateChanged(true)"));
        assertEquals(0, count(ANDROID + "nativeOnStateChanged(false)"));

        // A permissions error is terminal: the stop is reported at once, with no restart even
        // after 1000 ms, so this start reports listening a second time.
        engine().triggerOnError(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS);
        assertEquals(ANDROID + "nativeOnStateChanged(false)", Natives.last());
        idleFor(1000);
        AndroidVoiceRecognizer.start();
        idleFor(0);
        assertEquals("not listening after a terminal error", 2,
            count(ANDROID + "nativeOnStateChanged(true)"));
    }

    @Test
    public void androidRecognizerExpandsLanguagesAndReportsUnavailable() throws Exception {
        recognitionService();
        AndroidVoiceRecognizer.init(app);
        AndroidVoiceRecognizer.start();
        idleFor(0);
        // The same intent object is read after each setLanguage, so the bridge is expected to
        // update it in place: "fr" becomes "fr-FR", "pt_BR" becomes "pt-BR", "JA" becomes "ja",
        // and an empty tag leaves the previous "ja".
        Intent intent = engine().getLastRecognizerIntent();
        assertEquals("en-US", intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        String[][] cases = {{"fr", "fr-FR"}, {"pt_BR", "pt-BR"}, {"JA", "ja"}, {"", "ja"}};
        for (String[] c : cases) {
            AndroidVoiceRecognizer.setLanguage(c[0]);
            assertEquals(c[1], intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        }

        // Clearing the statics undoes the earlier init; with the service removed, the new init
        // reports status 4, and start reports error -10 at once, without idling.
        Statics.reset(AndroidVoiceRecognizer.class);
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(
            new Intent(RecognitionService.SERVICE_INTERFACE), "com.example.speech");
        AndroidVoiceRecognizer.init(app);
        idleFor(0);
        assertEquals(ANDROID + "nativeOnModelStatus(4, Android SpeechRecognizer not available on this device)",
            Natives.last());
        assertFalse(AndroidVoiceRecognizer.isAvailable());
        AndroidVoiceRecognizer.start();
        assertEquals(ANDROID + "nativeOnError(-10)", Natives.last());
    }

    @Test
    public void horizonRecognizerRestartsUntilStopped() {
        recognitionService();
        HorizonVoiceRecognizer.init(app);
        // A language set before start goes into the first session's intent.
        HorizonVoiceRecognizer.setLanguage("gl-ES");
        HorizonVoiceRecognizer.start();
        idleFor(0);
        SpeechRecognizer first = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertEquals("gl-ES", engine().getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        engine().triggerOnPartialResults(results("norte"));
        engine().triggerOnResults(results("norte diez"));
        // After final results a new SpeechRecognizer must exist within 200 ms.
        idleFor(200);
        assertNotSame("a new session after the results", first, ShadowSpeechRecognizer.getLatestSpeechRecognizer());

        // After a network error the restart comes at exactly 600 ms: 599 ms leaves two starts, one
        // more millisecond makes three.
        engine().triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        idleFor(599);
        assertEquals(2, count(HORIZON + "nativeOnStateChanged(true)"));
        idleFor(1);
        assertEquals("and after an error", 3, count(HORIZON + "nativeOnStateChanged(true)"));
        assertTrue(Natives.calls.containsAll(List.of(HORIZON + "nativeOnResult(norte, true)",
            HORIZON + "nativeOnResult(norte diez, false)", HORIZON + "nativeOnError(2)")));

        HorizonVoiceRecognizer.stop();
        idleFor(0);
        assertEquals(HORIZON + "nativeOnStateChanged(false)", Natives.last());
        // An error arriving after stop schedules no restart.
        engine().triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        idleFor(1000);
        assertEquals("no restart once stopped", 3, count(HORIZON + "nativeOnStateChanged(true)"));
    }

    @Test
    public void horizonRecognizerReportsUnavailable() {
        // Before init, start records nothing; after init without a service it records only error
        // -1 and no state change.
        HorizonVoiceRecognizer.start();
        assertTrue("nothing before init", Natives.calls.isEmpty());
        HorizonVoiceRecognizer.init(app);
        assertFalse(HorizonVoiceRecognizer.isAvailable());
        HorizonVoiceRecognizer.start();
        idleFor(0);
        assertEquals(List.of(HORIZON + "nativeOnError(-1)"), Natives.calls);
    }
}
