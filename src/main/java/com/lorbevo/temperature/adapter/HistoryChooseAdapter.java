/*
 * Feeds a selection ListView of Record rows, each showing a thumbnail, the record name, converted
 * max and min values and an icon whose selected state mirrors the record's check flag. getView
 * reuses rows through a ViewHolder stored in the view tag and loads thumbnails through one shared
 * LocalImageLoader. getItem returns null, so callers work from positions and their own list.
 */
package com.lorbevo.temperature.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.imageCache.LocalImageLoader;
import com.lorbevo.temperature.model.Record;
import com.lorbevo.temperature.util.AndroidUtil;

import java.util.List;

public class HistoryChooseAdapter extends BaseAdapter{
	
	private LayoutInflater _inflater      = null;
	private List<Record> listData = null;
	/**
	 * One loader serves every row of this adapter.
	 */
	private LocalImageLoader lccalLoader = new LocalImageLoader();
	private Activity activity;
	public HistoryChooseAdapter(Activity context, List<Record> listHistory) {
		this._inflater        = LayoutInflater.from(context);
		listData = listHistory;
		activity = context;
	}
	
	@Override
	public int getCount() {
		return listData.size();
	}
	
	@Override
	public Object getItem(int arg0) {
		// Always null; callers must read the Record from their own list by position.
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
			convertView = _inflater.inflate(R.layout.history_choose_item, null);  

			if (convertView != null) {
				holder.icon = (ImageView)convertView.findViewById(R.id.historyChooseItemIcon);
				holder.img = (ImageView)convertView.findViewById(R.id.historyChooseItemImg);
				holder.name = (TextView)convertView.findViewById(R.id.historyChooseItemName);
				holder.max = (TextView)convertView.findViewById(R.id.historyChooseItemMax);
				holder.min = (TextView)convertView.findViewById(R.id.historyChooseItemMin);
				convertView.setTag(holder);
			}
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Both branches are needed because a recycled row would otherwise keep the previous
		// record's selected state.
		if (listData.get(position).getCheck()) {
			holder.icon.setSelected(true);
		}else {
			holder.icon.setSelected(false);
		}
		
		// The thumbnail size is 60 dp converted to pixels and used for both width and height.
		int len = AndroidUtil.dpToPx(60, activity);
		// The image_add bitmap is decoded on every getView call and handed to DisplayImage
		// together with the size.
		Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.image_add);
		lccalLoader.DisplayImage(listData.get(position).getImageName(), len, len, holder.img,bmp);
		holder.name.setText(listData.get(position).getRecordName());
		// Max and min go through converAppTemp and String.valueOf, with no rounding or unit text
		// added.
		holder.max.setText(String.valueOf(AndroidUtil.converAppTemp(activity, (float)listData.get(position).getMaxValue())));
		holder.min.setText(String.valueOf(AndroidUtil.converAppTemp(activity, (float)listData.get(position).getMinValue())));

		return convertView;
	}

	 private class ViewHolder{       
        public ImageView icon;
        public ImageView img;
        public TextView name;
        public TextView max;
        public TextView min;
	}
}
