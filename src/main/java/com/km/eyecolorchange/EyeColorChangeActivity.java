/*
 * Runs the eye-colour editor and saves its result to shared storage. The image Uri and EyeParams
 * come from the launching intent. EyeChangerView calls back through onDone, which loads the photo
 * and applies the first eye image, and picks from the shape strip arrive in onIndexSelected. On
 * save, the view's bitmap is parked in the bitmap field. The inner SaveTask then shows a
 * non-cancelable dialog, writes a JPEG through saveBitmap on a background thread, and back on the
 * UI thread dismisses the dialog, recycles that bitmap and shows either an ad or a toast.
 */
package com.km.eyecolorchange;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.km.eyecolorchange.callback.DoneListener;
import com.km.eyecolorchange.callback.IndexListener;
import com.km.eyecolorchange.image.BottomBarBuilder;
import com.km.eyecolorchange.model.EyeParams;
import com.km.eyecolorchange.model.EyeResources;
import com.km.eyecolorchange.verticalseekbar.VerticalSeekBar;
import com.km.eyecolorchange.view.EyeChangerView;

import java.io.File;
import java.io.FileOutputStream;

public class EyeColorChangeActivity extends Activity implements IndexListener, DoneListener {

	private Uri imageUri;
	private EyeParams eyeObject;

	/**
	 * Shared between onSave, which fills it, and SaveTask, which writes it out and then recycles
	 * and clears it.
	 */
	private Bitmap bitmap = null;

	EyeChangerView eyeChangerView;
	LinearLayout controlLayout;
	private VerticalSeekBar brushSizeSeekBar;
	private Button switchToManualButton;
	private HorizontalScrollView eyeScrollView;
	private LinearLayout toolsLayout;
	private Button eyeBallButton;

