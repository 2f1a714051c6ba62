/*
 * Shows an about screen with scrollable content text, the app version and a return button that
 * closes it. A link label and a buy image both open the same web address in a browser through an
 * ACTION_VIEW intent.
 */
package com.lorbevo.temperature.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.util.AndroidUtil;


	public class MoreAboutActivity extends BaseActivity 
	{
		private ImageButton bt_m_case_about_return;
		private TextView tx_net_conect;
		private TextView tv_content;
		private TextView version;
		private ImageButton imgBuy;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_about);
			
			tv_content = (TextView) findViewById(R.id.tv_content);
			tx_net_conect = (TextView) findViewById(R.id.tx_net_conect);
			bt_m_case_about_return = (ImageButton) findViewById(R.id.bt_m_case_about_return);
			imgBuy = (ImageButton) findViewById(R.id.imgBuy);
			// Lets the content text scroll inside its own TextView.
			tv_content.setMovementMethod(ScrollingMovementMethod.getInstance()); 		
			// The buy image depends on the locale language: one drawable for "zh-CN" and another
			// for every other language.
			if(AndroidUtil.getLocaleLanguage().equals("zh-CN")){
				imgBuy.setImageResource(R.drawable.button_buy);
			}else{
				imgBuy.setImageResource(R.drawable.about_button_en2x);
			}
			bt_m_case_about_return.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MoreAboutActivity.this.finish();
				}
			});
			
			// The label is rendered from HTML as a link, while the click itself is handled by the
			// listener below.
			tx_net_conect.setText(Html.fromHtml("<a href=\"http://www.vendor.example\">http://www.vendor.example</a>"));
			tx_net_conect.setOnClickListener(new View.OnClickListener(){
				@Override
	            public void onClick(View v) 
	            {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
					startActivity(intent);
	            }
			});
			
			imgBuy.setOnClickListener(new View.OnClickListener(){
				@Override
	            public void onClick(View v) 
	            {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
					startActivity(intent);
	            }
			});

			version=(TextView)findViewById(R.id.version);
			// Shows the version text returned by AndroidUtil.getApplicationVersion.
			version.setText(AndroidUtil.getApplicationVersion(this));
		}
	}
