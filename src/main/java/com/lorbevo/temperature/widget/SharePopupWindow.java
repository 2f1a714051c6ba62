/*
 * Builds a popup at the bottom of the screen from the popup_share layout, showing the message with
 * a send and a cancel button. Send closes the popup and opens the system chooser with a plain-text
 * share of the message, adding the named file of the export folder as a stream when a file name
 * was given. The activity, message and file name are fixed at construction, and each
 * showSharePopupWindow call builds a new popup.
 */
package com.lorbevo.temperature.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.util.AppConfig;
import com.lorbevo.temperature.util.FileUtil;

import java.io.File;

/**
 * A popup at the bottom of the screen that shares a message, with an exported file of the export
 * folder attached when one is named, through the apps that the user picks.
 */
public class SharePopupWindow {

	private Activity activity;
	private String message;
	private String fileName;

	public SharePopupWindow(Activity activity, String message) {
		// A null file name makes share send the text alone.
		this(activity, message, null);
	}

	public SharePopupWindow(Activity activity, String message, String fileName) {
		this.activity = activity;
		this.message = message;
		this.fileName = fileName;
	}

	public void showSharePopupWindow() {
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_share, null);
		final PopupWindow popWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable and having a background drawable lets a touch outside or the back key
		// close the popup.
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.popup_bg));
		popWindow.setAnimationStyle(R.style.popup_in_out);
		((TextView) view.findViewById(R.id.share_message)).setText(message);
		view.findViewById(R.id.share_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				share();
			}
		});
		view.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		popWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	private void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		if (fileName != null) {
			// getSavePath creates the export folder when absent and ends with a slash, so the name
			// joins it directly.
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(
					FileUtil.getSavePath(AppConfig.EXPORT_PATH), fileName)));
		}
		activity.startActivity(Intent.createChooser(intent,
				activity.getString(R.string.share)));
	}
}
