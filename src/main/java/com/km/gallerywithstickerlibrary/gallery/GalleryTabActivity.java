/*
 * Hosts a picture picker with up to three tabs that each put their own child view into the shared
 * container: a local photo grid, a Flickr keyword search, and a set of themed remote backgrounds.
 * Intent extras choose the orientation, the title, which extra tabs appear, and the drawables used
 * for selection highlights. Each tab's view is inflated once, on first show, and inserted into the
 * container. After that it is only switched between VISIBLE and GONE, and the other two views are
 * hidden on every switch. Picks arrive through the two callback interfaces, and onPhotoResult
 * hands the chosen file path to the caller, adding a licence string for Flickr picks.
 */
package com.km.gallerywithstickerlibrary.gallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.km.gallerywithstickerlibrary.R;
import com.km.gallerywithstickerlibrary.gallery.adapter.FlickrPhoto;
import com.km.gallerywithstickerlibrary.gallery.adapter.PhotoRowAdapter;
import com.km.gallerywithstickerlibrary.gallery.listener.ResultCallback;
import com.km.gallerywithstickerlibrary.gallery.listener.SingleResultCallback;
import com.km.gallerywithstickerlibrary.gallery.view.PhotoGridView;
import com.km.gallerywithstickerlibrary.gallery.view.RemoteThemeLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both callback interfaces itself, so the gallery grid and the theme loader can report
 * a picked path straight back to this activity.
 */
public class GalleryTabActivity extends Activity implements ResultCallback, SingleResultCallback {

    private TextView titleText;
    /**
     * Key of the current background theme: nature, forest, taj or waterfall. It is set to forest
     * when the background tab is first built and is passed to the loader on every theme button
     * press.
     */
    String selectedTheme;
    private String title;
    private GridView photoGrid;
    private PhotoRowAdapter photoAdapter;
    /**
     * Points at this activity, so both onPhotoSelected and the download task end in onPhotoResult;
     * reassigning it would redirect every result.
     */
    private ResultCallback resultCallback = this;

    private boolean showWebSearchTab;
    private boolean showTopBackgroundTab;
    private int searchIconRes;
    /**
     * Drawable put behind the active tab label, while the inactive labels get a transparent
     * background color.
     */
    int tabSelectedRes;
    private int topBackgroundRes;
    private int topBackgroundSelectedRes;
    /**
     * Copied from the LANDSCAPE extra before any view exists, so the gallery grid is built for the
     * same orientation that onCreate requested.
     */
    private boolean landscape;

    private PhotoGridView photoGallery;

    /**
     * Shown when a search result is tapped and dismissed by FlickrImageTask after the download. It
     * is a field because one task's click handler creates it and a different task closes it.
     */
    ProgressDialog progressDialog;

    //Flickr API Code
    ArrayList<FlickrPhoto> photos = new ArrayList<>();

    EditText searchEditText;

    TextView galleryTab;
    TextView webSearchTab;
    TextView topBackgroundTab;

    /**
     * Exactly one of these three flags is true after setupTabs, and each click handler uses its
     * own flag to ignore taps on the tab already showing.
     */
    boolean galleryTabSelected = false;
    boolean webSearchTabSelected = false;
    boolean topBackgroundTabSelected = false;

    /**
     * Built as LICENCE_PREFIX plus the photo owner when a search result is tapped, then read by
     * FlickrImageTask when it reports the saved file.
     */
    String licence;

    private View topBackgroundView;
    private View galleryView;
    private View flickrView;

    /**
     * Shared parent of all three tab views; each show method looks it up and adds its view only
     * the first time.
     */
    private View containerView;

    private LinearLayout bottomIconsLayout;
    private Button natureButton;
    private Button forestButton;
    private Button tajButton;
    private Button waterfallButton;
    /**
     * Created only in showTopBackgroundView, after the theme button listeners are attached but
     * before any click can run them.
     */
    RemoteThemeLoader remoteThemeLoader;
    private RelativeLayout remotePhotoLayout;
    private LinearLayout galleryLayout;

