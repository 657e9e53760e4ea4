package com.km.eyecolorchange;

import android.widget.SeekBar;

/**
 * Resizes the eyes of EyeColorChangeActivity as the brush-size bar moves; 25 is the starting size.
 * VerticalSeekBar reports its changes with fromUser false, so every change is taken.
 */
class EyeBrushSizeListener implements SeekBar.OnSeekBarChangeListener {
    final EyeColorChangeActivity activity;

    EyeBrushSizeListener(EyeColorChangeActivity activity) {
        this.activity = activity;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // progress is passed straight on as the size, with no scaling.
        activity.eyeChangerView.resizeEyes(progress);
    }

    /**
     * Nothing to do on touch start or stop, since the size follows each change.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
