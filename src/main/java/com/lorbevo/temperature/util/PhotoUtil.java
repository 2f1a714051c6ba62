package com.lorbevo.temperature.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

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

	/**
	 * The file that the camera and the crop write to; the screens rename it once the picture is
	 * back, so the next picture does not overwrite it.
	 */
	public static File getSaveFile(Context context) {
		return new File(getPhotoPath(context), "photo_temp.jpg");
	}

	/**
	 * Camera, request code 1: the shot is written to the save file.
	 */
	public static void takePhotoByCamera(Activity activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getSaveFile(activity)));
		activity.startActivityForResult(intent, 1);
	}

	/**
	 * Album, request code 2: the result's data is the chosen picture's Uri.
	 */
	public static void choesePhoto(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, 2);
	}

	/**
	 * Crop, request code 3: a square cut of the picture at uri is written to the save file.
	 */
	public static void cropPhoto(Activity activity, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getSaveFile(activity)));
		activity.startActivityForResult(intent, 3);
	}

	/**
	 * The picture at uri; null when it cannot be read.
	 */
	public static Bitmap loadPhoto(Uri uri, Context context) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}
}
