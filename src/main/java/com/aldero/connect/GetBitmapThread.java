/*
 * Downloads a bitmap on its own thread and hands it to an optional callback once run() finishes.
 */
package com.aldero.connect;

import android.graphics.Bitmap;

class GetBitmapThread extends Thread {

    GetBitmapThread(String url, HttpUtils.GetBitmapCallBack callback) {
        this.url = url;
        this.callback = callback;
    }

    private final HttpUtils.GetBitmapCallBack callback;
    private final String url;

    @Override
    public void run() {
        // A failed fetch only prints its stack trace, and the callback is not called.
        try {
            Bitmap result = HttpUtils.doGetForBitmap(url);
            if (callback != null) {
                callback.onRequestBitmapComplete(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
