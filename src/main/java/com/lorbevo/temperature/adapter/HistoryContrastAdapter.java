/*
 * Feeds a comparison ListView of Record rows, each showing a colored dot, the record name, its
 * current temperature text and labeled converted max and min values. getView reuses rows through a
 * ViewHolder in the view tag, and the adapter keeps the activity's Resources to build those
 * labels. getItem returns null, so callers map positions to their own list.
 */
package com.lorbevo.temperature.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.model.Record;
import com.lorbevo.temperature.util.AndroidUtil;

import java.util.List;

public class HistoryContrastAdapter extends BaseAdapter{
	
	private LayoutInflater _inflater      = null;
	private List<Record> listData = null;
	private Activity activity;
	private Resources res;
	public HistoryContrastAdapter(Activity context, List<Record> listHistory) {
		this.activity = context;
		this._inflater        = LayoutInflater.from(context);
		listData = listHistory;
		// Resources are fetched once here and reused for the max and min labels on every row.
		res = activity.getResources();
	}
	
	@Override
	public int getCount() {
		return listData.size();
	}
	
	@Override
	public Object getItem(int arg0) {
		// Always null; the record for a row has to be read from the caller's list.
		return null;
	}
	
	@Override
	public long getItemId(int arg0) {
		return arg0;    
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView==null) {
			holder = new ViewHolder();
			convertView = _inflater.inflate(R.layout.history_contrast_item, null);  

			if (convertView != null) {
				holder.img = (ImageView)convertView.findViewById(R.id.hc_iv);
				holder.name = (TextView)convertView.findViewById(R.id.hc_name);
				holder.current = (TextView)convertView.findViewById(R.id.hc_tem);
				holder.max = (TextView)convertView.findViewById(R.id.hc_max);
				holder.min = (TextView)convertView.findViewById(R.id.hc_min);
				convertView.setTag(holder);
			}
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		// The dot color comes from getColorId(position), so it depends on the row index, not on
		// the record; drawCirclePoint is called with that color and 5.
		holder.img.setImageBitmap(AndroidUtil.drawCirclePoint(AndroidUtil.getColorId(position), 5));
		holder.name.setText(listData.get(position).getRecordName());
		// The current temperature is shown as the record's stored text, without the unit
		// conversion used for max and min.
		holder.current.setText(listData.get(position).getCurrentTemp());
		// The label is the localized max string, a space and the converted value, with no
		// rounding.
		holder.max.setText(res.getString(R.string.max)+" "+String.valueOf(AndroidUtil.converAppTemp(activity, (float)listData.get(position).getMaxValue())));
		holder.min.setText(res.getString(R.string.min)+" "+String.valueOf(AndroidUtil.converAppTemp(activity, (float)listData.get(position).getMinValue())));

		return convertView;
	}

	 private class ViewHolder{       
       public TextView name;
       public ImageView img;
       public TextView current;
       public TextView max;
       public TextView min;
	}
}
