package com.aldero.connect;

import java.util.concurrent.ThreadFactory;

/**
 * The reading thread is a daemon, so a blocked read never keeps the process alive.
 */
class ReaderThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "dlo-usb-reader");
        thread.setDaemon(true);
        return thread;
    }
}
