/*
 * A custom view that draws a background bitmap centered and clipped, with sticker layers drawn
 * over it in list order, and sends touches to a TouchHandler built with this view as its
 * GestureCallback. Layers are kept as plain Objects, and each operation branches on Sticker or
 * TextSticker and skips any other type. Hit tests walk the list from the end so the topmost layer
 * wins. Gesture placements are copied out of a layer and written back into it, and tap results go
 * to a TapListener. The clip rectangle set while drawing also defines the area that getSavedBitmap
 * crops.
 */
package com.km.emojieyes.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.emojieyes.sticker.Sticker;
import com.km.emojieyes.sticker.Sticker.Placement;
import com.km.emojieyes.sticker.TextSticker;
import com.km.emojieyes.sticker.TouchHandler;
import com.km.emojieyes.sticker.TouchHandler.GestureCallback;
import com.km.emojieyes.sticker.TouchHandler.TouchPoint;
import com.km.eyecolorchange.callback.DoneListener;

import java.util.ArrayList;

public class StickerView extends View implements GestureCallback { 

	private Bitmap bitmap;
	/**
	 * Null until onDraw runs with a bitmap set; after that it holds the centered bitmap's area in
	 * view pixels.
	 */
	private Rect clipRect = null;
	/**
	 * Bit 1 enables rotation in placements, and a clear bit 2 means uniform scaling; the initial 1
	 * gives uniform scale plus rotation.
	 */
	private int mode = 1;
	private ArrayList<Object> layers = new ArrayList<Object>();
	/**
	 * Layers in drawing order, each a Sticker or a TextSticker; the last entry is on top.
	 */
	private ArrayList<Object> images = new ArrayList<Object>();
	private Paint paint = new Paint();
	private TouchHandler touchHandler = new TouchHandler(this);
	private TouchPoint touchPoint = new TouchPoint();
	private TapListener tapListener;
	private DoneListener inflatedListener;
	/**
	 * When true, layers are drawn even when there is no background bitmap.
	 */
	boolean galleryMode;
	/**
	 * Top-left corner of the centered background bitmap, recomputed on every draw.
	 */
	int offsetX;
	int offsetY;


	
	/**
	 * Only this constructor sets a black background.
	 */
	public StickerView(Context context) {
		this(context, null);
		setBackgroundColor(Color.BLACK);
	}

	public StickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * Recycles the previous bitmap before replacing it, so callers must not keep using the old
	 * instance.
	 */
	public void setBitmap(Bitmap bitmap) {
		if (this.bitmap != null) {
			this.bitmap.recycle();
			this.bitmap = null;
			System.gc();
		}
		this.bitmap = bitmap;
		invalidate();
	}
	/**
	 * Calls the listener before the superclass on every size change, including the first layout.
	 * setOnViewInflatedListener must therefore be called before layout, or a NullPointerException
	 * follows.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		inflatedListener.onDone();
		super.onSizeChanged(w, h, oldw, oldh);
	}
	/**
	 * Appends the sticker on top without requesting a redraw.
	 */
	public void addTextSticker(TextSticker sticker) {
		images.add(sticker);
	}
	
	/**
	 * Resizes only the topmost layer and uses the context's resources for screen metrics; images
	 * must not be empty.
	 */
	public void resizeLayer(Context context, RectF rect) {
		Resources res = context.getResources();
		int layer = images.size();
		if(images.get(layer - 1) instanceof Sticker)
			((Sticker)images.get(layer - 1)).resize(res, rect);
		else if (images.get(layer - 1) instanceof TextSticker)
			((TextSticker)images.get(layer - 1)).resize(res, rect);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int layer, len;
		if(galleryMode)
		{
			if (bitmap != null) {
				// Centers the bitmap: a 1080-wide view and an 800-wide bitmap give 540 - 400 =
				// 140.
				offsetX =   getWidth() / 2 - bitmap.getWidth() / 2;
				offsetY = getHeight() / 2 - bitmap.getHeight() / 2;
				clipRect = new Rect(offsetX, 
					offsetY,
					bitmap.getWidth() + offsetX,
					offsetY + bitmap.getHeight());
				// The clip stops layers that extend past the bitmap from being drawn outside it.
				canvas.clipRect(clipRect);
				canvas.drawBitmap(bitmap,	getWidth() / 2 - bitmap.getWidth() / 2, 
						getHeight() / 2 - bitmap.getHeight() / 2, null);
			}
			// Later layers are painted over earlier ones.
			for (layer = 0, len = images.size(); layer < len; layer++) {
				if(images.get(layer) instanceof Sticker)
					((Sticker)images.get(layer)).draw(canvas);
				else if(images.get(layer) instanceof TextSticker)
					((TextSticker)images.get(layer)).draw(canvas);
			}
		}
		else
		{
			if (bitmap != null) {
				offsetX =   getWidth() / 2 - bitmap.getWidth() / 2;
				offsetY = getHeight() / 2 - bitmap.getHeight() / 2;
				clipRect = new Rect(offsetX, 
					offsetY,
					bitmap.getWidth() + offsetX,
					offsetY + bitmap.getHeight());
				canvas.clipRect(clipRect);
				canvas.drawBitmap(bitmap,	getWidth() / 2 - bitmap.getWidth() / 2, 
						getHeight() / 2 - bitmap.getHeight() / 2, null);
				// Outside gallery mode layers are drawn only when a bitmap is set.
				for (layer = 0, len = images.size(); layer < len; layer++) {
					if(images.get(layer) instanceof Sticker)
						((Sticker)images.get(layer)).draw(canvas);
					else if(images.get(layer) instanceof TextSticker)
						((TextSticker)images.get(layer)).draw(canvas);
				}
			}
		}


	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event goes to the touch handler, and its return value is passed back as the
		// consumed flag.
		return touchHandler.onTouchEvent(event);
	}

