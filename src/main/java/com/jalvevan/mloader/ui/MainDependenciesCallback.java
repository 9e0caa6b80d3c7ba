/*
 * Binds a DependenciesCallback to the main activity: the download manager and handler go to the
 * base class, and the activity is kept for code in this package.
 */
package com.jalvevan.mloader.ui;

import android.os.Handler;

import com.jalvevan.mloader.download.DependenciesCallback;
import com.jalvevan.mloader.download.DownloadManager;

class MainDependenciesCallback extends DependenciesCallback {

    final MainActivity activity;

    MainDependenciesCallback(MainActivity activity, DownloadManager downloadManager,
                             Handler handler) {
        super(downloadManager, handler);
        this.activity = activity;
    }
}
