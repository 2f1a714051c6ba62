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
	 * The file that the camera and the crop write into; the screens then give it its own name.
	 */
	public static File getSaveFile(Context context) {
		return new File(getPhotoPath(context), "photo_temp.jpg");
	}

	/**
	 * The camera, with request code 1.
	 */
	public static void takePhotoByCamera(Activity activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getSaveFile(activity)));
		activity.startActivityForResult(intent, 1);
	}

	/**
	 * A picture of the album, with request code 2.
	 */
	public static void choesePhoto(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, 2);
	}

	/**
	 * A square crop of the picture into the save file, with request code 3.
	 */
	public static void cropPhoto(Activity activity, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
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
