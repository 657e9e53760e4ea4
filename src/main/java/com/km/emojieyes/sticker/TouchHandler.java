package com.km.emojieyes.sticker;

import android.view.MotionEvent;

/**
 * Turns touches into GestureCallback calls. A finger down reports the handle tap, then the
 * selection, then the layer under the finger, and anchors that layer's placement. One finger then
 * moves its centre; two fingers scale it by the change of their distance and turn it by the change
 * of their angle, in radians. A finger going down or up re-anchors.
 */
public class TouchHandler {

	public static class TouchPoint {
		private float x, y;

		public void set(TouchPoint p) {
			x = p.x;
			y = p.y;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}
	}

	public interface GestureCallback {
		Object findLayerAt(TouchPoint p);

		void onDrag(Object layer, TouchPoint p);

		void fillPlacement(Object layer, Sticker.Placement placement);

		boolean applyPlacement(Object layer, Sticker.Placement placement, TouchPoint p);

		void onTapLayer(Object layer, TouchPoint p);

		boolean dispatchSelection(TouchPoint p);

		boolean dispatchHandleTap(TouchPoint p);
	}

	private final GestureCallback callback;
	private final TouchPoint point = new TouchPoint();
	private final Sticker.Placement start = new Sticker.Placement(), next = new Sticker.Placement();
	private Object layer;
	private float startX, startY, startDistance, startAngle;
	private int fingers;

	public TouchHandler(GestureCallback callback) {
		this.callback = callback;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// The finger going up is left out of the anchor.
		int up = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		// The pair skips the lifting finger, e.g. when finger 0 lifts, fingers 1 and 2 form the
		// pair.
		int first = up == 0 ? 1 : 0, second = up == 1 ? 2 : 1;
		// point follows the first remaining finger, which drives one-finger moves and the
		// callbacks.
		point.x = event.getX(first);
		point.y = event.getY(first);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			callback.dispatchHandleTap(point);
			callback.dispatchSelection(point);
			layer = callback.findLayerAt(point);
			callback.onTapLayer(layer, point);
			// Anchored after the lookup, so fillPlacement reads the layer just found.
			anchor(event, 1, first, second);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			anchor(event, 2, first, second);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The count leaves out the lifting finger. Dropping to one finger re-anchors the move
			// at the remaining finger, so the layer does not jump.
			anchor(event, event.getPointerCount() - 1, first, second);
			break;
		case MotionEvent.ACTION_MOVE:
			// A touch that began on no layer moves nothing until the next down.
			if (layer == null) {
				break;
			}
			float scale = 1, turn = 0, x = start.x, y = start.y;
			if (fingers >= 2) {
				// Two-finger moves keep the anchored centre, e.g. fingers going from 100 to 150 px
				// apart scale by 1.5.
				scale = distance(event, 0, 1) / startDistance;
				turn = angle(event, 0, 1) - startAngle;
			} else {
				// One finger moves the centre by the finger's travel since the anchor.
				x += point.x - startX;
				y += point.y - startY;
			}
			// Slots as fillPlacement fills them: the uniform scale, then the x and y scales.
			next.setValues(x, y, start.scaleX * scale, start.scaleY * scale, start.scaleAlt * scale,
					start.rotation + turn);
			callback.applyPlacement(layer, next, point);
			callback.onDrag(layer, point);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			layer = null;
			break;
		}
		return true;
	}

	private void anchor(MotionEvent event, int count, int first, int second) {
		fingers = count;
		// The finger count is kept even without a layer, so a later move knows its mode.
		if (layer == null) {
			return;
		}
		// Both are filled from the layer, so next starts out equal to start.
		callback.fillPlacement(layer, start);
		callback.fillPlacement(layer, next);
		startX = point.x;
		startY = point.y;
		if (count >= 2) {
			startDistance = distance(event, first, second);
			startAngle = angle(event, first, second);
		}
	}

	private static float distance(MotionEvent e, int a, int b) {
		return (float) Math.hypot(e.getX(b) - e.getX(a), e.getY(b) - e.getY(a));
	}

	private static float angle(MotionEvent e, int a, int b) {
		// Radians, measured from finger a towards finger b.
		return (float) Math.atan2(e.getY(b) - e.getY(a), e.getX(b) - e.getX(a));
	}
}
