/*
 * Checks TopParser's framing by feeding a stream one character at a time and collecting every
 * frame it returns. The leading "xx" yields nothing, and the three frames must come back whole, in
 * order and exactly as sent.
 */
package com.galbedex.rcsdk.internal.payload;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TopParserTest {

    /**
     * parseChar returns null until a frame completes, so only the non-null results are kept.
     */
    private static List<String> parse(String stream) {
        TopParser parser = new TopParser();
        List<String> frames = new ArrayList<>();
        for (char c : stream.toCharArray()) {
            String frame = parser.parseChar(c);
            if (frame != null) frames.add(frame);
        }
        return frames;
    }

    @Test
    public void framesComeBackAsReceivedWithOrWithoutData() {
        String withData = "#TPUD2rDZM0A3F";
        String zeroLength = "#TPUD0wRSTK5";
        String next = "#tpUD1rVER7Z9";
        assertEquals(List.of(withData, zeroLength, next), parse("xx" + withData + zeroLength + next));
    }
}
