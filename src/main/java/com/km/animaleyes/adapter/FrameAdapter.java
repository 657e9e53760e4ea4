/*
 * Feeds a pager one page per drawable id in the array. The page is an ImageView that scales the
 * picture to fit whole inside it. It is created when the pager asks for that position and removed
 * from the container when the pager drops it.
 */
package com.km.animaleyes.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One page per animal picture, each an ImageView showing the picture whole.
 */
public class FrameAdapter extends PagerAdapter {
	private final Context context;
	private final int[] frames;

	public FrameAdapter(Context context, int[] frames) {
		this.context = context;
		this.frames = frames;
	}

	@Override
	public int getCount() {
		return frames.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView page = new ImageView(context);
		page.setScaleType(ImageView.ScaleType.FIT_CENTER);
		page.setImageResource(frames[position]);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The identity test holds because instantiateItem returns the page view itself as its key.
		return view == object;
	}
}
