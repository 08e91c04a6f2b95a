/*
 * Completion callback that starts the shared static tonePlayer again, so playback begins anew each
 * time it reaches the end.
 */
package com.privetro.cronosurf.android;

import android.media.MediaPlayer;

// Restart alarm after completion, when set to repeat

class AlarmCompletionListener implements MediaPlayer.OnCompletionListener {
	final AlarmPlaybackTask playbackTask;

	AlarmCompletionListener(AlarmPlaybackTask parent) {
		playbackTask = parent;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		AlarmManagerBroadcastReceiver.tonePlayer.start();
	}
}
