/*
 * Dialog button handler that only cancels its dialog and leaves the stickers untouched.
 */
package com.km.emojieyes;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener{
    final SwapWithEmojiActivity activity;
    CancelClickListener(SwapWithEmojiActivity a){
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
