package com.km.animaleyes.util;

import android.content.Context;

/**
 * Keeps the index of the chosen animal in AnimalFrames.FRAMES; 0 until one is chosen.
 */
public class FramePreferences {
	private static final String PREFS = "animal_eyes";
	private static final String KEY_FRAME_INDEX = "frame_index";

	public static int getFrameIndex(Context context) {
		// Reads 0, the first animal, when nothing has been stored.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.getInt(KEY_FRAME_INDEX, 0);
	}

	public static void setFrameIndex(Context context, int index) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putInt(KEY_FRAME_INDEX, index).apply();
	}
}
