/*
 * Shows the app name and the installed version name on two lines, with a return button that closes
 * the screen.
 */
package com.lorbevo.temperature.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;

/**
 * 关于页
 * 
 */
public class NewAboutActivity extends BaseActivity {
	private TextView about_info;
	private ImageButton bt_m_case_about_return;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_new);
		about_info =(TextView)findViewById(R.id.about_info);
		bt_m_case_about_return = (ImageButton)findViewById(R.id.bt_m_case_about_return);
		loadInfo();
		bt_m_case_about_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void loadInfo() {
		PackageInfo packageInfo =getappInfo();
		String ver =packageInfo.versionName;
		String appName =getString(R.string.app_name);
		// The app name goes on the first line and the package's versionName on the second.
		about_info.setText(appName+"\n"+ver);
	}
	
		/**
		 * Looks up this app's own package with flags 0, which still fills versionName. Returns
		 * null only after printing a NameNotFoundException.
		 */
		private PackageInfo getappInfo(){
			try {
				return getPackageManager().getPackageInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return null;
		}
}
