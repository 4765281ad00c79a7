package barcode;

import com.google.android.gms.common.internal.Preconditions;

import com.google.mlkit.common.sdkinternal.MlKitContext;

import com.google.mlkit.vision.barcode.internal.BarcodeScannerFactory;

/**
 * Entry point for barcode-scanning functionality.
 */
public abstract class BarcodeScanning {

    /**
     * Returns a {@link BarcodeScanner} for the given options.
     */
    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        // The options check runs first, so a bad argument fails before any client lookup.
        Preconditions.checkNotNull(options, "You must provide a valid BarcodeScannerOptions.");
        return MlKitContext.getInstance().get(BarcodeScannerFactory.class).create(options);
    }
}
