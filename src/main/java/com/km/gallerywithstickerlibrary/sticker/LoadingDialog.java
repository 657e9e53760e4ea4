package com.km.gallerywithstickerlibrary.sticker;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner shown over the activity while a download runs; it shows itself when made and goes
 * away on dismiss().
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity) {
        super(activity);
        // Must come before setContentView, since a window feature cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(activity));
        // Back and outside taps cannot close it; only dismiss() does.
        setCancelable(false);
        show();
    }
}
