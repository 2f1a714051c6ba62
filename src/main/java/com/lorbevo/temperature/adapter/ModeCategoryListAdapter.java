/*
 * List adapter over ProductTemplate items whose row layout depends on the category string given to
 * the constructor. "equipment" and "temperature" use the common item layout with image, name and
 * last update time; "temperature" also recolours the name. "assembly" uses its own layout, showing
 * image, name, and the max and min temperatures and emissivity from the product's Setting. Each
 * layout has its own holder class, stored as the row tag. Settings are read through SettingDAO on
 * every assembly-row bind.
 */
package com.lorbevo.temperature.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.dao.SettingDAO;
import com.lorbevo.temperature.imageCache.LocalImageLoader;
import com.lorbevo.temperature.model.ProductTemplate;
import com.lorbevo.temperature.model.Setting;
import com.lorbevo.temperature.util.AndroidUtil;

import java.util.List;

public class ModeCategoryListAdapter extends BaseAdapter{
	private Activity _context = null;
	private LayoutInflater _inflater = null;
	private List<ProductTemplate> _listData = null;
	/**
	 * Fixed for the adapter's lifetime; it picks which init method builds every row.
	 */
	private String _category = "";
	private SettingDAO settingDao = null;
	/**
	 * Holds the Setting of the most recently bound assembly row; it is used only inside
	 * initASView.
	 */
	private Setting setting = null;
	private LocalImageLoader lccalLoader = new LocalImageLoader();
	int len;
	public ModeCategoryListAdapter(Activity context, List<ProductTemplate> listData, String category){
		_context = context;
		_inflater = LayoutInflater.from(_context);
		_listData = listData;	
		_category = category;
		settingDao = new SettingDAO(_context);
		len = AndroidUtil.dpToPx(60, _context);
	}
	
	@Override
	public int getCount() {
		return _listData.size();
	}

	@Override
	public Object getItem(int position) {
		return _listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// For any other category string, convertView is returned as passed in, which is null for a
		// row that has not been created yet.
		if(_category.equals("equipment")){
			convertView = initEQView(convertView, position);			
		}else if(_category.equals("assembly")){
			convertView = initASView(convertView, position);
		}else if(_category.equals("temperature")){
			convertView = initTEMView(convertView, position);
		}
		return convertView;
	}
	
	private class ViewHolderEQ {
		public ImageView img;
		public TextView name;
		public TextView time;
	}
	
	/**
	 * The common layout is inflated once per row and its title, time and image views are cached in
	 * the tag. A recycled view's tag is cast to ViewHolderEQ, which holds because one adapter only
	 * ever builds one kind of row.
	 */
	private View initEQView(View convertView, int position){
		ViewHolderEQ holder = null;
		if(convertView == null){
			holder = new ViewHolderEQ();
			convertView = _inflater.inflate(R.layout.mode_category_list_common_item, null);
			if(convertView != null)
			{
				holder.name = (TextView)convertView.findViewById(R.id.modeCategoryListItemTitle);
				holder.time = (TextView)convertView.findViewById(R.id.modeCategoryListItemTime);
				holder.img = (ImageView)convertView.findViewById(R.id.modeCategoryListItemImg);
				convertView.setTag(holder);
			}
		} else {
			holder = (ViewHolderEQ)convertView.getTag();
		}
		
		holder.name.setText(_listData.get(position).getProductName());
				
		// A null or empty image name shows the placeholder, which also replaces an image left over
		// from a recycled row.
		if(_listData.get(position).getImageName()!= null && !"".equals(_listData.get(position).getImageName()))
        {
			lccalLoader.DisplayImage(_listData.get(position).getImageName(), len, len, holder.img);
        }
        else
            holder.img.setImageResource(R.drawable.image_add);
		holder.time.setText(_listData.get(position).getLastUpdate());
		return convertView;
	}
	
	private class ViewHolderAS{
		public ImageView img;
		public TextView name;
		public TextView max;
		public TextView min;
		public TextView emissivity;		
	}
	
	/**
	 * Assembly rows use their own layout and holder, since they show temperature limits and
	 * emissivity rather than an update time.
	 */
	private View initASView(View convertView, int position){
		ViewHolderAS holder = null;
		if(convertView == null){
			holder = new ViewHolderAS();
			convertView = _inflater.inflate(R.layout.mode_category_list_as_item, null);
			if(convertView != null)
			{
				holder.img = (ImageView)convertView.findViewById(R.id.mclai_icon);
				holder.name = (TextView)convertView.findViewById(R.id.mclai_name);
				holder.max = (TextView)convertView.findViewById(R.id.mclai_max);
				holder.min = (TextView)convertView.findViewById(R.id.mclai_min);
				holder.emissivity = (TextView)convertView.findViewById(R.id.mclai_emissivity);
				convertView.setTag(holder);
			}
		} else {
			holder = (ViewHolderAS)convertView.getTag();
		}
		
		holder.name.setText(_listData.get(position).getProductName());
		if(_listData.get(position).getImageName()!= null && !"".equals(_listData.get(position).getImageName()))
        {
			lccalLoader.DisplayImage(_listData.get(position).getImageName(), len, len, holder.img);
        }
        else
            holder.img.setImageResource(R.drawable.image_add);
		
		// One settings lookup per bind, keyed by the product ID. When it returns null, max, min
		// and emissivity are left as they are, so a recycled row keeps the values of the row it
		// last showed.
		setting = settingDao.findSetting(_listData.get(position).getProductID());
		if(setting!=null){
			// Each stored limit passes through converAppTemp and then formateFloatDataNew, and the
			// unit text from getUnit is appended.
			holder.max.setText(AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(_context, setting.getMaxTemp()))+AndroidUtil.getUnit(_context));
			holder.min.setText(AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(_context, setting.getMinTemp()))+AndroidUtil.getUnit(_context));
			// Emissivity is shown in its default string form by concatenating it with an empty
			// string.
			holder.emissivity.setText(setting.getEmissivity() + "");
		}
		
		return convertView;
	}
	
	private class ViewHolderTEM{
		public ImageView img;
		public TextView name;
		public TextView time;
	}
	
	/**
	 * Uses the same layout and views as the equipment row; only the colour of the name text
	 * differs.
	 */
	private View initTEMView(View convertView, int position){
		ViewHolderTEM holder = null;
		if(convertView == null){
			holder = new ViewHolderTEM();
			convertView = _inflater.inflate(R.layout.mode_category_list_common_item, null);
			if(convertView != null)
			{
				holder.name = (TextView)convertView.findViewById(R.id.modeCategoryListItemTitle);
				holder.time = (TextView)convertView.findViewById(R.id.modeCategoryListItemTime);
				holder.img = (ImageView)convertView.findViewById(R.id.modeCategoryListItemImg);
				convertView.setTag(holder);
			}
		} else {
			holder = (ViewHolderTEM)convertView.getTag();
		}
		
		holder.name.setText(_listData.get(position).getProductName());
		// The name colour is set on every bind, and the row is never shared with another category
		// in this adapter, so it needs no reset.
		holder.name.setTextColor(_context.getResources().getColor(R.color.mode_temperature_text_color));
		if(_listData.get(position).getImageName()!= null && !"".equals(_listData.get(position).getImageName()))
        {
			lccalLoader.DisplayImage(_listData.get(position).getImageName(), len, len, holder.img);
        }
        else
            holder.img.setImageResource(R.drawable.image_add);
		holder.time.setText(_listData.get(position).getLastUpdate());
		return convertView;
	}
}
