// Stand-in for CameraX's ImageAnalysis under its own name (BarcodeAnalyzer implements
// ImageAnalysis.Analyzer); the class itself is f_2, the name the scanner activity uses.
package androidx.camera.core;

public abstract class ImageAnalysis extends f_2 {
    private ImageAnalysis() {
        super();
    }
}
