/*
 * Lists the product templates stored for one category and filters them by a search prefix. The
 * intent's category string picks the mode for the database lookup, the title text and color, and
 * which add screen opens. Data loads in onResume: initListData fetches a fresh list and keeps an
 * unfiltered copy, a new adapter wraps the working list, and setList refills that list from the
 * copy. Tapping a row opens detection for that template when the Bluetooth service reports a
 * connection, and the base class's connect dialog otherwise.
 */
package com.lorbevo.temperature.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.adapter.ModeCategoryListAdapter;
import com.lorbevo.temperature.common.InitInterface;
import com.lorbevo.temperature.dao.ProductTemplateDAO;
import com.lorbevo.temperature.model.ProductTemplate;
import com.lorbevo.temperature.service.BlueToolService;

import java.util.ArrayList;
import java.util.List;

public class ModeCategoryListActivity extends BaseListActivity implements
		View.OnClickListener, InitInterface {
	private ImageButton previous = null;
	private ImageButton edit = null;
	private TextView title = null;
	private Button history = null;
	private Button add = null;
	private EditText searchET;
	private String modeCategory = "";
	/**
	 * Values sent as the operation extra: add goes with the add screens, edit with the management
	 * list.
	 */
	private String operationAdd = "add";
	private String operationEdit = "edit";
	/**
	 * Working list that the adapter shows. setList empties and refills it in place, so it must
	 * stay the same object the adapter was given.
	 */
	private List<ProductTemplate> listData = new ArrayList<ProductTemplate>();
	/**
	 * This is the unfiltered copy of the list. It is null until initListData runs; setList does
	 * nothing before then, and InitData filters by the search text once it is loaded.
	 */
	private List<ProductTemplate> originListData = null;
	private ModeCategoryListAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mode_category_list);
		modeCategory = getIntent().getStringExtra("category");
		InitView();
		InitListener();
	}

	@Override
	protected void onResume() {
		// Reloading on every resume queries the templates again and rebuilds the adapter, so
		// returning from another screen shows the current data.
		InitData();
		super.onResume();
	}

	@Override
	public void InitView() {
		add = (Button) findViewById(R.id.add);
		history = (Button) findViewById(R.id.history);
		edit = (ImageButton) findViewById(R.id.header_text_right);
		previous = (ImageButton) findViewById(R.id.header_text_left);
		title = (TextView) findViewById(R.id.header_text_title);
		searchET = (EditText) findViewById(R.id.search_edit);
	}

	@Override
	public void InitListener() {
		add.setOnClickListener(this);
		history.setOnClickListener(this);
		edit.setOnClickListener(this);
		edit.setImageResource(R.drawable.edit_normal);
		previous.setOnClickListener(this);
		// arg2 is the row position and indexes listData, the filtered list, not originListData.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				turnToDetect(arg2);
			}
		});

		searchET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Refilters after each change to the search text.
				setList();
			}
		});
	}

	/**
	 * Filter the listview's data by the search text
	 */
	public void setList() {
		// Text restored before onResume fires the watcher before the list is loaded.
		if (originListData == null) return;
		String serch = searchET.getText().toString().trim();
		listData.clear();
		for (ProductTemplate pt : originListData) {
			// The match is a case-insensitive prefix, and empty text keeps every item. Example:
			// with Pu typed, "pump A" and "Pulley" match but "Air pump" does not.
			if (pt.getProductName().toLowerCase().startsWith(serch.toLowerCase())
					|| serch.equals("")) {
				listData.add(pt);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * jump to the selected items
	 * 
	 * @param position
	 */
	private void turnToDetect(int position) {
		// Detection needs a live connection, so without one the user gets the connect dialog
		// instead.
		if (BlueToolService.getIsConnection()) {
			Intent intent = new Intent();
			intent.setClass(this, ModeCateListItemDetectActivity.class);
			intent.putExtra("category", modeCategory);
			// 将对象添加到Intent满足了序列化中的实现了Serializable接口的键值对
			intent.putExtra("product", listData.get(position));
			startActivity(intent);
		} else {
			super.openConnectDialog();
		}
	}

	@Override
	public void InitData() {
		initTitle();
		// initListData must run before the adapter is created, because it replaces listData with a
		// new list object. setList then applies any search text already in the box.
		initListData();
		adapter = new ModeCategoryListAdapter(this, listData, modeCategory);

		getListView().setAdapter(adapter);
		setList();
	}

	/**
	 * init listview's data
	 */
	public void initListData() {
		// An unknown category leaves -1, which is passed to the DAO as is.
		int mode = -1;
		if (modeCategory.equals("equipment")) {
			mode = ModeActivity.EQUIPMENT_MODE;
		} else if (modeCategory.equals("assembly")) {
			mode = ModeActivity.ASSEMBLY_MODE;
		} else if (modeCategory.equals("temperature")) {
			mode = ModeActivity.TEMPERATURE_MODE;
		}
		ProductTemplateDAO dao = new ProductTemplateDAO(this);
		listData = dao.findALLByMode(mode);
		// A null result becomes an empty list, so the adapter and setList always have a list to
		// work on.
		if (listData == null) {
			listData = new ArrayList<ProductTemplate>();
		}
		// A separate copy, so clearing listData in setList keeps the full set.
		originListData = new ArrayList<ProductTemplate>(listData);
	}

	private void initTitle() {
		String titleStr = "";
		// An unknown category leaves the title empty and keeps its layout color.
		int textColor = -1;
		if (modeCategory.equals("equipment")) {
			titleStr = getResources().getString(R.string.mode_equipment);
			textColor = getResources().getColor(
					R.color.mode_equipment_text_color);
		} else if (modeCategory.equals("assembly")) {
			titleStr = getResources().getString(R.string.mode_assembly);
			textColor = getResources()
					.getColor(R.color.mode_assembly_text_color);
		} else if (modeCategory.equals("temperature")) {
			titleStr = getResources().getString(R.string.mode_temperature);
			textColor = getResources().getColor(
					R.color.mode_temperature_text_color);
		}
		title.setText(titleStr);
		if (textColor != -1) {
			title.setTextColor(textColor);
		}
	}

	private void initListHeader() {
		View v = LayoutInflater.from(this).inflate(R.layout.search_header, null);
		getListView().addHeaderView(v);
	}

	@Override
	public void onClick(View v) {
		if (v == add) {
			skipToAdd();
		} else if (v == history) {
			skipToHistory();
		} else if (v == edit) {
			skipToManagement();
		} else if (v == previous) {
			finish();
		}
	}

	/**
	 * Click button to view history
	 */
	private void skipToHistory() {
		Intent intent = new Intent();
		intent.putExtra("category", modeCategory);
		intent.setClass(this, ModeCateListItemHisActivity.class);
		startActivity(intent);
	}

	/**
	 * Management of the product is displayed based on the classification of
	 * production information
	 */
	private void skipToManagement() {
		Intent intent = new Intent();
		intent.putExtra("category", modeCategory);
		intent.putExtra("operation", operationEdit);
		// All three known categories open the same management screen, with the category and the
		// edit operation.
		if (modeCategory.equals("equipment")) {
			intent.setClass(this, ModeManagementListActivity.class);
		} else if (modeCategory.equals("assembly")) {
			intent.setClass(this, ModeManagementListActivity.class);
		} else if (modeCategory.equals("temperature")) {
			intent.setClass(this, ModeManagementListActivity.class);
		}
		startActivity(intent);
	}

	/**
	 * Jump to the increase in production information page according to the types
	 * of product information
	 */
	private void skipToAdd() {
		Intent intent = new Intent();
		intent.putExtra("category", modeCategory);
		intent.putExtra("operation", operationAdd);
		// Each category has its own add screen, which gets the category and the add operation.
		if (modeCategory.equals("equipment")) {
			intent.setClass(this, ModeEquipmentOpActivity.class);
		} else if (modeCategory.equals("assembly")) {
			intent.setClass(this, ModeAssemblyOpActivity.class);
		} else if (modeCategory.equals("temperature")) {
			intent.setClass(this, ModeTemperatureOpActivity.class);
		}
		startActivity(intent);
	}

}
