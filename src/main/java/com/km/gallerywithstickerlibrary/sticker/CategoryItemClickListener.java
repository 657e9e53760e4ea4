/*
 * Opens the sticker picker for a tapped category. It reads that category from the shared cache and
 * passes its JSON location and the caller's theme resources. It then waits for the picked paths
 * under request code 1001.
 */
package com.km.gallerywithstickerlibrary.sticker;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class CategoryItemClickListener implements AdapterView.OnItemClickListener {
    final StickerCategoryActivity activity;

    CategoryItemClickListener(StickerCategoryActivity stickerCategoryActivity) {
        this.activity = stickerCategoryActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String fileName = StickerCache.categories.get(position).getName();
        // The JSON location is the index base joined to the category url, e.g. base B/ with url
        // x.json gives B/x.json; the name becomes the picker's cache key.
        String jsonPath = StickerCache.categories.get(position).getBase() + StickerCache.categories.get(position).getUrl();
        Intent intent = new Intent(this.activity, StickerSelectionActivity.class);
        intent.putExtra("back_button", this.activity.backButtonRes);
        intent.putExtra("done_button", this.activity.doneButtonRes);
        intent.putExtra("top_bar", this.activity.topBarRes);
        intent.putExtra("filename", fileName);
        intent.putExtra("jsonPath", jsonPath);
        this.activity.startActivityForResult(intent, 1001);
    }
}
