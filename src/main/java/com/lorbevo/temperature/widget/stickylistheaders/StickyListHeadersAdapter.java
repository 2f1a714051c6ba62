package com.lorbevo.temperature.widget.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Implement this interface to use the StickyListHeadersListView 
 * 
 */
public interface StickyListHeadersAdapter extends ListAdapter {

	/**
	 * 获取对应于列表中给定位置的项，的headerid
	 * 
	 * @param position
	 *            列表中的位置
	 * @return headerid
	 */
	long getHeaderId(int position);

	/**
	 * Get a View that displays the header data at the specified
	 * position in the set.
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);
}
