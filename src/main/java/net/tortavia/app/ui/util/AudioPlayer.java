/*
 * Plays one source at a time, with a fresh MediaPlayer for each play call. play stops and releases
 * any previous player and prepares synchronously. On any failure it releases the new player, so
 * the field goes back to null.
 */
package net.tortavia.app.ui.util;

import android.media.MediaPlayer;

/**
 * 播放一段录音 (地址或文件路径)
 */
public class AudioPlayer {

	private MediaPlayer player;
	private String source;

	public void setSource(String source) {
		this.source = source;
	}

	public void play() {
		stop();
		release();
		try {
			player = new MediaPlayer();
			player.setDataSource(source);
			player.prepare();
			player.start();
		} catch (Exception e) {
			release();
		}
	}

	public void stop() {
		if (player != null && player.isPlaying()) {
			player.stop();
		}
	}

	public void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
