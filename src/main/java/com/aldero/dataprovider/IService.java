package com.aldero.dataprovider;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for the data service. Transaction codes in Stub.onTransact run 1 to 29 in the
 * declaration order below, and ServiceProxy must use the same numbers. Reordering methods or cases
 * breaks clients built against the old numbering.
 */
public interface IService extends IInterface {
    void registerCallback(IServiceCallback iServiceCallback) throws RemoteException;

    void unregisterCallback(IServiceCallback iServiceCallback) throws RemoteException;

    Quaternion getQuaternion() throws RemoteException;

    void detachedClear() throws RemoteException;

    void attachedReset() throws RemoteException;

    boolean hasPermission() throws RemoteException;

    String getIcNumber() throws RemoteException;

    int getPlatformSerial() throws RemoteException;

    int getPlatformBatch() throws RemoteException;

    int getSoftwareVersion() throws RemoteException;

    void setAuthInfo(byte[] bArr) throws RemoteException;

    boolean isUsbConnected() throws RemoteException;

    void setDiagonalLength(float f) throws RemoteException;

    String getDeviceConfig() throws RemoteException;

    void setApplicationID(String str) throws RemoteException;

    String getvA() throws RemoteException;

    String getaID() throws RemoteException;

    String getpID() throws RemoteException;

    String getSig() throws RemoteException;

    String getvS() throws RemoteException;

    String[] getAllAIDs() throws RemoteException;

    boolean updateKey(String str, String str2) throws RemoteException;

    boolean saveCfgFile(String str, String str2) throws RemoteException;

    boolean permissionObtain(String str) throws RemoteException;

    void usbDetect(int i) throws RemoteException;

    void transferData(String str) throws RemoteException;

    String getData(String str) throws RemoteException;

    void transferBytesData(byte[] bArr) throws RemoteException;

    byte[] getBytesData(String str) throws RemoteException;

    public static abstract class Stub extends Binder implements IService {
        /**
         * Interface token written by the proxy and checked by enforceInterface in every case. Both
         * sides must use this exact string.
         */
        private static final String DESCRIPTOR = "com.aldero.dataprovider.IService";

        public Stub() {
            // Lets queryLocalInterface return this object, so callers in the same process get it
            // directly without a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null. A binder from this process returns the local object, and any other is
         * wrapped in a ServiceProxy.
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

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder from the client becomes a null callback, so registerCallback
                    // and unregisterCallback may receive null.
                    registerCallback(IServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterCallback(IServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    Quaternion _result5 = getQuaternion();
                    reply.writeNoException();
                    // Nullable parcelable: flag 1 means a Quaternion follows, 0 means null. The
                    // proxy must read this flag first.
                    if (_result5 != null) {
                        reply.writeInt(1);
                        // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, marking the object as a return
                        // value.
                        _result5.writeToParcel(reply, 1);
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
                    boolean _result6 = hasPermission();
                    reply.writeNoException();
                    // Booleans travel as ints, 1 for true and 0 for false.
                    reply.writeInt(_result6 ? 1 : 0);
                    return true;
                case 7:
                    data.enforceInterface(DESCRIPTOR);
                    String _result7 = getIcNumber();
                    reply.writeNoException();
                    // writeString accepts null, and the client reads it back as null.
                    reply.writeString(_result7);
                    return true;
                case 8:
                    data.enforceInterface(DESCRIPTOR);
                    int _result8 = getPlatformSerial();
                    reply.writeNoException();
                    reply.writeInt(_result8);
                    return true;
                case 9:
                    data.enforceInterface(DESCRIPTOR);
                    int _result9 = getPlatformBatch();
                    reply.writeNoException();
                    reply.writeInt(_result9);
                    return true;
                case 10:
                    data.enforceInterface(DESCRIPTOR);
                    int _result10 = getSoftwareVersion();
                    reply.writeNoException();
                    reply.writeInt(_result10);
                    return true;
                case 11:
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray yields null if the client sent a null array.
                    setAuthInfo(data.createByteArray());
                    reply.writeNoException();
                    return true;
                case 12:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result11 = isUsbConnected();
                    reply.writeNoException();
                    reply.writeInt(_result11 ? 1 : 0);
                    return true;
                case 13:
                    data.enforceInterface(DESCRIPTOR);
                    setDiagonalLength(data.readFloat());
                    reply.writeNoException();
                    return true;
                case 14:
                    data.enforceInterface(DESCRIPTOR);
                    String _result12 = getDeviceConfig();
                    reply.writeNoException();
                    reply.writeString(_result12);
                    return true;
                case 15:
                    data.enforceInterface(DESCRIPTOR);
                    setApplicationID(data.readString());
                    reply.writeNoException();
                    return true;
                case 16:
                    data.enforceInterface(DESCRIPTOR);
                    String vA2 = getvA();
                    reply.writeNoException();
                    reply.writeString(vA2);
                    return true;
                case 17:
                    data.enforceInterface(DESCRIPTOR);
                    String aID2 = getaID();
                    reply.writeNoException();
                    reply.writeString(aID2);
                    return true;
                case 18:
                    data.enforceInterface(DESCRIPTOR);
                    String pID2 = getpID();
                    reply.writeNoException();
                    reply.writeString(pID2);
                    return true;
                case 19:
                    data.enforceInterface(DESCRIPTOR);
                    String sig2 = getSig();
                    reply.writeNoException();
                    reply.writeString(sig2);
                    return true;
                case 20:
                    data.enforceInterface(DESCRIPTOR);
                    String vSj = getvS();
                    reply.writeNoException();
                    reply.writeString(vSj);
                    return true;
                case 21:
                    data.enforceInterface(DESCRIPTOR);
                    String[] _result13 = getAllAIDs();
                    reply.writeNoException();
                    // A null array is written with length -1 and read back as null.
                    reply.writeStringArray(_result13);
                    return true;
                case 22:
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in call order, first string then second. Swapping the
                    // reads would swap them.
                    boolean _result14 = updateKey(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result14 ? 1 : 0);
                    return true;
                case 23:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result15 = saveCfgFile(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result15 ? 1 : 0);
                    return true;
                case 24:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result16 = permissionObtain(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result16 ? 1 : 0);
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
                    String _result17 = getData(data.readString());
                    reply.writeNoException();
                    reply.writeString(_result17);
                    return true;
                case 28:
                    data.enforceInterface(DESCRIPTOR);
                    transferBytesData(data.createByteArray());
                    reply.writeNoException();
                    return true;
                case 29:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _result18 = getBytesData(data.readString());
                    reply.writeNoException();
                    // A null result is written with length -1 and reaches the client as null.
                    reply.writeByteArray(_result18);
                    return true;
                // The framework uses INTERFACE_TRANSACTION to ask for the descriptor. No token is
                // checked here.
                case INTERFACE_TRANSACTION:
                    // interface transaction: reply with the descriptor
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
