/*
 * Handler for the dialog's confirm button: it removes the sticker given at construction from the
 * activity's sticker view and redraws the view, so the sticker disappears at once.
 */
package com.km.emojieyes;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final SwapWithEmojiActivity activity;
    final Object  item;
    DeleteConfirmListener(SwapWithEmojiActivity a, Object i){
        activity = a;
        item = i;
    }



    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.stickerView.removeLayer(item);
        activity.stickerView.invalidate();
    }
}
