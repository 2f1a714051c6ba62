/*
 * Wraps an Android PopupWindow around an inflated layout that holds a title button and a ListView,
 * and shows it anchored above a given view. Callers build it with an Activity, then fill the list
 * through the adapter, listener, header and footer setters before calling showAt. The window
 * starts at wrap-content size, and setWidthAndHeight can override that at any time. dismiss and
 * isShow pass straight through to the same PopupWindow instance.
 */
package com.lorbevo.temperature.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.coleparmer.digisenseconnectirthermometer.R;

/**
 * View的popupWindow
 */
public class PopupMenu {

	/**
	 * Marker value for width and height that means no explicit size has been set, so the window
	 * keeps its wrap-content size.
	 */
	public static final int DEFAULT_INT = -9999;
	private PopupWindow popupWindow;
	private Activity context;
	private Button title;
	private ListView listView;
	private int _width = DEFAULT_INT;
	private int _height = DEFAULT_INT;

	public PopupMenu(final Activity context) {
		this.context = context;

		// 初始化PopuWindow
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.popup_menu, null);
		title = (Button) contentView.findViewById(R.id.popupMenuTitleText);
		listView = (ListView) contentView.findViewById(R.id.listView);
		// The list is made focusable so it can take key and touch focus once the popup itself
		// becomes focusable in showAt.
		listView.setFocusableInTouchMode(true);
		listView.setFocusable(true);
		
		popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// A non-null background lets the PopupWindow handle outside touches and the back key so it
		// can be dismissed.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	public void setWidthAndHeight(int width, int height) {
		this._width = width;
		this._height = height;
		popupWindow.setWidth(_width);
		popupWindow.setHeight(_height);

	}

	public void setAdapter(ListAdapter adapter) {
		if (adapter == null) {
			// A null adapter is rejected here with an explicit message instead of being passed on
			// to the ListView.
			throw new NullPointerException("the adapter is null");
		}
		listView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		listView.setOnItemClickListener(onItemClickListener);
	}

	public void addListHeader(View headerView) {
		listView.addHeaderView(headerView);
	}

	public void addListFooter(View footerView) {
		listView.addFooterView(footerView);
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		this.title.setText(title);
	}

	public void showAt(View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		int x = 0;
		// With BOTTOM gravity the y offset is measured up from the screen bottom, so the popup's
		// bottom edge meets the anchor's top edge. For example, a 1920 px display and an anchor
		// top at 1500 give y = 420.
		int y = context.getWindowManager().getDefaultDisplay().getHeight()
				- location[1];
		popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, x, y);
		// These flags are set after the window is shown, and the update() call below applies them
		// to the visible window.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public boolean isShow() {
		return popupWindow.isShowing();
	}
}
