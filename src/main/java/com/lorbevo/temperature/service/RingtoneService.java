package com.lorbevo.temperature.service;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The system's notification sounds, offered as alarm sounds. Titles and uris come in the same
 * order (by title), so a position in the title list (Setting.voiceType) picks the uri of that sound.
 */
public class RingtoneService {

	private Context context;

	/**
	 * Only keeps the context: activities build this before they are attached.
	 */
	public RingtoneService(Context context) {
		this.context = context;
	}

	private Cursor query() {
		return context.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE },
				MediaStore.Audio.Media.IS_NOTIFICATION + " != 0", null, MediaStore.Audio.Media.TITLE);
	}

	public List<String> getRingtoneTitleList() {
		List<String> list = new ArrayList<String>();
		Cursor cursor = query();
		while (cursor.moveToNext()) {
			list.add(cursor.getString(1));
		}
		cursor.close();
		return list;
	}

	/**
	 * The uri of the sound at this position of the title list; null when there is none.
	 */
	public Uri getRingtoneUri(int position) {
		Cursor cursor = query();
		Uri uri = null;
		if (cursor.moveToPosition(position)) {
			uri = ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, cursor.getLong(0));
		}
		cursor.close();
		return uri;
	}
}
