/*
 * Shows a list of DataDetail readings as two-column rows, with the date on the left and the
 * temperature on the right. Rows are inflated once and reused through a ViewHolder kept in each
 * row's tag. AndroidUtil.converAppTempStr turns each value into text in the app's temperature
 * unit.
 */
package com.lorbevo.temperature.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.model.DataDetail;
import com.lorbevo.temperature.util.AndroidUtil;

import java.util.List;

public class TemperatureChartFragmentAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater _inflater = null;
    private List<DataDetail> listData = null;

    public TemperatureChartFragmentAdapter(Activity c,
            List<DataDetail> listTemperature) {
        activity = c;
        _inflater = LayoutInflater.from(activity);
        listData = listTemperature;
    }

    public int getCount() {
        return listData.size();
    }

    /**
     * Returns null for every position; getView reads listData directly.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = _inflater.inflate(
                    R.layout.fragment_temperature_chart_item, null);
            if (convertView != null) {
                // ftciOne gets the date and ftciTwo the converted value.
                holder.key = (TextView) convertView.findViewById(R.id.ftciOne);
                holder.value = (TextView) convertView
                        .findViewById(R.id.ftciTwo);
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The reading is a boxed Double: a null value throws at floatValue below, and the
        // conversion works in float precision.
        Double value = listData.get(position).getValue();

        holder.key.setText(listData.get(position).getmDate());
        holder.value.setText(AndroidUtil
                .converAppTempStr(activity, value.floatValue()));

        return convertView;
    }

    /**
     * View references for one row, created on inflation and reused with it.
     */
    private class ViewHolder {
        public TextView key;
        public TextView value;
    }

}
