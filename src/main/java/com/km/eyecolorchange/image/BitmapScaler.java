/*
 * Scales a bitmap into a new ARGB_8888 bitmap in one of two modes. scaleBitmap gets a source
 * rectangle from computeCropRect and a destination rectangle from computeFitRect, then draws one
 * into the other with bitmap filtering. CROP keeps the full target size and trims the centre of
 * the source to the target's aspect ratio. FIT keeps the whole source and shrinks one output side
 * so the output's aspect ratio matches the source. The input bitmap is not recycled here.
 */
package com.km.eyecolorchange.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapScaler {
	
	public enum ScaleMode	{
		CROP, FIT
	}
	
	/**
	 * Scale bitmap to the given size.
	 * Specify scaling mode by parameter
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight, ScaleMode mode)	{
		Rect src = computeCropRect(bitmap.getWidth(), bitmap.getHeight(), maxWidth, maxHeight, mode);
		Rect dst =computeFitRect(bitmap.getWidth(), bitmap.getHeight(), maxWidth, maxHeight, mode);
		
		Bitmap ret = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(ret);
		canvas.drawBitmap(bitmap, src, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
	
		return ret;
	}
		
	public static Rect computeCropRect(int bwidth, int bheight, int width, int height, ScaleMode mode)	{
		Rect toCrop;
		if(mode == ScaleMode.CROP)	{
			float ratio = (float)width / height;
			float bmRatio = (float)bwidth / bheight;
			if(bmRatio > ratio)	{
				// Example: a 100x100 target (ratio 1) and a 400x200 bitmap (ratio 2) give a crop
				// width of 200 and an offsetX of 100, so the source rect is 100..300 across the
				// full height.
				int offsetW = (int)(ratio * bheight);
				int offsetX = (bwidth - offsetW) / 2;
				toCrop = new Rect(offsetX, 0, offsetW + offsetX, bheight);				
			}	else {
				int offsetH = (int)(bwidth / ratio);
				int offsetY = (bheight - offsetH)/2;
				toCrop = new Rect(0, offsetY, bwidth, offsetH + offsetY);				
			}
		}	else {
			toCrop = new Rect(0, 0, bwidth, bheight);
		}
		return toCrop;						
	}
	
	public static Rect computeFitRect(int bwidth, int bheight, int width, int height, ScaleMode mode)	{
		Rect newRect;
		
		//scale mode
		if(mode == ScaleMode.FIT)	{
			float hdRatio = (float)width / height;
			float bmpRatio = (float)bwidth / bheight;
			if(bmpRatio > hdRatio)	{
				// Example: a 400x200 bitmap into a 100x100 target is wider than the target, so the
				// output is 100x50.
				newRect = new Rect(0, 0, width, (int)(width / bmpRatio));
			}	else {
				newRect = new Rect(0, 0, (int) (bmpRatio * height), height);
			}
		}	else {
			newRect = new Rect(0, 0, width, height);
		}
		return newRect;		
	}
}
