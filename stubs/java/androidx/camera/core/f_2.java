// Stand-in for CameraX's ImageAnalysis use case (obfuscated androidx.camera.core.f_2) and its
// Builder (c_2); ImageAnalysis is the same class under its own name. As in CameraX (keep only the
// latest), the analyzer gets the next frame only after it closed the last one, and a frame that
// comes meanwhile replaces the waiting one.
package androidx.camera.core;

import android.graphics.Bitmap;

import java.util.concurrent.Executor;

public class f_2 {
    /** ImageAnalysis.Analyzer */
    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public final int targetRotation;
    private Executor executor;
    private Analyzer analyzer;
    private n_2 open;
    private Bitmap waiting;
    private boolean hasWaiting;

    f_2(int targetRotation) {
        this.targetRotation = targetRotation;
    }

    /** setAnalyzer */
    public void k0(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    /** a camera frame for the analyzer (null: a frame whose image is gone) */
    public synchronized void offer(Bitmap frame) {
        if (analyzer == null) return;
        if (open != null) {
            waiting = frame;
            hasWaiting = true;
            return;
        }
        ImageProxy proxy = new ImageProxy(frame, this::closed);
        open = proxy;
        Analyzer a = analyzer;
        executor.execute(() -> a.analyze(proxy));
    }

    private synchronized void closed() {
        open = null;
        if (hasWaiting) {
            hasWaiting = false;
            Bitmap next = waiting;
            waiting = null;
            offer(next);
        }
    }

    public static final class c_2 {
        private int targetRotation;

        /** setTargetRotation */
        public c_2 n(int rotation) {
            targetRotation = rotation;
            return this;
        }

        /** build */
        public f_2 c() {
            return new f_2(targetRotation);
        }
    }
}
