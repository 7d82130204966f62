package ixvavan;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/** The bridges keep their state in statics, which Robolectric keeps between tests: start afresh. */
final class Statics {

    /**
     * Collections and maps are emptied in place, so a final one keeps its object; booleans become
     * false, longs 0 and other references null. Strings, ints and other primitives keep their
     * values.
     */
    static void reset(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                Object v = f.get(null);
                // Robolectric drops the final modifier of the classes it instruments.
                if (v instanceof Collection) {
                    ((Collection<?>) v).clear();
                } else if (v instanceof Map) {
                    ((Map<?, ?>) v).clear();
                } else if (f.getType() == boolean.class) {
                    f.setBoolean(null, false);
                } else if (f.getType() == long.class) {
                    f.setLong(null, 0L);
                } else if (!f.getType().isPrimitive() && f.getType() != String.class) {
                    f.set(null, null);
                }
            }
        }
    }
}
