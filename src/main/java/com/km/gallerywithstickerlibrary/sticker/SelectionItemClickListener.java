/*
 * Item-click listener attached to the sticker grid; a tap on a cell itself does nothing here,
 * since choosing goes through each cell's toggle button.
 */
package com.km.gallerywithstickerlibrary.sticker;

import android.view.View;
import android.widget.AdapterView;

class SelectionItemClickListener implements AdapterView.OnItemClickListener {
    final StickerSelectionActivity activity;

    SelectionItemClickListener(StickerSelectionActivity stickerSelectionActivity) {
        this.activity = stickerSelectionActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }
}
