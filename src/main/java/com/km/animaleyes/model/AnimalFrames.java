package com.km.animaleyes.model;

import com.km.eyecolorchange.R;

/**
 * The animal pictures an eye strip is blended with, in the order the chooser pages through them.
 */
public class AnimalFrames {
	/**
	 * FramePreferences stores positions in this array, so reordering it changes which animal a
	 * saved choice means.
	 */
	public static final int[] FRAMES = { R.drawable.animal_frame_01,
			R.drawable.animal_frame_02, R.drawable.animal_frame_03 };
}
