package com.km.social.listener;

import android.graphics.Bitmap;

/**
 * Receives the bitmap that a LoadBitmapTask decoded, on the main thread.
 */
public interface BitmapListener {
	/**
	 * The bitmap is null when the picture could not be opened or decoded.
	 */
	void onBitmapLoaded(Bitmap bitmap);
}
