/*
 * Finds and opens the USB link to the headset, then hands its endpoints or streams to the
 * handshake layer and to the reading runnables. tryConnectUsb fills one of two groups of fields:
 * the host group (connection, interface, endpoints) or the accessory group (descriptor and
 * streams). isConnected counts either group as a link, and reset clears both. Every public method
 * except init synchronizes on the instance, and init only calls the synchronized reset, so
 * connecting, handing out and closing never interleave. catchData queues reads onto one daemon
 * thread and gives each runnable this instance.
 */
package com.aldero.connect;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import com.aldero.handshake.PermissionObtain;
import com.aldero.handshake.SharedPrefsUtil;
import com.aldero.utils.DataKey;
import com.aldero.utils.HandlerMsgTag;
import com.aldero.utils.Utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The USB link to the headset: a USB host device (bulk IN/OUT endpoints) or an accessory (file
 * streams), chosen by the stored usb_detect_mode. Reports are read on one reading thread.
 */
public class DataConnect {
    private final Context context;
    private final UsbManager usbManager;
    /**
     * A single-thread executor, so queued reads run one at a time in the order catchData queued
     * them.
     */
    private final ExecutorService reader = Executors.newSingleThreadExecutor(new ReaderThreadFactory());

    /**
     * Host-mode state: a non-null usbConnection means interface 0 was claimed and both bulk
     * endpoints were found.
     */
    UsbDeviceConnection usbConnection = null;
    private UsbInterface usbInterface = null;
    UsbEndpoint endpointIn = null;
    private UsbEndpoint endpointOut = null;

    /**
     * Accessory-mode state: both streams wrap the same file descriptor, which reset closes.
     */
    private ParcelFileDescriptor accessoryDescriptor = null;
    FileInputStream inputStream = null;
    private FileOutputStream outputStream = null;

    /**
     * Package-visible along with lastReadCount; this class only declares them, at a fixed 64
     * bytes.
     */
    final byte[] readBuffer = new byte[64];
    int lastReadCount = 0;

    public DataConnect(Context context) {
        this.context = context;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /**
     * Closes any earlier link, so a fresh start begins unconnected.
     */
    public void init() {
        reset();
    }

    /**
     * After reset both fields are null, so this returns false until tryConnectUsb opens a link
     * again.
     */
    public synchronized boolean isConnected() {
        return null != usbConnection || null != inputStream;
    }

    /**
     * Mode 1 opens only the host device, mode 2 only the accessory, 0 whichever is there.
     */
    public synchronized void tryConnectUsb() {
        // An open link returns before the mode is read, so a changed usb_detect_mode only takes
        // effect after reset.
        if (isConnected()) {
            return;
        }

        // Example: with nothing stored, mode is USB_NONE_CONNECTION, so the host is tried first
        // and the accessory only if no host device was claimed.
        int mode = SharedPrefsUtil.getValue(context, "usb_detect_mode", DataKey.USB_NONE_CONNECTION);

        if (DataKey.USB_ACCESSORY_CONNECTION != mode) {
            connectHost();
        }

        // The recheck stops the accessory attempt once a host device has been claimed.
        if (!isConnected() && DataKey.USB_HID_CONNECTION != mode) {
            connectAccessory();
        }
    }

    private void connectHost() {
        // Each device is skipped unless its vendor and product ids match, permission is already
        // held and it has an interface; no permission request is made here.
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (HandlerMsgTag.VENDER_ID != device.getVendorId() || HandlerMsgTag.PRODUCT_ID != device.getProductId()
                    || !usbManager.hasPermission(device) || 0 == device.getInterfaceCount()) {
                continue;
            }

            // Only interface 0 is examined.
            UsbInterface intf = device.getInterface(0);
            UsbEndpoint in = null;
            UsbEndpoint out = null;

            // Non-bulk endpoints are ignored; if several bulk endpoints share a direction, the
            // last one found wins.
            for (int i = 0; i < intf.getEndpointCount(); i++) {
                UsbEndpoint endpoint = intf.getEndpoint(i);

                if (UsbConstants.USB_ENDPOINT_XFER_BULK == endpoint.getType()) {
                    if (UsbConstants.USB_DIR_IN == endpoint.getDirection()) {
                        in = endpoint;
                    } else {
                        out = endpoint;
                    }
                }
            }

            // openDevice is called only when both directions were found; a null connection or a
            // refused claim moves on to the next device.
            UsbDeviceConnection connection = null == in || null == out ? null : usbManager.openDevice(device);

            // With force true, claimInterface detaches a kernel driver bound to the interface.
            if (null != connection && connection.claimInterface(intf, true)) {
                // The fields are set only on success, so isConnected stays false after every
                // failed device.
                usbConnection = connection;
                usbInterface = intf;
                endpointIn = in;
                endpointOut = out;
                return;
            }
        }
    }

    private void connectAccessory() {
        UsbAccessory[] accessories = usbManager.getAccessoryList();

        // Only the first listed accessory is used, and only if permission is already held.
        if (null == accessories || 0 == accessories.length || !usbManager.hasPermission(accessories[0])) {
            return;
        }

        // If openAccessory returns null, the streams stay null and isConnected stays false.
        accessoryDescriptor = usbManager.openAccessory(accessories[0]);

        if (null != accessoryDescriptor) {
            inputStream = new FileInputStream(accessoryDescriptor.getFileDescriptor());
            outputStream = new FileOutputStream(accessoryDescriptor.getFileDescriptor());
        }
    }

    /**
     * Gives the open link to the handshake layer.
     */
    public synchronized void initPermission(PermissionObtain permissionObtain) {
        if (null == permissionObtain) {
            return;
        }

        // With neither link open, the handshake layer receives nothing.
        if (null != usbConnection) {
            permissionObtain.setUsbHostConfig(usbConnection, endpointIn, endpointOut);
        } else if (null != inputStream) {
            permissionObtain.setUsbDeviceConfig(inputStream, outputStream);
        }
    }

    /**
     * Queues one read of the next report on the reading thread. The decoder ends each report with
     * pushEnd, which asks for the next one.
     */
    public synchronized void catchData() {
        // With no link nothing is queued, which ends the chain of reads.
        if (null != usbConnection) {
            reader.execute(new UsbHostRunnable(this));
        } else if (null != inputStream) {
            reader.execute(new UsbAccessoryRunnable(this));
        }
    }

    /**
     * Closes whichever link is open.
     */
    public synchronized void reset() {
        // The interface is released before the connection is closed.
        if (null != usbConnection) {
            usbConnection.releaseInterface(usbInterface);
            usbConnection.close();
        }

        usbConnection = null;
        usbInterface = null;
        endpointIn = null;
        endpointOut = null;

        // A failed descriptor close is only logged; the fields below are still cleared.
        try {
            if (null != accessoryDescriptor) {
                accessoryDescriptor.close();
            }
        } catch (IOException e) {
            Utils.LOG("DataConnect.java reset() " + e);
        }

        accessoryDescriptor = null;
        inputStream = null;
        outputStream = null;
    }
}
