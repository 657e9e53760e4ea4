/*
 * Callback with no arguments, called to signal that something has finished.
 */
package com.km.eyecolorchange.callback;

public interface DoneListener {
	void onDone();
}
