/*
 * Removes a photo from the selected strip when its thumbnail is tapped, using the position
 * captured at binding, and lets the controller refresh the activity's counter.
 */
package com.km.gallerywithstickerlibrary.multiselection;

import android.view.View;

class PhotoClickHandler implements View.OnClickListener
{
    private final MultiSelectionController.SelectedPhotoAdapter adapter;
    private final int position;

    PhotoClickHandler(MultiSelectionController.SelectedPhotoAdapter selectedPhotoAdapter, int position)
    {
        adapter = selectedPhotoAdapter;
        this.position = position;
    }
    @Override
    public void onClick(View v)
    {
        adapter.getController().removeSelectedAt(position);
    }
}
