/*
 * Does the same crop or fit scaling as BitmapScaler, but with its own ScaleMode enum, so the two
 * enums can't be swapped. scaleBitmap recycles the source after drawing, so only the returned
 * bitmap can be used afterwards. computeRectForRect applies the fit step to a rectangle's size.
 */
package com.km.eyecolorchange.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapScalerUtil {
	public enum ScaleMode {
		CROP, FIT
	}

	public static Bitmap scaleBitmap(Bitmap src, int width, int height, ScaleMode mode) {
		Rect toCrop = computeCropRect(src.getWidth(), src.getHeight(), width, height, mode);
		Rect toDraw = computeFitRect(src.getWidth(), src.getHeight(), width, height, mode);
		Bitmap ret = Bitmap.createBitmap(toDraw.width(), toDraw.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(ret);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(src, toCrop, toDraw, paint);
		src.recycle();
		return ret;
	}

	public static Rect computeCropRect(int bwidth, int bheight, int width, int height, ScaleMode mode) {
		Rect toCrop;
		if (mode == ScaleMode.CROP) {
			float ratio = (float) width / (float) height;
			float bRatio = (float) bwidth / (float) bheight;
			if (bRatio > ratio) {
				int offsetBwidth = (int) (ratio * bheight);
				int offsetX = (bwidth - offsetBwidth) / 2;
				toCrop = new Rect(offsetX, 0, offsetBwidth + offsetX, bheight);

			} else {
				// Example: a 16:9 target (about 1.78) on a 1000x1000 source takes this branch; the
				// crop height is 1000/1.78, which gives 562, and offsetY is 219, so the rect is
				// 0,219 to 1000,781.
				int offsetBheight = (int) (bwidth / ratio);
				int offsetY = (bheight - offsetBheight) / 2;
				toCrop = new Rect(0, offsetY, bwidth, offsetBheight + offsetY);
			}
		} else {
			toCrop = new Rect(0, 0, bwidth, bheight);
		}
		return toCrop;
	}

	public static Rect computeFitRect(int bwidth, int bheight, int width, int height, ScaleMode mode) {
		Rect newRect;
		if (mode == ScaleMode.FIT) {
			float ratio = (float) width / (float) height;
			float bRatio = (float) bwidth / (float) bheight;
			if (bRatio > ratio) {
				newRect = new Rect(0, 0, width, (int) (width / bRatio));
			} else {
				// Equal aspect ratios reach this branch and give the full target size; a 200x400
				// bitmap into 100x100 gives 50x100.
				newRect = new Rect(0, 0, (int) (bRatio * height), height);
			}
		} else {
			newRect = new Rect(0, 0, width, height);
		}
		return newRect;
	}

	/**
	 * Only the rectangle's width and height are used, and the result always starts at 0,0,
	 * whatever the rectangle's position.
	 */
	public static Rect computeRectForRect(Rect src, int width, int height, ScaleMode mode) {
		int bwidth = src.width();
		int bheight = src.height();
		return computeFitRect(bwidth, bheight, width, height, mode);
	}

}
