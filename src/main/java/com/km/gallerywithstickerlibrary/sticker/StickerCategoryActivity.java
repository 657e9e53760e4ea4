/*
 * Shows a grid of sticker categories and returns the sticker paths the user picks. On create it
 * reads optional theme resources, then builds the grid from the shared category cache or downloads
 * the index through StickerDownloader, which answers through the Callback methods here. Tapping a
 * category starts StickerSelectionActivity for result, and onActivityResult forwards its path list
 * to this screen's caller before closing. Network trouble shows one reused toast and closes the
 * screen; ads are shown on creation and on back.
 */
package com.km.gallerywithstickerlibrary.sticker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dexati.adclient.AdManager;
import com.km.gallerywithstickerlibrary.R;

import java.util.ArrayList;

public class StickerCategoryActivity extends Activity implements StickerDownloader.Callback {

    private CategoryAdapter adapter;
    /**
     * Theme resource ids from the starting intent, where 0 means not supplied; they are
     * package-visible so CategoryItemClickListener can pass them on to the picker.
     */
    int backButtonRes;
    int doneButtonRes;
    private Toast toast;
    int topBarRes;
    private LinearLayout topBar;
    private ImageView backButton;
    private StickerDownloader downloader;
    protected ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_lib_activity_sticker_category);
        this.toast = createToast();
        this.backButtonRes = getIntent().getIntExtra("back_button", 0);
        this.doneButtonRes = getIntent().getIntExtra("done_button", 0);
        this.topBarRes = getIntent().getIntExtra("top_bar", 0);
        this.backButton = (ImageView) findViewById(R.id.imageviewback);
        this.topBar = (LinearLayout) findViewById(R.id.topBar);
        this.downloader = new StickerDownloader();
        // Runs before the theming below; with a filled cache the grid is built right here, inside
        // onCreate.
        loadCategories();
        // Theming applies only when both the back and done ids are given; the top bar id is then
        // applied even if it is 0.
        if (!(this.backButtonRes == 0 || this.doneButtonRes == 0)) {
            this.backButton.setImageResource(this.backButtonRes);
            this.topBar.setBackgroundResource(this.topBarRes);
        }

        // Show Ad.
        if (AdManager.isAdLoaded(getApplication()))
            AdManager.showAd();
    }

    /**
     * Unlike onBackPressed, this closes the screen whether or not an ad was shown.
     */
    public void onBackPress(View v) {
        // Show Ad.
        if (AdManager.isAdLoaded(getApplication()))
            AdManager.showAd();
        finish();
    }

    private void loadCategories() {
        // A non-empty cache skips the download entirely.
        if (StickerCache.categories == null || StickerCache.categories.size() <= 0) {
            if (!isNetworkConnected()) {
                this.toast.show();
                finish();
                return;
            }
            // The category "Index" makes StickerDownloader parse the reply as the category list
            // and answer through onCategoriesLoaded.
            this.downloader.load(this, this, "Index", "https://stickers.example/v1/index.json");
            return;
        }
        showGrid();
    }

    @SuppressLint({"ShowToast"})
    private Toast createToast() {
        Toast toast = Toast.makeText(this, getString(R.string.check_ntwrk), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

    private boolean isNetworkConnected() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        return true;
    }

    @Override
    protected void onStop() {
        // Cancelling here keeps a queued network toast from appearing over another screen; a
        // toast shown as this screen closes is left for the user to read.
        if (!isFinishing()) {
            this.toast.cancel();
        }
        super.onStop();
    }

    @Override
    public void onCategoriesLoaded(ArrayList<StickerCategory> categories) {
        // The cache is replaced before showGrid, because showGrid builds its adapter from the
        // cache.
        StickerCache.categories = categories;
        showGrid();
    }

    private void showGrid() {
        this.gridView = (GridView) findViewById(R.id.gridStickersCategory);
        // The loader and options are set before the adapter is attached, because getView reads
        // both.
        this.imageLoader = ImageLoader.getInstance();
        // Empty URIs and failed loads show the loading drawable, and thumbnails are cached on
        // disk.
        this.displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_loading).showImageOnFail(R.drawable.ic_loading).cacheOnDisk(true).build();
        this.adapter = new CategoryAdapter(this, StickerCache.categories);
        this.gridView.setAdapter(this.adapter);
        this.gridView.setOnItemClickListener(new CategoryItemClickListener(this));
    }

    @Override
    public void onStickersLoaded(String category, ArrayList<Sticker> stickers) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Exceptions are swallowed here. A failure such as a null data intent with RESULT_OK
        // leaves this screen open with no result set.
        try {
            // 1001 is the request code used by CategoryItemClickListener;
            // paths are forwarded unchanged to this activity's caller.
            if (resultCode == RESULT_OK && requestCode == 1001) {
                // A null list, which the picker sends when none of its checked images load, is
                // answered with the network message instead of a result.
                ArrayList<String> paths = data.getStringArrayListExtra("StickerpathList");
                if (paths != null) {
                    Intent result = new Intent();
                    result.putExtra("StickerpathList", paths);
                    setResult(RESULT_OK, result);
                    finish();
                    return;
                }
                this.toast.show();
                finish();
            }
        } catch (Exception e) {
        }
    }

    /**
     * With an ad loaded, the ad is shown and the default back handling is skipped, so the screen
     * stays open; otherwise back closes it.
     */
    @Override
    public void onBackPressed() {
        // Show Ad.
        if (AdManager.isAdLoaded(getApplication()))
            AdManager.showAd();
        else
            super.onBackPressed();
    }

    @Override
    public void onLoadError() {
        // With the index not loaded there is nothing to show, so the screen closes with the toast.
        this.toast.show();
        finish();
    }

    @Override
    public void onNoNetwork() {
        // Connectivity is checked again here, so the toast and close happen only if the device is
        // still offline.
        if (!isNetworkConnected()) {
            this.toast.show();
            finish();
        }
    }

    /**
     * Grid adapter over the category list; each cell shows the name and loads the icon from base
     * plus icon path, using the activity's loader and options.
     */
    public class CategoryAdapter extends BaseAdapter {
        ArrayList<StickerCategory> categories;
        Context context;
        LayoutInflater inflater;

        public CategoryAdapter(Context c, ArrayList<StickerCategory> categories) {
            this.context = c;
            this.inflater = LayoutInflater.from(this.context);
            this.categories = categories;
        }

        @Override
        public int getCount() {
            return this.categories.size();
        }

        @Override
        public Object getItem(int position) {
            // Cells read the list directly by position, so getItem returns null and ids equal
            // positions.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; the name and image are rebound below, so no old category
            // shows through.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.gallery_lib_sticker_row_category_item, null);
            }
            ImageView thumb = (ImageView) convertView.findViewById(R.id.imageView1);
            ((TextView) convertView.findViewById(R.id.textviewStickername)).setText(this.categories.get(position).getName());
            StickerCategoryActivity.this.imageLoader.displayImage(this.categories.get(position).getBase() + this.categories.get(position).getIcon(), thumb, StickerCategoryActivity.this.displayOptions, new CategoryImageListener(this));
            return convertView;
        }
    }
}
