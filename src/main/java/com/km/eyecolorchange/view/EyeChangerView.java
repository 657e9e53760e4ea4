/*
 * Shows a photo with two eye images over it and lets the user move, resize, zoom and erase those
 * eyes. onDraw draws the photo under the shared pan offset and zoom, then a view-sized layer
 * bitmap that renderEyes refills on every frame with each eye (or a red disc when an eye has no
 * bitmap) and the pending brush stroke drawn with a clearing paint. Touches go to the scale helper
 * unless lock is on, then, unless mode is 1, to down, move and up handlers that drag an eye, pan,
 * or extend an erase stroke. setImage fits the photo into the size recorded by onSizeChanged,
 * places the eyes and, in mode 1, starts a background flood fill that builds the eye bitmaps from
 * the photo.
 */
package com.km.eyecolorchange.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.km.eyecolorchange.image.FloodFillSelector;
import com.km.eyecolorchange.image.ScaleGestureHelper;
import com.km.eyecolorchange.model.EyeParams;
import com.km.eyecolorchange.model.EyeResources;

public class EyeChangerView extends View implements ScaleGestureHelper.ScaleListener {


    /**
     * Set in onSizeChanged and again on every onDraw; setImage fits the photo into this width and
     * height.
     */
    private int viewWidth;

    private int viewHeight;
    // Brush Stroke width
    private float strokeWidth = 12f;
    //Callback to know when view is inflated
    private DoneListener viewInflatedListener;
    /**
     * Receives the raw touch events and reports pinches back through onScale, since the view
     * passes itself as the listener.
     */
    private ScaleGestureHelper gestureHelper;
    /**
     * Pan in screen pixels, applied before the zoom; only a drag that starts outside both eyes
     * changes it.
     */
    private float offsetX = 0;
    private float offsetY = 0;
    /**
     * Source rects span the whole eye bitmaps; the destination rects place the eyes in unzoomed
     * view coordinates, the same space as photoDrawRect.
     */
    private Rect leftEyeSrcRect, rightEyeSrcRect;
    private Rect leftEyeRect, rightEyeRect;
    private Point leftEyePoint, rightEyePoint;
    private Bitmap photo, leftEyeBitmap, rightEyeBitmap;
    /**
     * View-sized overlay holding the eyes and erase strokes; it and its canvas are created on the
     * first renderEyes call and are not resized afterwards.
     */
    private Bitmap layerBitmap;
    private Canvas layerCanvas;
    /**
     * Side of each square eye, in view pixels, derived in setImage from the distance between the
     * eyes.
     */
    private int eyeSize;
    /**
     * Anchor of the current gesture in screen coordinates, which move deltas are measured from.
     */
    private float touchX, touchY;
    private Paint strokePaint;
    private Paint circlePaint;
    /**
     * Kept so that setMode(2) can reload the same eye image.
     */
    private int eyeBallResourceId;
    /**
     * The eye rect being dragged, which is the same object as leftEyeRect or rightEyeRect, so
     * offsetting it moves that eye; null means the drag pans instead.
     */
    private Rect dragRect;
    //ratio of eye width:distance betwwen two eyes to combine max eye size
    private float ratio = 0.24f;
    /**
     * Zoom factor, applied about the view centre after the pan offset.
     */
    private float scale = 1f;
    //Path for brush stroke
    private Path brushPath;
    private Rect photoRect;
    private Rect photoDrawRect;
    private Uri imageUri;
    /**
     * Mode 1 ignores drags and strokes and has the eyes flood-filled from the photo; mode 2 places
     * the chosen eye image by hand.
     */
    private int mode = 2;
    /**
     * When true, a touch draws an erase stroke instead of dragging, and pinch events are not
     * passed to the gesture helper.
     */
    private boolean lockEnabled = false;
    /**
     * Set by onScale and cleared only in finishTouch, so after a pinch no eye is dragged until the
     * finger is lifted.
     */
    private boolean scaling;
    /**
     * One twenty-fifth of the eye width set in setImage, so resizeEyes(25) gives back that width;
     * 0 until setImage runs.
     */
    private float eyeUnit;


