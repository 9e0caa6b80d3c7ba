/*
 * Acts as the binder stub the provider calls with events, and forwards each event to the DataApi's
 * current eventCallback. An event is dropped when no callback is set. The field is read on every
 * event, so setEventCallback applies to later pushes without registering again.
 */
package com.aldero.otgdatainterface;

import com.aldero.dataprovider.IServiceCallback;

class DataApiCallback extends IServiceCallback.Stub{

	final DataApi dataApi;
	
	DataApiCallback(DataApi dataApi){
		this.dataApi = dataApi;
	}
	
	@Override
	public void pushKeyEvent(int event, int keyid) {
		if (dataApi.eventCallback != null)
			dataApi.eventCallback.pushKeyEvent(event, keyid);
	}

	@Override
	public void pushLogicSwitchEvent(int val) {
		if (dataApi.eventCallback != null)
			dataApi.eventCallback.pushLogicSwitchEvent(val);
	}

	@Override
	public void pushPermission(boolean val) {
		if (dataApi.eventCallback != null)
			dataApi.eventCallback.pushPermission(val);
	}

	@Override
	public void pushProblem(int val) {
		if (dataApi.eventCallback != null)
			dataApi.eventCallback.pushProblem(val);
	}

	@Override
	public void pushString(String val) {
		if (dataApi.eventCallback != null)
			dataApi.eventCallback.pushString(val);
	}

	@Override
	public void pushTouchEvent(int event, int action, int x, int y) {
		if (dataApi.eventCallback != null)
			dataApi.eventCallback.pushTouchEvent(event, action, x, y);
	}
	
}
