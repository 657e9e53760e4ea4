/*
 * Shows one saved GIF full screen, taking its file path from the "animatedUrl" extra that
 * PhotoItemClickListener sets, and offers share and delete actions on that file. onCreate stores
 * the path in imagePath, which both onShare and the PreviewDeleteListener created by onDelete read
 * later. An ad is shown on open and again on back whenever AdManager reports one ready.
 */
package com.km.animaleyes.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.dexati.adclient.AdManager;
import com.km.eyecolorchange.R;

import java.io.File;
import java.io.FileNotFoundException;

public class AnimatedPreviewActivity extends Activity{

	/**
	 * Read by PreviewDeleteListener to find the file to delete; null when the extra is absent.
	 */
	String imagePath=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_animated_preview);
		
		AnimatedGifImageView view = (AnimatedGifImageView) findViewById(R.id.gif_movie_viewer);
		
		Intent intent=getIntent();
		if(intent!=null)
			imagePath=intent.getStringExtra("animatedUrl");
		
		try {
			
			view.setAnimatedGif(imagePath, AnimatedGifImageView.ScaleType.FIT_CENTER);
			
		} catch (FileNotFoundException e) {
			// A missing file only logs the trace; the activity stays open.
			e.printStackTrace();
		}
		
		if(AdManager.isAdReady(getApplication())){
			AdManager.showAd();
		}
	}
	
	
	@Override
	public void onBackPressed() {
		if(AdManager.isAdReady(getApplication()))
			AdManager.showAd();
		
		super.onBackPressed();
	}
	
	public void onShare(View view){
		try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);  
            shareIntent.setType("image/png"); 
            // new File(null) throws a NullPointerException, which lands in the catch below and is
            // only logged.
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
            startActivity(Intent.createChooser(shareIntent, "My Photo"));  
		} 
		catch (Exception e) { 
			Log.v("Error", "Error sharing photo"); 
		}
		
	}
	
	public void onDelete(View view){
		// Only Yes acts: PreviewDeleteListener deletes the file and finishes this activity.
		AlertDialog.Builder dialog= new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle("Delete File ?")
		.setMessage("Are you sure you want to delete Your Creation? You will lose it permanently.")
		.setPositiveButton("Yes", new PreviewDeleteListener(this))
		.setNegativeButton("No", null);
		
		dialog.show();
	}
}
