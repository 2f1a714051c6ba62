package com.lorbevo.temperature.imageCache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows pictures stored on the device, decoded down to the size they are shown at.
 */
public class LocalImageLoader {

	public void DisplayImage(String path, int width, int height, ImageView imageView) {
		DisplayImage(path, width, height, imageView, null);
	}

	/**
	 * A width or height of 0 keeps the full size. A null path, or a file that is no picture,
	 * shows the placeholder.
	 */
	public void DisplayImage(String path, int width, int height, ImageView imageView, Bitmap placeholder) {
		Bitmap bitmap = null;
		if (path != null) {
			String key = path + "_" + width + "x" + height;
			bitmap = MemoryCache.cache.get(key);
			if (bitmap == null) {
				bitmap = decode(path, width, height);
				if (bitmap != null) {
					MemoryCache.cache.put(key, bitmap);
				}
			}
		}
		imageView.setImageBitmap(bitmap != null ? bitmap : placeholder);
	}

	private Bitmap decode(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(path, options);
		int sample = 1;
		while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width
				&& options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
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
