/*
 * Turns album cover loading back on whenever the album list's scroll state changes, undoing the
 * pause that an album tap sets; per-frame scroll callbacks do nothing.
 */
package com.km.gallerywithstickerlibrary.multiselection;

import android.widget.AbsListView;

class ScrollStateListener implements AbsListView.OnScrollListener
{
    private final MultiSelectionController controller;

    ScrollStateListener(MultiSelectionController multiSelectionController)
    {
        this.controller = multiSelectionController;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        controller.loadImages = true;

    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {

    }
}
