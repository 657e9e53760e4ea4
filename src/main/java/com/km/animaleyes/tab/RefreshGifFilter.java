/*
 * Used by refresh; keeps names ending in ".gif" in any letter case, as LocalGifFilter does.
 */
package com.km.animaleyes.tab;

import java.io.File;
import java.io.FilenameFilter;

class RefreshGifFilter implements FilenameFilter
{
	final LocalPhotoController tabPhotos;

	RefreshGifFilter(LocalPhotoController tabPhotos)
	{
		this.tabPhotos = tabPhotos;
	}

	@Override
	public boolean accept(File dir, String filename) {
		return filename.toLowerCase().endsWith(".gif");
	}
}
