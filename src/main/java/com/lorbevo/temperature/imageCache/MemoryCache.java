package com.lorbevo.temperature.imageCache;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Bitmaps already decoded by LocalImageLoader, by path and size. It is shared by every screen, so
 * clearing it frees the pictures of all of them.
 */
public class MemoryCache {

	public static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
}