	private Button eraseButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_eye_colorchange);
		imageUri = getIntent().getData();
		eyeChangerView = (EyeChangerView) findViewById(R.id.eyechangerview);
		switchToManualButton = (Button) findViewById(R.id.switchToManualMode);
		brushSizeSeekBar = (VerticalSeekBar) findViewById(R.id.seekBarBrushSize1);
		eyeBallButton = (Button) findViewById(R.id.btn_EyeBall);
		eraseButton = (Button) findViewById(R.id.btn_Erase);
		controlLayout = (LinearLayout) findViewById(R.id.linear_layout_);
		// Needs a serializable "eye_object" extra; without it eyeObject is null and getMode throws
		// below.
		eyeObject = (EyeParams) getIntent().getSerializableExtra("eye_object");
		eyeChangerView.setOnViewInflatedListener(this);
		toolsLayout = (LinearLayout) findViewById(R.id.linearLayout1);
		eyeScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scrl_for_eye);
		// The listener is attached after this call, so the initial 25 of 100 never reaches
		// EyeBrushSizeListener.
		brushSizeSeekBar.setProgress(25);
		brushSizeSeekBar.setMax(100);
		brushSizeSeekBar.setOnSeekBarChangeListener(new EyeBrushSizeListener(this));
		// Mode 1 starts locked with the tools hidden behind the switch-to-manual button.
		// Any other value starts in manual editing.
		if (eyeObject.getMode() == 1) {
			switchToManualButton.setVisibility(View.VISIBLE);
			loadEyeBalls();
			toolsLayout.setVisibility(View.INVISIBLE);
			brushSizeSeekBar.setVisibility(View.INVISIBLE);
			controlLayout.setVisibility(View.INVISIBLE);
			eyeBallButton.setVisibility(View.INVISIBLE);
			eraseButton.setVisibility(View.INVISIBLE);
			eyeChangerView.setLockEnable(true);
		} else {
			loadEyeBalls();
			switchToManualButton.setVisibility(View.GONE);
			toolsLayout.setVisibility(View.VISIBLE);
			brushSizeSeekBar.setVisibility(View.VISIBLE);
			controlLayout.setVisibility(View.VISIBLE);
			eyeBallButton.setVisibility(View.VISIBLE);
			eraseButton.setVisibility(View.VISIBLE);
			eyeScrollView.setVisibility(View.VISIBLE);
			eyeChangerView.setLockEnable(false);
		}

		if (AdManager.isAdReady(getApplication()))
        {
            AdManager.showAd();
        }
	}

	@Override
	public void onBackPressed() {
		if (AdManager.isAdReady(getApplication()))
        {
            AdManager.showAd();
        }
		super.onBackPressed();
	}

	private void loadEyeBalls() {
		eyeScrollView.setVisibility(View.VISIBLE);
		LinearLayout eyeballLayout = (LinearLayout) findViewById(R.id.linearLayout_Eye);
		// Picks come back to this activity as the IndexListener, and both onDone and
		// onIndexSelected read EyeResources.eyeImages, the array used to build the strip.
		BottomBarBuilder.addShapeIcons(EyeColorChangeActivity.this, eyeballLayout, EyeResources.eyeImages, this);
	}

	@Override
	public void onDone() {
		// The photo is loaded only here, once the view reports back, followed by eye image 0 as
		// the default.
		eyeChangerView.setImage(eyeObject, imageUri);
		eyeChangerView.setEyeBallResource(EyeResources.eyeImages[0]);
	}

	@Override
	public void onIndexSelected(int index) {
		// index is used directly on eyeImages, so it must lie within that array.
		eyeChangerView.setEyeBallResource(EyeResources.eyeImages[index]);
	}

	public void onClickEyeBall(View view) {
		eyeBallButton.setBackgroundResource(R.drawable.btn_eyeballerase_selected);
		eraseButton.setBackgroundResource(R.drawable.btn_eyeballerase_normal);
		// The eyeball tool turns the lock off. The erase tool below turns it back on, matching the
		// mode-1 start.
		eyeChangerView.setLockEnable(false);
	}

	public void onClickErase(View view) {
		eyeBallButton.setBackgroundResource(R.drawable.btn_eyeballerase_normal);
		eraseButton.setBackgroundResource(R.drawable.btn_eyeballerase_selected);
		eyeChangerView.setLockEnable(true);
	}

	public void onClickSwitchToManualMode(View view) {
		// The lock state is left as it was, so a mode-1 session stays locked until a tool button
		// is tapped.
		switchToManualButton.setVisibility(View.GONE);
		toolsLayout.setVisibility(View.VISIBLE);
		brushSizeSeekBar.setVisibility(View.VISIBLE);
		controlLayout.setVisibility(View.VISIBLE);
		eyeBallButton.setVisibility(View.VISIBLE);
		eraseButton.setVisibility(View.VISIBLE);
		eyeScrollView.setVisibility(View.VISIBLE);
		// switch the view to manual editing
		eyeChangerView.setMode(2);
	}

	public void onSave(View view) {
		// Stored in the field rather than passed as an argument, because SaveTask reads it from
		// doInBackground.
		bitmap = eyeChangerView.getBitmap();
		new SaveTask().execute();
	}

	/**
	 * Runs on the background thread. It returns false when the JPEG cannot be written, logging any
	 * exception, so the caller can show the disk-space message. Names are made unique by
	 * millisecond time, for example wildlife1700000000000.jpg.
	 */
	private boolean saveBitmap(Bitmap bitmap) {
		File outputDirectory = getSaveDirectory();
		// If the folder still cannot be created, opening the stream below throws and the method
		// returns false.
		if(!outputDirectory.exists())
			outputDirectory.mkdirs();
		String photoName = "wildlife" + System.currentTimeMillis() + ".jpg";
		File file = new File(outputDirectory, photoName);
		try (FileOutputStream fOut = new FileOutputStream(file)) {
			// Quality 100 is the highest JPEG setting. A false return from compress ends the save
			// as a failure, with nothing registered.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut))
				return false;
			// The file is complete on disk before its path and lastModified time are recorded.
			fOut.flush();
			fOut.close();
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.ImageColumns.DATA, file.getPath());
			values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, file.lastModified());
			getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			getContentResolver().notifyChange(Uri.parse("file://" + file.getPath()), null);
			return true;
		} catch (Exception e) {
			Log.v("KM", "Error saving collage", e);
			return false;
		}
	}

	public File getSaveDirectory() {
		// Search order: DCIM/Camera if it is a real directory, else the DCIM subfolder with the
		// most entries, else the public Pictures folder.
		File sdCardDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File targetDirectory = new File(sdCardDirectory, "Camera");
		if (!targetDirectory.exists() || !targetDirectory.isDirectory()) {
			File[] sdcardDirList = sdCardDirectory.listFiles();
			File parentDirectory = null;
			if (sdcardDirList != null && sdcardDirList.length > 0) {
				File dir = null;
				int dirCount = 0;
				// The subfolder holding the most files is chosen, .thumbnails and Facebook aside; one
				// that cannot be listed is skipped.
				for (File sdcardDir : sdcardDirList) {
					File[] files = sdcardDir.listFiles();
					// The test files.length > dirCount is strict and dirCount starts at 0, so
					// empty folders never win and the first-listed folder keeps a tie. For
					// example, with Camera missing and DCIM holding A with 12 entries, B with 30
					// and .thumbnails with 500, B is returned.
					if (sdcardDir.isDirectory() && files != null && files.length > dirCount
							&& !sdcardDir.getName().equalsIgnoreCase(".thumbnails")
							&& !sdcardDir.getName().equalsIgnoreCase("Facebook")) {
						dir = sdcardDir;
						dirCount = files.length;
					}
				}
				parentDirectory = dir;
			}
			// Reached when DCIM cannot be listed, is empty, or has no qualifying subfolder with at
			// least one entry.
			if (parentDirectory == null) {
				parentDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			}
			targetDirectory = parentDirectory;
		}
		return targetDirectory;
	}

	@Override
	protected void onDestroy() {
		if (eyeChangerView != null)
			eyeChangerView.recycleBitmaps();

		super.onDestroy();
	}

	class SaveTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progressDialog;
		private boolean saved = false;

		protected void onPreExecute() {
			// Each save builds a new SaveTask, so this field starts null and a fresh dialog is
			// shown every time.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(EyeColorChangeActivity.this);
				progressDialog.setCancelable(false);
				progressDialog.setTitle(getString(R.string.text_please_wait));
				progressDialog.setMessage(getString(R.string.text_saving_process_in_progress));
				progressDialog.show();
			}
		}

		protected Void doInBackground(Void... params) {
			// Runs on the worker thread. The result goes into saved, which onPostExecute reads on
			// the UI thread after AsyncTask hands control back.
			saved = saveBitmap(bitmap);
			return null;
		}

		protected void onPostExecute(final Void v) {
			// Runs on the UI thread once doInBackground returns.
			onSaveFinished(v);
		}

		protected void onSaveFinished(final Void v) {
			// The bitmap is recycled and cleared only inside this branch, that is, when the dialog
			// was still showing.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
				bitmap.recycle();
				bitmap = null;
			}
			if (saved){
				
				// After a successful save, a ready ad is shown in place of the success toast; the
				// toast appears only when no ad is ready.
				if (AdManager.isAdReady(getApplication()))
		        {
		            AdManager.showAd();
		        }
				else{
				Toast.makeText(EyeColorChangeActivity.this, getString(R.string.text_funny_eyes_successfully_saved_to_gallery), Toast.LENGTH_LONG).show();
				}
			}
			else
				Toast.makeText(EyeColorChangeActivity.this, getString(R.string.text_unable_to_save_frame_check_disk_space), Toast.LENGTH_LONG).show();
		}
	}
}
