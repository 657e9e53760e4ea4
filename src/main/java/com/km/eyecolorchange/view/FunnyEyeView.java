/*
 * Shows a photo with two eye overlays that the user can move, resize and partly erase, and exports
 * the composed image. loadImage fits the photo into the view, places square eye rects from the
 * given eye coordinates and loads the eye bitmaps. onDraw paints the photo, then an off-screen
 * buffer that renderBuffer refills with both eyes and the live erase stroke, both under one shared
 * pan offset and zoom. When unlocked, touches pinch-zoom, drag an eye or pan the view; when
 * locked, they draw a clear-mode stroke that onTouchUp bakes into new eye bitmaps.
 * setOnViewInflatedListener must be called before layout, because onSizeChanged notifies the
 * listener.
 */
package com.km.eyecolorchange.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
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

import com.km.eyecolorchange.FunnyEyesChangeActivity;
import com.km.eyecolorchange.callback.DoneListener;
import com.km.eyecolorchange.image.BitmapLoader;
import com.km.eyecolorchange.image.BitmapScalerUtil;
import com.km.eyecolorchange.image.BitmapScalerUtil.ScaleMode;
import com.km.eyecolorchange.image.ScaleGestureHelper;
import com.km.eyecolorchange.model.EyeParams;
import com.km.eyecolorchange.model.EyeResources;

@SuppressWarnings("deprecation")
public class FunnyEyeView extends View implements ScaleGestureHelper.ScaleListener {

	/**
	 * Drawable id of the left eye image, kept so setMode can reload it; the right eye comes from
	 * the activity's selected index instead.
	 */
	private int eyeBallResource;
	/**
	 * Multiplier on the distance between eye centers that gives the side of each eye square; at 1
	 * the side equals that distance.
	 */
	private float eyeSizeRatio = 1.0f;

	/**
	 * Only 1 and 2 are tested: mode 1 skips single-finger handling and crops the eyes after
	 * loading, mode 2 allows the default eye placement and unlocks in setMode.
	 */
	private int mode = 2;
	/**
	 * Set by onSizeChanged and on each onDraw; loadImage fits the photo into this size.
	 */
	private int viewWidth;
	private int viewHeight;

	/**
	 * Eye squares in unzoomed view coordinates; renderBuffer applies pan and zoom when drawing
	 * them, and drags and resizes change them in place.
	 */
	private Rect rightEyeRect;
	private Rect leftEyeRect;
	
	/**
	 * Created at view size on the first renderBuffer and cleared every frame; it holds only the
	 * eyes, so erased pixels turn transparent and show the photo drawn beneath.
	 */
	private Bitmap bufferBitmap;
	private Canvas bufferCanvas;
	private Bitmap sourceBitmap;
	private Bitmap rightEyeBitmap;
	private Bitmap leftEyeBitmap;
	private Point leftEyeCenter;
	private Point rightEyeCenter;
	/**
	 * Loaded eye width divided by 25, set in loadImage, so resizeEyes(25) restores the loaded
	 * size.
	 */
	private float unitSize;
	/**
	 * Source areas of the eye bitmaps, reset to the full bitmap each time the bitmaps are
	 * replaced.
	 */
	private Rect leftEyeSrcRect, rightEyeSrcRect;

	private Uri imageUri;

	private int eyeSize;
	/**
	 * True: single-finger touches draw erase strokes and pinch zoom is off. False: they drag an
	 * eye or pan the view.
	 */
	private boolean lockEnabled = false;

	/**
	 * Screen position that the next drag or pan step is measured from.
	 */
	private float lastTouchX, lastTouchY;
	private Paint eraserPaint;
	private float strokeWidth = 12f;
	/**
	 * Current erase stroke in screen coordinates, until onTouchUp converts it to image
	 * coordinates.
	 */
	private Path eraserPath;
	private Paint highlightPaint;
	/**
	 * Alias of leftEyeRect or rightEyeRect during a drag, so offsetting it moves that eye; null
	 * makes the drag pan the view.
	 */
	private Rect draggingRect;
	private Rect imageDestRect;
	private Rect imageSrcRect;
	private ScaleGestureHelper scaleGestureHelper;
	/**
	 * Zoom about the view center plus a pan offset, applied to the photo and the buffer contents
	 * alike.
	 */
	private float zoomScale = 1;
	/**
	 * Set by onScale and cleared on finger up; it blocks eye dragging for the rest of the gesture.
	 */
	private boolean scaleInProgress;
	/**
	 * Reused on every frame so renderBuffer allocates nothing.
	 */
	Matrix pathMatrix = new Matrix();
	private float offsetY = 0;
	private float offsetX = 0;
	Path transformedPath = new Path();

