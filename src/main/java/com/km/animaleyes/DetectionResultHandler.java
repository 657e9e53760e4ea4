package com.km.animaleyes;

import android.os.Handler;
import android.os.Message;

import com.km.animaleyes.model.EyeData;

/**
 * Message Handler Class: Make the necessary operations after the face detector
 * operation is done
 * 
 */
class DetectionResultHandler implements Handler.Callback {

	final EyeDetectionScreen screen;

	DetectionResultHandler(EyeDetectionScreen eyeDetectionScreen) {
		screen = eyeDetectionScreen;
	}

	/**
	 * Any result other than 1 still opens the crop screen, with eye data that holds only the image
	 * path.
	 */
	public boolean handleMessage(final Message msg) {

		// A result that arrives after the user left this screen opens nothing.
		if (screen.isFinishing() || screen.isDestroyed())
			return true;
		screen.stopAnimation();
		if (screen.bitmap != null) {
		}
		if (msg.what == 1) {
			screen.continueToCrop();
		} else {
			screen.eyeData = new EyeData();
			if (screen.imagePath != null)
				screen.eyeData.setImagePath(screen.imagePath);
			// if fails to continue
			screen.launchCropActivity();
		}

		return true;

	}
}
