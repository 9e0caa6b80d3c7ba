/*
 * Launches the UI shown after loading, chosen per device, and manages the links that UI needs.
 * startDvrActivity reads an optional package/activity override from a file. On the matching
 * manufacturer and product it registers a USB receiver and opens the vendor USB-detection
 * activity; on any other device it resolves and starts the target activity. bindDvrService records
 * how the caller was started (plain, USB device or USB accessory) in usbDetectMode and binds the
 * data service, whose connection broadcasts that mode. release undoes both the receiver and the
 * binding, so bindDvrService must have run first.
 */
package com.jalvevan.mloader.sdk.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.usb.UsbManager;

import com.jalvevan.mloader.ui.DloSystemProperties;
import com.jalvevan.mloader.utils.LogUtil;
import com.aldero.dataprovider.IService;
import com.aldero.utils.DataKey;

import java.io.File;

public class TargetUi {
	/**
	 * Override in the form package/activity. Empty or null means the built-in default package and
	 * activity are used.
	 */
	private String targetComponent = "";// 目标ui的包名称及activity名字
	private boolean sonyDetected = false;// 是否为索尼平板
	private boolean selfStarted = false;// 是否已启动过目标activity
	IService dataService = null;// 数据服务的client端
	/**
	 * Stays 0 unless bindDvrService sees a USB device or accessory start action. The value is
	 * broadcast when the service connects.
	 */
	int usbDetectMode = 0;
	Context context = null;

	// 注册监听的receiver
	private BroadcastReceiver usbReceiver = new UsbReceiver(this);
	private ServiceConnection serviceConnection = new DvrServiceConnection(this);

	public TargetUi(Context context) {
		this.context = context;
	}

	/**
	 * Splits targetComponent at the first slash, so "pkg/act" gives package "pkg" and activity
	 * "act". With no slash, or a slash at index 0, the defaults are kept. The activity is started
	 * only if the package manager resolves it, so an absent app is skipped without error.
	 */
	final void startSelfActivity() {
		String packageStr = "com.aldero.store";
		String activityStr = "com.aldero.main.view.activity.DvrMainUnityActivity";
		if (targetComponent != null && !targetComponent.isEmpty()) {
			int i = targetComponent.indexOf("/");
			if (i > 0) {
				packageStr = targetComponent.substring(0, i).trim();
				activityStr = targetComponent.substring(i + 1).trim();
			}
		}
		Intent intent = new Intent();
		intent.setClassName(packageStr, activityStr);
		LogUtil.logDebug("TargetUi.java startSelfActivity() packageStr=" + packageStr + ", activityStr=" + activityStr);
		PackageManager packageManager = context.getPackageManager();
		ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
		if (resolveInfo != null) {
			selfStarted = true;
			intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			context.startActivity(intent);
		}
	}

	/**
	 * Registered only on the detected-device path, which is why release unregisters only when
	 * sonyDetected is set.
	 */
	private void registerUsbReceiver() {
		if (sonyDetected) {
			IntentFilter usbFilter = new IntentFilter();
			usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
			usbFilter.addAction(SonyAdaptation.SONY_USB_DETECT_ACTION);
			context.registerReceiver(usbReceiver, usbFilter);
		}
	}

	/**
	 * Opens the vendor activity in a fresh, cleared task, and only if it resolves on this device.
	 */
	private void startSonyDetectActivity() {
		if (sonyDetected) {
			Intent intent = new Intent();
			intent.setClassName(SonyAdaptation.SONY_PACKAGE_NAME, SonyAdaptation.SONY_USB_DETECT_UI);
			PackageManager packageManager = context.getPackageManager();
			ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
			if (resolveInfo != null) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * A null intent or any other action leaves usbDetectMode unchanged. The bind happens either
	 * way, and BIND_AUTO_CREATE creates the service if it is not running.
	 */
	public void bindDvrService(final Intent intent) {
		if (null != intent) {
			String action = intent.getAction();
			if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				usbDetectMode = DataKey.USB_HID_CONNECTION;
			} else if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(action)) {
				usbDetectMode = DataKey.USB_ACCESSORY_CONNECTION;
			}
		}

		Intent bindIntent = new Intent(IService.class.getName());
		// The action is the IService interface name. Setting the package limits the bind to that
		// one app.
		bindIntent.setPackage("com.aldero.dataprovider");
		context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/*
	 * 判断目标ui(get_ui)是否已安装
	 */
	public boolean isTargetUiInstalled() {
		// Checks only the default store package, not any override in targetComponent.
		// NameNotFoundException is the not-installed case and leaves the result false.
		boolean isInstall = false;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.aldero.store", 0);
			if (info != null) {
				isInstall = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			/* 未安装get_ui */
		}
		return isInstall;
	}

	/**
	 * unbindService throws if the connection was never bound, so this must follow bindDvrService.
	 */
	public void release() {
		if (sonyDetected) {
			context.unregisterReceiver(usbReceiver);
		}

		context.unbindService(serviceConnection);
	}

	/**
	 * Fire-and-forget: broadcasts the MAC under the dependencies update action without waiting for
	 * any reply.
	 */
	public void setDependenciesMac(String mac) {

		Intent dependenciesIntent = new Intent("dlo.dependencies.update.action");
		dependenciesIntent.putExtra("dlo.dependencies.update.key", mac);
		context.sendBroadcast(dependenciesIntent);
	}

	public void startDvrActivity() {
		// The override file is optional. If it is absent, targetComponent keeps its current value.
		File targetUiFile = new File("/sdcard/dlo_ui.txt");
		if (targetUiFile.exists()) {
			targetComponent = FileUtil.readSdcardFile("/sdcard/dlo_ui.txt");
		}
		// Both properties must match, ignoring case, to take the vendor path. A null from a failed
		// lookup falls through to the default launch.
		String manufacturer = DloSystemProperties.get("ro.product.manufacturer");
		String productName = DloSystemProperties.get("ro.product.name");
		if (manufacturer != null && manufacturer.equalsIgnoreCase(SonyAdaptation.SONY_PRODUCT_MANUFACTURER)) {
			if (productName != null && productName.equalsIgnoreCase(SonyAdaptation.SONY_PRODUCT_NAME)) {
				sonyDetected = true;
				registerUsbReceiver();
				startSonyDetectActivity();
			}
		}

		// Exactly one of the two launch paths runs per call.
		if (!sonyDetected) {
			startSelfActivity();

		}
	}
}
