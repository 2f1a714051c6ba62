package com.lorbevo.temperature.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Plays the alarm sounds on the music stream, each on its own player, freed when it ends.
 */
public class SoundUtil {

	private static MediaPlayer newPlayer() {
		MediaPlayer player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		return player;
	}

	/**
	 * Plays length bytes from offset of an open file, such as an asset's descriptor.
	 */
	public static void playSound(FileDescriptor fd, int offset, int length) throws IOException {
		MediaPlayer player = newPlayer();
		player.setDataSource(fd, offset, length);
		player.prepare();
		player.start();
	}

	public static void playSound(Uri uri, Context context) throws IOException {
		MediaPlayer player = newPlayer();
		player.setDataSource(context, uri);
		player.prepare();
		player.start();
	}
}
