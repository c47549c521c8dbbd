/*
 * Declares the service's IPC contract with three calls: send a message string, and register or
 * unregister a login-result callback. RemoteServiceStub is the receiving side, where onTransact
 * maps each transaction code to the matching method. RemoteServiceProxy is the calling side that
 * marshals arguments and blocks on transact. For callbacks the proxy sends the callback's binder,
 * and the stub turns the received binder back into an AuthLoginCallBack through that interface's
 * asInterface, so the service holds an object it can call back across processes.
 */
package com.valsaro.minebex;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service的接口描述，用于IPC
 */
public interface RemoteService extends IInterface {


    abstract class RemoteServiceStub extends Binder implements RemoteService {
        private static final String DESCRIPTOR = "com.valsaro.minebex.IRemoteService";

        /**
         * Proxy and stub must agree on this numbering: FIRST_CALL_TRANSACTION, +1 and +2 select
         * sendMessage, registerCallback and unregisterCallback.
         */
        private static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        private static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 2;

        public static RemoteService asInterface(IBinder obj) {
            if (obj == null)
                return null;

            // A non-null local interface means the binder is in this process, so calls skip
            // parceling; otherwise a proxy wraps it.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof RemoteService) {
                return (RemoteService) iface;
            }

            return new RemoteServiceProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {

            switch (code) {
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_sendMessage:
                    // Each case checks the descriptor token first, then reads arguments in the
                    // same order the proxy wrote them.
                    data.enforceInterface(DESCRIPTOR);
                    String msg = data.readString();
                    sendMessage(msg);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_registerCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // Wraps the binder written by the proxy, giving a proxy for a remote caller or
                    // the caller's own object in-process; a null binder yields null.
                    AuthLoginCallBack callback = AuthLoginCallBack.AuthLoginCallBackStub.asInterface(data.readStrongBinder());
                    registerCallback(callback);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_unregisterCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // For a remote binder asInterface builds a fresh proxy on every call, so the
                    // object passed here is a different wrapper instance from the one passed to
                    // registerCallback.
                    callback = AuthLoginCallBack.AuthLoginCallBackStub.asInterface(data.readStrongBinder());
                    unregisterCallback(callback);
                    reply.writeNoException();
                    return true;
            }

            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class RemoteServiceProxy implements RemoteService {

            private IBinder remote;

            RemoteServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void sendMessage(String message) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(message);
                    // Synchronous (flags 0): returns only after the service's sendMessage has run
                    // and the reply is written.
                    remote.transact(TRANSACTION_sendMessage, _data, _reply, 0);
                    // Rethrows here any exception the stub reported in the reply.
                    _reply.readException();
                } finally {
                    // Recycled in finally so both pooled parcels are returned even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerCallback(AuthLoginCallBack callback) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the callback's binder rather than the object; a null callback goes out
                    // as a null binder.
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    remote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(AuthLoginCallBack callback)
                    throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    remote.transact(TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }

    void sendMessage(String message) throws RemoteException;

    void registerCallback(AuthLoginCallBack callback) throws RemoteException;

    void unregisterCallback(AuthLoginCallBack callback) throws RemoteException;

}
