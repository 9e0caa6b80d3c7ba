/*
 * Dependencies response handler that also keeps the DownloadManager that created it, passing the
 * UI handler to the base class.
 */
package com.jalvevan.mloader.download;

import android.os.Handler;

class ManagerDependenciesCallback extends DependenciesCallback {

	final DownloadManager downloadManager;

	ManagerDependenciesCallback(DownloadManager manager, Handler handler) {
		super(handler);
		downloadManager = manager;
	}

}
