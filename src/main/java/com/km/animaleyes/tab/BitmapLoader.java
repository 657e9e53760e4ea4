package com.km.animaleyes.tab;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {

	/**
	 * Returns null if the file is missing or can't be decoded.
	 */
	public static Bitmap loadBitmap(String path) {
		InputStream fis = null;
		BitmapFactory.Options bfo;
		Bitmap bitmap=null;
		try
		{

			fis = new FileInputStream(path);

			BitmapFactory.Options o = new BitmapFactory.Options();
			// This first pass reads only the dimensions, and those bounds are never used
			// afterwards.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			bfo = new BitmapFactory.Options();
			// Reopened because the bounds pass used up the first stream.
			fis = new FileInputStream(path);
			bitmap = BitmapFactory.decodeStream(fis, null, bfo);

			fis.close();
		}

		catch (FileNotFoundException e)
		{
		}
		catch (IOException e)
		{
			bitmap = null;
			e.printStackTrace();
		}
		finally
		{
			// fis is null when opening the file failed; there is nothing to close then.
			try
			{
				if (fis != null)
					fis.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return bitmap;
	}
}
