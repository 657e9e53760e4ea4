package com.km.animaleyes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.km.animaleyes.crop.CropImage;
import com.km.animaleyes.model.EyeData;
import com.km.eyecolorchange.R;
import com.km.eyecolorchange.image.BitmapLoader;

/**
 * Detects the eyes in the selected image and continues to the crop screen.
 */
public class EyeDetectionScreen extends Activity {

	private ImageView imageView;
	Bitmap bitmap;
	private Uri imageUri;
	/**
	 * Results from the detection thread arrive here, so stopping the animation and launching the
	 * crop screen happen on the main thread.
	 */
	Handler handler = new Handler(new DetectionResultHandler(this));
	EyeData eyeData;

	private int[] eyeXs, eyeYs;
	private int width, height;

	private LinearLayout layout;
	private AnimationDrawable animation;
	private ImageView animationView;
	boolean failed;
	String imagePath;
	private boolean isGallery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eye_detect_screen);

		bindViews();

		// Set before any early finish() so onDestroy can tell a failed start from a normal one.
		failed = false;
		eyeData = new EyeData();
		imageUri = getIntent().getData();
		isGallery = getIntent().getBooleanExtra("isGallery", false);

		if (imageUri != null) {

			if (isGallery)
				imagePath = imageUri.getPath();
			else
				imagePath = imageUri.getPath();

			// Width and height are taken from this bitmap and later passed on with the eye data,
			// so they describe the loaded image, not the file on disk.
			bitmap = BitmapLoader.loadBitmap(this, isGallery, imageUri, imagePath);

			if (bitmap != null) {
				layout.setVisibility(View.VISIBLE);
				imageView.setImageBitmap(bitmap);

				width = bitmap.getWidth();
				height = bitmap.getHeight();

				startAnimation();
				startDetection();
			} else {
				failed = true;// Bitmap loading failed
				finish();
			}
		} else {
			failed = true;// Image URI error
			finish();
		}

		// Runs even when finish() was called above; finish() does not return early from onCreate.
		if (AdManager.isAdAvailable(getApplication())) {
			AdManager.showAd();
		}
	}

	// Starting playing the animation
	private void startAnimation() {
		if (animation != null) {
			animationView.setVisibility(View.VISIBLE);
			animation.start();
		}
	}

	// Stopping the animation
	final void stopAnimation() {
		if (animation != null) {
			animation.stop();
			animationView.setVisibility(View.GONE);
		}
	}

	private void bindViews() {
		imageView = (ImageView) findViewById(R.id.imageview_selected_image);
		animationView = (ImageView) findViewById(R.id.imageview_animation);
		animation = (AnimationDrawable) animationView.getDrawable();
		layout = (LinearLayout) findViewById(R.id.layout_for_transparance);
	}

	/**
	 * Takes one x and one y per eye, so pointCount is the number of points (two per
	 * face); reserved is not read.
	 */
	private void setEyePoints(int xPoints[], int yPoints[], int pointCount,
			int reserved) {

		eyeXs = null;
		eyeYs = null;

		// A null array or zero count means detection found nothing, and the handler then sends the
		// crop screen empty eye data.
		if (xPoints == null || yPoints == null || pointCount <= 0) { // If
																		// backend
																		// method
																		// fails
			handler.sendEmptyMessage(-1);
			return;
		}

		eyeXs = new int[pointCount];
		eyeYs = new int[pointCount];

		for (int k = 0; k < pointCount; ++k) {
			eyeXs[k] = xPoints[k];
			eyeYs[k] = yPoints[k];

		}

		populateEyeData();// Procedure to set the faces
	}

	/**
	 * Only the first two points are used, so with several faces only the first face's eyes reach
	 * the crop screen.
	 */
	private void populateEyeData() {

		// Fewer than two points cannot describe a pair of eyes, so this counts as a failed
		// detection.
		if (eyeXs == null || eyeYs == null || eyeXs.length < 2
				|| eyeYs.length < 2) {
			eyeData = new EyeData();
			if (imagePath != null)
				eyeData.setImagePath(imagePath);
			handler.sendEmptyMessage(-1);
			return;
		}

		eyeData = new EyeData();

		// Setting the location of eyes
		int rightEyeX = eyeXs[0];
		int leftEyeX = eyeXs[1];
		int rightEyeY = eyeYs[0];
		int leftEyeY = eyeYs[1];

		eyeData.setRightEyeX(rightEyeX);
		eyeData.setRightEyeY(rightEyeY);

		eyeData.setLeftEyeX(leftEyeX);
		eyeData.setLeftEyeY(leftEyeY);

		if (imagePath != null)
			eyeData.setImagePath(imagePath);

		handler.sendEmptyMessage(1);
	}

	/**
	 * Runs on DetectionThread, not on the main thread; all results leave through the handler.
	 */
	public void detectFaces() {
		// backend code of doing face detection
		// FaceDetector takes only RGB_565 bitmaps, so detection runs on such a copy, made while
		// onDestroy cannot recycle the bitmap. After onDestroy the bitmap is null and the copy
		// throws, which DetectionThread reports as a failure.
		Bitmap faceBitmap;
		synchronized (this) {
			faceBitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
		}
		// The detector is asked for at most 10 faces, and findFaces fills no more entries than
		// that.
		int maxFaces = 10;
		FaceDetector.Face[] faces = new FaceDetector.Face[maxFaces];

		int numberOfFaceDetected = 0;
		PointF eyescenter = new PointF();
		try {
			// Any exception from the detector counts as zero faces rather than a crash.
			FaceDetector faceDetector = new FaceDetector(width, height, maxFaces);
			numberOfFaceDetected = faceDetector.findFaces(faceBitmap,
					faces);
		} catch (Exception e) {
			numberOfFaceDetected = 0;
			e.printStackTrace();
		}

		if (numberOfFaceDetected > 0) { // At least one face was detected
			int xPoints[] = new int[numberOfFaceDetected * 2];
			int yPoints[] = new int[numberOfFaceDetected * 2];
			for (int i = 0; i < numberOfFaceDetected; i++) {
				try {
					faces[i].getMidPoint(eyescenter);
					float distance = faces[i].eyesDistance();
					Log.e("D", "" + distance);
					// Each eye is placed half the eye distance left and right of the face midpoint
					// at the same height. With midpoint (200, 150) and distance 60, the eyes are
					// at (170, 150) and (230, 150).
					xPoints[(i * 2)] = (int) (eyescenter.x - distance / 2);
					yPoints[(i * 2)] = (int) eyescenter.y;
					xPoints[((i * 2) + 1)] = (int) ((distance / 2) + eyescenter.x);
					yPoints[((i * 2) + 1)] = (int) eyescenter.y;
				} catch (final Exception e) {
					// A failure here sends -1, yet the loop goes on and setEyePoints may still
					// send 1, so the handler can run twice.
					handler.sendEmptyMessage(-1);
				}
			}
			setEyePoints(xPoints, yPoints, numberOfFaceDetected * 2, 0);
		} else {
			setEyePoints(null, null, numberOfFaceDetected * 2, 0);
		}
	}

	private void startDetection() {
		DetectionThread thread = new DetectionThread(this);
		thread.start();
	}

	@Override
	protected void onDestroy() {
		if (failed) {
			Toast.makeText(this, getString(R.string.pls_try_other_img),
					Toast.LENGTH_SHORT).show();
		}
		imageUri = null;

		stopAnimation();

		// Recycled under the lock that the detection thread copies it with, so it never copies a
		// bitmap being recycled.
		synchronized (this) {
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
				System.gc();
			}
		}
		super.onDestroy();

	}

	// Prepare to Continue to crop screen

	final void continueToCrop() {
		eyeData.setImageWidth(width);// Set the width of the bitmap loaded in
		eyeData.setImageHeight(height);
		launchCropActivity();
	}

	public void launchCropActivity() {

		String croppedImagePath = BitmapLoader.getImagePath(this, imageUri);// Path
																			// of
																			// the
																			// image
																			// to
																			// crop
		Intent i = new Intent();
		i.setClass(this, CropImage.class);
		if (croppedImagePath != null)
			i.putExtra("image-path", croppedImagePath);

		eyeData.setImageWidth(width);
		eyeData.setImageHeight(height);
		eyeData.setFromGallery(isGallery);
		// 493 by 136 is the aspect ratio requested from the crop screen.
		i.putExtra("AspectX", 493);
		i.putExtra("AspectY", 136);
		i.putExtra("eye_object", eyeData);
		// 11 must match the case in onActivityResult.
		startActivityForResult(i, 11);
	}

	// Get the result of the crop operation
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case 11:

			if (resultCode == RESULT_OK) {
				// On success, only a non-null cropped path leads on; any other success result
				// leaves this screen open.
				String imagePath = data.getExtras().getString(
						"croppedimagepath");
				if (imagePath != null) {
					Intent intent = new Intent(this, OutPutActivity.class);
					intent.putExtra("image-path", imagePath);
					intent.putExtra("eye_object", eyeData);
					startActivity(intent);
					finish();
				}

			} else if (resultCode == RESULT_CANCELED) {
				finish();
			}

			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		if (AdManager.isAdAvailable(getApplication())) {
			AdManager.showAd();
		}
		super.onBackPressed();
	}
}
