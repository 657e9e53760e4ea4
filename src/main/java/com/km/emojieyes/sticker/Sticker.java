/*
 * Holds one bitmap layer's on-screen box, scale and rotation, and draws it on a canvas with an
 * optional tint, a selection border and two corner handle bitmaps. Geometry changes go through
 * resize, which takes an explicit rectangle, or applyPlacement, which builds the box from a center
 * and scales held in the nested Placement. Both check that the box keeps at least 100 pixels on
 * screen along each axis, and a rejected box keeps the old position. draw recomputes the handle
 * rectangles each time the sticker is drawn while selected, and the hit tests read those stored
 * rectangles.
 */
package com.km.emojieyes.sticker;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

public class Sticker {
	public static final int MODE_BOUNDS = 0;
	/**
	 * Number of pixels of the box that must stay inside each screen edge; resize also clamps a
	 * center to this distance from an edge.
	 */
	private static final int ERROR_BOUND_MIN = 100;
	/**
	 * Read only in applyState's centering branch, where index 0 is the left edge and index 1 is
	 * the top edge.
	 */
	int[] origin;

	private boolean dashed = false;
	/**
	 * Current box edges in screen pixels before rotation; containsPoint, the border and the drawn
	 * bitmap rectangle all use them.
	 */
	private float right;
	private float top;
	private float bottom;
	private float left;
	private Paint paint = new Paint();
	private Matrix matrix = new Matrix();
	private Bitmap bitmap;
	private Bitmap leftHandle;
	private Bitmap rightHandle;
	private RectF leftHandleRect, rightHandleRect;
	private int mode;
	private int alpha;
	private boolean selected;
	private float centerX, centerY;
	/**
	 * rotation is kept in radians; draw converts it to degrees.
	 */
	private float scaleX, scaleY, rotation;
	/**
	 * Bit 2 makes applyPlacement take the Placement's scaleY and scaleAlt instead of one uniform
	 * scaleX.
	 */
	private int flags;
	private int borderColor;
	/**
	 * -1 means no tint, and any other value installs a SRC_ATOP color filter in draw; as an ARGB
	 * int, -1 is also opaque white, so that color cannot act as a tint.
	 */
	private int tintColor;
	/**
	 * Right and bottom limits for the bounds checks; updateScreenSize sets them, so they stay 0
	 * until resize has run.
	 */
	private int screenLong;
	private int screenShort;
	/**
	 * When set, resize keeps the given center unclamped and applyState snaps the box to origin at
	 * the bitmap's natural size; both clear it.
	 */
	private boolean needsCentering;
	private int borderPadding;
	private int strokeWidth;
	/**
	 * Base size taken from the last resize rectangle; placements multiply half of it by their
	 * scales.
	 */
	private int bitmapWidth, bitmapHeight;
	/**
	 * In landscape, screenLong gets the larger display dimension and screenShort the smaller; in
	 * any other orientation the assignment is reversed.
	 */
	private void updateScreenSize(Resources res) {
		DisplayMetrics metrics = res.getDisplayMetrics();
		
		if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screenLong = Math.max(metrics.widthPixels, metrics.heightPixels);
			screenShort = Math.min(metrics.widthPixels, metrics.heightPixels);
		}
		else {
			screenLong = Math.min(metrics.widthPixels, metrics.heightPixels);
			screenShort = Math.max(metrics.widthPixels, metrics.heightPixels);
		}
	}
	
	/**
	 * Adopts bRect's size as the base size and bRect's edges as the new box, with scale 1 and
	 * rotation 0. Unless centering is pending, the center is clamped when the current box is
	 * almost off screen: with right at 40 the stored centerX becomes 100, while the edges still
	 * come from bRect. The base size is updated even if applyBounds rejects the box.
	 */
	public void resize(Resources res, RectF bRect) {
		// The bounds checks below read the screen extents, so they are refreshed first.
		updateScreenSize(res);
		float cenX = bRect.centerX(), cenY = bRect.centerY();
		bitmapWidth = (int) bRect.width();
		bitmapHeight = (int) bRect.height();
		if (needsCentering) {
			needsCentering = false;
		}
		else {
			// These checks test the box from before this resize, not bRect.
			if (right < ERROR_BOUND_MIN) {
				cenX = ERROR_BOUND_MIN;
			}
			else if (left > screenLong - ERROR_BOUND_MIN) { // Right bounds
				cenX = screenLong - ERROR_BOUND_MIN; 
			}
			if (bottom < ERROR_BOUND_MIN) { // Top bounds
				cenY = ERROR_BOUND_MIN;
			}
			else if (top > screenShort - ERROR_BOUND_MIN) { // Bottom bounds
				cenY = screenShort - ERROR_BOUND_MIN;
			}
		}
		applyBounds(cenX, cenY, 1, 1, 0,
				bRect.left, bRect.right, bRect.top, bRect.bottom);
	}


	/**
	 * Commits the center, scale, rotation and box only when the box keeps at least ERROR_BOUND_MIN
	 * pixels on screen along both axes; otherwise it returns false and changes nothing. With
	 * screenLong 1920, a left edge of 1850 fails because 1850 > 1820.
	 */
	private boolean applyBounds(float nextX, float nextY, float nextScaleX, float nextScaleY, float nextRotation,
			float nextLeft, float nextRight, float nextTop, float nextBottom) {

		// The integer halving happens before scaling: a width of 101 gives 50, and with scale 2
		// that gives 100.
		float hw = bitmapWidth / 2 * nextScaleX;
		float hh = bitmapHeight / 2 * nextScaleY;

		// An all-zero rectangle is the signal to derive the edges from the center and the scaled
		// half sizes.
		if(nextLeft == 0 && nextRight == 0 && nextTop == 0 && nextBottom == 0) {
			nextLeft = nextX - hw;
			nextTop = nextY - hh;
			nextRight = nextX + hw;
			nextBottom = nextY + hh;
		}
		if (nextLeft > screenLong-ERROR_BOUND_MIN || nextRight < ERROR_BOUND_MIN || nextTop > screenShort-ERROR_BOUND_MIN || nextBottom < ERROR_BOUND_MIN) {
			return false;
		}

		centerX = nextX;
		centerY = nextY;
		scaleX = nextScaleX;
		scaleY = nextScaleY;
		rotation = nextRotation;
		left = nextLeft;
		top = nextTop;
		right = nextRight;
		bottom = nextBottom;

		return true;
	}

	/**
	 * Without flag bit 2, the uniform scaleX is used on both axes; with it, scaleY goes to x and
	 * scaleAlt goes to y. Returns whether the new state was accepted.
	 */
	public boolean applyPlacement(Placement p) {
		return applyState(p.getX(), p.getY(), (flags & 2) != 0 ? p.getScaleY() : p.getScaleX(), (flags & 2) != 0 ? p.getScaleAlt() : p.getScaleX(), p.getRotation());
	}
	
	/**
	 * Builds the box around the new center from the scaled half sizes and applies the same margin
	 * test as applyBounds. For example, width 200, height 100, both scales 1.5 and center
	 * (500,400) give left 350, right 650, top 325 and bottom 475.
	 */
	private boolean applyState(float nextX, float nextY, float nextScaleX, float nextScaleY, float nextRotation) {
		float left, top, right, bottom;
		float hw = bitmapWidth / 2 * nextScaleX;
		float hh = bitmapHeight / 2 * nextScaleY;
		left = nextX - hw;
		top = nextY - hh;
		right = nextX + hw;
		bottom = nextY + hh;

		if (left > screenLong-ERROR_BOUND_MIN || right < ERROR_BOUND_MIN || top > screenShort-ERROR_BOUND_MIN || bottom < ERROR_BOUND_MIN) {
			return false;
		}

		centerX = nextX;
		centerY = nextY;
		scaleX = nextScaleX;
		scaleY = nextScaleY;
		rotation = nextRotation;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;

		// A pending centering request replaces the computed box with the bitmap's natural size at
		// origin, so bitmap and origin must both be set.
		if (needsCentering) {
			// Place the bitmap at its original position and size
			this.right = bitmap.getWidth();
			this.bottom = bitmap.getHeight();
			this.left = origin[0];
			this.top = origin[1];
			this.right = this.left + this.right;
			this.bottom = this.top + this.bottom;
			// The center is recomputed from the replaced box so that getCenterX and getCenterY
			// match it.
			centerX = this.left + (this.right - this.left) / 2f;
			centerY = this.top + (this.bottom - this.top) / 2f;
			scaleX = 1f;
			scaleY = 1f;
		}

		// Cleared after any accepted placement, so the snap to origin happens at most once.
		needsCentering = false;

		return true;
	}

	/**
	 * Tests against the unrotated box, with the edges counted as inside; for a rotated sticker the
	 * axis-aligned edges decide the result.
	 */
	public boolean containsPoint(float x, float y) {
		return (x >= left && x <= right && y >= top && y <= bottom);
	}
	
	/**
	 * Uses the rectangle stored by the last selected draw, already mapped through the rotation. It
	 * is false until such a draw has run, and the coordinates are truncated to int first.
	 */
	public boolean hitsRightHandle(float x, float y) {
		if(rightHandleRect != null && rightHandleRect.contains((int)x,(int) y))
		{	
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Same test as hitsRightHandle, against the left handle rectangle.
	 */
	public boolean hitsLeftHandle(float x, float y) {
		if(leftHandleRect != null && leftHandleRect.contains((int)x,(int) y))
		{
			return true;
		}
		else
			return false;
	}	
	
	
	/**
	 * Rotates the canvas about the box center, draws the selection border and handles if selected,
	 * then draws the bitmap stretched into the box, all inside one save/restore pair.
	 */
	public void draw(Canvas canvas) {
		
		paint.setAlpha(alpha);
		// The filter stays on the shared field paint, so later draws keep it as well.
		if (tintColor != -1) {
			PorterDuffColorFilter filter = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
			paint.setColorFilter(filter);
		}
		canvas.save();
		float cx = (right + left) / 2;
		float cy = (bottom + top) / 2;
		// With no bitmap there is nothing to draw, and the caller's canvas is left as it was.
		if (bitmap == null) {
			canvas.restore();
		}
		else {
			Rect bRect = new Rect((int)left, (int)top, (int)right, (int)bottom);
			canvas.translate(cx, cy);
			// Canvas.rotate takes degrees, so 0.5 rad becomes about 28.6 degrees.
			canvas.rotate((rotation*180)/(float)Math.PI);
			canvas.translate(-cx, -cy);

			// Matrix that maps the handle rectangles into the rotated sticker's space.
			matrix.reset();
			// The pre-calls compose translate(c)·rotate·translate(-c), the same rotation about the
			// center as the one applied to the canvas.
			matrix.preTranslate(cx, cy);
			matrix.preRotate((rotation*180)/(float)Math.PI);
			matrix.preTranslate(-cx, -cy);
			
			if (isSelected()) {
				// This local Paint shadows the field, so the border styling does not reach the
				// bitmap drawn after this block.
				Paint paint = new Paint();
				paint.setColor(borderColor);
				paint.setAlpha(alpha);
				paint.setMaskFilter(new EmbossMaskFilter(new float[] { 0f, 1f, 0.5f }, 0.8f, 3, 3));
				if (isDashed())
					paint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
				paint.setStrokeWidth(strokeWidth);
				paint.setStyle(Paint.Style.STROKE);

				Path path = new Path();
						
				switch (mode) {
					case MODE_BOUNDS:{
						// The border sits borderPadding pixels outside the box on every side.
						Rect borderRect = new Rect((int)left - borderPadding, (int)top - borderPadding, (int)right + borderPadding, (int)bottom + borderPadding);
						
						canvas.drawRect(borderRect, paint);
						if (leftHandle != null) {
							leftHandleRect = null;
							// Each handle is a square centered on a top corner of the border; the
							// handle bitmap's width sets both of its sides.
							leftHandleRect = new RectF(borderRect.left - leftHandle.getWidth()/2 , borderRect.top - leftHandle.getWidth()/2 , borderRect.left + leftHandle.getWidth()/2 , borderRect.top + leftHandle.getWidth()/2 );
							canvas.drawBitmap(leftHandle, null, leftHandleRect, null);
							// The handle is drawn in rotated canvas space and then mapped, so the
							// stored rectangle is the screen-space bounding box of the rotated
							// square that the hit tests need.
							matrix.mapRect(leftHandleRect);
						}
						if (rightHandle != null) {
							rightHandleRect = null;
							rightHandleRect = new RectF(borderRect.right - rightHandle.getWidth()/2, borderRect.top - rightHandle.getWidth()/2, borderRect.right + rightHandle.getWidth()/2 , borderRect.top + rightHandle.getWidth()/2 );
							canvas.drawBitmap(rightHandle, null, rightHandleRect, null);
							matrix.mapRect(rightHandleRect);
						}
						break;
					}
				}
				if (mode != MODE_BOUNDS) {
					canvas.drawPath(path, paint);
				}
			}
			// Uses the field paint, which carries the alpha and any tint.
			canvas.drawBitmap(bitmap, null, bRect, paint);
			canvas.restore();
		}
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public float getRotation() {
		return rotation;
	}

	public boolean isSelected() {
		return selected;
	}
	
	public void setSelected(boolean nowSelected) {
		selected = nowSelected;
	}
	
	public boolean isDashed() {
		return dashed;
	}
	
	/**
	 * Center, scales and rotation passed to and from the gesture code; when a has-flag is false,
	 * its getter returns the neutral value, 1 for a scale and 0 for rotation.
	 */
	public static class Placement {
		float x, y, scaleX, scaleY, scaleAlt, rotation;
		boolean hasScaleX, hasScaleY, hasRotation;
		
		public void set(float x, float y, 
				boolean hasX, float scaleX, boolean hasY, float scaleY, float alt, boolean hasRot, float rotation) {
			
			this.x = x;
			this.y = y;
			hasScaleX = hasX;
			// A zero scale is stored as 1, so it can never collapse the box.
			this.scaleX = scaleX != 0f ? scaleX : 1f;
			hasScaleY = hasY;
			this.scaleY = scaleY != 0f ? scaleY : 1f;
			this.scaleAlt = alt != 0 ? alt : 1;
			hasRotation = hasRot;
			this.rotation = rotation;
		}
		
		/**
		 * Replaces the values but keeps the has-flags from the last set call.
		 */
		protected void setValues(
				float nx, float ny, float sx, float sy, float sa, float rot) {

			x = nx;
			y = ny;
			scaleX = sx != 0f ? sx : 1f;
			scaleY = sy != 0f ? sy : 1f;
			scaleAlt = sa != 0f ? sa : 1f;
			rotation = rot;
		}
		
		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}

		public float getScaleX() {
			return !hasScaleX ? 1f : scaleX;
		}

		public float getScaleY() {
			return !hasScaleY ? 1f : scaleY;
		}
		
		public float getScaleAlt() {
			// scaleAlt shares the hasScaleY flag with scaleY.
			return !hasScaleY ? 1f : scaleAlt;
		}

		public float getRotation() {
			return !hasRotation ? 0f : rotation;
		}
	}

}
