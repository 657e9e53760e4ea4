/*
 * Fetches a JSON document on an AsyncTask and turns it into either the category list or a sticker
 * list, reported through Callback. load records the category and starts a task. The task reads the
 * body on the worker thread with a size limit of about 1 MB. onPostExecute then dismisses the
 * loading dialog and calls handleResponse, which picks a parser by category. The callback and
 * category are fields of the downloader, so they hold the values of the latest load.
 */
package com.km.gallerywithstickerlibrary.sticker;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StickerDownloader {
    /**
     * The task constructor sets callback and load sets category; both are read only when the reply
     * arrives.
     */
    private Callback callback;
    private String category;
    DownloadTask task;
    private LoadingDialog progressDialog;

    /**
     * Each load ends in one report. The download step reports its own failures from doInBackground
     * and then returns null. Otherwise handleResponse, run from onPostExecute, reports the list or
     * a load error.
     */
    public interface Callback {
        void onCategoriesLoaded(ArrayList<StickerCategory> categories);

        void onLoadError();

        void onNoNetwork();

        void onStickersLoaded(String category, ArrayList<Sticker> stickers);
    }

    public class DownloadTask extends AsyncTask<String, Integer, String> {
        private Context context;

        /**
         * Storing cb in the outer field here means the callback is in place as soon as load builds
         * the task.
         */
        public DownloadTask(Context c, Callback cb) {
            this.context = c;
            StickerDownloader.this.callback = cb;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The context must be an Activity, since it is cast for the dialog created before the
            // download begins.
            StickerDownloader.this.progressDialog = new LoadingDialog((Activity) this.context);
        }

        @Override
        protected String doInBackground(String... params) {
            return download(params);
        }

        protected String download(String... sUrl) {
            // Offline, the dialog is dismissed, onNoNetwork fires and null is returned.
            if (isNetworkAvailable()) {
                try {
                    URL url = new URL(sUrl[0]);
                    int count;
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    // The body is read through an 8192-byte buffer in 1024-byte chunks and
                    // collected in memory.
                    InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
                    byte[] data = new byte[1024];
                    long total = 0;
                    ByteArrayOutputStream builder = new ByteArrayOutputStream();
                    try {
                        while (true) {
                            count = input.read(data);
                            if (count == -1) {
                                break;
                            }
                            // Responses past 1 MB are dropped.
                            if (total >= 1048576) {
                                // The limit is checked before each chunk is added. A body of
                                // exactly 1048576 bytes is kept whole. Once total has reached
                                // that, any further chunk turns the reply into the empty string,
                                // which handleResponse reports as a load error.
                                return "";
                            }
                            total += count;
                            builder.write(data, 0, count);
                        }
                    } finally {
                        // Runs on the size-limit return as well as at end of stream.
                        input.close();
                    }
                    // Decoded once as a whole, so a multi-byte character split across chunks
                    // stays whole.
                    return builder.toString("UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    // Failures while opening, reading or decoding are reported here; the null
                    // returned afterwards keeps handleResponse silent, so the caller gets one
                    // error.
                    StickerDownloader.this.callback.onLoadError();
                    if (StickerDownloader.this.progressDialog != null) {
                        StickerDownloader.this.progressDialog.dismiss();
                    }
                    if (StickerDownloader.this.progressDialog != null) {
                        StickerDownloader.this.progressDialog.dismiss();
                    }
                }
            } else {
                if (StickerDownloader.this.progressDialog != null) {
                    StickerDownloader.this.progressDialog.dismiss();
                }
                StickerDownloader.this.callback.onNoNetwork();
            }
            // A null result still reaches onPostExecute, where no further callback fires.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            deliverResult(result);
        }

        /**
         * Dismisses the dialog, then hands the text, which may be null or empty, to handleResponse
         * with the stored callback.
         */
        protected void deliverResult(String result) {
            if (StickerDownloader.this.progressDialog != null) {
                StickerDownloader.this.progressDialog.dismiss();
            }
            StickerDownloader.this.handleResponse(this.context, StickerDownloader.this.callback, result);
            super.onPostExecute(result);
        }

        private boolean isNetworkAvailable() {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
    }

    /**
     * A fresh task is built per call, since an AsyncTask runs only once; category is set before
     * execute so handleResponse sees it.
     */
    public void load(Context context, Callback callback, String category, String path) {
        this.task = new DownloadTask(context, callback);
        this.category = category;
        this.task.execute(new String[]{path});
    }

    public void handleResponse(Context c, Callback callback, String response) {
        this.callback = callback;
        // Empty or unparsable replies are reported as a load error; a null response, whose
        // failure the download has already reported, ends here without any callback.
        if (this.category.equalsIgnoreCase("Index")) {
            ArrayList<StickerCategory> categories = parseCategories(response);
            // An empty list, e.g. from JSON without "base", counts as a failure, just like a parse
            // error.
            if (categories != null && categories.size() > 0) {
                this.callback.onCategoriesLoaded(categories);
                return;
            }
            if (response != null) {
                this.callback.onLoadError();
            }
            return;
        }
        ArrayList<Sticker> stickers = parseStickers(response);
        if (stickers != null && stickers.size() > 0) {
            this.callback.onStickersLoaded(this.category, stickers);
        } else if (response != null) {
            this.callback.onLoadError();
        }
    }

    public static ArrayList<StickerCategory> parseCategories(String json) {
        ArrayList<StickerCategory> categories = new ArrayList();
        try {
            // Malformed JSON or a missing array yields null, not the categories parsed before the
            // failure.
            JSONObject parent = new JSONObject(json);
            // Without a "base" key nothing is parsed and an empty list is returned; with it, a
            // "categories" array must be present.
            if (parent.has("base")) {
                JSONArray categoryArray = parent.getJSONArray("categories");
                for (int i = 0; i < categoryArray.length(); i++) {
                    JSONObject categoryObject = categoryArray.getJSONObject(i);
                    StickerCategory category = new StickerCategory();
                    // A missing icon, name or url leaves that field unset; every entry still gets
                    // the shared base.
                    if (categoryObject.has("icon")) {
                        category.setIcon(categoryObject.getString("icon"));
                    }
                    if (categoryObject.has("name")) {
                        category.setName(categoryObject.getString("name"));
                    }
                    if (categoryObject.has("url")) {
                        category.setUrl(categoryObject.getString("url"));
                    }
                    category.setBase(parent.getString("base"));
                    categories.add(category);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return categories;
    }

    /**
     * Returns null for malformed JSON or a missing "stickers" array, and an empty list when "base"
     * is absent.
     */
    private ArrayList<Sticker> parseStickers(String json) {
        ArrayList<Sticker> stickers = new ArrayList();
        try {
            JSONObject parent = new JSONObject(json);
            if (parent.has("base")) {
                JSONArray stickerArray = parent.getJSONArray("stickers");
                for (int i = 0; i < stickerArray.length(); i++) {
                    JSONObject stickerObject = stickerArray.getJSONObject(i);
                    Sticker sticker = new Sticker();
                    if (stickerObject.has("url")) {
                        // Each URL is the top-level base joined to the entry's url, e.g. base B/
                        // and url s1.png give B/s1.png; an entry without url is still added with
                        // no URL.
                        sticker.setUrl(parent.getString("base") + stickerObject.getString("url"));
                    }
                    stickers.add(sticker);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return stickers;
    }
}
