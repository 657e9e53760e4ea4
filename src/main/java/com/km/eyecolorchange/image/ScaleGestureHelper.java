/*
 * Turns a two-finger pinch into a running scale factor that never drops below min, which is 1. The
 * first finger down sets pointer1. A second finger sets pointer2 and the starting distance. Each
 * move with both fingers tracked recomputes their distance, adjusts scaleFactor and notifies the
 * listener. Lifting any finger clears pointer2, so scaling resumes only after another finger comes
 * down. onTouchEvent always returns true.
 */
package com.km.eyecolorchange.image;

import android.view.MotionEvent;

public class ScaleGestureHelper {
	private float scaleFactor = 1f;
	private float prevDistance = 0f, distance = 0f;
	private float x1, x2, y1, y2;
	/**
	 * -1 means no pointer is tracked in that slot.
	 */
	private int pointer1, pointer2;
	private float min = 1f;
	private ScaleListener listener;
	private int pointerCount = 0;
	private float delta;

	public interface ScaleListener {
		public void onScale(ScaleGestureHelper gestureHelper);
	}

	public ScaleGestureHelper(ScaleListener listener)	{
		this.listener = listener;
		this.pointer1 = this.pointer2 = -1;
	}
	
	public float getScaleFactor()	{
		return scaleFactor;
	}

	public boolean onTouchEvent(MotionEvent ev) {

		pointerCount = ev.getPointerCount();

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pointer1 = ev.getPointerId(ev.getActionIndex());
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			pointer2 = ev.getPointerId(ev.getActionIndex());
			x1 = ev.getX(ev.findPointerIndex(pointer1));
			y1 = ev.getY(ev.findPointerIndex(pointer1));
			x2 = ev.getX(ev.findPointerIndex(pointer2));
			y2 = ev.getY(ev.findPointerIndex(pointer2));
			distance = (float) Math.sqrt((Math.pow(Math.abs(x1 - x2), 2) + Math
					.pow(Math.abs(y1 - y2), 2)));
			prevDistance = (float) Math.sqrt((Math.pow(Math.abs(x1 - x2), 2) + Math
					.pow(Math.abs(y1 - y2), 2)));
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// When the first finger lifts, a finger still down takes its place.
			if (ev.getPointerId(ev.getActionIndex()) == pointer1) {
				pointer1 = ev.getPointerId(ev.getActionIndex() == 0 ? 1 : 0);
			}
			pointer2 = -1;
			prevDistance = 0;
			distance = 0;
			break;

		case MotionEvent.ACTION_MOVE:
			// Only perform the following if this is a multi-touch gesture with
			// 2 fingers
			if (pointer1 != -1 && pointer2 != -1 && pointerCount > 1) {

				x1 = ev.getX(ev.findPointerIndex(pointer1));
				y1 = ev.getY(ev.findPointerIndex(pointer1));
				x2 = ev.getX(ev.findPointerIndex(pointer2));
				y2 = ev.getY(ev.findPointerIndex(pointer2));
				// Calculate the distance between the two fingers
				distance = (float) Math.sqrt((Math.pow(Math.abs(x1 - x2), 2) + Math
						.pow(Math.abs(y1 - y2), 2)));

				// Each step adds or subtracts the ratio minus one, so changes add up rather than
				// multiply. Going from distance 100 to 110 adds 0.1, and from 110 back to 100
				// subtracts 0.1. An unchanged distance leaves the factor as it is.
				if (prevDistance < distance) {
					delta = (distance / prevDistance);
					scaleFactor += (delta - 1);
					prevDistance = distance;
				} else if (prevDistance > distance) {
					delta = (prevDistance / distance);
					scaleFactor -= (delta - 1);
					prevDistance = distance;
				}

				scaleFactor = scaleFactor >= min ? scaleFactor : min;
				if(listener!= null){
					listener.onScale(this);
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			pointer1 = -1;
			prevDistance = 0;
			distance = 0;
			break;
		}
		return true;
	}

}
