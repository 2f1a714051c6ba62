/*
 * Shows each UseTipsPic as a row built in code, an ImageView as wide as the list that keeps the
 * picture's aspect ratio; no layout is inflated.
 */
package com.lorbevo.temperature.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.lorbevo.temperature.model.UseTipsPic;

import java.util.List;

/**
 * The use-tips pages, one picture a row, as wide as the list.
 */
public class ShowUseTipsAdpter extends ArrayAdapter<UseTipsPic> {

	public ShowUseTipsAdpter(Context context, List<UseTipsPic> items) {
		super(context, 0, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		// Only a new row needs its bounds and layout params set; a recycled row keeps them and
		// just gets its new picture below.
		if (imageView == null) {
			imageView = new ImageView(getContext());
			imageView.setAdjustViewBounds(true);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		imageView.setImageResource(getItem(position).getPicRes());
		return imageView;
	}
}
