/*
 * Binds a list of Record objects into history_list_item rows, one row per record. getView reuses
 * the ViewHolder stored as the tag of a recycled view. It loads the record's image through
 * LocalImageLoader at 60dp square and passes a decoded placeholder bitmap along with it. It shows
 * the record's name and its converted max and min temperatures, and gets the record's detail count
 * by querying DataDetailDAO. The list is kept by reference, so changes made to it elsewhere appear
 * here after the adapter is notified.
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
import com.lorbevo.temperature.dao.DataDetailDAO;
import com.lorbevo.temperature.imageCache.LocalImageLoader;
import com.lorbevo.temperature.model.DataDetail;
import com.lorbevo.temperature.model.Record;
import com.lorbevo.temperature.util.AndroidUtil;

import java.util.List;

public class HistoryListAdapter extends BaseAdapter{
	private Activity activity;
	private LayoutInflater _inflater = null;
	private List<Record> listData = null;
	private LocalImageLoader lccalLoader;
	
	public HistoryListAdapter(Activity context, List<Record> listHistory){		
		lccalLoader = new LocalImageLoader();
		_inflater = LayoutInflater.from(context);
		listData = listHistory;
		activity= context;
	}
	
	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; a row's Record is read from listData by position
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so ids shift when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row inflates the layout and caches its child views in a ViewHolder set as the tag;
		// a recycled row reads that tag back and skips the findViewById calls.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = _inflater.inflate(R.layout.history_list_item, null);
			if(convertView != null)
			{
				holder.img = (ImageView)convertView.findViewById(R.id.historyListItemImg);
				holder.name = (TextView)convertView.findViewById(R.id.historyListItemName);
				holder.max = (TextView)convertView.findViewById(R.id.historyListItemMax);
				holder.min = (TextView)convertView.findViewById(R.id.historyListItemMin);
				holder.historyListsize =  (TextView)convertView.findViewById(R.id.historyListsize);
				convertView.setTag(holder);
			}
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// 60dp converted to pixels for this device, used as both the width and the height of the
		// displayed image.
		int len = AndroidUtil.dpToPx(60, activity);
		// The placeholder bitmap is decoded again on every getView call and handed to DisplayImage
		// with the target size.
		Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.image_add);
		lccalLoader.DisplayImage(listData.get(position).getImageName(), len, len, holder.img, bmp);
		holder.name.setText(listData.get(position).getRecordName());
		// Max and min are cast to float, converted by converAppTemp and shown through
		// String.valueOf, with no unit and no rounding format.
		holder.max.setText(String.valueOf(AndroidUtil.converAppTemp(activity,(float)listData.get(position).getMaxValue())));
		holder.min.setText(String.valueOf(AndroidUtil.converAppTemp(activity,(float)listData.get(position).getMinValue())));
		
		// A DAO is created on each bind, and every DataDetail of the record is loaded only to show
		// how many there are.
		DataDetailDAO dao = new DataDetailDAO(activity);
		List<DataDetail> details = dao.findAllByRecordID(listData.get(position).getRecordID());
		holder.historyListsize.setText(String.valueOf(details.size()));
		return convertView;
	}
	
	private class ViewHolder{
		public ImageView img;
		public TextView name;
		public TextView max;
		public TextView min;
		public TextView historyListsize;
	}

}
