package com.lorbevo.temperature.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts, notice dialogs and the font of the reading displays.
 */
public class UIUtil {

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		toast(context, text);
	}

	/**
	 * A notice with one button that closes it.
	 */
	public static void showDialog(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Readings and times are shown in a fixed-width face, so the digits do not shift as they change.
	 */
	public static void setFontStyle(Context context, TextView textView) {
		textView.setTypeface(Typeface.MONOSPACE);
	}
}
