/*
 * Lists the product templates of one mode category, filters them by a name prefix typed into the
 * search box, and opens the category's editing activity for a tapped template. onResume reloads
 * the templates from ProductTemplateDAO every time, so changes made in the editor show on return.
 * list backs the adapter and is what the user sees; originListData is an unfiltered copy. setList
 * rebuilds list from that copy on every text change. The "category" and "operation" extras are
 * passed on unchanged to the editor.
 */
package com.lorbevo.temperature.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.adapter.ModeCategoryListAdapter;
import com.lorbevo.temperature.common.InitInterface;
import com.lorbevo.temperature.dao.ProductTemplateDAO;
import com.lorbevo.temperature.model.ProductTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * 模式管理
 * 
 */
public class ModeManagementListActivity extends BaseListActivity implements View.OnClickListener, InitInterface{
	
	//search use	
	private EditText searchET;
	//title use
	private ImageButton previous = null;
	/**
	 * The right header button is hidden in InitView, so only the back button is usable.
	 */
	private ImageButton edit = null;
	
	/**
	 * Backing list of the adapter; setList clears and refills it in place so the adapter keeps the
	 * same reference.
	 */
	private List<ProductTemplate> list = null;
	/**
	 * Full result of the last load; filtering never removes entries from it.
	 */
	private List<ProductTemplate> originListData =null;
	
	private ModeCategoryListAdapter adapter;
	private String modeCategory = "";
	private String operation = "";
	private TextView title =null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mode_management_list);
		
		modeCategory = getIntent().getStringExtra("category");
		operation = getIntent().getStringExtra("operation");
		
		InitView();
		InitListener();
	}
	
	@Override
	protected void onResume() {
		InitData();
		super.onResume();
	}
	
	@Override
	public void InitView() {
		edit = (ImageButton) findViewById(R.id.header_text_right);
		edit.setVisibility(View.GONE);
		previous = (ImageButton)findViewById(R.id.header_text_left);
		title = (TextView)findViewById(R.id.header_text_title);
		searchET = (EditText)findViewById(R.id.search_edit);
		initTitle();
	}
	
	private void initTitle(){
		int textColor = -1;
		if (modeCategory.equals("equipment")) {
			textColor = getResources().getColor(
					R.color.mode_equipment_text_color);
		} else if (modeCategory.equals("assembly")) {
			textColor = getResources().getColor(
					R.color.mode_assembly_text_color);
		}else if (modeCategory.equals("temperature")) {
			textColor = getResources().getColor(
					R.color.mode_temperature_text_color);
		}
		
		// The title is always the edit string; only its colour depends on the category, and an
		// unknown category keeps the default colour.
		title.setText(R.string.edit);
	
		if (textColor != -1)
			title.setTextColor(textColor);
	}
	
	@Override
	public void InitListener() {
		edit.setOnClickListener(this);
		previous.setOnClickListener(this);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				turnToEdit(arg2);
			}
		});
		searchET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				setList();
			}
		});
	}
	
	public void setList(){
		String serch = searchET.getText().toString().trim();
		// Depends on InitData having run, since both list and adapter are created there.
		list.clear();
		for(ProductTemplate pt:originListData){
			// The match is a case-insensitive prefix test, so "ov" keeps "Oven A" but not "Stove";
			// an empty search keeps every template.
			if (pt.getProductName().toLowerCase().startsWith(serch.toLowerCase())||serch.equals("")){
				list.add(pt);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	private void turnToEdit(int position) {
		Intent intent = new Intent();
		intent.putExtra("category", modeCategory);
		intent.putExtra("operation", operation);
		// position indexes the filtered list, so it matches the row the user tapped even while a
		// search is active.
		intent.putExtra("product", list.get(position));
		
		// The category alone chooses the editor activity; the template itself travels as the
		// "product" extra.
		if (modeCategory.equals("equipment")) {
			intent.setClass(this, ModeEquipmentOpActivity.class);
		} else if (modeCategory.equals("assembly")) {
			intent.setClass(this, ModeAssemblyOpActivity.class);
		}else if (modeCategory.equals("temperature")) {
			intent.setClass(this, ModeTemperatureOpActivity.class);
		}
		
		startActivity(intent);
	}

	@Override
	public void InitData() {
		// -1 is passed to the DAO when the category matches none of the three modes.
		int mode = -1;
		if (modeCategory.equals("equipment")) {
			mode = ModeActivity.EQUIPMENT_MODE;
		} else if (modeCategory.equals("assembly")) {
			mode = ModeActivity.ASSEMBLY_MODE;
		}else if (modeCategory.equals("temperature")) {
			mode = ModeActivity.TEMPERATURE_MODE;
		}

		ProductTemplateDAO dao = new ProductTemplateDAO(this);
		list = dao.findALLByMode(mode);
		// A null result from the DAO becomes an empty list, so setList and the adapter never see
		// null.
		if(list == null){
			list = new ArrayList<ProductTemplate>();
		}
		// A copy is made here because setList clears list; without it, filtering would also empty
		// the source data.
		originListData = new ArrayList<ProductTemplate>(list);
		
		// A new adapter is attached on every resume, so the list always shows the freshly loaded
		// templates.
		adapter = new ModeCategoryListAdapter(this, list, modeCategory);
		getListView().setAdapter(adapter);
		
	}
	
	private void initListHeader() {
		View v = LayoutInflater.from(this).inflate(
				R.layout.search_header, null);
		getListView().addHeaderView(v);
	}
	
	@Override
	public void onClick(View v) {
		if (v == previous) {
			finish();
		}
	}

}
