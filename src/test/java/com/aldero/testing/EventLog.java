/*
 * Logs each EventCallback call as the event name followed by its arguments in a copy-on-write
 * list, so callbacks from other threads can append while a test compares the list; with print set,
 * each line is also echoed to standard output.
 */
package com.aldero.testing;

import com.aldero.otgdatainterface.EventCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test helper: a client app's EventCallback that writes down (and may print) every event. */
public class EventLog implements EventCallback {
    public final List<String> calls = new CopyOnWriteArrayList<>();
    private final boolean print;

    public EventLog(boolean print) {
        this.print = print;
    }

    /**
     * Every callback goes through here, so the list and the printed lines keep the same order.
     */
    private void add(String call) {
        calls.add(call);
        if (print) {
            System.out.println("  event: " + call);
        }
    }

    @Override
    public void pushKeyEvent(int event, int keyid) {
        add("key " + event + " " + keyid);
    }

    @Override
    public void pushLogicSwitchEvent(int val) {
        add("switch " + val);
    }

    @Override
    public void pushPermission(boolean val) {
        add("permission " + val);
    }

    @Override
    public void pushProblem(int val) {
        add("problem " + val);
    }

    @Override
    public void pushSdkConnected(boolean val) {
        add("connected " + val);
    }

    @Override
    public void pushString(String val) {
        add("string " + val);
    }

    /**
     * Arguments are logged in declared order, so a touch reads "touch event x y z".
     */
    @Override
    public void pushTouchEvent(int event, int x, int y, int z) {
        add("touch " + event + " " + x + " " + y + " " + z);
    }
}
