/*
 * Writes a list of bitmaps to a new GIF file off the main thread, while a non-cancelable progress
 * dialog covers the activity. onPreExecute shows the dialog. doInBackground encodes every frame in
 * list order and returns the file's path, or null on failure. onPostExecute, back on the main
 * thread, dismisses the dialog and passes that result to the listener.
 */
package com.km.animaleyes.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.km.animaleyes.listener.SaveResultListener;
import com.km.animaleyes.tab.StoragePaths;
import com.km.eyecolorchange.R;
import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Encodes the frames as an endlessly looping GIF, 200 ms a frame as the preview plays, into
 * StoragePaths.GIFS_DIRECTORY, then tells the listener the file's path, or null on failure.
 */
public class AnimatedSaveTask extends AsyncTask<Void, Void, String> {
	private final Activity activity;
	private final SaveResultListener listener;
	private final ArrayList<Bitmap> frames;
	private ProgressDialog progressDialog;

	public AnimatedSaveTask(Activity activity, SaveResultListener listener,
			ArrayList<Bitmap> frames) {
		this.activity = activity;
		this.listener = listener;
		this.frames = frames;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCancelable(false);
		progressDialog.setTitle(activity.getString(R.string.text_please_wait));
		progressDialog.setMessage(activity.getString(R.string.text_saving_process_in_progress));
		progressDialog.show();
	}

	@Override
	protected String doInBackground(Void... params) {
		File directory = new File(StoragePaths.GIFS_DIRECTORY);
		directory.mkdirs();
		// The millisecond timestamp gives each save its own file name.
		File file = new File(directory, "animaleyes" + System.currentTimeMillis() + ".gif");
		// Try-with-resources closes the stream whether encoding succeeds or fails, before the
		// catch deletes any partial file.
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
			Bitmap first = frames.get(0);
			// The first frame fixes the GIF's size. An empty list, or a later frame too small to
			// read at that size, throws here or in getPixels, and that ends in the catch with a
			// null result.
			int width = first.getWidth(), height = first.getHeight();
			GifEncoder encoder = new GifEncoder(out, width, height, 0);
			ImageOptions options = new ImageOptions().setDelay(200, TimeUnit.MILLISECONDS);
			// One buffer is reused for every frame's pixels.
			int[] pixels = new int[width * height];
			for (Bitmap frame : frames) {
				frame.getPixels(pixels, 0, width, 0, 0, width, height);
				encoder.addImage(pixels, width, options);
			}
			encoder.finishEncoding();
			return file.getPath();
		} catch (Exception e) {
			Log.v("KM", "Error saving animation", e);
			file.delete();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String path) {
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		listener.onSaveResult(path);
	}
}
