/*
 * Version-check response handler that also keeps its creating DownloadManager, passing the UI
 * handler to the base class.
 */
package com.jalvevan.mloader.download;

import android.os.Handler;

class ManagerVersionCheckCallback extends VersionCheckCallback {

	final DownloadManager downloadManager;

	ManagerVersionCheckCallback(DownloadManager manager, Handler handler) {
		super(handler);
		downloadManager = manager;
	}

}
