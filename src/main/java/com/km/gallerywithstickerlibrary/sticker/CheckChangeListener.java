/*
 * Copies each sticker toggle into the adapter's checkedStates, keyed by the position the adapter
 * stored as the button's tag, so choices outlive view recycling.
 */
package com.km.gallerywithstickerlibrary.sticker;

import android.widget.CompoundButton;

class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final StickerSelectionActivity.SelectionAdapter adapter;

    CheckChangeListener(StickerSelectionActivity.SelectionAdapter selectionAdapter) {
        this.adapter = selectionAdapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.adapter.checkedStates.put(((Integer) buttonView.getTag()).intValue(), isChecked);
    }
}
