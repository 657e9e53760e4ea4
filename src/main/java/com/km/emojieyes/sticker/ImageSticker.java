package com.km.emojieyes.sticker;

/**
 * A bitmap sticker; the activity only deselects it, alongside the emoji stickers.
 */
public class ImageSticker extends Sticker {
}
