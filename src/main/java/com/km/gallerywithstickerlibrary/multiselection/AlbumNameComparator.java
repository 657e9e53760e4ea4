/*
 * Orders albums alphabetically by name, ignoring case; loadAlbums uses it to sort the album list
 * after reading the media store.
 */
package com.km.gallerywithstickerlibrary.multiselection;

import java.util.Comparator;

@SuppressWarnings("rawtypes")
class AlbumNameComparator implements Comparator
{
    private final MultiSelectionController controller;

    AlbumNameComparator(MultiSelectionController multiSelectionController)
    {
        this.controller = multiSelectionController;
    }
    @Override
    @SuppressWarnings("unchecked")
    public int compare(Object object, Object object2)
    {
        // The raw Comparator entry point casts both arguments, so anything other than an Album
        // throws ClassCastException.
        return compareByName((MultiSelectionController.Album) object, (MultiSelectionController.Album) object2);
    }
    public int compareByName(MultiSelectionController.Album album1, MultiSelectionController.Album album2)
    {
        // Names differing only in case, such as "camera" and "Camera", compare as 0; a null name
        // throws NullPointerException.
        return album1.getName().compareToIgnoreCase(album2.getName());
    }
}
