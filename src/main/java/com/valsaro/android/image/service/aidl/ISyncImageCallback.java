/*
 * Defines the binder contract the sync service uses to call back into its clients, with the same
 * Stub/Proxy scheme as the service interface. The service holds Proxy objects and calls onStart,
 * onProgress and onComplete on them. Each call is synchronous, so the sending thread waits until
 * the client's onTransact has run the matching method and replied. The order in which the Proxy
 * writes arguments must match the order onTransact reads them.
 */
package com.valsaro.android.image.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ISyncImageCallback extends IInterface {
    void onStart() throws RemoteException;

    void onProgress(int percentage) throws RemoteException;

    void onComplete(List<ImageId> idList, int count) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements ISyncImageCallback {
        private static final String DESCRIPTOR = "com.valsaro.android.image.service.aidl.ISyncImageCallback";
        /**
         * Wire codes shared by Proxy and Stub; changing one side alone sends calls to the wrong
         * method.
         */
        static final int TRANSACTION_onStart = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onProgress = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onComplete = (IBinder.FIRST_CALL_TRANSACTION + 2);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.valsaro.android.image.service.aidl.ISyncImageCallback interface,
         * generating a proxy if needed.
         */
        public static ISyncImageCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISyncImageCallback))) {
                return ((ISyncImageCallback) iin);
            }
            // A binder from another process gets a Proxy; one from the same process returns the
            // local Stub directly.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onStart: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onStart();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // The percentage is the only argument and is read as a single int.
                    _arg0 = data.readInt();
                    this.onProgress(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onComplete: {
                    data.enforceInterface(DESCRIPTOR);
                    List<ImageId> _arg0;
                    // The id list is read before the count because the Proxy writes them in that
                    // order.
                    _arg0 = data.createTypedArrayList(ImageId.CREATOR);
                    int _arg1;
                    _arg1 = data.readInt();
                    this.onComplete(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISyncImageCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * 开始同步
             */
            @Override
            public void onStart() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the service thread wait until the client returns from onStart.
                    remote.transact(Stub.TRANSACTION_onStart, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * 同步中
             *
             * @param percentage
             */
            @Override
            public void onProgress(int percentage) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(percentage);
                    remote.transact(Stub.TRANSACTION_onProgress, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * 同步完成
             *
             * @param count
             */
            @Override
            public void onComplete(List<ImageId> idList, int count) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written as a length-prefixed list of ImageId parcelables, followed by the
                    // count.
                    _data.writeTypedList(idList);
                    _data.writeInt(count);
                    remote.transact(Stub.TRANSACTION_onComplete, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

    }
}
