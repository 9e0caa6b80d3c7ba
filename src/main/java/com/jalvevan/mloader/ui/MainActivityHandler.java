/*
 * Main-thread handler that maps MainActivity's message codes to its steps: UPDATE_MLOADER runs the
 * self-update check, UPDATE_DEPENDENCIES refreshes the dependency view, and UPDATE_FAILED reruns
 * the dependency check. Other codes are ignored.
 */
package com.jalvevan.mloader.ui;

import android.os.Handler;
import android.os.Message;

class MainActivityHandler extends Handler {
	final MainActivity activity;
    MainActivityHandler(MainActivity outer) {
		activity = outer;
	}
	
	 @Override
     public void handleMessage(Message msg) {
         super.handleMessage(msg);
         if (msg.what == MainActivity.UPDATE_MLOADER) {
             activity.checkMloaderUpdate();
         } else if (msg.what == MainActivity.UPDATE_DEPENDENCIES) {
             activity.updateDependencies();
         } else if (msg.what == MainActivity.UPDATE_FAILED) {
             activity.checkDependencies();
         }
     }
}
