/*
 * Each message shows the activity's blended frame for currentFrame, steps currentFrame through 0
 * to 6 and back to 0, then reposts itself after 200 ms, looping until the messages are removed.
 */
package com.km.animaleyes;

import android.os.Handler;
import android.os.Message;

class AnimationFrameHandler implements Handler.Callback {

	final OutPutActivity activity;

	public AnimationFrameHandler(final OutPutActivity outPutActivity) {
		super();
		activity = outPutActivity;
	}

	@Override
	public boolean handleMessage(final Message msg) {

		activity.outputView
				.setImageBitmap(activity.createBlendedFrame(activity.currentFrame));
		if (activity.currentFrame >= 6)
			activity.currentFrame = 0;
		else
			activity.currentFrame += 1;

		activity.frameHandler.sendEmptyMessageDelayed(0, 200);
		return false;
	}

}
