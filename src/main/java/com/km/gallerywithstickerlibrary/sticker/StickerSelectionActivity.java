/*
 * Lets the user tick stickers of one category and returns the URLs of those that load. The
 * category name and JSON location arrive in the intent. The list comes from the shared cache or is
 * downloaded with SelectionLoadCallback, and either way showStickers binds it to the grid.
 * SelectionAdapter keeps the checked positions, which onDoneClick turns into the StickerpathList
 * result that StickerCategoryActivity reads. An empty list or a failed download closes the screen
 * without a result.
 */
package com.km.gallerywithstickerlibrary.sticker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dexati.adclient.AdManager;
import com.km.gallerywithstickerlibrary.R;

import java.util.ArrayList;
import java.util.HashMap;

public class StickerSelectionActivity extends Activity {
    private SelectionAdapter adapter;
    /**
     * The category name, also the cache key; jsonPath is where its sticker list is downloaded
     * from.
     */
    String fileName;
    StickerDownloader downloader;
    protected ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private GridView gridView;
    String jsonPath;
    private ImageView backButton;
    private ImageView doneButton;
    Toast toast;
    /**
     * The current sticker list, set from the cache or by SelectionLoadCallback before showStickers
     * runs.
     */
    ArrayList<Sticker> stickers;
    private int backButtonRes;
    private int doneButtonRes;
    private RelativeLayout topBar;
    private int topBarRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_lib_activity_sticker_selection_list);
        this.toast = createToast();
        this.fileName = getIntent().getStringExtra("filename");
        this.jsonPath = getIntent().getStringExtra("jsonPath");
        // gridView, imageLoader and displayOptions are assigned before loadStickers, because a
        // cache hit calls showStickers and builds its adapter synchronously.
        this.gridView = (GridView) findViewById(R.id.gridStickersCategory);
        this.imageLoader = ImageLoader.getInstance();
        this.displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_loading).showImageOnFail(R.drawable.ic_loading).cacheOnDisk(true).build();
        this.downloader = new StickerDownloader();
        this.gridView.setOnItemClickListener(new SelectionItemClickListener(this));
        loadStickers(this.fileName, this.jsonPath);
        this.backButton = (ImageView) findViewById(R.id.imageviewback);
        this.doneButton = (ImageView) findViewById(R.id.imageviewDone);
        this.topBar = (RelativeLayout) findViewById(R.id.topBar);
        this.backButtonRes = getIntent().getIntExtra("back_button", 0);
        this.doneButtonRes = getIntent().getIntExtra("done_button", 0);
        this.topBarRes = getIntent().getIntExtra("top_bar", 0);
        // All three theme ids must be non-zero for any of them to be applied.
        if (!(this.backButtonRes == 0 || this.doneButtonRes == 0 || this.topBarRes == 0)) {
            this.backButton.setImageResource(this.backButtonRes);
            this.doneButton.setImageResource(this.doneButtonRes);
            this.topBar.setBackgroundResource(this.topBarRes);
        }
        // Show Ad.
        if (AdManager.isAdLoaded(getApplication()))
            AdManager.showAd();
    }

    /**
     * Always finishes without setting a result, so the category screen's onActivityResult does
     * nothing with it.
     */
    public void onBackPress(View v) {
        // Show Ad.
        if (AdManager.isAdLoaded(getApplication()))
            AdManager.showAd();
        finish();
    }

    /**
     * As on the category screen, a loaded ad replaces the default back action and keeps this
     * screen open.
     */
    @Override
    public void onBackPressed() {
        // Show Ad.
        if (AdManager.isAdLoaded(getApplication()))
            AdManager.showAd();
        else
            super.onBackPressed();
    }

    private void loadStickers(String fileName, String jsonPath) {
        int i;
        boolean loaded = false;
        // An empty cache goes straight to the download.
        if (StickerCache.stickersByFile == null || StickerCache.stickersByFile.size() <= 0) {
            downloadStickers(fileName, jsonPath);
            return;
        }
        // Each cache entry is a one-key map, and the first entry holding fileName wins, e.g.
        // entries [{A}, {B}] with fileName B match at index 1. A miss downloads the list, and
        // SelectionLoadCallback later appends a new entry.
        for (i = 0; i < StickerCache.stickersByFile.size(); i++) {
            HashMap<String, ArrayList<Sticker>> element = StickerCache.stickersByFile.get(i);
            if (element.containsKey(fileName)) {
                this.stickers = element.get(fileName);
                loaded = true;
                break;
            }
        }
        if (loaded) {
            showStickers();
        } else {
            downloadStickers(fileName, jsonPath);
        }
    }

    @SuppressLint({"ShowToast"})
    private Toast createToast() {
        Toast toast = Toast.makeText(this, getString(R.string.check_ntwrk), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

    private void downloadStickers(String fileName, String jsonPath) {
        // The callback routes the result back to this activity; fileName travels as the
        // downloader's category.
        this.downloader.load(this, new SelectionLoadCallback(this), fileName, jsonPath);
    }

    /**
     * Called from loadStickers and from SelectionLoadCallback; a null or empty list hides the grid
     * and closes the screen without a result.
     */
    final void showStickers() {
        this.gridView.setVisibility(View.VISIBLE);
        if (this.stickers != null && this.stickers.size() > 0) {
            this.adapter = new SelectionAdapter(this, this.stickers);
            this.gridView.setAdapter(this.adapter);
        }
        if (this.stickers == null || this.stickers.size() <= 0) {
            this.gridView.setVisibility(View.INVISIBLE);
            finish();
        }
    }

    public void onDoneClick(View v) {
        // Before the stickers are shown there is no adapter, and so nothing checked.
        ArrayList<Sticker> toUpload = this.adapter == null ? new ArrayList<Sticker>() : this.adapter.getSelectedStickers();
        ArrayList<String> filenames = new ArrayList();
        if (toUpload.size() > 0) {
            Intent result;
            int i;
            for (i = 0; i < toUpload.size(); i++) {
                // Each picked URL is fetched synchronously through the image loader on the calling
                // thread and kept only if an image comes back, e.g. three picks with one failing
                // give two paths.
                if (this.imageLoader.loadImageSync(toUpload.get(i).getUrl()) != null) {
                    filenames.add(toUpload.get(i).getUrl());
                }
            }
            // When none load, the extra is null, which the category screen answers with the
            // network message instead of forwarding paths.
            if (filenames.size() < 1) {
                filenames.clear();
                filenames = null;
            }
            result = new Intent();
            result.putExtra("StickerpathList", filenames);
            setResult(RESULT_OK, result);

            // Show Ad.
            if (AdManager.isAdLoaded(getApplication()))
                AdManager.showAd();
            finish();
            return;
        }
        // With nothing checked, the screen stays open and asks for a selection.
        Toast.makeText(this, R.string.please_select_stickers, Toast.LENGTH_LONG).show();
    }

    /**
     * Grid adapter with one toggle per sticker; checkedStates maps position to checked, and
     * positions never toggled read as false.
     */
    public class SelectionAdapter extends BaseAdapter {
        SparseBooleanArray checkedStates;
        CompoundButton.OnCheckedChangeListener checkListener;
        Context context;
        LayoutInflater inflater;
        ArrayList<Sticker> stickers;

        public SelectionAdapter(Context c, ArrayList<Sticker> stickers) {
            this.checkListener = new CheckChangeListener(this);
            this.context = c;
            this.inflater = LayoutInflater.from(this.context);
            this.checkedStates = new SparseBooleanArray();
            this.stickers = stickers;
        }

        /**
         * Walks every position in order, so the selection comes back in grid order.
         */
        public ArrayList<Sticker> getSelectedStickers() {
            ArrayList<Sticker> selected = new ArrayList();
            for (int i = 0; i < this.stickers.size(); i++) {
                if (this.checkedStates.get(i))
                    selected.add(this.stickers.get(i));
            }
            return selected;
        }

        @Override
        public int getCount() {
            return this.stickers.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.gallery_lib_sticker_row_multiphoto_item, null);
            }
            ToggleButton toggleButton = (ToggleButton) convertView.findViewById(R.id.toggleButton1);
            ImageView thumbImage = (ImageView) convertView.findViewById(R.id.imageView1);
            StickerSelectionActivity.this.imageLoader.displayImage(this.stickers.get(position).getUrl(), thumbImage, StickerSelectionActivity.this.displayOptions, new SelectionImageListener(this));
            // The tag is set before setChecked because a recycled button keeps its listener, which
            // would otherwise write this position's state under the old position.
            toggleButton.setTag(Integer.valueOf(position));
            toggleButton.setChecked(this.checkedStates.get(position));
            toggleButton.setOnCheckedChangeListener(this.checkListener);
            return convertView;
        }
    }
}
