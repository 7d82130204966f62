/*
 * Wraps the Android TextToSpeech engine in a process-wide singleton that callers drive through
 * static methods. init stores the application context, creates a main-looper Handler and posts
 * engine creation to it. setLanguage, speak and stop also post their work to that handler, so
 * engine calls and the pending fields are handled on the main thread in the order they were
 * posted. When the engine reports success, the init callback applies pitch, rate and the last
 * requested language, scores and selects a voice, marks the instance ready and speaks the one text
 * queued before then. init must run first, because the other static methods do nothing while no
 * instance exists.
 */
package ixvavan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

public class AndroidTextToSpeech {

    private static final String TAG = "CoreIATTS";

    /**
     * Created once by init; every static entry point returns without effect while it is null.
     */
    private static AndroidTextToSpeech sInstance;
    /**
     * Holds the application context rather than the caller's, so the static reference does not
     * keep an Activity alive; each init call replaces it.
     */
    private static Context sContext;
    /**
     * Main-looper handler that every mutating runnable is posted to, which serialises access to
     * tts, pendingLangBcp47 and pendingSpeak.
     */
    private static Handler sMainHandler;

    private TextToSpeech tts;
    /**
     * Set true only after onInit succeeds and the language has been applied, and set false when
     * init fails.
     */
    private volatile boolean ready = false;
    /**
     * Last requested language tag, applied in onInit, so a setLanguage call made before the engine
     * is ready is kept rather than lost.
     */
    private String pendingLangBcp47 = "es-ES";
    /**
     * Holds a single text: a later speak before readiness overwrites an earlier one, and stop
     * clears it.
     */
    private String pendingSpeak = null;

    /** Tone tuning: slightly lower pitch and a slightly slower speech rate. */
    private static final float PITCH = 0.75f;
    /**
     * Both values are multipliers of the engine's normal 1.0, so 0.92 speaks about 8% slower.
     */
    private static final float RATE  = 0.92f;

    // -----------------------------------------------------------------
    // Init
    // -----------------------------------------------------------------

    public static void init(Context ctx) {
        // A repeat call only refreshes the context; the existing engine is kept and no second
        // creation is posted.
        if (sInstance != null) {
            sContext = ctx.getApplicationContext();
            return;
        }
        sContext = ctx.getApplicationContext();
        sMainHandler = new Handler(Looper.getMainLooper());
        sInstance = new AndroidTextToSpeech();
        // Create the engine on the main thread
        sMainHandler.post(new Runnable() {
            @Override public void run() {
                sInstance.startInit();
            }
        });
    }

