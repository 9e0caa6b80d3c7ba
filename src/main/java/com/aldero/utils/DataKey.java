/*
 * Holds a shared key and the USB connection mode codes, where none, HID and accessory are 0, 1 and
 * 2.
 */
package com.aldero.utils;

public class DataKey {
    //需要建校订文件的key
    public static final String CALIBRATION_KEY = "calibration_key";
    //连接方式的key
    public static final String USB_CONNECT_MODE = "usb_connect_mode";
    public static final int USB_NONE_CONNECTION = 0x00;
    public static final int USB_HID_CONNECTION = 0x01;
    public static final int USB_ACCESSORY_CONNECTION = 0x02;

}
