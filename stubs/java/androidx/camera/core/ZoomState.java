// Stand-in for CameraX's ZoomState, the value of CameraInfo.getZoomState.
package androidx.camera.core;

public interface ZoomState {
    float getZoomRatio();

    float getMaxZoomRatio();

    float getMinZoomRatio();
}
