/*
 * Reassembles text frames from a stream fed one character at a time, and pulls three signed 16-bit
 * values out of a finished frame. parseChar steps a state machine through a three-character
 * header, two address characters, one hex length digit, a control character, three command
 * characters, the data characters and two CRC characters. Each part is kept in instance fields
 * until the last CRC character arrives; the parts are then joined into one string and the parser
 * starts over. A header mismatch or a non-hex length digit drops the partial frame. The static
 * getGACData reads hex groups starting at index 10 of such a string, where the data section
 * begins.
 */
package com.galbedex.rcsdk.internal.payload;

public class TopParser {
    public static final String TAG = "TopParser";
    public static final boolean isDebug  = false;

    /**
     * Each state names the part the next character will fill, not the part already received;
     * GOT_HEADER_1 is the idle state that hunts for a frame start.
     */
    public enum ParseState {
        SKY_PARSE_STATE_GOT_HEADER_1,
        SKY_PARSE_STATE_GOT_HEADER_2,
        SKY_PARSE_STATE_GOT_HEADER_3,
        SKY_PARSE_STATE_GOT_ADDR_1,
        SKY_PARSE_STATE_GOT_ADDR_2,
        SKY_PARSE_STATE_GOT_LENGTH,
        SKY_PARSE_STATE_GOT_CONTROL,
        SKY_PARSE_STATE_GOT_CMD_1,
        SKY_PARSE_STATE_GOT_CMD_2,
        SKY_PARSE_STATE_GOT_CMD_3,
        SKY_PARSE_STATE_GOT_DATA,
        SKY_PARSE_STATE_GOT_CRC_1,
        SKY_PARSE_STATE_GOT_CRC_2,
    }


    /**
     * Frames start with HEADER_1. The second header position accepts HEADER_2 or HEADER_2_, and
     * the third accepts HEADER_3 or HEADER_3_.
     */
    public static final char HEADER_1 = (char) 0x23;
    public static final char HEADER_2 = (char) 0x74;
    public static final char HEADER_3 = (char) 0x70;
    public static final char HEADER_2_ = (char) 0x54;
    public static final char HEADER_3_ = (char) 0x50;


    /**
     * All parsing progress is held in these instance fields between calls, so each character
     * stream needs its own TopParser, and characters from different streams must not be
     * interleaved.
     */
    private ParseState state = ParseState.SKY_PARSE_STATE_GOT_HEADER_1;

    private char[] header = new char[3];
    private char[] addr = new char[2];

    /**
     * The raw length digit is kept so the returned frame echoes it exactly, for example a
     * lowercase 'c' rather than 'C'.
     */
    private char len_char;

    private char control;

    private char[] cmd = new char[3];
    private int data_count;
    /**
     * A new array of exactly len characters is allocated for each frame that has data.
     */
    private char[] data;
    private char[] crc = new char[2];

    /**
     * The number of data characters, 0 to 15, taken from the single length digit.
     */
    private int len;


    public static int[] getGACData(String str){
        try {
            int[] result = new int[3];
            // In a parseChar frame the data starts at index 10, after 3 header, 2 address, 1
            // length, 1 control and 3 command characters. The string must be at least 22
            // characters long, or substring throws and the method returns null.
            String payload = str.substring(10, 22);
            // The cast to short makes the result signed: "FFFF" parses to 65535 and becomes -1,
            // while "7FFF" stays 32767.
            result[0] = (short)Integer.parseInt(payload.substring(0, 4), 16);
            result[1] = (short)Integer.parseInt(payload.substring(4, 8), 16);
            result[2] = (short)Integer.parseInt(payload.substring(8, 12), 16);
            return result;
        } catch (Exception e) {
            // A null string, a short string or non-hex digits all end here, so callers must check
            // for null.
            return null;
        }
    }

    /**
     * Only the state and counters are cleared; the header, address, command and CRC arrays keep
     * their old contents until the next frame overwrites them.
     */
    private void resetState() {
        state = ParseState.SKY_PARSE_STATE_GOT_HEADER_1;
        len = 0;
        data_count = 0;
    }

