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
         if (msg.what == 1) {
             activity.checkMloaderUpdate();
         } else if (msg.what == 2) {
             activity.updateDependencies2();
         } else if (msg.what == 3) {
             activity.checkDependencies();
         }
     }
}
