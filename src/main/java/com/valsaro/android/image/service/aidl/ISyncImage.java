/*
 * Defines the binder contract of the image sync service together with its marshalling. A client
 * calls asInterface on the service binder. In the same process it gets the local Stub directly;
 * otherwise it gets a Proxy that packs each call into a Parcel headed by the interface token,
 * transacts it under a numbered code and unpacks the reply. On the service side onTransact checks
 * the token, reads the arguments in the order the Proxy wrote them, calls the implementation, and
 * writes a no-exception header before any result.
 */
package com.valsaro.android.image.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ISyncImage extends IInterface {
    void startSync() throws RemoteException;

    void stopSync() throws RemoteException;

    void registerCallback(ISyncImageCallback callback) throws RemoteException;

    void unregisterCallback(ISyncImageCallback callback) throws RemoteException;

    boolean isSyncing() throws RemoteException;

    void updateTags(List<ImageTag> imageTagList) throws RemoteException;

    int getPendingCount() throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements ISyncImage {
        /**
         * Interface token written first by every Proxy call; enforceInterface on the Stub side
         * throws when the token in the request does not match.
         */
        private static final String DESCRIPTOR = "com.valsaro.android.image.service.aidl.ISyncImage";
        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface find it
            // for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.valsaro.android.image.service.aidl.ISyncImage interface,
         * generating a proxy if needed.
         */
        public static ISyncImage asInterface(IBinder obj) {
            // A null binder maps to a null interface.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISyncImage))) {
                return ((ISyncImage) iin);
            }
            // A binder with no local ISyncImage, such as one from another process, is wrapped in a
            // Proxy.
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
                    // Answers the framework's descriptor query with the token string.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_startSync: {
                    data.enforceInterface(DESCRIPTOR);
                    this.startSync();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopSync: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stopSync();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallBack: {
                    data.enforceInterface(DESCRIPTOR);
                    com.valsaro.android.image.service.aidl.ISyncImageCallback _arg0;
                    // The callback arrives as a raw binder and is turned back into an
                    // ISyncImageCallback; a null binder becomes null.
                    _arg0 = com.valsaro.android.image.service.aidl.ISyncImageCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallBack: {
                    data.enforceInterface(DESCRIPTOR);
                    com.valsaro.android.image.service.aidl.ISyncImageCallback _arg0;
                    _arg0 = com.valsaro.android.image.service.aidl.ISyncImageCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isSyncing: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isSyncing();
                    reply.writeNoException();
                    // The boolean travels as int 1 or 0, matching the Proxy's non-zero check.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_updateImageTags: {
                    data.enforceInterface(DESCRIPTOR);
                    List<ImageTag> _arg0;
                    // Reads the list written by writeTypedList; a list written as null comes back
                    // as null.
                    _arg0 = data.createTypedArrayList(ImageTag.CREATOR);
                    this.updateTags(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getScannedCount: {
                    data.enforceInterface(DESCRIPTOR);
                    // The int result is written after the no-exception header, in the order the
                    // Proxy reads them.
                    int _result = this.getPendingCount();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            // Codes not listed here fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }


        /**
         * Client-side implementation for a remote service; every method blocks until the service
         * replies, because transact is called with flags 0.
         */
        private static class Proxy implements ISyncImage {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * 启动照片数据分析
             */
            @Override
            public void startSync() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_startSync, _data, _reply, 0);
                    // Rethrows on this side any exception the service recorded in the reply.
                    _reply.readException();
                } finally {
                    // Both parcels are recycled in finally, so they return to the pool even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * 停止分析
             */
            @Override
            public void stopSync() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_stopSync, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * 注册回调方法
             *
             * @param callback
             */
            @Override
            public void registerCallback(com.valsaro.android.image.service.aidl.ISyncImageCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, and the Stub side then passes null
                    // on to registerCallback.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    remote.transact(Stub.TRANSACTION_registerCallBack, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * 注销回调方法
             *
             * @param callback
             */
            @Override
            public void unregisterCallback(com.valsaro.android.image.service.aidl.ISyncImageCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    remote.transact(Stub.TRANSACTION_unregisterCallBack, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * 是否正处于同步状态
             *
             * @return
             */
            @Override
            public boolean isSyncing() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_isSyncing, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int reads as true.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void updateTags(List<ImageTag> imageTagList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes a length-prefixed list of ImageTag parcelables, or -1 when the list
                    // is null.
                    _data.writeTypedList(imageTagList);
                    remote.transact(Stub.TRANSACTION_updateImageTags, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * 获取待扫描的照片数
             *
             * @return
             */
            @Override
            public int getPendingCount() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getScannedCount, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }

        /**
         * Offsets 0 to 6 from FIRST_CALL_TRANSACTION fix the wire number of each method, and Proxy
         * and Stub both depend on them. Binder.FIRST_CALL_TRANSACTION is the same constant
         * inherited from IBinder.
         */
        static final int TRANSACTION_startSync = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_stopSync = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_registerCallBack = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_unregisterCallBack = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_isSyncing = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_updateImageTags = (Binder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getScannedCount = (Binder.FIRST_CALL_TRANSACTION + 6);
    }

}
