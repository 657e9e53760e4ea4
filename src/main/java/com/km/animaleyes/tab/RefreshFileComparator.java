package com.km.animaleyes.tab;

import java.io.File;
import java.util.Comparator;

/**
 * Orders saved files newest first, by last-modified time; both panels use it when they scan and
 * rescan on resume.
 */
class RefreshFileComparator implements Comparator<File>
{
	/**
	 * The arguments are not kept; the order depends only on the files.
	 */
	RefreshFileComparator(ImageGallery gallery)
	{
	}

	RefreshFileComparator(LocalPhotoController tabPhotos)
	{
	}

	@Override
	public int compare(File first, File second) {
		// Arguments are swapped for descending order; Long.compare avoids the overflow of
		// subtracting times.
		return Long.compare(second.lastModified(), first.lastModified());
	}
}
