/*
 * Scrolls the album list smoothly to the preselected album; selectLargestAlbum posts it while the
 * controller is still being built, so it runs later on the UI thread.
 */
package com.km.gallerywithstickerlibrary.multiselection;

class InitialAlbumScrollRunnable implements Runnable
{
    private final MultiSelectionController controller;
    private final int position;

    InitialAlbumScrollRunnable(MultiSelectionController multiSelectionController, int position)
    {
        controller = multiSelectionController;
        this.position = position;
    }

    @Override
    public void run()
    {
        controller.albumList.smoothScrollToPosition(position);
    }
}
