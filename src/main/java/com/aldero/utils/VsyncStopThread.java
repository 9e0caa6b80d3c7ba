/*
 * Removes the frame callback; choreographer is null until a start has run.
 */
package com.aldero.utils;

class VsyncStopThread extends Thread {
    @Override
    public void run()
    {
        DloVsync.choreographer.removeFrameCallback(DloVsync.frameCallback);
    }
}
