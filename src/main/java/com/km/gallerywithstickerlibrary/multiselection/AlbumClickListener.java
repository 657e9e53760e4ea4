/*
 * Handles taps in the album list: once albums are loaded, it marks the tapped album selected and
 * fills the photo grid from that album's bucket.
 */
package com.km.gallerywithstickerlibrary.multiselection;

import android.view.View;
import android.widget.AdapterView;

class AlbumClickListener implements AdapterView.OnItemClickListener
{
    private final MultiSelectionController controller;

    AlbumClickListener(MultiSelectionController multiSelectionController)
    {
        this.controller = multiSelectionController ;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

        if (!controller.albumsReady) return;
        controller.selectAlbum(position);
        controller.loadAlbumPhotos(controller.albums.get(position).bucketId);
        // Turning this off stops AlbumAdapter.getView from reloading covers into recycled rows
        // until a new row is inflated or the scroll state changes.
        controller.loadImages = false;

    }
}
