/*
 * Image-load listener passed with each category thumbnail request; it holds the adapter that asked
 * for the image and, on completion, runs only the library's default handling.
 */
package com.km.gallerywithstickerlibrary.sticker;

import android.graphics.Bitmap;
import android.view.View;

class CategoryImageListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
    final StickerCategoryActivity.CategoryAdapter adapter;

	CategoryImageListener(StickerCategoryActivity.CategoryAdapter categoryAdapter) {
        this.adapter = categoryAdapter;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        super.onLoadingComplete(imageUri, view, loadedImage);
    }
}
