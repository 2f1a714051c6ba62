/*
 * Feeds a ListView with DataDetail rows, each showing its date text and its value converted
 * through AndroidUtil.converAppTemp, formatted and followed by the unit text from
 * AndroidUtil.getUnit. getView reuses recycled rows through a ViewHolder kept in the view tag and
 * alternates row backgrounds by position. getItem returns null, so callers must map positions to
 * their own list.
 */
package com.lorbevo.temperature.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.model.DataDetail;
import com.lorbevo.temperature.util.AndroidUtil;

import java.util.List;

public class DefectiveProListAdapter extends BaseAdapter{
		
		private LayoutInflater _inflater      = null;
		private List<DataDetail> listData = null;
		private Activity _context;
		public DefectiveProListAdapter(Activity context, List<DataDetail> listHistory) {
			this._context = context;          
			this._inflater        = LayoutInflater.from(_context);
			// The list is kept by reference, so the caller's later changes to it appear after the
			// ListView next redraws.
			listData = listHistory;
		}
		
		@Override
		public int getCount() {
			return listData.size();    
		}
		
		@Override
		public Object getItem(int arg0) {
			// Returns null for every position, so ListView.getItemAtPosition yields null here.
			return null;
		}
		
		@Override
		public long getItemId(int arg0) {
			return arg0;    
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if (convertView==null) {
				holder = new ViewHolder();
				convertView = _inflater.inflate(R.layout.defective_pro_list_item, null);  
				// Each new row is forced to full width and a fixed height of 60 dp converted to
				// pixels by dpToPx.
				AbsListView.LayoutParams  lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AndroidUtil.dpToPx(60, _context));
				if (convertView != null) {
					convertView.setLayoutParams(lp);
					holder.layout = (RelativeLayout)convertView.findViewById(R.id.dpli_layout);
					holder.name = (TextView)convertView.findViewById(R.id.dpli_name);
					holder.temperature = (TextView)convertView.findViewById(R.id.dpli_temperature);
					convertView.setTag(holder);
					
				}
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			// Both branches set a background because a recycled row keeps its old one; position 0
			// becomes transparent, position 1 gets equipment_item_bg, position 2 transparent
			// again.
			if (position%2 == 0) {
				holder.layout.setBackgroundColor(_context.getResources().getColor(R.color.transparent));
			}else {
				holder.layout.setBackgroundResource(R.drawable.equipment_item_bg);
			}
			holder.name.setText(listData.get(position).getmDate());
			// The stored value is cast to float, converted by converAppTemp, formatted by
			// formateFloatDataNew and then joined to the unit string.
			holder.temperature.setText(AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(_context,(float) listData.get(position).getValue()))
					+ AndroidUtil.getUnit(_context));
			
			return convertView;
		}

		 private class ViewHolder{       
       
	        public RelativeLayout layout;
	        public TextView name;
	        public TextView temperature;
		}
	}
