/*
 * Binder callbacks for DloFillConfigUI: a connection stores the IService proxy in the activity's
 * service field, and a disconnect clears it. That field is null before the first connection and
 * after any disconnect.
 */
package com.aldero.config;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.aldero.dataprovider.IService;

class DiagonalServiceConnection implements ServiceConnection {

    final DloFillConfigUI activity;

    DiagonalServiceConnection(DloFillConfigUI activity){
        this.activity = activity;
    }
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.service = IService.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.service = null;
    }
}
