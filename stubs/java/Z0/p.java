// Stand-in for Play services' Preconditions (obfuscated Z0.p): the null checks that
// barcode.BarcodeScanning and scan.result.BarcodeInfo call.
package Z0;

public final class p {
    /** checkNotNull(reference) */
    public static <T> T k(T reference) {
        if (reference == null) throw new NullPointerException("null reference");
        return reference;
    }

    /** checkNotNull(reference, errorMessage) */
    public static <T> T l(T reference, Object errorMessage) {
        if (reference == null) throw new NullPointerException(String.valueOf(errorMessage));
        return reference;
    }
}
