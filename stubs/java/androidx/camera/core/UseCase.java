// Stand-in for CameraX's UseCase: what ProcessCameraProvider binds to the camera (Preview,
// ImageAnalysis).
package androidx.camera.core;

public abstract class UseCase {
    UseCase() {
    }
}
