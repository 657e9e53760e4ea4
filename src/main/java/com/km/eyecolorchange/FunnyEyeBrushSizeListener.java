package com.km.eyecolorchange;

import android.widget.SeekBar;

/**
 * Resizes the eyes of FunnyEyesChangeActivity as the brush-size bar moves; 25 is the starting size.
 * VerticalSeekBar reports its changes with fromUser false, so every change is taken.
 */
class FunnyEyeBrushSizeListener implements SeekBar.OnSeekBarChangeListener {
    final FunnyEyesChangeActivity activity;

    FunnyEyeBrushSizeListener(FunnyEyesChangeActivity activity) {
        this.activity = activity;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // progress is passed straight on as the size, with no scaling.
        activity.funnyEyeView.resizeEyes(progress);
    }

    /**
     * Nothing to do on touch start or stop, since the size follows each change.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
