/*
 * Blocking HTTP helpers plus async wrappers that start a new thread for each request. Each
 * blocking call opens its connection through open, which sets the 5-second timeouts. The body is
 * then read or decoded, and the connection is disconnected in a finally block. Failures reach the
 * blocking caller as IOException.
 */
package com.aldero.connect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP requests. The *Asyn calls run them on a request thread and give the answer to the
 * callback there.
 */
public class HttpUtils {
    private static final int TIMEOUT_MS = 5000;

    public interface CallBack {
        void onRequestComplete(String result);
    }

    public interface GetBitmapCallBack {
        void onRequestBitmapComplete(Bitmap bitmap);
    }

    /**
     * Each call starts a fresh thread; there is no pool and no limit on how many run at once.
     */
    public static void doGetAsyn(String url, CallBack callBack) {
        new GetRequestThread(url, callBack).start();
    }

    public static void doPostAsyn(String url, String params, CallBack callBack) {
        new PostRequestThread(url, params, callBack).start();
    }

    public static void doGetForBitmapAsyn(String url, GetBitmapCallBack callBack) {
        new GetBitmapThread(url, callBack).start();
    }

    /**
     * Both the connect timeout and the per-read timeout are 5000 ms.
     */
    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    /**
     * Holds the whole body in memory and decodes it as UTF-8. An error status makes getInputStream
     * throw, so only successful bodies are returned.
     */
    private static String readBody(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    public static String doGet(String url) throws IOException {
        return readBody(open(url));
    }

    /**
     * Sends params as a form body.
     */
    public static String doPost(String url, String params) throws IOException {
        HttpURLConnection connection = open(url);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body is written and its stream closed before readBody calls getInputStream, which
        // completes the request. A null params throws NullPointerException.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(params.getBytes("UTF-8"));
        }
        return readBody(connection);
    }

    public static Bitmap doGetForBitmap(String url) throws IOException {
        HttpURLConnection connection = open(url);
        try (InputStream in = connection.getInputStream()) {
            // decodeStream returns null when the data is not a decodable image; the connection is
            // disconnected either way.
            return BitmapFactory.decodeStream(in);
        } finally {
            connection.disconnect();
        }
    }
}
