// Part of the host's stand-in for the app's C++ side: the log of the native callbacks that the
// bridges made, which the receivers (Robolectric shadows of the bridges) record and print.
package host;

import java.util.ArrayList;
import java.util.List;

public final class Natives {

    public static final List<String> calls = new ArrayList<>();

    static void record(String call) {
        calls.add(call);
        System.out.println("[native] " + call);
    }

    public static String last() {
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }
}