    public EyeChangerView(Context context) {
        super(context);
        initialize(context);
    }

    public EyeChangerView(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        initialize(context);
    }

    public EyeChangerView(Context context, AttributeSet attrSet, int defStyle) {
        super(context, attrSet, defStyle);
        initialize(context);
    }

    /**
     * Resizes both eyes to squares of side about eyeUnit * size, kept on their current centres;
     * with eyeUnit 2 and size 10 the radius is 10, giving a 20 px square. A radius of 1 or less,
     * as before setImage when eyeUnit is 0, leaves the rects as they are.
     */
    public void resizeEyes(int size) {
        int rad = (int) (eyeUnit * size / 2);
        if (rad > 1) {
            int x1 = leftEyeRect.centerX();
            int y1 = leftEyeRect.centerY();
            leftEyeRect.set(x1 - rad, y1 - rad, x1 + rad, y1 + rad);
            int x2 = rightEyeRect.centerX();
            int y2 = rightEyeRect.centerY();
            rightEyeRect.set(x2 - rad, y2 - rad, x2 + rad, y2 + rad);
        }
        invalidate();
    }

    /**
     * The stroke paint uses CLEAR, so a brush stroke makes layer pixels transparent and shows the
     * photo through; round caps and joins keep a fast stroke from leaving gaps at its corners.
     */
    private void initialize(Context context) {

        strokePaint = new Paint();
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);


        // Init path for brush stroke
        brushPath = new Path();

        // Fills a red disc where an eye has no bitmap yet.
        circlePaint = new Paint();
        circlePaint.setColor(Color.RED);
        circlePaint.setStrokeWidth(2);

        photoDrawRect = new Rect();
        photoRect = new Rect();

        leftEyeRect = new Rect();
        leftEyeSrcRect = new Rect();

        rightEyeRect = new Rect();
        rightEyeSrcRect = new Rect();

