/*
 * Callback taking an int position; the icon click listeners pass each icon's Integer tag to it.
 */
package com.km.eyecolorchange.callback;

public interface IndexListener {
	void onIndexSelected(int position);
}
