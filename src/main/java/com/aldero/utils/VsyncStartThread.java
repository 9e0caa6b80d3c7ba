/*
 * Run on the UI thread, it captures that thread's Choreographer and removes the callback before
 * posting it, so repeated starts never register it twice.
 */
package com.aldero.utils;

import android.view.Choreographer;

class VsyncStartThread extends Thread {
    @Override
    public void run()
    {
        DloVsync.choreographer = Choreographer.getInstance();
        DloVsync.choreographer.removeFrameCallback(DloVsync.frameCallback);
        DloVsync.choreographer.postFrameCallback(DloVsync.frameCallback);
    }
}
