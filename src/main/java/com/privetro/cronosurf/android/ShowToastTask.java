/*
 * Shows a centered toast on the launcher, long or short per isLong. Any toast still stored on the
 * launcher is cancelled first, so a new message replaces the old one instead of queuing behind it;
 * the new toast is then kept there for the next call.
 */
package com.privetro.cronosurf.android;

import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

class ShowToastTask implements Runnable {
	final AndroidLauncher.PlatformBridge bridge;
	final String message;
	final boolean isLong;

	ShowToastTask(AndroidLauncher.PlatformBridge parent, String messageText, boolean longDuration) {
		bridge = parent;
		message = messageText;
		isLong = longDuration;
	}

	@Override
	public void run() {

		if (bridge.launcher.toast != null) {
			bridge.launcher.toast.cancel();
		}
		bridge.launcher.toast = Toast.makeText(bridge.context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		TextView tv = bridge.launcher.toast.getView().findViewById(android.R.id.message);
		tv.setGravity(Gravity.CENTER);
		bridge.launcher.toast.show();
	}
}
