package com.aldero.otgdatainterface;

/**
 * Calls can arrive on binder, main or timer threads.
 */
public abstract interface EventCallback {
	abstract void pushKeyEvent(int event, int keyid);

	abstract void pushLogicSwitchEvent(int val);

	abstract void pushPermission(boolean val);

	abstract void pushProblem(int val);

	abstract void pushSdkConnected(boolean val); // true已经连接成功，false为连接失败

	abstract void pushString(String val);

	abstract void pushTouchEvent(int event, int action, int x, int y);
}
