package com.km.animaleyes.listener;

/** Told the path of a saved file, or null or an empty path when saving failed. */
public interface SaveResultListener {
	/**
	 * Implementations have to check for a null or empty path before using it.
	 */
	void onSaveResult(String path);
}
