/*
 * Part of the headset stand-in (see Headset): the USB connection Robolectric gives for the
 * headset, carrying bulk transfers to and from it. Registered for every test in
 * robolectric.properties.
 */
package com.aldero.host;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.util.Arrays;

@Implements(UsbDeviceConnection.class)
public class ShadowHeadsetConnection extends ShadowUsbDeviceConnection {
    private volatile boolean closed = false;

    boolean isClosed() {
        return closed;
    }

    @Override
    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        Headset headset = Headset.current();
        if (closed || null == headset) {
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
