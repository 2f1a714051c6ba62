/*
 * Renders history records in one of three row layouts, picked by the category string given at
 * construction: "equipment", "assembly" or "temperature". Each layout has its own holder class,
 * built when a row is inflated and kept in the view's tag. Every layout shows the record name and
 * a thumbnail. Equipment rows add maximum, minimum and date; assembly rows add the first part's
 * product name from RecordPartDAO and a coloured pass ratio; temperature rows add the time.
 * Because the category never changes after construction, a reused view always carries the holder
 * type its method casts to.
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
import com.lorbevo.temperature.dao.RecordPartDAO;
import com.lorbevo.temperature.imageCache.LocalImageLoader;
import com.lorbevo.temperature.model.Record;
import com.lorbevo.temperature.model.RecordPart;
import com.lorbevo.temperature.util.AndroidUtil;

import java.util.List;

public class ModeHistoryListAdapter extends BaseAdapter { // 继承BaseAdapter

    private Activity _context = null;
    private LayoutInflater _inflater = null;
    private List<Record> _listData = null;
    private String _category = "";
    private LocalImageLoader lccalLoader = new LocalImageLoader();
    /**
     * Used only by assembly rows, to look up the parts of each record as it is bound.
     */
    private RecordPartDAO rpDao;
    /**
     * 60dp in pixels; every layout loads thumbnails at this width and height.
     */
    int len;

    public ModeHistoryListAdapter(Activity context, List<Record> listHistory,
                                  String category) {
        _context = context;
        _inflater = LayoutInflater.from(_context);
        _listData = listHistory;
        _category = category;
        rpDao = new RecordPartDAO(_context);
        len = AndroidUtil.dpToPx(60, _context);
    }

    public int getCount() {
        return _listData.size();
    }

    /**
     * Returns null for every position; the init methods read _listData directly.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * The category is compared with equals on each call, so a null category throws here. Any
     * category other than the three known values returns convertView as passed in, without binding
     * it.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (_category.equals("equipment")) { // 设备检查
            convertView = initEQView(convertView, position);

        } else if (_category.equals("assembly")) { // 组装检验
            convertView = initASView(convertView, position);
        } else if (_category.equals("temperature")) { // 温度检验
            convertView = initTEMView(convertView, position);

        }
        return convertView;
    }

    private View initEQView(View convertView, int position) {
        ViewHolderEQ holder = null;
        if (convertView == null) {
            holder = new ViewHolderEQ();
            convertView = _inflater.inflate(R.layout.mode_ep_history_list_item,
                    null);
            if (convertView != null) {

                holder.img = (ImageView) convertView
                        .findViewById(R.id.mehli_icon);
                holder.name = (TextView) convertView
                        .findViewById(R.id.mehli_name);
                holder.max = (TextView) convertView
                        .findViewById(R.id.mehli_max);
                holder.min = (TextView) convertView
                        .findViewById(R.id.mehli_min);
                // The tag holds the holder object itself, so assigning datetime after setTag still
                // reaches the tagged holder.
                convertView.setTag(holder);
                holder.datetime = (TextView) convertView
                        .findViewById(R.id.mehli_datetime);

            }
        } else {
            holder = (ViewHolderEQ) convertView.getTag();
        }

        holder.name.setText(_listData.get(position).getRecordName());
        // Null or empty image names show the add-image placeholder instead of loading a file.
        if (_listData.get(position).getImageName() != null
                && !"".equals(_listData.get(position).getImageName())) {
            lccalLoader.DisplayImage(_listData.get(position).getImageName(),
                    len, len, holder.img);
        } else {
            holder.img.setImageResource(R.drawable.image_add);
        }
        // Maximum and minimum are cast to float, converted to the app's temperature unit and
        // formatted, then suffixed with the unit text.
        holder.max.setText(AndroidUtil.formateFloatDataNew(AndroidUtil
                .converAppTemp(_context, (float) _listData.get(position)
                        .getMaxValue())) + AndroidUtil.getUnit(_context));
        holder.min.setText(AndroidUtil.formateFloatDataNew(AndroidUtil
                .converAppTemp(_context, (float) _listData.get(position)
                        .getMinValue())) + AndroidUtil.getUnit(_context));
        // The date string is shown as stored, without reformatting.
        holder.datetime.setText(_listData.get(position).getmDate());
        return convertView;
    }

    /**
     * Assembly layout: besides the name and thumbnail, it runs a database lookup on each bind and
     * parses the pass ratio string twice.
     */
    private View initASView(View convertView, int position) {
        ViewHolderAS holder = null;
        if (convertView == null) {
            holder = new ViewHolderAS();
            convertView = _inflater.inflate(R.layout.mode_as_history_list_item,
                    null);
            if (convertView != null) {
                holder.img = (ImageView) convertView
                        .findViewById(R.id.mahli_icon);
                holder.name = (TextView) convertView
                        .findViewById(R.id.mahli_name);
                holder.partName = (TextView) convertView
                        .findViewById(R.id.mahli_product_name);
                holder.ratio = (TextView) convertView
                        .findViewById(R.id.mahli_pass_ratio);
                holder.time = (TextView) convertView
                        .findViewById(R.id.mahli_time);
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolderAS) convertView.getTag();
        }

        holder.name.setText(_listData.get(position).getRecordName());
        if (_listData.get(position).getImageName() != null
                && !"".equals(_listData.get(position).getImageName())) {
            lccalLoader.DisplayImage(_listData.get(position).getImageName(),
                    len, len, holder.img);
        } else {
            holder.img.setImageResource(R.drawable.image_add);
        }

        // Queried on each bind. Only the first part's product name is shown, and the field is
        // cleared when the record has no parts.
        List<RecordPart> listRP = rpDao.findByRecordId(_listData.get(position)
                .getRecordID());

        // A null result and an empty list both clear the product name, so a reused row never keeps
        // another record's name.
        if (listRP != null && !listRP.isEmpty()) {
            holder.partName.setText(listRP.get(0).getProductName());
        } else {
            holder.partName.setText("");
        }
        holder.time.setText(_listData.get(position).getmDate());
        // getPassRatio must hold text that Float.parseFloat accepts, such as "85" or "59.5"; null
        // throws a NullPointerException and other text a NumberFormatException. The parsed value
        // is formatted and followed by a percent sign.
        holder.ratio.setText(AndroidUtil.formateFloatDataNew(Float
                .parseFloat(_listData.get(position).getPassRatio()))
                + "%");
        // Ratios below 60 are shown in red; for example "59.5" turns red while "60" does not,
        // and gets the row's text colour back.
        if (Float.parseFloat(_listData.get(position).getPassRatio()) < 60) {
            holder.ratio.setTextColor(_context.getResources().getColor(
                    R.color.red));
        } else {
            // The colour is set on both branches because a reused row may still carry red from a
            // record it showed before.
            holder.ratio.setTextColor(_context.getResources().getColor(
                    R.color.base_text));
        }

        return convertView;
    }

    /**
     * Temperature layout: only the thumbnail, name and time are bound.
     */
    private View initTEMView(View convertView, int position) {
        ViewHolderTEM holder = null;
        if (convertView == null) {
            holder = new ViewHolderTEM();
            convertView = _inflater.inflate(
                    R.layout.mode_tem_history_list_item, null);
            if (convertView != null) {
                holder.img = (ImageView) convertView
                        .findViewById(R.id.mthli_icon);
                holder.name = (TextView) convertView
                        .findViewById(R.id.mthli_name);

                holder.time = (TextView) convertView
                        .findViewById(R.id.mthli_time);
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolderTEM) convertView.getTag();
        }

        holder.name.setText(_listData.get(position).getRecordName());
        if (_listData.get(position).getImageName() != null
                && !"".equals(_listData.get(position).getImageName())) {
            lccalLoader.DisplayImage(_listData.get(position).getImageName(),
                    len, len, holder.img);
        } else {
            holder.img.setImageResource(R.drawable.image_add);
        }

        holder.time.setText(_listData.get(position).getmDate());

        return convertView;
    }

    /**
     * Holder for temperature rows, with no temperature fields of its own.
     */
    private class ViewHolderTEM {
        public ImageView img;
        public TextView name;
        public TextView time;
    }

    /**
     * Holder for assembly rows; partName and ratio are filled only by initASView.
     */
    private class ViewHolderAS {// 组装检验
        public ImageView img;
        public TextView name;
        public TextView partName;
        public TextView time;
        public TextView ratio;
    }

    /**
     * Holder for equipment rows; datetime is assigned after the holder is tagged.
     */
    private class ViewHolderEQ {// 设备检验

        public ImageView img;
        public TextView name;
        public TextView max;
        public TextView min;
        public TextView datetime;
    }
}
