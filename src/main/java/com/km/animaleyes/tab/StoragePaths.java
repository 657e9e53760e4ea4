/*
 * Fixed folder paths on external storage, built once when the class loads. GIFS_DIRECTORY is the
 * folder the GIF tab scans, and it ends in a path separator.
 */
package com.km.animaleyes.tab;

import android.os.Environment;

import java.io.File;

public class StoragePaths {
	
	public static final String CUT_DIRECTORY = Environment.getExternalStorageDirectory ()+ File.separator+"examplestudio"+File.separator+"ReplaceBackground"+File.separator+"Cut";
	public static final String ANIMAL_EYES_DIRECTORY = Environment.getExternalStorageDirectory ()+ File.separator+"AnimalEyes"+"/";
	public static final String GIFS_DIRECTORY = Environment.getExternalStorageDirectory()+ File.separator + "AnimalEyes" + File.separator + "gifs/";
	
}
