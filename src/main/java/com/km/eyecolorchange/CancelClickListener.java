/*
 * Closes the eye detection dialog and then finishes the hosting activity, so context must be an
 * Activity.
 */
package com.km.eyecolorchange;

import android.app.Activity;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
	
	final EyeDetectionDialog dialog;
    CancelClickListener (final EyeDetectionDialog dialog){ 
    	this.dialog = dialog ;
    }
	
    public void onClick(View v) {
    	 dialog.dialog.dismiss();
    	 ((Activity) dialog.context).finish();
        }
}
