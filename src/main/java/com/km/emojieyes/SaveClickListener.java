/*
 * Save button handler that calls the activity's saveImage with no view, which saveImage does not
 * use.
 */
package com.km.emojieyes;

import android.view.View;

class SaveClickListener implements View.OnClickListener {
    final SwapWithEmojiActivity activity;
    SaveClickListener(SwapWithEmojiActivity a) {
        activity = a;
    }


    @Override
    public void onClick(View view) {

        activity.saveImage(null);
    }


}
