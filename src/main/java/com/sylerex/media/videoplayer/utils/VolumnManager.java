/*
 * Converts between a 0 to 100 scale and the music stream's device-specific step range, reading the
 * maximum again on each call.
 */
package com.sylerex.media.videoplayer.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * The volume of the system's music stream, on a 0 to 100 scale.
 */
public class VolumnManager {
	private final AudioManager mAudioManager;

	public VolumnManager(Context context) {
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public int getVolume() {
		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// With a maximum of 15 and a volume of 7, 700/15 = 46.67 rounds to 47.
		return Math.round(100f * mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / max);
	}

	public void setVolume(int level) {
		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// 47 with a maximum of 15 gives round(7.05) = 7. Flag 0 sets the volume without showing
		// any volume UI.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(level * max / 100f), 0);
	}
}
