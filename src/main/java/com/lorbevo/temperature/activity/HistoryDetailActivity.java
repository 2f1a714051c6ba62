/*
 * Shows one stored record's temperature samples as a chart and exports them to CSV. The caller
 * sets the static quickRecord, and initView loads that record's samples from DataDetailDAO into
 * listData. initHorVerScreen then puts a portrait or landscape chart fragment into the content
 * area, and does so again on each configuration change delivered to the activity. Share and export
 * both open a bottom popup whose choices save the CSV through exportData, and the email choice
 * then passes that file name to SendEmailUtil.
 */
package com.lorbevo.temperature.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.dao.DataDetailDAO;
import com.lorbevo.temperature.dao.RecordPartDAO;
import com.lorbevo.temperature.fragment.TempChartFragment;
import com.lorbevo.temperature.fragment.TempChartHSFragment;
import com.lorbevo.temperature.model.DataDetail;
import com.lorbevo.temperature.model.Record;
import com.lorbevo.temperature.model.RecordPart;
import com.lorbevo.temperature.service.ExportService;
import com.lorbevo.temperature.util.AndroidUtil;
import com.lorbevo.temperature.util.AppConfig;
import com.lorbevo.temperature.util.FileUtil;
import com.lorbevo.temperature.util.SendEmailUtil;
import com.lorbevo.temperature.util.UIUtil;

import java.text.DecimalFormat;
import java.util.List;

