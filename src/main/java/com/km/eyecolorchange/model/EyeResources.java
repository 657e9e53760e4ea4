/*
 * Holds static arrays of drawable resource ids and strings, next to a shared EditMode value.
 */
package com.km.eyecolorchange.model;

import com.km.eyecolorchange.R;

/**
 * Static registries of selectable assets. editMode is shared mutable state, null until some caller
 * assigns it.
 */
public class EyeResources {
	public static EditMode  editMode;
	
	public enum EditMode	{
		EYE_COLOR_CHANGE, FUNNY_EYES, ADD_EMOJI
	}
	
	/**
	 * Public and not final, so the whole array can be replaced at runtime, unlike the final int
	 * arrays.
	 */
	public static String [] emojis = new String[] {
		"\ud83d\udc40",
		"\ud83d\udd76",
		"\ud83d\udc53",
		"\ud83d\udc41",
	};
	
	public static final int[] eyeImages = new int[] {
		R.drawable.eye001,
		R.drawable.eye002, R.drawable.eye003,  R.drawable.eye004,
		R.drawable.eye005, R.drawable.eye006,  R.drawable.eye007, 
		R.drawable.eye008, R.drawable.eye009,
	};
	
	
	/**
	 * funnyLeftImages and funnyRightImages each hold six ids, listed in the same numbered order.
	 */
	public static final int[] funnyLeftImages = new int[] {
		R.drawable.funny_eyes_02_left, R.drawable.funny_eyes_03_left, R.drawable.funny_eyes_05_left,
		R.drawable.funny_eyes_06_left, R.drawable.funny_eyes_07_left, R.drawable.funny_eyes_08_left
	};
	
	
	public static final int[] funnyRightImages = new int[] {
		R.drawable.funny_eyes_02_right, R.drawable.funny_eyes_03_right, R.drawable.funny_eyes_05_right,
		R.drawable.funny_eyes_06_right, R.drawable.funny_eyes_07_right, R.drawable.funny_eyes_08_right
	};
	
}
