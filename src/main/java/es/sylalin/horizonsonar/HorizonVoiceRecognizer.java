/*
 * Runs speech recognition for native code in a loop: init stores the app context and a main-thread
 * handler, then start posts startOnMainThread, which recreates the recognizer, builds the
 * recognition intent and begins listening. The listener forwards errors and the top partial and
 * final hypotheses to native. After a final result or a transient error it schedules
 * startOnMainThread again for as long as sRestartRequested stays true. stop clears that flag on
 * the caller's thread before posting teardown, so pending restarts find it false and do nothing.
 */
package es.sylalin.horizonsonar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.ArrayList;

/**
 * Bridges the Android SpeechRecognizer to native code. All recognizer calls
 * are posted to the main thread; results and state changes are reported
 * through the native callbacks.
 */
public class HorizonVoiceRecognizer {

    private static final String TAG = "HorizonVoice";

    /**
     * Application context stored by init; while it is null, start only logs and returns, and
     * isAvailable reports false.
     */
    private static Context sContext;
    private static SpeechRecognizer sRecognizer;
    private static Intent sIntent;
    private static Handler sMainHandler;
    private static boolean sListening = false;
    /**
     * Set by every startOnMainThread and cleared by stop; each delayed restart checks it before
     * running.
     */
    private static boolean sRestartRequested = false;
    /**
     * Read only when the intent is built, so a new language takes effect at the next start or
     * automatic restart.
     */
    private static String sLanguage = "es-ES";

    /** native callbacks */
    public static native void nativeOnReady();
    public static native void nativeOnStateChanged(boolean isRecording);
    public static native void nativeOnError(int errorCode);
    public static native void nativeOnResult(String text, boolean isPartial);

    public static void init(Context c) {
        // The application context is kept rather than the caller's, so the static field does not
        // hold on to an activity.
        sContext = c.getApplicationContext();
        sMainHandler = new Handler(Looper.getMainLooper());
    }

    public static boolean isAvailable() {
        if (sContext == null) return false;
        return SpeechRecognizer.isRecognitionAvailable(sContext);
    }

    public static void setLanguage(String bcp47) {
        // Null or empty tags are ignored and the previous language is kept.
        if (bcp47 != null && !bcp47.isEmpty()) sLanguage = bcp47;
    }

    public static void start() {
        if (sContext == null) {
            Log.w(TAG, "start: no context");
            return;
        }
        if (sMainHandler == null) sMainHandler = new Handler(Looper.getMainLooper());
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                startOnMainThread();
            }
        });
    }

    public static void stop() {
        // Before init there is no handler, so stop does nothing and reports no state change.
        if (sMainHandler == null) return;
        // Cleared at once rather than inside the posted task, so a restart already queued with
        // postDelayed sees false when it runs.
        sRestartRequested = false;
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sRecognizer != null) {
                    try {
                        sRecognizer.stopListening();
                    } catch (Throwable ignored) {
                    }
                    try {
                        sRecognizer.destroy();
                    } catch (Throwable ignored) {
                    }
                    sRecognizer = null;
                }
                sListening = false;
                // Stopped is reported even when no recognizer was active.
                nativeOnStateChanged(false);
            }
        });
    }

    private static void startOnMainThread() {
        // Restarts come back through this method, so the previous recognizer is destroyed before a
        // new one is created.
        if (sRecognizer != null) {
            try {
                sRecognizer.destroy();
            } catch (Throwable ignored) {
            }
            sRecognizer = null;
        }

        if (!SpeechRecognizer.isRecognitionAvailable(sContext)) {
            Log.w(TAG, "SpeechRecognizer not available");
            // Negative codes belong to this bridge: -1 means recognition is unavailable, and -2
            // below means startListening threw.
            nativeOnError(-1);
            return;
        }

        sRecognizer = SpeechRecognizer.createSpeechRecognizer(sContext);
        sRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override public void onReadyForSpeech(Bundle params) {
                nativeOnReady();
            }
            @Override public void onBeginningOfSpeech() {}
            @Override public void onRmsChanged(float rmsdB) {}
            @Override public void onBufferReceived(byte[] buffer) {}
            @Override public void onEndOfSpeech() {}
            // While continuous listening is on, a transient error restarts after 600 ms. Otherwise
            // the state is reported as stopped.
            @Override public void onError(int error) {
                Log.w(TAG, "onError " + error);
                // Native code is told about every error, including transient ones that trigger an
                // automatic restart.
                nativeOnError(error);
                // Errors outside this list, e.g. ERROR_INSUFFICIENT_PERMISSIONS, end the session.
                boolean transientErr = error == SpeechRecognizer.ERROR_NO_MATCH
                    || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT
                    || error == SpeechRecognizer.ERROR_RECOGNIZER_BUSY
                    || error == SpeechRecognizer.ERROR_AUDIO
                    || error == SpeechRecognizer.ERROR_CLIENT
                    || error == SpeechRecognizer.ERROR_NETWORK
                    || error == SpeechRecognizer.ERROR_NETWORK_TIMEOUT;
                if (sRestartRequested && transientErr) {
                    sMainHandler.postDelayed(new Runnable() {
                        @Override public void run() {
                            // stop may have run during the delay, so the flag is checked again
                            // before restarting.
                            if (sRestartRequested) startOnMainThread();
                        }
                    }, 600);
                } else {
                    sListening = false;
                    nativeOnStateChanged(false);
                }
            }
            @Override public void onResults(Bundle results) {
                ArrayList<String> list = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (list != null && !list.isEmpty()) {
                    // Only the first, most likely hypothesis is forwarded; false marks it as a
                    // final result.
                    nativeOnResult(list.get(0), false);
                }
                if (sRestartRequested) {
                    // After a final result the next session starts 200 ms later, which keeps
                    // listening continuous until stop.
                    sMainHandler.postDelayed(new Runnable() {
                        @Override public void run() {
                            if (sRestartRequested) startOnMainThread();
                        }
                    }, 200);
                } else {
                    sListening = false;
                    nativeOnStateChanged(false);
                }
            }
            @Override public void onPartialResults(Bundle partialResults) {
                ArrayList<String> list = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (list != null && !list.isEmpty()) {
                    // Partial results arrive because EXTRA_PARTIAL_RESULTS is requested below, and
                    // they are passed on with isPartial true.
                    nativeOnResult(list.get(0), true);
                }
            }
            @Override public void onEvent(int eventType, Bundle params) {}
        });

        sIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        sIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        sIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, sLanguage);
        sIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        sIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, sContext.getPackageName());
        // Offline recognition is preferred, not required, so the recognizer may still use the
        // network.
        sIntent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true);

        // The flag is set before startListening, so it stays true even if that call throws and
        // recording is never reported.
        sRestartRequested = true;
        try {
            sRecognizer.startListening(sIntent);
            sListening = true;
            nativeOnStateChanged(true);
        } catch (Throwable t) {
            Log.w(TAG, "startListening failed: " + t);
            nativeOnError(-2);
        }
    }
}
