/*
 * Offers three scene categories: equipment, assembly and temperature. Tapping one starts
 * ModeCategoryListActivity with the matching string under "category", and the header's left button
 * closes the screen. onCreate runs InitView, InitListener and InitData in that order, because the
 * listeners and the header text need the views to be looked up first.
 */
package com.lorbevo.temperature.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.common.InitInterface;

public class ModeActivity extends BaseActivity implements OnClickListener,
		InitInterface {
	/**
	 * Category strings that turnTo sends as the "category" extra.
	 */
	public static final String ASSEMBLY = "assembly";
	public static final String EQUIPMENT = "equipment";
	public static final String TEMPERATURE = "temperature";
	public static final String OPERATION_EDIT = "edit";
	public static final String OPERATION_ADD = "add";
	public static int EQUIPMENT_MODE = 1;
	public static int ASSEMBLY_MODE = 2;
	public static int TEMPERATURE_MODE = 3;
	private RelativeLayout equipmentLayout, assemblyLayout, temperatureLayout;
	private ImageButton previous = null, edit = null;
	private TextView title = null;
	/**
	 * Last chosen category, overwritten on each tap just before it is passed on.
	 */
	private String categoryItem = "equipment";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_mode);
		InitView();
		InitListener();
		InitData();
	}

	@Override
	public void onClick(View v) {
		if (v == equipmentLayout) {
			categoryItem = ModeActivity.EQUIPMENT;
			turnTo(categoryItem);
		} else if (v == assemblyLayout) {
			categoryItem = ModeActivity.ASSEMBLY ;
			turnTo(categoryItem);
		} else if (v == temperatureLayout) {
			categoryItem = ModeActivity.TEMPERATURE;
			turnTo(categoryItem);
		} else if (v == previous) {
			finish();
		}
	}

	private void turnTo(String category) {
		Intent intent = new Intent();
		intent.putExtra("category", category);
		intent.setClass(this, ModeCategoryListActivity.class);
		startActivity(intent);
	}

	@Override
	public void InitView() {
		equipmentLayout = (RelativeLayout) findViewById(R.id.equipmentLayout);
		assemblyLayout = (RelativeLayout) findViewById(R.id.assemblyLayout);
		temperatureLayout = (RelativeLayout) findViewById(R.id.temperatureLayout);
		edit = (ImageButton) findViewById(R.id.header_text_right);
		previous = (ImageButton) findViewById(R.id.header_text_left);
		title = (TextView) findViewById(R.id.header_text_title);
	}

	@Override
	public void InitListener() {
		equipmentLayout.setOnClickListener(this);
		assemblyLayout.setOnClickListener(this);
		temperatureLayout.setOnClickListener(this);
		previous.setOnClickListener(this);
	}

	@Override
	public void InitData() {
		// The title shows the scene string, and the right header button is hidden and gets no
		// listener here.
		title.setText(this.getResources().getString(R.string.scene));
		edit.setVisibility(View.GONE);
	}
}
