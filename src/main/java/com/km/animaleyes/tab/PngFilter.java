/*
 * Accepts names ending in ".png" in any letter case, so "Eye.PNG" passes and "eye.png.tmp" does
 * not.
 */
package com.km.animaleyes.tab;

import java.io.File;
import java.io.FilenameFilter;

class PngFilter implements FilenameFilter {
    final ImageGallery gallery;

    PngFilter(ImageGallery imageGallery) {
        gallery = imageGallery;
    }

    public boolean accept(File dir, String name) {

        return name.toLowerCase().endsWith(".png");
    }
}
