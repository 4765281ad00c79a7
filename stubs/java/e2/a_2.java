// Stand-in for ML Kit's Barcode (obfuscated e2.a_2). scan.result.BarcodeInfo is the same library
// class under its readable name, so this one is BarcodeInfo with the two members the scanner
// activity calls.
package e2;

import scan.result.BarcodeInfo;

public class a_2 extends BarcodeInfo {
    public a_2(f2.a_2 source) {
        super(source, null);
    }

    /** the value */
    public String b() {
        return getDisplayValue();
    }

    /** getFormat */
    public int c() {
        return getFormat();
    }
}
