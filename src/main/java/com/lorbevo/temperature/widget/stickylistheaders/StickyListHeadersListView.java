package com.lorbevo.temperature.widget.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose rows are grouped under section headers. The first row of each section shows its
 * header above it, and the header of the topmost visible section stays drawn at the top of the
 * list. Positions are the adapter's own, so getItemAtPosition and item clicks need no mapping.
 */
public class StickyListHeadersListView extends ListView {

	private StickyListHeadersAdapter adapter;
	/**
	 * The header drawn at the top, reused for every section.
	 */
	private View stickyHeader;

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Takes a StickyListHeadersAdapter; its data changes reach the list through the wrapper.
	 */
	@Override
	public void setAdapter(ListAdapter listAdapter) {
		adapter = (StickyListHeadersAdapter) listAdapter;
		stickyHeader = null;
		super.setAdapter(adapter == null ? null : new WrapperAdapter());
	}

	/**
	 * A row starts a section when its header ID differs from the row above.
	 */
	private boolean startsSection(int position) {
		return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int first = getFirstVisiblePosition();
		if (adapter == null || getChildCount() == 0 || first >= adapter.getCount()) {
			return;
		}
		stickyHeader = adapter.getHeaderView(first, stickyHeader, this);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		stickyHeader.layout(0, 0, width, stickyHeader.getMeasuredHeight());
		// The next section's header pushes the sticky one up as it reaches the top.
		int offset = 0;
		if (getChildCount() > 1 && first + 1 < adapter.getCount() && startsSection(first + 1)) {
			offset = Math.min(0, getChildAt(1).getTop() - stickyHeader.getMeasuredHeight());
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		stickyHeader.draw(canvas);
		canvas.restore();
	}

	/**
	 * Puts the header view above the first row of each section.
	 */
	private class WrapperAdapter extends BaseAdapter {

		WrapperAdapter() {
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(LinearLayout.VERTICAL);
			if (startsSection(position)) {
				row.addView(adapter.getHeaderView(position, null, row));
			}
			row.addView(adapter.getView(position, null, row));
			return row;
		}
	}
}
