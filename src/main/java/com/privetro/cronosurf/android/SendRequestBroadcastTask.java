/*
 * Sends an explicit broadcast to AlarmManagerBroadcastReceiver with requestId 101 as its only
 * extra, using the launcher as sender.
 */
package com.privetro.cronosurf.android;

import android.content.Intent;

class SendRequestBroadcastTask implements Runnable {
	final AndroidLauncher.PlatformBridge bridge;

	SendRequestBroadcastTask(AndroidLauncher.PlatformBridge parent) {
		bridge = parent;
	}

	@Override
	public void run() {

		Intent i = new Intent(bridge.context, AlarmManagerBroadcastReceiver.class);
		i.putExtra("requestId", 101);
		bridge.launcher.sendBroadcast(i);
	}
}
