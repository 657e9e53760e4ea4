package com.km.emojieyes.sticker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A sticker drawn from text, fitted into its box: center, scale and rotation in radians as in
 * Sticker. When selected it draws a border and the delete icon as the top-left handle.
 */
public class TextSticker {
	private String text;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();
	/**
	 * rotation is in radians. A scale of 1 means the size last set by resize.
	 */
	private float centerX, centerY, width, height, scaleX = 1, scaleY = 1, rotation;
	private boolean selected, editable = true, firstLoad;
	private Bitmap deleteIcon;
	private RectF deleteRect;

	public TextSticker(String text, float strokeWidth) {
		this.text = text;
		textPaint.setTextAlign(Paint.Align.CENTER);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(strokeWidth);
	}

	/**
	 * Fits the sticker into rect at scale 1 and no rotation.
	 */
	public void resize(Resources res, RectF rect) {
		centerX = rect.centerX();
		centerY = rect.centerY();
		width = rect.width();
		height = rect.height();
		scaleX = scaleY = 1;
		rotation = 0;
	}

	/** The unrotated box at the current scale. */
	private RectF box() {
		// Example: width 100 at scaleX 1.5 gives a half-width of 75.
		float hw = width * scaleX / 2, hh = height * scaleY / 2;
		return new RectF(centerX - hw, centerY - hh, centerX + hw, centerY + hh);
	}

	public void draw(Canvas canvas) {
		RectF box = box();
		// Canvas rotates in degrees, while the sticker keeps radians.
		float degrees = rotation * 180 / (float) Math.PI;
		canvas.save();
		canvas.rotate(degrees, centerX, centerY);
		// The text takes the box height, narrowed when it would be wider than the box.
		textPaint.setTextSize(box.height());
		float textWidth = textPaint.measureText(text);
		if (textWidth > box.width()) {
			// Text size scales the measured width in proportion, e.g. a box 200 wide and 100 high
			// with text measuring 400 at size 100 gets size 50.
			textPaint.setTextSize(box.height() * box.width() / textWidth);
		}
		// ascent is negative, so this moves the baseline to put the glyphs' middle on centerY.
		canvas.drawText(text, centerX, centerY - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
		if (selected) {
			canvas.drawRect(box, borderPaint);
			if (deleteIcon != null) {
				float half = deleteIcon.getWidth() / 2f;
				// The icon is centred on the box's top-left corner and sized by its width on both
				// axes.
				deleteRect = new RectF(box.left - half, box.top - half, box.left + half, box.top + half);
				canvas.drawBitmap(deleteIcon, null, deleteRect, null);
				// Kept in screen space for the hit test.
				matrix.setRotate(degrees, centerX, centerY);
				matrix.mapRect(deleteRect);
			}
		}
		// Pairs with the save above, so the rotation does not leak into later drawing.
		canvas.restore();
	}

	/** Hit test against the unrotated box. */
	public boolean containsPoint(float x, float y) {
		return box().contains(x, y);
	}

	/** A text sticker has no right handle. */
	public boolean hitsRightHandle(float x, float y) {
		return false;
	}

	/** The delete handle as last drawn while selected. */
	public boolean hitsLeftHandle(float x, float y) {
		// Null until the sticker has been drawn selected with an icon.
		return deleteRect != null && deleteRect.contains(x, y);
	}

	/**
	 * Takes the centre, uniform scale and rotation of p; refused when the sticker is not editable.
	 */
	public boolean applyPlacement(Sticker.Placement p) {
		if (!editable) {
			return false;
		}
		centerX = p.getX();
		centerY = p.getY();
		// Only the uniform scale is taken, so the x and y scales stay equal.
		scaleX = scaleY = p.getScaleX();
		rotation = p.getRotation();
		return true;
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

	public void setText(String text) {
		this.text = text;
	}

	public void setBorderColor(int color) {
		borderPaint.setColor(color);
	}

	public void setDeleteIcon(Bitmap icon) {
		deleteIcon = icon;
	}

	/** Rotation in radians. */
	public void setAngle(float angle) {
		rotation = angle;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setFirstLoad(boolean firstLoad) {
		this.firstLoad = firstLoad;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
