/*
 * Scrolls the album list smoothly to one row; selectAlbum posts it to the list so the scroll runs
 * later on the UI thread.
 */
package com.km.gallerywithstickerlibrary.multiselection;

class SelectAlbumScrollRunnable implements Runnable
{
    private final MultiSelectionController controller;
    private final int position;

    @Override
    public void run()
    {
        controller.albumList.smoothScrollToPosition(position);
    }
    SelectAlbumScrollRunnable(MultiSelectionController multiSelectionController, int position)
    {
        controller = multiSelectionController;
        this.position = position;
    }
}
