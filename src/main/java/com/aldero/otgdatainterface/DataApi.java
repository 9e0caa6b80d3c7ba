/*
 * Wraps the provider's remote IService for an app. start registers a receiver for USB accessory
 * attach and detach and binds the service by action and package. DataApiServiceConnection then
 * stores the binder in service and registers serviceCallback, whose pushed events reach
 * eventCallback. Each query forwards to service only while it is non-null; before connecting, or
 * on a RemoteException (which is logged, not thrown), it returns a fixed fallback. stop unbinds
 * and drops the service, and release unregisters the receiver; context must be set before start.
 */
package com.aldero.otgdatainterface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;

import com.aldero.dataprovider.IService;
import com.aldero.dataprovider.IServiceCallback;
import com.aldero.dataprovider.Quaternion;

public class DataApi {

	/**
	 * Used by start, stop and release for receiver registration and binding; a later init call
	 * replaces it for those later calls only.
	 */
	private Context context = null;
	
	// 核心接口服务
	IService service = null;

	// 事件回调接口
	EventCallback eventCallback = null;

	// 是否绑定服务的标识符
	private boolean serviceBound = false;

	// 是否注册Usb广播接收器的标识符
	private boolean receiverRegistered = false;

	// 核心接口回调
	IServiceCallback serviceCallback = new DataApiCallback(this);

	// 核心接口服务绑定回调
	private ServiceConnection serviceConnection = new DataApiServiceConnection(this);
	
	// Usb插拔回调处理
	private BroadcastReceiver usbReceiver = new UsbAttachReceiver(this);

