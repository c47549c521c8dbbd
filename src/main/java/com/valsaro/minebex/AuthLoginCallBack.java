/*
 * Defines the login-result callback passed across a Binder, with a stub that receives transactions
 * and a proxy that sends them. asInterface returns the object itself when the binder lives in this
 * process and otherwise wraps it in a proxy. The proxy writes the descriptor token and the
 * message, then transacts. onTransact checks the token, reads the string in the same order and
 * calls onLoginResult, so both sides must share DESCRIPTOR and the transaction code.
 */
package com.valsaro.minebex;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AuthLoginCallBack extends IInterface {

    /**
     * Binder stub that dispatches incoming calls to {@link #onLoginResult(String)}
     */
    abstract class AuthLoginCallBackStub extends Binder implements AuthLoginCallBack {

        private static final String DESCRIPTOR = "com.valsaro.minebex.IAuthLoginCallBack";

        private static final int TRANSACTION_onLoginResult = IBinder.FIRST_CALL_TRANSACTION;

        public AuthLoginCallBackStub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface, and through it
            // asInterface, returns this object directly in-process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static AuthLoginCallBack asInterface(IBinder obj) {
            if (obj == null)
                return null;

            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (((iface != null) && (iface instanceof AuthLoginCallBack))) {
                return (AuthLoginCallBack) iface;
            }

            return new AuthLoginCallBackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class AuthLoginCallBackProxy implements AuthLoginCallBack {

            private IBinder remote;

            AuthLoginCallBackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onLoginResult(String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(message);
                    // Flags 0 makes the call synchronous: it blocks until the stub has written its
                    // reply.
                    remote.transact(TRANSACTION_onLoginResult, _data, _reply, 0);
                    // Rethrows on this side any exception the stub recorded with its reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {

            switch (code) {
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onLoginResult:
                    // Rejects the call unless the parcel starts with DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    String message = data.readString();
                    onLoginResult(message);
                    reply.writeNoException();
                    return true;
                default:
                    // Other codes get Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void onLoginResult(String userInfo) throws RemoteException;
}
