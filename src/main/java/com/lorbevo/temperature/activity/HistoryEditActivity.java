/*
 * Lists the records that RecordDAO returns for scene 0 and opens the update screen for whichever
 * row is tapped. The activity, list view and data are kept in static fields so initData can be
 * called without an instance. initData needs onCreate to have run first, because it uses the
 * stored activity and list view. Reloading on every resume makes edits saved on the update screen
 * show up on return.
 */
package com.lorbevo.temperature.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.adapter.HistoryEditAdapter;
import com.lorbevo.temperature.dao.RecordDAO;
import com.lorbevo.temperature.model.Record;

import java.util.List;

public class HistoryEditActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Set in onCreate and used as the context for the DAO, the adapter and the click intent.
	 */
	private static HistoryEditActivity historyEditActivity;
	private static ListView lv;
	private static List<Record> listData;
	
	private ImageButton backBt;
	private Button saveBt;
	private TextView headerNameTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		historyEditActivity = this;
		
		setContentView(R.layout.activity_history_edit);
		
		initView();
	}
	
	@Override
	protected void onResume() {
		// onResume always follows onCreate, so lv is already bound here.
		initData();
		super.onResume();
	}

	/**
	 * Builds a new DAO and adapter on each call, so the list reflects the database at that moment.
	 */
	public static void initData() {
		listData = new RecordDAO(historyEditActivity).findByScene(0);
		lv.setAdapter(new HistoryEditAdapter(historyEditActivity, listData));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(historyEditActivity, HistoryUpdateActivity.class);
				// The tapped record is handed over through a static field, not an intent extra, so
				// it must be set before the activity starts.
				HistoryUpdateActivity.quickRecord = listData.get(position);
				historyEditActivity.startActivity(intent);
			}

		});
	}
	
	private void initView() {
		backBt = (ImageButton) findViewById(R.id.header_back);
		backBt.setOnClickListener(this);
		saveBt = (Button) findViewById(R.id.history_edit_save);
		saveBt.setOnClickListener(this);
		headerNameTv = (TextView) findViewById(R.id.header_name);
		headerNameTv.setText(getResources().getString(R.string.history));
		lv = (ListView) findViewById(R.id.history_edit_lv);
	}
	
	@Override
	public void onClick(View v) {
		// Both buttons only close the screen, because changes are saved on the update screen.
		if (v == backBt || v == saveBt) {
			finish();
		}
	}
}
