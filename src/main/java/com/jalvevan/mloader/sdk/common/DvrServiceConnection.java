/*
 * Service connection owned by a TargetUi. On connect it broadcasts the TargetUi's current
 * usbDetectMode so listeners learn how the app was started, and on disconnect it clears the
 * TargetUi's dataService.
 */
package com.jalvevan.mloader.sdk.common;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

class DvrServiceConnection implements ServiceConnection {
	final TargetUi targetUi;

	DvrServiceConnection(final TargetUi outer) {
		targetUi = outer;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// set usb detect mode
		Intent intent = new Intent("com.aldero.usb.mode.action");
		// usbDetectMode is read when the connection arrives, so the value bindDvrService set
		// before binding is the one sent.
		intent.putExtra("usb_detect_mode", targetUi.usbDetectMode);
		targetUi.context.sendBroadcast(intent);
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		targetUi.dataService = null;
	}
}
