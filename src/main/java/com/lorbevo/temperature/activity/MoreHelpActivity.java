/*
 * Help menu screen where each of four views leads somewhere: the return button closes it, and the
 * safety-tips, use-tips and Bluetooth-help entries each start another screen. The use-tips entry
 * chooses between a Chinese and an English screen from the locale string.
 */
package com.lorbevo.temperature.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.util.AndroidUtil;

public class MoreHelpActivity extends BaseActivity {
	private TextView tx_blueToothHelp;
	private ImageButton bt_morehelp_return;
	private TextView tvUseTips,tvSafeTipss;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_help);	
		tx_blueToothHelp = (TextView)findViewById(R.id.tx_blue_tooth_help);
		tvUseTips = (TextView) findViewById(R.id.tvUseTips);
		tvSafeTipss = (TextView) findViewById(R.id.tvSafeTipss);
		bt_morehelp_return = (ImageButton)findViewById(R.id.bt_morehelp_return);
		
		// Finishing returns to whichever screen started this one.
		bt_morehelp_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//安全须知点击事件
		tvSafeTipss.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the use-tips entry, this one opens the same screen whatever the locale.
				Intent intent =new Intent(MoreHelpActivity.this,
						ZhSafeTipsActivity.class);
				startActivity(intent);
			}
		});
		
		//使用须知点击事件
		tvUseTips.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only an exact "zh-CN" result picks the Chinese screen. Any other value, for
				// example "zh-TW" or "en-US", falls to the English one.
				if (AndroidUtil.getLocaleLanguage().equals("zh-CN")) {// 中文
					Intent intent =new Intent(MoreHelpActivity.this,
							ShowUseZhActivity.class);
					startActivity(intent);
				} else { // 英文
					Intent intent = new Intent(MoreHelpActivity.this,
							ShowUseEnActivity.class);
					startActivity(intent);
				}
			}
		});
		
		tx_blueToothHelp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(MoreHelpActivity.this,
						BlueToothHelpViewPaperActivity.class);
				startActivity(intent);
			}
		});
	}
	
}
