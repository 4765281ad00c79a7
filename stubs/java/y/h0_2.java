// Stand-in for CameraX's Preview use case (obfuscated y.h0_2) and its Builder (a_2): the stand-in
// camera shows each frame it is handed on the preview's surface provider (the PreviewView).
package y;

import android.graphics.Bitmap;

public final class h0_2 {
    /** Preview.SurfaceProvider */
    public interface SurfaceProvider {
        void show(Bitmap frame);
    }

    SurfaceProvider surfaceProvider;

    private h0_2() {
    }

    /** setSurfaceProvider */
    public void h0(SurfaceProvider provider) {
        surfaceProvider = provider;
    }

    public static final class a_2 {
        /** setTargetRotation: frames come upright */
        public a_2 m(int rotation) {
            return this;
        }

        /** build */
        public h0_2 c() {
            return new h0_2();
        }
    }
}
