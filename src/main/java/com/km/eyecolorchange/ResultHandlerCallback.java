package com.km.eyecolorchange;

import android.os.Handler;
import android.os.Message;

import com.km.eyecolorchange.model.EyeParams;

/**
 * The callback used to obtain information about the outcome of the processing.
 */
class ResultHandlerCallback implements Handler.Callback {
    final ObjectPositioningScreen screen;
    ResultHandlerCallback(ObjectPositioningScreen screen){
    	this.screen = screen;
    }
    /*
     * (non-Javadoc)
     * 
     * @see android.os.Handler.Callback#handleMessage(android.os.Message)
     */
    @Override
    public boolean handleMessage(Message msg) {
    	// Runs on the main thread for every message; with several -1 messages, openNextScreen can
    	// run more than once.
    	screen.stopLoadingAnimation();
    	
    	if(screen.bitmap != null) {
    	}
    	
    	if(msg.what == 1){
    		// Show the dialog.
    		screen.showEyeDetectionDialog();
    	} else {
    		// Any value other than 1 falls back to a fresh EyeParams with mode 2, which
    		// replaces any partly set coordinates, and goes straight to the editor.
    		screen.eyeObject = new EyeParams();
    		if (screen.imagePath != null) {
    		    screen.eyeObject.setImagePath(screen.imagePath);
    		}
    		if (screen.eyeColorChangeMode) {
    		    screen.eyeObject.setMode(2);
    		} else {
    		    screen.eyeObject.setMode(2);
    		}
    		screen.openNextScreen();
    	}
    	// The message is always handled here.
    	return true;
    }
}
