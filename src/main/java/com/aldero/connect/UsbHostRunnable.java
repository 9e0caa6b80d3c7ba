/*
 * Performs one read from the DataConnect's USB input endpoint into its shared buffer and passes
 * the bytes to HeadTracking.analyzeData. It resets the connection when no connection exists or
 * nothing arrives.
 */
package com.aldero.connect;

import com.aldero.dataprovider.HeadTracking;
import com.aldero.utils.Utils;

class UsbHostRunnable implements Runnable {

    UsbHostRunnable(DataConnect connect) {
        this.connect = connect;
    }

    final DataConnect connect;

    @Override
    public void run() {
        synchronized (this) {
            if (null == connect.usbConnection) {
                Utils.LOG("OtgService.java usbHostRunnable null == mDeviceConnection");
                connect.reset();
            } else {
                // Reads at most 64 bytes; a timeout of 0 waits with no limit.
                connect.lastReadCount = connect.usbConnection.bulkTransfer(connect.endpointIn, connect.readBuffer, 64, 0);

                if (connect.lastReadCount > 0) {
                    HeadTracking.analyzeData(connect.readBuffer, connect.lastReadCount);
                } else {
                    connect.reset();
                }
            }
        }
    }
}
