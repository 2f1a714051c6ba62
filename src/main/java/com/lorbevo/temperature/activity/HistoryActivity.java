/*
 * Lists the records that RecordDAO.findByScene(0) returns and passes data to the next screens
 * through static fields. A tap opens a record in HistoryDetailActivity. The choose button hands
 * the whole list to HistoryChooseActivity, and the edit button opens HistoryEditActivity. The
 * export button opens a bottom popup that writes the list to "Quick_History.csv" and either shows
 * a toast or passes that name to SendEmailUtil.
 */
package com.lorbevo.temperature.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.adapter.HistoryListAdapter;
import com.lorbevo.temperature.dao.RecordDAO;
import com.lorbevo.temperature.model.Record;
import com.lorbevo.temperature.service.ExportService;
import com.lorbevo.temperature.util.SendEmailUtil;
import com.lorbevo.temperature.util.UIUtil;

import java.util.List;

public class HistoryActivity extends BaseActivity implements View.OnClickListener {
	private ListView lv;
	private List<Record> listData;
	private Button exportBt, editButton;
	private ImageButton backBt, chooseBt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_history);

		initView();
	}

	@Override
	protected void onResume() {
		// The list and adapter are rebuilt on every resume, so changes made on other screens show
		// up on return. initView must have run first because lv is used here.
		initData();
		super.onResume();
	}

	private void initData() {
		listData = new RecordDAO(getApplicationContext()).findByScene(0);

		lv.setAdapter(new HistoryListAdapter(this, listData));

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Record r = listData.get(position);
				Intent intent = new Intent(HistoryActivity.this,
						HistoryDetailActivity.class);
				// The record goes through a static field that must be set before startActivity,
				// because no intent extra carries it.
				HistoryDetailActivity.quickRecord = r;
				startActivity(intent);
			}
		});
	}

	private void initView() {
		backBt = (ImageButton) findViewById(R.id.header_back);
		backBt.setOnClickListener(this);
		chooseBt = (ImageButton) findViewById(R.id.header_choose);
		chooseBt.setOnClickListener(this);
		exportBt = (Button) findViewById(R.id.ah_data_export);
		exportBt.setOnClickListener(this);
		editButton = (Button) findViewById(R.id.ah_data_edit);
		editButton.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.ah_history_lv);
	}

	@Override
	public void onClick(View v) {
		if (v == backBt) {
			finish();
		} else if (v == chooseBt) {
			Intent intent = new Intent(HistoryActivity.this,
					HistoryChooseActivity.class);
			// Shares the same list object that the adapter shows.
			HistoryChooseActivity.listData = listData;
			startActivity(intent);
		} else if (v == exportBt) {
			showExportPopupMenu();
		} else if (v == editButton) {
			Intent intent = new Intent(HistoryActivity.this,
					HistoryEditActivity.class);
			startActivity(intent);
		}
	}

	private void showExportPopupMenu() {
		View view = LayoutInflater.from(this)
				.inflate(R.layout.popup_export, null);
		final PopupWindow popWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popup_bg));
		popWindow.setAnimationStyle(R.style.popup_in_out);
		// Returning false leaves the touch to the popup's normal handling after the outside-touch
		// dismissal.
		popWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popWindow.dismiss();
				}
				return false;
			}
		});
		popWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

		Button cancel = (Button) view.findViewById(R.id.export_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button checks isShowing before dismissing, so a popup that is already
				// closed is left alone.
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
			}
		});
		Button exportPhone = (Button) view
				.findViewById(R.id.export_phone_memory);
		exportPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
				// The phone export runs only when data has been loaded. It writes
				// Quick_History.csv and then shows the export_success toast.
				if (listData != null) {
					ExportService.exportQuickHistory("Quick_History.csv",
							listData, HistoryActivity.this);
					UIUtil.toast(
							getApplicationContext(),
							getApplicationContext().getResources().getString(
									R.string.export_success));
				}
			}
		});
		Button exportEmail = (Button) view.findViewById(R.id.export_email);
		exportEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
				// Writes the same Quick_History.csv and passes that file name, with an empty third
				// argument, to SendEmailUtil.
				ExportService.exportQuickHistory("Quick_History.csv", listData,
						HistoryActivity.this);
				SendEmailUtil.emailSend(HistoryActivity.this,
						"Quick_History.csv", "");

			}
		});
	}
}
