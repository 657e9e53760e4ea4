/*
 * Forwards a bitmap loaded by LoadBitmapTask to PhotoSelectorScreen.saveBitmapAndCrop, which saves
 * it and opens the editor.
 */
package com.km.eyecolorchange;

import android.graphics.Bitmap;

import com.km.social.listener.BitmapListener;

class SaveAndCropBitmapListener implements BitmapListener {
         final PhotoSelectorScreen screen;
        SaveAndCropBitmapListener(PhotoSelectorScreen screen){
	this.screen = screen;
        }

	@Override
	public void onBitmapLoaded(Bitmap resultBitmap) {
		screen.saveBitmapAndCrop(resultBitmap);
	}
}
