/*
 * Delivers the debounced type-1 touch event once the timer delay has passed. It reads the pending
 * fields and the callback from DataInstance when it runs, not when it is scheduled.
 */
package com.aldero.otgdatainterface;

import java.util.TimerTask;

class TouchEventTask extends TimerTask {
	
	final DataInstance dataInstance;
	
	TouchEventTask(DataInstance dataInstance){
		this.dataInstance = dataInstance;
	}
	
	@Override
	public void run() {
		EventCallback callback = DataInstance.callback;
		if (callback != null) {
			callback.pushTouchEvent(dataInstance.pendingEventType, dataInstance.pendingAction, dataInstance.pendingX, dataInstance.pendingY);
		}
	}
	
}
