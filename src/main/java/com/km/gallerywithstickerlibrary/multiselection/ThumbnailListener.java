/*
 * Image loading callback attached to each selected-strip thumbnail load; it keeps the strip
 * adapter it was built with and on completion runs only the default SimpleImageLoadingListener
 * behaviour.
 */
package com.km.gallerywithstickerlibrary.multiselection;

import android.graphics.Bitmap;
import android.view.View;

class ThumbnailListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
{
    private final MultiSelectionController.SelectedPhotoAdapter adapter;

    ThumbnailListener(MultiSelectionController.SelectedPhotoAdapter selectedPhotoAdapter)
    {
        adapter = selectedPhotoAdapter;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
    {
        super.onLoadingComplete(imageUri, view, loadedImage);
    }
}
