package com.km.emojieyes.sticker;

import android.content.res.Resources;

/**
 * A text sticker showing one emoji, its border two density-independent pixels wide.
 */
public class EmojiSticker extends TextSticker {

	public EmojiSticker(String emoji, Resources res) {
		// Converts 2 dp to pixels, e.g. density 3 gives a 6 px border.
		super(emoji, 2 * res.getDisplayMetrics().density);
	}
}
