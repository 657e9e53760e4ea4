/*
 * Binds a list of FlickrPhoto items to rows. Each row is inflated from the given layout, or reused
 * when the list recycles one. Its ImageView root is handed to the shared ImageLoader along with
 * the photo's thumbnail address.
 */
package com.km.gallerywithstickerlibrary.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Shows each photo's thumbnail, in the list's order, in a row layout whose root is an ImageView.
 */
public class PhotoRowAdapter extends ArrayAdapter<FlickrPhoto> {
    private final int rowLayout;

    public PhotoRowAdapter(Context context, int rowLayout, ArrayList<FlickrPhoto> photos) {
        super(context, rowLayout, photos);
        this.rowLayout = rowLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; the cast throws unless the layout's root is an
        // ImageView.
        ImageView thumb = (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(rowLayout, parent, false));
        ImageLoader.getInstance().displayImage(getItem(position).getThumbUrl(), thumb);
        return thumb;
    }
}
