/*
 * Holds one sticker's image URL, already joined to the index base when parsed.
 */
package com.km.gallerywithstickerlibrary.sticker;

public class Sticker {
    String url;

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
