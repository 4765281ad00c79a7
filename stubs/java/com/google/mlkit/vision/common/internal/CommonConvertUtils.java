// Stand-in for ML Kit's CommonConvertUtils: maps a barcode's bounding box and corner points through
// a matrix, in place, as scan.result.BarcodeInfo calls it.
package com.google.mlkit.vision.common.internal;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

public final class CommonConvertUtils {
    public static void transformRect(Rect rect, Matrix matrix) {
        RectF r = new RectF(rect);
        matrix.mapRect(r);
        rect.set((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
    }

    public static void transformPointArray(Point[] points, Matrix matrix) {
        float[] xy = new float[points.length * 2];
        for (int i = 0; i < points.length; i++) {
            xy[2 * i] = points[i].x;
            xy[2 * i + 1] = points[i].y;
        }
        matrix.mapPoints(xy);
        for (int i = 0; i < points.length; i++) {
            points[i].set((int) xy[2 * i], (int) xy[2 * i + 1]);
        }
    }
}
