package com.km.animaleyes.tab;

import java.io.File;
import java.util.Comparator;

/**
 * Orders the saved animations newest first, by last-modified time.
 */
class LocalFileComparator implements Comparator<File>
{
	LocalFileComparator(LocalPhotoController photocontroller)
	{
	}

	@Override
	public int compare(File first, File second) {
		return Long.compare(second.lastModified(), first.lastModified());
	}
}
