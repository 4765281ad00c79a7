// Stand-in for CameraX's ImageAnalysis use case and its Builder. As in CameraX (keep only the
// latest), the analyzer gets the next frame only after it closed the last one, and a frame that
// comes meanwhile replaces the waiting one.
package androidx.camera.core;

import android.graphics.Bitmap;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class ImageAnalysis extends UseCase {
    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private Executor executor;
    private Analyzer analyzer;
    private ImageProxy open;
    private Bitmap waiting;
    private boolean hasWaiting;

    ImageAnalysis() {
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    /**
     * a camera frame for the analyzer (null: a frame whose image is gone); returns once the
     * analyzer has had it, or at once when the frame has to wait for the last one to be closed
     */
    public void offer(Bitmap frame) {
        ImageProxy proxy;
        Analyzer a;
        synchronized (this) {
            if (analyzer == null) return;
            if (open != null) {
                waiting = frame;
                hasWaiting = true;
                return;
            }
            proxy = new ImageProxy(frame, this::closed);
            open = proxy;
            a = analyzer;
        }
        CountDownLatch analyzed = new CountDownLatch(1);
        executor.execute(() -> {
            try {
                a.analyze(proxy);
            } finally {
                analyzed.countDown();
            }
        });
        try {
            analyzed.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void closed() {
        Bitmap next;
        synchronized (this) {
            open = null;
            if (!hasWaiting) return;
            hasWaiting = false;
            next = waiting;
            waiting = null;
        }
        offer(next);
    }

    public static final class Builder {
        /** frames come upright */
        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
