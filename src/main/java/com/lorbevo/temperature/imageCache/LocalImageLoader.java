package com.lorbevo.temperature.imageCache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows pictures stored as files, decoded no larger than needed and kept in MemoryCache.
 */
public class LocalImageLoader {

	/**
	 * Shows the picture at path in imageView, decoded for a width x height view; 0 for both
	 * decodes it at full size. A file that cannot be read leaves the view as it was.
	 */
	public void DisplayImage(String path, int width, int height, ImageView imageView) {
		String key = path + ":" + width + "x" + height;
		Bitmap bitmap = MemoryCache.cache.get(key);
		if (bitmap == null) {
			bitmap = decodeFile(path, width, height);
			if (bitmap == null) {
				return;
			}
			MemoryCache.cache.put(key, bitmap);
		}
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * Halves the size while the picture stays at least width x height.
	 */
	private Bitmap decodeFile(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(path, options);
		int sample = 1;
		while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width
				&& options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return decode(path, options);
	}

	/**
	 * Null when the file cannot be read.
	 */
	private Bitmap decode(String path, BitmapFactory.Options options) {
		try (InputStream in = new FileInputStream(path)) {
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		}
	}
}
