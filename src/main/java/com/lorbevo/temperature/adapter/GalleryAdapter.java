/*
 * Binds a list of Pic items to gallery tiles. Each tile is inflated once and then reused, and a
 * LocalImageLoader fills its rounded image view from the picture's path at a 67dp square target
 * size.
 */
package com.lorbevo.temperature.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.imageCache.LocalImageLoader;
import com.lorbevo.temperature.model.Pic;
import com.lorbevo.temperature.util.AndroidUtil;
import com.lorbevo.temperature.widget.RoundAngleImageView;

import java.util.List;

public class GalleryAdapter extends ArrayAdapter<Pic> {
    LocalImageLoader laImageLoader;
    Context context;
    LayoutInflater inflater;

    public GalleryAdapter(Context context, List<Pic> objects) {
        // Resource id 0 is passed because getView inflates its own layout rather than letting
        // ArrayAdapter do it.
        super(context, 0, objects);
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        laImageLoader = new LocalImageLoader();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.listcontent_galery_item, null);
        }
        RoundAngleImageView imageView = (RoundAngleImageView) v
                .findViewById(R.id.img_item);
        Pic pic = getItem(position);
        // A Pic with no path gets no DisplayImage call. Otherwise the loader is asked for a bitmap
        // 67dp by 67dp, converted to pixels for the current screen.
        if (pic.getPicPathString() != null) {
            laImageLoader.DisplayImage(pic.getPicPathString(),
                    AndroidUtil.dpToPx(67, context),
                    AndroidUtil.dpToPx(67, context), imageView);
        }
        return v;
    }
}