public class HistoryDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Must be set before the activity starts, because initView reads its name and ID at once.
	 */
	static Record quickRecord;
	private TextView headNameTv;
	private ImageButton backBt;
	private ImageButton shareBt;
	private Button exportBt;

	private View header;
	private TempChartFragment fragment;
	private TempChartHSFragment hsfragment;
	/**
	 * Loaded once in initView and handed to whichever fragment is created, so rotating does not
	 * reload from the database.
	 */
	private List<DataDetail> listData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_detail);
		initView();
	}

	private void initView() {
		header = findViewById(R.id.history_detail_header);

		backBt = (ImageButton) findViewById(R.id.header_back);
		backBt.setOnClickListener(this);
		shareBt = (ImageButton) findViewById(R.id.header_share);
		shareBt.setOnClickListener(this);
		exportBt = (Button) findViewById(R.id.history_detail_export);
		exportBt.setOnClickListener(this);
		headNameTv = (TextView) findViewById(R.id.header_name);
		headNameTv.setText(quickRecord.getRecordName());

		DataDetailDAO dao = new DataDetailDAO(getApplicationContext());
		listData = dao.findAllByRecordID(quickRecord.getRecordID());
		initHorVerScreen();
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		// Runs when the activity handles the change itself instead of being recreated; a fragment
		// for the new orientation then replaces the old one.
		initHorVerScreen();
		super.onConfigurationChanged(config);
	}

	private void initHorVerScreen() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// Landscape hides the header and export button and uses the horizontal chart fragment with
		// its tools shown; portrait shows them again and hides the fragment's list title. An
		// orientation that is neither commits an empty transaction and leaves the container as it
		// was.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			header.setVisibility(View.GONE);
			exportBt.setVisibility(View.GONE);
			hsfragment = new TempChartHSFragment();
			hsfragment.setChartToolVisiable(true);
			hsfragment.setShowList(listData);
			hsfragment.setIsShowAll(true);
			fragmentTransaction.replace(R.id.history_detail_content, hsfragment);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			header.setVisibility(View.VISIBLE);
			exportBt.setVisibility(View.VISIBLE);
			fragment = new TempChartFragment();
			fragment.setShowList(listData);
			fragment.setIsShowAll(true);
			fragment.setIsListTitleVisiable(false);
			fragmentTransaction.replace(R.id.history_detail_content, fragment);
		}
		fragmentTransaction.commit();
	}

	@Override
	public void onClick(View v) {
		if (v == backBt) {
			finish();
		} else if (v == shareBt) {
			showExportPopupMenu();
		} else if (v == exportBt) {
			showExportPopupMenu();
		}
	}

	private void showExportPopupMenu() {
		View view = LayoutInflater.from(this).inflate(R.layout.popup_export,
				null);
		final PopupWindow popWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popWindow.setFocusable(true);
		// Focus, outside touch and a background drawable together let a tap outside close the
		// popup; the interceptor also dismisses it on ACTION_OUTSIDE.
		popWindow.setOutsideTouchable(true);
		popWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popup_bg));
		popWindow.setAnimationStyle(R.style.popup_in_out);
		popWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popWindow.dismiss();
					return false;
				}
				return false;
			}
		});
		// The buttons are wired after showing; their listeners need only the inflated view, which
		// already exists.
		popWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

		Button cancel = (Button) view.findViewById(R.id.export_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
				// Passing true shows a toast with the saved path.
				exportData(true);
			}
		});

		Button exportEmail = (Button) view.findViewById(R.id.export_email);
		exportEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
				// The CSV is exported first, so the file named in emailSend has just been written.
				exportData(true);
				SendEmailUtil.emailSend(HistoryDetailActivity.this, quickRecord.getRecordName() 
						+ "_Quick.csv", "");
			}
		});
	}


	private void exportData(boolean  show) {
		if (quickRecord != null) {
			RecordPartDAO recordPartDAO = new RecordPartDAO(this);
			List<RecordPart> listRecordPart = recordPartDAO
					.findByRecordId(quickRecord.getRecordID());
			RecordPart recordPart = null;
			// Only the first RecordPart is exported; when none is found, null is passed to
			// ExportService.
			if (listRecordPart != null && !listRecordPart.isEmpty()) {
				recordPart = listRecordPart.get(0);
			}
			// The name is the record name plus _Quick.csv, so exporting the same record again
			// reuses the name; a record named Oven gives Oven_Quick.csv.
			String exportFileName = quickRecord.getRecordName() + "_Quick.csv";
			ExportService.exportQuickHistoryDetail(exportFileName, quickRecord,
					recordPart, listData, this);
			// The path shown is rebuilt from the export folder and file name, not returned by
			// ExportService.
			String path = FileUtil.getSavePath(AppConfig.EXPORT_PATH) + exportFileName;
			if (show) {
				UIUtil.toast(this, getResources().getString(R.string.export_success)+ path);
			}
		}
	}

	private String getShareMessage(List<DataDetail> list) {
		String appUnit = AndroidUtil.getUnit(this);
		float tMax = 0;
		float tMin = 0;
		float tAve = 0;
		float tDif = 0;
		// Max, min and total are gathered on raw values and converted only when formatted; samples
		// 20, 25 and 30 give max 30, min 20, total 75 and mean 25 before conversion.
		if (list != null && !list.isEmpty()) {
			tMax = (float) list.get(0).getValue();
			tMin = (float) list.get(0).getValue();
			float total = 0;
			for (int i = 0; i < list.size(); i++) {
				tMax = Math.max(tMax, (float) list.get(i).getValue());
				tMin = Math.min(tMin, (float) list.get(i).getValue());
				total = (float) (list.get(i).getValue() + total);
			}
			// The difference is taken between the converted max and min rather than by converting
			// the raw difference.
			tDif = AndroidUtil.converAppTemp(this, tMax)
					- AndroidUtil.converAppTemp(this, tMin);
			tAve = total / list.size();
		}
		Resources res = getResources();
		// Only the difference uses this one-decimal format; max, min and mean go through
		// formateFloatDataNew.
		DecimalFormat df = new DecimalFormat("0.0");
		// The message starts with the date of the last sample in the list.
		String message = list.get(list.size() - 1).getmDate()
				+ res.getString(R.string.measurement_data) + ","
				+ res.getString(R.string.max)
				+ AndroidUtil.formateFloatDataNew((AndroidUtil.converAppTemp(
						this.getApplicationContext(), tMax)))
				+ appUnit + ","
				+ res.getString(R.string.min)
				+ AndroidUtil.formateFloatDataNew((AndroidUtil.converAppTemp(
						getApplicationContext(), tMin))) + appUnit + ","
				+ res.getString(R.string.mean)
				+ AndroidUtil.formateFloatDataNew((AndroidUtil.converAppTemp(
						this.getApplicationContext(), tAve))) + appUnit + "," + res.getString(R.string.diff)
				+ df.format(tDif) + appUnit;
		return message;
	}
}
