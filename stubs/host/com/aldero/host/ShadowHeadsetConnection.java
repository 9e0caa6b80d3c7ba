/*
 * Part of the headset stand-in (see Headset): the USB connection Robolectric gives for the
 * headset, carrying bulk transfers to and from it. Registered for every test in
 * robolectric.properties.
 */
package com.aldero.host;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.util.Arrays;

@Implements(UsbDeviceConnection.class)
public class ShadowHeadsetConnection extends ShadowUsbDeviceConnection {
    private volatile boolean closed = false;
    private volatile Headset headset = null;

    boolean isClosed() {
        return closed;
    }

    /** The connection belongs to the headset plugged in when its interface is claimed. */
    @Override
    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        headset = Headset.current();
        return true;
    }

    @Override
    @Implementation
    protected boolean releaseInterface(UsbInterface intf) {
        return true;
    }

    @Override
    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (closed || null == headset || headset != Headset.current()) {
            return -1;
        }
        if (UsbConstants.USB_DIR_OUT == endpoint.getDirection()) {
            headset.receive(Arrays.copyOf(buffer, length));
            return length;
        }
        try {
            return headset.read(this, 0 == timeout, buffer, length);
        } catch (InterruptedException e) {
            return -1;
        }
    }

    @Implementation
    protected void close() {
        closed = true;
    }
}
