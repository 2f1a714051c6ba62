/*
 * Shows the Bluetooth help layout, and its return button closes the screen.
 */
package com.lorbevo.temperature.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.coleparmer.digisenseconnectirthermometer.R;

public class BlueToothHelpViewPaperActivity extends BaseActivity {
	private ImageView bt_bloothhelp_return;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_bluetooth_help);
		// The view is cast to ImageButton but stored in an ImageView field. Only its click
		// listener is used.
		bt_bloothhelp_return = (ImageButton) findViewById(R.id.bt_bloothhelp_return);
		bt_bloothhelp_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BlueToothHelpViewPaperActivity.this.finish();
			}
		});
	}
}
