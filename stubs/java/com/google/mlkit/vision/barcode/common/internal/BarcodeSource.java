// Stand-in for ML Kit's BarcodeSource, the internal barcode source: one decoded barcode as the
// scanner stand-in reports it (format bit, value, corner points), read by scan.result.BarcodeInfo.
package com.google.mlkit.vision.barcode.common.internal;

import android.graphics.Point;
import android.graphics.Rect;

public final class BarcodeSource {
    private final int format;
    private final String value;
    private final Point[] corners;

    public BarcodeSource(int format, String value, Point[] corners) {
        this.format = format;
        this.value = value;
        this.corners = corners;
    }

    /** one of ML Kit's FORMAT_* bits */
    public int getFormat() {
        return format;
    }

    /** TYPE_PRODUCT (5) for EAN/UPC, TYPE_URL (8), else TYPE_TEXT (7) */
    public int getValueType() {
        if ((format & (32 | 64 | 512 | 1024)) != 0) return 5;
        return value.contains("://") ? 8 : 7;
    }

    /** a fresh copy each call */
    public Point[] getCornerPoints() {
        Point[] copy = new Point[corners.length];
        for (int i = 0; i < corners.length; i++) copy[i] = new Point(corners[i]);
        return copy;
    }

    public String getDisplayValue() {
        return value;
    }

    /** the box of the corner points, or null without points */
    public Rect getBoundingBox() {
        if (corners.length == 0) return null;
        Rect box = new Rect(corners[0].x, corners[0].y, corners[0].x, corners[0].y);
        for (Point pt : corners) box.union(pt.x, pt.y);
        return box;
    }
}
