/*
 * Builds a cut-out by a scanline flood fill that starts at a touched point. base is first drawn,
 * stretched into rect, onto a blank bitmap the size of src. Starting from the touch point, the
 * fill then spreads inside rect over pixels whose packed src colour lies between the seed's
 * bounds. At each filled pixel the result copies the drawn base pixel. Pixels that are already
 * filled, or where the drawn base is transparent, are skipped. The result is returned cropped to
 * rect, or null on OutOfMemoryError.
 */
package com.km.eyecolorchange.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.LinkedList;
import java.util.Queue;

public class FloodFillSelector {
	
	public static Bitmap floodFill(Bitmap src, Bitmap base, int offsetX, int offsetY, Rect rect) {

		// Setup
		Bitmap retBMP = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Bitmap selectedBMP = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(selectedBMP);
		// Drawing base into rect puts selectedBMP in src's coordinates, so the same x,y indexes
		// src, selectedBMP and retBMP.
		canvas.drawBitmap(base, new Rect(0, 0, base.getWidth(), base.getHeight()), rect, null);

		Queue<Point> queue = null;
		// Selector scale
		float scale = 1.2F;
		try {
			// Check coordinate; right and bottom lie outside the rect
			if ((offsetX < rect.right) && (offsetX >= rect.left) && (offsetY < rect.bottom) && (offsetY >= rect.top)) {
				// The bounds compare packed ARGB ints. An opaque seed is negative, so H is below L
				// and the range holds the seed: A = -1000 gives H = -1200 and L = -800. For a seed
				// whose alpha is below 0x80, A is positive, H exceeds L, and nothing is filled.
				int A = src.getPixel(offsetX, offsetY);

				int H = (int) (A * scale);
				int L = (int) (A * 0.8F);

				queue = new LinkedList<Point>();
				// Seed the queue with the touched pixel if it matches
				if (src.getPixel(offsetX, offsetY) != Color.TRANSPARENT && (src.getPixel(offsetX, offsetY) >= H)
						&& (src.getPixel(offsetX, offsetY) <= L) && (retBMP.getPixel(offsetX, offsetY) == Color.TRANSPARENT)
						&& (selectedBMP.getPixel(offsetX, offsetY) != Color.TRANSPARENT || selectedBMP.getPixel(offsetX, offsetY) != Color.BLACK)) {
					queue.add(new Point(offsetX, offsetY));

					// Color fill
					while (!queue.isEmpty()) {
						Point n = queue.poll();

						// A point can be queued more than once before its row is filled; this
						// check drops it once retBMP holds it.
						if ((src.getPixel(n.x, n.y) == Color.TRANSPARENT) || (src.getPixel(n.x, n.y) < H) || (src.getPixel(n.x, n.y) > L)
								|| (retBMP.getPixel(n.x, n.y) != Color.TRANSPARENT) || (selectedBMP.getPixel(n.x, n.y) == Color.TRANSPARENT)) {
							continue;
						}
						// Scan the row left and right, then queue matching pixels above and below
						int w = n.x;
						int e = n.x + 1;

						while ((w >= rect.left) && (src.getPixel(w, n.y) != Color.TRANSPARENT) && (src.getPixel(w, n.y) >= H) && (src.getPixel(w, n.y) <= L)
								&& (retBMP.getPixel(w, n.y) == Color.TRANSPARENT) && (selectedBMP.getPixel(w, n.y) != Color.TRANSPARENT)) {
							w--;
						}
						while ((e <= rect.right - 1) && (src.getPixel(e, n.y) != Color.TRANSPARENT) && (src.getPixel(e, n.y) >= H)
								&& (src.getPixel(e, n.y) <= L) && (retBMP.getPixel(e, n.y) == Color.TRANSPARENT)
								&& (selectedBMP.getPixel(e, n.y) != Color.TRANSPARENT)) {
							e++;
						}

						// w and e stop one past the matching run on each side, so w+1 to e-1 is
						// the run. With a seed at x 10 and matches from 7 to 12, w ends at 6 and e
						// at 13.
						for (int i = w + 1; i < e; i++) {

							retBMP.setPixel(i, n.y, selectedBMP.getPixel(i, n.y));

							// Neighbours above and below are checked pixel by pixel, which keeps
							// the fill inside rect.top and rect.bottom.
							if ((n.y - 1 >= rect.top) && (src.getPixel(i, n.y - 1) != Color.TRANSPARENT) && (src.getPixel(i, n.y - 1) >= H)
									&& (src.getPixel(i, n.y - 1) <= L) && (retBMP.getPixel(i, n.y - 1) == Color.TRANSPARENT)
									&& (selectedBMP.getPixel(i, n.y - 1) != Color.TRANSPARENT)) {
								queue.add(new Point(i, n.y - 1));
							}

							if ((n.y + 1 < rect.bottom) && (src.getPixel(i, n.y + 1) != Color.TRANSPARENT) && (src.getPixel(i, n.y + 1) >= H)
									&& (src.getPixel(i, n.y + 1) <= L) && (retBMP.getPixel(i, n.y + 1) == Color.TRANSPARENT)
									&& (selectedBMP.getPixel(i, n.y + 1) != Color.TRANSPARENT)) {
								queue.add(new Point(i, n.y + 1));
							}
						}
					}

					if (queue != null) {
						queue.clear();
					}
				}
			}

		} catch (OutOfMemoryError e) {
			return null;
		}
		selectedBMP.recycle();
		// Cropping makes the output rect-sized, with its origin at rect's top-left corner.
		return Bitmap.createBitmap(retBMP, rect.left, rect.top, rect.width(), rect.height());

	}

}
