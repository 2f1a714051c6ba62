package com.lorbevo.temperature.util;

import android.content.Context;

import java.io.File;

/**
 * Photos of records and maintenance cases live in one folder of the app's external files.
 */
public class PhotoUtil {

	/**
	 * The photo folder, created when absent.
	 */
	public static String getPhotoPath(Context context) {
		File dir = new File(context.getExternalFilesDir(null), "photo");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
