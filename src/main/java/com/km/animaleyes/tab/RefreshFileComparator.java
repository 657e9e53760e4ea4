package com.km.animaleyes.tab;

import java.io.File;
import java.util.Comparator;

/**
 * Same order as FileComparator and LocalFileComparator, newest first, used when either panel
 * rescans on resume.
 */
class RefreshFileComparator implements Comparator<File>
{
	RefreshFileComparator(ImageGallery gallery)
	{
	}

	RefreshFileComparator(LocalPhotoController tabPhotos)
	{
	}

	@Override
	public int compare(File first, File second) {
		return Long.compare(second.lastModified(), first.lastModified());
	}
}
