/*
 * Handles the done button: when the selected strip holds at least minSelect paths, the activity
 * returns them as its result; otherwise a short toast names the minimum.
 */
package com.km.gallerywithstickerlibrary.multiselection;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.km.gallerywithstickerlibrary.R;

class DoneClickListener implements View.OnClickListener
{
    private final MultiSelectionController controller;
    private final Context context;

    DoneClickListener(MultiSelectionController multiSelectionController, Context context)
    {
        this.controller = multiSelectionController;
        this.context = context;
    }
    @Override
    public void onClick(View v)
    {
        // With minSelect 1, an empty strip gets the toast, while a strip of one or more photos
        // finishes the screen.
        if (controller.selectedAdapter.selectedPaths.size() >= controller.minSelect)
        {
            ((GalleryMultiSelectionActivity) context).finishWithPaths(controller.selectedAdapter.selectedPaths);
        }
        else
        {
            Toast.makeText(
                context,
                context.getString(R.string.select_atleast) + controller.minSelect
                    + context.getString(R.string.photo), Toast.LENGTH_SHORT).show();
        }
    }
}
