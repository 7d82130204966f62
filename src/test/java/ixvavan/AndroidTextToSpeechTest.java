/*
 * Tests AndroidTextToSpeech, a static wrapper over the platform TextToSpeech, against
 * Robolectric's shadow engine. Each test resets the class's statics and initialises it with a new
 * activity. The shadow never reports init on its own, so engineReady fires the listener by hand,
 * and the main looper is idled so posted work lands before each assertion.
 */
package ixvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class AndroidTextToSpeechTest {

    @Before
    public void init() throws Exception {
        Statics.reset(AndroidTextToSpeech.class);
        AndroidTextToSpeech.init(Robolectric.buildActivity(IxvaVanActivity.class).setup().get());
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowTextToSpeech engine() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    /**
     * Delivers onInit with the given status, as the platform would after engine startup, then
     * idles so anything that posts runs.
     */
    private static void engineReady(int status) {
        engine().getOnInitListener().onInit(status);
        idle();
    }

    @Test
    public void keepsTheLastTextUntilTheEngineIsReady() {
        // Two texts before readiness leave only the second pending; once the engine is ready,
        // exactly "second" is spoken.
        AndroidTextToSpeech.speak("first");
        AndroidTextToSpeech.speak("second");
        idle();
        assertFalse(AndroidTextToSpeech.isReady());
        assertTrue(engine().getSpokenTextList().isEmpty());

        engineReady(TextToSpeech.SUCCESS);
        assertTrue(AndroidTextToSpeech.isReady());
        assertEquals(List.of("second"), engine().getSpokenTextList());

        // Empty and null texts are ignored. Speech after readiness uses QUEUE_ADD instead of
        // flushing, so "third" follows "second".
        AndroidTextToSpeech.speak("third");
        AndroidTextToSpeech.speak("");
        AndroidTextToSpeech.speak(null);
        idle();
        assertEquals(List.of("second", "third"), engine().getSpokenTextList());
        assertEquals(TextToSpeech.QUEUE_ADD, engine().getQueueMode());
    }

    @Test
    public void stopDropsTheQueuedTextAndAFailedEngineSpeaksNothing() throws Exception {
        // stop before readiness discards the held text, so a later SUCCESS speaks nothing.
        AndroidTextToSpeech.speak("dropped");
        AndroidTextToSpeech.stop();
        idle();
        engineReady(TextToSpeech.SUCCESS);
        assertTrue(engine().getSpokenTextList().isEmpty());

        // After a reset, a second init gives a new engine. An ERROR status keeps isReady false and
        // never speaks the held text.
        Statics.reset(AndroidTextToSpeech.class);
        AndroidTextToSpeech.init(Robolectric.buildActivity(IxvaVanActivity.class).setup().get());
        idle();
        AndroidTextToSpeech.speak("never");
        engineReady(TextToSpeech.ERROR);
        assertFalse(AndroidTextToSpeech.isReady());
        assertTrue(engine().getSpokenTextList().isEmpty());
    }

    @Test
    public void usesTheLanguageSetAndPicksAMaleVoice() {
        // The Voice arguments are name, locale, quality, latency, network required and features.
        // Only the male voice carries "gender=male", and it wins over the higher-quality female
        // voice and the network-only one. A language change after readiness switches the voice at
        // once.
        Locale fr = Locale.forLanguageTag("fr-FR");
        ShadowTextToSpeech.addLanguageAvailability(fr);
        ShadowTextToSpeech.addLanguageAvailability(Locale.forLanguageTag("es-ES"));
        Voice female = new Voice("fr-fr-x-fra-local", fr, Voice.QUALITY_HIGH, 0, false, Set.of());
        Voice male = new Voice("fr-fr-x-vlf", fr, Voice.QUALITY_NORMAL, 0, false, Set.of("gender=male"));
        Voice online = new Voice("fr-fr-x-frd-network", fr, Voice.QUALITY_HIGH, 0, true, Set.of());
        Voice spanish = new Voice("es-es-x-eea-local", Locale.forLanguageTag("es-ES"),
            Voice.QUALITY_HIGH, 0, false, Set.of());
        for (Voice v : new Voice[] {female, male, online, spanish}) ShadowTextToSpeech.addVoice(v);

        AndroidTextToSpeech.setLanguage("fr-FR");
        idle();
        engineReady(TextToSpeech.SUCCESS);
        assertEquals(fr, engine().getCurrentLanguage());
        assertEquals("male and offline beats female or online", male, engine().getCurrentVoice());

        AndroidTextToSpeech.setLanguage("es-ES");
        idle();
        assertEquals(spanish, engine().getCurrentVoice());
    }
}
