/*
 * Builds a grid of every image that MediaStore lists under external content, newest first, and
 * adds itself to the given LinearLayout so that it fills it. The file paths are read once, in the
 * constructor, into one list. The adapter uses that list to load each thumbnail as a file URI
 * through ImageLoader. The click listener uses the same list to pass the tapped picture's path to
 * the callback.
 */
package com.km.gallerywithstickerlibrary.gallery.view;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.km.gallerywithstickerlibrary.gallery.listener.SingleResultCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

/**
 * Fills the given layout with a grid of the device's pictures from MediaStore, newest first, with
 * thumbnails through the image loader; a tap hands the picture's file path to the callback.
 */
public class PhotoGridView extends GridView {

    public PhotoGridView(Context context, LinearLayout layout, final SingleResultCallback callback, boolean landscape) {
        super(context);
        final ArrayList<String> paths = new ArrayList<>();
        // Only the DATA column is asked for, so column 0 of each row is the file path.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty and the grid blank.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        int columns = landscape ? 5 : 3;
        // Cells are square and share the screen width equally; 1080 pixels across three columns
        // gives 360-pixel cells.
        final int cellSize = context.getResources().getDisplayMetrics().widthPixels / columns;
        setNumColumns(columns);
        setAdapter(new ArrayAdapter<String>(context, 0, paths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell keeps its scale type and size, so only a new cell sets them.
                ImageView thumb = (ImageView) convertView;
                if (thumb == null) {
                    thumb = new ImageView(getContext());
                    thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    thumb.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                }
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(getItem(position)), thumb);
                return thumb;
            }
        });
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter shows, so the path belongs to the
                // tapped cell.
                callback.onPhotoSelected(paths.get(position));
            }
        });
        layout.addView(this, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
