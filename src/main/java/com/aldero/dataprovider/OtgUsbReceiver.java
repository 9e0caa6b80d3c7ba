/*
 * Handles three broadcast actions by string equality and ignores any other. The stored mode goes
 * under the same usb_detect_mode key that DataConnect reads on its next connect attempt.
 */
package com.aldero.dataprovider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.aldero.handshake.SharedPrefsUtil;
import com.aldero.utils.HandlerMsgTag;

/**
 * The service's receiver: shows or hides the auth notice, stores the USB detect mode, and hands a
 * dependency's mac to the key server.
 */
class OtgUsbReceiver extends BroadcastReceiver {

    final OtgService service;

    OtgUsbReceiver(OtgService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (HandlerMsgTag.DLO_UPDATE_UI_ACTION.equals(action)) {
            // A missing extra counts as hide. Any value other than DLO_UPDATE_UI_SHOW uses GONE,
            // so the notice takes no layout space.
            int show = intent.getIntExtra(HandlerMsgTag.DLO_UPDATE_UI_KEY, HandlerMsgTag.DLO_UPDATE_UI_DISPEAR);
            service.noticeLayout.setVisibility(HandlerMsgTag.DLO_UPDATE_UI_SHOW == show ? View.VISIBLE : View.GONE);
        } else if ("com.aldero.usb.mode.action".equals(action)) {
            // A missing extra stores 0.
            SharedPrefsUtil.putValue(context, "usb_detect_mode", intent.getIntExtra("usb_detect_mode", 0));
        } else if ("dlo.dependencies.update.action".equals(action)) {
            // A missing extra passes null as the mac.
            service.dataNetLoad.updateAuth(intent.getStringExtra("dlo.dependencies.update.key"));
        }
    }
}
