/*
 * Records each photo toggle's checked state in the checkable adapter's SparseBooleanArray, keyed
 * by the grid position held in the button's tag.
 */
package com.km.gallerywithstickerlibrary.multiselection;

import android.widget.CompoundButton;

class CheckChangeListener implements CompoundButton.OnCheckedChangeListener
{
    private final MultiSelectionController.CheckablePhotoAdapter adapter;

    CheckChangeListener(MultiSelectionController.CheckablePhotoAdapter checkablePhotoAdapter)
    {
        adapter = checkablePhotoAdapter;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {

        // getView sets the tag to the position before attaching this listener, so the Integer cast
        // holds for buttons bound there.
        adapter.checkedStates.put((Integer) buttonView.getTag(), isChecked);
        if (adapter.getController().checkablePhotoAdapter.getCheckedPaths().size() > 0)
        {

        }

    }
}
