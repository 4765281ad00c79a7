// Stand-in for CameraX's Preview use case and its Builder: the stand-in camera shows each frame it
// is handed on the preview's surface provider (the PreviewView).
package androidx.camera.core;

import android.graphics.Bitmap;

public final class Preview extends UseCase {
    public interface SurfaceProvider {
        void show(Bitmap frame);
    }

    SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider provider) {
        surfaceProvider = provider;
    }

    public static final class Builder {
        /** frames come upright */
        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Preview build() {
            return new Preview();
        }
    }
}
