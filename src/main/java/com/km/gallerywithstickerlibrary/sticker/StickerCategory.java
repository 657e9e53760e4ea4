package com.km.gallerywithstickerlibrary.sticker;

/**
 * One category of the sticker index: its name, and its icon and sticker-file paths relative to
 * the index's base.
 */
public class StickerCategory {
    /**
     * Plain holder: every field stays null until its setter is called.
     */
    private String name;
    private String icon;
    private String url;
    private String base;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }
}
