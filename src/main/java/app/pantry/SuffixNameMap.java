/*
 * storeAndStrip and get share two parallel arrays that grow in steps of five. Only names that
 * carried a suffix are stored, and get falls back to the name passed in.
 */
package app.pantry;

import java.util.Arrays;

/*
    Remembers full names (with a numeric "_N" suffix) by key and hands out the names with the suffix stripped off

 */

public class SuffixNameMap {
    private int[] keys = null;
    private String[] values = null;
    /**
     * Index of the last used slot; -1 means empty, which also keeps get from touching the
     * still-null arrays.
     */
    private int size = -1;

    /**
     * Returns "" rather than the input when no suffix matches, e.g. "Milk_12" → "Milk" but "Milk"
     * → ""; at least one character must precede the '_'.
     */
    public static String stripSuffix(String nameIn) {
        int len = nameIn.length();
        if (len > 2) {
            char c = nameIn.charAt(len - 1);
            if (c >= '0' && c <= '9') {
                c = nameIn.charAt(len - 2);
                if (c == '_') return nameIn.substring(0, len - 2);
                if (len > 3 && c >= '0' && c <= '9') {
                    c = nameIn.charAt(len - 3);
                    if (c == '_') return nameIn.substring(0, len - 3);
                    if (len > 4 && c >= '0' && c <= '9') {
                        if (nameIn.charAt(len - 4) == '_')
                            return nameIn.substring(0, len - 4);
                    }
                }
            }
        }
        return "";
    }
    /**
     * An existing key gets its name replaced; otherwise the entry is appended, and the arrays grow
     * by five when full, e.g. the sixth entry enlarges them from 5 to 10 slots.
     */
    private String remember(int key, String nameIn, String stripped) {
        if (values == null) {
            values = new String[5];
            keys = new int[5];
        } else {
            for (int slot = 0; slot <= size; slot++) {
                // key already known: replace the stored name
                if (keys[slot] == key) {
                    // update name
                    values[slot] = nameIn;
                    return stripped;
                }
            }
        }
        if (++size >= values.length) {
            int lx = size + 5;
            values = Arrays.copyOf(values, lx);
            keys = Arrays.copyOf(keys, lx);
        }
        values[size] = nameIn;
        keys[size] = key;
        return stripped;
    }
    /**
     * Names without a suffix are returned unchanged and are not stored.
     */
    public String storeAndStrip(int key, String nameIn) {
        String name = stripSuffix(nameIn);
        return name.isEmpty() ? nameIn : remember(key, nameIn, name);
    }
    public String get(int key, String nameIn) {
        for (int slot = 0; slot <= size; slot++) {
            if (keys[slot] == key) return values[slot];
        }
        return nameIn;
    }
}
