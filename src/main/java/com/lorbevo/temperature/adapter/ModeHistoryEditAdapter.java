/*
 * Shows saved records as editable rows with a two-tap delete. Each row view is inflated once,
 * given its delete listener, and reused through a ViewHolder kept in its tag. The holder carries
 * the position the row currently shows and whether deletion is armed. Arming gives the right
 * button a delete handler that removes the record through RecordDAO, drops it from the list and
 * refreshes. Every bind first disarms a reused armed row, then fills the thumbnail, the name, and
 * the maximum and minimum temperatures in the app's unit.
 */
package com.lorbevo.temperature.adapter;

import android.app.Activity;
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
import com.lorbevo.temperature.dao.RecordDAO;
import com.lorbevo.temperature.imageCache.LocalImageLoader;
import com.lorbevo.temperature.model.Record;
import com.lorbevo.temperature.util.AndroidUtil;

import java.util.List;

public class ModeHistoryEditAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater _inflater = null;
    /**
     * Holds the caller's list itself, so a deletion removes the element from that same list.
     */
    private List<Record> listData = null;
    private LocalImageLoader lccalLoader = new LocalImageLoader();
    /**
     * Thumbnail edge length: 60dp converted to pixels once for this activity, and used as both
     * width and height of each loaded image.
     */
    int len;

    public ModeHistoryEditAdapter(Activity c, List<Record> listHistory) {
        _inflater = LayoutInflater.from(c);
        listData = listHistory;
        activity = c;
        len = AndroidUtil.dpToPx(60, activity);
    }

    public int getCount() {
        return listData.size();
    }

    /**
     * Returns null for every position; getView and the delete handler read listData directly.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position1, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = _inflater.inflate(R.layout.history_edit_item, null);
            if (convertView != null) {
                // The listeners below are created once per inflated row and keep this holder, so
                // they see later rebinds through its position and armed fields.
                final ViewHolder rowHolder = holder;
                final Button rightIcon = (Button) convertView
                        .findViewById(R.id.historyListItemIcon);
                final ImageButton deleteIcon = (ImageButton) convertView
                        .findViewById(R.id.historyListItemDeleteIcon);
                // Listeners are attached only when a row is inflated; the holder keeps the row
                // view's armed state, which a rebind clears.
                holder.deleteIcon = deleteIcon;
                deleteIcon.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // The first tap arms deletion: the icon turns 90 degrees and the right
                        // button gets the delete background and handler. The next tap rotates the
                        // icon back and restores the arrow background without the handler.
                        if (!rowHolder.armed) {
                            rowHolder.armed = true;
                            Rotata(deleteIcon);// 执行动画效果
                            rightIcon.setBackgroundResource(R.drawable.button_detele0);
                            rightIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 删除记录的操作
                                    RecordDAO rDao = new RecordDAO(activity);
                                    // the row view may have been recycled, so use the position it currently shows
                                    int currentPosition = rowHolder.position;

                                    // A result of -1 from deleteRecord leaves the list and the
                                    // display untouched. Any other result removes the entry at
                                    // that index, shifting later records down by one before the
                                    // list is redrawn.
                                    if (rDao
                                            .deleteRecord(listData.get(currentPosition)
                                                    .getRecordID()) != -1) {
                                        listData.remove(currentPosition);
                                        notifyDataSetChanged();
                                    }

                                }
                            });

                        } else {
                            rowHolder.armed = false;
                            RotataBack(deleteIcon);// 执行逆动画效果
                            rightIcon
                                    .setBackgroundResource(R.drawable.gray_arrow);
                            rightIcon.setOnClickListener(null);
                        }
                    }
                });
                holder.img = (ImageView) convertView
                        .findViewById(R.id.historyListItemImg);
                holder.name = (TextView) convertView
                        .findViewById(R.id.historyListItemName);
                holder.max = (TextView) convertView
                        .findViewById(R.id.historyListItemMax);
                holder.min = (TextView) convertView
                        .findViewById(R.id.historyListItemMin);
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Recorded on every bind, recycled or not, so the delete handler acts on the record the
        // row shows at the moment of the tap.
        holder.position = position1;
        // a row view armed for the record it showed is disarmed before it shows another
        if (holder.armed) {
            // callOnClick runs the icon's listener, whose armed branch turns the icon back,
            // restores the arrow and removes the delete handler.
            holder.deleteIcon.callOnClick();
        }

        // A null or empty image name shows the add-image placeholder, which also replaces any
        // thumbnail left from a reused row.
        if (listData.get(position1).getImageName() != null
                && !"".equals(listData.get(position1).getImageName())) {
            lccalLoader.DisplayImage(listData.get(position1).getImageName(),
                    len, len, holder.img);
        } else {
            holder.img.setImageResource(R.drawable.image_add);
        }

        holder.name.setText(listData.get(position1).getRecordName());
        // The stored value is cast to float, converted by converAppTemp and formatted, then
        // followed by the unit text from getUnit.
        holder.max.setText(AndroidUtil.formateFloatDataNew(AndroidUtil
                .converAppTemp(activity, (float) listData.get(position1)
                        .getMaxValue())) + AndroidUtil.getUnit(activity));
        holder.min.setText(AndroidUtil.formateFloatDataNew(AndroidUtil
                .converAppTemp(activity, (float) listData.get(position1)
                        .getMinValue())) + AndroidUtil.getUnit(activity));
        return convertView;
    }

    // 记录项
    private class ViewHolder {
        public ImageView img;
        public TextView name;
        public TextView max;
        public TextView min;
        public int position;
        public ImageButton deleteIcon;
        public boolean armed;
    }

    /**
     * Turns the view 90 degrees about its centre over 100 ms; fill-after keeps it at 90 degrees
     * once the animation ends.
     */
    public void Rotata(View view) {
        AnimationSet set = new AnimationSet(true);
        RotateAnimation rotate = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(100);
        set.addAnimation(rotate);
        view.startAnimation(set);
        set.setFillAfter(true);
    }

    /**
     * Mirrors Rotata, going from 90 back to 0 degrees with zero duration, so the icon returns at
     * once.
     */
    public void RotataBack(View view) {
        AnimationSet set = new AnimationSet(true);
        RotateAnimation rotate = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(0);
        set.addAnimation(rotate);
        view.startAnimation(set);
        set.setFillAfter(true);
    }
}
