// Stand-in for CameraX's Camera with its CameraInfo, ZoomState, CameraState and CameraControl, and
// for the camera device itself: there is no camera here, so a run or a test hands the camera frames
// (e.g. a picture of a barcode) with Camera.device.supply(). Each frame goes to the bound preview
// and, through its ImageAnalysis, to the analyzer. Zoom and torch keep the state CameraControl
// sets; closing the camera (unbindAll) resets them.
package androidx.camera.core;

import android.graphics.Bitmap;

import androidx.lifecycle.LiveData;

public final class Camera {
    /** the one camera of the stand-in device */
    public static final Camera device = new Camera();

    public static final float MAX_ZOOM = 8f, MIN_ZOOM = 1f;
    private final Info info = new Info();
    private final Control control = new Control();
    private float zoomRatio = MIN_ZOOM;
    public boolean torchOn;
    Preview preview;
    ImageAnalysis analysis;

    private Camera() {
    }

    /** hands one camera frame to the bound use cases; null is a frame whose image is gone */
    public void supply(Bitmap frame) {
        Preview p = preview;
        if (p != null && p.surfaceProvider != null && frame != null) p.surfaceProvider.show(frame);
        ImageAnalysis a = analysis;
        if (a != null) a.offer(frame);
    }

    public void bind(UseCase useCase) {
        if (useCase instanceof Preview) preview = (Preview) useCase;
        if (useCase instanceof ImageAnalysis) analysis = (ImageAnalysis) useCase;
    }

    public void unbind(UseCase useCase) {
        if (useCase == preview) preview = null;
        if (useCase == analysis) analysis = null;
        if (preview == null && analysis == null) unbindAll();
    }

    /** closes the camera: no use cases, torch off, no zoom */
    public void unbindAll() {
        preview = null;
        analysis = null;
        torchOn = false;
        zoomRatio = MIN_ZOOM;
    }

    public CameraInfo getCameraInfo() {
        return info;
    }

    public CameraControl getCameraControl() {
        return control;
    }

    private final class Info implements CameraInfo {
        @Override
        public boolean hasFlashUnit() {
            return true;
        }

        @Override
        public LiveData<ZoomState> getZoomState() {
            return new ZoomData();
        }

        /** the camera's state, which applyZoom checks before zooming */
        @Override
        public LiveData<CameraState> getCameraState() {
            return new StateData();
        }
    }

    /** the zoom state when its value is read */
    private final class ZoomData extends LiveData<ZoomState> {
        @Override
        public ZoomState getValue() {
            return new Zoom(zoomRatio);
        }
    }

    private static final class Zoom implements ZoomState {
        private final float ratio;

        Zoom(float ratio) {
            this.ratio = ratio;
        }

        @Override
        public float getMaxZoomRatio() {
            return MAX_ZOOM;
        }

        @Override
        public float getMinZoomRatio() {
            return MIN_ZOOM;
        }

        @Override
        public float getZoomRatio() {
            return ratio;
        }
    }

    /** the camera's state when its value is read */
    private final class StateData extends LiveData<CameraState> {
        /** open: a use case is bound */
        @Override
        public CameraState getValue() {
            return CameraState.create(preview != null || analysis != null
                    ? CameraState.Type.OPEN : CameraState.Type.CLOSED);
        }
    }

    private final class Control implements CameraControl {
        @Override
        public void enableTorch(boolean on) {
            torchOn = on;
        }

        @Override
        public void setZoomRatio(float ratio) {
            if (ratio < MIN_ZOOM || ratio > MAX_ZOOM) throw new IllegalArgumentException("zoom " + ratio);
            zoomRatio = ratio;
        }
    }
}
