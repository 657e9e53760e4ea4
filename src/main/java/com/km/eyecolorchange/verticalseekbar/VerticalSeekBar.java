/*
 * Shows a SeekBar upright: sizes are passed to the base class with width and height swapped,
 * drawing turns the canvas a quarter turn and shifts it back, and a touch's height sets the
 * progress with the top at the maximum.
 */
package com.km.eyecolorchange.verticalseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar 
{
	  public VerticalSeekBar(Context context)
	  {
		  super(context);
	  }

	  public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle)
	  {
		  super(context, attrs, defStyle);
	  }

	  public VerticalSeekBar(Context context, AttributeSet attrs)
	  {
		  super(context, attrs);    
	  }

	  // The bar is drawn rotated, so width and height are swapped.
	  @Override
	  public void onSizeChanged(int w, int h, int oldw, int oldh)
	  {
		  super.onSizeChanged(h, w, oldh, oldw);
	  }

	  @Override
	  protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	  {
	    super.onMeasure(heightMeasureSpec, widthMeasureSpec);
	    // The base class measured the swapped specs, so its result is swapped back.
	    setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	  }

	  protected void onDraw(Canvas canvas) 
	  {
	    canvas.rotate(-90);
	    // After the -90 turn the bar lies above the view; this shift along the turned x axis
	    // brings it back down.
	    canvas.translate(-getHeight(), 0);	    
	    super.onDraw(canvas);
	  }

	  public boolean onTouchEvent(MotionEvent event) 
	  {
	    if (!isEnabled())
	      return false;

	    switch (event.getAction()) 
	    {
	      case MotionEvent.ACTION_DOWN:
	      case MotionEvent.ACTION_MOVE:
	      case MotionEvent.ACTION_UP:
	        	
	        // With max 100 and height 400, a touch at y 100 gives 100 - 25 = 75.
	        setProgress( getMax() - (int) (getMax() * event.getY() / getHeight()) );
	        onSizeChanged(getWidth(), getHeight(), 0, 0);
	        break;

	      case MotionEvent.ACTION_CANCEL:
	      break;
	    }    
	    return true;
	  }
}
