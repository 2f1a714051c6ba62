package com.lorbevo.temperature.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.TypedValue;

import com.lorbevo.temperature.service.SettingService;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;

import com.lorbevo.temperature.service.RingtoneService;

import java.util.List;

/**
 * Helpers shared by the screens. Every stored temperature is in °C; the app unit is the one that
 * SettingService keeps (0 = °C, 1 = °F).
 */
public class AndroidUtil {

	/**
	 * The language of the device, with its country where it has one, e.g. "zh-CN" or "en-US".
	 */
	public static String getLocaleLanguage() {
		Locale locale = Locale.getDefault();
		String country = locale.getCountry();
		return country.length() == 0 ? locale.getLanguage() : locale.getLanguage() + "-" + country;
	}

	public static String getDateTimeFormat(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/**
	 * The day of a stored "yyyy-MM-dd HH:mm:ss" time; null when it is no date.
	 */
	public static Date formateStrToDate1(String time) {
		return parse("yyyy-MM-dd", time);
	}

	/**
	 * A date picked as "yyyy.MM.dd"; null when it is no date.
	 */
	public static Date formateStrToDate2(String time) {
		return parse("yyyy.MM.dd", time);
	}

	private static Date parse(String pattern, String time) {
		try {
			return new SimpleDateFormat(pattern).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * A month or day with two digits.
	 */
	public static String formateDate(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	public static String getUnit(Context context) {
		return SettingService.getInstance(context).getTempUnit() == 0 ? "℃" : "℉";
	}

	/**
	 * A °C temperature in the app unit, to one decimal.
	 */
	public static float converAppTemp(Context context, float celsius) {
		float value = SettingService.getInstance(context).getTempUnit() == 0 ? celsius : celsius * 1.8f + 32;
		return Math.round(value * 10) / 10f;
	}

	/**
	 * A temperature in the app unit back in °C, to one decimal.
	 */
	public static float convertAppTempR(Context context, float value) {
		float celsius = SettingService.getInstance(context).getTempUnit() == 0 ? value : (value - 32) / 1.8f;
		return Math.round(celsius * 10) / 10f;
	}

	/**
	 * A °C temperature in the app unit, with the unit.
	 */
	public static String converAppTempStr(Context context, float celsius) {
		return formateFloatDataNew(converAppTemp(context, celsius)) + getUnit(context);
	}

	public static String formateFloatDataNew(float value) {
		return new DecimalFormat("0.0").format(value);
	}

	public static int dpToPx(int dp, Context context) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * The versionName of the app; empty when the package can't be read.
	 */
	public static String getApplicationVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * The colour of the i-th compared record, the same in the chart and in the list.
	 */
	public static int getColorId(int i) {
		int[] colors = { 0xFF1E88E5, 0xFFE53935, 0xFF43A047, 0xFFFB8C00, 0xFF8E24AA };
		return colors[i % colors.length];
	}

	/**
	 * A dot of the colour, radius pixels in radius.
	 */
	public static Bitmap drawCirclePoint(int color, int radius) {
		Bitmap bitmap = Bitmap.createBitmap(2 * radius, 2 * radius, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		new Canvas(bitmap).drawCircle(radius, radius, radius, paint);
		return bitmap;
	}

	/**
	 * A duration in seconds as minutes and seconds, e.g. 75 gives 1'15".
	 */
	public static String trasformDurationNew(long seconds) {
		return seconds / 60 + "'" + seconds % 60 + "\"";
	}

	/**
	 * The index of the value's text among the items, 0 when it is not there.
	 */
	public static int getDefaultValuePos(String[] items, String value) {
		for (int i = 0; i < items.length; i++) {
			if (items[i].equals(value)) {
				return i;
			}
		}
		return 0;
	}

	public static int getDefaultValuePos(String[] items, int value) {
		return getDefaultValuePos(items, String.valueOf(value));
	}

	/**
	 * The title of the alarm sound at this position of RingtoneService's list; empty when there is
	 * none.
	 */
	public static String getNotificationTitle(Context context, int voiceType) {
		List<String> titles = new RingtoneService(context).getRingtoneTitleList();
		return voiceType >= 0 && voiceType < titles.size() ? titles.get(voiceType) : "";
	}

	/**
	 * What the confirm dialog's buttons do; the dialog is dismissed first.
	 */
	public interface DialogCallback {
		void onOkListener(View v);

		void onCancelListener(View v);
	}

	/**
	 * A confirm dialog with the message and an OK and a Cancel button.
	 */
	public static void showConfirmDialog(Activity activity, String message, final DialogCallback callback) {
		final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
		dialog.setContentView(R.layout.custom_confirm_dialog);
		((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
		dialog.findViewById(R.id.dialog_button_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				callback.onCancelListener(v);
			}
		});
		View ok = dialog.findViewById(R.id.dialog_button_ok);
		ok.setSelected(true);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				callback.onOkListener(v);
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * A copy of the bitmap with corners rounded by radius pixels.
	 */
	public static Bitmap imageRoundCornerHandle(Bitmap bitmap, int radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
}
