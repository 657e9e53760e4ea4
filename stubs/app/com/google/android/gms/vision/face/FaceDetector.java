// Stand-in for Google Play services' vision FaceDetector
// (com.google.android.gms.vision.face.FaceDetector), which no registry serves. It hands the work
// to the platform's android.media.FaceDetector on an RGB_565 copy of the frame and turns each
// face found (eye mid point, eye distance, in-plane pose) into a Face.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

public class FaceDetector {
	private static final int MAX_FACES = 16;

	/**
	 * The platform detector has no tracking, landmark or mode settings, so the builder's settings
	 * change nothing.
	 */
	public static class Builder {
		public Builder(Context context) {
		}

		/** Tracking on or off. */
		public Builder setTrackingEnabled(boolean tracking) {
			return this;
		}

		/** Landmark type. */
		public Builder setLandmarkType(int landmarks) {
			return this;
		}

		/** Detection mode. */
		public Builder setMode(int mode) {
			return this;
		}

		/** Builds the detector. */
		public FaceDetector build() {
			return new FaceDetector();
		}
	}

	/**
	 * Finds the faces in the frame's picture, keyed 0, 1, 2... Each face box is a square of twice
	 * the eye distance, centred on the eyes' mid point.
	 */
	public SparseArray<Face> detect(Frame frame) {
		Bitmap bitmap = frame.getBitmap();
		// The platform detector takes only RGB_565 pictures of even width.
		Bitmap copy = Bitmap.createBitmap(bitmap.getWidth() & ~1, bitmap.getHeight(), Bitmap.Config.RGB_565);
		new Canvas(copy).drawBitmap(bitmap, 0, 0, null);
		android.media.FaceDetector.Face[] found = new android.media.FaceDetector.Face[MAX_FACES];
		int count = new android.media.FaceDetector(copy.getWidth(), copy.getHeight(), MAX_FACES).findFaces(copy, found);
		copy.recycle();
		SparseArray<Face> faces = new SparseArray<>();
		for (int i = 0; i < count; i++) {
			PointF mid = new PointF();
			found[i].getMidPoint(mid);
			float side = 2 * found[i].eyesDistance();
			faces.put(i, new Face(new PointF(mid.x - side / 2, mid.y - side / 2), side, side,
					found[i].pose(android.media.FaceDetector.Face.EULER_Z)));
		}
		return faces;
	}
}
