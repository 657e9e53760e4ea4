/*
 * Image loading callback attached to each photo grid thumbnail load; it keeps the checkable
 * adapter it was built with and on completion runs only the default SimpleImageLoadingListener
 * behaviour.
 */
package com.km.gallerywithstickerlibrary.multiselection;

import android.graphics.Bitmap;
import android.view.View;

class PhotoImageListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
{
    private final MultiSelectionController.CheckablePhotoAdapter adapter;

    PhotoImageListener(MultiSelectionController.CheckablePhotoAdapter checkablePhotoAdapter)
    {
        adapter = checkablePhotoAdapter;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        super.onLoadingComplete(imageUri, view, loadedImage);
    }
}
