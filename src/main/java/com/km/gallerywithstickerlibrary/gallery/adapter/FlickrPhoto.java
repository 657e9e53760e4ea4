package com.km.gallerywithstickerlibrary.gallery.adapter;

/**
 * One picture of a web search: its title, thumbnail and full-size addresses, Flickr id and owner.
 */
public class FlickrPhoto {
    private final String title;
    private final String thumbUrl;
    private final String originalUrl;
    /**
     * id and owner are set after construction and are null until then.
     */
    private String id;
    private String owner;

    public FlickrPhoto(String title, String thumbUrl, String originalUrl) {
        this.title = title;
        this.thumbUrl = thumbUrl;
        this.originalUrl = originalUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
