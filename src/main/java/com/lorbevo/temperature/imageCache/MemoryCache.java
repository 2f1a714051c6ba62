package com.lorbevo.temperature.imageCache;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Pictures already decoded by LocalImageLoader, shared by every screen, keyed by path and size.
 */
public class MemoryCache {

	public static final Map<String, Bitmap> cache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
}
