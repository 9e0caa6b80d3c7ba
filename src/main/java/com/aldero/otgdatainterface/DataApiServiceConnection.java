/*
 * Completes the binding that DataApi.start began. On connect it stores the service interface,
 * registers the DataApi's callback and calls attachedReset, then reports success or failure
 * through pushSdkConnected. On disconnect it calls release.
 */
package com.aldero.otgdatainterface;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.aldero.dataprovider.IService;

/**
 * Holds the DataApi whose fields this connection fills in.
 */
class DataApiServiceConnection implements ServiceConnection{
	final DataApi dataApi;
	
	DataApiServiceConnection(DataApi dataApi) {
		this.dataApi = dataApi;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		dataApi.service = IService.Stub.asInterface(service);
		// asInterface gives null for a null binder. That case, like a failed call below, is reported
		// as a failed connection.
		if (dataApi.service != null) {
			try {
				// Drops any earlier registration of the same callback before adding it again.
				dataApi.service.unregisterCallback(dataApi.serviceCallback);
				dataApi.service.registerCallback(dataApi.serviceCallback);
				dataApi.service.attachedReset();
				if (dataApi.eventCallback != null) {
					dataApi.eventCallback.pushSdkConnected(true);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				if (dataApi.eventCallback != null) {
					dataApi.eventCallback.pushSdkConnected(false);
				}
			}
		} else {
			if (dataApi.eventCallback != null) {
				dataApi.eventCallback.pushSdkConnected(false);
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only the USB receiver is unregistered here; service keeps its reference and serviceBound
		// stays true.
		dataApi.release();
	}
	
}
