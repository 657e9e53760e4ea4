package com.km.eyecolorchange;

import android.view.View;

class ManualModeClickListener implements View.OnClickListener {
    final EyeDetectionDialog dialog;
	ManualModeClickListener (EyeDetectionDialog dialog){
	this.dialog = dialog;
	}

    public void onClick(View v) {
    	// Strength 2 marks manual mode, the same value used after a failed detection.
    	dialog.eyeObject.setStrength(2);
    	dialog.autoRadio.setChecked(false);
    	dialog.manualRadio.setChecked(true);
        }
}
