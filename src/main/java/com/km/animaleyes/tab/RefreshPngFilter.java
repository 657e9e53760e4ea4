/*
 * Used by reload with the same test as the first scan: the lowercased name must end in ".png", so
 * "A.Png" passes and "a.jpg" fails.
 */
package com.km.animaleyes.tab;

import java.io.File;
import java.io.FilenameFilter;

class RefreshPngFilter implements FilenameFilter {
    final ImageGallery gallery;

    RefreshPngFilter(ImageGallery imageGallery) {
        gallery = imageGallery;
    }

    public boolean accept(File dir, String name) {

        return name.toLowerCase().endsWith(".png");
    }
}
