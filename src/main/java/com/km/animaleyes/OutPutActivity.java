/*
 * Shows the cropped photo crossfaded with a chosen animal frame, either as a still strip of six
 * steps or as a looping animation, and saves either form. loadImages and onFrameSelected scale the
 * photo to the frame's size. onGlobalLayout draws the first result once the view is laid out.
 * onTransitionMode and onAnimatedMode switch modes through the animated flag, and frameHandler
 * drives the animation through AnimationFrameHandler. Stills are saved as JPEG by SaveImageTask;
 * animations are saved by AnimatedSaveTask, which reports through onSaveResult. Leaving the screen
 * deletes the input image and resets the stored frame choice.
 */
package com.km.animaleyes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.km.animaleyes.listener.FrameSelectionListener;
import com.km.animaleyes.listener.SaveResultListener;
import com.km.animaleyes.model.AnimalFrames;
import com.km.animaleyes.util.AnimatedSaveTask;
import com.km.animaleyes.util.FramePreferences;
import com.km.eyecolorchange.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class OutPutActivity extends Activity implements
		ViewTreeObserver.OnGlobalLayoutListener, SaveResultListener,
		FrameSelectionListener {

	ImageView outputView;
	/**
	 * photoBitmap is kept at animalBitmap's size, so the two overlay pixel for pixel.
	 */
	private Bitmap photoBitmap, animalBitmap;
	private String imagePath;
	/**
	 * Holds the last image built by the blend methods; each call replaces it with a new bitmap.
	 */
	private Bitmap blendedBitmap;
	/**
	 * Animation step from 0 to 6, read and advanced by AnimationFrameHandler.
	 */
	protected int currentFrame;
	/**
	 * False at start, so the screen opens in transition (strip) mode.
	 */
	private boolean animated;
	private ImageView transitionButton, animatedButton;
	/**
	 * Set by onSave just before SaveImageTask runs, and read on its worker thread.
	 */
	private Bitmap bitmapToSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_out_put);

		if (getIntent() != null) {
			imagePath = getIntent().getStringExtra("image-path");
		}

		initViews();
		loadImages();

		if (AdManager.isAdAvailable(getApplication())) {
			AdManager.showAd();
		}
	}

	@Override
	public void onBackPressed() {
		if (AdManager.isAdAvailable(getApplication())) {
			AdManager.showAd();
		}
		super.onBackPressed();
	}

	private void loadImages() {

		// The frame index stored in FramePreferences picks which animal frame is used.
		animalBitmap = BitmapFactory.decodeResource(getResources(),
				AnimalFrames.FRAMES[FramePreferences
						.getFrameIndex(this)]);

		photoBitmap = BitmapFactory.decodeFile(imagePath);

		// Scaling the photo to the frame's dimensions lets every blend draw both bitmaps at 0,0
		// without offsets.
		photoBitmap = Bitmap.createScaledBitmap(photoBitmap,
				animalBitmap.getWidth(), animalBitmap.getHeight(), true);
	}

	private void initViews() {
		outputView = (ImageView) findViewById(R.id.outputview);
		transitionButton = (ImageView) findViewById(R.id.btn_transition);
		animatedButton = (ImageView) findViewById(R.id.btn_animated);

		if (animated) {
			animatedButton.setImageResource(R.drawable.toggle_animated_selected);
			transitionButton.setImageResource(R.drawable.toggle_trmode_normal);
		} else {
			animatedButton.setImageResource(R.drawable.toggle_animated_normal);
			transitionButton.setImageResource(R.drawable.toggle_trmode_selected);
		}

		// Drawing waits for the first layout; see onGlobalLayout.
		outputView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	public void onChangeAnimal(View v) {
		// The dialog shows itself, and its Done button calls onFrameSelected here.
		new FrameChooserDialog(OutPutActivity.this, OutPutActivity.this);
	}

	public void onSave(View v) {
		// Animated mode saves six separate frames through AnimatedSaveTask, which answers in
		// onSaveResult; otherwise one tall strip image is saved.
		if (animated) {
			AnimatedSaveTask animatedSaveTask = new AnimatedSaveTask(
					OutPutActivity.this, OutPutActivity.this,
					createFrameList());
			animatedSaveTask.execute();
		} else {
			bitmapToSave = createStripBitmap();
			new SaveImageTask().execute();
		}
	}

	private boolean saveBitmap(Bitmap bitmapToSave) {
		boolean saved;
		File saveDirectory = getSaveDirectory();
		if (!saveDirectory.exists())
			saveDirectory.mkdirs();

		// The millisecond timestamp gives each save a distinct file name.
		String saveName = "wildlife" + System.currentTimeMillis() + ".jpg";
		File saveFile = new File(saveDirectory, saveName);
		// The try-with-resources closes the stream whether the save succeeds or fails, and any
		// exception makes the method return false.
		try (FileOutputStream fo = new FileOutputStream(saveFile)) {
			bitmapToSave.compress(Bitmap.CompressFormat.JPEG, 100, fo);
			fo.flush();

			/* Note: Required for the Photo App to view the file only */
			ContentValues values = new ContentValues();
			// The MediaStore row points at the file path, so gallery apps list the new image.
			values.put("_data", saveFile.getPath());
			values.put("datetaken", Long.valueOf(saveFile.lastModified()));
			getContentResolver()
					.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							values);
			getContentResolver().notifyChange(
					Uri.parse("file://" + saveFile.getPath()), null);

			saved = true;

		} catch (Exception e) {
			Log.v("KM", "Error saving collage", e);
			saved = false;
		}
		return saved;
	}

	public File getSaveDirectory() {
		/*
		 * First try the Camera folder of the DCIM directory
		 */
		File dcim = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File saveDirectory = new File(dcim, "Camera");
		// DCIM/Camera is used whenever it exists as a directory.
		if (saveDirectory != null && saveDirectory.exists()
				&& saveDirectory.isDirectory()) {
			return saveDirectory;
		}

		File[] dirs = dcim.listFiles();
		saveDirectory = null;

		if (dirs != null && dirs.length > 0) {
			int i = 0;
			for (File d : dirs) {
				if (d.isDirectory() && d.listFiles().length > i
						&& d.getName().equalsIgnoreCase(".thumbnails")
						&& d.getName().equalsIgnoreCase("Facebook")) {
					saveDirectory = d;
					i = d.listFiles().length;
				}
			}
		}

		// When no DCIM folder was chosen, the public Pictures directory is the fallback.
		if (saveDirectory == null) {
			saveDirectory = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		}
		return saveDirectory;
	}

	/**
	 * Runs saveBitmap off the main thread behind a progress dialog that cannot be cancelled, then
	 * reports the result with a toast or an ad.
	 */
	class SaveImageTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progressDialog;
		private boolean saved = false;

		public SaveImageTask() {
			super();

		}

		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(OutPutActivity.this);
				progressDialog.setCancelable(false);
				progressDialog
						.setTitle(getString(R.string.text_please_wait));
				progressDialog
						.setMessage(getString(R.string.text_saving_process_in_progress));
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on the worker thread; only the saved flag carries the result to onPostExecute.
			saved = saveBitmap(bitmapToSave);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;

				// The strip built for this save is freed here, inside the check that the progress
				// dialog was still showing.
				bitmapToSave.recycle();
				bitmapToSave = null;
			}

			if (saved) {
				// On success, an available ad takes the place of the success toast.
				if (AdManager.isAdAvailable(getApplication())) {
					AdManager.showAd();

				} else {
					Toast.makeText(
							OutPutActivity.this,
							getString(R.string.text_funny_eyes_successfully_saved_to_gallery),
							Toast.LENGTH_LONG).show();

				}
			} else {
				Toast.makeText(OutPutActivity.this,
						getString(R.string.text_unable_to_save_frame_check_disk_space),
						Toast.LENGTH_LONG).show();

			}
		}

	}

	@Override
	public void onFrameSelected(int index) {
		// Decoding the new frame first gives the size that the photo is rescaled to.
		animalBitmap = BitmapFactory.decodeResource(getResources(),
				AnimalFrames.FRAMES[index]);
		// Rescales from the original file, so repeated changes between frame sizes lose nothing.
		photoBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(imagePath),
				animalBitmap.getWidth(), animalBitmap.getHeight(), true);
		// Stored so that later loads and the chooser dialog open on this frame.
		FramePreferences.setFrameIndex(getApplicationContext(), index);
		// The animation restarts from step 0 with any pending frame message cleared, so only one
		// loop runs.
		if (animated) {
			currentFrame = 0;
			frameHandler.removeCallbacksAndMessages(null);
			frameHandler.sendEmptyMessage(0);
		} else
			outputView.setImageBitmap(createStripBitmap());
	}

	/**
	 * Created with the activity on the main thread, so its messages and AnimationFrameHandler run
	 * there.
	 */
	Handler frameHandler = new Handler(new AnimationFrameHandler(this));

	@Override
	protected void onDestroy() {
		// Stopping the frame loop first keeps it from blending bitmaps that are about to be
		// recycled.
		frameHandler.removeCallbacksAndMessages(null);
		if (!TextUtils.isEmpty(imagePath)) {
			File file = new File(imagePath);
			// The input image at imagePath is deleted when the screen closes.
			file.delete();
		}
		// Resetting to 0 makes the next result screen start with the first frame.
		FramePreferences.setFrameIndex(getApplicationContext(), 0);
		recycleBitmap(animalBitmap);
		recycleBitmap(photoBitmap);
		recycleBitmap(blendedBitmap);
		super.onDestroy();
	}

	@Override
	public void onSaveResult(String resultPath) {
		// A null or empty path counts as a failed save.
		if (!TextUtils.isEmpty(resultPath))
			Toast.makeText(this, "saved sucessfully", Toast.LENGTH_SHORT)
					.show();
		else
			Toast.makeText(this, "saving failed", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onGlobalLayout() {
		// Removed at once, so the first result is drawn only after the first layout pass.
		outputView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		if (animated)
			frameHandler.sendEmptyMessage(0);
		else
			outputView.setImageBitmap(createStripBitmap());
	}

	public void onTransitionMode(View v) {
		animated = false;
		currentFrame = 0;
		// Clearing the messages stops the animation loop before the strip is shown.
		frameHandler.removeCallbacksAndMessages(null);
		animatedButton.setImageResource(R.drawable.toggle_animated_normal);
		transitionButton.setImageResource(R.drawable.toggle_trmode_selected);
		outputView.setImageBitmap(createStripBitmap());
	}

	public void onAnimatedMode(View v) {
		animated = true;
		currentFrame = 0;
		// Removing pending messages before sending one keeps a single loop, so a second tap
		// restarts it at step 0.
		frameHandler.removeCallbacksAndMessages(null);
		frameHandler.sendEmptyMessage(0);
		animatedButton.setImageResource(R.drawable.toggle_animated_selected);
		transitionButton.setImageResource(R.drawable.toggle_trmode_normal);
	}

	/**
	 * Stacks six crossfade steps vertically, each one a frame-sized row. Row i uses animal alpha
	 * 40*(i+1) and photo alpha 250-40*(i+1), so row 0 is 40/210 and row 5 is 240/10, and the strip
	 * goes from mostly photo to mostly animal. If either source bitmap is null, it returns the
	 * previous blendedBitmap, which may be null.
	 */
	private Bitmap createStripBitmap() {
		if (animalBitmap != null && photoBitmap != null) {
			int animalAlpha = 0, photoAlpha = 250;
			Paint p = new Paint();
			// The height is six frame heights, one row per step.
			blendedBitmap = Bitmap.createBitmap(animalBitmap.getWidth(),
					animalBitmap.getHeight() * 6, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(blendedBitmap);
			for (int i = 0; i < 6; i++) {
				animalAlpha += 40;
				p.setAlpha(animalAlpha);
				canvas.drawBitmap(animalBitmap, 0, animalBitmap.getHeight() * i,
						p);
				photoAlpha -= 40;
				p.setAlpha(photoAlpha);
				canvas.drawBitmap(photoBitmap, 0, animalBitmap.getHeight() * i,
						p);
			}
		}
		return blendedBitmap;
	}

	/**
	 * Builds six frame-sized bitmaps with the same alpha steps as the strip. The canvas is not
	 * cleared between steps, so each step is drawn over the previous one before its copy is added.
	 * The list is empty if either source bitmap is null.
	 */
	private ArrayList<Bitmap> createFrameList() {
		ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
		if (animalBitmap != null && photoBitmap != null) {
			int animalAlpha = 0, photoAlpha = 250;
			Paint p = new Paint();
			blendedBitmap = Bitmap.createBitmap(animalBitmap.getWidth(),
					animalBitmap.getHeight(), Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(blendedBitmap);
			for (int i = 0; i < 6; i++) {
				animalAlpha += 40;
				p.setAlpha(animalAlpha);
				canvas.drawBitmap(animalBitmap, 0, 0, p);
				photoAlpha -= 40;
				p.setAlpha(photoAlpha);
				canvas.drawBitmap(photoBitmap, 0, 0, p);
				frames.add(Bitmap.createBitmap(blendedBitmap));
			}
		}
		return frames;
	}

	/**
	 * Builds the single frame for a step: animal alpha 40*step, then photo alpha 250-40*step drawn
	 * on top. Step 0 gives 0/250, step 3 gives 120/130 and step 6 gives 240/10.
	 */
	Bitmap createBlendedFrame(int currentFrame) {
		if (animalBitmap != null && photoBitmap != null) {
			int animalAlpha = 0, photoAlpha = 250;
			Paint p = new Paint();
			blendedBitmap = Bitmap.createBitmap(animalBitmap.getWidth(),
					animalBitmap.getHeight(), Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(blendedBitmap);
			animalAlpha += 40 * currentFrame;
			p.setAlpha(animalAlpha);
			canvas.drawBitmap(animalBitmap, 0, 0, p);
			photoAlpha -= 40 * currentFrame;
			p.setAlpha(photoAlpha);
			canvas.drawBitmap(photoBitmap, 0, 0, p);
		}
		return blendedBitmap;
	}

	/**
	 * Recycles a non-null bitmap and requests garbage collection; a null argument is ignored.
	 */
	public void recycleBitmap(Bitmap bmp) {
		if (bmp != null) {
			bmp.recycle();
			System.gc();
		}
	}

}
