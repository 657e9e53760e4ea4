package com.km.eyecolorchange.image;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Writes PNG files into a folder named by folderName at the external storage root.
 */
public class ImageSaver {
	public static String folderName = "EyeColorChange";
	public static String extension = ".png";

	/*
	 * Save path - Environment.getExternalStorageDirectory()/folderName Format
	 * of saving file is png.
	 */
	public static boolean saveImage(Bitmap bm, int targetWidth, int targetHeight, String fileName) {
		File folder = new File(Environment.getExternalStorageDirectory() + "/" + folderName + "/");
		if (!folder.exists())
			folder.mkdirs();
		File file = new File(folder, fileName + extension);
		boolean saved = false;
		// Returns true only if compress wrote the image and flush and close completed without
		// throwing.
		try (OutputStream out = new FileOutputStream(file)) {
			//default png, 100 quality, PNG is losseless
			saved = bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (Exception e) {
			saved = false;
			e.printStackTrace();
		}
		// The bitmap is recycled even on failure, so the caller must not reuse it after saving.
		if (bm != null) {
			bm.recycle();
		}
		return saved;
	}

}
