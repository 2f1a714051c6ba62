/*
 * Offers three import choices (all, data, memory) and opens ImportActivity with the chosen one in
 * the "method" extra, but only while BlueToolService reports a connection. Otherwise it calls
 * openConnectDialog. The return button closes the screen.
 */
package com.lorbevo.temperature.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.service.BlueToolService;

public class ChooseImportActivity extends BaseActivity implements View.OnClickListener {

	private Button importFromData;
	private Button importFromMemory;
	private Button importAll;
	private ImageButton returnButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is inflated and the listeners are set before the base onCreate runs.
		setContentView(R.layout.activity_choose_import);
		init();
		super.onCreate(savedInstanceState);
	}
	
	public void init(){
		importFromData = (Button) findViewById(R.id.import_from_data);
		importFromMemory = (Button) findViewById(R.id.import_from_memory);
		importAll = (Button) findViewById(R.id.import_all);
		importFromData.setOnClickListener(this);
		importAll.setOnClickListener(this);
		importFromMemory.setOnClickListener(this);
		returnButton = (ImageButton) findViewById(R.id.bt_import_return);
		returnButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == returnButton){
			this.finish();
		}else{
			// The connection check is made on each click, so the choice is re-checked every time.
			if(BlueToolService.getIsConnection()){
				Intent intent = new Intent(this, ImportActivity.class);
				// The view is matched by identity against the three buttons; a view that matches
				// none starts ImportActivity with no "method" extra.
				if(v == importAll){
					intent.putExtra("method", "all");
				}else if(v == importFromData){
					intent.putExtra("method", "data");
				}else if(v == importFromMemory){
					intent.putExtra("method", "memory");
				}
				startActivity(intent);
			}else{
				openConnectDialog();
			}
		}
		
	}
	
	
	
}
