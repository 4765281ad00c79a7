// Stand-in for CameraX's Camera (obfuscated y.i_2) with its CameraInfo, ZoomState and
// CameraControl, and for the camera device itself: there is no camera here, so a run or a test
// hands the camera frames (e.g. a picture of a barcode) with supply(). Each frame goes to the
// bound preview and, through its ImageAnalysis, to the analyzer. Zoom and torch keep the state
// CameraControl sets; closing the camera (unbindAll) resets them.
package y;

import android.graphics.Bitmap;

public final class i_2 {
    /** the one camera of the stand-in device */
    public static final i_2 device = new i_2();

    public static final float MAX_ZOOM = 8f, MIN_ZOOM = 1f;
    private final Info info = new Info();
    private final Control control = new Control();
    private float zoomRatio = MIN_ZOOM;
    public boolean torchOn;
    h0_2 preview;
    androidx.camera.core.f_2 analysis;

    private i_2() {
    }

    /** hands one camera frame to the bound use cases; null is a frame whose image is gone */
    public void supply(Bitmap frame) {
        h0_2 p = preview;
        if (p != null && p.surfaceProvider != null && frame != null) p.surfaceProvider.show(frame);
        androidx.camera.core.f_2 a = analysis;
        if (a != null) a.offer(frame);
    }

    public void bind(Object useCase) {
        if (useCase instanceof h0_2) preview = (h0_2) useCase;
        if (useCase instanceof androidx.camera.core.f_2) analysis = (androidx.camera.core.f_2) useCase;
    }

    public void unbind(Object useCase) {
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

    /** getCameraInfo */
    public Info b() {
        return info;
    }

    /** getCameraControl */
    public Control l() {
        return control;
    }

    /** CameraInfo */
    public final class Info {
        /** hasFlashUnit */
        public boolean m() {
            return true;
        }

        /** getZoomState (LiveData) */
        public ZoomData i() {
            return new ZoomData();
        }

        /** the camera's state, which applyZoom checks before zooming */
        public State a() {
            return new State();
        }
    }

    /** LiveData<ZoomState> */
    public final class ZoomData {
        /** getValue */
        public ZoomState e() {
            return new ZoomState(zoomRatio);
        }
    }

    /** ZoomState */
    public static final class ZoomState {
        private final float ratio;

        ZoomState(float ratio) {
            this.ratio = ratio;
        }

        /** getMaxZoomRatio */
        public float a() {
            return MAX_ZOOM;
        }

        /** getMinZoomRatio */
        public float d() {
            return MIN_ZOOM;
        }

        /** getZoomRatio */
        public float b() {
            return ratio;
        }
    }

    public final class State {
        /** open: a use case is bound */
        public boolean h() {
            return preview != null || analysis != null;
        }
    }

    /** CameraControl */
    public final class Control {
        /** enableTorch */
        public void h(boolean on) {
            torchOn = on;
        }

        /** setZoomRatio */
        public void b(float ratio) {
            if (ratio < MIN_ZOOM || ratio > MAX_ZOOM) throw new IllegalArgumentException("zoom " + ratio);
            zoomRatio = ratio;
        }
    }
}
