/*
 * Defines a binder interface with one call, executeVendorAction, which carries an int and a string
 * across processes. The receiving side extends Stub, whose onTransact unpacks incoming parcels and
 * calls the subclass's executeVendorAction. On the calling side, asInterface returns either that
 * local object or a Proxy that packs the arguments and sends them through the binder. Both sides
 * must agree on the descriptor string and write the int before the string. A process-wide default
 * implementation, set once through setDefaultImpl, is used by the Proxy when the remote side does
 * not handle the transaction.
 */
package com.zebra.rfidhost;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRFIDHostVendorCallback extends IInterface {
    void executeVendorAction(int actionID, String actionInput) throws RemoteException;

    public static abstract class Stub extends Binder implements IRFIDHostVendorCallback {
        private static final java.lang.String DESCRIPTOR = "com.zebra.rfidhost.IRFIDHostVendorCallback";
        /**
         * onTransact and Proxy use the literal 1 rather than this constant, so all three must stay
         * equal or calls go unhandled.
         */
        static final int TRANSACTION_executeVendorAction = 1;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // find it when the caller shares the process, so no parcels are built.
            this.attachInterface(this, "com.zebra.rfidhost.IRFIDHostVendorCallback");
        }

        public static IRFIDHostVendorCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                android.os.IInterface proxy = obj.queryLocalInterface("com.zebra.rfidhost.IRFIDHostVendorCallback");
                // A same-process caller gets this object back and calls it directly. Any other
                // binder is wrapped in a new Proxy on each call.
                return (IRFIDHostVendorCallback) (proxy != null && proxy instanceof IRFIDHostVendorCallback ? (IRFIDHostVendorCallback) proxy : new IRFIDHostVendorCallback.Stub.Proxy(obj));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            java.lang.String descriptor = "com.zebra.rfidhost.IRFIDHostVendorCallback";
            switch (code) {
                case 1:
                    // Rejects a parcel whose interface token differs from the descriptor written
                    // by Proxy. The reads that follow must mirror the Proxy's write order: int
                    // first, then string.
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    java.lang.String _arg1 = data.readString();
                    this.executeVendorAction(_arg0, _arg1);
                    // Marks the reply as successful, so the Proxy's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;
                // IBinder.INTERFACE_TRANSACTION
                case 1598968902:
                    reply.writeString(descriptor);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static boolean setDefaultImpl(IRFIDHostVendorCallback impl) {
            // Once a default is stored, any further call throws, even with null. Before that, a
            // null argument returns false and stores nothing.
            if (IRFIDHostVendorCallback.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                IRFIDHostVendorCallback.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IRFIDHostVendorCallback getDefaultImpl() {
            return IRFIDHostVendorCallback.Stub.Proxy.sDefaultImpl;
        }

        private static class Proxy implements IRFIDHostVendorCallback {
            public static IRFIDHostVendorCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.zebra.rfidhost.IRFIDHostVendorCallback";
            }

            public void executeVendorAction(int actionID, String actionInput) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.zebra.rfidhost.IRFIDHostVendorCallback");
                    _data.writeInt(actionID);
                    _data.writeString(actionInput);
                    // Flags 0 make the call wait for the reply. transact returns false when the
                    // remote side does not recognise code 1; in that case the stored default
                    // implementation, if any, runs locally instead.
                    boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                    if (!_status && IRFIDHostVendorCallback.Stub.getDefaultImpl() != null) {
                        IRFIDHostVendorCallback.Stub.getDefaultImpl().executeVendorAction(actionID, actionInput);
                        return;
                    }

                    // Rethrows here any exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool on every path, including the early return
                    // after the default implementation runs.
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }

    public static class Default implements IRFIDHostVendorCallback {
        public Default() {
        }

        /**
         * Does nothing with the action. Because asBinder returns null, this object has no binder
         * of its own.
         */
        public void executeVendorAction(int actionID, String actionInput) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
