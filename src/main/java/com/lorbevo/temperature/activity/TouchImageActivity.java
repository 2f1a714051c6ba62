/*
 * Shows one picture, named by the "picPath" intent extra, in a TouchImageView with zoom capped at
 * 4x, and closes when the picture is tapped. Before loading, it empties the static
 * MemoryCache.cache shared with every other user of that cache.
 */
package com.lorbevo.temperature.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.imageCache.LocalImageLoader;
import com.lorbevo.temperature.imageCache.MemoryCache;
import com.lorbevo.temperature.widget.TouchImageView;

public class TouchImageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_touchimage);
		TouchImageView img = (TouchImageView)findViewById(R.id.snoop);
		// The launching intent must carry extras containing "picPath"; the value is passed
		// straight to the loader as the image path.
		String picpaString = getIntent().getExtras().getString("picPath");
		LinearLayout layout = (LinearLayout)findViewById(R.id.imagetouchLayout);
		// This clears the static cache for the whole app, not only for this screen, before the
		// picture is loaded.
		MemoryCache.cache.clear();
		LocalImageLoader loader = new LocalImageLoader();
		loader.DisplayImage(picpaString, 0, 0, img);
		img.setMaxZoom(4f);
		img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	
}
