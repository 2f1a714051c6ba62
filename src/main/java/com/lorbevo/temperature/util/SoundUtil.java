package com.lorbevo.temperature.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Plays the alarm sounds on the music stream. One player serves every alarm, so a new alarm
 * replaces the one still playing.
 */
public class SoundUtil {

	private static MediaPlayer player;

	private static MediaPlayer getPlayer() {
		if (player == null) {
			player = new MediaPlayer();
		} else {
			player.reset();
		}
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		return player;
	}

	/**
	 * Plays length bytes from offset of an open file, such as an asset's descriptor.
	 */
	public static void playSound(FileDescriptor fd, int offset, int length) throws IOException {
		MediaPlayer mediaPlayer = getPlayer();
		mediaPlayer.setDataSource(fd, offset, length);
		mediaPlayer.prepare();
		mediaPlayer.start();
	}

	public static void playSound(Uri uri, Context context) throws IOException {
		MediaPlayer mediaPlayer = getPlayer();
		mediaPlayer.setDataSource(context, uri);
		mediaPlayer.prepare();
		mediaPlayer.start();
	}
}
