// Stand-in for CameraX's CameraSelector and its Builder. The stand-in device has one camera, which
// serves either lens facing.
package androidx.camera.core;

public final class CameraSelector {
    private CameraSelector() {
    }

    public static final class Builder {
        /** 1 back, 0 front */
        public Builder requireLensFacing(int lensFacing) {
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector();
        }
    }
}