    private void startInit() {
        Log.i(TAG, "Initialising TextToSpeech engine...");
        // Prefer the Google TTS engine when it is installed.
        String googleTts = null;
        try {
            // getPackageInfo throws when the package is absent; the catch leaves googleTts null,
            // which selects the default-engine constructor below.
            sContext.getPackageManager().getPackageInfo("com.google.android.tts", 0);
            googleTts = "com.google.android.tts";
            Log.i(TAG, "Using Google TTS engine (has male voices)");
        } catch (Exception e) {
            Log.i(TAG, "Google TTS not installed — using system default engine");
        }
        TextToSpeech.OnInitListener listener = new TextToSpeech.OnInitListener() {
            @Override public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    Log.i(TAG, "TTS engine ready, engine=" + (tts != null ? tts.getDefaultEngine() : "?"));
                    try {
                        // Apply the configured pitch and speech rate.
                        tts.setPitch(PITCH);
                        tts.setSpeechRate(RATE);
                    } catch (Exception e) {
                        Log.w(TAG, "TTS pitch/rate set failed", e);
                    }
                    // applyLanguage also chooses the voice, so the queued utterance spoken below
                    // already uses that locale and voice.
                    applyLanguage(pendingLangBcp47);
                    ready = true;
                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override public void onStart(String id)  {}
                        @Override public void onDone(String id)   {}
                        @Override public void onError(String id) {
                            Log.w(TAG, "TTS error utteranceId=" + id);
                        }
                    });
                    // The queued text is cleared before doSpeak so it cannot be spoken a second
                    // time.
                    if (pendingSpeak != null) {
                        String t = pendingSpeak;
                        pendingSpeak = null;
                        doSpeak(t);
                    }
                } else {
                    Log.e(TAG, "TTS engine init FAILED status=" + status);
                    // Nothing retries creation after a failure: speak keeps queuing into
                    // pendingSpeak and setLanguage only records the tag.
                    ready = false;
                }
            }
        };
        if (googleTts != null) {
            tts = new TextToSpeech(sContext, listener, googleTts);
        } else {
            tts = new TextToSpeech(sContext, listener);
        }
    }

    /**
     * Returns true when the engine accepts the locale; it returns false when tts or the tag is
     * null, or when the locale is missing or unsupported, after switching to the device default
     * locale and choosing a voice for it.
     */
    private boolean applyLanguage(String bcp47) {
        if (tts == null || bcp47 == null) return false;
        java.util.Locale locale;
        // For example "es-ES" yields language "es" and country "ES", which pickMaleVoice uses for
        // matching and the country bonus.
        try { locale = java.util.Locale.forLanguageTag(bcp47); }
        catch (Exception e) { locale = java.util.Locale.getDefault(); }
        int res = tts.setLanguage(locale);
        // Only these two negative results count as failure; any other result, including partial
        // country support, is treated as success.
        if (res == TextToSpeech.LANG_MISSING_DATA
                || res == TextToSpeech.LANG_NOT_SUPPORTED) {
            Log.w(TAG, "TTS locale not supported: " + bcp47
                    + " -> falling back to default");
            try { tts.setLanguage(java.util.Locale.getDefault()); } catch (Exception ignored) {}
            pickMaleVoice(java.util.Locale.getDefault());
            return false;
        }
        Log.i(TAG, "TTS locale set to " + locale.toLanguageTag());
        pickMaleVoice(locale);
        return true;
    }

    /**
     * Choose and apply the best male voice for the requested locale.
     *
     * Scoring strategy (highest score wins):
     *   +100  voice name / features indicate male gender
     *   -50   voice is likely female (name hints / gender features)
     *   +40   voice works offline
     *   +20   high quality offline voice (+15 if network-required)
     *   +5    normal quality voice
     *   +10   locale country matches exactly, otherwise +5
     *   -50   voice is not installed
     */
    private void pickMaleVoice(java.util.Locale target) {
        if (tts == null) return;
        try {
            java.util.Set<android.speech.tts.Voice> voices = tts.getVoices();
            if (voices == null || voices.isEmpty()) {
                Log.w(TAG, "TTS has no available voices to pick from");
                return;
            }

            // Voices may report their language as the two-letter or three-letter code, so both
            // forms are collected for matching.
            String wantLang1 = target.getLanguage();                // "es"
            String wantLang3 = null;
            // getISO3Language throws when no three-letter code exists, in which case the
            // two-letter code is used for both comparisons.
            try { wantLang3 = target.getISO3Language(); } catch (Exception ignored) {}
            if (wantLang3 == null) wantLang3 = wantLang1;
            String wantCountry = target.getCountry();               // "ES" or ""
            Log.d(TAG, "all voices count=" + voices.size()
                    + " wantLang1=" + wantLang1 + " wantLang3=" + wantLang3
                    + " wantCountry=" + wantCountry);

            android.speech.tts.Voice best = null;
            // Starting at the minimum means the first language-matching voice is taken even with a
            // negative score; best stays null only if no voice matches the language or every
            // candidate throws.
            int bestScore = Integer.MIN_VALUE;

            // Worked example for es-ES: an installed offline high-quality voice tagged gender=male
            // in country ES scores 100+40+20+10=170; the same voice tagged female scores
            // -50+40+20+10=20; a network-only high-quality male voice scores 100+15+10=125.
            for (android.speech.tts.Voice v : voices) {
                // A voice that fails while being inspected is skipped.
                try {
                    java.util.Locale vl = v.getLocale();
                    if (vl == null) continue;

                    // Must match language (3-letter or 2-letter).
                    String vLang = vl.getLanguage();
                    boolean langMatch = vLang.equalsIgnoreCase(wantLang1)
                            || vLang.equalsIgnoreCase(wantLang3);
                    if (!langMatch) continue;

                    int score = 0;

                    // --- Male gender detection ---
                    String lowerName = v.getName() != null ? v.getName().toLowerCase(java.util.Locale.US) : "";
                    java.util.Set<String> feats = v.getFeatures();
                    String featGender = null;
                    if (feats != null) {
                        for (String f : feats) {
                            if (f == null) continue;
                            // "gender=" is seven characters, so substring(7) is the value after
                            // the equals sign.
                            if (f.startsWith("gender=")) { featGender = f.substring(7).toLowerCase(java.util.Locale.US); break; }
                        }
                    }

                    boolean isMale = false;
                    if (featGender != null) {
                        // "female" contains "male", so the female check is needed to avoid marking
                        // a female voice as male.
                        isMale = featGender.contains("male") && !featGender.contains("female");
                    }
                    // Name-based heuristics for common male voice names
                    if (!isMale) {
                        // Name heuristics run only when the feature did not already mark the voice
                        // male; a voice can end up both male and female, giving a net +50.
                        isMale = isLikelyMale(lowerName);
                    }

                    boolean isFemale = false;
                    if (featGender != null) {
                        isFemale = featGender.contains("female");
                    }
                    if (!isFemale) {
                        isFemale = isLikelyFemale(lowerName);
                    }

                    if (isMale)   score += 100;
                    if (isFemale) score -= 50;

                    Log.d(TAG, "candidate: name='" + v.getName()
                            + "' locale=" + vl.toLanguageTag()
                            + " q=" + v.getQuality()
                            + " net=" + v.isNetworkConnectionRequired()
                            + " male=" + isMale + " female=" + isFemale
                            + " featGender=" + featGender);

                    // --- Prefer offline voices ---
                    if (!v.isNetworkConnectionRequired()) score += 40;

                    // --- Quality bonus ---
                    int q = v.getQuality();
                    // The comparisons use >=, so voices above QUALITY_HIGH also receive the
                    // high-quality bonus.
                    if (q >= android.speech.tts.Voice.QUALITY_HIGH) score += v.isNetworkConnectionRequired() ? 15 : 20;
                    else if (q >= android.speech.tts.Voice.QUALITY_NORMAL) score += 5;

                    // --- Country match bonus ---
                    if (wantCountry != null && !wantCountry.isEmpty()
                            && wantCountry.equalsIgnoreCase(vl.getCountry())) {
                        // The else branch also pays +5 when no country was requested or the
                        // country differs, so an exact country match wins by only 5.
                        score += 10;
                    } else {
                        // Voice is language-only match (eg "es" without country)
                        // Still acceptable — small bonus either way
                        score += 5;
                    }

                    // --- Penalise voices that are not installed ---
                    if (feats != null && feats.contains("notInstalled")) {
                        score -= 50;
                    }

                    // A strict comparison means ties keep the voice seen first in the set's
                    // iteration order.
                    if (score > bestScore) {
                        bestScore = score;
                        best = v;
                    }
                } catch (Exception ignored) {
                }
            }

            if (best != null) {
                // The result is only logged; if setVoice fails, the engine keeps whatever voice it
                // already had.
                int res = tts.setVoice(best);
                Log.i(TAG, "TTS voice picked: '" + best.getName()
                        + "' locale=" + best.getLocale()
                        + " quality=" + best.getQuality()
                        + " network=" + best.isNetworkConnectionRequired()
                        + " score=" + bestScore
                        + " setVoiceResult=" + res);
            } else {
                Log.w(TAG, "TTS: no suitable male voice found for lang='" + wantLang1 + "' — keeping default");
            }
        } catch (Exception e) {
            Log.e(TAG, "pickMaleVoice failed", e);
        }
    }

    /** Heuristic: male voice names by known identifier patterns. */
    private static boolean isLikelyMale(String name) {
        // Checks are substring tests on a name already lowercased with Locale.US; the first
        // matching rule returns true.
        if (name == null || name.isEmpty()) return false;
        // Explicit gender keywords
        if (name.contains("male") && !name.contains("female")) return true;
        if (name.contains("masculine")) return true;
        // Common male-voice identifier patterns
        if (name.contains("-m-") || name.endsWith("-m") || name.startsWith("m-")) return true;
        // Known male voice IDs
        String[] spanishMaleIds = {"-emd", "-emf", "-sfg", "-iom", "-iol"};
        for (String id : spanishMaleIds) {
            if (name.contains(id)) return true;
        }
        // More known male voice IDs
        String[] frenchMaleIds = {"-gbc", "-rjs"};
        for (String id : frenchMaleIds) {
            if (name.contains(id)) return true;
        }
        String[] englishMaleIds = {"-gbd", "-deb", "-nfh", "-frd", "-frf"};
        for (String id : englishMaleIds) {
            if (name.contains(id)) return true;
        }
        if (name.contains("-itc") || name.contains("-itm")) return true;
        if (name.contains("-yfh") || name.contains("-oda")) return true;
        return false;
    }

    /** Heuristic: female voice names by known identifier patterns. */
    private static boolean isLikelyFemale(String name) {
        // Any single matching keyword, suffix or listed identifier returns true, so one match is
        // enough to apply the -50 penalty.
        if (name == null || name.isEmpty()) return false;
        // Explicit gender keywords
        if (name.contains("female")) return true;
        if (name.contains("feminine")) return true;
        // Common female-voice identifier patterns
        if (name.contains("-f-") || name.endsWith("-f")) return true;
        // Known female voice IDs
        String[] spanishFemaleIds = {"-eea", "-eeb", "-eec", "-eed", "-eee", "-eef"};
        for (String id : spanishFemaleIds) {
            if (name.contains(id)) return true;
        }
        // More known female voice IDs
        String[] englishFemaleIds = {"-ana", "-afb", "-esf", "-gba", "-sfb", "-sfe"};
        for (String id : englishFemaleIds) {
            if (name.contains(id)) return true;
        }
        String[] otherFemaleIds = {
            "-tpc", "-tpd", "-alh", "-afb", "-fra", "-fri",
            "-ita", "-itf", "-nla", "-nlb"
        };
        for (String id : otherFemaleIds) {
            if (name.contains(id)) return true;
        }
        return false;
    }

    // -----------------------------------------------------------------
    // Public API
    // -----------------------------------------------------------------

    public static void setLanguage(String bcp47) {
        // The field write and engine call run in the posted runnable; before the engine is ready
        // the tag is only recorded and is applied later in onInit.
        if (sInstance == null || sMainHandler == null) return;
        sMainHandler.post(new Runnable() {
            @Override public void run() {
                sInstance.pendingLangBcp47 = bcp47;
                if (sInstance.ready) sInstance.applyLanguage(bcp47);
            }
        });
    }

    public static void speak(String text) {
        // Null or empty text is dropped before anything is posted.
        if (sInstance == null || sMainHandler == null || text == null || text.isEmpty()) return;
        sMainHandler.post(new Runnable() {
            @Override public void run() {
                if (sInstance.ready && sInstance.tts != null) {
                    sInstance.doSpeak(text);
                } else {
                    // Replaces any text queued earlier, so only the latest text is spoken once the
                    // engine is ready.
                    sInstance.pendingSpeak = text;
                    Log.i(TAG, "TTS not ready, queued: " + text);
                }
            }
        });
    }

    private void doSpeak(String text) {
        try {
            // QUEUE_ADD appends after speech already queued in the engine instead of interrupting
            // it; the id comes from the clock and appears only in the progress listener's error
            // log.
            tts.speak(text, TextToSpeech.QUEUE_ADD, null,
                    "ixvavan-" + System.currentTimeMillis());
            Log.i(TAG, "TTS speak: " + text);
        } catch (Exception e) {
            Log.e(TAG, "TTS speak failed", e);
        }
    }

    /**
     * Halts engine playback and discards queued text without releasing the engine, so later speak
     * calls still work.
     */
    public static void stop() {
        if (sInstance == null || sMainHandler == null) return;
        sMainHandler.post(new Runnable() {
            @Override public void run() {
                if (sInstance.tts != null) {
                    try { sInstance.tts.stop(); } catch (Exception ignored) {}
                }
                sInstance.pendingSpeak = null;
            }
        });
    }

    public static boolean isReady() {
        // Reads ready from the calling thread; ready is volatile, since it is only written on the
        // main thread.
        return sInstance != null && sInstance.ready;
    }
}
