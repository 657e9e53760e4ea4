package com.km.eyecolorchange;

import android.view.View;

class ManualModeClickListener implements View.OnClickListener {
    final EyeDetectionDialog dialog;
	ManualModeClickListener (EyeDetectionDialog dialog){
	this.dialog = dialog;
	}

    public void onClick(View v) {
    	// Mode 2 is manual mode, the same value used after a failed detection.
    	dialog.eyeObject.setMode(2);
    	dialog.autoRadio.setChecked(false);
    	dialog.manualRadio.setChecked(true);
        }
}
