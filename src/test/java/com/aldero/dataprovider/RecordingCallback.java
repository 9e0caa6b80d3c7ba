/*
 * Records each call a client's service callback receives as one line of text, in arrival order, so
 * a test can compare the sequence with an expected list.
 */
package com.aldero.dataprovider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test helper: a client's callback that writes down every call it gets. */
public class RecordingCallback extends IServiceCallback.Stub {
    /**
     * A copy-on-write list lets binder threads append while the test thread reads it; each entry
     * is the call name and its arguments joined by spaces, e.g. "touch 1 1 20 0".
     */
    public final List<String> calls = new CopyOnWriteArrayList<>();

    @Override
    public void pushKeyEvent(int action, int code) {
        calls.add("key " + action + " " + code);
    }

    @Override
    public void pushTouchEvent(int type, int action, int x, int y) {
        calls.add("touch " + type + " " + action + " " + x + " " + y);
    }

    @Override
    public void pushLogicSwitchEvent(int flag) {
        calls.add("switch " + flag);
    }

    @Override
    public void pushProblem(int problem) {
        calls.add("problem " + problem);
    }

    @Override
    public void pushPermission(boolean status) {
        calls.add("permission " + status);
    }

    @Override
    public void pushString(String str) {
        calls.add("string " + str);
    }
}
