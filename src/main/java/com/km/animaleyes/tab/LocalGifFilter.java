/*
 * Accepts names ending in ".gif" in any letter case, such as "Eyes.GIF", for
 * LocalPhotoController's first listing.
 */
package com.km.animaleyes.tab;

import java.io.File;
import java.io.FilenameFilter;

class LocalGifFilter implements FilenameFilter
{
	final LocalPhotoController photocontroller;

	LocalGifFilter(LocalPhotoController photocontroller)
	{
		this.photocontroller = photocontroller;
	}

	@Override
	public boolean accept(File dir, String filename) {
		return filename.toLowerCase().endsWith(".gif");
	}
}
