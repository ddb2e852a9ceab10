/*
 * Client-side wrapper that binds to a separate RFID serial service and exposes its ISerial
 * interface for listing and opening ports. bindSerialService requests the bind; the interface
 * arrives later in the ServiceConnection, which stores it and tells the optional
 * ConnectionListener. The port-name queries return null while no interface is held. openPort,
 * registerProcessDeath and closeFileDesc call it directly and need a connected service.
 * unbindSerialService asks the service to close its file descriptors before releasing the binding.
 */
package com.zebra.rfidserial;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import vendor.zebra.hardware.rfidserial.IPort;
import vendor.zebra.hardware.rfidserial.ISerial;

public class RfidSerial {
    private static final String TAG = "RfidSerialManager";
    private static final boolean DEBUG = true;

    private static final String SERVICE_PACKAGE = "com.zebra.rfidserial";
    private static final String SERVICE_CLASS = ".RFIDSerialService";
    private static final String INTENT_ACTION_BIND = "rfidserial.intent.action.bindMessageService";

    /**
     * Static, so every RfidSerial instance shares one interface. A connect or disconnect seen by
     * any instance changes isConnected and the calls of all the others.
     */
    static ISerial mSerial;
    final ConnectionListener mConnectionListener;

    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mSerial = ISerial.Stub.asInterface(service);
            if (DEBUG) Log.d(TAG, "onServiceConnected: " + name + ", " + mSerial);

            // A null binder yields a null interface, so the binding is released and the listener
            // is not told.
            if (mSerial == null) {
                unbindSerialService();
            } else {
                if (mConnectionListener != null) {
                    mConnectionListener.onServiceConnected();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (DEBUG) Log.d(TAG, "onServiceDisconnected: " + name);
            mSerial = null;
            if (mConnectionListener != null) {
                mConnectionListener.onServiceDisconnected();
            }
        }
    };
    private Boolean mBound = false;
    private final Context mContext;

    public RfidSerial(Context context, ConnectionListener listener) {
        mContext = context;
        mConnectionListener = listener;
    }

    public RfidSerial(Context context) {
        this(context, null);
    }

    public String[] getRFIDPortNames() {
        // Read once into a local, so the null check and the call use the same reference even if a
        // connection callback clears the field in between.
        ISerial serial = mSerial;
        if (serial != null) {
            try {
                return serial.getRFIDPortNames();
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        } else {
            return null;
        }

    }

    public String[] getSSIPortNames() {
        // Uses the same single read and null rule as getRFIDPortNames.
        ISerial serial = mSerial;
        if (serial != null) {
            try {
                return serial.getSSIPortNames();
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        } else {
            return null;
        }

    }

    public IPort openPort(String portName) {
        try {
            // Unlike the port-name queries, this has no null check, so it needs the interface to
            // be connected. A RemoteException becomes a RuntimeException.
            return mSerial.openPort(portName);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public void registerProcessDeath(IBinder token) {
        try {
            mSerial.registerProcessDeath(token);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public void closeFileDesc() {
        try {
            mSerial.closeFileDesc();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean bindSerialService() {
        if (mBound) {
            return true;
        }

        Intent intent = new Intent(INTENT_ACTION_BIND);

        Log.d(TAG, "bindSerialService");
        try {
            intent.setClassName(SERVICE_PACKAGE, SERVICE_PACKAGE + SERVICE_CLASS);
            // A false return or an exception leaves mBound false and is only logged. The listener
            // is not called in either case.
            mBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!mBound) {
            Log.e(TAG, "bindSerialService fail (" + intent + ")");
        }

        return mBound;
    }

    public void unbindSerialService() {
        if (!mBound) {
            return;
        }
        // Cleared first, so a nested or repeated call, such as the one from onServiceConnected,
        // returns at the guard above.
        mBound = false;

        // Runs through mSerial before that field is cleared below, so the request reaches the
        // service while the binding still exists.
        try {
            if (mSerial != null) {
                closeFileDesc();
            }
        } finally {
            mContext.unbindService(mConnection);
            mSerial = null;
        }

        Log.d("RfidHostManager", "unbindhostService");
    }

    public boolean isConnected() {
        // Reflects the shared static field, so it can be true for an instance that never bound
        // itself.
        return mSerial != null;
    }

    public interface ConnectionListener {
        void onServiceConnected();
        void onServiceDisconnected();
    }

}
