package com.km.animaleyes.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.km.animaleyes.model.EyeData;
import com.km.eyecolorchange.R;
import com.km.eyecolorchange.image.BitmapLoader;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops a part of the picture with the aspect AspectX:AspectY. The frame opens over the eyes
 * given in eye_object, or in the middle when there are none. Save writes the part to a new
 * temporary file and returns its path as croppedimagepath; Cancel or back returns
 * RESULT_CANCELED.
 */
public class CropImage extends Activity {

	private Bitmap bitmap;
	private CropView cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		cropView = (CropView) findViewById(R.id.cropview);

		EyeData eyeData = (EyeData) getIntent().getSerializableExtra("eye_object");
		String path = getIntent().getStringExtra("image-path");
		// An explicit image-path wins; the eye data's path is only used without one.
		if (path == null && eyeData != null)
			path = eyeData.getImagePath();
		if (path != null)
			bitmap = BitmapLoader.loadBitmap(this, false, null, path);
		// Covers both no path and a picture that failed to load. The screen closes without setting
		// a result, so the caller gets RESULT_CANCELED.
		if (bitmap == null) {
			Toast.makeText(this, getString(R.string.pls_try_other_img), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// The int is cast before dividing, so the aspect keeps its fraction, e.g. AspectX 4 and
		// AspectY 3 give 1.333. Missing extras default to 1, a square frame.
		float aspect = (float) getIntent().getIntExtra("AspectX", 1)
				/ getIntent().getIntExtra("AspectY", 1);
		cropView.setImage(bitmap, initialFrame(eyeData, aspect), aspect);
	}

	/**
	 * Twice the eyes' distance wide and centred between them, so each eye sits a quarter in from
	 * its side; without eyes three quarters of the picture wide, in the middle. Either way it is
	 * made to fit inside the picture.
	 */
	private RectF initialFrame(EyeData eyeData, float aspect) {
		float bw = bitmap.getWidth(), bh = bitmap.getHeight();
		float cx = bw / 2, cy = bh / 2, width = bw * 3 / 4;
		if (eyeData != null && eyeData.hasEyes()) {
			// The eyes are in the pixels of the picture the detector saw.
			float scale = eyeData.getImageWidth() > 0 ? bw / eyeData.getImageWidth() : 1;
			// Example: detector saw a 500 px wide picture and the bitmap is 1000 px, so scale is
			// 2. Eyes at x 200 and 300 give cx 500 and width 2 × 100 × 2 = 400.
			cx = (eyeData.getLeftEyeX() + eyeData.getRightEyeX()) / 2f * scale;
			cy = (eyeData.getLeftEyeY() + eyeData.getRightEyeY()) / 2f * scale;
			width = 2 * Math.abs(eyeData.getLeftEyeX() - eyeData.getRightEyeX()) * scale;
		}
		// Capped so that the width and the height derived from it both fit, e.g. a 1000×400
		// picture at aspect 2 allows at most min(1000, 800) = 800 wide and 400 high.
		width = Math.min(width, Math.min(bw, bh * aspect));
		float height = width / aspect;
		// The frame is shifted back inside rather than shrunk; left stays between 0 and bw -
		// width.
		float left = Math.max(0, Math.min(cx - width / 2, bw - width));
		float top = Math.max(0, Math.min(cy - height / 2, bh - height));
		return new RectF(left, top, left + width, top + height);
	}

	public void onSave(View v) {
		Rect r = cropView.getCropRect();
		try {
			File file = File.createTempFile("crop", ".png", getCacheDir());
			FileOutputStream out = new FileOutputStream(file);
			Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height())
					.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			setResult(RESULT_OK, new Intent().putExtra("croppedimagepath", file.getPath()));
			finish();
		} catch (Exception e) {
			Log.v("KM", "Error saving crop", e);
			Toast.makeText(this, getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
		}
	}

	public void onCancel(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Null when onCreate closed the screen before a picture loaded.
		if (bitmap != null)
			bitmap.recycle();
		super.onDestroy();
	}
}
