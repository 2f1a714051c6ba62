package com.lorbevo.temperature.service;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The system's notification sounds, offered as alarm sounds. Titles and uris come in the same
 * order, so a position in the title list (Setting.voiceType) picks the uri of that sound.
 */
public class RingtoneService {

	private Context context;

	/**
	 * Only keeps the context: activities build this before they are attached.
	 */
	public RingtoneService(Context context) {
		this.context = context;
	}

	private RingtoneManager getManager() {
		RingtoneManager manager = new RingtoneManager(context);
		manager.setType(RingtoneManager.TYPE_NOTIFICATION);
		return manager;
	}

	public List<String> getRingtoneTitleList() {
		List<String> list = new ArrayList<String>();
		Cursor cursor = getManager().getCursor();
		while (cursor.moveToNext()) {
			list.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
		}
		return list;
	}

	/**
	 * The uri of the sound at this position of the title list.
	 */
	public Uri getRingtoneUri(int position) {
		return getManager().getRingtoneUri(position);
	}
}
