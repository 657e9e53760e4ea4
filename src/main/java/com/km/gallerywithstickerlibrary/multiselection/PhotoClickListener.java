/*
 * Handles taps in the photo grid: in multi mode the tapped path goes into the selected strip and
 * the counter updates; otherwise the activity finishes with that single path.
 */
package com.km.gallerywithstickerlibrary.multiselection;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

class PhotoClickListener implements AdapterView.OnItemClickListener
{
    private final MultiSelectionController controller;
    private final Context context;

    PhotoClickListener(MultiSelectionController multiSelectionController, Context context)
    {
        this.controller = multiSelectionController;
        this.context = context;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The grid position indexes albumPhotoPaths, the same list the grid adapter displays.
        String path = controller.albumPhotoPaths.get(position);
        if (controller.multiMode)
        {
            controller.addSelected(path);
            ((GalleryMultiSelectionActivity) context).updateCounter(controller.selectedAdapter.getCount());
        }
        else
        {
            ((GalleryMultiSelectionActivity)context).finishWithPath(path);
        }
    }
}
