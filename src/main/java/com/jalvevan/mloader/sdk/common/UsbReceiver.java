package com.jalvevan.mloader.sdk.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered on the Sony E6883 for the USB device attach and the Sony detect event: either starts
 * the headset UI.
 */
class UsbReceiver extends BroadcastReceiver {
	final TargetUi targetUi;

	UsbReceiver(TargetUi targetUi) {
		this.targetUi = targetUi;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		targetUi.startSelfActivity();
	}
}
