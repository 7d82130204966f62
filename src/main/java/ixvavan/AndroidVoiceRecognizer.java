/*
 * Connects Android's SpeechRecognizer to native code and forwards results, errors, readiness and
 * state changes through the native methods. init must run first. Until then the other entry points
 * do nothing or report unavailable. The static entry points can be called from any thread and post
 * recognizer work to a main-thread Handler. The single instance created by init receives the
 * RecognitionListener callbacks. When a session ends with results, or with a transient error while
 * the caller still wants to listen, restartListening re-arms it, so recognition runs continuously
 * until stop().
 */
package ixvavan;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

public class AndroidVoiceRecognizer implements RecognitionListener {

    private static final String TAG = "AndroidVoice";

    /**
     * Status values passed as the first argument of nativeOnModelStatus.
     */
    public static final int MODEL_STATUS_DOWNLOADING = 1;
    public static final int MODEL_STATUS_EXTRACTING  = 2;
    public static final int MODEL_STATUS_READY       = 3;
    public static final int MODEL_STATUS_ERROR       = 4;

    private static Context   sContext;
    private static Handler   sMainHandler;
    /**
     * Created by init. Every static entry point acts on this instance and only touches it once it
     * is non-null.
     */
    private static AndroidVoiceRecognizer sInstance;

    private SpeechRecognizer recognizer;
    private Intent           recognizerIntent;

    private boolean listening = false;        // user intent
    /**
     * Can be false while listening is true, for example between the end of one session and the
     * delayed restart of the next.
     */
    private boolean currentlyListening = false; // recognizer session running now
    /**
     * Tag placed in the intent's language extras. setLanguage replaces it with the expanded form.
     */
    private String  currentLang = "en-US";

    public static native void nativeOnResult(String text, boolean isPartial);
    public static native void nativeOnError(int errorCode);
    public static native void nativeOnStateChanged(boolean listening);
    public static native void nativeOnModelStatus(int status, String message);
    public static native void nativeOnReady();

    public static void init(Context ctx) {
        // Keeping the application context rather than ctx means the static field does not hold on
        // to an Activity.
        sContext = ctx.getApplicationContext();
        sMainHandler = new Handler(Looper.getMainLooper());
        sInstance = new AndroidVoiceRecognizer();
        Log.i(TAG, "init done, pkg=" + sContext.getPackageName());

        // The availability report is posted, so native code receives the model status on the main
        // thread after init has already returned.
        sMainHandler.post(() -> {
            if (isRecognitionAvailable()) {
                nativeOnModelStatus(MODEL_STATUS_READY,
                    "Android speech ready");
            } else {
                nativeOnModelStatus(MODEL_STATUS_ERROR,
                    "Android SpeechRecognizer not available on this device");
            }
        });
    }

    public static boolean isRecognitionAvailable() {
        if (sContext == null) return false;
        // Any Throwable from the platform query is treated as unavailable instead of propagating
        // to the caller.
        try { return SpeechRecognizer.isRecognitionAvailable(sContext); }
        catch (Throwable t) { Log.w(TAG, "isRecognitionAvailable threw: " + t); return false; }
    }

    public static boolean isAvailable() {
        // Checked on every call, so changes after init() are picked up.
        return sInstance != null && isRecognitionAvailable();
    }

