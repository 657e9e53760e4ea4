package com.km.gallerywithstickerlibrary.sticker;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Image-load listener for category icons; it passes the completed load on to the base class.
 */
class CategoryImageListener extends com.a.a.b.f.c {
    final StickerCategoryActivity.CategoryAdapter adapter;

	CategoryImageListener(StickerCategoryActivity.CategoryAdapter c) {
        this.adapter = c;
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        super.a(imageUri, view, loadedImage);
    }
}
