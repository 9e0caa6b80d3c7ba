/*
 * Process-wide singleton facade over DataApi. getInstance creates it once, and later calls only
 * update the static context. Queries forward to the static api, with their own fallbacks while api
 * is null. The instance registers itself as the api's EventCallback and relays each event to the
 * static callback, except touch events: type 1 is debounced through a Timer and TouchEventTask,
 * type 4 passes at once, and other types are dropped. Call setEventCallback and start after
 * getInstance.
 */
package com.aldero.otgdatainterface;

import android.content.Context;

import java.util.Timer;

public class DataInstance implements EventCallback {

	private static DataInstance instance = null;

	private static Context context = null;

	private static DataApi api = null;

	/**
	 * Package-visible so TouchEventTask reads it when its delay ends rather than when it was
	 * scheduled.
	 */
	static EventCallback callback = null;
	
	/**
	 * Arguments of the latest type-1 touch event, written under the lock in pushTouchEvent and
	 * read by TouchEventTask when it fires.
	 */
	int pendingEventType = 0;
	int pendingAction = 0;
	int pendingX = 0;
	int pendingY = 0;
	

	/**
	 * A new daemon Timer is made for each type-1 event; cancelling it also discards its pending
	 * task.
	 */
	private Timer touchTimer = null;

	private boolean started = false;
	
	private DataInstance(Context context) {
		initApi(context);
	}

	private void initApi(Context context) {
		DataInstance.context = context;
		api = new DataApi(DataInstance.context);
		api.setEventCallback(this);
	}

	public static DataInstance getInstance(Context context) {
		// The context is replaced on every call, but an existing api keeps the context it was
		// built with.
		DataInstance.context = context;
		if (instance == null) {
			instance = new DataInstance(context);
		}
		return instance;
	}

	public String[] getAllAIDs() {
		if (api != null) {
			return api.getAllAIDs();
		}
		return null;
	}

	public String getIcNumber() {
		if (api != null) {
			return api.getIcNumber();
		}
		return "unknown";
	}

	/**
	 * -1 when there is no api, whereas DataApi returns 0 when it is not connected.
	 */
	public int getPlatformBatch() {
		if (api != null) {
			return api.getPlatformBatch();
		}
		return -1;
	}

	public int getPlatformSerial() {
		if (api != null) {
			return api.getPlatformSerial();
		}
		return -1;
	}

	public float[] getQuaternion() {
		float[] empty = new float[] { 0, 0, 0, 0 };
		if (api != null) {
			// getQuaternion checks the device state again, so a used device costs two remote calls
			// here.
			if (api.isDeviceUsed()) {
				return api.getQuaternion();
			}
		}
		return empty;

	}

	public String getSig() {
		if (api != null) {
			return api.getSig();
		}
		return null;
	}

	public int getSoftwareVersion() {
		if (api != null) {
			return api.getSoftwareVersion();
		}
		return 0;
	}

	public String getaID() {
		if (api != null) {
			return api.getaID();
		}
		return null;
	}

	public String getpID() {
		if (api != null) {
			return api.getpID();
		}
		return null;
	}

	public String getvA() {
		if (api != null) {
			return api.getvA();
		}
		return null;
	}

	public boolean hasPermission() {
		if (api != null) {
			return api.hasPermission();
		}
		return false;
	}

	public boolean isDeviceUsed() {
		if (api != null) {
			return api.isDeviceUsed();
		}
		return false;
	}

	@Override
	public void pushKeyEvent(int event, int keyid) {
		if (callback != null) {
			callback.pushKeyEvent(event, keyid);
		}
	}

	@Override
	public void pushLogicSwitchEvent(int val) {
		if (callback != null) {
			callback.pushLogicSwitchEvent(val);
		}
	}

	@Override
	public void pushPermission(boolean val) {
		if (callback != null) {
			callback.pushPermission(val);
		}
	}

	@Override
	public void pushProblem(int val) {
		if (callback != null) {
			callback.pushProblem(val);
		}
	}

	@Override
	public void pushSdkConnected(boolean val) {
		if (callback != null) {
			callback.pushSdkConnected(val);
		}
	}

	@Override
	public void pushString(String val) {
		if (callback != null) {
			callback.pushString(val);
		}
	}

	@Override
	public void pushTouchEvent(int event, int action, int x, int y) {
		synchronized (this) {
			// With no callback set, touch events are discarded and no timer is started.
			if (callback != null) {
				// 事件1延迟150ms转发，期间的新事件1会取消之前的；事件4立即转发并取消待发事件
				if (1 == event) {
					if (touchTimer != null) {
						touchTimer.cancel();
						touchTimer = null;
					}
					touchTimer = new Timer(true);
					pendingEventType = event;
					pendingAction = action;
					pendingX = x;
					pendingY = y;
					TouchEventTask task = new TouchEventTask(this);
					// Example: type-1 events arrive at 0 ms and 100 ms. The first timer is
					// cancelled at 100 ms, so only the second event is delivered, at 250 ms, with
					// its own coordinates.
					touchTimer.schedule(task, 150);
				} else if (4 == event) {
					if (touchTimer != null) {
						touchTimer.cancel();
						touchTimer = null;
					}
					// Any event value other than 1 or 4 matches neither branch and is never
					// forwarded.
					callback.pushTouchEvent(event, action, x, y);
				}
			}
		}
	}

	public boolean saveCfgFile(String appID, String appKey) {
		boolean saved = false;
		if (api != null) {
			saved = api.saveCfgFile(appID, appKey);
		}
		return saved;
	}

	public void setAuthInfo(byte[] authinfo) {
		if (api != null) {
			api.setAuthInfo(authinfo);
		}
	}

	public void setEventCallback(EventCallback cb) {
		callback = cb;
	}

	public void setaID(String aID) {
		if (api != null) {
			api.setaID(aID);
		}
	}

	public void start() {
		// A new DataInstance, which sets the static api, is built only when not started and the
		// singleton was cleared by stop. api.start runs on every call and does nothing new once
		// the receiver is registered and the service is bound.
		if (!started) {
			if (instance == null) {
				instance = new DataInstance(context);
			}
		}
		api.start();
		started = true;
	}

	/**
	 * Stops the api (unbinding the service) and clears the singleton, api and callback. Afterwards
	 * getInstance, or start on this object, builds a fresh DataApi, and the callback must be set
	 * again.
	 */
	public void stop() {
		started = false;
		if (api != null) {
			api.stop();
			api.release();
			api = null;
		}
		callback = null;
		instance = null;
	}

	public boolean updateKey(String key, String val) {
		boolean isSuccess = false;
		if(api != null)
		isSuccess = api.updateKey(key, val);
		return isSuccess;
	}
	
}
