/*
 * Holds the package, activity and broadcast action names of a vendor USB-detection UI, plus the
 * manufacturer and product name that TargetUi compares with system properties to choose that UI.
 */
package com.jalvevan.mloader.sdk.common;

public class SonyAdaptation {
	// sony
	public static final String SONY_PACKAGE_NAME = "com.sonyericsson.usbux";
	public static final String SONY_USB_DETECT_UI = "com.sonyericsson.usbux.dialogs.UsbHostDetectActivity";
	public static final String SONY_USB_DETECT_ACTION = "com.sonyericsson.usbux.action.USB_HOST_DETECT_UI_EVENT";

	public static final String SONY_PRODUCT_MANUFACTURER = "Sony";
	public static final String SONY_PRODUCT_NAME = "E6883";
}
