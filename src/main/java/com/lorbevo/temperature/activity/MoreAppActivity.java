/*
 * Shows a list of three related apps and opens the tapped one's store URL through an ACTION_VIEW
 * intent. onCreate runs initView before initData, so the adapter and click handler are attached
 * first and the entries are added afterwards. Both the adapter and the click handler work from the
 * list_more_apps field, and the return button closes the screen.
 */
package com.lorbevo.temperature.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.adapter.MoreAppAdapter;
import com.lorbevo.temperature.model.App;

import java.util.ArrayList;
import java.util.List;

//更多应用页
public class MoreAppActivity extends BaseActivity  implements View.OnClickListener{
	ListView more_apps_list;
	List<App> list_more_apps = new ArrayList<App>();
	private ImageButton bt_moreapp_return;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_app);	
		initView();
		initData();
	}
	private void initView() {
		list_more_apps = new ArrayList<App>();
		more_apps_list = (ListView) findViewById(R.id.more_apps_list);
		more_apps_list.setAdapter(new MoreAppAdapter(this,list_more_apps));
		more_apps_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes list_more_apps directly, so position 1 yields the second entry
				// added in initData, the iCare URL.
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(list_more_apps.get(position).getUrl())); 
				startActivity(intent); 
			}
		});
		
		bt_moreapp_return = (ImageButton)findViewById(R.id.bt_moreapp_return);
		bt_moreapp_return.setOnClickListener(this);
	}
	
	private void initData(){
		// Clearing first keeps the three entries from being added twice if this runs again.
		list_more_apps.clear();
		list_more_apps.add(new App("iMM","For enhancement digital multimeter users.","适用于增强型数字万用表用户。","https://play.google.com/store/apps/details?id=com.cem.iDMM&hl=en",R.drawable.icon_imm));
		list_more_apps.add(new App("iCare","For the recording and analyzing of human body temperature.","记录和分析人体体温。","https://play.google.com/store/apps/details?id=com.cem.iCare&hl=en",R.drawable.icon_icare));
		list_more_apps.add(new App("iLDM","For on-site & historical distance measurement. ","现场和非现场距离测量。","https://play.google.com/store/apps/details?id=com.cem.client.Evvadex.iLDM&hl=en",R.drawable.icon_ildm));
	}
	@Override
	public void onClick(View v) {
		// Only the return button is registered with this listener, and comparing by identity picks
		// it out.
		if(v == bt_moreapp_return){
			finish();
		}
		
	}
}
