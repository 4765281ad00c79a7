package scan.result;

import Z0.p;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import i2.b_2;

public class BarcodeInfo {
	private final f2.a_2 barcode;
	private final Rect boundingBox;
	private final Point[] cornerPoints;

	public BarcodeInfo (f2.a_2 barcode, Matrix matrix) {
		this.barcode = (f2.a_2) p.k (barcode);
		// This reads the parameter, not the field, and the same Rect object is stored after the
		// matrix call.
		Rect rect = barcode.e();
		if (rect != null && matrix != null)
			b_2.c (rect, matrix);
		boundingBox = rect;

		Point[] cornerPoints = barcode.c();
		// Corner points follow the same rule, so getCornerPoints may return null.
		if (cornerPoints != null && matrix != null)
			b_2.b (cornerPoints, matrix);
		this.cornerPoints = cornerPoints;
	}

	public Point[] getCornerPoints() {
		return cornerPoints;
	}

	public String getDisplayValue() {
		return barcode.d();
	}

	public int getFormat() {
		int format = barcode.a();
		// 0 and values above 4096 are reported as unknown (-1)
		if (format <= 4096) {
			// Negative values are not caught here and are returned unchanged.
			if (format == 0)
				return -1;
			return format;
		}
		return -1;
	}

	public int getValueType() {
		return barcode.b();
	}
}
