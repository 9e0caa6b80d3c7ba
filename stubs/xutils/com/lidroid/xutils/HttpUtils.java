/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves here: only the members this app calls. */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;

public class HttpUtils {
    private final AsyncHttpClient client = new AsyncHttpClient();

    public HttpUtils configRequestThreadPoolSize(int size) {
        client.setMaxConnections(size);
        return this;
    }

    public HttpUtils configTimeout(int timeout) {
        client.setTimeout(timeout);
        return this;
    }

    /**
     * Downloads url into target. Without autoResume an existing file is deleted first, so the
     * download starts at byte 0; with it, the download asks for the bytes after those the file
     * holds. autoRename (naming the file from the reply) is not done.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callback) {
        File file = new File(target);
        if (!autoResume) {
            file.delete();
        }
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        HttpHandler<File> handler = new HttpHandler<File>(file, callback);
        handler.setRequestHandle(client.get(url, handler));
        return handler;
    }
}
