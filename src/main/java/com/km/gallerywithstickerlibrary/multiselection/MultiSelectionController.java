/*
 * Drives the album-and-photo picker. On construction it queries the media store for external
 * images, groups them into albums by display name, sorts them, preselects one and fills the photo
 * grid from that album's bucket. Grid taps either add a path to the horizontal selected strip,
 * capped at maxSelect, or outside multi mode return the path at once; tapping a strip thumbnail
 * removes it. Listener classes in this package read and write the package-private fields albums,
 * albumPhotoPaths, selectedAdapter, loadImages and multiMode, so those fields form the state
 * shared across the screen.
 */
package com.km.gallerywithstickerlibrary.multiselection;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.gallerywithstickerlibrary.R;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class MultiSelectionController implements View.OnClickListener
{
    /**
     * Default of 5 is replaced by the constructor's max argument.
     */
    private int maxSelect = 5;
    int minSelect = 1;
    private LinearLayout rootLayout;
    private HListView hostList;
    private LinearLayout doneBarLayout;
    private ImageView doneButton;

    ListView albumList;
    /**
     * Set true at the start of loadAlbums; AlbumClickListener ignores taps while it is false.
     */
    boolean albumsReady;
    /**
     * One Album per distinct bucket display name, sorted by name; AlbumAdapter holds this same
     * list.
     */
    ArrayList<Album> albums;
    /**
     * Paths of the album shown in the grid, newest first, with zero-length or missing files left
     * out; the grid adapter and PhotoClickListener index into it by position.
     */
    ArrayList<String> albumPhotoPaths;

    private AlbumAdapter albumAdapter;
    SelectedPhotoAdapter selectedAdapter;

    private HListView selectedList;
    private ArrayList<String> checkedPaths = new ArrayList<String>();
    private int checkedIndex = -1;
    private GridView photoGrid;
    CheckablePhotoAdapter checkablePhotoAdapter;

    private LinearLayout bottomLayout;
    /**
     * Gate on album cover loading: true on a new row inflation or a scroll-state change, false
     * after an album tap.
     */
    boolean loadImages = true;

    private TextView noImageText;

    private DisplayImageOptions imageOptions;

    protected ImageLoader imageLoader;

    private GalleryMultiSelectionActivity activity;

    /**
     * Backs the album list; it shares the controller's albums list, so selection flags set by
     * selectAlbum appear after notifyDataSetChanged.
     */
    public class AlbumAdapter extends BaseAdapter
    {
        Context context;
        LayoutInflater inflater;
        ArrayList<Album> albums = new ArrayList<MultiSelectionController.Album>();

        public AlbumAdapter(Context context, ArrayList<Album> albums)
        {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            this.albums = albums;

        }

        @Override
        public int getCount()
        {
            return albums.size();
        }

        public Album getAlbum(int position)
        {
            return albums.get(position);
        }

        @Override
        public Object getItem(int position)
        {
            return getAlbum(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {

            if (convertView == null)
            {

                convertView = inflater.inflate(R.layout.gallery_lib_row_album_item, null);
                // A freshly inflated row has no cover yet, so loading is switched back on even
                // after an album tap turned it off.
                loadImages = true;
            }

            ImageView imgView = (ImageView) convertView.findViewById(R.id.imageView1);
            TextView name = (TextView) convertView.findViewById(R.id.albumName);

            // Rows are recycled, so the unselected case must set a transparent background to clear
            // a border left from an earlier binding.
            if (albums.get(position).isSelected())
            {
                convertView.setBackgroundResource(R.drawable.border);

            }
            else
                convertView.setBackgroundColor(Color.TRANSPARENT);
            if (loadImages)
            {
                imageLoader.displayImage("file://" + albums.get(position).coverPath, imgView, imageOptions, new AlbumImageListener(this));
            }
            name.setText(albums.get(position).name);

            return convertView;
        }
    }

    /**
     * Backs the horizontal strip of chosen photos; DoneClickListener returns its selectedPaths
     * list directly as the result.
     */
    public class SelectedPhotoAdapter extends BaseAdapter
    {
        Context context;
        LayoutInflater inflater;
        ArrayList<String> selectedPaths = new ArrayList<String>();
        MultiSelectionController getController()
        {
            return MultiSelectionController.this;
        }
        public SelectedPhotoAdapter(Context context, ArrayList<String> selectedPath)
        {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            selectedPaths = selectedPath;
        }

        private void addPath(String path)
        {
            // Refuses the add once the cap is reached, e.g. with maxSelect 10 the eleventh tap
            // shows the "maximum" toast and the list stays at 10.
            if (selectedPaths.size() < maxSelect)
            {
                selectedPaths.add(path);
                notifyDataSetChanged();

            }
            else
            {
                Toast.makeText(
                    context,
                    context.getString(R.string.maximum) + maxSelect
                        + context.getString(R.string.photo_can_select), Toast.LENGTH_SHORT).show();

            }
        }

        private void removePathAt(int position)
        {
            // Position must be within the list; removal shifts later entries down by one.
            selectedPaths.remove(position);
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return selectedPaths.size();
        }

        public String getPath(int position)
        {
            return selectedPaths.get(position);
        }

        @Override
        public Object getItem(int position)
        {
            return getPath(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            if (convertView == null)
            {

                convertView = inflater.inflate(R.layout.gallery_lib_test_item_1, null);

            }

            ImageView imgView = (ImageView) convertView.findViewById(R.id.image);
            imageLoader.displayImage("file://" + selectedPaths.get(position), imgView, imageOptions, new ThumbnailListener(this));

            // A new handler is bound on each getView with the current position, so a recycled row
            // removes the entry it now shows.
            convertView.setOnClickListener(new PhotoClickHandler(this, position));
            return convertView;
        }

    }

    /**
     * The context must be a GalleryMultiSelectionActivity, since it is cast for counter updates
     * and results.
     */
    public MultiSelectionController(Context context, LinearLayout photoLayout, HListView selectedListView, LinearLayout doneBar, int min, int max,
        boolean islandscape, int doneIconRes)
    {

        maxSelect = max;
        minSelect = min;
        rootLayout = photoLayout;
        hostList = selectedListView;
        doneBarLayout = doneBar;
        activity = (GalleryMultiSelectionActivity) context;

        imageLoader = ImageLoader.getInstance();
        albumList = (ListView) rootLayout.findViewById(R.id.listViewImage);
        noImageText = (TextView) rootLayout.findViewById(R.id.textview_no_gallery_image);

        imageOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(android.R.drawable.ic_menu_gallery)
            .showImageOnFail(android.R.drawable.ic_menu_gallery)
            .cacheOnDisk(true).build();

        // View.findViewById returns the view itself when its own id matches, so passing the
        // hListView1 list yields that same list here.
        selectedList = (HListView) hostList.findViewById(R.id.hListView1);
        selectedList.setHeaderDividersEnabled(true);
        selectedList.setFooterDividersEnabled(true);

        photoGrid = (GridView) rootLayout.findViewById(R.id.gridGallery);

        if (islandscape)
        {
            photoGrid.setNumColumns(3);
        }
        bottomLayout = (LinearLayout) hostList.findViewById(R.id.linearBottom);

        doneButton = (ImageView) doneBarLayout.findViewById(R.id.imageDone1);
        doneButton.setImageResource(doneIconRes);

        // Must run before the album adapter is built: it fills albums, preselects one and loads
        // its photos into the grid.
        loadAlbums();

        // Wrapping the same albums list means flags set during loadAlbums are already visible when
        // the list first draws.
        albumAdapter = new AlbumAdapter(rootLayout.getContext(), albums);

        selectedAdapter = new SelectedPhotoAdapter(context, new ArrayList<String>());
        selectedList.setAdapter(selectedAdapter);

        doneButton.setOnClickListener(new DoneClickListener(this, context));

        albumList.setAdapter(albumAdapter);
        albumList.setOnItemClickListener(new AlbumClickListener(this));
        albumList.setOnScrollListener(new ScrollStateListener(this));

        photoGrid.setOnItemClickListener(new PhotoClickListener(this, context));
    }

    /**
     * Rebuilds albumPhotoPaths for one bucket, newest DATE_TAKEN first, and installs a fresh
     * CheckablePhotoAdapter, so checked toggles reset on each album change.
     */
    void loadAlbumPhotos(String selectedBucketId)
    {
        String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, };
        final String OrderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";
        Cursor cursor = rootLayout.getContext().getContentResolver()
            .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.BUCKET_ID + "=?",
                new String[] { selectedBucketId }, OrderBy);

        albumPhotoPaths = new ArrayList<String>();
        // The cursor is read by position and closed once every row is read.
        for (int i = 0; i < cursor.getCount(); i++)
        {
            cursor.moveToPosition(i);
            final int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            addPhotoIfValid(cursor, columnIndex);
        }
        cursor.close();
        // Grid shown first, then swapped for the no-image text below when the bucket yields no
        // usable files.
        noImageText.setVisibility(View.GONE);
        photoGrid.setVisibility(View.VISIBLE);

        checkablePhotoAdapter = new CheckablePhotoAdapter(rootLayout.getContext(), albumPhotoPaths);
        photoGrid.setAdapter(checkablePhotoAdapter);
        if (albumPhotoPaths == null || albumPhotoPaths.size() <= 0)
        {
            noImageText.setVisibility(View.VISIBLE);
            photoGrid.setVisibility(View.INVISIBLE);
        }
    }

    private void addPhotoIfValid(Cursor cursor, int columnIndex)
    {
        // File.length is 0 both for empty files and for paths that no longer exist, so both kinds
        // are skipped.
        File imageFile = new File(cursor.getString(columnIndex));
        if (imageFile.length() != 0)
        {
            albumPhotoPaths.add(cursor.getString(columnIndex));
        }
    }

    /**
     * Reads every external image newest first and keeps the first row seen for each bucket display
     * name, so that newest image supplies the album's cover and bucketId.
     */
    private void loadAlbums()
    {
        albumsReady = true;
        albums = new ArrayList<MultiSelectionController.Album>();

        String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.BUCKET_ID };
        final String OrderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC ";
        Cursor cursor = rootLayout.getContext().getContentResolver()
            .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, OrderBy);
        HashSet<String> albumSet = new HashSet<String>();
        for (int i = 0; i < cursor.getCount(); i++)
        {
            Album album = new Album();
            cursor.moveToPosition(i);
            final int columnIndexData = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            final int columnIndexName = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            final int columnIndexBucket = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
            final int columnId = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            String album_name = cursor.getString(columnIndexName);
            album.setName(album_name);
            album.setCoverPath(cursor.getString(columnIndexData));
            album.bucketId = cursor.getString(columnIndexBucket);

            // HashSet.add returns false for a name already seen, which drops later rows of the
            // same album.
            if (albumSet.add(album_name))
            {
                albums.add(album);
            }
            System.out.println("=====> BUCKET_DISPLAY_NAME => "
                + cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)));
        }
        cursor.close();
        if (albums.size() > 0)
        {
            // Sorting happens before selectLargestAlbum so the chosen index matches the order
            // shown in the list.
            Collections.sort(albums, new AlbumNameComparator(this));
        }
        selectLargestAlbum();
    }

    /**
     * Resets the checked-path list and empties the bottom container, which may be null when that
     * lookup found nothing; the selected strip's adapter is left untouched.
     */
    public void clearSelection()
    {
        if (checkedPaths != null)
        {
            checkedPaths.clear();
            checkedIndex = -1;
        }
        if (bottomLayout != null)
        {
            bottomLayout.removeAllViews();
        }
    }

    /**
     * One album row: display name, cover image path, selection flag, and the bucket id used to
     * query its photos.
     */
    public class Album
    {
        private String name;
        private String coverPath;
        private boolean selected;
        public String bucketId;

        public void setName(String name)
        {
            this.name = name;
        }

        public String getName()
        {
            return name;
        }

        public void setCoverPath(String path)
        {
            coverPath = path;
        }

        public boolean isSelected()
        {
            return selected;
        }

        public void setSelected(boolean selected)
        {
            this.selected = selected;
        }
    }

    /**
     * Backs the photo grid with a toggle per cell; checkedStates maps grid position to checked,
     * and a missing key reads as false.
     */
    public class CheckablePhotoAdapter extends BaseAdapter
    {
        Context context;
        LayoutInflater inflater;
        SparseBooleanArray checkedStates;
        ArrayList<String> paths = new ArrayList<String>();
        CompoundButton.OnCheckedChangeListener checkListener = new CheckChangeListener(this);

        MultiSelectionController getController()
        {
            return MultiSelectionController.this;
        }
        public CheckablePhotoAdapter(Context context, ArrayList<String> paths)
        {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            checkedStates = new SparseBooleanArray();
            this.paths = paths;
        }

        /**
         * Walks positions 0 to paths.size()-1 and collects those marked true, keeping grid order.
         */
        public ArrayList<String> getCheckedPaths()
        {
            ArrayList<String> checkedPaths = new ArrayList<String>();
            for (int i = 0; i < paths.size(); i++)
            {
                if (checkedStates.get(i))
                    checkedPaths.add(paths.get(i));
            }
            return checkedPaths;
        }

        @Override
        public int getCount()
        {
            // Counts the controller's albumPhotoPaths, which is the same list given to the
            // constructor by loadAlbumPhotos.
            return albumPhotoPaths.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {

                convertView = inflater.inflate(R.layout.gallery_lib_row_multiphoto_item_multiselection, null);
            }
            ToggleButton button = (ToggleButton) convertView.findViewById(R.id.toggleButton1);
            ImageView imgView = (ImageView) convertView.findViewById(R.id.imageView1);
            imageLoader.displayImage("file://" + albumPhotoPaths.get(position), imgView, imageOptions, new PhotoImageListener(this));

            // The tag is set before setChecked because setChecked on a recycled button fires the
            // listener already attached, which then writes the restored value under the new
            // position.
            button.setTag(position);
            button.setChecked(checkedStates.get(position));
            button.setOnCheckedChangeListener(checkListener);
            return convertView;
        }
    }

    @Override
    public void onClick(View v)
    {

    }

    boolean multiMode;

    /**
     * When true, grid taps add to the selected strip; when false, a tap returns that single path.
     */
    public void setMultiMode(boolean shouldEnableMultiMode)
    {
        multiMode = shouldEnableMultiMode;
    }


    void addSelected(String path)
    {
        selectedAdapter.addPath(path);
    }

    void removeSelectedAt(int position)
    {
        selectedAdapter.removePathAt(position);
        selectedAdapter.notifyDataSetChanged();
        // The activity's counter is refreshed after each removal to match the strip's new size.
        activity.updateCounter(selectedAdapter.getCount());
    }

    // Selects the "Camera" album if present, otherwise the album with the most photos
    private void selectLargestAlbum()
    {
        // -1 means no album chosen; it stays -1 when albums is empty, and then no photos load.
        int mostPhotosIndex = -1;
        if (albums != null)
        {
            int mostPhotosCount = 0;
            for (int i = 0; i < albums.size(); i++)
            {
                // A "camera" match ends the search even if a larger album came earlier, e.g.
                // [A:40, Camera:5, B:90] picks Camera at index 1; without it the same list picks
                // B.
                if (albums.get(i).getName().equalsIgnoreCase("camera"))
                {
                    mostPhotosIndex = i;
                    break;
                }
                // Strict greater-than keeps the earlier album on ties, and a count of -1 from a
                // null cursor never beats the starting 0.
                if (countPhotos(albums.get(i).bucketId) > mostPhotosCount)
                {
                    mostPhotosCount = countPhotos(albums.get(i).bucketId);
                    mostPhotosIndex = i;
                }
            }
        }

        if (mostPhotosIndex != -1 && albumList != null)
        {
            albums.get(mostPhotosIndex).setSelected(true);
            loadAlbumPhotos(albums.get(mostPhotosIndex).bucketId);
            // The scroll is posted rather than run now because the list is not yet laid out during
            // construction.
            albumList.post(new InitialAlbumScrollRunnable(this, mostPhotosIndex));

        }
    }

    /**
     * Counts images in one bucket through a separate query; -1 signals a null cursor.
     */
    private int countPhotos(String bucketId) {
        String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
        final String OrderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";
        Cursor cursor = rootLayout.getContext().getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.BUCKET_ID + "=?", new String[] {bucketId}, OrderBy);
        if (cursor != null)
        {
            int count = cursor.getCount();
            cursor.close();
            return count;
        }
        else return -1;
    }

    /**
     * Clears every album's flag, then marks the one at index; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    void selectAlbum(int index)
    {
        if (albums != null && albums.size() > 0) {
            for (int i = 0; i < albums.size(); i++) {
                albums.get(i).setSelected(false);
            }
            albums.get(index).setSelected(true);
            if (albumAdapter != null) {
                albumAdapter.notifyDataSetChanged();
                // Posting defers the scroll to a later UI-thread turn rather than running it
                // inside the click handling.
                albumList.post(new SelectAlbumScrollRunnable(this, index));
            }
        }
    }
}
