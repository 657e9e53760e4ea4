/*
 * Shows the PNG files of the eyes directory as a grid of thumbnails inside a given container
 * layout. The constructor scans the directory once, sorts the files with FileComparator, adds one
 * PathItem per file to items, and binds a GalleryAdapter and an ImageClickListener to the grid.
 * reload repeats the scan into the same list and binds a fresh adapter. The adapter reads the
 * shared items list, loads each cell's image through the shared ImageLoader and switches the
 * empty-list message view. The click listener reads context and writes selectedIndex to open the
 * chosen image.
 */
package com.km.animaleyes.tab;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.eyecolorchange.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class ImageGallery {
    private GridView gridView;
    private TextView messageView;
    /**
     * Shared with GalleryAdapter and ImageClickListener, and its order is the grid order, so grid
     * position N is items.get(N).
     */
    ArrayList<PathItem> items;
    private GalleryAdapter adapter;
    private RelativeLayout container;
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd hh:mm aaa");

    /**
     * Universal Image Loader singleton, shared with every other caller of getInstance.
     */
    protected ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    Context context;
    /**
     * Position of the last tapped cell, written by ImageClickListener just before it starts the
     * display screen.
     */
    int selectedIndex;

    /**
     * The container must already hold views with ids gridview_web_images and textview_msg, because
     * setAdapter is called on the looked-up grid.
     */
    public ImageGallery(Context mContext, RelativeLayout container){

        this.container = container;
        this.context = mContext;
        imageLoader = ImageLoader.getInstance();
        items = new ArrayList<PathItem>();

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.drawable.ic_menu_gallery)
                .showImageOnFail(android.R.drawable.ic_menu_gallery).cacheInMemory(true).cacheOnDisk(true).build();

        String file_path = StoragePaths.ANIMAL_EYES_DIRECTORY;
        Log.e("File path", file_path + "");
        File eyesFile = new File(file_path);
        // If the directory is missing, items stays empty and the grid is blank, and the message
        // view is left as it is, unlike in reload.
        if (eyesFile != null && eyesFile.exists()) {
            // listFiles returns null if the path is not a readable directory; that lists nothing.
            File files[] = eyesFile.listFiles(new PngFilter(this));
            if (files == null)
                files = new File[0];

            // Sorting happens before items are added, so the grid follows the comparator's order.
            Arrays.sort(files, new FileComparator(this));

            for (int i = 0; i < files.length; i++) {
                String name = files[i].getName().substring(0,
                        files[i].getName().lastIndexOf("."));
                // Each item keeps only the absolute path, and its first argument is null.
                items.add(new PathItem(null, files[i].getAbsolutePath()));
            }
        }

        adapter = new GalleryAdapter(container.getContext(), items);
        gridView = (GridView) container.findViewById(R.id.gridview_web_images);
        messageView = (TextView) container.findViewById(R.id.textview_msg);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new ImageClickListener(this));
    }
    /**
     * Clears and refills the same items list, so the click listener sees the new contents. The
     * constructor always sets adapter, so the rescan runs on every call.
     */
    public void reload() {
        if (items != null) {
            items.clear();
        }

        if (adapter != null) {
            // Hidden first and shown again at the end only if the rescan finds nothing, for
            // example after the last PNG was deleted.
            messageView.setVisibility(View.GONE);
            String file_path = StoragePaths.ANIMAL_EYES_DIRECTORY;
            Log.e("File path", file_path + "");
            File eyesFile = new File(file_path);

            if (eyesFile != null && eyesFile.exists()) {
                File files[] = eyesFile
                        .listFiles(new RefreshPngFilter(this));
                if (files == null)
                    files = new File[0];
                Arrays.sort(files, new RefreshFileComparator(this));

                for (int i = 0; i < files.length; i++) {
                    String name = files[i].getName().substring(0,
                            files[i].getName().lastIndexOf("."));
                    items.add(new PathItem(null, files[i].getAbsolutePath()));
                }
            }
            // Binding a new adapter over the same list makes the grid rebuild every cell.
            adapter = new GalleryAdapter(container.getContext(), items);

            gridView.setAdapter(adapter);

            // items is created in the constructor and never set to null, so this is in effect only
            // the empty check.
            if (items == null || items.size() <= 0) {
                messageView.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * GONE also removes the container from layout, so it takes up no space while hidden.
     */
    public void setContainerVisible(boolean isVisible){
        if(isVisible){
            container.setVisibility(View.VISIBLE);
        }else{
            container.setVisibility(View.GONE);
        }
    }
    /**
     * The constructor replaces the initial empty list with the list it is given, which in shown
     * use is the gallery's own items.
     */
    public class GalleryAdapter extends BaseAdapter {
        LayoutInflater inflater;
        ArrayList<String> paths;
        Context context;
        private ArrayList<PathItem> items = new ArrayList<PathItem>();

        public GalleryAdapter(Context context,ArrayList<PathItem> items) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            paths = new ArrayList<String>();

            this.items = items;
        }

        public int getCount() {
            // Returns the number of images
            return items.size();
        }

        public Object getItem(int position) {
            // returns item based on the position
            return items.get(position);
        }

        /**
         * The id is just the position, so ids shift when the list changes.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the recycled cell if one is given and otherwise inflates row_full_screen, then
         * starts an asynchronous load of this position's file into the cell's image view. The size
         * check reads the outer gallery's list, which is the list this adapter was given.
         */
        public View getView(int position, View v, ViewGroup parent) {
            // inflate the image grid item layout
            if (v == null) {
                // With a null parent the row root's layout params are not applied from a parent.
                v = inflater.inflate(R.layout.row_full_screen, null);
            }
            final PathItem item = items.get(position);
            ToggleButton toggleButton = (ToggleButton) v.findViewById(R.id.toggleButton1);
            // lookup the image view
            ImageView imageView = (ImageView) v.findViewById(R.id.imageView1);
            if (ImageGallery.this.items.size() > 0){
                messageView.setVisibility(View.GONE);
                imageLoader.displayImage("file://"+item.getPath(), imageView);
            }else{
                messageView.setVisibility(View.VISIBLE);
            }
            return v;
        }
    }
}
