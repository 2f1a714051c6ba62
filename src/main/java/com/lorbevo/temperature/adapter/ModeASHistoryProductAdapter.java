/*
 * Expandable list adapter in which each group is a product name and its children are that
 * product's records. listProductName and listRecord are parallel lists: group i's children are
 * listRecord.get(i), so both lists need the same length. A group row shows the product name. A
 * child row shows the record's image or a placeholder, its name, its date, its pass ratio as a
 * percentage, and its product name. Group and child views each reuse the holder stored in a
 * recycled view's tag.
 */
package com.lorbevo.temperature.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.imageCache.LocalImageLoader;
import com.lorbevo.temperature.model.Record;
import com.lorbevo.temperature.util.AndroidUtil;

import java.util.List;

public class ModeASHistoryProductAdapter extends BaseExpandableListAdapter{
	private Context mContext = null;	
	private List<String> listProductName = null;
	/**
	 * The outer index matches listProductName; each inner list holds the records shown under that
	 * group.
	 */
	private List<List<Record>> listRecord = null;
	private LocalImageLoader lccalLoader = new LocalImageLoader();
	private LayoutInflater inflater;
	/**
	 * 60dp in pixels, computed once in the constructor and used as the image width and height.
	 */
	int len;
	public ModeASHistoryProductAdapter(Context context, List<String> listProductName,
			List<List<Record>> listRecord) {
		this.mContext = context;
		this.listProductName = listProductName;
		this.listRecord = listRecord;
		this.inflater = LayoutInflater.from(mContext);
		len = AndroidUtil.dpToPx(60, mContext);
	}


	@Override
	public boolean areAllItemsEnabled() {
		// False tells the list that not every item is enabled, so it asks about each item instead
		// of assuming all are enabled.
		return false;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return listRecord.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is only the child position, so children in different groups share ids;
		// hasStableIds returns false to match.
		return childPosition;
	}
	
	public static class ViewHolderChild {
        public ImageView icon;
        public TextView recordName;
        public TextView dateTime;
        public TextView pass;
        public TextView productName;
    }

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ViewHolderChild holder;
		if(convertView == null){
			holder = new ViewHolderChild();
			convertView = inflater.inflate(R.layout.mode_as_product_child_item, null);
			holder.icon = (ImageView)convertView.findViewById(R.id.mahli_icon);
			holder.recordName = (TextView)convertView.findViewById(R.id.mahli_name);
			holder.dateTime = (TextView)convertView.findViewById(R.id.mahli_time);
			holder.pass = (TextView)convertView.findViewById(R.id.mahli_pass_ratio);
			holder.productName = (TextView)convertView.findViewById(R.id.mahli_product_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolderChild)convertView.getTag();
		}
		
		// A null or empty image name shows the placeholder; setting it explicitly also clears any
		// image left over from a recycled view.
		if(listRecord.get(groupPosition).get(childPosition).getImageName()!= null && !"".equals(listRecord.get(groupPosition).get(childPosition).getImageName()))
        {
			lccalLoader.DisplayImage(listRecord.get(groupPosition).get(childPosition).getImageName(), len, len, holder.icon);
        }
        else
            holder.icon.setImageResource(R.drawable.image_add);
		
		holder.recordName.setText(listRecord.get(groupPosition).get(childPosition).getRecordName());
		holder.dateTime.setText(listRecord.get(groupPosition).get(childPosition).getmDate());
		// The pass ratio is stored as a String and parsed with Float.parseFloat, so a non-numeric
		// value throws NumberFormatException. A valid value is shown formatted with "%" appended.
		holder.pass.setText(AndroidUtil.formateFloatDataNew(Float.parseFloat(listRecord.get(groupPosition).get(childPosition).getPassRatio()))+"%");
		holder.productName.setText(listRecord.get(groupPosition).get(childPosition).getProductName());
		// Ratios under 60 are coloured red; exactly 60 is not. Others get the row's text colour back.
		if(Float.parseFloat(listRecord.get(groupPosition).get(childPosition).getPassRatio())<60){
			holder.pass.setTextColor(mContext.getResources().getColor(R.color.red));
		} else {
			holder.pass.setTextColor(mContext.getResources().getColor(R.color.base_text));
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return listRecord.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listProductName.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return listProductName.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	public static class ViewHolderGroup {
        public TextView productName;
    }

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		ViewHolderGroup holder;
		if(convertView == null){
			holder = new ViewHolderGroup();
			convertView = inflater.inflate(R.layout.mode_as_product_parent_item, null);
			holder.productName = (TextView)convertView.findViewById(R.id.productName);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolderGroup)convertView.getTag();
		}
		
		holder.productName.setText(listProductName.get(groupPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are selectable, so child clicks reach the list's child click listener.
		return true;
	}
	
	@Override
	public boolean isEmpty() {
		// Reports non-empty even with no groups, so the list never switches to an empty view based
		// on this adapter.
		return false;
	}

	/**
	 * Expanding and collapsing groups need no adapter-side state.
	 */
	@Override
	public void onGroupCollapsed(int groupPosition) {
		
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		
	}
	
	@Override
	public boolean hasStableIds() {
		return false;
	}

}
