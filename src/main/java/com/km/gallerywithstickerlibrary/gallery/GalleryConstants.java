package com.km.gallerywithstickerlibrary.gallery;

/**
 * Fixed texts and addresses of the gallery picker.
 */
public final class GalleryConstants {
    /** Put before a Flickr owner id to make the licence returned with a web picture. */
    public static final String LICENCE_PREFIX = "Photo from Flickr by https://www.flickr.com/people/";
    /** The sticker host's background themes: BACKGROUNDS_URL + theme + ".json". */
    public static final String BACKGROUNDS_URL = "https://stickers.example/v1/backgrounds/";

    /**
     * Holds constants only and is never instantiated.
     */
    private GalleryConstants() {
    }
}
