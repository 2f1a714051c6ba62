/*
 * Lets the user pick up to five history records, optionally narrowed by a date range, and passes
 * the picked ones to the contrast screen. The caller fills the static listData before starting
 * this activity. Picking a date reruns selectDataByDateTime, which builds a new filtered
 * listQuickRecord from listData and rebinds the list. Check marks are stored on the shared Record
 * objects, so they survive refiltering, and submitAction hands the checked ones to
 * HistoryContrastActivity through its static field.
 */
package com.lorbevo.temperature.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.adapter.HistoryChooseAdapter;
import com.lorbevo.temperature.model.Record;
import com.lorbevo.temperature.util.AndroidUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 存在两次选择，如果第一次选择历史记录过后，用户又用日期筛选了一遍记录，那么结果列表与上次日期筛选的结果匹配
 * */
public class HistoryChooseActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Full set of records from the previous screen; every date filter starts again from this list,
	 * not from the last filtered one.
	 */
	static List<Record> listData;
	private ImageButton backBt;
	private ImageButton submitBt;
	private TextView headNameTv;
	private ListView lv;
	private Resources res;
	private HistoryChooseAdapter adapter;
	private List<Record> listQuickRecord;
	private EditText fromEt;
	private EditText toEt;
	/**
	 * Read only to seed the date pickers, so each dialog opens on the date this activity was
	 * created.
	 */
	private Calendar calendar = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_choose);
		res = getResources();
		listQuickRecord = listData;
		// initView must run first because it assigns lv, which initListView uses.
		initView();
		initListView();

	}

	private void initListView() {
		// With nothing to show, the list is cleared and returns before any adapter or item
		// listener is set, so adapter keeps its earlier value.
		if (listQuickRecord == null || listQuickRecord.isEmpty()) {
			lv.setAdapter(null);
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.nodata),
					Toast.LENGTH_SHORT).show();
			return;
		}
		adapter = new HistoryChooseAdapter(this, listQuickRecord);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Only checked records in the shown list are counted; checks on records filtered
				// out are ignored. With five already checked, tapping an unchecked row only shows
				// the tip, while tapping a checked row still unchecks it.
				List<Record> listSelectedData = getSelectedQuickRecord();
				if (listQuickRecord.get(arg2).getCheck() == false
						&& listSelectedData.size() == 5) {
					Toast.makeText(getApplicationContext(),
							res.getString(R.string.choose_tip),
							Toast.LENGTH_LONG).show();
				} else {
					listQuickRecord.get(arg2).setCheck(
							!listQuickRecord.get(arg2).getCheck());
					adapter.notifyDataSetChanged();

					// A comparison needs at least two records, so submit appears only for two to
					// five checks, and unchecking back to one hides it again.
					if (getSelectedQuickRecord().size() > 1) {
						submitBt.setVisibility(View.VISIBLE);
					} else {
						submitBt.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	private void initView() {
		backBt = (ImageButton) findViewById(R.id.header_back);
		backBt.setOnClickListener(this);
		submitBt = (ImageButton) findViewById(R.id.header_save);
		submitBt.setOnClickListener(this);
		submitBt.setVisibility(View.GONE);
		
		headNameTv = (TextView) findViewById(R.id.header_name);
		headNameTv.setText(getResources().getString(R.string.choose));

		fromEt = (EditText) findViewById(R.id.ahc_from);
		initTimeDialog(fromEt);
		toEt = (EditText) findViewById(R.id.ahc_to);
		initTimeDialog(toEt);
		
		Date now =new Date() ;    
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy.MM.dd");//可以方便地修改日期格式  
        String nowStr = dateformat.format(now);
		// With no records both fields show today; otherwise the start is the date of the list's
		// last record and the end is today, both as yyyy.MM.dd.
		if (listQuickRecord == null || listQuickRecord.isEmpty()) {
			fromEt.setText(nowStr);
			toEt.setText(nowStr);
		} else {
			Date firstDate = AndroidUtil.formateStrToDate1(listQuickRecord
					.get(listQuickRecord.size() - 1).getmDate());
			fromEt.setText(dateformat.format(firstDate));
			toEt.setText(nowStr);
		}
		
		lv = (ListView) findViewById(R.id.ahc_lv);
	}

	
	private void initTimeDialog(final EditText targeText) {
		targeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new DatePickerDialog(HistoryChooseActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// DatePicker months are zero-based, so 1 is added; March arrives
								// as 2 and is written as month 3.
								targeText.setText(year
										+ "."
										+ AndroidUtil.formateDate(monthOfYear + 1)
										+ "."
										+ AndroidUtil.formateDate(dayOfMonth));
								// Each date change refilters at once, using whatever the other
								// field currently holds.
								selectDataByDateTime();
							}
						}, calendar.get(Calendar.YEAR), calendar
								.get(Calendar.MONTH), calendar
								.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		targeText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Clearing the input type keeps the soft keyboard from opening, and returning
				// false lets the click listener still show the date dialog.
				targeText.setInputType(InputType.TYPE_NULL);
				return false;
			}
		});
	}
	
	private void selectDataByDateTime() {
		String startTime = fromEt.getText().toString().trim();
		String endTime = toEt.getText().toString().trim();

		if (listData == null || startTime == null || startTime.equals("")
				|| endTime == null || endTime.equals("")) {
			return;
		}

		Date startDate = AndroidUtil.formateStrToDate2(startTime);
		Date endDate = AndroidUtil.formateStrToDate2(endTime);

		if (startDate.after(endDate)) {
			Toast.makeText(getApplicationContext(), R.string.check_date_tip,
					Toast.LENGTH_SHORT).show();
			return;
		}
		List<Record> list = new ArrayList<Record>();
		for (Record quickRecord : listData) {
			String timeStr = quickRecord.getmDate();
			Date time = AndroidUtil.formateStrToDate1(timeStr);
			int result1 = time.compareTo(startDate);
			int result2 = time.compareTo(endDate);

			// Keeps a record whose parsed time lies strictly between the bounds or equals either
			// one, so both ends are inclusive.
			if ((result1>0 && result2<0) || result1 ==0 || result2 ==0) {
				list.add(quickRecord);
			}
		}
		listQuickRecord = list;
		initListView();
		// Recomputed because checked records may have dropped out of, or come back into, the
		// filtered list.
		submitBt.setVisibility(getSelectedQuickRecord().size() > 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == backBt) {
			finish();
		} else if (v == submitBt) {
			submitAction();
		}
	}

	private void submitAction() {
		List<Record> listSelectedData = getSelectedQuickRecord();
		Intent intent = new Intent(this, HistoryContrastActivity.class);
		// Set before startActivity so the new activity's initView finds the selection in its
		// static field.
		HistoryContrastActivity.listData = listSelectedData;
		startActivity(intent);

	}

	private List<Record> getSelectedQuickRecord() {
		List<Record> listSelectedData = new ArrayList<Record>();
		for (Record quickRecord : listQuickRecord) {
			if (quickRecord.getCheck() == true) {
				listSelectedData.add(quickRecord);
			}
		}
		return listSelectedData;
	}
}
