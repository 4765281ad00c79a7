package barcode;

import Z0.p;

import b2.i_2;

import g2.g_2;

/**
 * Entry point for barcode-scanning functionality.
 */
public abstract class BarcodeScanning {

    /**
     * Returns a {@link BarcodeScanner} for the given options.
     */
    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        // The options check runs first, so a bad argument fails before any client lookup.
        p.l(options, "You must provide a valid BarcodeScannerOptions.");
        return i_2.c().a(g_2.class).a(options);
    }
}