    /**
     * Runs on the caller's thread and updates the language and intent extras directly. Example:
     * "fr" expands to "fr-FR". If that equals currentLang the method returns with no restart. If
     * the intent has not been built yet, the new currentLang is used when it is first created.
     */
    public static void setLanguage(String bcp47) {
        if (bcp47 == null || bcp47.isEmpty()) return;
        if (sInstance == null) return;
        String lang = expandLang(bcp47);
        if (lang.equals(sInstance.currentLang)) return;
        Log.i(TAG, "language change: " + sInstance.currentLang + " -> " + lang);
        sInstance.currentLang = lang;
        if (sInstance.recognizerIntent != null) {
            sInstance.recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang);
            sInstance.recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, lang);
        }
        // If live, restart so the new language takes effect on the next session. The restart is
        // posted, since recognizer calls must run on the main thread.
        if (sInstance.listening) sMainHandler.post(sInstance::restartListening);
    }

    /**
     * Tags that contain a separator pass through with '_' turned into '-', for example "pt_BR"
     * becomes "pt-BR". Listed bare codes get a default region, so "de" becomes "de-DE". Any other
     * bare code is only lower-cased, so "JA" becomes "ja".
     */
    private static String expandLang(String bcp47) {
        String s = bcp47.trim();
        if (s.contains("-") || s.contains("_")) return s.replace('_', '-');
        switch (s.toLowerCase(java.util.Locale.ROOT)) {
            case "en": return "en-US";
            case "es": return "es-ES";
            case "fr": return "fr-FR";
            case "de": return "de-DE";
            case "it": return "it-IT";
            case "nl": return "nl-NL";
            case "bg": return "bg-BG";
            case "pl": return "pl-PL";
            case "pt": return "pt-PT";
            case "ro": return "ro-RO";
            default:   return s.toLowerCase(java.util.Locale.ROOT);
        }
    }

    public static void start() {
        if (sInstance == null) {
            Log.w(TAG, "start: not initialized");
            return;
        }
        // Availability is checked on the caller's thread, so the -10 error is reported
        // synchronously from that thread rather than from the main thread.
        if (!isRecognitionAvailable()) {
            Log.w(TAG, "start: SpeechRecognizer not available");
            nativeOnError(-10);
            return;
        }
        sMainHandler.post(() -> sInstance.startInternal());
    }

    public static void stop() {
        if (sInstance == null) return;
        sMainHandler.post(() -> sInstance.stopInternal());
    }

    /**
     * Any creation failure leaves recognizer null, and callers check for that. The intent is built
     * once and reused across sessions, even when recognizer creation fails.
     */
    private void createRecognizerIfNeeded() {
        if (recognizer != null) return;
        try {
            // Preferir reconocimiento on-device (API 31+). Si no se puede
            // crear, se cae al reconocedor estándar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    recognizer = SpeechRecognizer.createOnDeviceSpeechRecognizer(sContext);
                    Log.i(TAG, "Using on-device SpeechRecognizer");
                } catch (Throwable t) {
                    Log.w(TAG, "on-device recognizer unavailable: " + t);
                    recognizer = SpeechRecognizer.createSpeechRecognizer(sContext);
                }
            } else {
                recognizer = SpeechRecognizer.createSpeechRecognizer(sContext);
            }
            recognizer.setRecognitionListener(this);
        } catch (Throwable t) {
            Log.e(TAG, "createSpeechRecognizer failed: " + t);
            recognizer = null;
        }
        if (recognizerIntent == null) {
            recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, currentLang);
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, currentLang);
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true);
            // Up to three hypotheses may come back, but onResults and onPartialResults forward
            // only the first.
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, sContext.getPackageName());
        }
    }

    private void startInternal() {
        // Set before the checks, so a second start while a session runs only logs. A start that
        // fails with -11 or -12 still leaves listening set.
        listening = true;
        if (currentlyListening) {
            Log.d(TAG, "already listening");
            return;
        }
        createRecognizerIfNeeded();
        if (recognizer == null) {
            Log.w(TAG, "startInternal: no recognizer");
            nativeOnError(-11);
            return;
        }
        try {
            recognizer.startListening(recognizerIntent);
            currentlyListening = true;
            nativeOnStateChanged(true);
            Log.i(TAG, "SpeechRecognizer started, lang=" + currentLang);
        } catch (Throwable t) {
            Log.e(TAG, "startListening failed: " + t);
            currentlyListening = false;
            nativeOnError(-12);
        }
    }

    private void stopInternal() {
        // Clearing listening first means a late onResults or onError does not trigger a restart.
        listening = false;
        currentlyListening = false;
        if (recognizer != null) {
            try { recognizer.cancel(); }  catch (Throwable ignored) {}
            // Destroying the recognizer and nulling it makes the next start build a new one
            // through createRecognizerIfNeeded.
            try { recognizer.destroy(); } catch (Throwable ignored) {}
            recognizer = null;
        }
        nativeOnStateChanged(false);
        Log.i(TAG, "SpeechRecognizer stopped");
    }

    /**
     * Cancels the current session and starts a new one after 200 ms. If stop() clears listening
     * during the delay, the posted task does nothing. If starting throws, the whole restart is
     * retried after 1500 ms.
     */
    private void restartListening() {
        if (recognizer != null) {
            try { recognizer.cancel(); } catch (Throwable ignored) {}
        }
        currentlyListening = false;
        if (!listening) return;
        sMainHandler.postDelayed(() -> {
            if (!listening) return;
            try {
                if (recognizer == null) createRecognizerIfNeeded();
                if (recognizer != null) {
                    recognizer.startListening(recognizerIntent);
                    currentlyListening = true;
                }
            } catch (Throwable t) {
                Log.e(TAG, "restart failed: " + t);
                currentlyListening = false;
                sMainHandler.postDelayed(AndroidVoiceRecognizer.this::restartListening, 1500);
            }
        }, 200);
    }

    @Override public void onReadyForSpeech(Bundle params) {
        Log.d(TAG, "onReadyForSpeech");
        // Sent each time a session reports it is ready, including after automatic restarts.
        nativeOnReady();
    }
    @Override public void onBeginningOfSpeech() {}
    @Override public void onRmsChanged(float rmsdB) {}
    @Override public void onBufferReceived(byte[] buffer) {}
    @Override public void onEndOfSpeech() {}

    @Override
    public void onError(int error) {
        Log.w(TAG, "onError: " + error);
        currentlyListening = false;
        // The code is always forwarded first, whatever the error kind.
        nativeOnError(error);
        boolean transientErr =
            error == SpeechRecognizer.ERROR_NO_MATCH
            || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT
            || error == SpeechRecognizer.ERROR_RECOGNIZER_BUSY
            || error == SpeechRecognizer.ERROR_AUDIO
            || error == SpeechRecognizer.ERROR_CLIENT
            || error == SpeechRecognizer.ERROR_NETWORK
            || error == SpeechRecognizer.ERROR_NETWORK_TIMEOUT;
        // Transient errors restart while listening, for example ERROR_NO_MATCH after silence.
        // Other errors report a stopped state but leave listening set. A transient error with
        // listening false sends nothing more.
        if (listening && transientErr) {
            restartListening();
        } else if (!transientErr) {
            nativeOnStateChanged(false);
        }
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> matches = (results != null)
            ? results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
            : null;
        // Missing or empty result lists forward nothing, but the session still counts as ended and
        // a restart still follows.
        if (matches != null && !matches.isEmpty()) {
            String text = matches.get(0);
            Log.d(TAG, "onResults: " + text);
            if (text != null && !text.isEmpty()) {
                nativeOnResult(text, false);
            }
        }
        currentlyListening = false;
        if (listening) restartListening();
        else nativeOnStateChanged(false);
    }

    @Override
    public void onPartialResults(Bundle partial) {
        // Partial hypotheses change no state flags, because the session is still running.
        ArrayList<String> matches = (partial != null)
            ? partial.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
            : null;
        if (matches != null && !matches.isEmpty()) {
            String text = matches.get(0);
            if (text != null && !text.isEmpty()) {
                nativeOnResult(text, true);
            }
        }
    }

    @Override public void onEvent(int eventType, Bundle params) {}
}
