/*
 * Receives the outcome of a sticker-list download for the picker screen. A list is stored on the
 * activity, appended to the shared cache under its file name and then shown. A failure closes the
 * screen, with the network message shown only when offline.
 */
package com.km.gallerywithstickerlibrary.sticker;

import java.util.ArrayList;
import java.util.HashMap;

class SelectionLoadCallback implements StickerDownloader.Callback {
    final StickerSelectionActivity activity;

    SelectionLoadCallback(StickerSelectionActivity stickerSelectionActivity) {
        this.activity = stickerSelectionActivity;
    }

    @Override
    public void onCategoriesLoaded(ArrayList<StickerCategory> categories) {
    }

    @Override
    public void onStickersLoaded(String fileName, ArrayList<Sticker> stickers) {
        this.activity.stickers = stickers;
        HashMap<String, ArrayList<Sticker>> element = new HashMap();
        element.put(fileName, stickers);
        StickerCache.stickersByFile.add(element);
        this.activity.showStickers();
    }

    @Override
    public void onLoadError() {
        this.activity.finish();
    }

    @Override
    public void onNoNetwork() {
        this.activity.toast.show();
        this.activity.finish();
    }
}
