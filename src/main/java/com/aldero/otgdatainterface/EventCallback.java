/*
 * Events from the provider, implemented by DataInstance and by the app callback it relays to;
 * pushSdkConnected reports whether binding and registration succeeded.
 */
package com.aldero.otgdatainterface;

public interface EventCallback {
	void pushKeyEvent(int event, int keyid);

	void pushLogicSwitchEvent(int val);

	void pushPermission(boolean val);

	void pushProblem(int val);

	void pushSdkConnected(boolean val); // true已经连接成功，false为连接失败

	void pushString(String val);

	void pushTouchEvent(int event, int action, int x, int y);
}
