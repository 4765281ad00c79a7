// Stand-in for CameraX's ImageProxy under its own name (BarcodeAnalyzer receives it); the class
// itself is n_2, the name the scanner activity uses.
package androidx.camera.core;

import android.graphics.Bitmap;

public final class ImageProxy extends n_2 {
    ImageProxy(Bitmap frame, Runnable onClose) {
        super(frame, onClose);
    }
}
