package com.km.animaleyes.tab;

import java.io.File;
import java.util.Comparator;

/**
 * Orders the saved pictures newest first, by last-modified time.
 */
class FileComparator implements Comparator<File> {

    FileComparator(ImageGallery imageGallery) {
    }

    public int compare(File first, File second) {
        return Long.compare(second.lastModified(), first.lastModified());
    }
}
