package com.km.eyecolorchange;

import android.os.Looper;
import android.os.Message;

/**
 * The thread that will process the image in order to determine the location of
 * the affected eye regions.
 */
class FaceDetectionThread extends Thread {

    final ObjectPositioningScreen screen;
    FaceDetectionThread(ObjectPositioningScreen screen){
    	super();
		this.screen = screen;
    }
    Message msg = new Message();

    /**
     * Starts the face detection task.
     */
    @Override
    public void run() {
	try {
	    // Initialize this thread's looper.
	    Looper.prepare();
	    screen.detectFaces();
	} catch (Exception e) {
	    // Marks the load as failed so onDestroy shows the retry toast, then reports -1 so the UI
	    // still moves on.
	    screen.loadFailed = true;
	    screen.handler.sendEmptyMessage(-1);
	}
    }

}
