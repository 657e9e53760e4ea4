/*
 * Saves a bitmap through ImageSaver in the background, which also recycles it. Back on the main
 * thread it shows an ad if AdManager allows one, otherwise a success toast, and a failure toast if
 * saving failed. The file name is the app name plus the current time in milliseconds.
 */
package com.km.eyecolorchange.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.km.eyecolorchange.R;

import java.util.Calendar;

public class SaveTask extends AsyncTask<Void, Void, Void> {
	
	private Activity activity;
	private int width, height;
	private Bitmap bitmap;
	/**
	 * Written in doInBackground and read afterwards in onPostExecute; it stays false when the
	 * bitmap has a zero size.
	 */
	private boolean saved;
	
	public SaveTask(Activity activity, Bitmap bm)	{
		this.activity = activity;
		width = bm.getWidth();
		height= bm.getHeight();
		bitmap = bm;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if(bitmap != null && width != 0 && height != 0){
			String name = activity.getString(R.string.app_name)+"_"+ Calendar.getInstance().getTimeInMillis();
			saved = ImageSaver.saveImage(bitmap, width, height, name);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		showResult(result);
	}
	
	protected void showResult(Void result) {
		if(saved){
			if(AdManager.shouldShowAd(activity.getApplication()))
				AdManager.showAd();
			else 
			Toast.makeText(activity, R.string.saving_success, Toast.LENGTH_SHORT).show();
		} else 
			Toast.makeText(activity, R.string.saving_failed, Toast.LENGTH_SHORT).show();
		
		super.onPostExecute(result);
	}
	
	

}
