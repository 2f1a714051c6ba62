/*
 * Shows the defective readings of the first part in the static listPartRecordData and shares a
 * summary of all parts. The list must be set and non-empty before the activity starts, because
 * InitData reads its first element. The share button writes the first part's details to a CSV
 * file. It then opens a share popup with that file name and a text summary giving each part's
 * date, temperature range, total count and defective count.
 */
package com.lorbevo.temperature.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.adapter.DefectiveProListAdapter;
import com.lorbevo.temperature.common.InitInterface;
import com.lorbevo.temperature.common.PartRecordData;
import com.lorbevo.temperature.model.DataDetail;
import com.lorbevo.temperature.model.ProductTemplate;
import com.lorbevo.temperature.service.ExportService;
import com.lorbevo.temperature.util.AndroidUtil;
import com.lorbevo.temperature.widget.SharePopupWindow;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Detection process and results of defective products
 */
public class ModeDefectiveProductsActivity extends BaseListActivity implements
		View.OnClickListener, InitInterface {
	// data
	private DefectiveProListAdapter adapter;
	private String modeCategory = "";
	private List<DataDetail> listShow = null;
	public ProductTemplate product = null;// 该对象是指原始检测实体类
	/**
	 * Set by the caller before this screen starts; skipToSave hands the same list on to the save
	 * screen.
	 */
	public static List<PartRecordData> listPartRecordData = null;
	/**
	 * Defaults to true when the intent has no detect extra.
	 */
	private boolean isDetect = false;

	private ImageButton back;
	private ImageButton share;
	private TextView title;
	/**
	 * The same name is used for the exported CSV and for the file given to the share popup.
	 */
	private String fileName = "Share_Detective_Chart.csv";

	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_defective_products);
		product = (ProductTemplate) getIntent().getSerializableExtra("product");
		modeCategory = getIntent().getStringExtra("category");
		isDetect = getIntent().getBooleanExtra("detect", true);
		InitView();
		InitListener();
		InitData();
	}

	@Override
	public void InitView() {
		back = (ImageButton) findViewById(R.id.header_text_left);
		share = (ImageButton) findViewById(R.id.header_text_right);
		title = (TextView) findViewById(R.id.header_text_title);
		title.setText(getResources().getString(R.string.title_defective));
		title.setTextColor(getResources().getColor(
				R.color.mode_assembly_text_color));
		share.setImageResource(R.drawable.icon_share);
	}

	@Override
	public void InitListener() {
		back.setOnClickListener(this);
		share.setOnClickListener(this);
	}

	@Override
	public void InitData() {
		// An empty list is rejected with an exception, because everything below reads element 0.
		if (listPartRecordData.isEmpty()) {
			throw new NullPointerException("those can not be empty!");
		}

		// Filters a copy, so the shared list is left untouched. After remove(i) the index steps
		// back so the element shifted into i is also checked. Example: flags ok, bad, ok remove
		// index 0, recheck the new index 0 (bad, kept), then remove the last, leaving one item.
		listShow = new ArrayList<DataDetail>(listPartRecordData.get(0)
				.getListDataDetail());
		for (int i = 0; i < listShow.size(); i++) {
			if (!listShow.get(i).isDefective()) {
				listShow.remove(i);
				i--;
			}
		}

		adapter = new DefectiveProListAdapter(this, listShow);
		getListView().setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		} else if (v == share) {
			// The CSV is written before the popup is created with the same file name.
			exportData();
			SharePopupWindow sharePopupWindow = new SharePopupWindow(this,
					getShareMessage(listPartRecordData), fileName);
			sharePopupWindow.showSharePopupWindow();
		}
	}

	/**
	 * Export the defective detail to a CSV file
	 */
	private void exportData() {
		ExportService.exportDefectiveDetail(fileName, listPartRecordData.get(0)
				.getListDataDetail(), this);
	}

	/**
	 * Build the share message text
	 * 
	 * @param listPartRecordData
	 * @return the message
	 */
	private String getShareMessage(List<PartRecordData> listPartRecordData) {
		// Text is appended part by part, in list order.
		String message = "";
		Resources res = getResources();
		String unit = AndroidUtil.getUnit(this);
		for (PartRecordData partRD : listPartRecordData) {
			// Each part counts only its own defectives.
			int i = 0;
			List<DataDetail> list = partRD.getListDataDetail();
			// Min starts high and max low, so the first reading replaces both.
			float min = Float.valueOf(1000000000);
			float max = Float.valueOf(-1000000000);
			// The rounded text is parsed back, so it is written with a point in every locale.
			DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
			for (DataDetail dd : list) {
				// Comparisons use the raw value, but each extreme is stored rounded to one
				// decimal. Example: readings 21.26, 19.94 and 23.07 give min 19.9 and max 23.1
				// before unit conversion. With no readings, the two start values are what gets
				// shown.
				if (min > dd.getValue()) {
					min = Float.valueOf(df.format(dd.getValue()));
				}
				if (max < dd.getValue()) {
					max = Float.valueOf(df.format(dd.getValue()));
				}
				if (dd.isDefective()) {
					i++;
				}
			}
			// A part without details has no date.
			message += res.getString(R.string.detect_date)
					+ (list.isEmpty() ? "" : list.get(0).getmDate()) + ".\n"
					+ res.getString(R.string.temperature_range)
					+ AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(this, min)) + unit
					+ " ~ " + AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(this, max)) + unit
					+ ".\n" + res.getString(R.string.total_count)
					+ list.size() + ".\n"
					+ res.getString(R.string.defective_count) + i + ".\n";
		}
		return message;
	}

	/**
	 * jump to the save page
	 */
	private void skipToSave() {
		// The parts go through the save screen's static field rather than the intent; product and
		// category go as extras.
		ModeCateListItemSaveActivity.listPartRecordData = listPartRecordData;
		Intent intent = new Intent();
		intent.putExtra("product", product);
		intent.putExtra("category", modeCategory);
		intent.setClass(this, ModeCateListItemSaveActivity.class);
		startActivity(intent);
	}
}
