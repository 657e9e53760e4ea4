/*
 * Runs the funny-eyes editor over a photo and saves the edited result as a JPEG. The image Uri and
 * EyeParams come from the launching intent. Once FunnyEyeView calls back through onDone, the photo
 * is loaded and the first left-eye image applied. Strip picks arrive in onIndexSelected, which
 * also records the choice in the static selectedEyeIndex. onSave parks the view's bitmap in a
 * field, and SaveTask shows the activity-level progress dialog, calls saveBitmap off the UI
 * thread, then dismisses the dialog, recycles the bitmap and shows an ad or a toast.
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
import com.km.eyecolorchange.view.FunnyEyeView;

import java.io.File;
import java.io.FileOutputStream;

public class FunnyEyesChangeActivity extends Activity implements
		IndexListener, DoneListener {

	private Uri imageUri;
	private EyeParams eyeObject;

	/**
	 * Filled by onSave and used by SaveTask, which recycles and clears it after a save.
	 */
	private Bitmap bitmap = null;

	FunnyEyeView funnyEyeView;
	LinearLayout controlLayout;
	private VerticalSeekBar brushSizeSeekBar;
	private Button switchToManualButton;
	private HorizontalScrollView eyeScrollView;
	private LinearLayout toolsLayout;
	private Button eyeBallButton;
	/**
	 * Held by the activity rather than the task, so onPreExecute creates no dialog while one from
	 * an earlier save is still set; onSaveFinished clears it.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Being static, it outlives this activity and can be read without an instance. It tracks the
	 * last strip pick and is reset in onDestroy.
	 */
	public static int selectedEyeIndex = 0;
	

	private Button eraseButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_funny_eye);
		imageUri = getIntent().getData();
		funnyEyeView = (FunnyEyeView) findViewById(R.id.eyechangerview);
		switchToManualButton = (Button) findViewById(R.id.switchToManualMode);
		brushSizeSeekBar = (VerticalSeekBar) findViewById(R.id.seekBarBrushSize1);
		eyeBallButton = (Button) findViewById(R.id.btn_EyeBall);
		eraseButton = (Button) findViewById(R.id.btn_Erase);
		controlLayout = (LinearLayout) findViewById(R.id.linear_layout_);
		// A missing "eye_object" extra leaves this null, and the getMode call below then throws.
		eyeObject = (EyeParams) getIntent().getSerializableExtra("eye_object");
		funnyEyeView.setOnViewInflatedListener(this);
		toolsLayout = (LinearLayout) findViewById(R.id.linearLayout1);
		eyeScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scrl_for_eye);
		// Set before the listener is attached, so FunnyEyeBrushSizeListener does not receive this
		// starting value of 25 of 100.
		brushSizeSeekBar.setProgress(25);
		brushSizeSeekBar.setMax(100);
		brushSizeSeekBar
				.setOnSeekBarChangeListener(new FunnyEyeBrushSizeListener(this));
		// Mode 1 starts locked with the tools hidden. Any other value starts in manual
		// editing.
		if (eyeObject.getMode() == 1) {
			switchToManualButton.setVisibility(View.VISIBLE);
			loadEyeBalls();
			toolsLayout.setVisibility(View.INVISIBLE);
			brushSizeSeekBar.setVisibility(View.INVISIBLE);
			controlLayout.setVisibility(View.INVISIBLE);
			eyeBallButton.setVisibility(View.INVISIBLE);
			eraseButton.setVisibility(View.INVISIBLE);
			funnyEyeView.setLockEnable(true);
		} else {
			loadEyeBalls();
			switchToManualButton.setVisibility(View.GONE);
			toolsLayout.setVisibility(View.VISIBLE);
			brushSizeSeekBar.setVisibility(View.VISIBLE);
			controlLayout.setVisibility(View.VISIBLE);
			eyeBallButton.setVisibility(View.VISIBLE);
			eraseButton.setVisibility(View.VISIBLE);
			eyeScrollView.setVisibility(View.VISIBLE);
			funnyEyeView.setLockEnable(false);
		}

		if (AdManager.isAdReady(getApplication())) {
			AdManager.showAd();
		}
	}

	@Override
	public void onBackPressed() {
		if (AdManager.isAdReady(getApplication())) {
			AdManager.showAd();
		}
		super.onBackPressed();
	}

	private void loadEyeBalls() {
		eyeScrollView.setVisibility(View.VISIBLE);
		LinearLayout eyeballLayout = (LinearLayout) findViewById(R.id.linearLayout_Eye);
		// Picks come back to this activity as the IndexListener; onDone and onIndexSelected read
		// the same funnyLeftImages array.
		BottomBarBuilder.addShapeIcons(FunnyEyesChangeActivity.this,
				eyeballLayout, EyeResources.funnyLeftImages, this);
	}

	@Override
	public void onDone() {
		// The photo goes in first, then left-eye image 0 as the default. selectedEyeIndex is not
		// changed here.
		funnyEyeView.loadImage(eyeObject, imageUri);
		funnyEyeView.setEyeBallResource(EyeResources.funnyLeftImages[0]);
	}

	@Override
	public void onIndexSelected(int index) {
		// The pick is recorded before the view is updated. index must lie within funnyLeftImages,
		// which is read directly.
		selectedEyeIndex = index;
		funnyEyeView.setEyeBallResource(EyeResources.funnyLeftImages[index]);
	}

	public void onClickEyeBall(View view) {
		eyeBallButton.setBackgroundResource(R.drawable.btn_eyeballerase_selected);
		eraseButton.setBackgroundResource(R.drawable.btn_eyeballerase_normal);
		// The eyeball tool turns the lock off and erase turns it on; each marks itself selected
		// and the other normal.
		funnyEyeView.setLockEnable(false);
	}

	public void onClickErase(View view) {
		eyeBallButton.setBackgroundResource(R.drawable.btn_eyeballerase_normal);
		eraseButton.setBackgroundResource(R.drawable.btn_eyeballerase_selected);
		funnyEyeView.setLockEnable(true);
	}

	public void onClickSwitchToManualMode(View view) {
		// The lock is not reset here, so after a mode-1 start it stays on until a tool button is
		// tapped.
		switchToManualButton.setVisibility(View.GONE);
		toolsLayout.setVisibility(View.VISIBLE);
		brushSizeSeekBar.setVisibility(View.VISIBLE);
		controlLayout.setVisibility(View.VISIBLE);
		eyeBallButton.setVisibility(View.VISIBLE);
		eraseButton.setVisibility(View.VISIBLE);
		eyeScrollView.setVisibility(View.VISIBLE);
		// switch the view to manual editing
		funnyEyeView.setMode(2);
	}

	public void onSave(View view) {
		// Kept in a field because SaveTask reads it from its background step.
		bitmap = funnyEyeView.getBitmap();
		new SaveTask().execute();
	}

	@Override
	protected void onDestroy() {
		if (funnyEyeView != null)
			funnyEyeView.recycleBitmaps();
		// Reset so the next instance starts at 0, matching the first image that onDone applies.
		selectedEyeIndex = 0;
		super.onDestroy();
	}

	/**
	 * Runs off the UI thread. It returns false when encoding fails or on any exception so the
	 * failure toast is shown.
	 * File names are unique by millisecond time.
	 */
	private boolean saveBitmap(Bitmap bitmap) {
		File outputDirectory = getSaveDirectory();
		// If creation fails, opening the stream below throws and the method returns false.
		if (!outputDirectory.exists())
			outputDirectory.mkdirs();
		String photoName = "wildlife" + System.currentTimeMillis() + ".jpg";
		File file = new File(outputDirectory, photoName);
		try (FileOutputStream fOut = new FileOutputStream(file)) {
			// Uses the highest JPEG quality; a false return from compress skips the media insert.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut))
				return false;
			fOut.flush();
			fOut.close();
			ContentValues values = new ContentValues();
			// The file is registered only after the stream is closed, so the path and lastModified
			// time describe the finished file.
			values.put(MediaStore.Images.ImageColumns.DATA, file.getPath());
			values.put(MediaStore.Images.ImageColumns.DATE_TAKEN,
					file.lastModified());
			getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			getContentResolver().notifyChange(
					Uri.parse("file://" + file.getPath()), null);
			return true;
		} catch (Exception e) {
			Log.v("KM", "Error saving collage", e);
			return false;
		}
	}

	public File getSaveDirectory() {
		// Prefers DCIM/Camera, otherwise the DCIM subfolder with the most entries, otherwise the
		// public Pictures folder. For example, with no Camera folder and DCIM holding X with 5
		// entries, Y with 5 and Z empty, X wins: the strict > keeps the first of a tie, and Z can
		// never win.
		File sdCardDirectory = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File targetDirectory = new File(sdCardDirectory, "Camera");
		if (!targetDirectory.exists()
				|| !targetDirectory.isDirectory()) {
			File[] sdcardDirList = sdCardDirectory.listFiles();
			File parentDirectory = null;
			if (sdcardDirList != null && sdcardDirList.length > 0) {
				File dir = null;
				int dirCount = 0;
				// The subfolder holding the most files is chosen, .thumbnails and Facebook aside; one
				// that cannot be listed is skipped.
				for (File sdcardDir : sdcardDirList) {
					File[] files = sdcardDir.listFiles();
					if (sdcardDir.isDirectory()
							&& files != null && files.length > dirCount
							&& !sdcardDir.getName().equalsIgnoreCase(".thumbnails")
							&& !sdcardDir.getName().equalsIgnoreCase("Facebook")) {
						dir = sdcardDir;
						dirCount = files.length;
					}
				}
				parentDirectory = dir;
			}
			// Covers a DCIM folder that cannot be listed or is empty, and one whose subfolders are
			// all empty, unreadable or excluded.
			if (parentDirectory == null) {
				parentDirectory = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			}
			targetDirectory = parentDirectory;
		}
		return targetDirectory;
	}

	class SaveTask extends AsyncTask<Void, Void, Void> {

		private boolean saved = false;

		protected void onPreExecute() {
			// Skipped while a dialog from an earlier save is still held in the activity field.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(FunnyEyesChangeActivity.this);
				progressDialog.setCancelable(false);
				progressDialog.setTitle(getString(R.string.text_please_wait));
				progressDialog
						.setMessage(getString(R.string.text_saving_process_in_progress));
				progressDialog.show();
			}
		}

		protected Void doInBackground(Void... params) {
			// Runs on the worker thread; saved is read back on the UI thread in onPostExecute.
			saved = saveBitmap(bitmap);
			return null;
		}

		protected void onPostExecute(final Void v) {
			onSaveFinished(v);
		}

		protected void onSaveFinished(final Void v) {
			// The bitmap is recycled and cleared only in this branch, when the dialog was still
			// showing.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
				bitmap.recycle();
				bitmap = null;
			}
			if (saved){
				
				// On success, a ready ad replaces the success toast.
				if (AdManager.isAdReady(getApplication())) {
					AdManager.showAd();
				} else {
					Toast.makeText(FunnyEyesChangeActivity.this,
							getString(R.string.text_funny_eyes_successfully_saved_to_gallery),
							Toast.LENGTH_LONG).show();
				}
			    
			} else {
				// A failure of any kind, whether encoding or an exception, shows the disk-space
				// message.
				Toast.makeText(
						FunnyEyesChangeActivity.this,
						getString(R.string.text_unable_to_save_frame_check_disk_space),
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
