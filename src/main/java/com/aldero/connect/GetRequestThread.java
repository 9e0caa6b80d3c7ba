/*
 * Performs a GET on its own thread through HttpUtils.doGet and passes the response string to the
 * callback when one is set; failures only print a stack trace.
 */
package com.aldero.connect;

class GetRequestThread extends Thread {


    GetRequestThread(String url, HttpUtils.CallBack callback) {
        this.url = url;
        this.callback = callback;
    }

    private final HttpUtils.CallBack callback;
    private final String url;

    @Override
    public void run() {
        try {
            String result = HttpUtils.doGet(url);
            if (callback != null) {
                callback.onRequestComplete(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
