package com.km.gallerywithstickerlibrary.multiselection;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Loader callback for album covers; the override only calls the base behaviour.
 */
class AlbumImageListener extends com.a.a.b.f.c
{
    private final MultiSelectionController.AlbumAdapter adapter;

    AlbumImageListener(MultiSelectionController.AlbumAdapter albumAdapter)
    {
        adapter = albumAdapter;
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        super.a(imageUri, view, loadedImage);
    }
}
