// Stand-in for CameraX's CameraInfo, what Camera.getCameraInfo and
// ProcessCameraProvider.getCameraInfo give: flash unit, zoom state and camera state.
package androidx.camera.core;

import androidx.lifecycle.LiveData;

public interface CameraInfo {
    boolean hasFlashUnit();

    LiveData<ZoomState> getZoomState();

    LiveData<CameraState> getCameraState();
}
