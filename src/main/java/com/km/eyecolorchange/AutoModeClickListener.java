package com.km.eyecolorchange;

import android.view.View;

class AutoModeClickListener implements View.OnClickListener {
    final EyeDetectionDialog dialog;
    AutoModeClickListener(EyeDetectionDialog dialog){
    	this.dialog = dialog;
    }

    public void onClick(View v) {
    	// Mode 1 is automatic mode; the radios are set by hand so only one stays checked.
    	dialog.eyeObject.setMode(1);
    	dialog.autoRadio.setChecked(true);
    	dialog.manualRadio.setChecked(false);
    }
}
