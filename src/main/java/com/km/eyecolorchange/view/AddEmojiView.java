/*
 * Shows a photo with two eye overlays that can be dragged, resized and erased, while pinch and pan
 * move photo and eyes together. onDraw paints the photo under the shared scale and offsets, then a
 * view-sized layer that drawEyes refills each frame with both eyes and the erase stroke.
 * setFaceImage needs the view size, recorded by onSizeChanged; it fits the photo, places the eye
 * rects and, in mode 1, starts a background flood fill of eye images from the photo. Lifting the
 * finger while erasing copies the layer into the eye bitmaps; getBitmap captures the view at
 * identity zoom, cropped to the photo.
 */
package com.km.eyecolorchange.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.eyecolorchange.callback.DoneListener;
import com.km.eyecolorchange.image.BitmapLoader;
import com.km.eyecolorchange.image.BitmapScalerUtil;
import com.km.eyecolorchange.image.BottomBarBuilder;
import com.km.eyecolorchange.image.FloodFillSelector;
import com.km.eyecolorchange.image.ScaleGestureHelper;
import com.km.eyecolorchange.model.EyeParams;
import com.km.eyecolorchange.model.EyeResources;

public class AddEmojiView extends View implements ScaleGestureHelper.ScaleListener {

	/**
	 * Draws into canvasBitmap; both are created together on the first drawEyes at the view's size
	 * and reused after.
	 */
	private Canvas drawCanvas;
	private Paint fallbackPaint;
	private int viewWidth, viewHeight;
	/**
	 * imageRect is the whole photo; destRect is where it sits fitted and centred in the view, in
	 * untransformed coordinates, and getBitmap crops to it.
	 */
	private Rect imageRect, destRect;
	/**
	 * Pan and zoom shared by photo and eyes: offsets are screen pixels applied before scaling
	 * about the view centre, and scale 1 with zero offsets is the identity.
	 */
	private float scale = 1, offsetY = 0, offsetX = 0;
	private Bitmap sourceBitmap;
	private Uri imageUri;
	private Point leftPoint, rightPoint;
	private int eyeBallSize;
	/**
	 * Eye rects are in untransformed view coordinates; the src rects cover the whole of each eye
	 * bitmap.
	 */
	private Rect leftEyeRect, rightEyeRect;
	private Rect leftSrcRect, rightSrcRect;
	private Bitmap leftEyeBitmap, rightEyeBitmap;
	private Bitmap canvasBitmap;
	private float touchX, touchY;
	private Paint erasePaint;
	/**
	 * The erase stroke in screen coordinates while a finger is down; transformedPath receives its
	 * mapping into untransformed space each frame.
	 */
	private Path strokePath;
	private float strokeWidth = 12;
	Path transformedPath;
	private DoneListener viewInflatedListener;
	// 1: eyes are composed from the photo and can be erased, 2: eyes are placed and moved freely
	private int mode = 2;
	private Rect activeRect;
	private boolean lockEnabled = false;
	private String eyeBallImagePath;
	/**
	 * Eye size as a share of the distance between the eyes.
	 */
	private float sizeRatio = 0.24f;
	private float scaleUnit;

	public AddEmojiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AddEmojiView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public AddEmojiView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Resizes both eyes about their centres to size times scaleUnit wide. With scaleUnit 2, size
	 * 25 gives a half-width of 25, a 50 px square; a half-width of 1 or less leaves the rects
	 * unchanged.
	 */
	public void scaleEyeRects(int size){
		int newSize = (int)(scaleUnit * size / 2f);
		if(newSize > 1){
			int x = leftEyeRect.centerX();
			int y = leftEyeRect.centerY();
			leftEyeRect.set(x - newSize, y - newSize, x + newSize, y + newSize);
			x = rightEyeRect.centerX();
			y = rightEyeRect.centerY();
			rightEyeRect.set(x - newSize, y - newSize, x + newSize, y + newSize);
		}
		invalidate();
	}
	/**
	 * Scratch matrix shared by drawEyes and applyInverseTransform; each resets it before use.
	 */
	Matrix matrix = new Matrix();

