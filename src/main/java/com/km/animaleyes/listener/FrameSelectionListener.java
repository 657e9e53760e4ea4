package com.km.animaleyes.listener;

/** Told the index in AnimalFrames.FRAMES of the animal chosen in the frame chooser. */
public interface FrameSelectionListener {
	/**
	 * The index is a position in AnimalFrames.FRAMES.
	 */
	void onFrameSelected(int index);
}
