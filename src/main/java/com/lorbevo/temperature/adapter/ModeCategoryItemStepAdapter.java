package com.lorbevo.temperature.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;

import java.util.List;

/**
 * The step (or stage) names of a product, one row each, for the step picker of the detection and
 * history screens; the row's position is the step's index.
 */
public class ModeCategoryItemStepAdapter extends BaseAdapter {

	private LayoutInflater _inflater = null;
	private List<String> listStep = null;

	public ModeCategoryItemStepAdapter(Activity context, List<String> listStep) {
		this._inflater = LayoutInflater.from(context);
		this.listStep = listStep;
	}

	@Override
	public int getCount() {
		return listStep.size();
	}

	@Override
	public Object getItem(int position) {
		return listStep.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = _inflater.inflate(R.layout.mode_category_item_step, null);
		}
		((TextView) convertView.findViewById(R.id.mcis_name)).setText(listStep.get(position));
		return convertView;
	}
}
