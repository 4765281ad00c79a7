// Stand-in for CameraX's CameraControl (Camera.getCameraControl): torch and zoom. The stand-in
// returns nothing where CameraX returns a ListenableFuture, and throws at once for a zoom ratio
// outside the camera's range.
package androidx.camera.core;

public interface CameraControl {
    void enableTorch(boolean torch);

    void setZoomRatio(float ratio);
}
