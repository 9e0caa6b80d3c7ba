/*
 * Performs one read from the DataConnect's accessory input stream into its shared read buffer and
 * hands the bytes read to HeadTracking.analyzeData. A missing stream, a read of zero or fewer
 * bytes, or an IOException calls connect.reset().
 */
package com.aldero.connect;

import com.aldero.dataprovider.HeadTracking;
import com.aldero.utils.Utils;

import java.io.IOException;

class UsbAccessoryRunnable implements Runnable {

    UsbAccessoryRunnable(DataConnect connect) {
        this.connect = connect;
    }

    final DataConnect connect;

    @Override
    public void run() {
        // The lock is this runnable, so it only serialises runs of this same instance.
        synchronized (this) {
            if (null == connect.inputStream) {
                Utils.LOG("usbAccesoryRunnable run() null == mInputStream");
                connect.reset();
            } else {
                try {
                    connect.lastReadCount = connect.inputStream.read(connect.readBuffer);
                    if (connect.lastReadCount > 0) {
                        HeadTracking.analyzeData(connect.readBuffer, connect.lastReadCount);
                    } else {
                        connect.reset();
                    }
                } catch (IOException e) {
                    Utils.LOG("usb accessory runnable ioexception");
                    e.printStackTrace();
                    connect.reset();
                }
            }
        }
    }
}
