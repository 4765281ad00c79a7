/*
 * Wraps a detected barcode and maps its bounding box and corner points through an optional Matrix
 * once, at construction. The value, format and type are passed through from the source on each
 * call. The Rect and points the source returns are handed to the transform helpers and then
 * stored, with no copy made here. A null matrix leaves them as reported.
 */
package scan.result;

import com.google.android.gms.common.internal.Preconditions;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.google.mlkit.vision.common.internal.CommonConvertUtils;

public class BarcodeInfo {
	private final BarcodeSource barcode;
	private final Rect boundingBox;
	private final Point[] cornerPoints;

	public BarcodeInfo (BarcodeSource barcode, Matrix matrix) {
		// A null barcode is rejected here, before any of its fields are read.
		this.barcode = (BarcodeSource) Preconditions.checkNotNull (barcode);
		Rect rect = barcode.getBoundingBox();
		if (rect != null && matrix != null)
			CommonConvertUtils.transformRect (rect, matrix);
		boundingBox = rect;

		Point[] cornerPoints = barcode.getCornerPoints();
		if (cornerPoints != null && matrix != null)
			CommonConvertUtils.transformPointArray (cornerPoints, matrix);
		this.cornerPoints = cornerPoints;
	}

	public Point[] getCornerPoints() {
		return cornerPoints;
	}

	public String getDisplayValue() {
		return barcode.getDisplayValue();
	}

	/**
	 * For example, 32 is returned as is and 4096 is still kept, while 0 or 8192 give -1.
	 */
	public int getFormat() {
		int format = barcode.getFormat();
		// 0 and values above 4096 are reported as unknown (-1)
		if (format <= 4096) {
			if (format == 0)
				return -1;
			return format;
		}
		return -1;
	}

	public int getValueType() {
		return barcode.getValueType();
	}
}
