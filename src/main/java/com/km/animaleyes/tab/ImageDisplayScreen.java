/*
 * Shows one still image full screen from the path in the "imgPath" extra, decoded by BitmapLoader,
 * and offers share and delete actions. It follows AnimatedPreviewActivity, but it decodes a whole
 * bitmap instead of animating a GIF, and its delete confirmation goes to DeleteClickListener.
 * imagePath is set in onCreate and read later by onShare and the delete flow.
 */
package com.km.animaleyes.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dexati.adclient.AdManager;
import com.km.eyecolorchange.R;

import java.io.File;

public class ImageDisplayScreen extends Activity {

	private ImageView imageView;
	String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_display_screen);

		imageView=(ImageView)findViewById(R.id.imageview_showimage);
		imagePath = getIntent().getStringExtra("imgPath");
		// BitmapLoader decodes at full size with default options and returns null for a missing
		// file, which leaves the view empty.
		imageView.setImageBitmap(BitmapLoader.loadBitmap(imagePath));
		imageView.invalidate();
		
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

	public void onShare(View view) {
		try {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);  
			shareIntent.setType("image/png");  
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
			startActivity(Intent.createChooser(shareIntent, "My Photo"));  
		}   
		catch (Exception e)  
		{  
			Log.v("KM", "Error sharing photo");  
		}
	}

	/**
	 * DeleteClickListener receives this activity and handles the Yes choice.
	 */
	public void onDelete(View view) {
		AlertDialog.Builder dialog= new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle("Delete File ?")
		.setMessage("Are you sure you want to delete Your Creation? You will lose it permanently.")
		.setPositiveButton("Yes", new DeleteClickListener(this))
		.setNegativeButton("No", null);
		dialog.show();
	}
}
