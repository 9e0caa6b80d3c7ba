/*
 * Timer job that reinitializes the service whenever the current pid differs from lastPid, and
 * counts runs in stateFlag to pace heartbeats.
 */
package com.aldero.dataprovider;

import java.util.TimerTask;

class StatusPollTask extends TimerTask {

    final OtgService service;

    StatusPollTask(OtgService context) {
        this.service = context;
    }


    @Override
    public void run() {
        if (this.service.lastPid != this.service.getCurrentPid()) {
            this.service.reinitialize();
        }

        this.service.stateFlag++;
        // stateFlag cycles from 1 up to 10, so after the first wrap a heartbeat goes out on every
        // ninth run.
        if (10 == this.service.stateFlag) {
            this.service.stateFlag = 1;
            this.service.sendHeartBeat();
        }
    }
}
