package com.lorbevo.temperature.util;

import android.os.Environment;

import java.io.File;

/**
 * Folders on the shared storage, where exports are written.
 */
public class FileUtil {

	public static boolean hasSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The folder dir under the shared storage, created when absent; it ends with "/".
	 */
	public static String getSavePath(String dir) {
		File folder = new File(Environment.getExternalStorageDirectory(), dir);
		folder.mkdirs();
		return folder.getAbsolutePath() + "/";
	}
}