	private void init(Context context) {
		erasePaint = new Paint();
		erasePaint.setStrokeWidth(strokeWidth);
		erasePaint.setStyle(Paint.Style.STROKE);
		// CLEAR makes the stroke wipe layer pixels instead of painting.
		erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		erasePaint.setStrokeCap(Paint.Cap.ROUND);
		erasePaint.setStrokeJoin(Paint.Join.ROUND);

		strokePath = new Path();
		transformedPath = new Path();

		fallbackPaint = new Paint();
		fallbackPaint.setColor(Color.RED);
		fallbackPaint.setStrokeWidth(2);

		destRect = new Rect();
		imageRect = new Rect();
		leftEyeRect = new Rect();
		leftSrcRect = new Rect();
		rightEyeRect = new Rect();
		rightSrcRect = new Rect();

		scaleDetector = new ScaleGestureHelper(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The size is refreshed from the canvas on every frame.
		viewWidth = canvas.getWidth();
		viewHeight = canvas.getHeight();

		// The layer is rebuilt first and drawn last, unshifted, because its content already
		// carries the pan and zoom.
		drawEyes();
		if (sourceBitmap != null) {
			canvas.save();
			canvas.translate(offsetX, offsetY);
			canvas.scale(scale, scale, canvas.getWidth() / 2,
					canvas.getHeight() / 2);
			canvas.drawBitmap(sourceBitmap, imageRect, destRect, null);
			canvas.restore();
		}
		canvas.drawBitmap(canvasBitmap, 0, 0, null);
		super.onDraw(canvas);
	}

	private void drawEyes() {
		if (drawCanvas == null) {
			canvasBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			drawCanvas = new Canvas(canvasBitmap);
		}
		// Each call starts from an empty layer; the eyes come only from their bitmaps, or a red
		// circle when a bitmap is null.
		drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		drawCanvas.save();
		drawCanvas.translate(offsetX, offsetY);
		drawCanvas.scale(scale, scale, drawCanvas.getWidth() / 2,
				drawCanvas.getHeight() / 2);
		if (leftEyeBitmap != null)
			drawCanvas.drawBitmap(leftEyeBitmap, leftSrcRect, leftEyeRect, null);
		else
			drawCanvas.drawCircle(leftEyeRect.centerX(), leftEyeRect.centerY(),
					leftEyeRect.width() / 2, fallbackPaint);
		drawCanvas.restore();

		drawCanvas.save();
		drawCanvas.translate(offsetX, offsetY);
		drawCanvas.scale(scale, scale, drawCanvas.getWidth() / 2,
				drawCanvas.getHeight() / 2);
		if (rightEyeBitmap != null)
			drawCanvas.drawBitmap(rightEyeBitmap, rightSrcRect, rightEyeRect, null);
		else
			drawCanvas.drawCircle(rightEyeRect.centerX(), rightEyeRect.centerY(),
					rightEyeRect.width() / 2, fallbackPaint);
		drawCanvas.restore();

		drawCanvas.save();
		drawCanvas.translate(offsetX, offsetY);
		drawCanvas.scale(scale, scale, drawCanvas.getWidth() / 2,
				drawCanvas.getHeight() / 2);

		// Map the erase stroke back into the untransformed space before drawing it
		matrix.reset();
		matrix.postTranslate(-offsetX, -offsetY);
		matrix.postScale(1f / scale, 1f / scale,
				drawCanvas.getWidth() / 2, drawCanvas.getHeight() / 2);
		// The canvas transform maps the result back, so the stroke lands under the finger.
		strokePath.transform(matrix, transformedPath);
		drawCanvas.drawPath(transformedPath, erasePaint);

		drawCanvas.restore();
	}


	private ScaleGestureHelper scaleDetector;
	private boolean scaling;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Pinch is ignored while erasing. In mode 1 only the pinch is handled; drags, strokes and
		// the drop are skipped.
		if (!lockEnabled)
			scaleDetector.onTouchEvent(event);
		if (mode != 1) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				onTouchDown(event);
				break;
			// Re-anchors at the first pointer so the next move does not jump by the gap between
			// fingers.
			case MotionEvent.ACTION_POINTER_UP:
				touchX = event.getX();
				touchY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				onTouchMove(event);
				break;
			case MotionEvent.ACTION_UP:
				onTouchUp(event);
				break;
			}
		}
		invalidate();
		return true;
	}

	/**
	 * Steps in order: map the stroke into untransformed space with the current zoom, draw the
	 * layer at identity so its pixels line up with the untransformed eye rects, copy, then restore
	 * the zoom and redraw.
	 */
	private void onTouchUp(MotionEvent event) {
		scaling = false;
		applyInverseTransform();
		float savedScale = scale;
		float savedOffsetX = offsetX;
		float savedOffsetY = offsetY;
		scale = 1;
		offsetX = 0;
		offsetY = 0;
		invalidate();
		drawEyes();
		if (canvasBitmap != null && leftEyeRect != null
				&& rightEyeRect != null && lockEnabled) {
			// Only when erasing is the edited layer copied back into the eye bitmaps, which keeps
			// the erase after strokePath is reset. An eye rect may reach past the layer, so each
			// eye gets a bitmap of its rect's size, transparent there.
			leftEyeBitmap = Bitmap.createBitmap(leftEyeRect.width(),
					leftEyeRect.height(), Bitmap.Config.ARGB_8888);
			new Canvas(leftEyeBitmap).drawBitmap(canvasBitmap,
					-leftEyeRect.left, -leftEyeRect.top, null);
			rightEyeBitmap = Bitmap.createBitmap(rightEyeRect.width(),
					rightEyeRect.height(), Bitmap.Config.ARGB_8888);
			new Canvas(rightEyeBitmap).drawBitmap(canvasBitmap,
					-rightEyeRect.left, -rightEyeRect.top, null);
			leftSrcRect.set(0, 0, leftEyeBitmap.getWidth(),
					leftEyeBitmap.getHeight());
			rightSrcRect.set(0, 0, rightEyeBitmap.getWidth(),
					rightEyeBitmap.getHeight());
		}
		// The drop ends both the stroke and the eye drag.
		touchX = 0;
		touchY = 0;
		strokePath.reset();
		activeRect = null;
		scale = savedScale;
		offsetX = savedOffsetX;
		offsetY = savedOffsetY;
		invalidate();
		drawEyes();
	}

	/**
	 * The same inverse as in drawEyes, applied to strokePath in place; it must run before the zoom
	 * is reset because it reads the current scale and offsets.
	 */
	private void applyInverseTransform() {
		matrix.reset();
		matrix.postTranslate(-offsetX, -offsetY);
		matrix.postScale(1f / scale, 1f / scale,
				drawCanvas.getWidth() / 2, drawCanvas.getHeight() / 2);
		strokePath.transform(matrix);
	}

	/**
	 * Erasing starts a new stroke; otherwise the eye under the finger is picked, and null means
	 * the drag will pan instead.
	 */
	private void onTouchDown(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		if (lockEnabled) {
			strokePath.reset();
			strokePath.moveTo(touchX, touchY);
		} else {
			activeRect = findTouchedRect(event);
		}
	}

	private void onTouchMove(MotionEvent event) {
		if (lockEnabled) {
			strokePath.lineTo(event.getX(), event.getY());
		} else {
			// No dragging while a pinch is active; the flag clears on finger up.
			if (!scaling) {
				dragImage(event);
			}
		}
	}

	private void dragImage(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (activeRect != null) {
				// A dragged eye moves in unscaled units, so its offset is divided by scale. At
				// scale 2 a 10 px move shifts the rect by 5. The anchor moves only as far as the
				// rect did, so slow moves add up instead of truncating to nothing.
				int dx = (int) ((event.getX() - touchX) * 1 / scale);
				int dy = (int) ((event.getY() - touchY) * 1 / scale);
				activeRect.offset(dx, dy);
				touchX += dx * scale;
				touchY += dy * scale;
			} else {
				// Offsets are screen pixels, so the pan follows the finger one to one at any zoom.
				offsetX += (int) (event.getX() - touchX);
				offsetY += (int) (event.getY() - touchY);
				touchX = event.getX();
				touchY = event.getY();
			}
			break;
		}
	}

	/**
	 * Undoes the pan and zoom on the touch point so it can be tested against the untransformed eye
	 * rects; the left eye wins where they overlap, and null means neither.
	 */
	private Rect findTouchedRect(MotionEvent event) {
		float[] pts = new float[] { event.getX(), event.getY() };
		Matrix m = new Matrix();
		m.postTranslate(-offsetX, -offsetY);
		m.postScale(1f / scale, 1f / scale,
				drawCanvas.getWidth() / 2, drawCanvas.getHeight() / 2);
		m.mapPoints(pts);
		if (leftEyeRect.contains((int) pts[0], (int) pts[1]))
			return leftEyeRect;
		if (rightEyeRect.contains((int) pts[0], (int) pts[1]))
			return rightEyeRect;
		return null;
	}

	public void setFaceImage(EyeParams eyeParams, Uri imageUri){
		this.imageUri = imageUri;
		// The mode comes from getMode of the passed params.
		mode = eyeParams.getMode();
		sourceBitmap = BitmapLoader.loadScaledBitmap(getContext(), 1000, 1000,
				eyeParams.isFromGallery(), imageUri,
				eyeParams.getImagePath());

		imageRect = new Rect(0, 0, sourceBitmap.getWidth(),
				sourceBitmap.getHeight());
		destRect = BitmapScalerUtil.computeRectForRect(imageRect, viewWidth,
				viewHeight, BitmapScalerUtil.ScaleMode.FIT);
		// Centres the fitted rect in the view.
		destRect.offsetTo((getWidth() - destRect.width()) / 2,
				(getHeight() - destRect.height()) / 2);

		// rat converts getImageWidth-based coordinates to view pixels. With destRect width 500 and
		// getImageWidth 1000, a value of 300 lands 150 px right of destRect.left.
		float rat = destRect.width() / eyeParams.getImageWidth();
		leftPoint = new Point((int) (eyeParams.getLeftEyeX() * rat)
				+ destRect.left, (int) (eyeParams.getLeftEyeY() * rat)
				+ destRect.top);
		rightPoint = new Point((int) (eyeParams.getRightEyeX() * rat)
				+ destRect.left, (int) (eyeParams.getRightEyeY() * rat)
				+ destRect.top);
		// Eye size is sizeRatio of the eye distance in view pixels: eyes 200 apart in image units
		// with rat 0.5 give 0.5 * 48 = 24.
		eyeBallSize = (int) (rat * (Math.abs(eyeParams.getLeftEyeX()
				- eyeParams.getRightEyeX()) * sizeRatio));

		// No eye position found: place both eyes at a default spot
		if (mode == 2 && eyeParams.getLeftEyeX() == 0
				&& eyeParams.getLeftEyeY() == 0) {
			// Eyes 100 px apart a third of the way down the photo, so eyeBallSize is 100 * 0.24 =
			// 24.
			leftPoint = new Point(destRect.centerX() - 50,
					destRect.top + destRect.height() / 3);
			rightPoint = new Point(destRect.centerX() + 50,
					destRect.top + destRect.height() / 3);
			eyeBallSize = (int) (Math.abs(leftPoint.x - rightPoint.x) * sizeRatio);
		}

		// Square rects centred on the points; an odd size loses one pixel, 25 giving a 24 px side.
		leftEyeRect = new Rect(leftPoint.x - (eyeBallSize / 2), leftPoint.y
				- (eyeBallSize / 2), leftPoint.x + (eyeBallSize / 2),
				leftPoint.y + (eyeBallSize / 2));
		rightEyeRect = new Rect(rightPoint.x - (eyeBallSize / 2), rightPoint.y
				- (eyeBallSize / 2), rightPoint.x + (eyeBallSize / 2),
				rightPoint.y + (eyeBallSize / 2));
		// The first emoji is the default eye image, set before the rects are first drawn.
		setEyeBallImage(EyeResources.emojis[0]);
		drawEyes();
		invalidate();
		if (mode == 1) {
			// The flood fill reads the photo, so the eye centres go to it in photo pixels.
			new ComposeTask().execute(new Integer[] {
					(leftEyeRect.centerX() - destRect.left) * imageRect.width() / destRect.width(),
					(leftEyeRect.centerY() - destRect.top) * imageRect.height() / destRect.height(),
					(rightEyeRect.centerX() - destRect.left) * imageRect.width() / destRect.width(),
					(rightEyeRect.centerY() - destRect.top) * imageRect.height() / destRect.height() });
		}
		// Taken from the fitted rect width, so scaleEyeRects(25) returns the eyes to this width.
		scaleUnit = leftEyeRect.width() / 25f;
	}

	/**
	 * Renders the string with BottomBarBuilder, fits it into an eyeBallSize square and gives the
	 * right eye its own mutable copy so the eyes never share a bitmap. It uses eyeBallSize, not
	 * the current rect size; drawing stretches the bitmap to the rect.
	 */
	public void setEyeBallImage(String path) {
           eyeBallImagePath = path;
		   leftEyeBitmap = BottomBarBuilder.renderText(path, 256);
	       leftEyeBitmap = BitmapScalerUtil.scaleBitmap(leftEyeBitmap, eyeBallSize, eyeBallSize,
			BitmapScalerUtil.ScaleMode.FIT);
	       rightEyeBitmap = leftEyeBitmap.copy(leftEyeBitmap.getConfig(), true);
	       leftSrcRect = new Rect(0, 0, leftEyeBitmap.getWidth(),
			leftEyeBitmap.getHeight());
	       rightSrcRect = new Rect(0, 0, rightEyeBitmap.getWidth(),
			rightEyeBitmap.getHeight());
	       invalidate();
	}

	public void setLockEnable(boolean enabled) {
		lockEnabled = enabled;
	}

	/**
	 * Switching to mode 2 stops erasing and re-renders the saved emoji, replacing any erased or
	 * flood-filled eye images.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		if (this.mode == 2) {
			lockEnabled = false;
			setEyeBallImage(eyeBallImagePath);
		}
	}

	public void setOnViewInflatedListener(DoneListener listener) {
		this.viewInflatedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The recorded size feeds the fitting in setFaceImage, so the listener is told only after
		// it is stored.
		viewWidth = w;
		viewHeight = h;
		viewInflatedListener.onDone();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void onScale(ScaleGestureHelper scaleGestureHelper) {
		// The factor replaces scale outright instead of multiplying it; scaling then blocks drags
		// until the finger lifts. In mode 2 with erasing on, scale still changes but drags stay
		// allowed.
		scale = scaleGestureHelper.getScaleFactor();
		if (this.mode == 2) {
			if (!lockEnabled) {
				scale = scaleGestureHelper.getScaleFactor();
				scaling = true;
			}
		} else {
			scale = scaleGestureHelper.getScaleFactor();
			scaling = true;
		}
	}

	public Bitmap getBitmap() {
		// Renders at identity so the photo sits exactly in destRect, grabs the drawing cache, then
		// restores the zoom; the stroke and eye drag are cleared as well.
		float savedScale = scale;
		float savedOffsetX = offsetX;
		float savedOffsetY = offsetY;
		scale = 1;
		offsetX = 0;
		offsetY = 0;
		invalidate();
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		setDrawingCacheEnabled(true);
		Bitmap cachedBitmap = getDrawingCache();
		touchX = 0;
		touchY = 0;
		strokePath.reset();
		activeRect = null;
		scale = savedScale;
		offsetX = savedOffsetX;
		offsetY = savedOffsetY;
		invalidate();
		drawEyes();
		if (cachedBitmap != null) {
			// Copied before the cache is disabled, then cropped to the photo's rect; null comes
			// back when no cache could be made.
			Bitmap copiedBitmap = cachedBitmap.copy(cachedBitmap.getConfig(),
					true);
			setDrawingCacheEnabled(false);

			return Bitmap.createBitmap(copiedBitmap, destRect.left,
					destRect.top, destRect.width(), destRect.height());
		} else {
			return null;
		}

	}

	/**
	 * Set by composeEyes to the span from the left fill rect's top-left to the right one's
	 * bottom-right, in photo pixels.
	 */
	private int cropTop, cropLeft, cropRight, cropBottom;

	private class ComposeTask extends AsyncTask {
		ProgressDialog progressDialog;
		// The layer is cropped before, and the fills handed to the view after, the background
		// work, both on the UI thread, which draws the layer and the eyes meanwhile.
		Bitmap leftEyeImage, rightEyeImage;

		@Override
		protected Object doInBackground(Object[] params) {
			return composeEyes((Integer[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onComposed((String) result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(getContext());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			// Clamping first keeps the crops inside canvasBitmap; the crops hold the eyes as drawn
			// and are passed to the flood fill.
			clampRect(leftEyeRect, canvasBitmap.getWidth(),
					canvasBitmap.getHeight(), eyeBallSize);
			clampRect(rightEyeRect, canvasBitmap.getWidth(),
					canvasBitmap.getHeight(), eyeBallSize);
			leftEyeImage = Bitmap.createBitmap(canvasBitmap,
					leftEyeRect.left, leftEyeRect.top, leftEyeRect.width(),
					leftEyeRect.height());
			rightEyeImage = Bitmap.createBitmap(canvasBitmap,
					rightEyeRect.left, rightEyeRect.top, rightEyeRect.width(),
					rightEyeRect.height());
			super.onPreExecute();
		}

		/**
		 * params hold both eye centres in photo pixels, left x and y then right x and y. Eyes at x
		 * 400 and 600 give ballSize 48 and a 48 px fill rect around each centre. Results come back
		 * in the fields, not the return value.
		 */
		protected String composeEyes(Integer... params) {
			int ballSize = (int) (Math.abs(params[0] - params[2]) * sizeRatio);
			Rect leftRect = new Rect(params[0] - ballSize / 2, params[1]
					- ballSize / 2, params[0] + ballSize / 2, params[1]
					+ ballSize / 2);
			Rect rightRect = new Rect(params[2] - ballSize / 2, params[3]
					- ballSize / 2, params[2] + ballSize / 2, params[3]
					+ ballSize / 2);

			cropTop = leftRect.top;
			cropLeft = leftRect.left;
			cropRight = rightRect.right;
			cropBottom = rightRect.bottom;

			// The fill rects are clamped to the source bitmap, the eye rects (before the task) to
			// the view-sized canvasBitmap they crop.
			clampRect(leftRect, sourceBitmap.getWidth(),
					sourceBitmap.getHeight(), eyeBallSize);
			clampRect(rightRect, sourceBitmap.getWidth(),
					sourceBitmap.getHeight(), eyeBallSize);

			leftEyeImage = FloodFillSelector.floodFill(
					sourceBitmap, leftEyeImage, params[0],
					params[1], leftRect);

			rightEyeImage = FloodFillSelector.floodFill(
					sourceBitmap, rightEyeImage,
					params[2], params[3], rightRect);
			return null;
		}

		// Keeps the rect inside the image bounds with at least minSize extent
		private void clampRect(Rect r, int maxW, int maxH, int minSize) {
			// With maxW 100 and minSize 24, left 90 becomes 76 and right 114 becomes 100, giving
			// width 24; left -5 becomes 0.
			if (r.width() <= 0 || r.height() <= 0) {
				r.left -= 1;
				r.top -= 1;
				r.right += 1;
				r.bottom += 1;
			}
			r.left = r.left < 0 ? 0 : r.left > maxW - minSize ? maxW - minSize
					: r.left;
			r.top = r.top < 0 ? 0 : r.top > maxH - minSize ? maxH - minSize
					: r.top;
			r.right = r.right > maxW ? maxW
					: r.right < minSize ? minSize : r.right;
			r.bottom = r.bottom > maxH ? maxH
					: r.bottom < minSize ? minSize : r.bottom;
		}

		protected void onComposed(String result) {
			// Runs on the UI thread after the background work, hands the fills to the view, then
			// closes the spinner and redraws with the new eye bitmaps.
			if (leftEyeImage != null) {
				// A mutable copy is kept and the task's bitmap recycled right after.
				leftEyeBitmap = leftEyeImage.copy(leftEyeImage.getConfig(),
						true);
				leftSrcRect.set(0, 0, leftEyeBitmap.getWidth(),
						leftEyeBitmap.getHeight());
				leftEyeImage.recycle();
			}
			if (rightEyeImage != null) {
				rightEyeBitmap = rightEyeImage.copy(rightEyeImage.getConfig(),
						true);
				rightSrcRect.set(0, 0, rightEyeBitmap.getWidth(),
						rightEyeBitmap.getHeight());
				rightEyeImage.recycle();
			}
			progressDialog.dismiss();
			invalidate();
			super.onPostExecute(result);
		}

	}

	/**
	 * Frees the photo, layer and eye bitmaps and nulls each, so a repeat call skips them.
	 */
	public void recycleBitmaps() {
		if (canvasBitmap != null) {
			canvasBitmap.recycle();
			canvasBitmap = null;
		}
		if (sourceBitmap != null) {
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
		if (leftEyeBitmap != null) {
			leftEyeBitmap.recycle();
			leftEyeBitmap = null;
		}
		if (rightEyeBitmap != null) {
			rightEyeBitmap.recycle();
			rightEyeBitmap = null;
		}
	}

}
