/*
 * Defines a Binder interface and its receiving side. A client obtains an IService through
 * Stub.asInterface, which returns the local object when the binder lives in the same process and
 * otherwise wraps it in ServiceProxy. On the service side, onTransact maps each transaction code
 * from 1 to 29 to one interface method. For each call it checks the interface token, reads the
 * arguments from data in order, calls the method, and writes a no-exception header followed by any
 * return value into reply.
 */
package com.aldero.dataprovider;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IService extends IInterface {
    /**
     * Transaction code 1. The callback arrives as a binder and is rebuilt with
     * IServiceCallback.Stub.asInterface, so it is null when the caller sent a null binder.
     */
    void registerCallback(IServiceCallback callback) throws RemoteException;

    /**
     * Code 2; its argument is rebuilt the same way as for registerCallback.
     */
    void unregisterCallback(IServiceCallback callback) throws RemoteException;

    /**
     * Code 3; a null result is sent as a 0 flag with no object after it.
     */
    Quaternion getQuaternion() throws RemoteException;

    void detachedClear() throws RemoteException;

    void attachedReset() throws RemoteException;

    boolean hasPermission() throws RemoteException;

    String getIcNumber() throws RemoteException;

    int getPlatformSerial() throws RemoteException;

    int getPlatformBatch() throws RemoteException;

    int getSoftwareVersion() throws RemoteException;

    /**
     * Code 11; the argument is read with createByteArray.
     */
    void setAuthInfo(byte[] info) throws RemoteException;

    boolean isUsbConnected() throws RemoteException;

    void setDiagonalLength(float length) throws RemoteException;

    String getDeviceConfig() throws RemoteException;

    void setApplicationID(String aid) throws RemoteException;

    String getvA() throws RemoteException;

    String getaID() throws RemoteException;

    String getpID() throws RemoteException;

    String getSig() throws RemoteException;

    String getvS() throws RemoteException;

    String[] getAllAIDs() throws RemoteException;

    /**
     * Code 22; va is read before ka, so a caller must write them in that order.
     */
    boolean updateKey(String va, String ka) throws RemoteException;

    /**
     * Code 23; key is read first, then value.
     */
    boolean saveCfgFile(String key, String value) throws RemoteException;

    boolean permissionObtain(String token) throws RemoteException;

    /**
     * Code 25; takes one int and sends back only the exception header.
     */
    void usbDetect(int mode) throws RemoteException;

    void transferData(String data) throws RemoteException;

    String getData(String key) throws RemoteException;

    void transferBytesData(byte[] data) throws RemoteException;

    byte[] getBytesData(String key) throws RemoteException;

    /**
     * Subclassed by the real service, which supplies every interface method. The constructor
     * registers this object under DESCRIPTOR so that queryLocalInterface finds it for callers in
     * the same process.
     */
    public static abstract class Stub extends Binder implements IService {
        /**
         * Interface token. Every numbered case calls enforceInterface with it, so a parcel written
         * with another token is rejected before any method runs.
         */
        private static final String DESCRIPTOR = "com.aldero.dataprovider.IService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. It returns the object itself when queryLocalInterface
         * finds an IService in this process, and otherwise a ServiceProxy that forwards the calls.
         */
        public static IService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IService)) {
                return (IService) iin;
            }
            return new ServiceProxy(obj);
        }

        /**
         * The stub is its own binder, so handing it out exposes these transactions directly.
         */
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case must stay aligned with the code a caller sends, because the number picks the
         * method and arguments are read in the order they were written. Returning true tells
         * Binder the call was handled.
         */
        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    registerCallback(IServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    // writeNoException always goes before any result, since the reader takes the
                    // exception header first.
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterCallback(IServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    Quaternion quaternion = getQuaternion();
                    reply.writeNoException();
                    // A leading 1 or 0 tells the reader whether a Quaternion follows; for example,
                    // a null result leaves reply holding only the header and a 0.
                    if (quaternion != null) {
                        reply.writeInt(1);
                        // The flag marks the object as a return value.
                        quaternion.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    detachedClear();
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    attachedReset();
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    boolean permitted = hasPermission();
                    reply.writeNoException();
                    // Booleans travel as ints, true as 1 and false as 0, the same as in codes 12,
                    // 22, 23 and 24.
                    reply.writeInt(permitted ? 1 : 0);
                    return true;
                case 7:
                    data.enforceInterface(DESCRIPTOR);
                    String icNumber = getIcNumber();
                    reply.writeNoException();
                    reply.writeString(icNumber);
                    return true;
                case 8:
                    data.enforceInterface(DESCRIPTOR);
                    int platformSerial = getPlatformSerial();
                    reply.writeNoException();
                    reply.writeInt(platformSerial);
                    return true;
                case 9:
                    data.enforceInterface(DESCRIPTOR);
                    int platformBatch = getPlatformBatch();
                    reply.writeNoException();
                    reply.writeInt(platformBatch);
                    return true;
                case 10:
                    data.enforceInterface(DESCRIPTOR);
                    int softwareVersion = getSoftwareVersion();
                    reply.writeNoException();
                    reply.writeInt(softwareVersion);
                    return true;
                case 11:
                    data.enforceInterface(DESCRIPTOR);
                    // The byte array is length-prefixed in the parcel and is read whole here.
                    setAuthInfo(data.createByteArray());
                    reply.writeNoException();
                    return true;
                case 12:
                    data.enforceInterface(DESCRIPTOR);
                    boolean usbConnected = isUsbConnected();
                    reply.writeNoException();
                    reply.writeInt(usbConnected ? 1 : 0);
                    return true;
                case 13:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads one float; the parcel holds no other argument for this code.
                    setDiagonalLength(data.readFloat());
                    reply.writeNoException();
                    return true;
                case 14:
                    data.enforceInterface(DESCRIPTOR);
                    String deviceConfig = getDeviceConfig();
                    reply.writeNoException();
                    reply.writeString(deviceConfig);
                    return true;
                case 15:
                    data.enforceInterface(DESCRIPTOR);
                    setApplicationID(data.readString());
                    reply.writeNoException();
                    return true;
                case 16:
                    data.enforceInterface(DESCRIPTOR);
                    String vA = getvA();
                    reply.writeNoException();
                    reply.writeString(vA);
                    return true;
                case 17:
                    data.enforceInterface(DESCRIPTOR);
                    String aID = getaID();
                    reply.writeNoException();
                    reply.writeString(aID);
                    return true;
                case 18:
                    data.enforceInterface(DESCRIPTOR);
                    String pID = getpID();
                    reply.writeNoException();
                    reply.writeString(pID);
                    return true;
                case 19:
                    data.enforceInterface(DESCRIPTOR);
                    String sig = getSig();
                    reply.writeNoException();
                    reply.writeString(sig);
                    return true;
                case 20:
                    data.enforceInterface(DESCRIPTOR);
                    String vS = getvS();
                    reply.writeNoException();
                    reply.writeString(vS);
                    return true;
                case 21:
                    data.enforceInterface(DESCRIPTOR);
                    String[] allAIDs = getAllAIDs();
                    reply.writeNoException();
                    // Written as a length followed by each element.
                    reply.writeStringArray(allAIDs);
                    return true;
                case 22:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first string read becomes va
                    // and the second ka; a caller writing them in the other order would swap them.
                    boolean keyUpdated = updateKey(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(keyUpdated ? 1 : 0);
                    return true;
                case 23:
                    data.enforceInterface(DESCRIPTOR);
                    // Same left-to-right rule: the first string is key, the second is value.
                    boolean cfgSaved = saveCfgFile(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(cfgSaved ? 1 : 0);
                    return true;
                case 24:
                    data.enforceInterface(DESCRIPTOR);
                    // One string argument; the boolean result goes back as 1 or 0.
                    boolean permissionObtained = permissionObtain(data.readString());
                    reply.writeNoException();
                    reply.writeInt(permissionObtained ? 1 : 0);
                    return true;
                case 25:
                    data.enforceInterface(DESCRIPTOR);
                    usbDetect(data.readInt());
                    reply.writeNoException();
                    return true;
                case 26:
                    data.enforceInterface(DESCRIPTOR);
                    transferData(data.readString());
                    reply.writeNoException();
                    return true;
                case 27:
                    data.enforceInterface(DESCRIPTOR);
                    // One string key in, one string out, after the header.
                    String value = getData(data.readString());
                    reply.writeNoException();
                    reply.writeString(value);
                    return true;
                case 28:
                    data.enforceInterface(DESCRIPTOR);
                    transferBytesData(data.createByteArray());
                    reply.writeNoException();
                    return true;
                case 29:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] bytesData = getBytesData(data.readString());
                    reply.writeNoException();
                    // writeByteArray also accepts null, which the reader sees as a null array.
                    reply.writeByteArray(bytesData);
                    return true;
                // The framework uses INTERFACE_TRANSACTION to ask for the descriptor. No token is
                // checked here.
                case INTERFACE_TRANSACTION:
                    // interface transaction: reply with the descriptor
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes go to Binder's default handling, which returns false for codes
                    // it does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