	@Override
	public Object findLayerAt(TouchPoint p) {
		float x = p.getX(), y = p.getY();
		int layer;
		Object sticker;

		for (layer = images.size()-1; layer >= 0; layer--) {
			sticker = images.get(layer);
			if ((sticker instanceof Sticker) && ((Sticker)sticker).containsPoint(x,y) || (sticker instanceof TextSticker) && ((TextSticker)sticker).containsPoint(x, y))
				return sticker;
		}
		return null;

	}

	@Override
	public void onDrag(Object tag, TouchPoint p) {
		touchPoint.set(p);
		invalidate();
	}


	@Override
	public void fillPlacement(Object tag, Placement placement) {
		if (tag instanceof Sticker) {
			Sticker d = (Sticker)tag;
			placement.set(
				d.getCenterX(), d.getCenterY(),
					(mode & 2) == 0, (d.getScaleX()+d.getScaleY())/2f,
					(mode & 2) != 0, d.getScaleX(), d.getScaleY(),
					(mode & 1) != 0, d.getRotation());
		}
		else if (tag instanceof TextSticker) {
			TextSticker ts= (TextSticker)tag;
			placement.set(
					ts.getCenterX(),ts.getCenterY(),
					(mode & 2) == 0, (ts.getScaleX()+ts.getScaleY())/2f,
					(mode & 2) != 0, ts.getScaleX(), ts.getScaleY(),
					(mode & 1) != 0, ts.getRotation());
		}
	}

	@Override
	public boolean applyPlacement(Object tag, Placement p, TouchPoint point) {
		touchPoint.set(point);
		boolean valid = false;
		if(tag instanceof Sticker)
			valid = ((Sticker)tag).applyPlacement(p);
		else if(tag instanceof TextSticker)
			valid = ((TextSticker)tag).applyPlacement(p);
		invalidate();
		return valid;
	}

	
	public void setOnTapListener(TapListener listener) {
		tapListener = listener;
	}
	
	/**
	 * Removes the first entry equal to the argument and redraws.
	 */
	public void removeLayer(Object sticker) {
		images.remove(sticker);
		invalidate();
	}
	
	public void clearLayers() {
		images.clear();
		invalidate();
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	public ArrayList<Object> getImages() {
		return images;
	}
	
	public ArrayList<Object> getLayers() {
		return layers;
	}
	
	/**
	 * Renders the whole view into a new ARGB bitmap and crops it to clipRect, so the result is the
	 * background area with the layers over it. A draw with a bitmap set must already have produced
	 * clipRect.
	 */
	public Bitmap getSavedBitmap() {
		Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		
		// draw runs onDraw, which refreshes clipRect for the current view size when a bitmap is
		// set.
		draw(c);
		
		b = Bitmap.createBitmap(b, clipRect.left, clipRect.top, clipRect.width(), clipRect.height());
		return b;
	}
	
	public void setIsBGGallery(boolean isGallery)
	{
		galleryMode = isGallery;
	}
	
	/**
	 * Receives selection, drag and handle-tap results; it must be set before touches reach
	 * onTapLayer or the dispatch methods.
	 */
	public static interface TapListener {
		public void onLayerSelected(Object layer, boolean isRightHandleTapped);
		public void onLayerDrag(Object layer, TouchPoint point);
		public void onHandleTapped(Object layer, boolean isLeftHandleTapped);
	}
	
	

	@Override
	public void onTapLayer(Object tag, TouchPoint point) {
		tapListener.onLayerDrag(tag, point);
		
	}

	@Override
	public boolean dispatchSelection(TouchPoint t) {
		Log.v("test", "outer view");
		float x = t.getX(), y = t.getY();
		int layer;
		Object sticker;
		for (layer = images.size()-1; layer >= 0; layer--) {
			sticker = images.get(layer);
			if ((sticker instanceof Sticker)) {
				if (((Sticker)sticker).hitsRightHandle(x,y)) {
					tapListener.onLayerSelected(sticker, true);
					Log.v("test", "viewtrue");
				}
				else {
					tapListener.onLayerSelected(sticker, false);
					Log.v("test", "viewfalse");
				}
			}
			else if((sticker instanceof TextSticker))
			{
				if (((TextSticker)sticker).hitsRightHandle(x, y)) {
					tapListener.onLayerSelected(sticker, true);
					Log.v("test", "viewtrue");
				}
				else {
					tapListener.onLayerSelected(sticker, false);
					Log.v("test", "viewfalse");
				}
			}
		}
		return false;
	}
	@Override
	public boolean dispatchHandleTap(TouchPoint p) {
		Log.v("test", "outer view");
		float x = p.getX(), y = p.getY();
		int layer;
		Object sticker;
		for (layer = images.size()-1; layer >= 0; layer--) {
			sticker = images.get(layer);
			if ((sticker instanceof Sticker)) {
				if (((Sticker)sticker).hitsLeftHandle(x,y)) {
					tapListener.onHandleTapped(sticker, true);
				}
				else {
					tapListener.onHandleTapped(sticker, false);
				}
			}
			else if ((sticker instanceof TextSticker)) {
				if (((TextSticker)sticker).hitsLeftHandle(x,y)) {
					tapListener.onHandleTapped(sticker, true);
					Log.v("test", "viewtrue");
				}
				else {
					tapListener.onHandleTapped(sticker, false);
					Log.v("test", "viewfalse");
				}
			}
		}
		return false;
	}
	public void setOnViewInflatedListener(DoneListener listener)
	{
		inflatedListener = listener;
	}
	
}
