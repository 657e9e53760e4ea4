package com.km.gallerywithstickerlibrary.multiselection;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Loader callback for grid photos; the override only calls the base behaviour.
 */
class PhotoImageListener extends com.a.a.b.f.c
{
    private final MultiSelectionController.CheckablePhotoAdapter adapter;

    PhotoImageListener(MultiSelectionController.CheckablePhotoAdapter checkablePhotoAdapter)
    {
        adapter = checkablePhotoAdapter;
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        super.a(imageUri, view, loadedImage);
    }
}
