package com.aldero.dataprovider;

import android.os.RemoteException;

import com.aldero.handshake.SharedPrefsUtil;
import com.aldero.utils.Utils;

/**
 * The binder OtgService hands to every client. Each call goes to the part of the service that
 * does it; the device getters first make sure the device values are read (hasConfig).
 */
class OtgServiceStub extends IService.Stub {

    final OtgService service;

    OtgServiceStub(OtgService service) {
        this.service = service;
    }

    @Override
    public void registerCallback(IServiceCallback callback) {
        if (null != callback) {
            OtgService.remoteCallbacks.register(callback);
        }
    }

    @Override
    public void unregisterCallback(IServiceCallback callback) {
        if (null != callback) {
            OtgService.remoteCallbacks.unregister(callback);
        }
    }

    @Override
    public Quaternion getQuaternion() {
        return service.getPredictedQuaternion();
    }

    @Override
    public void detachedClear() {
        service.reinitialize();
    }

    @Override
    public void attachedReset() {
        service.reinitialize();
    }

    /**
     * The permission the service last told its clients: true after the first quaternion, false
     * after a lost authentication or a reset.
     */
    @Override
    public boolean hasPermission() {
        return service.permitted;
    }

    @Override
    public String getIcNumber() {
        return service.hasConfig() ? service.config.getIcNumber() : "";
    }

    @Override
    public int getPlatformSerial() {
        return service.hasConfig() ? service.config.getPlatformSerial() : 0;
    }

    @Override
    public int getPlatformBatch() {
        return service.hasConfig() ? service.config.getPlatformBatch() : 0;
    }

    @Override
    public int getSoftwareVersion() {
        return service.hasConfig() ? service.config.getSoftVersion() : 0;
    }

    @Override
    public void setAuthInfo(byte[] info) {
        service.permissionObtain.sendAuthInfo(info);
    }

    @Override
    public boolean isUsbConnected() {
        return service.dataConnect.isConnected();
    }

    @Override
    public void setDiagonalLength(float length) {
        service.config.setScreenDiagonal(length);
    }

    @Override
    public String getDeviceConfig() {
        return service.hasConfig() ? service.config.getConfig() : "";
    }

    /**
     * Keeps the app id and starts the handshake for it.
     */
    @Override
    public void setApplicationID(String aid) {
        service.lastAid = aid;
        service.permissionObtain.setaID(aid);
        service.startRetryTimer();
    }

    @Override
    public String getvA() {
        return service.permissionObtain.getvA();
    }

    @Override
    public String getaID() {
        return service.permissionObtain.getaID();
    }

    @Override
    public String getpID() {
        return service.permissionObtain.getpID();
    }

    @Override
    public String getSig() {
        return service.permissionObtain.getSig();
    }

    @Override
    public String getvS() {
        return service.permissionObtain.getvS();
    }

    @Override
    public String[] getAllAIDs() {
        return service.permissionObtain.getAllAIDs();
    }

    @Override
    public boolean updateKey(String va, String ka) {
        return service.permissionObtain.updateKey(va, ka);
    }

    @Override
    public boolean saveCfgFile(String key, String value) {
        return service.permissionObtain.saveCfgFile(key, value);
    }

    /**
     * token is the encrypted app id that the config update broadcast carries.
     */
    @Override
    public boolean permissionObtain(String token) {
        service.retryPermissionObtain2(token);
        return service.permissionObtain.permissionObtain(service.lastAid);
    }

    @Override
    public void usbDetect(int mode) {
        SharedPrefsUtil.putValue(service, "usb_detect_mode", mode);
    }

    /**
     * Passes the text to every client's pushString, under the service lock like its broadcasts.
     */
    @Override
    public void transferData(String data) {
        synchronized (service) {
            int n = OtgService.remoteCallbacks.beginBroadcast();

            for (int i = 0; i < n; i++) {
                try {
                    OtgService.remoteCallbacks.getBroadcastItem(i).pushString(data);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            OtgService.remoteCallbacks.finishBroadcast();
        }
    }

    @Override
    public String getData(String key) {
        return service.getQueryValue(key);
    }

    /**
     * Passes the bytes to every client's pushString as hex text.
     */
    @Override
    public void transferBytesData(byte[] data) {
        if (null != data && 0 < data.length) {
            transferData(Utils.changeToString(data, data.length));
        }
    }

    @Override
    public byte[] getBytesData(String key) {
        return service.getQueryValue(key).getBytes();
    }
}
