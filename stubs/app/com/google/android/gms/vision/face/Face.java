// Stand-in for Google Play services' vision Face (com.google.android.gms.vision.face.Face), which
// no registry serves: one face found by the stand-in FaceDetector.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

public class Face {
	private final PointF position;
	private final float width, height, angle;

	Face(PointF position, float width, float height, float angle) {
		this.position = position;
		this.width = width;
		this.height = height;
		this.angle = angle;
	}

	/** Top-left corner of the face box, in picture pixels. */
	public PointF getPosition() {
		return position;
	}

	/** Width of the face box. */
	public float getWidth() {
		return width;
	}

	/** Height of the face box. */
	public float getHeight() {
		return height;
	}

	/** In-plane turn of the face. */
	public float getEulerZ() {
		return angle;
	}
}
