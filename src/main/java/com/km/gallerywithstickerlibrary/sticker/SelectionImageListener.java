/*
 * Image-load listener passed with each sticker thumbnail request; it holds the selection adapter
 * that asked for the image and, on completion, runs only the library's default handling.
 */
package com.km.gallerywithstickerlibrary.sticker;

import android.graphics.Bitmap;
import android.view.View;

class SelectionImageListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
    final StickerSelectionActivity.SelectionAdapter adapter;

    SelectionImageListener(StickerSelectionActivity.SelectionAdapter selectionAdapter) {
        this.adapter = selectionAdapter;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        super.onLoadingComplete(imageUri, view, loadedImage);
    }
}
