/*
 * Marshals each callback into a Parcel and sends it to a client's binder. The five int-carrying
 * callbacks share send, which writes the interface token and then each int in argument order;
 * pushString writes one string instead. Every Parcel is recycled in a finally block, even when
 * transact throws.
 */
package com.aldero.dataprovider;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service side of a client's IServiceCallback.Stub. Codes 1 to 6 follow the declaration order.
 * The stub writes no reply, so every call is sent one-way and nothing is read back.
 */
class ServiceCallbackProxy implements IServiceCallback {
    private static final String DESCRIPTOR = "com.aldero.dataprovider.IServiceCallback";
    private final IBinder remote;

    ServiceCallbackProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * Varargs keeps argument order. For example, pushTouchEvent(type, action, x, y) writes four
     * ints in exactly that order.
     */
    private void send(int code, int... values) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            for (int value : values) {
                data.writeInt(value);
            }
            // FLAG_ONEWAY returns without waiting for the client, so a slow client does not hold
            // up the caller; a null reply is allowed for one-way calls.
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void pushKeyEvent(int action, int code) throws RemoteException {
        send(1, action, code);
    }

    @Override
    public void pushTouchEvent(int type, int action, int x, int y) throws RemoteException {
        send(2, type, action, x, y);
    }

    @Override
    public void pushLogicSwitchEvent(int flag) throws RemoteException {
        send(3, flag);
    }

    @Override
    public void pushProblem(int problem) throws RemoteException {
        send(4, problem);
    }

    @Override
    public void pushPermission(boolean status) throws RemoteException {
        // A boolean travels as an int: true is 1, false is 0.
        send(5, status ? 1 : 0);
    }

    @Override
    public void pushString(String str) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // writeString accepts null, so a null string reaches the client as null.
            data.writeString(str);
            remote.transact(6, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
}
