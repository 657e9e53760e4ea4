package com.km.animaleyes;

import android.os.Looper;
import android.util.Log;

class DetectionThread extends Thread {
	
	final EyeDetectionScreen screen;

	DetectionThread(final EyeDetectionScreen eyeDetectionScreen) {
		super();
		
		screen = eyeDetectionScreen;
	}

	@Override
	public void run() {
		try {
			// Gives this thread a Looper so code that needs one can run, though loop() is never
			// called.
			Looper.prepare();
			screen.detectFaces();
		} catch (Exception e) {
			Log.e("DEBUG", "doLengthyCalc(): " + e.toString());
			// Any uncaught detection error is still sent to the main thread, so the flow goes on
			// to cropping while the screen is open.
			screen.failed = true;
			screen.handler.sendEmptyMessage(-1);
		}
	}

}
