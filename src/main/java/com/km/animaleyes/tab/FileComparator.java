package com.km.animaleyes.tab;

/**
 * Orders the saved pictures newest first, as RefreshFileComparator does.
 */
class FileComparator extends RefreshFileComparator {

    /**
     * Adds nothing; the base class ignores the gallery argument.
     */
    FileComparator(ImageGallery imageGallery) {
        super(imageGallery);
    }
}
