package com.km.gallerywithstickerlibrary.gallery.listener;

/**
 * Receives the picked picture's file path and, for web pictures, its licence (else null).
 */
public interface ResultCallback {
    void onPhotoResult(String path, String licence);
}
