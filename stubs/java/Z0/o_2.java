// Stand-in for Play services' Objects helper (obfuscated Z0.o_2): equal and hashCode, as the
// barcode options classes call them.
package Z0;

import java.util.Arrays;

public final class o_2 {
    /** equal(a, b) */
    public static boolean a(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** hashCode(objects...) */
    public static int b(Object... objects) {
        return Arrays.hashCode(objects);
    }
}
