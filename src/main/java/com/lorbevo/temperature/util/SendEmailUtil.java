package com.lorbevo.temperature.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.coleparmer.digisenseconnectirthermometer.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Hands exported CSV files of the export folder to an e-mail app as attachments.
 */
public class SendEmailUtil {

	/**
	 * One file of the export folder, with content as the mail's text.
	 */
	public static void emailSend(Activity activity, String fileName, String content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, fileName);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		intent.putExtra(Intent.EXTRA_STREAM, getFileUri(fileName));
		send(activity, intent);
	}

	/**
	 * Several files of the export folder in one mail.
	 */
	public static void emailSendMultiple(Activity activity, ArrayList<String> fileNames) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (String fileName : fileNames) {
			uris.add(getFileUri(fileName));
		}
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		send(activity, intent);
	}

	private static Uri getFileUri(String fileName) {
		return Uri.fromFile(new File(FileUtil.getSavePath(AppConfig.EXPORT_PATH), fileName));
	}

	private static void send(Activity activity, Intent intent) {
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.send_email)));
	}
}
