/*
 * Fills a three-column grid, added to the caller's layout, with the background pictures listed in
 * a theme's JSON. On a tap it downloads the chosen picture into the cache directory and passes its
 * absolute path, or null on failure, to the ResultCallback. setTheme starts a StickerDownloader
 * whose reply comes back through onStickersLoaded. That method keeps the list in backgrounds and
 * builds the adapter rows from it, and onItemClick indexes the same list by grid position. Load
 * errors and a missing network both end in one toast posted to the main thread.
 */
package com.km.gallerywithstickerlibrary.gallery.view;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.km.gallerywithstickerlibrary.R;
import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.gallery.adapter.FlickrPhoto;
import com.km.gallerywithstickerlibrary.gallery.adapter.PhotoRowAdapter;
import com.km.gallerywithstickerlibrary.gallery.listener.ResultCallback;
import com.km.gallerywithstickerlibrary.sticker.LoadingDialog;
import com.km.gallerywithstickerlibrary.sticker.Sticker;
import com.km.gallerywithstickerlibrary.sticker.StickerCategory;
import com.km.gallerywithstickerlibrary.sticker.StickerDownloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/**
 * Shows a theme's backgrounds from the sticker host (a JSON of the sticker-file shape) in a grid in
 * the given layout; a tap downloads the picture to a file and hands its path to the callback.
 */
public class RemoteThemeLoader implements StickerDownloader.Callback, AdapterView.OnItemClickListener {
    private final Activity activity;
    private final ResultCallback callback;
    private final GridView grid;
    private String theme;
    private ArrayList<Sticker> backgrounds = new ArrayList<>();

    /**
     * The grid sends its clicks to this object and fills the whole layout; it stays empty until a
     * theme's list arrives.
     */
    public RemoteThemeLoader(Activity activity, RelativeLayout layout, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
        grid = new GridView(activity);
        grid.setNumColumns(3);
        grid.setOnItemClickListener(this);
        layout.addView(grid, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    public void setTheme(String theme) {
        // Recorded before the load starts so that a reply for an earlier theme can be told apart
        // and dropped. For a theme named forest the list comes from BACKGROUNDS_URL followed by
        // forest.json.
        this.theme = theme;
        // One downloader per load, since a downloader keeps the category of its latest load.
        new StickerDownloader().load(activity, this, theme, GalleryConstants.BACKGROUNDS_URL + theme + ".json");
    }

    @Override
    public void onStickersLoaded(String theme, ArrayList<Sticker> stickers) {
        // A theme tapped meanwhile has its own load under way.
        if (!theme.equals(this.theme)) {
            return;
        }
        // Kept so that a tap at grid position p looks up the same Sticker that row p of the
        // adapter was built from.
        backgrounds = stickers;
        ArrayList<FlickrPhoto> rows = new ArrayList<>();
        for (Sticker background : stickers) {
            rows.add(new FlickrPhoto(theme, background.getUrl(), background.getUrl()));
        }
        grid.setAdapter(new PhotoRowAdapter(activity, R.layout.gallery_lib_flickrrow, rows));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final String url = backgrounds.get(position).getUrl();
        // The file is named after the URL's last path segment, so two backgrounds with the same
        // file name share one cache file and the later download replaces the earlier one.
        final File file = new File(activity.getCacheDir(), Uri.parse(url).getLastPathSegment());
        // The dialog shows itself when it is constructed and covers the screen until onPostExecute
        // dismisses it, whether or not the copy worked.
        final LoadingDialog dialog = new LoadingDialog(activity);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... none) {
                try (InputStream in = new URL(url).openStream()) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    return true;
                } catch (IOException e) {
                    Log.d("KM", "unable to download background " + url, e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                dialog.dismiss();
                callback.onPhotoResult(saved ? file.getAbsolutePath() : null, null);
            }
        }.execute();
    }

    @Override
    public void onCategoriesLoaded(ArrayList<StickerCategory> categories) {
    }

    /** Called on the download thread, or on the main thread for a reply that does not parse. */
    @Override
    public void onLoadError() {
        onNoNetwork();
    }

    /** Called on the download thread. */
    @Override
    public void onNoNetwork() {
        // Toast needs the main thread, and this method runs on the download thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, R.string.lable_check_internet, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
