package com.km.gallerywithstickerlibrary.gallery.listener;

/**
 * Receives the file path of the picture tapped in the local gallery grid.
 */
public interface SingleResultCallback {
    void onPhotoSelected(String path);
}
