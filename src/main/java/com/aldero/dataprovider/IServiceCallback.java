/*
 * Defines the callback interface a client hands to IService, plus the Stub that receives its
 * calls. asInterface returns the local object for a same-process binder and otherwise wraps it in
 * ServiceCallbackProxy. onTransact maps codes 1 to 6 to the push methods.
 */
package com.aldero.dataprovider;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IServiceCallback extends IInterface {
    void pushKeyEvent(int action, int code) throws RemoteException;

    void pushTouchEvent(int type, int action, int x, int y) throws RemoteException;

    void pushLogicSwitchEvent(int flag) throws RemoteException;

    void pushProblem(int problem) throws RemoteException;

    void pushPermission(boolean status) throws RemoteException;

    void pushString(String text) throws RemoteException;

    /**
     * Subclassed by the receiving side, which implements the push methods; the constructor
     * registers it under DESCRIPTOR for same-process lookups.
     */
    public static abstract class Stub extends Binder implements IServiceCallback {
        private static final String DESCRIPTOR = "com.aldero.dataprovider.IServiceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when one is registered, and otherwise a
         * ServiceCallbackProxy.
         */
        public static IServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IServiceCallback)) {
                return (IServiceCallback) iin;
            }
            return new ServiceCallbackProxy(obj);
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        /**
         * Unlike IService.Stub, no numbered case writes to reply, not even an exception header, so
         * a caller gets nothing back from these calls.
         */
        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    pushKeyEvent(data.readInt(), data.readInt());
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    // Four ints are read in parameter order (type, action, x, y), so a caller
                    // writing them in another order would shift every value.
                    pushTouchEvent(data.readInt(), data.readInt(), data.readInt(), data.readInt());
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    pushLogicSwitchEvent(data.readInt());
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    pushProblem(data.readInt());
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean arrives as an int, and any nonzero value counts as true; for
                    // example, 2 becomes true.
                    pushPermission(0 != data.readInt());
                    return true;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    pushString(data.readString());
                    return true;
                case INTERFACE_TRANSACTION:
                    // interface transaction: reply with the descriptor
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Codes outside 1 to 6 fall back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
