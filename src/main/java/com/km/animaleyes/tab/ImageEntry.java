/*
 * Holder that pairs a name with a file path, where only the path can be read back.
 */
package com.km.animaleyes.tab;

public class ImageEntry {
    private String path;
    private String name;

    public ImageEntry(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
