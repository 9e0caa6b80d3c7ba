/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves here: only the members this app calls. */
package com.lidroid.xutils.http;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

import java.io.File;
import java.io.IOException;

/**
 * One download: android-async-http writes the file (continuing it with a Range request when the
 * file already holds bytes) and this handler keeps its State and tells the callback.
 */
public class HttpHandler<T> extends RangeFileAsyncHttpResponseHandler {

    public enum State {
        WAITING(0), STARTED(1), LOADING(2), FAILURE(3), CANCELLED(4), SUCCESS(5);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static State valueOf(int value) {
            for (State state : values()) {
                if (state.value == value) {
                    return state;
                }
            }
            return FAILURE;
        }
    }

    private final RequestCallBack<T> callBack;
    private volatile State state = State.WAITING;
    private RequestHandle requestHandle;

    public HttpHandler(File target, RequestCallBack<T> callBack) {
        super(target);
        this.callBack = callBack;
    }

    public void setRequestHandle(RequestHandle requestHandle) {
        this.requestHandle = requestHandle;
    }

    public State getState() {
        return state;
    }

    public RequestCallBack<T> getRequestCallBack() {
        return callBack;
    }

    public boolean isCancelled() {
        return state == State.CANCELLED;
    }

    public void cancel() {
        state = State.CANCELLED;
        if (requestHandle != null) {
            requestHandle.cancel(true);
        }
        callBack.onCancelled();
    }

    /** Reports the download's length as soon as the reply gives it, before the body comes. */
    @Override
    public void sendResponseMessage(HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        if (response.getStatusLine().getStatusCode() < 300 && null != entity && 0 <= entity.getContentLength()) {
            long done = null == response.getFirstHeader("Content-Range") ? 0 : getTargetFile().length();
            sendProgressMessage(done, done + entity.getContentLength());
        }
        super.sendResponseMessage(response);
    }

    @Override
    public void onStart() {
        if (isCancelled()) {
            return;
        }
        state = State.STARTED;
        callBack.onStart();
    }

    @Override
    public void onProgress(long bytesWritten, long totalSize) {
        if (isCancelled()) {
            return;
        }
        state = State.LOADING;
        callBack.onLoading(totalSize, bytesWritten, false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(int statusCode, Header[] headers, File file) {
        if (isCancelled()) {
            return;
        }
        state = State.SUCCESS;
        callBack.onSuccess(new ResponseInfo<T>((T) file));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
        if (isCancelled()) {
            return;
        }
        state = State.FAILURE;
        callBack.onFailure(new HttpException(throwable), String.valueOf(throwable));
    }
}
