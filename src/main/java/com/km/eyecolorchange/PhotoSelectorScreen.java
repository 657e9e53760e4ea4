/*
 * Start screen that opens the in-app gallery picker and routes the picked image to an editor. Each
 * button sets the static EyeResources.editMode, read later by ObjectPositioningScreen and
 * OkClickListener, and chooses a request code. onActivityResult uses that code to pick the next
 * activity. For request codes 3 and 4 the image is loaded into a bitmap and SaveBitmapTask writes
 * it to a fixed file on external storage. That file is then opened in ObjectPositioningScreen.
 */
package com.km.eyecolorchange;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.dexati.adclient.AdViewLoader;
import com.km.animaleyes.EyeDetectionScreen;
import com.km.emojieyes.SwapWithEmojiActivity;
import com.km.eyecolorchange.model.EyeResources;
import com.km.gallerywithstickerlibrary.gallery.GalleryIntentKeys;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.social.listener.LoadBitmapTask;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class PhotoSelectorScreen extends Activity {

	/**
	 * Used only in the request code 10 branch of onActivityResult.
	 */
	private Uri imageUri;
	private ContentResolver contentResolver;
	/**
	 * Written by SaveBitmapTask on its background thread, then read by finishSave, by
	 * scanMediaFile and by request code 2.
	 */
	private String tempImagePath;
	private Bitmap bitmap;
	private boolean facebookShared;
	/**
	 * Format for the temporary image written by saveTempImage.
	 */
	private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
	/**
	 * Sent to ObjectPositioningScreen only for request code 1. onGallery sets it true and
	 * onFunnyEyes sets it false, while addEmoji leaves it unchanged.
	 */
	private boolean isEyeColorChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentResolver = getContentResolver();
		setContentView(R.layout.activity_photo_selector_screen);
		
		// Initializes the ad client on this first screen, before the ad calls below and in
		// onBackPressed.
		AdManager.init(getApplication());
		
		// Sizes are converted from pixels to density-independent units. For example, 1920 pixels
		// at density 3.0 gives 640, so half is 320 and the large ad loads.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int height = (int) (dm.heightPixels / dm.density);
		int width = (int) (dm.widthPixels / dm.density);
		LinearLayout adViewLayout = (LinearLayout)findViewById(R.id.adViewBottom);
		if( height/2 > 250){
			AdViewLoader.loadAd(getApplication(), adViewLayout,"startpage_largead", width, height/2,6);
		}else if ((height/2 >132)) {
			AdViewLoader.loadAd(getApplication(), adViewLayout,"startpage_mediumad", width, height/2,6);	
		}		
	}

	@Override
	public void onBackPressed() {
		// When an exit ad is available, super.onBackPressed is not called here; what follows is
		// left to the ad client.
		if (AdManager.isExitAdAvailable(getApplication())) {

			AdManager.showExitAd(this);

		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Displays gallery for selecting the image for processing.
	 * This will start the image for eye color changing.
	 * @param view
	 */
	public void onGallery(View view) {
		// The mode must be set before the gallery opens, because later screens read this static
		// field rather than an intent extra.
		EyeResources.editMode = EyeResources.EditMode.EYE_COLOR_CHANGE;
		isEyeColorChange = true;
		openGallery(getString(R.string.select_pic_gallery),1);
	}

	/**
	 * Displays gallery for selecting the image for processing.
	 * This will start the image for addding emoji.
	 * @param view
	 */
	public void addEmoji(View view) {
		// Request code 100 sends the picked path to SwapWithEmojiActivity.
		EyeResources.editMode = EyeResources.EditMode.ADD_EMOJI;
		openGallery(getString(R.string.select_pic_gallery),100);
	}

	/**
	 * Displays gallery for selecting the image for processing.
	 * This will start the image for funny eyes.
	 * @param view
	 */
	public void onFunnyEyes(View view) {
		EyeResources.editMode = EyeResources.EditMode.FUNNY_EYES;
		isEyeColorChange = false;
		openGallery("Select a picture for Funny Eyes",1);
	}

	/**
	 * Leaves EyeResources.editMode unchanged; request code 10 goes to EyeDetectionScreen instead
	 * of ObjectPositioningScreen.
	 */
	public void onAnimalEyesMask(View view) {
		openGallery(getString(R.string.select_pic_animal),10);
	}

	public void onFacebook(View view) {
		facebookShared = true;
	}

	public void onInstagram(View view) {
	}

	/** Handles the activity results. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The request code passed to openGallery selects the branch. A result other than
		// RESULT_OK, or one with no "path" extra, starts nothing.
		switch (requestCode) {
		// Picture for the animal eyes mask.
		case 10:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					String picturePath = data.getStringExtra("path");
					// A missing "path" extra leaves imageUri null, so nothing is opened.
					imageUri = picturePath != null ? Uri.fromFile(new File(picturePath)) : null;

					if (imageUri != null) {
						Intent goIntent = new Intent(PhotoSelectorScreen.this,
								EyeDetectionScreen.class);
						goIntent.setData(imageUri);
						goIntent.putExtra("isGallery", true);
						startActivity(goIntent);
					}
				}
			}
			break;
		// Picture for swapping with emoji.
		case 100:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					String picturePath = data.getStringExtra("path");
					if (picturePath != null) {
						Intent goIntent = new Intent(PhotoSelectorScreen.this,SwapWithEmojiActivity.class);
						// Passes the raw file path as a string extra rather than as the intent
						// data.
						goIntent.putExtra("imguri", picturePath);
						startActivity(goIntent);
					
					}else {
			            Toast.makeText(PhotoSelectorScreen.this,
			                getString(R.string.txt_unable_to_load_gallary), Toast.LENGTH_LONG).show();
			          }
				}
			}
			break;
		// Picture for eye color change or funny eyes.
		case 1:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					String picturePath = data.getStringExtra("path");
					if (picturePath != null) {
						Intent goIntent = new Intent(PhotoSelectorScreen.this,
								   ObjectPositioningScreen.class);
								goIntent.setData(Uri.fromFile(new File(picturePath)));
								goIntent.putExtra("isGallery", true);
								// Only this path carries isEyeColorChange; the other paths leave
								// ObjectPositioningScreen to default it to false.
								goIntent.putExtra("isEyeColorChange", isEyeColorChange);
								startActivity(goIntent);
					
					}else {
			            Toast.makeText(PhotoSelectorScreen.this,
			                getString(R.string.txt_unable_to_load_gallary), Toast.LENGTH_LONG).show();
			          }
				}
			}
			break;
		// Picture saved to the temporary file.
		case 2:
			// A null or empty tempImagePath means no temporary file has been written, so nothing
			// opens.
			if (resultCode == RESULT_OK && !TextUtils.isEmpty(tempImagePath)) {
				Uri camImageUri = Uri.fromFile(new File(tempImagePath));
				// Broadcasts the file to the media scanner before the editor opens.
				scanMediaFile();
				if (camImageUri != null) {
					Intent goIntent = new Intent(PhotoSelectorScreen.this,
							ObjectPositioningScreen.class);
					goIntent.setData(Uri.fromFile(new File(tempImagePath)));
					goIntent.putExtra("isGallery", false);
					startActivity(goIntent);
				}
			}
			break;

		case 3:
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				if (uri != null) {
					// Loading runs asynchronously. SaveAndCropBitmapListener hands the loaded
					// bitmap to saveBitmapAndCrop, which saves it and opens
					// ObjectPositioningScreen.
					LoadBitmapTask bitmapLoader = new LoadBitmapTask
							(
									new SaveAndCropBitmapListener(this),
									this);
					bitmapLoader.execute(uri.toString());
				}
			}

			break;

		case 4:
			// when image is choose from gallery
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				if (uri != null) {
					LoadBitmapTask bitmapLoader = new LoadBitmapTask
							(
									new SaveAndCropBitmapListener(this),
									this);

					bitmapLoader.execute(uri.toString());

				}
			}
			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Saves the bitmap and starts edit screen.
	 *
	 * @param bitmap the bitmap
	 */
	final void saveBitmapAndCrop(Bitmap bitmap
	)
	{
		Context context = PhotoSelectorScreen.this;

		if (context != null) {
			SaveBitmapTask saveTask = new SaveBitmapTask(context, bitmap);
			// saveTempImage ignores its arguments, so the empty string only satisfies execute.
			saveTask.execute("");
		}

	}

	/**
	 * Writes a bitmap to the temporary file off the main thread while a non-cancelable progress
	 * dialog is shown. On success it opens ObjectPositioningScreen with isGallery false.
	 */
	private class SaveBitmapTask extends
			AsyncTask<String, Integer, String> {

		private ProgressDialog progressDialog;
		private Bitmap bitmap;
		/**
		 * saved becomes true only after an output stream opened and compress ran.
		 */
		private boolean saved;
		/**
		 * failed is set when the progress dialog could not be shown, and it makes both saving and
		 * finishing do nothing.
		 */
		private boolean failed;
		private Context context;

		public SaveBitmapTask(Context context, Bitmap bitmap) {
			this.context = context;
			this.bitmap = bitmap;
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage(getString(R.string.preparing_photo));
				progressDialog.setCancelable(false);
				progressDialog.show();
			} catch (IllegalArgumentException e) {
				// This exception can be thrown if the associated context is
				// destroyed while preparing the progress dialog.
				e.printStackTrace();
				failed = true;
			}
		}

		@Override
		protected String doInBackground(String... params) {
			return saveTempImage(params);
		}

		@Override
		protected void onPostExecute(String result) {
			finishSave(result);
		}

		protected String saveTempImage(String... params) {
			if (!failed) {
				// Every save goes to the same file on external storage, replacing the previous
				// one.
				tempImagePath = "" + Environment.getExternalStorageDirectory();
				tempImagePath += File.separator + "temp_img_forcrop.jpg";

				Uri tempCropImageUri = Uri.fromFile(
						new File(tempImagePath));

				if (tempCropImageUri != null) {
					OutputStream outputStream = null;
					try {
						// Opened through the ContentResolver with a file Uri; a null stream leaves
						// saved false.
						outputStream = contentResolver.openOutputStream(tempCropImageUri);
						if (outputStream != null) {
							// Quality 100; PNG output is lossless and ignores the quality value.
							bitmap.compress(compressFormat, 100,
									outputStream);
							saved = true;
						}

					} catch (IOException e) {
						Log.e("CropTask-->", "Cannot open file: "
								+ tempCropImageUri, e);
					} finally {
						if (outputStream != null) {
							try {
								outputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			// The outcome travels through saved and tempImagePath, not the return value.
			return null;
		}

		protected void finishSave(String result) {
			if (!failed) {
				if (saved) {
					if (bitmap.getWidth() == bitmap.getHeight()) {
							Intent goIntent = new Intent(PhotoSelectorScreen.this, ObjectPositioningScreen.class);
							goIntent.setData(Uri.fromFile(new File(tempImagePath)));
							goIntent.putExtra("isGallery", false);
							startActivity(goIntent);
						} else {
							Intent goIntent = new Intent(PhotoSelectorScreen.this, ObjectPositioningScreen.class);
							goIntent.setData(Uri.fromFile(new File(tempImagePath)));
							goIntent.putExtra("isGallery", false);
							startActivity(goIntent);
						}
				}

				// Recycled after the editor has started, because the editor reads the saved file
				// and not this bitmap.
				if (bitmap != null) {
					bitmap.recycle();
				}
				// Reached only when failed is unset, so this dismisses the dialog that
				// onPreExecute showed.
				progressDialog.dismiss();
			}
			super.onPostExecute(result);
		}
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	/**
	 * The picker returns the chosen file as the "path" string extra, which onActivityResult reads.
	 */
	private void openGallery(String title, int requestCode) {
		Intent intent = new Intent(this, GalleryTabActivity.class);
		intent.putExtra(GalleryIntentKeys.TITLE, title);
		intent.putExtra(GalleryIntentKeys.SHOW_TOP_BACKGROUND_TAB, false);
		intent.putExtra(GalleryIntentKeys.SHOW_WEB_SEARCH_TAB, true);
		startActivityForResult(intent, requestCode);

	}

	/**
	 * Asks the system media scanner to index the temporary file so it appears in media listings.
	 */
	private void scanMediaFile() {
		Intent scanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File file = new File(tempImagePath);
		Uri uri = Uri.fromFile(file);
		scanIntent.setData(uri);
		sendBroadcast(scanIntent);
	}

	@Override
	protected void onDestroy() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}
}
