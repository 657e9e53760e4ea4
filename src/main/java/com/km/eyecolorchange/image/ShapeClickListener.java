package com.km.eyecolorchange.image;

import android.view.View;
import android.widget.ImageView;

import com.km.eyecolorchange.callback.IndexListener;

/**
 * Reports the stored ImageView's Integer tag, its index in addShapeIcons, to the IndexListener;
 * the clicked view argument is not used.
 */
final class ShapeClickListener implements View.OnClickListener {
	ShapeClickListener(final IndexListener listener, final ImageView imageView) {
		this.listener = listener;
		this.imageView = imageView;

	}

	final IndexListener listener;

	final ImageView imageView;

	public void onClick(View v) {
		listener.onIndexSelected((Integer) imageView.getTag());

	}
}
