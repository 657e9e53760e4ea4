// Stand-in for Google Play services' vision Frame (com.google.android.gms.vision.Frame), which no
// registry serves: it carries the picture handed to the face detector.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {
	private Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public static class Builder {
		private final Frame frame = new Frame();

		/** Sets the picture. */
		public Builder setBitmap(Bitmap bitmap) {
			frame.bitmap = bitmap;
			return this;
		}

		/** Builds the frame. */
		public Frame build() {
			return frame;
		}
	}
}
