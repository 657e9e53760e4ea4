/*
 * Opening screen: starts the ad manager, sizes a bottom ad from half the screen height, and lets
 * the user pick a gallery image. The pick returns through onActivityResult. It is accepted only
 * from the "media" authority and only when a file path resolves. The code then sets the shared
 * edit mode and opens ObjectPositioningScreen with a file Uri.
 */
package com.km.eyecolorchange;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.dexati.adclient.AdViewLoader;
import com.km.eyecolorchange.image.BitmapLoader;
import com.km.eyecolorchange.model.EyeResources;

import java.io.File;

public class MainActivity extends Activity {
	private Uri selectedImageUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		AdManager.initialize(getApplication());
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

		// Pixels divided by density give dp. For example, 1920 px at density 3.0 is 640 dp; half
		// is 320, which is over 250, so the large ad is requested at widthDp by 320.
		int heightDp = (int) ((displayMetrics.heightPixels)
				/ displayMetrics.density);
		int widthDp = (int) ((displayMetrics.widthPixels)
				/ displayMetrics.density);

		LinearLayout mAdView = (LinearLayout) findViewById(R.id.adViewBottom);
		if (heightDp / 2 > 250) {

			AdViewLoader.loadAd(getApplication(), mAdView, "startpage_largead", widthDp,
					(heightDp / 2), 6);
		} else if (heightDp / 2 > 132) {

			// Half-heights from 133 to 250 dp get the medium ad, and 132 or less loads none. For
			// example, 800 px at 2.0 gives 400 dp, and half is 200.
			AdViewLoader.loadAd(getApplication(), mAdView, "startpage_mediumad", widthDp,
					(heightDp / 2), 6);
		}
	}

	@Override
	public void onBackPressed() {
		// When an exit ad is shown, super is not called, so this press does not finish the
		// activity.
		if (AdManager.isExitAdReady(getApplication())) {
			AdManager.showExitAd(this);
		} else {
			super.onBackPressed();
		}
	}

	public void onClickChoosePhoto(View view) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// Request code 1 pairs with case 1 in onActivityResult.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);
		switch (requestCode) {
			case 1:
				if (resultCode == RESULT_OK) {
					selectedImageUri = returnedIntent.getData();
					if (selectedImageUri != null) {
						// Uris from other providers are refused with the same toast that is shown
						// when no path resolves.
						if (!"media".equals(selectedImageUri.getAuthority())) {
							Toast.makeText(this, this.getString(R.string.txt_unable_to_load_gallary), Toast.LENGTH_LONG).show();
							return;
						}
						openPositioningScreen(selectedImageUri);
					}
				}
			break;
		}
	}

	private void openPositioningScreen(Uri imageUri) {
		// BitmapLoader turns the content Uri into a file path; null means the picked image cannot
		// be used.
		String path = BitmapLoader.getImagePath(this, imageUri);
		if (path == null) {
			Toast.makeText(this, this.getString(R.string.txt_unable_to_load_gallary), Toast.LENGTH_LONG).show();
			return;
		}
		// The edit mode is static and shared, so it is set before the next screen starts.
		EyeResources.editMode = EyeResources.EditMode.EYE_COLOR_CHANGE;
		Intent intent = new Intent(this, ObjectPositioningScreen.class);
		// The path is passed on as a file Uri, together with the isGallery flag.
		intent.setData(Uri.fromFile(new File(path)));
		intent.putExtra("isGallery", true);
		startActivity(intent);
	}
}
