package com.km.animaleyes.tab;

/**
 * Orders the saved animations newest first, as RefreshFileComparator does.
 */
class LocalFileComparator extends RefreshFileComparator
{
	/**
	 * Adds nothing; the base class ignores the controller argument.
	 */
	LocalFileComparator(LocalPhotoController photocontroller)
	{
		super(photocontroller);
	}
}