    // Feeds one character into the frame parser; returns the whole frame once its last CRC character arrives, else null.
    public String parseChar(char c) {
        switch (state) {
            case SKY_PARSE_STATE_GOT_HEADER_1:
                // Any other character is dropped without a state change, so noise between frames
                // is skipped.
                if (c == HEADER_1) {
                    header[0] = c;
                    state = ParseState.SKY_PARSE_STATE_GOT_HEADER_2;
                }
                break;
            case SKY_PARSE_STATE_GOT_HEADER_2:
                if (c == HEADER_2 || c == HEADER_2_) {
                    header[1] = c;
                    state = ParseState.SKY_PARSE_STATE_GOT_HEADER_3;
                } else {
                    // The rejected character is not tested again as a new HEADER_1. For example,
                    // with input "##tp", the first '#' is accepted, the second '#' fails here, and
                    // 't' is then dropped while hunting, so that frame is lost.
                    resetState();
                    print("打断 SKY_PARSE_STATE_GOT_HEADER_2");
                }
                break;
            case SKY_PARSE_STATE_GOT_HEADER_3:
                if (c == HEADER_3 || c == HEADER_3_) {
                    header[2] = c;
                    state = ParseState.SKY_PARSE_STATE_GOT_ADDR_1;
                } else {
                    resetState();
                    print("打断 SKY_PARSE_STATE_GOT_HEADER_3");
                }
                break;
            case SKY_PARSE_STATE_GOT_ADDR_1:
                // Address, control and command characters are stored without any check.
                addr[0] = c;
                state = ParseState.SKY_PARSE_STATE_GOT_ADDR_2;
                break;
            case SKY_PARSE_STATE_GOT_ADDR_2:
                addr[1] = c;
                state = ParseState.SKY_PARSE_STATE_GOT_LENGTH;
                break;
            case SKY_PARSE_STATE_GOT_LENGTH:
                try {
                    // One hex digit gives 0 to 15, so 'C' gives 12 data characters. A character
                    // such as 'G' throws and resets the parser.
                    len = Integer.parseInt(String.valueOf(c), 16);
                    len_char = c;
                    state = ParseState.SKY_PARSE_STATE_GOT_CONTROL;
                }catch (NumberFormatException ex){
                    resetState();
                    print("打断 SKY_PARSE_STATE_GOT_LENGTH "+c);
                }
                break;
            case SKY_PARSE_STATE_GOT_CONTROL:
                control = c;
                state = ParseState.SKY_PARSE_STATE_GOT_CMD_1;
                break;
            case SKY_PARSE_STATE_GOT_CMD_1:
                cmd[0] = c;
                state = ParseState.SKY_PARSE_STATE_GOT_CMD_2;
                break;
            case SKY_PARSE_STATE_GOT_CMD_2:
                cmd[1] = c;
                state = ParseState.SKY_PARSE_STATE_GOT_CMD_3;
                break;
            case SKY_PARSE_STATE_GOT_CMD_3:
                cmd[2] = c;
                // A zero-length frame has no data, so its CRC starts at the next character.
                state = len > 0 ? ParseState.SKY_PARSE_STATE_GOT_DATA : ParseState.SKY_PARSE_STATE_GOT_CRC_1;
                break;
            case SKY_PARSE_STATE_GOT_DATA:
                // Only frames with data reach this state.
                if (data_count == 0) {
                    data = new char[len];
                }
                data[data_count] = c;
                data_count++;
                // The count stops after exactly len characters, and the next character becomes the
                // first CRC character.
                if (data_count >= len) {
                    state = ParseState.SKY_PARSE_STATE_GOT_CRC_1;
                }

                break;
            case SKY_PARSE_STATE_GOT_CRC_1:
                // The CRC characters are stored as received and are not compared with the frame
                // contents.
                crc[0] = c;
                state = ParseState.SKY_PARSE_STATE_GOT_CRC_2;
                break;
            case SKY_PARSE_STATE_GOT_CRC_2:
                crc[1] = c;
                // The result is 12 + len characters long; for example, length digit 'C' gives a
                // 24-character frame.
                StringBuilder builder_result = new StringBuilder();
                builder_result.append(header[0]);
                builder_result.append(header[1]);
                builder_result.append(header[2]);

                builder_result.append(addr[0]);
                builder_result.append(addr[1]);

                builder_result.append(len_char);

                builder_result.append(control);

                builder_result.append(cmd[0]);
                builder_result.append(cmd[1]);
                builder_result.append(cmd[2]);

                // Data is appended from the whole buffer, which is only filled during the data
                // state. A zero-length frame appends none, whatever an earlier frame left there.
                if (data != null && len>0){
                    for (int i=0;i<data.length; i++){
                        builder_result.append(data[i]);
                    }
                }
                builder_result.append(crc[0]);
                builder_result.append(crc[1]);
                state = ParseState.SKY_PARSE_STATE_GOT_HEADER_1;
                // The reset comes before the return so that the next call starts hunting for
                // HEADER_1.
                resetState();
                return builder_result.toString();
            default:

                break;
        }


        return null;
    }

    /**
     * Messages are discarded, so the reset points produce no output.
     */
    private void print(String s){
    }
}
