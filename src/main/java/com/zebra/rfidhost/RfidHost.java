/*
 * Client-side wrapper that binds to a separate RFID host service and forwards calls to it over
 * binder. bindHostService only starts an asynchronous bind. mManager is set and the optional
 * ConnectionListener is told only when the ServiceConnection later receives the binder. The
 * forwarding methods should therefore be called only after onServiceConnected, or while
 * isConnected returns true. Each of them turns the service's RemoteException into an unchecked
 * RuntimeException, and unbindHostService unregisters the data listener, drops the binding and
 * clears mManager.
 */
package com.zebra.rfidhost;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class RfidHost {
    private static final String TAG = "RfidHostManager";
    private static final boolean DEBUG = true;

    private static final String SERVICE_PACKAGE = "com.zebra.rfidhost";
    private static final String SERVICE_CLASS = ".RFIDHostService";
    private static final String INTENT_ACTION_BIND = "rfidhost.intent.action.bindMessageService";

    /**
     * The remote interface is null until the service connects and becomes null again after a
     * disconnect or unbind. isConnected reads only this field.
     */
    IRFIDHostInterface mManager;
    final ConnectionListener mConnectionListener;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface returns null for a null binder. In that case the binding is released at
            // once and the listener is not called.
            mManager = IRFIDHostInterface.Stub.asInterface(service);
            if (DEBUG) Log.d(TAG, "onServiceConnected: " + name + ", " + mManager);

            if (mManager == null) {
                unbindHostService();
            } else {
                if (mConnectionListener != null) {
                    mConnectionListener.onServiceConnected();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (DEBUG) Log.d(TAG, "onServiceDisconnected: " + name);
            // The binding stays in place with mBound still true, so the system may call
            // onServiceConnected again later. Until then the forwarding methods have no interface.
            mManager = null;
            if (mConnectionListener != null) {
                mConnectionListener.onServiceDisconnected();
            }
        }
    };

    /**
     * Records whether bindService accepted the request, not whether the service is connected. It
     * can be true while mManager is still null.
     */
    private Boolean mBound = false;
    private final Context mContext;

    public RfidHost(Context context, ConnectionListener listener) {
        mContext = context;
        mConnectionListener = listener;
    }

    public RfidHost(Context context) {
        this(context, null);
    }

    public boolean bindHostService() {
        // A second call while bound returns true without binding again, even if the service has
        // not connected yet.
        if (mBound) {
            return true;
        }

        Intent intent = new Intent(INTENT_ACTION_BIND);

        Log.d(TAG, "bindhostService");
        try {
            // The explicit component is the package name followed by the relative class name, so
            // the class becomes the package plus .RFIDHostService.
            intent.setClassName(SERVICE_PACKAGE, SERVICE_PACKAGE +
                    SERVICE_CLASS);
            // BIND_AUTO_CREATE starts the service if it is not running. A true return only means
            // the request was accepted; the interface arrives later through mConnection. If an
            // exception is thrown here, mBound stays false.
            mBound = mContext.bindService(intent, mConnection,
                    Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!mBound) {
            Log.e(TAG, "bindhostService fail (" + intent + ")");
        }

        return mBound;
    }

    public void unbindHostService() {
        if (!mBound) {
            return;
        }
        // Cleared before the remote calls, so a repeated call returns at the guard above.
        mBound = false;


        // Runs only while the interface is held, because mManager is cleared only after
        // unbindService and is null before a connection or after a disconnect.
        if (mManager != null) {
            unRegisterDataListener();
        }
        mContext.unbindService(mConnection);
        mManager = null;

        Log.d(TAG, "unbindhostService");
    }

    public void addDataListener(IRFIDHostCallBack callback) {
        try {
            // Like every forwarding method below, this dereferences mManager directly, so it needs
            // a connected service. A RemoteException from the service is rethrown unchecked.
            mManager.addDataListener(callback);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public void registerProcessDeath(IBinder token) {
        try {
            mManager.registerProcessDeath(token);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public void resetToDefault() {
        try {
            mManager.resetToDefault();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public void unRegisterDataListener() {
        try {
            mManager.unRegisterDataListener();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public void ledBlink(int ledID, int offTime, int onTime, int count) {
        try {
            mManager.ledBlink(ledID, offTime, onTime, count);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public void beep(int frequency, int duration, int blocking) {
        try {
            mManager.beep(frequency, duration, blocking);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean setServiceConfig(int method, String config) {
        try {
            // A remote failure becomes a RuntimeException, so a false result comes only from the
            // service itself.
            return mManager.setServiceConfig(method, config);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public String getServiceConfig(int methodID) {
        try {
            return mManager.getServiceConfig(methodID);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public String getBandInfo() {
        try {
            return mManager.getBandInfo();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public String getBatteryStatus() {
        try {
            return mManager.getBatteryStatus();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public void performReaderAction(int actionID) {
        try {
            mManager.performReaderAction(actionID);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public RFIDHostEventAndReason getRfidState() {
        try {
            return mManager.getRfidState();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public void setRFIDOperationStatus(int actionID) {
        try {
            mManager.setRFIDOperationStatus(actionID);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public String fetchRegulatoryRecord(int fetchType) {
        try {
            return mManager.fetchRegulatoryRecord(fetchType);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public String getSerialNo() {
        try {
            return mManager.getSerialNo();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public int getAverageCurrentValue() {
        try {
            return mManager.getAverageCurrentValue();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public int getAppState() {
        try {
            return mManager.getAppState();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public String getRfidRegulatory() {
        try {
            return mManager.getRfidRegulatory();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public void addVendorActionHandler(IRFIDHostVendorCallback callback) {
        try {
            // If callback is an IRFIDHostVendorCallback.Stub, calls the service makes through it
            // arrive in that Stub's onTransact in this process.
            mManager.addVendorActionHandler(callback);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }


    public boolean isConnected() {
        // True only between onServiceConnected and a disconnect or unbind. A successful
        // bindHostService alone does not make it true.
        return mManager != null;
    }

    public interface ConnectionListener {
        void onServiceConnected();

        void onServiceDisconnected();
    }
}