        gestureHelper = new ScaleGestureHelper(this);

    }


    /**
     * Refreshes the layer first, then draws the photo with the same pan and zoom; the layer is
     * drawn untransformed because renderEyes has already applied that transform to its content.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        viewWidth = canvas.getWidth();
        viewHeight = canvas.getHeight();
        renderEyes();

        if (photo != null) {
            canvas.save();
            canvas.translate(offsetX, offsetY);
            canvas.scale(scale, scale, canvas.getWidth() / 2, canvas.getHeight() / 2);
            canvas.drawBitmap(photo, photoRect, photoDrawRect, null);
            canvas.restore();
        }

        canvas.drawBitmap(layerBitmap, 0, 0, null);


        super.onDraw(canvas);
    }

    /**
     * Clears the whole layer, then draws each eye and the stroke under the same
     * translate-then-scale as the photo, so they stay aligned with it at any zoom.
     */
    private void renderEyes() {

        if (layerCanvas == null) {
            layerBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            layerCanvas = new Canvas(layerBitmap);
        }

        layerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        layerCanvas.save();
        layerCanvas.translate(offsetX, offsetY);
        layerCanvas.scale(scale, scale, layerCanvas.getWidth() / 2, layerCanvas.getHeight() / 2);
        if (leftEyeBitmap != null) {
            layerCanvas.drawBitmap(leftEyeBitmap, leftEyeSrcRect, leftEyeRect, null);
        } else {
            layerCanvas.drawCircle(leftEyeRect.centerX(), leftEyeRect.centerY(), leftEyeRect.width() / 2, circlePaint);
        }
        layerCanvas.restore();


        layerCanvas.save();

        layerCanvas.translate(offsetX, offsetY);
        layerCanvas.scale(scale, scale, layerCanvas.getWidth() / 2, layerCanvas.getHeight() / 2);
        if (rightEyeBitmap != null)
            layerCanvas.drawBitmap(rightEyeBitmap, rightEyeSrcRect, rightEyeRect, null);
        else {
            layerCanvas.drawCircle(rightEyeRect.centerX(), rightEyeRect.centerY(), rightEyeRect.width() / 2, circlePaint);
        }
        layerCanvas.restore();


        layerCanvas.save();
        // Draw Brush Stroke
        layerCanvas.translate(offsetX, offsetY);
        layerCanvas.scale(scale, scale, layerCanvas.getWidth() / 2, layerCanvas.getHeight() / 2);

        // brushPath holds raw screen points; mapping them through the inverse transform (undo the
        // offset, then scale by 1/scale about the centre) and drawing them under the forward
        // transform puts the erase exactly under the finger.
        matrix.reset();
        matrix.postTranslate(-offsetX, -offsetY);
        matrix.postScale(1f / scale, 1f / scale, layerCanvas.getWidth() / 2, layerCanvas.getHeight() / 2);
        brushPath.transform(matrix, transformedPath);

        layerCanvas.drawPath(transformedPath, strokePaint);
        layerCanvas.restore();
    }


    /**
     * Consumes every event and redraws after each one.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!lockEnabled)
            gestureHelper.onTouchEvent(ev);
        if (mode != 1) {

            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    onTouchDown(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onTouchMove(ev);
                    break;

                // When a second finger lifts, the anchor moves to the first pointer's position so
                // the next move is not measured from before the pinch.
                case MotionEvent.ACTION_POINTER_UP:
                    touchX = ev.getX();
                    touchY = ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    finishTouch(ev);
                    break;
            }
        }
        invalidate();
        return true;
    }

    /**
     * Ends a gesture. The stroke is first moved into unzoomed layer coordinates, then the layer is
     * redrawn at scale 1 with no offset, so the stroke erases pixels in the same space as the eye
     * rects.
     */
    private void finishTouch(MotionEvent ev) {
        scaling = false;
        transformBrushPath();
        float scaleRecover = scale;
        float savedOffsetX = offsetX;
        float savedOffsetY = offsetY;
        scale = 1f;
        offsetX = 0f;
        offsetY = 0f;
        invalidate();
        renderEyes();
        // Only in lock (erase) mode are the eyes re-cut from the layer; an eye rect may reach past
        // the layer, so each eye is copied into a bitmap of its rect's size, transparent there.
        if (layerBitmap != null && leftEyeRect != null && rightEyeRect != null && lockEnabled) {

            // Drawing the layer at minus the rect's corner puts the rect's top-left at the
            // bitmap's origin, so the bitmap receives exactly that region.
            leftEyeBitmap = Bitmap.createBitmap(leftEyeRect.width(), leftEyeRect.height(), Bitmap.Config.ARGB_8888);
            new Canvas(leftEyeBitmap).drawBitmap(layerBitmap, -leftEyeRect.left, -leftEyeRect.top, null);
            rightEyeBitmap = Bitmap.createBitmap(rightEyeRect.width(), rightEyeRect.height(), Bitmap.Config.ARGB_8888);
            new Canvas(rightEyeBitmap).drawBitmap(layerBitmap, -rightEyeRect.left, -rightEyeRect.top, null);
            leftEyeSrcRect.set(0, 0, leftEyeBitmap.getWidth(), leftEyeBitmap.getHeight());
            rightEyeSrcRect.set(0, 0, rightEyeBitmap.getWidth(), rightEyeBitmap.getHeight());
        }

        // The stroke and drag state are cleared before the zoom and pan are restored, so the
        // redraw shows the newly cut eyes without drawing the stroke again.
        touchX = 0;
        touchY = 0;
        brushPath.reset();
        dragRect = null;
        scale = scaleRecover;
        offsetX = savedOffsetX;
        offsetY = savedOffsetY;
        invalidate();
        renderEyes();
    }

    /**
     * Converts the path in place with the same inverse mapping as renderEyes; it must run while
     * scale and offset still hold the values the stroke was drawn under.
     */
    private void transformBrushPath() {
        matrix.reset();
        matrix.postTranslate(-offsetX, -offsetY);
        matrix.postScale(1f / scale, 1f / scale, layerCanvas.getWidth() / 2, layerCanvas.getHeight() / 2);
        brushPath.transform(matrix);
    }

    /**
     * In lock mode a down starts a new stroke at the finger; otherwise it picks the eye under the
     * finger, or none, which makes the drag pan.
     */
    private void onTouchDown(MotionEvent ev) {
        touchX = ev.getX();
        touchY = ev.getY();
        if (lockEnabled) {
            brushPath.reset();
            brushPath.moveTo(touchX, touchY);
        } else {
            dragRect = findTouchedEye(ev);
        }
    }

    /**
     * Extends the stroke in lock mode; otherwise drags, unless a pinch has happened during this
     * gesture.
     */
    private void onTouchMove(MotionEvent ev) {
        if (lockEnabled) {
            brushPath.lineTo(ev.getX(), ev.getY());
        } else {
            if (!scaling) {
                dragEyes(ev);
            }
        }
    }


    private void dragEyes(MotionEvent ev) {

        // Only the move action does anything; every other action is ignored.
        switch (ev.getAction()) {

            case MotionEvent.ACTION_MOVE:
                if (dragRect != null) {
                    float dx = ev.getX() - touchX;
                    float dy = ev.getY() - touchY;
                    // The drag is divided by scale so the eye follows the finger on a zoomed
                    // canvas; at scale 2 a 10 px finger move shifts the rect 5 px. The anchor
                    // moves only as far as the rect did, so slow moves add up instead of
                    // truncating to nothing.
                    dragRect.offset((int) (dx * 1f / scale), (int) (dy * 1f / scale));
                    touchX += (int) (dx * 1f / scale) * scale;
                    touchY += (int) (dy * 1f / scale) * scale;
                } else {
                    // The pan is not divided by scale because the offset is applied outside the
                    // zoom; the fraction dropped by the int casts is lost, so a 3.7 px move pans 3
                    // px.
                    float dx = ev.getX() - touchX;
                    float dy = ev.getY() - touchY;
                    offsetX += (int) dx;
                    offsetY += (int) dy;
                    touchX = ev.getX();
                    touchY = ev.getY();
                }

                break;
            default:
                break;
        }

    }


    /**
     * Scratch matrix and path shared by renderEyes and transformBrushPath and reset before each
     * use.
     */
    Matrix matrix = new Matrix();
    Path transformedPath = new Path();

    /**
     * Maps the touch into unzoomed view coordinates with the inverse transform before testing the
     * rects. With no offset, scale 2 and a 1000 px wide view, a touch at x 600 maps to (600 - 500)
     * / 2 + 500 = 550. The left eye is tested first, so it wins where the two rects overlap.
     */
    private Rect findTouchedEye(MotionEvent ev) {
        float[] point = new float[]{ev.getX(), ev.getY()};
        Matrix m = new Matrix();
        m.postTranslate(-offsetX, -offsetY);
        m.postScale(1f / scale, 1f / scale, layerCanvas.getWidth() / 2, layerCanvas.getHeight() / 2);
        m.mapPoints(point);
        if (leftEyeRect.contains((int) point[0], (int) point[1])) {
            return leftEyeRect;
        } else if (rightEyeRect.contains((int) point[0], (int) point[1])) {
            return rightEyeRect;
        }
        return null;
    }

    /**
     * Loads the photo within 1000 by 1000 px, fits it into the recorded view size and centres it,
     * then maps the eye positions in params from image space into view space. The same factor
     * scaleX is used for both axes. The eye size is the horizontal eye distance times ratio: 200
     * px apart at scaleX 0.5 gives (int) (0.5 * 200 * 0.24) = 24.
     */
    public void setImage(EyeParams params, Uri imageUri) {
        this.imageUri = imageUri;
        mode = params.getMode();
        photo = BitmapLoader.loadScaledBitmap(getContext(), 1000, 1000, params.isFromGallery(), imageUri, params.getImagePath());
        photoRect = new Rect(0, 0, photo.getWidth(), photo.getHeight());
        photoDrawRect = BitmapScalerUtil.computeRectForRect(photoRect, viewWidth, viewHeight, BitmapScalerUtil.ScaleMode.FIT);
        photoDrawRect.offsetTo((getWidth() - photoDrawRect.width()) / 2, ((getHeight() - photoDrawRect.height()) / 2));
        float scaleX = photoDrawRect.width() / params.getImageWidth();
        leftEyePoint = new Point((int) (params.getLeftEyeX() * scaleX) + photoDrawRect.left, (int) (params.getLeftEyeY() * scaleX) + photoDrawRect.top);
        rightEyePoint = new Point((int) (params.getRightEyeX() * scaleX) + photoDrawRect.left, (int) (params.getRightEyeY() * scaleX) + photoDrawRect.top);
        eyeSize = (int) (scaleX * (Math.abs(params.getLeftEyeX() - params.getRightEyeX()) * ratio));
        // When no position is given in mode 2, the eyes are placed 100 px apart a third of the way
        // down the photo, giving a 24 px eye size.
        if (mode == 2 && params.getLeftEyeX() == 0 && params.getLeftEyeY() == 0) {
            leftEyePoint = new Point(photoDrawRect.centerX() - 50, photoDrawRect.top + photoDrawRect.height() / 3);
            rightEyePoint = new Point(photoDrawRect.centerX() + 50, photoDrawRect.top + photoDrawRect.height() / 3);
            eyeSize = (int) (Math.abs(leftEyePoint.x - rightEyePoint.x) * ratio);
        }
        // Each side extends eyeSize / 2 from the point, so an odd size loses one pixel: 25 becomes
        // a 24 px square.
        leftEyeRect = new Rect(leftEyePoint.x - eyeSize / 2, leftEyePoint.y - eyeSize / 2, leftEyePoint.x + eyeSize / 2, leftEyePoint.y + eyeSize / 2);
        rightEyeRect = new Rect(rightEyePoint.x - eyeSize / 2, rightEyePoint.y - eyeSize / 2, rightEyePoint.x + eyeSize / 2, rightEyePoint.y + eyeSize / 2);

        // Any earlier eye bitmaps are replaced by the first eye image scaled to eyeSize.
        setEyeBallResource(EyeResources.eyeImages[0]);
        renderEyes();
        invalidate();
        if (mode == 1) {
            // The flood fill reads the photo, so the eye centres go to it in photo pixels.
            ProcessTask task = new ProcessTask();
            // All integer arithmetic, multiplying before dividing; with a 2000 px wide photo drawn
            // 1000 px wide from left 0, a centre at x 300 is sent as 600.
            task.execute((leftEyeRect.centerX() - photoDrawRect.left) * photoRect.width() / photoDrawRect.width(),
                    (leftEyeRect.centerY() - photoDrawRect.top) * photoRect.height() / photoDrawRect.height(),
                    (rightEyeRect.centerX() - photoDrawRect.left) * photoRect.width() / photoDrawRect.width(),
                    (rightEyeRect.centerY() - photoDrawRect.top) * photoRect.height() / photoDrawRect.height());
        }
        // execute has already run onPreExecute on this thread, which clamps leftEyeRect, so in
        // mode 1 this uses the clamped width.
        eyeUnit = leftEyeRect.width() / 25f;
    }


    /**
     * Decodes the image, scales it to fit an eyeSize square and makes the right eye a mutable
     * copy, so each eye can later be replaced by its own bitmap without affecting the other.
     */
    public void setEyeBallResource(int eyeBallResourceId) {
        this.eyeBallResourceId = eyeBallResourceId;
        this.leftEyeBitmap = BitmapFactory.decodeResource(getResources(), eyeBallResourceId);
        this.leftEyeBitmap = BitmapScalerUtil.scaleBitmap(this.leftEyeBitmap, eyeSize, eyeSize, BitmapScalerUtil.ScaleMode.FIT);
        this.rightEyeBitmap = leftEyeBitmap.copy(leftEyeBitmap.getConfig(), true);
        leftEyeSrcRect = new Rect(0, 0, leftEyeBitmap.getWidth(), leftEyeBitmap.getHeight());
        rightEyeSrcRect = new Rect(0, 0, rightEyeBitmap.getWidth(), rightEyeBitmap.getHeight());
        invalidate();
    }


    /**
     * Only sets the flag; it takes effect from the next touch event.
     */
    public void setLockEnable(boolean enable) {
        this.lockEnabled = enable;
    }

    /**
     * Switching to mode 2 leaves lock mode and reloads the stored eye image, which replaces any
     * flood-filled or erased eyes; other modes change only the field.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (this.mode == 2) {
            lockEnabled = false;
            setEyeBallResource(eyeBallResourceId);
        }

    }


    /**
     * Calls the listener on every size change, so setOnViewInflatedListener must be called before
     * the first layout.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        viewInflatedListener.onDone();
        super.onSizeChanged(w, h, oldw, oldh);
    }


    public void setOnViewInflatedListener(DoneListener viewInflatedListener) {
        this.viewInflatedListener = viewInflatedListener;
    }


    /**
     * scale is replaced by the helper's factor, not multiplied by it; setting scaling stops eye
     * drags until the finger lifts.
     */
    @Override
    public void onScale(ScaleGestureHelper gestureHelper) {
        scale = gestureHelper.getScaleFactor();
        if (mode == 2) {
            if (!lockEnabled) {
                scale = gestureHelper.getScaleFactor();
                scaling = true;
            }
        } else {
            scale = gestureHelper.getScaleFactor();
            scaling = true;
        }
    }


    /**
     * Drops the zoom and pan, invalidates and waits 20 ms, then reads the drawing cache and
     * restores the zoom and pan. Any stroke or drag in progress is discarded. The cache is copied
     * before it is disabled, and the copy is cropped to photoDrawRect, giving the photo area with
     * the eyes on it; the result is null when there is no cache.
     */
    public Bitmap getBitmap() {
        Bitmap b = null;
        float scaleRecover = scale;
        float savedOffsetX = offsetX;
        float savedOffsetY = offsetY;
        scale = 1f;
        offsetX = 0f;
        offsetY = 0f;
        invalidate();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        setDrawingCacheEnabled(true);
        Bitmap cache = getDrawingCache();

        touchX = 0;
        touchY = 0;
        brushPath.reset();
        dragRect = null;
        scale = scaleRecover;
        offsetX = savedOffsetX;
        offsetY = savedOffsetY;
        invalidate();
        renderEyes();
        if (cache != null) {
            Bitmap temp;
            temp = cache.copy(cache.getConfig(), true);
            setDrawingCacheEnabled(false);
            b = Bitmap.createBitmap(temp, photoDrawRect.left, photoDrawRect.top, photoDrawRect.width(), photoDrawRect.height());
        }
        return b;
    }

    /**
     * Recycles and nulls the photo, the layer and both eye bitmaps; the rects, zoom and layer
     * canvas are left as they are.
     */
    public void recycleBitmaps() {
        if (layerBitmap != null) {
            layerBitmap.recycle();
            layerBitmap = null;
        }
        if (photo != null) {
            photo.recycle();
            photo = null;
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


    /**
     * Takes four ints, the left eye's x and y then the right eye's, in photo pixels; the String
     * result is null and is not used.
     */
    private class ProcessTask extends AsyncTask<Integer, Void, String> {

        ProgressDialog progressDialog;
        // The layer is cropped before, and the fills handed to the view after, the background
        // work, both on the UI thread, which draws the layer and the eyes meanwhile.
        Bitmap leftCrop, rightCrop, leftBitmap, rightBitmap;

        @Override
        protected String doInBackground(Integer... params) {

            return processEyes(params);
        }

        @Override
        protected void onPostExecute(String s) {

            onProcessed(s);
        }

        @Override
        protected void onPreExecute() {
            // Shows a spinner, then clamps the view's own eye rects into the layer so the two
            // crops stay inside it; this moves the eyes on screen as well.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            clampRect(leftEyeRect, layerBitmap.getWidth(), layerBitmap.getHeight(), EyeChangerView.this.eyeSize);
            clampRect(rightEyeRect, layerBitmap.getWidth(), layerBitmap.getHeight(), EyeChangerView.this.eyeSize);
            leftCrop = Bitmap.createBitmap(layerBitmap, leftEyeRect.left, leftEyeRect.top, leftEyeRect.width(), leftEyeRect.height());
            rightCrop = Bitmap.createBitmap(layerBitmap, rightEyeRect.left, rightEyeRect.top, rightEyeRect.width(), rightEyeRect.height());
            super.onPreExecute();
        }

        protected String processEyes(Integer... params) {

            // Rebuilds the eye rects in photo pixels from the sent centres, with a size of ratio
            // times their horizontal distance.
            int eyeSize = (int) (Math.abs(params[0] - params[2]) * ratio);
            Rect leftRect = new Rect(params[0] - eyeSize / 2, params[1] - eyeSize / 2, params[0] + eyeSize / 2, params[1] + eyeSize / 2);
            Rect rightRect = new Rect(params[2] - eyeSize / 2, params[3] - eyeSize / 2, params[2] + eyeSize / 2, params[3] + eyeSize / 2);

            clampRect(leftRect, photo.getWidth(), photo.getHeight(), EyeChangerView.this.eyeSize);
            clampRect(rightRect, photo.getWidth(), photo.getHeight(), EyeChangerView.this.eyeSize);
            // Each flood fill is given the photo, the crop of the layer at the eye rect and the eye
            // center; the rects were clamped first so the crop stays inside bounds.
            leftBitmap = FloodFillSelector.floodFill(photo, leftCrop, params[0], params[1], leftRect);
            rightBitmap = FloodFillSelector.floodFill(photo, rightCrop, params[2], params[3], rightRect);

            return null;
        }

        /**
         * Runs on the UI thread. Each fill is copied into a new eye bitmap and the task's copy
         * recycled; a null fill leaves that eye's current bitmap in place.
         */
        protected void onProcessed(String s) {
            if (leftBitmap != null) {
                leftEyeBitmap = leftBitmap.copy(leftBitmap.getConfig(), true);
                leftEyeSrcRect.set(0, 0, leftEyeBitmap.getWidth(), leftEyeBitmap.getHeight());
                leftBitmap.recycle();
            }
            if (rightBitmap != null) {
                rightEyeBitmap = rightBitmap.copy(rightBitmap.getConfig(), true);
                rightEyeSrcRect.set(0, 0, rightEyeBitmap.getWidth(), rightEyeBitmap.getHeight());
                rightBitmap.recycle();
            }
            progressDialog.dismiss();
            invalidate();
            super.onPostExecute(s);
        }

        /**
         * Adjust incorrect rect to the given bounds
         */
        private void clampRect(Rect rect, int width, int height, int eyeSize) {

            // An empty rect first grows by one pixel on each side.
            if (rect.width() <= 0 || rect.height() <= 0) {
                rect.left--;
                rect.top--;
                rect.right++;
                rect.bottom++;
            }

            // Left and top are held within [0, size - eyeSize] and right and bottom within
            // [eyeSize, size]. With width 100 and eyeSize 20, a rect from 90 to 110 becomes 80 to
            // 100, and one from -5 to 15 becomes 0 to 20; both end up 20 wide.
            rect.left = rect.left < 0 ? 0 : rect.left > width - eyeSize ? width - eyeSize : rect.left;


            rect.top = rect.top < 0 ? 0 : rect.top > height - eyeSize ? height - eyeSize : rect.top;

            rect.right = rect.right > width ? width : rect.right < eyeSize ? eyeSize : rect.right;


            rect.bottom = rect.bottom > height ? height : rect.bottom < eyeSize ? eyeSize : rect.bottom;

        }
    }
}
