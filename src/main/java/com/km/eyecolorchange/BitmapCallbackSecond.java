package com.km.eyecolorchange;

import android.graphics.Bitmap;

import com.km.social.listener.BitmapListener;

class BitmapCallbackSecond implements BitmapListener {
            final PhotoSelectorScreen screen;
	BitmapCallbackSecond(PhotoSelectorScreen screen){
		this.screen = screen;
	}
	@Override
	public void onBitmapLoaded(Bitmap resultBitmap) {
		screen.saveBitmapAndCrop(resultBitmap);
	}
}
