/*
 * Lets a client call the service across processes through its binder. begin starts each request
 * with the interface token, and call sends it synchronously and checks the reply for a thrown
 * exception. Each method then reads its result and recycles the reply. call recycles the data
 * parcel and the receiving method recycles the reply, so each obtained Parcel goes back to the
 * pool once.
 */
package com.aldero.dataprovider;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IService.Stub: each call writes the descriptor and its arguments in the order
 * the stub reads them, sends its transaction code (1 to 29, the declaration order) and reads the
 * reply after the stub's writeNoException.
 */
class ServiceProxy implements IService {
    private static final String DESCRIPTOR = "com.aldero.dataprovider.IService";
    private final IBinder remote;

    ServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    private Parcel begin() {
        Parcel data = Parcel.obtain();
        // The token lets the receiving side check that the caller speaks the same interface,
        // DESCRIPTOR.
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    /**
     * Sends data and returns the reply, positioned after the exception header. The caller
     * recycles the reply.
     */
    private Parcel call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flag 0 makes transact synchronous: it blocks until the service's handler has
            // returned and filled the reply.
            remote.transact(code, data, reply, 0);
            // readException rethrows an exception the service wrote into the reply, so result
            // values are read only after a clean header.
            reply.readException();
            return reply;
        } catch (RuntimeException | RemoteException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    /**
     * Codes follow the declaration order, so inserting a method would shift every later code on
     * both sides.
     */
    @Override
    public void registerCallback(IServiceCallback iServiceCallback) throws RemoteException {
        Parcel data = begin();
        // A null callback is written as a null binder instead of failing on this side.
        data.writeStrongBinder(iServiceCallback != null ? iServiceCallback.asBinder() : null);
        // The reply carries no value but is still obtained, so that readException can check it.
        call(1, data).recycle();
    }

    @Override
    public void unregisterCallback(IServiceCallback iServiceCallback) throws RemoteException {
        Parcel data = begin();
        data.writeStrongBinder(iServiceCallback != null ? iServiceCallback.asBinder() : null);
        call(2, data).recycle();
    }

    @Override
    public Quaternion getQuaternion() throws RemoteException {
        Parcel reply = call(3, begin());
        try {
            // A leading int flags presence: 0 means the service returned null; otherwise the
            // Quaternion is built from the rest of the reply.
            return 0 != reply.readInt() ? new Quaternion(reply) : null;
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void detachedClear() throws RemoteException {
        call(4, begin()).recycle();
    }

    @Override
    public void attachedReset() throws RemoteException {
        call(5, begin()).recycle();
    }

    @Override
    public boolean hasPermission() throws RemoteException {
        Parcel reply = call(6, begin());
        try {
            // A non-zero int reads as true.
            return 0 != reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public String getIcNumber() throws RemoteException {
        Parcel reply = call(7, begin());
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public int getPlatformSerial() throws RemoteException {
        Parcel reply = call(8, begin());
        try {
            // The service side answers 0 here when its device config is not ready, so 0 is not an
            // error from this call.
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public int getPlatformBatch() throws RemoteException {
        Parcel reply = call(9, begin());
        try {
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public int getSoftwareVersion() throws RemoteException {
        Parcel reply = call(10, begin());
        try {
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void setAuthInfo(byte[] bArr) throws RemoteException {
        Parcel data = begin();
        // writeByteArray accepts null; it writes a length of -1, which the other side reads back
        // as null.
        data.writeByteArray(bArr);
        call(11, data).recycle();
    }

    @Override
    public boolean isUsbConnected() throws RemoteException {
        Parcel reply = call(12, begin());
        try {
            return 0 != reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void setDiagonalLength(float f) throws RemoteException {
        Parcel data = begin();
        // The float is passed as is, with no range check on this side.
        data.writeFloat(f);
        call(13, data).recycle();
    }

    @Override
    public String getDeviceConfig() throws RemoteException {
        Parcel reply = call(14, begin());
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void setApplicationID(String str) throws RemoteException {
        Parcel data = begin();
        // Because the call is synchronous, it returns only after the service has stored the id and
        // started its retry timer.
        data.writeString(str);
        call(15, data).recycle();
    }

    @Override
    public String getvA() throws RemoteException {
        Parcel reply = call(16, begin());
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public String getaID() throws RemoteException {
        Parcel reply = call(17, begin());
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public String getpID() throws RemoteException {
        Parcel reply = call(18, begin());
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public String getSig() throws RemoteException {
        Parcel reply = call(19, begin());
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public String getvS() throws RemoteException {
        Parcel reply = call(20, begin());
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public String[] getAllAIDs() throws RemoteException {
        Parcel reply = call(21, begin());
        try {
            // createStringArray returns null when the service sent a null array.
            return reply.createStringArray();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public boolean updateKey(String str, String str2) throws RemoteException {
        Parcel data = begin();
        // Arguments go in parameter order, so the service reads str first and then str2; swapping
        // them would swap va and ka.
        data.writeString(str);
        data.writeString(str2);
        Parcel reply = call(22, data);
        try {
            return 0 != reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public boolean saveCfgFile(String str, String str2) throws RemoteException {
        Parcel data = begin();
        data.writeString(str);
        data.writeString(str2);
        Parcel reply = call(23, data);
        try {
            return 0 != reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public boolean permissionObtain(String str) throws RemoteException {
        Parcel data = begin();
        data.writeString(str);
        Parcel reply = call(24, data);
        try {
            return 0 != reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void usbDetect(int i) throws RemoteException {
        Parcel data = begin();
        data.writeInt(i);
        // This only stores the mode on the service. While a link is open, tryConnectUsb returns
        // before reading the mode, so the new value applies only after a reset.
        call(25, data).recycle();
    }

    @Override
    public void transferData(String str) throws RemoteException {
        Parcel data = begin();
        data.writeString(str);
        // This returns after the service has pushed the string to every registered client, because
        // the call waits for its reply.
        call(26, data).recycle();
    }

    @Override
    public String getData(String str) throws RemoteException {
        Parcel data = begin();
        data.writeString(str);
        Parcel reply = call(27, data);
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void transferBytesData(byte[] bArr) throws RemoteException {
        Parcel data = begin();
        data.writeByteArray(bArr);
        // A null or empty array is still sent; the service side ignores both and broadcasts
        // nothing.
        call(28, data).recycle();
    }

    @Override
    public byte[] getBytesData(String str) throws RemoteException {
        Parcel data = begin();
        data.writeString(str);
        Parcel reply = call(29, data);
        try {
            // createByteArray reads the length-prefixed bytes; a length of -1 gives null.
            return reply.createByteArray();
        } finally {
            reply.recycle();
        }
    }
}
