/*
 * Shows the stored readings of one record, split into parts (steps or stages), as a chart, and
 * lets the user page through the parts and share them. onCreate loads each RecordPart of the
 * record with its DataDetail rows into listPartRecordData, and keeps the part names in listStep at
 * the same indices. currentSelect indexes both lists. On resume and on rotation the chart fragment
 * is rebuilt for the current orientation. changeData then pushes the selected part's readings into
 * whichever fragment is active, picking the refresh method by modeCategory. Sharing exports only
 * the selected part to CSV and builds a text summary of max, min, mean and difference.
 */
package com.lorbevo.temperature.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.adapter.ModeCategoryItemStepAdapter;
import com.lorbevo.temperature.common.InitInterface;
import com.lorbevo.temperature.common.PartRecordData;
import com.lorbevo.temperature.dao.DataDetailDAO;
import com.lorbevo.temperature.dao.RecordPartDAO;
import com.lorbevo.temperature.fragment.TempChartFragment;
import com.lorbevo.temperature.fragment.TempChartHSFragment;
import com.lorbevo.temperature.model.DataDetail;
import com.lorbevo.temperature.model.Record;
import com.lorbevo.temperature.model.RecordPart;
import com.lorbevo.temperature.service.ExportService;
import com.lorbevo.temperature.util.AndroidUtil;
import com.lorbevo.temperature.widget.PopupMenu;
import com.lorbevo.temperature.widget.SharePopupWindow;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ModeHistoryViewActivity extends BaseActivity implements
		View.OnClickListener, InitInterface {

	private ImageButton back, share;
	private Button previous, next, selector, defectiveProducts;
	private TextView title;
	private TempChartFragment fragment;
	private TempChartHSFragment hsfragment;
	/**
	 * One of "equipment", "assembly" or "temperature"; it picks the title colour, the button row,
	 * the CSV suffix and the fragment refresh method.
	 */
	private String modeCategory = "";

	/**
	 * Tells changeData whether to refresh hsfragment (landscape) or fragment (portrait).
	 */
	boolean isLandscape = false;
	private RelativeLayout operatorLayout1;
	private RelativeLayout operatorLayout2;
	
	private View header = null;
	private LinearLayout operationLayout = null;
	
	/**
	 * Index of the shown part in both listStep and listPartRecordData; starts at the first part.
	 */
	private int currentSelect = 0;
	private PopupMenu popup;
	private List<String> listStep = null;
	private List<PartRecordData> listPartRecordData;
	// data
	private List<DataDetail> currentlistDetail;
	private Record record;
	/**
	 * Number of readings in the current part that are not defective; only the assembly refresh
	 * uses it.
	 */
	private long passSize = 0;
	/**
	 * Holds the category suffix after transform, then the full export name once exportDataNew
	 * prepends the record name.
	 */
	private String fileName = "";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_mode_history_view);
		modeCategory = getIntent().getStringExtra("category");
		record = (Record) getIntent().getSerializableExtra("record");
		// Data must be loaded before the view and data setup, because InitData's initStep reads
		// listPartRecordData and the first chart built in onResume reads currentlistDetail.
		initDetailData();
		InitView();
		InitListener();
		InitData();
	}

	private void transform() {
		// For a known category the suffix is reset on every export, so repeated shares give
		// "Oven_EQUIP.csv" each time rather than prefixing the record name again.
		if ("equipment".equals(modeCategory)) {
			fileName = "_EQUIP.csv";
		} else if ("assembly".equals(modeCategory)) {
			fileName = "_ASSEM.csv";
		} else if ("temperature".equals(modeCategory)) {
			fileName = "_EM.csv";
		}
	}

	@Override
	protected void onResume() {
		initHorVerScreen();
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration config) {

		// 屏幕切换时要关闭弹出框
		if (popup != null && popup.isShow())
			popup.dismiss();

		// The chart and the header visibility are rebuilt for the new orientation here, not
		// through an activity restart.
		initHorVerScreen();
		super.onConfigurationChanged(config);
	}

	private void initDetailData() {
		if (record != null) {
			listStep = new ArrayList<String>();
			listPartRecordData = new ArrayList<PartRecordData>();
			RecordPartDAO rpDao = new RecordPartDAO(this);
			DataDetailDAO ddDao = new DataDetailDAO(this);
			List<RecordPart> listRP = rpDao.findByRecordId(record.getRecordID());
			for (RecordPart rp : listRP) {
				listStep.add(rp.getPartName());
				List<DataDetail> listDataDetail = ddDao.findAllByPartIDAndRecordID(
						rp.getPartID(), record.getRecordID());
				listPartRecordData.add(new PartRecordData(rp, listDataDetail));
			}
			// The record must have at least one part; with none, get(0) throws
			// IndexOutOfBoundsException.
			currentlistDetail = listPartRecordData.get(currentSelect)
					.getListDataDetail();
		}
	}

	@Override
	public void InitView() {
		back = (ImageButton) findViewById(R.id.header_text_left);
		share = (ImageButton) findViewById(R.id.header_text_right);
		share.setImageResource(R.drawable.icon_share);

		title = (TextView) findViewById(R.id.header_text_title);
		previous = (Button) findViewById(R.id.amhv_operator_previous);
		selector = (Button) findViewById(R.id.amhv_operator_selector);
		next = (Button) findViewById(R.id.amhv_operator_next);
		defectiveProducts = (Button) findViewById(R.id.amhv_operator_defective);
		operatorLayout1 = (RelativeLayout) findViewById(R.id.operationLayout1);
		operatorLayout2 = (RelativeLayout) findViewById(R.id.operationLayout2);
		header = findViewById(R.id.amhv_header);
		operationLayout = (LinearLayout) findViewById(R.id.amhv_operator_layout);
		showOperationLayoutAndTitle();

	}

	private void initHorVerScreen() {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		// Each call creates a fresh fragment and replaces the old one in amhv_content; only the
		// portrait fragment gets its initial list directly.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLandscape = true;
			header.setVisibility(View.GONE);
			operationLayout.setVisibility(View.GONE);
			hsfragment = new TempChartHSFragment();
			hsfragment.setIsOperation(true);
			hsfragment.setIsShowAll(true);
			hsfragment.setChartToolVisiable(true);
			// The landscape fragment receives its data only through this delayed changeData call.
			refresh();
			fragmentTransaction.replace(R.id.amhv_content, hsfragment);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			isLandscape = false;
			header.setVisibility(View.VISIBLE);
			operationLayout.setVisibility(View.VISIBLE);
			refresh();
			fragment = new TempChartFragment();
			fragment.setShowList(currentlistDetail);
			fragment.setChartToolVisiable(true);
			fragment.setIsOperation(true);
			fragment.setIsListTitleVisiable(false);
			fragment.setIsShowAll(true);
			fragmentTransaction.replace(R.id.amhv_content, fragment);
		}
		// Allowing state loss means the replace does not throw if it happens after the activity
		// state has been saved.
		fragmentTransaction.commitAllowingStateLoss();
	}

	private void refresh() {
		(new Handler()).postDelayed(new Runnable() {

			@Override
			public void run() {
				changeData();
			}
		}, 100);
	}

	private void showOperationLayoutAndTitle() {
		// -1 marks "no category matched", so the title keeps its default colour for an unknown
		// category.
		int textColor = -1;
		String textString = record.getRecordName();
		if (modeCategory.equals("equipment")) {
			textColor = getResources().getColor(
					R.color.mode_equipment_text_color);
			// Equipment and temperature use the step-selector row (operationLayout1); assembly
			// uses the second row.
			operatorLayout1.setVisibility(View.VISIBLE);
			operatorLayout2.setVisibility(View.GONE);
		} else if (modeCategory.equals("assembly")) {
			textColor = getResources().getColor(R.color.mode_assembly_text_color);
			operatorLayout1.setVisibility(View.GONE);
			operatorLayout2.setVisibility(View.VISIBLE);
		}else if (modeCategory.equals("temperature")) {
			textColor = getResources().getColor(
					R.color.mode_temperature_text_color);
			operatorLayout1.setVisibility(View.VISIBLE);
			operatorLayout2.setVisibility(View.GONE);
		}

		if (-1 != textColor){
			title.setTextColor(textColor);
		}
		title.setText(textString);
	}

	@Override
	public void InitListener() {
		back.setOnClickListener(this);
		share.setOnClickListener(this);
		selector.setOnClickListener(this);
		previous.setOnClickListener(this);
		next.setOnClickListener(this);
		defectiveProducts.setOnClickListener(this);
	}

	@Override
	public void InitData() {

		// Assembly shows no step selector row, so its selector label is left unset; the popup is
		// still created for every category.
		if (!"assembly".equals(modeCategory)) {
			initStep();
		}
		popup = new PopupMenu(this);
	}

	private void initStep() {
		if (listPartRecordData != null && listPartRecordData.size() > 0) {
			selector.setText(listPartRecordData.get(currentSelect)
					.getRecordPart().getPartName());
		}
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		} else if (v == share) {
			// Must run before the popup is built, because it fills in fileName, which the popup
			// receives.
			exportDataNew();
			SharePopupWindow sharePopupWindow = new SharePopupWindow(
					ModeHistoryViewActivity.this,
					getShareMessage(listPartRecordData), fileName);
			sharePopupWindow.showSharePopupWindow();

		} else if (v == defectiveProducts) {
			if ("assembly".equals(modeCategory)) {
				skipToOperateAs();
			}
		} else if (v == selector) {
			if ("equipment".equals(modeCategory)) {
				popup.setTitle(getResources().getString(R.string.mode_step));
			} else if ("temperature".equals(modeCategory)) {
				popup.setTitle(getResources().getString(R.string.mode_stage));
			}
			// The list is as wide as the selector button and half the screen height tall.
			popup.setWidthAndHeight(selector.getWidth(), AndroidUtil.getDisplayMetrics(this).heightPixels / 2);// 宽和高
			popup.setAdapter(new ModeCategoryItemStepAdapter(this, listStep));
			popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Picking the part already shown only closes the popup, without reloading the
					// chart.
					if (currentSelect != arg2) {
						selectStep(arg2);
					}
					popup.dismiss();
				}

			});
			popup.showAt(selector);
		} else if (v == previous) {
			switchPreviousStep();
		} else if (v == next) {
			switchNextStep();
		}
	}

	/**
	 * 跳转到不良品操作界面
	 */
	private void skipToOperateAs() {
		// The part data is handed over through a static field on the target activity, not through
		// the intent.
		ModeDefectiveProductsActivity.listPartRecordData = listPartRecordData;
		Intent intent = new Intent();
		intent.putExtra("category", modeCategory);
		intent.putExtra("detect", false);
		intent.setClass(ModeHistoryViewActivity.this,
				ModeDefectiveProductsActivity.class);
		startActivity(intent);
	}

	private void switchPreviousStep() {
		// At the first part, currentSelect goes to -1, is clamped back to 0, and the label and
		// chart stay as they are.
		currentSelect--;
		if (currentSelect < 0) {
			currentSelect = 0;
		} else {
			selector.setText(listStep.get(currentSelect));
			changeData();
		}
	}

	private void selectStep(int pos) {
		currentSelect = pos;
		selector.setText(listStep.get(currentSelect));
		changeData();
	}

	private void switchNextStep() {
		currentSelect++;
		// With 3 steps and currentSelect at 2, it becomes 3, is clamped back to 2, and nothing is
		// redrawn.
		if (currentSelect > listStep.size() - 1) {
			currentSelect = listStep.size() - 1;
		} else {
			selector.setText(listStep.get(currentSelect));
			changeData();
		}
	}

	private void changeData() {
		currentlistDetail = listPartRecordData.get(currentSelect).getListDataDetail();
		passSize = 0;
		// With 5 readings of which 2 are marked defective, passSize ends as 3.
		for (DataDetail dd : currentlistDetail) {
			if (!dd.isDefective()) {
				passSize++;
			}
		}

		/* 数据变换，刷新list列表 */
		if (ModeHistoryViewActivity.this != null
				&& !ModeHistoryViewActivity.this.isFinishing()) {
			// Also called from the delayed refresh, so the isFinishing check above skips the
			// update once the screen is closing.
			if (!isLandscape && fragment != null) {
				if ("equipment".equals(modeCategory)) {
					fragment.setRefreshList(currentlistDetail, true);
				} else if ("assembly".equals(modeCategory)) {
					fragment.setRefreshListByAS(currentlistDetail, passSize, true);
				} else if ("temperature".equals(modeCategory)) {
					// Temperature mode also passes the part's length time read from its
					// RecordPart.
					fragment.setRefreshListByTEMP(currentlistDetail,
							listPartRecordData.get(currentSelect).getRecordPart()
									.getLengthTime(), true);
				}
			} else if (isLandscape && hsfragment != null) {
				if ("equipment".equals(modeCategory)) {
					hsfragment.setRefreshList(currentlistDetail, true);
				} else if ("assembly".equals(modeCategory)) {
					hsfragment.setRefreshListByAS(currentlistDetail, passSize,
							true);
				} else if ("temperature".equals(modeCategory)) {
					hsfragment.setRefreshListByTEMP(currentlistDetail,
							listPartRecordData.get(currentSelect).getRecordPart()
									.getLengthTime(), true);
				}
			}
		}
	}

	private void exportDataNew() {
		transform();
		fileName = record.getRecordName() + fileName;
		List<PartRecordData> tmp = new ArrayList<PartRecordData>();
		// The export gets a one-element list holding only the currently selected part, not the
		// whole record.
		tmp.add(new PartRecordData(listPartRecordData.get(currentSelect)
				.getRecordPart(), listPartRecordData.get(currentSelect)
				.getListDataDetail()));
		ExportService.exportModeHistoryDetail(fileName, record, tmp,
				ModeHistoryViewActivity.this);
	}

	private String getShareMessage(List<PartRecordData> listPartRecordData) {
		String appUnit = AndroidUtil.getUnit(ModeHistoryViewActivity.this);
		String message = "";
		// The summary always uses the selected part's readings, which currentlistDetail holds, not
		// the list passed in.
		List<DataDetail> list = currentlistDetail;
		// If the part has no readings all four stay 0 and the date part of the message is blank.
		float tMax = 0, tMin = 0, tAve = 0, tDif = 0;
		if (list != null && !list.isEmpty()) {
			tMax = (float) list.get(0).getValue();
			tMin = (float) list.get(0).getValue();
			float tTotal = 0;
			for (int i = 0; i < list.size(); i++) {
				tMax = (float) Math.max(tMax, list.get(i).getValue());
				tMin = (float) Math.min(tMin, list.get(i).getValue());
				// Max, min and total are gathered in stored units; each is converted with
				// converAppTemp only when formatted.
				tTotal = (float) (tTotal + list.get(i).getValue());
			}
			// The difference is taken between the converted max and min; for readings 20, 22 and
			// 27 it is the conversion of 27 minus that of 20.
			tDif = AndroidUtil.converAppTemp(ModeHistoryViewActivity.this, tMax)
					- AndroidUtil.converAppTemp(ModeHistoryViewActivity.this, tMin);
			// For readings 20, 22 and 27 the total is 69 and the mean is 23.
			tAve = tTotal / list.size();
		}

		Resources res = getResources();

		// Only the difference uses this one-decimal pattern; max, min and mean go through
		// formateFloatDataNew.
		DecimalFormat df = new DecimalFormat("0.0");

		// The date comes from the last reading; a part without readings has none.
		message += (list.isEmpty() ? "" : list.get(list.size() - 1).getmDate())
				+ res.getString(R.string.measurement_data) + ","
				+ res.getString(R.string.max)
				// 最大
				+ AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(
						ModeHistoryViewActivity.this, tMax)) + appUnit + ","
				+ res.getString(R.string.min)
				// 最小
				+ AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(
						ModeHistoryViewActivity.this, tMin)) + appUnit + ","
				+ res.getString(R.string.mean)
				// 平均
				+ AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(
						ModeHistoryViewActivity.this, tAve)) + appUnit + ","
				+ res.getString(R.string.diff) + df.format(tDif) + appUnit
				+ "\n";
		return message;

	}

}
