/*
 * Adapts a CameraX image analyzer to activity_barcodescanner: each frame passed to analyze is
 * forwarded, with the stored scanner, to its static analyze method.
 */
package app.pantry;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import de.ixledex.Vorrat.activity_barcodescanner;

public final class BarcodeAnalyzer implements ImageAnalysis.Analyzer {
    public final activity_barcodescanner scanner;

    public BarcodeAnalyzer(activity_barcodescanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void analyze(ImageProxy image) {
        activity_barcodescanner.analyze(scanner, image);
    }

}
