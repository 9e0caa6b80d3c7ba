/*
 * Wraps a version-check response handler together with the dependencies callback it was built
 * from, and passes the UI handler up to the base class.
 */
package com.jalvevan.mloader.download;

import android.os.Handler;

class DependenciesVersionCheckCallback extends VersionCheckCallback {

	final DependenciesCallback dependenciesCallback;

	DependenciesVersionCheckCallback(DependenciesCallback callback, Handler handler) {
		super(handler);
		dependenciesCallback = callback;
	}

}