	private void init(Context context) {

		eraserPaint = new Paint();
		eraserPaint.setStrokeWidth(strokeWidth);
		eraserPaint.setStyle(Style.STROKE);
		eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		eraserPaint.setStrokeCap(Cap.ROUND);
		eraserPaint.setStrokeJoin(Join.ROUND);
		eraserPath = new Path();
		highlightPaint = new Paint();
		highlightPaint.setColor(Color.RED);
		highlightPaint.setStrokeWidth(2f);
		imageDestRect = new Rect();
		imageSrcRect = new Rect();
		leftEyeRect = new Rect();
		leftEyeSrcRect = new Rect();

		rightEyeRect = new Rect();
		rightEyeSrcRect = new Rect();

		scaleGestureHelper = new ScaleGestureHelper(this);
	}

	public FunnyEyeView(Context context) {
		super(context);
		init(context);
	}

	public FunnyEyeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FunnyEyeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * diff counts units of unitSize; e.g. a loaded width of 200 gives unitSize 8, and diff 10
	 * gives size 40, so each eye becomes an 80-pixel square around its current center. Sizes of 1
	 * or less are ignored. The eye bitmaps are not rescaled; drawing stretches them into the new
	 * rects.
	 */
	public void resizeEyes(int diff) {
		int size = (int) (diff * unitSize / 2f);

		if (size > 1) {
			int cx = leftEyeRect.centerX();
			int cy = leftEyeRect.centerY();
			leftEyeRect.set(cx - size, cy - size, cx + size, cy + size);

			cx = rightEyeRect.centerX();
			cy = rightEyeRect.centerY();
			rightEyeRect.set(cx - size, cy - size, cx + size, cy + size);
		}

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		viewWidth = canvas.getWidth();
		viewHeight = canvas.getHeight();

		renderBuffer();

		if (sourceBitmap != null) {
			
			canvas.save();
			// Translate first, then scale about the view center: the same order renderBuffer uses,
			// which pathMatrix inverts.
			canvas.translate(offsetX, offsetY);
			canvas.scale(zoomScale, zoomScale, canvas.getWidth() / 2,
					canvas.getHeight() / 2);
			canvas.drawBitmap(sourceBitmap, imageSrcRect, imageDestRect, null);
			canvas.restore();
		}
		// Drawn with no transform because the buffer already carries the pan and zoom, and its
		// transparent areas let the photo show.
		canvas.drawBitmap(bufferBitmap, 0, 0, null);
		super.onDraw(canvas);
	}

	private void renderBuffer() {

		// Needs a laid-out view; the buffer keeps its first size even if the view is resized
		// later.
		if (bufferCanvas == null) {
			bufferBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
					Config.ARGB_8888);
			bufferCanvas = new Canvas(bufferBitmap);
		}
		// Cleared every frame, so an erase shows only through the live stroke until onTouchUp
		// bakes it into the eye bitmaps.
		bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		bufferCanvas.save();
		bufferCanvas.translate(offsetX, offsetY);
		bufferCanvas.scale(zoomScale, zoomScale, bufferCanvas.getWidth() / 2,
				bufferCanvas.getHeight() / 2);

		// With no eye bitmap, the eye is marked by a filled red circle as wide as its rect.
		if (leftEyeBitmap != null)

			bufferCanvas.drawBitmap(leftEyeBitmap, leftEyeSrcRect, leftEyeRect,
					null);
		else
			bufferCanvas.drawCircle(leftEyeRect.centerX(),
					leftEyeRect.centerY(), leftEyeRect.width() / 2,
					highlightPaint);
		bufferCanvas.restore();

		bufferCanvas.save();
		bufferCanvas.translate(offsetX, offsetY);
		bufferCanvas.scale(zoomScale, zoomScale, bufferCanvas.getWidth() / 2,
				bufferCanvas.getHeight() / 2);

