// Stand-in for ML Kit's InputImage: fromMediaImage copies the luminance plane of a camera frame,
// with the rotation that turns it upright, for the barcode scanner stand-in.
package com.google.mlkit.vision.common;

import android.media.Image;

import java.nio.ByteBuffer;

public final class InputImage {
    public final byte[] luminance;
    public final int width, height, rotationDegrees;

    private InputImage(byte[] luminance, int width, int height, int rotationDegrees) {
        this.luminance = luminance;
        this.width = width;
        this.height = height;
        this.rotationDegrees = rotationDegrees;
    }

    /** plane 0 is the Y (luminance) plane. */
    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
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
        return new InputImage(y, w, h, rotationDegrees);
    }
}
