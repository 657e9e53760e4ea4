/*
 * Loads the image file at a path into this ImageView through ImageDecoder. When the decoded
 * drawable is animated, it is set to repeat forever and started. A null path, a missing file or a
 * path that is not a regular file throws FileNotFoundException before any decoding. A decode
 * failure is only logged, and it leaves the current image and scale type unchanged.
 */
package com.km.animaleyes.tab;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Plays a saved GIF, looping, decoded by ImageDecoder as an AnimatedImageDrawable.
 */
public class AnimatedGifImageView extends ImageView {

	public AnimatedGifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAnimatedGif(String path, ScaleType scaleType) throws FileNotFoundException {
		if (path == null || !new File(path).isFile())
			throw new FileNotFoundException(path);
		Drawable drawable;
		try {
			drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(new File(path)));
		} catch (IOException e) {
			Log.e("AnimatedGifImageView", "Cannot decode " + path, e);
			return;
		}
		setScaleType(scaleType);
		setImageDrawable(drawable);
		// Only an animated source decodes to AnimatedImageDrawable; a still image is shown as it
		// is.
		if (drawable instanceof AnimatedImageDrawable) {
			((AnimatedImageDrawable) drawable).setRepeatCount(AnimatedImageDrawable.REPEAT_INFINITE);
			((AnimatedImageDrawable) drawable).start();
		}
	}
}
