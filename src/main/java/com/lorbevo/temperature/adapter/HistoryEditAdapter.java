/*
 * Feeds an editable history ListView of Record rows showing a thumbnail, name, converted max and
 * min and the count of DataDetail entries stored for the record. Each row has a two-state delete
 * control: tapping the delete icon rotates it and turns the right button into a delete button, and
 * tapping the icon again restores it. Deleting goes through RecordDAO and then calls the static
 * HistoryEditActivity.initData; the adapter does not remove the record from its own list.
 * ViewHolder.position tracks which record a row shows, so recycled rows are disarmed and deletes
 * hit the right record.
 */
package com.lorbevo.temperature.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.activity.HistoryEditActivity;
import com.lorbevo.temperature.dao.DataDetailDAO;
import com.lorbevo.temperature.dao.RecordDAO;
import com.lorbevo.temperature.imageCache.LocalImageLoader;
import com.lorbevo.temperature.model.DataDetail;
import com.lorbevo.temperature.model.Record;
import com.lorbevo.temperature.util.AndroidUtil;

import java.util.List;

public class HistoryEditAdapter extends BaseAdapter{
	
	private LayoutInflater _inflater      = null;
	private List<Record> listData = null;
	/**
	 * A single loader serves thumbnails for all rows.
	 */
	private LocalImageLoader lccalLoader = new LocalImageLoader();
	private Activity activity;
	public HistoryEditAdapter(Activity context, List<Record> listHistory) {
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
		return null;
	}
	
	@Override
	public long getItemId(int arg0) {
		return arg0;    
	}
	
	/**
	 * The row listeners are created once per inflated view, so they must not capture this
	 * position; they read rowHolder.position instead.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView==null) {
			holder = new ViewHolder();
			convertView = _inflater.inflate(R.layout.history_edit_item, null);  

			if (convertView != null) {
				// Final copy of the holder, so the listeners below can read the row's current
				// position when they are clicked.
				final ViewHolder rowHolder = holder;
				final ImageButton deleteIcon = (ImageButton)convertView.findViewById(R.id.historyListItemDeleteIcon);
				final Button rightButton = (Button)convertView.findViewById(R.id.historyListItemIcon);
				deleteIcon.setOnClickListener(new View.OnClickListener() {
					// When true, the next tap arms delete: it rotates the icon and turns the right
					// button into delete. When false, the next tap restores the arrow look and disarms delete.
					boolean flag = true;
					@Override
					public void onClick(View arg0) {
						if (flag) {
							flag = false;
							// Rotata turns the icon from 0 to 90 degrees around its center over
							// 100 ms.
							Rotata(deleteIcon);
							rightButton.setBackgroundResource(R.drawable.bg_delete);
							rightButton.setText(R.string.history_delete);
							rightButton.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									// A new RecordDAO is made for each delete click, using the
									// adapter's activity.
									RecordDAO dao = new RecordDAO(activity);
									// the row may have been recycled, so use the position it shows now
									dao.deleteRecord(listData.get(rowHolder.position).getRecordID());
									// Refreshing the list after the delete is left to
									// HistoryEditActivity.initData, since listData is not changed
									// here.
									HistoryEditActivity.initData();
								}
							});
						}else {
							flag = true;
							// RotataBack uses zero duration, so the icon snaps back to 0 degrees
							// instead of animating.
							RotataBack(deleteIcon);
							rightButton.setBackgroundResource(R.drawable.gray_arrow);
							rightButton.setText("");
							// Removing the listener makes hasOnClickListeners false, which the
							// recycling check in getView uses to tell armed rows from idle ones.
							rightButton.setOnClickListener(null);
						}
						
					}
				});
				holder.img = (ImageView)convertView.findViewById(R.id.historyListItemImg);
				holder.name = (TextView)convertView.findViewById(R.id.historyListItemName);
				holder.max = (TextView)convertView.findViewById(R.id.historyListItemMax);
				holder.min = (TextView)convertView.findViewById(R.id.historyListItemMin);
				holder.historyListsize = (TextView)convertView.findViewById(R.id.historyListsize);
				convertView.setTag(holder);
			}
		}else {
			holder = (ViewHolder)convertView.getTag();
			// A row armed for delete that is recycled for another record is disarmed first.
			if (holder.position != position && convertView.findViewById(R.id.historyListItemIcon).hasOnClickListeners()) {
				// performClick goes through the icon's own listener, so its flag, look and right
				// button are all reset together.
				convertView.findViewById(R.id.historyListItemDeleteIcon).performClick();
			}
		}
		// This is set after the recycling check, which needs the old position to detect that the
		// row now shows another record.
		holder.position = position;
		
		// The thumbnail is sized 60 dp square in pixels, with the image_add bitmap decoded on each
		// call and passed along to DisplayImage.
		int len = AndroidUtil.dpToPx(60, activity);
		Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.image_add);
		lccalLoader.DisplayImage(listData.get(position).getImageName(), len, len, holder.img,bmp);
		holder.name.setText(listData.get(position).getRecordName());
		holder.max.setText(String.valueOf(AndroidUtil.converAppTemp(activity, (float)listData.get(position).getMaxValue())));
		holder.min.setText(String.valueOf(AndroidUtil.converAppTemp(activity, (float)listData.get(position).getMinValue())));
		// Every getView loads all DataDetail entries for the record just to count them; a record
		// with 3 entries shows "3".
		DataDetailDAO dao = new DataDetailDAO(activity);
		List<DataDetail> details = dao.findAllByRecordID(listData.get(position).getRecordID());
		holder.historyListsize.setText(String.valueOf(details.size()));
	
		return convertView;
	}
	/**
	 * AnimationSet(true) makes its children share one interpolator; the pivot 0.5f, 0.5f relative
	 * to self is the view's center.
	 */
	public void Rotata(View object){
		AnimationSet animationSet = new AnimationSet(true);
		RotateAnimation rotateAnimation = new RotateAnimation(
		        0, 90, 
		        Animation.RELATIVE_TO_SELF, 0.5f, 
		        Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(100);
		animationSet.addAnimation(rotateAnimation);
		object.startAnimation(animationSet);
		// setFillAfter(true) asks for the end angle of 90 degrees to stay drawn after the
		// animation ends, keeping the armed look.
		animationSet.setFillAfter(true); 
	}
	/**
	 * The reverse of Rotata: it turns the icon from 90 back to 0 degrees around its center, and
	 * its zero duration makes the change immediate.
	 */
	public void RotataBack(View object){
		AnimationSet animationSet = new AnimationSet(true);
		RotateAnimation rotateAnimation = new RotateAnimation(
		        90, 0, 
		        Animation.RELATIVE_TO_SELF, 0.5f, 
		        Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(0);
		animationSet.addAnimation(rotateAnimation);
		object.startAnimation(animationSet);
		animationSet.setFillAfter(true); 
	}
	 /**
	  * Row views cached in the view tag, plus the list index of the record the row currently
	  * shows.
	  */
	 private class ViewHolder{       
        ImageView img;
        TextView name;
        TextView max;
        TextView min;
        public TextView historyListsize;
        /**
         * Rewritten on every getView; the delete listener reads it at click time to pick the
         * record to delete.
         */
        int position;
	}
}
