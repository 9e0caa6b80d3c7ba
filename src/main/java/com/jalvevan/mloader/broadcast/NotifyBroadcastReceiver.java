/*
 * Listens for the progress broadcast that DownloadCallback sends on each loading tick and has the
 * download manager recompute total progress.
 */
package com.jalvevan.mloader.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvevan.mloader.app.DloApplication;
import com.jalvevan.mloader.download.DownloadManager;
import com.jalvevan.mloader.utils.LogUtil;

public class NotifyBroadcastReceiver extends BroadcastReceiver {
	
	/**
	 * Resolved when the receiver object is constructed, so the application singleton must already
	 * exist then.
	 */
	DownloadManager downloadManager = DloApplication.getmInstance().getDownloadService().getDownloadManager();

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.logDebug("on receive action="+intent.getAction());
	
		if(intent.getAction().equals("com.jalvevan.NotifyBroadcastReceiver")){
			
			LogUtil.logDebug("receive com.jalvevan.NotifyBroadcastReceiver");
			downloadManager.updateTotalDownloadProgress();
		}
	}
}
