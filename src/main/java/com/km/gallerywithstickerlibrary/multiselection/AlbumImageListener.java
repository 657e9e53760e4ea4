/*
 * Image loading callback attached to each album cover load; it keeps the album adapter it was
 * built with and on completion runs only the default SimpleImageLoadingListener behaviour.
 */
package com.km.gallerywithstickerlibrary.multiselection;

import android.graphics.Bitmap;
import android.view.View;

class AlbumImageListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
{
    private final MultiSelectionController.AlbumAdapter adapter;

    AlbumImageListener(MultiSelectionController.AlbumAdapter albumAdapter)
    {
        adapter = albumAdapter;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        super.onLoadingComplete(imageUri, view, loadedImage);
    }
}
