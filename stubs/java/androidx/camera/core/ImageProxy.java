// Stand-in for CameraX's ImageProxy: one camera frame, held as a one-plane luminance (Y8)
// android.media.Image made from the picture handed to the camera, with its ImageInfo.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;

/**
 * Holds one frame as a single Y8 plane in this stub; CameraX's ImageProxy is an interface, and its
 * ImageAnalysis gives three-plane YUV_420_888 frames by default.
 */
public final class ImageProxy implements AutoCloseable {
    private final Image image;
    private final Runnable onClose;
    private final Info info = new Info();
    private boolean closed;

    ImageProxy(Bitmap frame, Runnable onClose) {
        this.image = frame == null ? null : new FrameImage(frame);
        this.onClose = onClose;
    }

    public Image getImage() {
        return closed ? null : image;
    }

    public ImageInfo getImageInfo() {
        return info;
    }

    @Override
    public void close() {
        synchronized (this) {
            if (closed) return;
            closed = true;
        }
        onClose.run();
    }

    /** frames come upright */
    private static final class Info implements ImageInfo {
        @Override
        public int getRotationDegrees() {
            // Always 0 here, whereas CameraX reports a rotation derived from sensor orientation
            // and target rotation.
            return 0;
        }
    }

    private static final class FrameImage extends Image {
        private final int width, height;
        private final long timestamp = System.nanoTime();
        private final Plane[] planes;

        FrameImage(Bitmap frame) {
            width = frame.getWidth();
            height = frame.getHeight();
            int[] argb = new int[width * height];
            frame.getPixels(argb, 0, width, 0, 0, width, height);
            byte[] y = new byte[argb.length];
            for (int i = 0; i < argb.length; i++) {
                int c = argb[i];
                y[i] = (byte) ((((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000);
            }
            ByteBuffer buffer = ByteBuffer.wrap(y);
            planes = new Plane[]{new Plane() {
                @Override public int getRowStride() { return width; }
                @Override public int getPixelStride() { return 1; }
                @Override public ByteBuffer getBuffer() { return buffer; }
            }};
        }

        @Override public int getFormat() { return ImageFormat.Y8; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public long getTimestamp() { return timestamp; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public Plane[] getPlanes() { return planes; }
        @Override public void close() { }
    }
}
