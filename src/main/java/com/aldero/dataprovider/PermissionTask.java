/*
 * Timer job that first shows the setup screen and reconnects USB when the service has no valid
 * config. It then sends the random digest for the service's last app id and marks the service
 * ready when that succeeds or when mcuMode is 2. If the result is PERMISSION_NONE_DIGEST, it
 * broadcasts the encrypted app id under the update-config action. Outside mcuMode 2, it also
 * starts the heartbeat timer.
 */
package com.aldero.dataprovider;

import com.aldero.handshake.PermissionObtain;
import com.aldero.utils.Utils;

import java.util.TimerTask;

/**
 * Runs the permission handshake with the connected device.
 */
class PermissionTask extends TimerTask {

    final OtgService service;

    PermissionTask(OtgService context) {
        this.service = context;
    }


    @Override
    public void run() {
        // The setup screen comes first on every run, while the user has not set the screen size.
        service.startSetupActivity(service.mContext);

        if (!service.hasValidConfig()) {
            service.dataConnect.tryConnectUsb();
            service.dataConnect.initPermission(service.permissionObtain);
        }
        if (service.permissionObtain != null) {
            // Without an app id nothing is sent, and returning here also skips the ready flag and
            // the heartbeat timer.
            if (null==service.lastAid || service.lastAid.isEmpty()) {
                Utils.LOG("OtgService.java tryPermissionObtain() app empty");
                return;
            }

            int code = service.permissionObtain.sendRandDigest(service.lastAid);
            HeadTracking.native_headResetPrediction();
            if (PermissionObtain.PERMISSION_NONE_DIGEST==code) {
                // The broadcast carries the string form of the encrypted id; if encryption yields
                // null, nothing is broadcast.
                byte[] raw = Utils.encryption(service.lastAid);
                if (raw != null) {
                    String encrypt = Utils.changeToString(raw, raw.length);
                    service.sendStringExtraBroadcast("dlo.update.config.action",
                            "dlo_update_config_key", encrypt);
                }
            }

            // In mcuMode 2 the service is marked ready even when the digest exchange did not
            // return success.
            if (2==service.mcuMode || PermissionObtain.PERMISSION_SUCCESS==code) {
                service.ready = true;
                service.catchDataIfReady();
            }

            if (2!=service.mcuMode) {
                service.startHeartBeatTimer();
            }
        }
    }
}
