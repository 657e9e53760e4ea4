/*
 * Turns a standard SeekBar upright. It swaps width and height in measuring and in size changes,
 * rotates the canvas before the normal drawing, and maps the touch position along the height to
 * progress. The top of the view gives the maximum and the bottom gives zero.
 */
package com.km.animaleyes.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {


    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass sees the view lying on its side, so it lays out its track along the
        // view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Reports the swapped size so the parent gives height to the track's length.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 and shifting by -height brings the sideways track back into view, with
        // its far end at the top.
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:

                // Progress counts up from the bottom: with max 100 and height 200, a touch at y=50
                // gives 100 - 25 = 75. Touches above or below the view fall outside 0..max, and
                // setProgress clamps them.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));

                // Repeats the swapped size change so the superclass places the thumb again for the
                // new progress.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;

       }
        return true;
    }
}
