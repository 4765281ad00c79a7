// Stand-in for ML Kit's barcode-scanner factory, the component that BarcodeScanning.getClient gets
// from MlKitContext; ML Kit ships it under an obfuscated name only, so the stand-in has a
// descriptive one. The scanner it returns decodes each frame for real with ZXing
// (com.google.zxing:core): the options' ML Kit FORMAT_* bits become ZXing's formats (0 = all), and
// each found code is reported with its value, format bit and corner points. ZoomSuggestionOptions
// and "all potential barcodes" have no ZXing counterpart and are not used.
package com.google.mlkit.vision.barcode.internal;

import android.graphics.Point;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import barcode.BarcodeScanner;
import barcode.BarcodeScannerOptions;
import scan.result.BarcodeInfo;

public final class BarcodeScannerFactory {
    /** ZXing's format for ML Kit's FORMAT_* bit 1 << i */
    private static final BarcodeFormat[] FORMATS = {
            BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
            BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
            BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417,
            BarcodeFormat.AZTEC};

    /** a client for the options */
    public BarcodeScanner create(BarcodeScannerOptions options) {
        return new Client(options.getBarcodeFormats());
    }

    private static final class Client implements BarcodeScanner {
        private final MultiFormatReader reader = new MultiFormatReader();
        private boolean closed;

        Client(int mask) {
            EnumSet<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
            for (int i = 0; i < FORMATS.length; i++) {
                if (mask == 0 || (mask & (1 << i)) != 0) formats.add(FORMATS[i]);
            }
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            reader.setHints(hints);
        }

        @Override
        public synchronized Task process(InputImage image) {
            if (closed) return Tasks.forException(new IllegalStateException("scanner closed"));
            int[] size = new int[2];
            byte[] y = upright(image, size);
            List<BarcodeInfo> barcodes = new ArrayList<>();
            try {
                Result r = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                        new PlanarYUVLuminanceSource(y, size[0], size[1], 0, 0, size[0], size[1], false))));
                ResultPoint[] rp = r.getResultPoints() == null ? new ResultPoint[0] : r.getResultPoints();
                Point[] corners = new Point[rp.length];
                for (int i = 0; i < rp.length; i++) corners[i] = new Point((int) rp[i].getX(), (int) rp[i].getY());
                int bit = 1 << java.util.Arrays.asList(FORMATS).indexOf(r.getBarcodeFormat());
                barcodes.add(new BarcodeInfo(new BarcodeSource(bit, r.getText(), corners), null));
            } catch (ReaderException e) {
                // no code in this frame: an empty list, as ML Kit reports it
            } finally {
                reader.reset();
            }
            return Tasks.forResult(barcodes);
        }

        /** The luminance turned by the image's rotation; size gets the upright width and height. */
        private static byte[] upright(InputImage image, int[] size) {
            int w = image.width, h = image.height, rot = ((image.rotationDegrees % 360) + 360) % 360;
            boolean swap = rot == 90 || rot == 270;
            size[0] = swap ? h : w;
            size[1] = swap ? w : h;
            if (rot == 0) return image.luminance;
            byte[] out = new byte[w * h];
            for (int row = 0; row < h; row++) {
                for (int col = 0; col < w; col++) {
                    int x, yy;
                    if (rot == 90) { x = h - 1 - row; yy = col; }
                    else if (rot == 180) { x = w - 1 - col; yy = h - 1 - row; }
                    else { x = row; yy = w - 1 - col; }
                    out[yy * size[0] + x] = image.luminance[row * w + col];
                }
            }
            return out;
        }

        @Override
        public synchronized void close() {
            closed = true;
        }
    }
}