		if (rightEyeBitmap != null)
			bufferCanvas.drawBitmap(rightEyeBitmap, rightEyeSrcRect,
					rightEyeRect, null);
		else
			bufferCanvas.drawCircle(rightEyeRect.centerX(),
					rightEyeRect.centerY(), rightEyeRect.width() / 2,
					highlightPaint);

		bufferCanvas.restore();

		bufferCanvas.save();
		bufferCanvas.translate(offsetX, offsetY);
		bufferCanvas.scale(zoomScale, zoomScale, bufferCanvas.getWidth() / 2,
				bufferCanvas.getHeight() / 2);

		// undo the view transform so the erase strokes land on the eye images
		pathMatrix.reset();
		pathMatrix.postTranslate(-offsetX, -offsetY);
		pathMatrix.postScale(1f / zoomScale, 1f / zoomScale,
				bufferCanvas.getWidth() / 2, bufferCanvas.getHeight() / 2);
		// The canvas maps q to pan(zoom(q)) and pathMatrix maps p to unzoom(unpan(p)), so each
		// stroke point lands under the finger; the stroke width of 12 is still scaled and shows as
		// 12 × zoomScale pixels.
		eraserPath.transform(pathMatrix, transformedPath);
		// The clear-mode paint punches transparent holes into the eyes already drawn in the
		// buffer.
		bufferCanvas.drawPath(transformedPath, eraserPaint);
		bufferCanvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Pinch zoom runs only while unlocked, before the single-finger handling below.
		if (!lockEnabled) {
			scaleGestureHelper.onTouchEvent(event);
		}
		// Mode 1 ignores single-finger input, although pinch zoom still applies when unlocked.
		if (mode != 1)
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				onTouchDown(event);
				break;
			case MotionEvent.ACTION_MOVE:
				onTouchMove(event);
				break;
			case MotionEvent.ACTION_UP:
				onTouchUp(event);
				break;
			// Re-anchors at pointer 0 when another finger lifts, so the next move is measured from
			// there instead of from the older anchor.
			case MotionEvent.ACTION_POINTER_UP:
				lastTouchX = event.getX();
				lastTouchY = event.getY();
				break;
			}
		invalidate();
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	private void onTouchUp(MotionEvent event) {
		scaleInProgress = false;
		// Converts the stroke to image coordinates before the transform is reset, so at identity
		// renderBuffer draws it where the user saw it.
		applyPathTransform();
		float oldZoomScale = zoomScale;
		float oldOffsetX = offsetX;
		float oldOffsetY = offsetY;
		// The identity transform makes buffer pixels line up with the eye rects' coordinates for
		// the copies below.
		zoomScale = 1;
		offsetX = 0;
		offsetY = 0;
		invalidate();
		renderBuffer();

		// bake the erased strokes into the eye bitmaps at identity transform; an eye rect may
		// reach past the buffer, so each eye gets a bitmap of its rect's size, transparent there
		if (bufferBitmap != null && leftEyeRect != null && rightEyeRect != null
				&& lockEnabled) {
			// Drawing at minus the rect's top-left moves the rect's area to the new bitmap's
			// origin; e.g. for a rect at (300,400), buffer pixel (310,420) lands at (10,20).
			leftEyeBitmap = Bitmap.createBitmap(leftEyeRect.width(),
					leftEyeRect.height(), Config.ARGB_8888);
			new Canvas(leftEyeBitmap).drawBitmap(bufferBitmap, -leftEyeRect.left,
					-leftEyeRect.top, null);
			rightEyeBitmap = Bitmap.createBitmap(rightEyeRect.width(),
					rightEyeRect.height(), Config.ARGB_8888);
			new Canvas(rightEyeBitmap).drawBitmap(bufferBitmap,
					-rightEyeRect.left, -rightEyeRect.top, null);
			leftEyeSrcRect.set(0, 0, leftEyeBitmap.getWidth(),
					leftEyeBitmap.getHeight());
			rightEyeSrcRect.set(0, 0, rightEyeBitmap.getWidth(),
					rightEyeBitmap.getHeight());
		}
		lastTouchX = 0;
		lastTouchY = 0;
		// The stroke now lives in the eye bitmaps, so it is dropped, and clearing the anchor and
		// the drag target ends the gesture.
		eraserPath.reset();
		draggingRect = null;

		// Restores the user's pan and zoom and redraws with the updated eyes.
		zoomScale = oldZoomScale;
		offsetX = oldOffsetX;
		offsetY = oldOffsetY;
		invalidate();
		renderBuffer();
	}

	/**
	 * Changes eraserPath in place, unlike the copy made in renderBuffer; call it only once per
	 * stroke.
	 */
	private void applyPathTransform() {
		// Same inverse as in renderBuffer; e.g. zoom 2 about center (500,500) with no pan maps a
		// touch at (600,500) to (550,500).
		pathMatrix.reset();
		pathMatrix.postTranslate(-offsetX, -offsetY);
		pathMatrix.postScale(1f / zoomScale, 1f / zoomScale,
				bufferCanvas.getWidth() / 2, bufferCanvas.getHeight() / 2);
		eraserPath.transform(pathMatrix);
	}

	/**
	 * Locked: starts a new stroke and drops any earlier one. Unlocked: picks the eye under the
	 * finger, or null to pan.
	 */
	private void onTouchDown(MotionEvent event) {
		lastTouchX = event.getX();
		lastTouchY = event.getY();
		if (lockEnabled) {
			eraserPath.reset();
			eraserPath.moveTo(lastTouchX, lastTouchY);
		} else {
			draggingRect = findTouchedRect(event);
		}
	}

	private void onTouchMove(MotionEvent event) {
		if (lockEnabled) {
			eraserPath.lineTo(event.getX(), event.getY());
		} else if (!scaleInProgress) {
			onDrag(event);
		}
	}

	private void onDrag(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE: {

			// A dragged eye moves by the finger movement divided by zoom, so it follows the finger
			// at any scale. With no eye hit, the whole view pans instead.
			// The anchor follows a dragged eye only as far as it moved, so slow moves add up
			// instead of truncating to nothing.
			if (draggingRect != null) {
				// E.g. zoom 2 and a 5-pixel finger move: dx = (int) 2.5 = 2, the eye moves 2 image
				// pixels and the anchor 4 screen pixels, which leaves 1 pixel for the next event.
				int dx = (int) ((event.getX() - lastTouchX) * 1 / zoomScale);
				int dy = (int) ((event.getY() - lastTouchY) * 1 / zoomScale);
				draggingRect.offset(dx, dy);
				lastTouchX += dx * zoomScale;
				lastTouchY += dy * zoomScale;
			} else {
				// Pan uses screen pixels directly, since the offset is applied outside the zoom.
				offsetX += (int) (event.getX() - lastTouchX);
				offsetY += (int) (event.getY() - lastTouchY);
				lastTouchX = event.getX();
				lastTouchY = event.getY();
			}

			break;
		}
		}

	}

	/**
	 * Maps the touch through the inverse view transform into the eye rects' space. The left eye
	 * wins where both rects contain the point, and the field itself is returned so a drag moves
	 * it.
	 */
	private Rect findTouchedRect(MotionEvent event) {
		float touchPoint[] = new float[]{ event.getX(), event.getY() };
		Matrix matrix  = new Matrix();
		matrix.postTranslate(-offsetX, -offsetY);
		matrix.postScale(1f / zoomScale, 1f / zoomScale,
				bufferCanvas.getWidth() / 2, bufferCanvas.getHeight() / 2);
		matrix.mapPoints(touchPoint);
		if (leftEyeRect.contains((int)touchPoint[0], (int)touchPoint[1]))
			return leftEyeRect;
		if (rightEyeRect.contains((int)touchPoint[0], (int)touchPoint[1]))
			return rightEyeRect;
		return null;
	}

	/**
	 * Must run after layout: the fit uses viewWidth and viewHeight, the centering uses getWidth
	 * and getHeight, and renderBuffer builds the buffer at view size.
	 */
	public void loadImage(EyeParams eyeParams, Uri imageUri) {

		this.imageUri = imageUri;
		this.mode = eyeParams.getMode();

		sourceBitmap = BitmapLoader.loadScaledBitmap(getContext(), 1000, 1000,
				eyeParams.isFromGallery(), this.imageUri, eyeParams.getImagePath());
		imageSrcRect = new Rect(0, 0, sourceBitmap.getWidth(),
				sourceBitmap.getHeight());
		imageDestRect = BitmapScalerUtil.computeRectForRect(imageSrcRect,
				viewWidth, viewHeight, ScaleMode.FIT);

		// E.g. a 1080×810 rect in a 1080×1920 view gets left 0 and top (1920 − 810) / 2 = 555.
		imageDestRect.offsetTo(
				(getWidth() - imageDestRect.width()) / 2,
				(getHeight() - imageDestRect.height()) / 2);

		// Eye coordinates in the params are relative to a reference width given by getImageWidth;
		// scaleFactor converts them to view pixels. Eye size is the horizontal distance between
		// the two centers.
		float scaleFactor = imageDestRect.width() / eyeParams.getImageWidth();
		leftEyeCenter = new Point((int) (eyeParams.getLeftEyeX() * scaleFactor)
				+ imageDestRect.left, (int) (eyeParams.getLeftEyeY() * scaleFactor)
				+ imageDestRect.top);
		rightEyeCenter = new Point((int) (eyeParams.getRightEyeX() * scaleFactor)
				+ imageDestRect.left, (int) (eyeParams.getRightEyeY() * scaleFactor)
				+ imageDestRect.top);
		// E.g. scaleFactor 2 and eye x values 150 and 250 give eyeSize 200, so each rect spans its
		// center ±100.
		eyeSize = (int) (scaleFactor * (Math.abs(eyeParams.getLeftEyeX()
				- eyeParams.getRightEyeX()) * eyeSizeRatio));

		// In mode 2 with the left eye at (0,0), the eyes go 100 pixels either side of the image
		// center, a third of the way down, at a size of 200 times eyeSizeRatio.
		if (mode == 2 &&
				eyeParams.getLeftEyeX() == 0 && eyeParams.getLeftEyeY() == 0) {
			leftEyeCenter = new Point(imageDestRect.centerX() - 100,
					imageDestRect.top + imageDestRect.height() / 3);
			rightEyeCenter = new Point(imageDestRect.centerX() + 100,
					imageDestRect.top + imageDestRect.height() / 3);
			eyeSize = (int) (Math.abs(leftEyeCenter.x - rightEyeCenter.x) * eyeSizeRatio);
		}

		leftEyeRect = new Rect();
		leftEyeRect.set(leftEyeCenter.x - eyeSize / 2, leftEyeCenter.y
				- eyeSize / 2, leftEyeCenter.x + eyeSize / 2, leftEyeCenter.y
				+ eyeSize / 2);

		rightEyeRect = new Rect();
		rightEyeRect.set(rightEyeCenter.x - eyeSize / 2, rightEyeCenter.y
				- eyeSize / 2, rightEyeCenter.x + eyeSize / 2,
				rightEyeCenter.y + eyeSize / 2);
		// Must follow the eyeSize calculation, since the eye bitmaps are scaled to twice that
		// size.
		setEyeBallResource(EyeResources.funnyLeftImages[0]);
		renderBuffer();
		invalidate();

		// execute runs onPreExecute at once on this thread, so the crop may clamp the eye rects
		// before unitSize is read below.
		if (mode == 1)
			new EyeCropTask().execute(new Integer[]{ leftEyeRect.centerX(),
					leftEyeRect.centerY(), rightEyeRect.centerX(),
					rightEyeRect.centerY() });
		// Taken last, from the possibly clamped left rect, as the unit for resizeEyes.
		unitSize = leftEyeRect.width() / 25f;
	}

	/**
	 * The left image comes from the argument and the right from the activity's static selected
	 * index. Both are scaled to fit a square twice eyeSize wide, then drawn down into the eye
	 * rects. Any erased or cropped eye bitmaps are replaced.
	 */
	public void setEyeBallResource(int eyeBallResource) {
		this.eyeBallResource = eyeBallResource;

		rightEyeBitmap = BitmapFactory.decodeResource(getResources(),
				EyeResources.funnyRightImages[FunnyEyesChangeActivity.selectedEyeIndex]);
		leftEyeBitmap = BitmapFactory.decodeResource(getResources(),
				eyeBallResource);

		leftEyeBitmap = BitmapScalerUtil.scaleBitmap(leftEyeBitmap, eyeSize * 2, eyeSize * 2, ScaleMode.FIT);

		rightEyeBitmap = BitmapScalerUtil.scaleBitmap(rightEyeBitmap, eyeSize * 2, eyeSize * 2, ScaleMode.FIT);

		leftEyeSrcRect = new Rect(0, 0, leftEyeBitmap.getWidth(),
				leftEyeBitmap.getHeight());
		rightEyeSrcRect = new Rect(0, 0, rightEyeBitmap.getWidth(),
				rightEyeBitmap.getHeight());

		invalidate();
	}

	public void setLockEnable(boolean enable) {
		this.lockEnabled = enable;
	}

	/**
	 * Switching to mode 2 unlocks editing and reloads both eye images, which discards erasures;
	 * other modes keep the current state.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		if (this.mode == 2) {
			lockEnabled = false;
			setEyeBallResource(eyeBallResource);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.viewWidth = w;
		this.viewHeight = h;
		listener.onDone();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Started only by loadImage in mode 1. The task type is raw, so params and result are cast by
	 * hand.
	 */
	private class EyeCropTask extends AsyncTask {

		ProgressDialog progressDialog;
		// The buffer is cropped before, and the crops handed to the view after, the background
		// work, both on the UI thread, which draws the buffer and the eyes meanwhile.
		Bitmap leftEyeBitmap, rightEyeBitmap;

		@Override
		protected Object doInBackground(Object[] params) {
			return cropEyes((Integer[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onCropFinished((String) result);
		}

		@Override
		protected void onPreExecute() {

			progressDialog = new ProgressDialog(FunnyEyeView.this.getContext());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			// Clamping keeps each crop inside the buffer, as Bitmap.createBitmap requires; it also
			// moves the view's own eye rects.
			clampRect(FunnyEyeView.this.leftEyeRect, bufferBitmap.getWidth(),
					bufferBitmap.getHeight(), eyeSize);
			clampRect(FunnyEyeView.this.rightEyeRect, bufferBitmap.getWidth(),
					bufferBitmap.getHeight(), eyeSize);
			leftEyeBitmap = Bitmap.createBitmap(bufferBitmap,
					FunnyEyeView.this.leftEyeRect.left,
					FunnyEyeView.this.leftEyeRect.top,
					FunnyEyeView.this.leftEyeRect.width(),
					FunnyEyeView.this.leftEyeRect.height());
			rightEyeBitmap = Bitmap.createBitmap(bufferBitmap,
					FunnyEyeView.this.rightEyeRect.left,
					FunnyEyeView.this.rightEyeRect.top,
					FunnyEyeView.this.rightEyeRect.width(),
					FunnyEyeView.this.rightEyeRect.height());

			super.onPreExecute();

		}

		protected String cropEyes(Integer... eyeCenters) {
			int eyeDiameter = (int) (Math.abs(eyeCenters[0] - eyeCenters[2]) * eyeSizeRatio);
			Rect leftEyeRect = new Rect(eyeCenters[0] - eyeDiameter / 2,
					eyeCenters[1] - eyeDiameter / 2, eyeCenters[0]
							+ eyeDiameter / 2, eyeCenters[1] + eyeDiameter / 2);
			Rect rightEyeRect = new Rect(eyeCenters[2] - eyeDiameter / 2,
					eyeCenters[3] - eyeDiameter / 2, eyeCenters[2]
							+ eyeDiameter / 2, eyeCenters[3] + eyeDiameter / 2);

			clampRect(leftEyeRect, sourceBitmap.getWidth(),
					sourceBitmap.getHeight(), eyeSize);
			clampRect(rightEyeRect, sourceBitmap.getWidth(),
					sourceBitmap.getHeight(), eyeSize);

			return null;
		}

		protected void onCropFinished(String result) {
			if (leftEyeBitmap != null) {
				// The view keeps a mutable copy, and the task's crop is recycled right after.
				FunnyEyeView.this.leftEyeBitmap = leftEyeBitmap.copy(
						leftEyeBitmap.getConfig(), true);
				leftEyeSrcRect.set(0, 0, FunnyEyeView.this.leftEyeBitmap
						.getWidth(), FunnyEyeView.this.leftEyeBitmap
						.getHeight());
				leftEyeBitmap.recycle();
			}

			if (rightEyeBitmap != null) {
				FunnyEyeView.this.rightEyeBitmap = rightEyeBitmap.copy(
						rightEyeBitmap.getConfig(), true);
				rightEyeSrcRect.set(0, 0, FunnyEyeView.this.rightEyeBitmap
						.getWidth(), FunnyEyeView.this.rightEyeBitmap
						.getHeight());

				rightEyeBitmap.recycle();
			}
			progressDialog.dismiss();
			invalidate();
			super.onPostExecute(result);
		}

		/**
		 * An empty rect is first grown by one pixel on each side. Left and top are then held to
		 * [0, limit − size], right and bottom to [size, limit]; e.g. with width 1080 and size 200,
		 * a span of 950 to 1150 becomes 880 to 1080, and −30 to 170 becomes 0 to 200.
		 */
		private void clampRect(Rect rect, int width, int height, int size) {

			if (rect.width() <= 0 || rect.height() <= 0) {
				rect.left--;
				rect.top--;
				rect.right++;
				rect.bottom++;
			}

			rect.left = rect.left < 0 ? 0
					: rect.left > (width - size) ? width - size : rect.left;
			rect.top = rect.top < 0 ? 0
					: rect.top > (height - size) ? height - size : rect.top;

			rect.right = rect.right > width ? width
					: rect.right < size ? size : rect.right;
			rect.bottom = rect.bottom > height ? height
					: rect.bottom < size ? size : rect.bottom;
		}

	}

	/**
	 * Receives onDone on every size change.
	 */
	private DoneListener listener;

	public void setOnViewInflatedListener(DoneListener listener) {
		this.listener = listener;
	}

	@Override
	public void onScale(ScaleGestureHelper scaleGestureHelper) {
		zoomScale = scaleGestureHelper.getScaleFactor();
		if (mode == 2) {
			if (!lockEnabled) {
				zoomScale = scaleGestureHelper.getScaleFactor();
				scaleInProgress = true;
			}
		} else {
			zoomScale = scaleGestureHelper.getScaleFactor();
			scaleInProgress = true;
		}

	}

	/**
	 * Builds the drawing cache at identity pan and zoom, restores the view state, then crops a
	 * copy to imageDestRect, giving the photo area with unzoomed eyes. Returns null if no cache
	 * was made. Any stroke in progress and any eye drag are dropped.
	 */
	public Bitmap getBitmap() {
		Bitmap cropped = null;
		float oldZoomScale = zoomScale;
		float oldOffsetX = offsetX;
		float oldOffsetY = offsetY;
		zoomScale = 1;
		offsetX = 0;
		offsetY = 0;
		invalidate();
		
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			
			e.printStackTrace();
		}
		this.setDrawingCacheEnabled(true);
		Bitmap bitmap = getDrawingCache();

		lastTouchX = 0;
		lastTouchY = 0;
		eraserPath.reset();
		draggingRect = null;

		zoomScale = oldZoomScale;
		offsetX = oldOffsetX;
		offsetY = oldOffsetY;
		invalidate();
		renderBuffer();

		if (bitmap != null) {
			// Copied before the cache is disabled, because disabling it releases the cache bitmap.
			Bitmap data = bitmap.copy(bitmap.getConfig(), true);
			this.setDrawingCacheEnabled(false);
			cropped = Bitmap.createBitmap(data, imageDestRect.left,
					imageDestRect.top, imageDestRect.width(),
					imageDestRect.height());
		}
		return cropped;
	}

	/**
	 * Call only when the view will not draw again: bufferCanvas still wraps the recycled buffer,
	 * and renderBuffer would reuse it.
	 */
	public void recycleBitmaps() {
		if(bufferBitmap != null) {
		bufferBitmap.recycle();
		bufferBitmap = null;
		}
		if(sourceBitmap != null) {
		sourceBitmap.recycle();
		sourceBitmap = null;
		} 
		if(leftEyeBitmap != null) {
		leftEyeBitmap.recycle();
		leftEyeBitmap = null;
		}
		if(rightEyeBitmap != null) {
		rightEyeBitmap.recycle();
		rightEyeBitmap = null;
		}
		
	}
}
