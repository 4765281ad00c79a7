// Stand-in for ML Kit's InputImage (obfuscated h2.a_2): fromMediaImage copies the luminance plane
// of a camera frame, with the rotation that turns it upright, for the barcode scanner stand-in.
package h2;

import android.media.Image;

import java.nio.ByteBuffer;

public final class a_2 {
    public final byte[] luminance;
    public final int width, height, rotationDegrees;

    private a_2(byte[] luminance, int width, int height, int rotationDegrees) {
        this.luminance = luminance;
        this.width = width;
        this.height = height;
        this.rotationDegrees = rotationDegrees;
    }

    /** fromMediaImage(image, rotationDegrees): plane 0 is the Y (luminance) plane. */
    public static a_2 a(Image image, int rotationDegrees) {
        int w = image.getWidth(), h = image.getHeight();
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int rowStride = plane.getRowStride(), pixelStride = plane.getPixelStride();
        byte[] y = new byte[w * h];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                y[row * w + col] = buffer.get(row * rowStride + col * pixelStride);
            }
        }
        return new a_2(y, w, h, rotationDegrees);
    }
}
