/*
 * Holds the fixed settings a scanner is built from: a format bitmask, a flag for all potential
 * barcodes, an executor and zoom suggestion options. Instances come from the nested builder, whose
 * build passes its fields to the package-private constructor. equals and hashCode use all four
 * values, so options with equal fields compare equal.
 */
package barcode;

import com.google.android.gms.common.internal.Objects;

import java.util.concurrent.Executor;

/**
 * Barcode detector options.
 */
public class BarcodeScannerOptions {
    /**
     * Bit flags of the accepted formats, combined with OR; 0 when the builder was never given
     * formats.
     */
    private final int formats;
    private final boolean enableAllPotentialBarcodes;
    /**
     * Compared with equals in equals; the builder has no setter for it, so options from build
     * carry null.
     */
    private final Executor executor;
    private final ZoomSuggestionOptions zoomSuggestionOptions;

    BarcodeScannerOptions(
            int barcodeFormats, boolean enableAllPotentialBarcodes, Executor executor,
            ZoomSuggestionOptions zoomSuggestionOptions
    ) {
        formats = barcodeFormats;
        this.enableAllPotentialBarcodes = enableAllPotentialBarcodes;
        this.executor = executor;
        this.zoomSuggestionOptions = zoomSuggestionOptions;
    }

    /**
     * Returns the supported barcode formats.
     */
    public final int getBarcodeFormats() {
        return this.formats;
    }

    public final ZoomSuggestionOptions getZoomSuggestionOptions() {
        return this.zoomSuggestionOptions;
    }

    /**
     * Returns the executor.
     */
    public final Executor getExecutor() {
        return this.executor;
    }

    /**
     * Returns the set flag for enabling all potential barcodes.
     */
    public final boolean isEnableAllPotentialBarcodes() {
        return this.enableAllPotentialBarcodes;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof BarcodeScannerOptions)) {
            return false;
        }
        BarcodeScannerOptions barcodeScannerOptions = (BarcodeScannerOptions) object;
        // Primitive fields compare by value; executor and zoom options go through Objects.equal,
        // which accepts null on either side.
        return this.formats == barcodeScannerOptions.formats
                && this.enableAllPotentialBarcodes == barcodeScannerOptions.enableAllPotentialBarcodes
                && Objects.equal(this.executor, barcodeScannerOptions.executor)
                && Objects.equal(this.zoomSuggestionOptions, barcodeScannerOptions.zoomSuggestionOptions);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal options hash alike.
        return Objects.hashCode(this.formats, this.enableAllPotentialBarcodes, this.executor, this.zoomSuggestionOptions);
    }

    /**
     * Builder for creating the {@link BarcodeScannerOptions}.
     */
    public static class BarcodeScannerOptionsBuilder {
        private int formats = 0;
        private boolean enableAllPotentialBarcodes;
        private Executor executor;
        private ZoomSuggestionOptions zoomSuggestionOptions;

        /**
         * Sets the supported barcode formats.
         */
        public BarcodeScannerOptionsBuilder  setBarcodeFormats(
                int barcodeFormat, int ... barcodeFormats
        ) {
            // The first format replaces any earlier value and the rest are ORed in: formats 32,
            // 256 and 64 give 352.
            this.formats = barcodeFormat;
            // The array is null only if a caller passes an explicit null; with no extra formats it
            // is empty and the loop does nothing.
            if (barcodeFormats != null) {
                for (int i = 0; i < barcodeFormats.length; i++) {
                    this.formats = barcodeFormats[i] | this.formats;
                }
            }
            return this;
        }

        /**
         * Sets the flag for enabling all potential barcodes.
         */
        public BarcodeScannerOptionsBuilder enableAllPotentialBarcodes() {
            // Once set, the builder offers no way to clear the flag.
            this.enableAllPotentialBarcodes = true;
            return this;
        }

        public BarcodeScannerOptionsBuilder setZoomSuggestionOptions(
                ZoomSuggestionOptions options
        ) {
            this.zoomSuggestionOptions = options;
            return this;
        }

        /**
         * Creates a new instance of {@link BarcodeScannerOptions} based on all the parameters set.
         */
        public BarcodeScannerOptions build() {
            return new BarcodeScannerOptions(
                    formats, enableAllPotentialBarcodes, executor, zoomSuggestionOptions
            );
        }
    }
}
