package com.aldero.otgdatainterface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.aldero.utils.Utils;

class UsbAttachReceiver extends BroadcastReceiver {

	final DataApi dataApi;

	UsbAttachReceiver(DataApi dataApi) {
		this.dataApi = dataApi;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action is not checked. Attach and detach both lead to attachedReset.
		// Broadcasts that arrive before the service connects are ignored.
		if (dataApi.service != null) {
			try {
				dataApi.service.attachedReset();
			} catch (RemoteException e) {
				e.printStackTrace();
				Utils.LOG("DataApi.java onReceive ACTION_USB_ACCESSORY_ATTACHED");
			}
		}

	}
}
