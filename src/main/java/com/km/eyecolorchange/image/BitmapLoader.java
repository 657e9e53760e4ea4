package com.km.eyecolorchange.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/*
 * Handle bitmap creation from Uri or path.
 */

public class BitmapLoader {

	/**
	 * Resolves a file path, reads bounds and EXIF, picks a power-of-two sample size, then decodes
	 * and rotates upright.
	 */
	public static Bitmap loadScaledBitmap(Context context, int reqWidth,
			int reqHeight, boolean fromContentResolver, Uri uri, String path) {

		// An explicit path wins; otherwise a content Uri is resolved through the media DATA
		// column, or a file Uri via its path.
		if (path == null) {
			if (fromContentResolver) {
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = context.getContentResolver().query(uri,
						filePathColumn, null, null, null);
				// A missing or empty cursor leaves path null, and the decodes below then give null.
				if (cursor != null && cursor.moveToFirst()) {
					int columnIndex = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					path = cursor.getString(columnIndex);
				}
				if (cursor != null)
					cursor.close();

			} else {
				path = uri.getPath();
			}
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Just decode bounds 
		options.inJustDecodeBounds = true;
		// Bounds-only pass: fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(path, options);
		
		// Find the factor to rescale bitmap
		int orientation = 0;
		// A null path or a missing or unreadable EXIF block leaves orientation 0, treated as
		// unrotated.
		try {
			ExifInterface exif;
			exif = new ExifInterface(path);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
		} catch (Exception e) {
		}
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight, orientation);
		// Load bitmap again with new size
		options.inJustDecodeBounds = false;

		Bitmap retBMP = BitmapFactory.decodeFile(path, options);

		return rotateByExif(retBMP, path);
	}

	/**
	 * Same path resolution as loadScaledBitmap but decodes at full size.
	 */
	public static Bitmap loadBitmap(Context context,
			boolean fromContentResolver, Uri uri, String path) {

		if (path == null) {
			if (fromContentResolver) {
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = context.getContentResolver().query(uri,
						filePathColumn, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int columnIndex = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					path = cursor.getString(columnIndex);
				}
				if (cursor != null)
					cursor.close();

			} else {
				path = uri.getPath();
			}
		}

		return rotateByExif(BitmapFactory.decodeFile(path), path);

	}

	/**
	 * The file path of a file Uri, or the media DATA path of a content Uri; null when there is
	 * none.
	 */
	public static String getImagePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/*
	 * Use ExifInterface lib to find EXIF's orientation tag and rotate image to
	 * normal
	 */
	public static Bitmap rotateByExif(Bitmap src, String path) {
		// Any failure, including a null src, falls through and returns src unchanged.
		try {
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			Matrix matrix = new Matrix();
			int rotate = 0;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				rotate += 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				rotate += 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				rotate += 270;
			}

			if (rotate != 0) {
				matrix.postRotate(rotate);
				// rotate image
				Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
				// The input is recycled when a rotated copy is made, so callers must use only the
				// returned bitmap.
				src.recycle();
				return dst;
			}
		} catch (Exception e) {

		}
		return src;
	}

	/*
	 * Compute the sample size, swapping the requested bounds for images
	 * rotated by EXIF orientation
	 */
	public static int calculateInSampleSize(final BitmapFactory.Options options,
			int reqWidth, int reqHeight, int orientation) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// For 90 and 270 degree images the stored width and height are swapped relative to the
		// shown image, so they are compared against the swapped request.
		if ((height > reqWidth || width > reqHeight)
				&& (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270)) {

			inSampleSize = Math.round((float) height / (float) reqWidth);
			final int heightRatio = inSampleSize;
			final int widthRatio = Math.round((float) width / (float) reqHeight);
			// The smaller ratio is kept so the decoded image stays at least as large as requested
			// on one side.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

		} else if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		// Snaps down to 16, 8, 4 or 2; for example a ratio of 6 becomes 4 and 3 becomes 2.
		if (inSampleSize > 16) {
			inSampleSize = 16;
		} else if (inSampleSize > 8) {
			inSampleSize = 8;
		} else if (inSampleSize > 4) {
			inSampleSize = 4;
		} else if (inSampleSize > 2) {
			inSampleSize = 2;
		}
		return inSampleSize;
	}

	/*
	 * Downsample bitmap if image is too big and rotate it by EXIF orientation
	 */
	public static Bitmap decodeFileScaled(String path, int minBound, int maxBound)
			throws IOException {

		File f = new File(path);
		BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
		boundsOptions.inJustDecodeBounds = true;
		try (FileInputStream in = new FileInputStream(f)) {
			BitmapFactory.decodeStream(in, null, boundsOptions);
		}
		// Handle orientation
		int angle = 0;
		try {
			int exifOri = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);
			if (exifOri == ExifInterface.ORIENTATION_ROTATE_90) {
				angle = 90;
			} else if (exifOri == ExifInterface.ORIENTATION_ROTATE_180) {
				angle = 180;
			} else if (exifOri == ExifInterface.ORIENTATION_ROTATE_270) {
				angle = 270;
			}
			Log.v("KM", "Angle =" + angle);
		} catch (IOException e) {

		}

		/* Find the correct bounds */
		if (minBound >= maxBound) {
			minBound = maxBound;
		}
		int scaledWidth = boundsOptions.outWidth, scaledHeight = boundsOptions.outHeight;
		int scale = 1;

		// Halves while both halves stay at least minBound. With a 4000x3000 image and minBound
		// 1000 the loop stops at scale 2, 2000x1500.
		while (true) {
			if (scaledWidth / 2 < minBound || scaledHeight / 2 < minBound) {
				break;
			}
			scaledWidth /= 2;
			scaledHeight /= 2;
			scale *= 2;
		}

		BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
		sampleOptions.inSampleSize = scale;
		// A fresh stream is needed because the bounds pass consumed the first one.
		Bitmap decoded;
		try (FileInputStream in = new FileInputStream(f)) {
			decoded = BitmapFactory.decodeStream(in, null, sampleOptions);
		}
		// Handle rotation with matrix
		if (angle != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			Bitmap rotated = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(),
					decoded.getHeight(), matrix, true);
			decoded.recycle();
			return rotated;
		}
		return decoded;
	}
}
