/*
 * ArrayAdapter over Case objects for a sticky-header list: each row shows the case's name,
 * category, image and update time, and headers group rows by category. A header id is the index of
 * the row's category in headers, which initHeaders fills in first-seen order, so initHeaders must
 * run before getHeaderId can tell categories apart. When setFlag(true) is set, each row shows a
 * delete button. Clicking it rotates the button and turns the arrow into a confirm control;
 * clicking the arrow then deletes the case through CaseDAO, removes it from the adapter and
 * refreshes the list.
 */
package com.lorbevo.temperature.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.dao.CaseDAO;
import com.lorbevo.temperature.imageCache.LocalImageLoader;
import com.lorbevo.temperature.model.Case;
import com.lorbevo.temperature.util.AndroidUtil;
import com.lorbevo.temperature.widget.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

public class MaintainseTimeAdapter extends ArrayAdapter<Case> implements
		StickyListHeadersAdapter {
	private LayoutInflater mInflater;
	/**
	 * Distinct categories in first-seen order; a category's index is its header id. The list is
	 * never cleared, so later initHeaders calls only append categories not yet seen.
	 */
	private List<String> headers = new ArrayList<String>();
	private LocalImageLoader lcLoader;
	private Context context;
	private CaseDAO caDao;
	/**
	 * When true, getView shows each row's delete button and wires up the two-step delete.
	 */
	boolean flag = false;
	
	public MaintainseTimeAdapter(Context context, List<Case> list,
			CaseDAO caDao) {
		super(context, 0, list);
		// The context is cast to Activity, so a non-Activity Context throws ClassCastException
		// here.
		this.context = (Activity) context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.caDao = caDao;
		lcLoader = new LocalImageLoader();
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * Appends each category not already present; for example, categories A, B, A, C give headers
	 * A, B, C with ids 0, 1, 2.
	 */
	public void initHeaders(List<Case> list) {
		for (Case ca : list) {
			if (!headers.contains(ca.getCategory())) {
				headers.add(ca.getCategory());
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so rows are never
		// recycled.
		View parentLayout = mInflater.inflate(R.layout.item_list_m_case, null);
		// For 5 rows the backgrounds run c2, c1, c2, c1, then b2 for the last, even row; for 4
		// rows the last, odd row 3 gets b1. Position 0 is c2 even when it is the only row.
		if (position == 0) {
			parentLayout.setBackgroundResource(R.drawable.bg_list_c2);
		} else if (position % 2 == 0) {
			if (position != getCount() - 1) {
				parentLayout.setBackgroundResource(R.drawable.bg_list_c2);
			} else {
				parentLayout.setBackgroundResource(R.drawable.bg_list_b2);
			}
		} else {
			if (position != getCount() - 1) {
				parentLayout.setBackgroundResource(R.drawable.bg_list_c1);
			} else {
				parentLayout.setBackgroundResource(R.drawable.bg_list_b1);
			}
		}
		// Padding is applied after the background because setting a background drawable can
		// replace the view's padding with the drawable's own.
		parentLayout.setPadding(AndroidUtil.dpToPx(5, getContext()),
				AndroidUtil.dpToPx(10, getContext()),
				AndroidUtil.dpToPx(5, getContext()),
				AndroidUtil.dpToPx(10, getContext()));
		final ImageButton bt_icon_delete_m_case_item = (ImageButton) parentLayout
				.findViewById(R.id.icon_delete_m_case_item);
		final ImageView img_m_case_arrow = (ImageView) parentLayout
				.findViewById(R.id.m_case_arrow);
		TextView child_title = (TextView) parentLayout
				.findViewById(R.id.child_title);
		TextView text_catogery = (TextView) parentLayout
				.findViewById(R.id.text_catogery);
		ImageView catogery_img = (ImageView) parentLayout
				.findViewById(R.id.catogery_img);
		TextView child_update_time = (TextView) parentLayout
				.findViewById(R.id.child_update_time);
		final Case ca = getItem(position);
		child_title.setText(ca.getcName());
		text_catogery.setText(ca.getCategory());
		// The image name is copied into a new String; when it is empty, image loading below is
		// skipped.
		String imageString = new String(ca.getimgHead());

		if (flag) {
			bt_icon_delete_m_case_item.setVisibility(View.VISIBLE);
			bt_icon_delete_m_case_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The first click rotates the delete button to 90 degrees and swaps the arrow
					// for a delete image, so the arrow becomes the confirm button.
					Rotata(bt_icon_delete_m_case_item);
					img_m_case_arrow.setImageResource(R.drawable.button_detele0);
					img_m_case_arrow.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// At confirm time the case at the captured position is deleted from
							// the database and removed from the adapter. The arrow is restored,
							// the button is rotated back and the list is redrawn.
							final Case ca = getItem(position);
							caDao.deleteCase(ca.getCaseID());
							img_m_case_arrow.setImageResource(R.drawable.arrow);
							remove(ca);
							RotataBack(bt_icon_delete_m_case_item);
							notifyDataSetChanged();
						}
					});
				}
			});
		} else {
			bt_icon_delete_m_case_item.setVisibility(View.GONE);
		}

		// With an empty name the ImageView keeps the layout's own image, since every row is newly
		// inflated.
		if (!imageString.equals(""))
			lcLoader.DisplayImage(imageString,
					AndroidUtil.dpToPx(67, context),
					AndroidUtil.dpToPx(67, context), catogery_img);
		
		child_update_time.setText(context.getString(R.string.tx_update) + "   "
				+ ca.getcTime());

		return parentLayout;
	}

	@Override
	public View getHeaderView(int position, View view, ViewGroup viewGroup) {
		final View convertView;

		if (view == null) {
			convertView = mInflater.inflate(R.layout.list_header, viewGroup,
					false);

		} else {
			convertView = view;
		}
		TextView tx_head = (TextView) convertView
				.findViewById(R.id.tx_m_catogary);
		// The header shows the category of the row at this position, and rows with equal header
		// ids share one sticky header.
		Case content = getItem(position);
		String headerText = content.getCategory();
		tx_head.setText(headerText);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		final Case content = getItem(position);
		return getCatalogId(content.getCategory());

	}

	/**
	 * Linear search of headers; a category not in the list returns 0 and so shares the first
	 * category's header id.
	 */
	private long getCatalogId(String catalog) {
		for (int i = 0; i < headers.size(); i++) {
			if (headers.get(i).equals(catalog)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Returns the text before the first comma and logs it; for example, "a,b" gives "a", and a
	 * string without a comma comes back whole.
	 */
	public String convertStrToArray(String str) {
		String[] strArray = str.split(",");
		Log.v("s", strArray[0]);
		return strArray[0];
	}

	/**
	 * Rotates 0 to 90 degrees about the view's centre over 100 ms; fill-after keeps the view
	 * turned once the animation ends.
	 */
	public void Rotata(View v) {
		AnimationSet animationSet = new AnimationSet(true);
		RotateAnimation mrotateAnim = new RotateAnimation(0, 90,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mrotateAnim.setDuration(100);
		animationSet.addAnimation(mrotateAnim);
		v.startAnimation(animationSet);
		animationSet.setFillAfter(true);
	}

	/**
	 * Zero-length rotation from 90 back to 0, which undoes Rotata's turn at once.
	 */
	public void RotataBack(View v) {
		AnimationSet animationSet = new AnimationSet(true);
		RotateAnimation mrotateAnim = new RotateAnimation(90, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mrotateAnim.setDuration(0);
		animationSet.addAnimation(mrotateAnim);
		v.startAnimation(animationSet);
		animationSet.setFillAfter(true);
	}
}
