/*
 * Draws a bitmap scaled to fit and centred in the view, and shades everything outside a crop
 * frame. Touches can drag the frame or resize it. The frame is stored in bitmap pixels: toView
 * maps bitmap pixels to view pixels for drawing, and toBitmap, its inverse, maps touch points
 * back. setImage has to be called before the view draws or answers touches.
 */
package com.km.animaleyes.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted into the view with a crop frame over it. Dragging inside the frame moves
 * it; dragging its bottom right handle resizes it, keeping its aspect. The frame is kept in the
 * picture's pixels and never leaves the picture.
 */
public class CropView extends View {
	/**
	 * Smallest frame width, in bitmap pixels, that resize allows.
	 */
	private static final float MIN_WIDTH = 20;
	private final Paint shade = new Paint();
	private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix toView = new Matrix();
	private final Matrix toBitmap = new Matrix();
	private final RectF frame = new RectF();
	private Bitmap bitmap;
	private float aspect;
	private boolean resizing, dragging;
	/**
	 * The previous touch point in bitmap pixels; a drag moves the frame by the change from it.
	 */
	private float lastX, lastY;

	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		shade.setColor(0x99000000);
		border.setColor(0xFFFFFFFF);
		border.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	/** Shows the picture with the frame at the given place; aspect is width over height. */
	public void setImage(Bitmap bitmap, RectF frame, float aspect) {
		this.bitmap = bitmap;
		this.frame.set(frame);
		this.aspect = aspect;
		updateMatrix();
		invalidate();
	}

	/** The frame in the picture's pixels. */
	public Rect getCropRect() {
		Rect r = new Rect();
		frame.round(r);
		// Rounding can put an edge up to half a pixel past the bitmap, so the rect is clipped to
		// the bitmap's bounds before a caller cuts pixels with it.
		r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		return r;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		updateMatrix();
	}

	private void updateMatrix() {
		// Both a bitmap and a laid-out size are needed, so whichever of setImage and onSizeChanged
		// comes second builds the matrices.
		if (bitmap == null || getWidth() == 0)
			return;
		toView.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		toView.invert(toBitmap);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null)
			return;
		canvas.drawBitmap(bitmap, toView, null);
		RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF f = new RectF(frame);
		toView.mapRect(image);
		toView.mapRect(f);
		// Four bands shade the picture above, below, left and right of the frame, leaving the
		// inside of the frame unshaded.
		canvas.drawRect(image.left, image.top, image.right, f.top, shade);
		canvas.drawRect(image.left, f.bottom, image.right, image.bottom, shade);
		canvas.drawRect(image.left, f.top, f.left, f.bottom, shade);
		canvas.drawRect(f.right, f.top, image.right, f.bottom, shade);
		border.setStyle(Paint.Style.STROKE);
		canvas.drawRect(f, border);
		border.setStyle(Paint.Style.FILL);
		canvas.drawCircle(f.right, f.bottom, handleRadius(), border);
	}

	private float handleRadius() {
		return 12 * getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null)
			return false;
		float[] p = { event.getX(), event.getY() };
		toBitmap.mapPoints(p);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			float[] corner = { frame.right, frame.bottom };
			toView.mapPoints(corner);
			// The handle counts as hit within twice its drawn radius, in view pixels; at density 2
			// the circle's radius is 24, so a touch within 48 pixels of the corner starts a
			// resize.
			resizing = Math.hypot(event.getX() - corner[0], event.getY() - corner[1]) <= handleRadius() * 2;
			dragging = !resizing && frame.contains(p[0], p[1]);
			break;
		case MotionEvent.ACTION_MOVE:
			// A resize takes the finger's x distance from the frame's left edge, in bitmap pixels,
			// as the new width.
			if (resizing)
				resize(p[0] - frame.left);
			else if (dragging)
				move(p[0] - lastX, p[1] - lastY);
			invalidate();
			break;
		default:
			resizing = dragging = false;
			break;
		}
		// This is stored after every event, DOWN included, so the first MOVE measures from where
		// the finger landed.
		lastX = p[0];
		lastY = p[1];
		return true;
	}

	private void move(float dx, float dy) {
		// Clamps the offset so the frame stops at the picture's edges; with frame.left at 10, a dx
		// of -30 becomes -10.
		dx = Math.max(-frame.left, Math.min(dx, bitmap.getWidth() - frame.right));
		dy = Math.max(-frame.top, Math.min(dy, bitmap.getHeight() - frame.bottom));
		frame.offset(dx, dy);
	}

	private void resize(float width) {
		// The width is capped by the right edge, then by the bottom edge through the aspect, then
		// raised to MIN_WIDTH; with a 400x300 bitmap, left 100, top 200 and aspect 2, the caps are
		// 300 and 200, giving a 200x100 frame.
		width = Math.min(width, bitmap.getWidth() - frame.left);
		width = Math.min(width, (bitmap.getHeight() - frame.top) * aspect);
		width = Math.max(width, MIN_WIDTH);
		frame.right = frame.left + width;
		frame.bottom = frame.top + width / aspect;
	}
}