    private TextView warningText;
    private TextView secondaryWarningText;

    private ImageView searchButton;

    /**
     * Text entered for the flickr search
     */
    String searchText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_lib_activity_gallery_tab);

        // check if landscape is requested in intent and then set the orientation
        boolean showLandscape = getIntent().getBooleanExtra(GalleryIntentKeys.LANDSCAPE, false);
        // Kept for PhotoGridView; portrait is forced whenever the extra is absent or false.
        landscape = showLandscape;
        if (showLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        titleText = (TextView) findViewById(R.id.gallery_lib_txtTitle);

        // Missing extras fall back to false for both tab flags and to the library's own drawables
        // for every resource id.
        Intent intent = getIntent();
        if (null != intent) {
            title = intent.getStringExtra(GalleryIntentKeys.TITLE);
            titleText.setText(title);
            showWebSearchTab = intent.getBooleanExtra(GalleryIntentKeys.SHOW_WEB_SEARCH_TAB, false);
            showTopBackgroundTab = intent.getBooleanExtra(GalleryIntentKeys.SHOW_TOP_BACKGROUND_TAB, false);

            // set resource ids
            searchIconRes = intent.getIntExtra(GalleryIntentKeys.SEARCH_ICON_RES, R.drawable.gallery_lib_selector_btn_search);
            tabSelectedRes = intent.getIntExtra(GalleryIntentKeys.TAB_SELECTED_RES, R.drawable.gallery_lib_tab_selected);
            topBackgroundRes = intent.getIntExtra(GalleryIntentKeys.TOP_BACKGROUND_RES, R.drawable.gallery_lib_bg_topbackground);
            topBackgroundSelectedRes = intent.getIntExtra(GalleryIntentKeys.TOP_BACKGROUND_SELECTED_RES, R.drawable.gallery_lib_top_background_selected);
        }

        // Needs the flags and resource ids read above, because setupTabs decides tab visibility
        // and immediately shows the gallery view.
        setupTabs();
        // An ad is shown on entry only when AdManager reports one ready.
        if(AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
    }

    @Override
    public void onBackPressed() {
        // Back shows a ready ad instead of leaving. Only when no ad is ready does back close the
        // activity, so a press may have to be repeated.
        if(AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets tab visibility from the intent flags, selects the gallery tab and attaches the three
     * click listeners. Example: with both extra tabs off, all three labels become GONE and the
     * screen shows only the gallery view, with no tab strip to switch.
     */
    private void setupTabs() {

        galleryTab = (TextView) findViewById(R.id.gallery_lib_galleryTab);
        webSearchTab = (TextView) findViewById(R.id.gallery_lib_webSearchTab);
        topBackgroundTab = (TextView) findViewById(R.id.gallery_lib_topBackgroundTab);

        if (showWebSearchTab) {
            webSearchTab.setVisibility(View.VISIBLE);
        } else {
            webSearchTab.setVisibility(View.GONE);
        }
        if (showTopBackgroundTab) {
            topBackgroundTab.setVisibility(View.VISIBLE);
        } else {
            topBackgroundTab.setVisibility(View.GONE);
        }

        // if Search Tab and Background Tab both are invisible then hide Gallery Tab
        if(webSearchTab.getVisibility() == View.GONE && topBackgroundTab.getVisibility() == View.GONE) {
            galleryTab.setVisibility(View.GONE);
        } else {
            galleryTab.setVisibility(View.VISIBLE);
        }

        // Gallery is the default selection, so its flag is set before the listeners exist and the
        // first tap on the gallery tab does nothing.
        galleryTabSelected = true;
        showGalleryView();
        galleryTab.setBackgroundResource(tabSelectedRes);
        galleryTab.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Each handler clears the other two flags and backgrounds, so only one tab looks
                // selected and only its view is visible.
                if (!galleryTabSelected) {
                    galleryTabSelected = true;
                    webSearchTabSelected = false;
                    topBackgroundTabSelected = false;
                    galleryTab.setBackgroundResource(tabSelectedRes);
                    webSearchTab.setBackgroundColor(getResources().getColor(R.color.transparent));
                    topBackgroundTab.setBackgroundColor(getResources().getColor(R.color.transparent));
                    showGalleryView();
                }
            }
        });

        webSearchTab.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!webSearchTabSelected) {
                    galleryTabSelected = false;
                    webSearchTabSelected = true;
                    topBackgroundTabSelected = false;
                    webSearchTab.setBackgroundResource(tabSelectedRes);
                    galleryTab.setBackgroundColor(getResources().getColor(R.color.transparent));
                    topBackgroundTab.setBackgroundColor(getResources().getColor(R.color.transparent));
                    showFlickrView();
                }
            }
        });


        topBackgroundTab.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!topBackgroundTabSelected) {
                    galleryTabSelected = false;
                    webSearchTabSelected = false;
                    topBackgroundTabSelected = true;
                    topBackgroundTab.setBackgroundResource(tabSelectedRes);
                    galleryTab.setBackgroundColor(getResources().getColor(R.color.transparent));
                    webSearchTab.setBackgroundColor(getResources().getColor(R.color.transparent));
                    showTopBackgroundView();
                }
            }
        });
    }



    /**
     * The first call inflates the gallery layout, builds a PhotoGridView that reports picks to
     * this activity, and adds the view to the container. Later calls only make it visible again,
     * so grid state survives tab switches.
     */
    final void showGalleryView() {
        if(galleryView == null) {
            LayoutInflater layoutInflater
                    = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            galleryView = layoutInflater.inflate(R.layout.gallery_lib_singleselection_gallery, null);
            galleryLayout = (LinearLayout) galleryView.findViewById(R.id.layoutGalleryPhoto);
            // Passing this as the callback makes local picks arrive in onPhotoSelected.
            photoGallery = new PhotoGridView(getBaseContext(), galleryLayout, this, landscape);

            // Adding at index 0 puts the view first among the container's children; which tab
            // shows is decided by visibility toggling, not by child order.
            containerView = findViewById(R.id.container);
            ((ViewGroup) containerView).addView(galleryView, 0,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            galleryView.setVisibility(View.VISIBLE);
        }

        // The other tab views may not exist yet, since each is inflated only on its first show,
        // hence the null checks.
        if(flickrView != null) {
            flickrView.setVisibility(View.GONE);
        }

        if(topBackgroundView != null) {
            topBackgroundView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the path with RESULT_OK, adds licence only when it is given, and finishes. A null
     * path only sets RESULT_CANCELED and leaves the activity open, so the user can pick again or
     * press back.
     */
    @Override
    public void onPhotoResult(String path, String licence) {
        if(null != path) {
            Intent intent = new Intent();
            intent.putExtra("path", path);
            if(null != licence) {
                intent.putExtra("licence", licence);
            }
            setResult(RESULT_OK, intent);
            finish();
        } else {
            setResult(RESULT_CANCELED);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Local picks carry no licence, so the result intent gets only the path extra.
     */
    @Override
    public void onPhotoSelected(String path) {
        resultCallback.onPhotoResult(path, null);
    }

    /**
     * Lazily inflates the search view, looks up its grid, warnings, input and button, and wires
     * both search triggers. Later calls just show it and hide the other tab views.
     */
    final void showFlickrView() {
        if(flickrView == null) {
            // inflate flickr view
            LayoutInflater layoutInflater
                        = (LayoutInflater) getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            flickrView = layoutInflater.inflate(R.layout.gallery_lib_flickrgrid, null);

            photoGrid = (GridView) flickrView.findViewById(R.id.gridView);
            warningText = (TextView) flickrView.findViewById(R.id.textWarn);
            secondaryWarningText = (TextView) flickrView.findViewById(R.id.textWarn2);
            searchEditText = (EditText) flickrView.findViewById(R.id.txtViewSearch);
            searchButton = (ImageView) flickrView.findViewById(R.id.btnSearch);
            searchButton.setImageResource(searchIconRes);
            searchButton.setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View view) {
                    // The text is trimmed, so input made only of spaces counts as empty and shows
                    // the enter-text toast instead of searching.
                    searchText = searchEditText.getText().toString().trim();
                    if (null != searchText && searchText.length() > 0) {
                        if (isNetworkAvailable()) {
                            new FlickrSearchTask(GalleryTabActivity.this).execute();
                        } else {
                            Toast.makeText(getBaseContext(), getString(R.string.lable_check_internet), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getBaseContext(), getString(R.string.msg_enter_some_text_for_search), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            searchEditText.setOnEditorActionListener(new OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the keyboard Go action starts a search; returning false lets the
                    // editor's default handling continue as well.
                    if(actionId == EditorInfo.IME_ACTION_GO){
                        searchText = searchEditText.getText().toString().trim();
                        if (isNetworkAvailable()) {
                            new FlickrSearchTask(GalleryTabActivity.this).execute();
                        } else {
                            Toast.makeText(getBaseContext(), getString(R.string.lable_check_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                    return false;
                }
            });

            containerView = findViewById(R.id.container);
            ((ViewGroup) containerView).addView(flickrView, 0,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            flickrView.setVisibility(View.VISIBLE);
        }

        if(galleryView != null) {
            galleryView.setVisibility(View.GONE);
        }

        if(topBackgroundView != null) {
            topBackgroundView.setVisibility(View.GONE);
        }

    }

    /**
     * Follows the same flow as the search button: the trimmed text must be non-empty and a network
     * connected before a FlickrSearchTask starts, otherwise a toast explains which condition
     * failed.
     */
    public void searchPerform() {
            searchText = searchEditText.getText().toString().trim();
            if (null != searchText && searchText.length()>0) {
                if (isNetworkAvailable()) {
                    new FlickrSearchTask(this).execute();
                } else {
                    Toast.makeText(getBaseContext(), getString(R.string.lable_check_internet), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getBaseContext(), getString(R.string.msg_enter_some_text_for_search), Toast.LENGTH_SHORT).show();
            }
    }

    /**
     * Builds the list of flickr photos from the JSON photo array.
     *
     * @param photoArray the "photo" array of a flickr search response
     * @return the parsed photos, or null if parsing failed
     */
    public ArrayList<FlickrPhoto> parsePhotos(JSONArray photoArray) {
        // A missing field in any entry throws, which aborts the whole parse and yields null rather
        // than a partial list.
        ArrayList<FlickrPhoto> photos = new ArrayList<>();
        try {
            for (int i = 0; i < photoArray.length(); i++) {
                JSONObject photoObject = photoArray.getJSONObject(i);

                String imageUrl="https://farm"+photoObject.getString("farm")+".staticflickr.com/"
                        +photoObject.getString("server")+"/"+photoObject.getString("id")+"_"
                        +photoObject.getString("secret")+"_q.jpg";
                String orignalImage="https://farm"+photoObject.getString("farm")+".staticflickr.com/"
                                +photoObject.getString("server")+"/"+photoObject.getString("id")+"_"
                                +photoObject.getString("secret")+"_c.jpg";
                String id=photoObject.getString("id");
                String owner=photoObject.getString("owner");

                FlickrPhoto flickrPhoto =
                        new FlickrPhoto(photoObject.getString("title"), imageUrl, orignalImage);
                flickrPhoto.setId(id);
                flickrPhoto.setOwner(owner);
                photos.add(flickrPhoto);
            }
        } catch (JSONException e) {
            Log.v("KM", "Error with Photo Parse ", e);
            // Discarding the items already collected means callers get either every photo or null.
            photos=null;
        }
        return photos;
    }


    /**
     * Shows the pictures found by the flickr search.
     *
     * @param photos the photos to show in the grid
     */
    public void showPhotos(ArrayList<FlickrPhoto> photos) {
        // A new adapter replaces the previous results on each search. photoGrid is created only in
        // showFlickrView, so this must run after that view has been inflated.
        photoAdapter = new PhotoRowAdapter(this, R.layout.gallery_lib_flickrrow, photos);
        photoGrid.setAdapter(photoAdapter);
    }

    /**
     * Asyn Task to perform the query to flickr per the user's input into the
     * EditText.
     */
    public class FlickrSearchTask extends AsyncTask<Void, Void, Void> {

        /**
         * Json Object to retrieve the result of the query.
         */
        JSONObject json;

        /**
         * Created on the UI thread in onPreExecute and closed in onPostExecute once the request
         * finishes or fails.
         */
        ProgressDialog loadingDialog;

        /**
         * Used only for the progress dialog; callers pass the activity, since a dialog must be
         * attached to an activity window.
         */
        Context context;

        public FlickrSearchTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = ProgressDialog.show(context, "", getString(R.string.msg_searching_flickr));
        }

        /**
         * Performed on a background thread. Gets the response from flickr.
         */
        @Override
        protected Void doInBackground(Void... none) {
            try {
                // Encodes the query as form data, so spaces become plus signs: red fox is sent as
                // text=red+fox.
                String encodedString= URLEncoder.encode(searchText);

                // The encoded search text is the only part that varies; every other query
                // parameter is the same for each search.
                String url = "https://api.flickr.com/services/rest/?method=flickr.photos.search&api_key=YOUR_FLICKR_API_KEY&text="
                        + encodedString + "&safe_search=1&format=json&nojsoncallback=1&license=4%2C5%2C8";

                URL flickrSearchURL = new URL(url);
                URLConnection connection = flickrSearchURL.openConnection();
                String FullResult = "";
                String line;
                BufferedReader reader = new BufferedReader( new InputStreamReader(connection.getInputStream()) );
                // Lines are joined without separators, which JSON parsing accepts because line
                // breaks between tokens are only whitespace.
                while ((line = reader.readLine()) != null) {
                    FullResult += line;
                }
                reader.close();

                json = new JSONObject(FullResult);
            } catch (Exception e) {
                Log.v("KM", "Error parsing data doInBackground ", e);
            }
            return null;
        }

        /**
         * Performed on the UI thread after the background thread is complete.
         * Checks to see if JSON Data holds a result.  If it does, it
         * parses the photo information through the parsePhotos() call, shows
         * the photos and sets all the needed view settings.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Checked before dismissing, because the dialog may already be gone if it was closed
            // some other way.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // A null json means the request or its parse failed; the grid and the warnings keep
            // their earlier state.
            if (null != json) {
                try {
                    // This local photos is the JSON array and shadows the activity's list. The
                    // click listener indexes it by grid position, so grid order must match the
                    // array order that parsePhotos keeps.
                    final JSONArray photos = json.getJSONObject("photos").getJSONArray("photo");
                    GalleryTabActivity.this.photos = parsePhotos(photos);
                    showPhotos(GalleryTabActivity.this.photos);
                    // An empty result array shows the secondary warning above an empty grid.
                    if(photos.length() == 0) {
                        secondaryWarningText.setVisibility(View.VISIBLE);
                    } else {
                        secondaryWarningText.setVisibility(View.GONE);
                    }
                    // A new listener is set for each search and captures that search's array, so
                    // taps resolve against the results currently shown.
                    photoGrid.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                JSONObject photo = photos.getJSONObject(position);
                                String owner = photo.getString("owner");
                                // Stored on the activity so the download task can attach it to the
                                // result when the image is saved.
                                licence = GalleryConstants.LICENCE_PREFIX + owner;

                                // Rebuilds the same _c URL that parsePhotos computed, but from the
                                // raw JSON entry rather than from the FlickrPhoto.
                                String src="https://farm"+photo.getString("farm")+".staticflickr.com/"
                                            +photo.getString("server")+"/"+photo.getString("id")+"_"
                                            +photo.getString("secret")+"_c.jpg";
                                // Indeterminate and not cancelable, so it stays until
                                // FlickrImageTask dismisses it in onImageSaved.
                                progressDialog = ProgressDialog.show(GalleryTabActivity.this, null, getString(R.string.msg_loading_image), true, false);
                                Log.i("KM",src);
                                FlickrImageTask imageTask = new FlickrImageTask();
                                imageTask.execute(new String[] {src});
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    photoGrid.setVisibility(View.VISIBLE);
                    warningText.setVisibility(View.GONE);
                } catch (JSONException e) {
                    Log.v("KM", "Error parsing data. onPostExecute ", e);
                }
            }
        }
    }

    /**
     * Checks if the phone has internet connection.
     */
    final boolean isNetworkAvailable() {
        ConnectivityManager cm
                = (ConnectivityManager) getBaseContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Downloads the selected image and stores it on external storage.
     */
    class FlickrImageTask extends AsyncTask {

        /**
         * Set by saveBitmap on the worker thread and read in onImageSaved. It stays null if the
         * download or decode fails, which makes onPhotoResult set RESULT_CANCELED.
         */
        String savedPath = null;

        /**
         * Download the image at the given URL
         */
        @Override
        protected Object doInBackground(Object[] params) {
            // Uses the raw AsyncTask type, so params arrive as Object[]. The cast holds because
            // execute is given a String[], which is passed through as the varargs array.
            return downloadImage((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // downloadImage returns null in every path, so onImageSaved relies on the savedPath
            // field rather than on this argument.
            onImageSaved((String)o);
        }

        private boolean landscape;

        /**
         * Opens the URL content as a stream and decodes it to a Bitmap. Only a non-null bitmap is
         * measured and saved. Any exception is logged and swallowed, so the task still reaches
         * onPostExecute.
         */
        protected String downloadImage(String... args) {
            try {
                URL url = new URL(args[0]);
                InputStream input = (InputStream) url.getContent();
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                input.close();
                if(bitmap != null) {
                    // Example: 800 by 600 gives true, and a square 600 by 600 gives false.
                    landscape = (bitmap.getWidth() > bitmap.getHeight());
                    saveBitmap(bitmap);
                }
            } catch (Exception e) {
                Log.d("KM", "unable to download facebook Image", e);

            }
            return null;
        }

        /**
         * Writes the bitmap as PNG to a fixed file at the external storage root, replacing the
         * previous pick. PNG is lossless, so the quality value 90 is ignored.
         */
        private void saveBitmap(Bitmap bitmap) throws IOException {
            savedPath = Environment.getExternalStorageDirectory().toString() + "/fbsource.png";
            File file = new File(savedPath);
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
        }

        /**
         * Closes the loading dialog, then reports the task's savedPath and the licence from the
         * tap through the shared callback.
         */
        protected void onImageSaved(String savedPath) {
            if(progressDialog != null) {
                progressDialog.dismiss();
            }
            resultCallback.onPhotoResult(this.savedPath, licence);
        }
    }

    /**
     * The first call inflates the theme layout, applies the background drawable, wires the four
     * theme buttons and creates the RemoteThemeLoader on the forest theme. Later calls only reveal
     * the view. Either way, the other two tab views are hidden.
     */
    final void showTopBackgroundView() {
        if (topBackgroundView == null) {
            //topbackground view
            LayoutInflater layoutInflater
                    = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            topBackgroundView = layoutInflater.inflate(R.layout.gallery_lib_activity_topbackground, null);
            remotePhotoLayout = (RelativeLayout) topBackgroundView.findViewById(R.id.layout_remote_photo);
            bottomIconsLayout = (LinearLayout) topBackgroundView.findViewById(R.id.bottomicons);
            bottomIconsLayout.setBackgroundResource(topBackgroundRes);

            natureButton = (Button) topBackgroundView.findViewById(R.id.imageButtonNature);
            forestButton = (Button) topBackgroundView.findViewById(R.id.imageButtonForest);
            tajButton = (Button) topBackgroundView.findViewById(R.id.imageButtonTaj);
            waterfallButton = (Button) topBackgroundView.findViewById(R.id.imageButtonWaterFall);
            // set the styles. Default is forest
            resetTopButtonStyles();
            natureButton.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    selectedTheme = "nature";
                    remoteThemeLoader.setTheme(selectedTheme);
                    highlightTopButton(view.getId());
                }
            });
            forestButton.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    selectedTheme = "forest";
                    remoteThemeLoader.setTheme(selectedTheme);
                    highlightTopButton(view.getId());
                }
            });
            tajButton.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    selectedTheme = "taj";
                    remoteThemeLoader.setTheme(selectedTheme);
                    highlightTopButton(view.getId());
                }
            });
            waterfallButton.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    selectedTheme = "waterfall";
                    remoteThemeLoader.setTheme(selectedTheme);
                    highlightTopButton(view.getId());
                }
            });

            // Receives this as both its context and its result callback, so a background pick ends
            // in this activity's callback methods.
            remoteThemeLoader = new RemoteThemeLoader(this, remotePhotoLayout, this);
            selectedTheme = "forest";
            remoteThemeLoader.setTheme(selectedTheme);

            containerView = findViewById(R.id.container);
            ((ViewGroup) containerView).addView(topBackgroundView, 0,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            topBackgroundView.setVisibility(View.VISIBLE);
        }

        if(galleryView != null) {
            galleryView.setVisibility(View.GONE);
        }

        if(flickrView != null) {
            flickrView.setVisibility(View.GONE);
        }

    }

    /**
     * Starting style: forest gets the selected drawable, the other three a transparent background,
     * and all four black text.
     */
    private void resetTopButtonStyles() {
        forestButton.setBackgroundResource(topBackgroundSelectedRes);
        natureButton.setBackgroundColor(getResources().getColor(R.color.transparent));
        tajButton.setBackgroundColor(getResources().getColor(R.color.transparent));
        waterfallButton.setBackgroundColor(getResources().getColor(R.color.transparent));

        forestButton.setTextColor(getResources().getColor(R.color.black_color));
        natureButton.setTextColor(getResources().getColor(R.color.black_color));
        tajButton.setTextColor(getResources().getColor(R.color.black_color));
        waterfallButton.setTextColor(getResources().getColor(R.color.black_color));
    }

    /**
     * Clears all four buttons to transparent, then gives the selected drawable to the button whose
     * id matches; an unknown id leaves none highlighted. Example: tapping the taj button passes
     * R.id.imageButtonTaj, so only tajButton gets topBackgroundSelectedRes.
     */
    private void highlightTopButton(int id) {
        forestButton.setBackgroundColor(getResources().getColor(R.color.transparent));
        natureButton.setBackgroundColor(getResources().getColor(R.color.transparent));
        tajButton.setBackgroundColor(getResources().getColor(R.color.transparent));
        waterfallButton.setBackgroundColor(getResources().getColor(R.color.transparent));

        forestButton.setTextColor(getResources().getColor(R.color.black_color));
        natureButton.setTextColor(getResources().getColor(R.color.black_color));
        tajButton.setTextColor(getResources().getColor(R.color.black_color));
        waterfallButton.setTextColor(getResources().getColor(R.color.black_color));
        if(id == R.id.imageButtonForest) {
            forestButton.setBackgroundResource(topBackgroundSelectedRes);
            forestButton.setTextColor(getResources().getColor(R.color.black_color));
        } else if (id == R.id.imageButtonNature) {
            natureButton.setBackgroundResource(topBackgroundSelectedRes);
            natureButton.setTextColor(getResources().getColor(R.color.black_color));
        }else if (id == R.id.imageButtonTaj) {
            tajButton.setBackgroundResource(topBackgroundSelectedRes);
            tajButton.setTextColor(getResources().getColor(R.color.black_color));
        }else if (id == R.id.imageButtonWaterFall) {
            waterfallButton.setBackgroundResource(topBackgroundSelectedRes);
            waterfallButton.setTextColor(getResources().getColor(R.color.black_color));
        }
    }

}
