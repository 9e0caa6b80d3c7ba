/*
 * Sends postData to the url with HttpUtils.doPost on its own thread and passes the response string
 * to the callback, if one is set.
 */
package com.aldero.connect;

class PostRequestThread extends Thread {


    PostRequestThread(String postUrl, String postData, HttpUtils.CallBack callBack) {

        this.url = postUrl;
        this.callback = callBack;
        this.postData = postData;
    }

    private final String postData;
    private final HttpUtils.CallBack callback;
    private final String url;

    @Override
    public void run() {
        // Any exception is only printed, so the caller gets no callback when the request fails.
        try {
            String result = HttpUtils.doPost(url, postData);
            if (callback != null) {
                callback.onRequestComplete(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
