/*
 * Lists App entries, each with an icon, name and description, in reused rows whose background
 * depends on position. The first row, the last row and the alternating middle rows each get their
 * own drawables. The description comes from the Chinese field when the locale language reports
 * "zh-CN", and from the default field otherwise.
 */
package com.lorbevo.temperature.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.model.App;
import com.lorbevo.temperature.util.AndroidUtil;

import java.util.List;

public class MoreAppAdapter extends ArrayAdapter<App> {

    protected LayoutInflater mInflater;
    private LinearLayout more_appLayout;

    public MoreAppAdapter(Context context, List<App> items) {
        super(context, 0, items);
        mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }
 
    public View getView(int position, View convertView, ViewGroup parent) {     
        if ( convertView == null ) {
            convertView = mInflater.inflate( R.layout.list_item_more_apps_second, null );
        }
        View parentLayout = convertView.findViewById(R.id.parent_layout);
        // Example with five apps: positions 0 to 4 get t, c1, c2, c1, then b2, since the last
        // position is even. With four apps the last position is odd and gets b1, and a single app
        // gets only the top background.
        if (position == 0) {
            parentLayout.setBackgroundResource(R.drawable.bg_list_t);//整个的第一行
        } else {
            if (position % 2 == 0) {
                if(position != getCount()-1) {
                    parentLayout.setBackgroundResource(R.drawable.bg_list_c2);
                } else {
                    parentLayout.setBackgroundResource(R.drawable.bg_list_b2);//整个的最后一行
                }
                
            } else {
                if(position != getCount()-1) {
                    parentLayout.setBackgroundResource(R.drawable.bg_list_c1);
                } else {
                    parentLayout.setBackgroundResource(R.drawable.bg_list_b1);//整个的最后一行
                }
            }
        }
        // Android applies a background drawable's padding to the view, so padding is reset to zero
        // after each background change.
        parentLayout.setPadding(0, 0, 0, 0);
        App item = getItem( position );
             
        ImageView icon = (ImageView) parentLayout.findViewById(R.id.icon);
        // getBitmapRes is used as a background resource, not as the image source.
        icon.setBackgroundResource(item.getBitmapRes());
        
        TextView title = (TextView) parentLayout.findViewById(R.id.child_title);
        title.setText(item.getName());
        
        TextView category = (TextView) parentLayout.findViewById(R.id.child_category);
        
        if(AndroidUtil.getLocaleLanguage().equals("zh-CN")) {
            category.setText(item.getDescriptionCN());
        } else {
            category.setText(item.getDescription());
        }
         
        return convertView;     
    } 
}