	public DataApi(Context context) {
		init(context);
	}

	
	// 反注册服务回调
	private void detachService() {
		// service is set to null even when unregistering throws, so every query then returns its
		// fallback.
		if (service != null) {
			try {
				service.unregisterCallback(serviceCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			service = null;
		}
	}

	// 获取所有注册过的实例ID
	// 参数：无
	// 返回：String[]
	public String[] getAllAIDs() {
		String[] aid = null;
		if (service != null) {
			try {
				aid = service.getAllAIDs();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return aid;
	}

	// 获取IC卡号
	// 参数：无
	// 返回：String
	public String getIcNumber() {
		// "unknown" is returned both when not connected and when the call fails, so callers cannot
		// tell these cases apart.
		String icNum = "unknown";
		if (service != null) {
			try {
				icNum = service.getIcNumber();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return icNum;
	}

	// 获取盒子批次
	// 参数：无
	// 返回：int
	public int getPlatformBatch() {
		int result = 0;
		if (service != null) {
			try {
				result = service.getPlatformBatch();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	// 获取盒子SN
	// 参数：无
	// 返回：int
	public int getPlatformSerial() { 
		// -1 rather than 0 is the not-available value here, unlike getPlatformBatch and
		// getSoftwareVersion.
		int serial = -1;
		if (service != null) {
			try {
				serial = service.getPlatformSerial();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return serial;
	}

	// 获取四元数
	// 参数：无
	// 返回：一个长度为4的浮点型数组
	public float[] getQuaternion() {
		// Four zeros come back when not connected, when the provider returns null, when the device
		// is not in use, or on a RemoteException. Only a used device's value array is passed
		// through as returned.
		float[] empty = new float[] { 0, 0, 0, 0 };
		if (service != null) {
			try {
				Quaternion data = service.getQuaternion();
				if (data != null) {
					if (data.isDeviceUsed()) {
						return data.getValue();
					}
				}
			} catch (RemoteException e) {
				Log.e("darren", "", e);
				return empty;
			}
		}
		return empty;
	}

	// 获取签名
	// 参数：无
	// 返回：String
	public String getSig() {
		String sig = null;
		if (service != null) {
			try {
				sig = service.getSig();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return sig;
	}

	// 获取盒子的固件版本号
	// 参数：无
	// 返回：int
	public int getSoftwareVersion() {
		int result = 0;
		if (service != null) {
			try {
				result = service.getSoftwareVersion();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	// 获取当前的APPID
	// 参数：无
	// 返回：String
	public String getaID() {
		String appId = null;
		if (service != null) {
			try {
				appId = service.getaID();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return appId;
	}

	// 获取pId
	// 参数：无
	// 返回：String
	public String getpID() {
		String pID = null;
		if (service != null) {
			try {
				pID = service.getpID();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return pID;
	}

	// 获取vA
	// 参数：无
	// 返回：String
	public String getvA() {
		String vKey = null;
		if (service != null) {
			try {
				vKey = service.getvA();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return vKey;
	}

	// 获取当前Usb设备的使用权
	// 参数：无
	// 返回：Boolean
	public boolean hasPermission() {
		boolean permission = false;
		if (service != null) {
			try {
				permission = service.hasPermission();
			} catch (RemoteException e) {
				Log.e("darren", "", e);
			}
		}
		return permission;
	}

	// 初始化成员
	// 参数：context
	// 返回：无
	public void init(Context context) {
		this.context = context;
	}

	// 获取设备的状态
	// 参数：无
	// 返回：Boolean
	public boolean isDeviceUsed() {
		// Takes the flag from the same Quaternion object that getQuaternion reads, at the cost of
		// one remote call.
		boolean isUsed = false;
		if (service != null) {
			try {
				Quaternion data = service.getQuaternion();
				if (data != null) {
					isUsed = data.isDeviceUsed();
				}
			} catch (RemoteException e) {
				Log.e("darren", "", e);
			}
		}
		return isUsed;
	}

	// 释放资源
	// 参数：无
	// 返回：无
	public void release() {
		// Only the receiver is undone here; the binding stays until stop. The flag makes a second
		// call do nothing.
		if (usbReceiver != null && receiverRegistered) {
			context.unregisterReceiver(usbReceiver);
			receiverRegistered = false;
		}
	}

	// 保存配置文件
	// 参数：appID、appKey
	// 返回：Boolean
	public boolean saveCfgFile(String appID, String appKey) {
		boolean saved = false;
		if (service != null) {
			try {
				saved = service.saveCfgFile(appID, appKey);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return saved;
	}

	// 传递认证信息
	// 参数：byte[]
	// 返回：无
	public void setAuthInfo(byte[] authinfo) {
		if (service != null) {
			try {
				service.setAuthInfo(authinfo);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	// 设置事件回调
	// 参数：EventCallback
	// 返回：无
	public void setEventCallback(EventCallback callback) {
		eventCallback = callback;
	}

	// 设置APPID
	// 参数：String
	// 返回：无
	public void setaID(String aID) {
		if (service != null) {
			try {
				service.setApplicationID(aID);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	// 启动核心服务的相关内容
	// 参数：无
	// 返回：无
	public void start() {
		// The lock keeps two concurrent start calls from both registering the receiver or both
		// binding.
		synchronized (this) {
			if (!receiverRegistered) {
				// The flag is set before registering, so a repeat start skips registration even if
				// the call below throws.
				receiverRegistered = true;
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.hardware.usb.action.USB_ACCESSORY_ATTACHED");
				filter.addAction("android.hardware.usb.action.USB_ACCESSORY_DETACHED");
				filter.setPriority(Integer.MAX_VALUE);
				context.registerReceiver(usbReceiver, filter);
			}
			if (!serviceBound) {
				Intent intent = new Intent("com.aldero.dataprovider.IService");
				intent.setPackage("com.aldero.dataprovider");
				// bindService returns false when no matching service can be bound; serviceBound
				// then stays false, so a later start tries again.
				serviceBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	// 停止核心服务的相关内容
	// 参数：无
	// 返回：无
	public void stop() {
		// unbindService does not trigger onServiceDisconnected, so detachService below is what
		// clears service.
		if (serviceConnection != null && serviceBound) {
			context.unbindService(serviceConnection);
			serviceBound = false;
		}
		// Runs even when not bound, so a service left from an earlier connection is also
		// unregistered and dropped.
		detachService();
	}

	// 更新配置键
	// 参数：key、value
	// 返回：boolean
	public boolean updateKey(String key, String value) {
		boolean isSuccess = false;
		if (service != null) {
			try {
				isSuccess = service.updateKey(key, value);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}
}
