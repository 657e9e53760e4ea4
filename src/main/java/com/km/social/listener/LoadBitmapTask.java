package com.km.social.listener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the picture at the Uri given to execute through the ContentResolver in the
 * background, and hands the bitmap (null when it can't be read) to the listener on the main
 * thread.
 */
public class LoadBitmapTask extends AsyncTask<String, Void, Bitmap> {
	private final BitmapListener listener;
	private final Context context;

	public LoadBitmapTask(BitmapListener listener, Context context) {
		this.listener = listener;
		// Keeps the application context, so a running task holds no reference to the caller's
		// activity.
		this.context = context.getApplicationContext();
	}

	@Override
	protected Bitmap doInBackground(String... uris) {
		// Only the first Uri passed to execute is read; SecurityException covers a provider that
		// refuses access.
		try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(uris[0]))) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException | SecurityException e) {
			Log.e("LoadBitmapTask", "Cannot load " + uris[0], e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		listener.onBitmapLoaded(bitmap);
	}
}
