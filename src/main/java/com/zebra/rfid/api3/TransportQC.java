/*
 * Adapts a bound host service into the transport interface, but only on devices whose build
 * product or model starts with one of four listed prefixes; on any other device the host object is
 * never created and connection calls report false. The constructor starts binding.
 * onServiceConnected finishes it by registering a data listener and a vendor handler, and
 * ReConnect waits for that before moving the reader into a connected state. Host events arrive on
 * a binder thread through mHostcallback, become integer-keyed maps in a queue, and are handed out
 * by queueEvents. LED, beep, battery, serial number and configuration calls pass to the host only
 * while it is bound.
 */
package com.zebra.rfid.api3;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.zebra.rfidhost.IRFIDHostCallBack;
import com.zebra.rfidhost.IRFIDHostVendorCallback;
import com.zebra.rfidhost.RFIDHostEventAndReason;
import com.zebra.rfidhost.RfidHost;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

import org.json.JSONObject;

class TransportQC extends TransportAbstract implements RfidHost.ConnectionListener {

    public IRFIDLogger LOGGER = IRFIDLogger.getLogger("TransportQC");

    /**
     * Created only by the constructor and only when isQCDevice holds; reset is the one method that
     * checks it for null before use.
     */
    public RfidHost mRfidHost;
    protected Context contextGlobal = IReaders.getContext();
    /**
     * Milliseconds; ReConnect multiplies it by five to get its wait limit.
     */
    private final long CONNECTION_TIMEOUT = 1000;
    /**
     * Copied from mRfidHost.isConnected() whenever binding is observed; isConnected and ReConnect
     * require it together with the host's own state.
     */
    private volatile boolean mConnectedToServices = false;
    /**
     * Set true only at the end of ReConnect's reader step and cleared by Disconnect; Connect needs
     * it to report success.
     */
    private boolean mConnectedToReader = false;
    /**
     * Filled on the binder callback thread and drained by queueEvents; it is unbounded, so events
     * wait until taken.
     */
    public BlockingQueue<HashMap<Integer, String>> hostEventQueue = new LinkedBlockingQueue<>();
    HashMap<Integer, String> hostEvents;

    /**
     * Matches on product for two prefixes and on model for the other two, so any single match
     * passes; every host-touching entry point that creates or binds the host gates on this.
     */
    private boolean isQCDevice(){
        if(Build.PRODUCT.startsWith("ET401") || Build.PRODUCT.startsWith("TC501") ||
                Build.MODEL.startsWith("TC701") || Build.MODEL.startsWith("TC201")){
            return true;
        }
        return false;
    }

    /**
     * Binds on a new thread so the caller is never blocked; the true result says nothing about
     * binding, which only shows later through onServiceConnected.
     */
    private boolean performBind(){
        if(isQCDevice()) {
            Thread connectThread = new Thread(new Runnable() {
                public void run() {
                    if (!mRfidHost.isConnected()) {
                        mRfidHost.bindHostService();
                    }
                }
            });
            connectThread.start();
        }
        return true;
    }

    /**
     * Reader action 0 is sent before unbinding while the host is still reachable; both flags are
     * cleared on every device, so the next Connect must bind again and redo ReConnect's reader
     * step.
     */
    public void Disconnect() {
        if(isQCDevice()) {
            Log.d("TransportQ","isconnected"+mRfidHost.isConnected());
            if (mRfidHost.isConnected()) {
                mRfidHost.performReaderAction(0);
                mRfidHost.unbindHostService();
                LOGGER.log(Level.INFO, "Unbound from host service");
            }
        }
        mConnectedToReader = false;
        mConnectedToServices = false;
    }

    @Override
    public void Connect(String hostName, int port, String password){}

    @Override
    public void SecureConnection(boolean readerACuTenuationStatus){}
    @Override
    public void DeInit(){}
    @Override
    public String ReadData(){return "";}
    @Override
    public int ReadData(byte[] dataRead, int size){return  0;}

    @Override
    public void SetLedBlinkEnable(boolean enable){
        // String.valueOf(0x05) gives "5", which setServiceConfig parses back to 5; nothing is sent
        // while the host is unbound.
        if(enable) {
            setServiceConfig(String.valueOf(0x05), "ON");
        }
        else {
            setServiceConfig(String.valueOf(0x05), "OFF");
        }
    }

    @Override
    public void LedBlink(int iLedNumber, int blinkCount, int onTimeout, int offTimeout){
        if(mRfidHost.isConnected()) {
            mRfidHost.ledBlink(iLedNumber, blinkCount, onTimeout, offTimeout);
        }
    }

    @Override
    public void LedBlink(){}

    @Override
    public void SetQueue(BlockingQueue<String> inputQueue) {}

    /**
     * Answers host requests with 1 only when the value equals "READER_CONNECTED" and 0 for
     * anything else; the key is only logged.
     */
    public final IRFIDHostVendorCallback.Stub mHostVendorCallback = new IRFIDHostVendorCallback.Stub() {
        @Override
        public int onRequest(String key, String value) {
            LOGGER.log(Level.INFO, "onRequest : Host : Reader - " + key + "::" + value);
            if("READER_CONNECTED".equals(value))
            {
                return 1;
            }
            return 0;
        }
    };

    public final IRFIDHostCallBack.Stub mHostcallback = new IRFIDHostCallBack.Stub() {
        @Override
        public void onData(Bundle bundle) {
            if (null == hostEventQueue)
                hostEventQueue = new LinkedBlockingQueue<>();

            if (null != bundle) {
                HashMap<Integer, String> bData = new HashMap();
                LOGGER.log(Level.INFO, "Host system event occured");
                // Each key is parsed as a decimal integer, so a bundle with key "3" and value 12
                // becomes the entry 3 -> "12"; a non-numeric key throws NumberFormatException out
                // of onData and that bundle is never queued.
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    LOGGER.log(Level.INFO, "Host Event : " + key + " : " + value.toString());
                    bData.put(Integer.parseInt(key), value.toString());
                }
                hostEventQueue.add(bData);
            }
        }
    };

    @Override
    public void onServiceConnected() {
        onHostConnected();
    }

    public void onHostConnected() {
        // Listeners are attached here on the service-connected path and again in Connect, so
        // either route ends with them registered.
        mConnectedToServices = mRfidHost.isConnected();
        if (mRfidHost.isConnected()) {
            LOGGER.log(Level.INFO, "rfidHost connected ");
            mRfidHost.addDataListener(mHostcallback);
            mRfidHost.addVendorActionHandler(mHostVendorCallback);
        }
    }

    @Override
    public void onServiceDisconnected() {
        LOGGER.log(Level.INFO, "onServiceDisconnected ");
    }

    /**
     * Binding starts here; on unlisted devices nothing is created and the logged status stays
     * false.
     */
    public TransportQC() {
        if(isQCDevice()) {
            if (mRfidHost == null) {
                mRfidHost = new RfidHost(contextGlobal, this);
            }
            LOGGER.log(Level.INFO, "Binding to RFID services..");
            mConnectedToServices = mRfidHost.isConnected();
            if (!mRfidHost.isConnected()) {
                mRfidHost.bindHostService();
            }
        }
        LOGGER.log(Level.INFO, "Binding status to RFID services: " + mConnectedToServices);
    }

    @Override
    public boolean Connect(String address) {
        LOGGER.log(Level.INFO, "connection to services status: " + mConnectedToServices);
        if(isQCDevice()) {
            // Success is decided by the three-way check at the end rather than by ReConnect's
            // return value, so a timeout there still ends in false.
            this.ReConnect();
            if (mRfidHost.isConnected()) {
                mRfidHost.addDataListener(mHostcallback);
                mRfidHost.addVendorActionHandler(mHostVendorCallback);
                // State key 0 fails the connect after passing the state value to the error log;
                // key 3 sends reader action 1 and logs a null error; any other key falls through.
                RFIDHostEventAndReason state = mRfidHost.getRfidState();
                if (state == null) {
                    LOGGER.log(Level.WARNING, "getRfidState returned null - Reader state unavailable");
                    return false;
                }
                LOGGER.log(Level.INFO, "getRfidState = : " + state.getKey());
                if (0 == state.getKey()) {
                    API3ProtocolWrapper.LogErrorFromTransport(state.getValue());
                    return false;
                }
                if (3 == state.getKey()) {
                    mRfidHost.performReaderAction(1);
                    API3ProtocolWrapper.LogErrorFromTransport(null);
                }
            }
            // mConnectedToReader is set only by ReConnect, so if its reader step did not run this
            // check fails.
            if (mRfidHost.isConnected() && (mConnectedToServices) && mConnectedToReader) {
                return true;
            }
        }
        return false;
    }

    public String getTransportType() {
        return "QC_SERIAL";
    }

    /**
     * On listed devices the list always holds the single fixed entry "QC", whether or not binding
     * has finished; the bind it starts runs in the background.
     */
    public ArrayList<String> GetAvailableReaders() {
        ArrayList<String> listDevices = new ArrayList();
        if(!isQCDevice()) {
            return listDevices;
        }
        mConnectedToServices = mRfidHost.isConnected();
        this.performBind();
        Collections.addAll(listDevices, "QC");
        LOGGER.log(Level.INFO, "GetAvailableReaders " + listDevices);
        return listDevices;
    }

    /**
     * Waits for binding, then performs the reader step once; later calls with mConnectedToReader
     * already true return true without touching the reader.
     */
    public boolean ReConnect() {
        if(isQCDevice())
        {
            this.performBind();
            if (!mRfidHost.isConnected() || !mConnectedToServices) {
                // CONNECTION_TIMEOUT*5 is 5000 ms polled every 200 ms, about 25 checks;
                // mConnectedToServices is raised by onHostConnected, so the loop ends early only
                // after that callback runs.
                long endTime = SystemClock.elapsedRealtime() + CONNECTION_TIMEOUT*5;//5s timeout
                while ((!mRfidHost.isConnected() || !mConnectedToServices) &&
                        SystemClock.elapsedRealtime() < endTime) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ignored) {
                        return false;
                    }
                }
                if (!mRfidHost.isConnected() || !mConnectedToServices) {
                    LOGGER.log(Level.WARNING, "Timed out waiting for host service connection");
                    return false;
                }
            }
            if (mRfidHost.isConnected() && !mConnectedToReader) {
                RFIDHostEventAndReason state = mRfidHost.getRfidState();
                if (state == null) {
                    LOGGER.log(Level.WARNING, "getRfidState returned null - Reader state unavailable");
                    return false;
                }
                LOGGER.log(Level.INFO, "getRfidState = : " + state.getKey());
                int stateKey = state.getKey();
                // Same key handling as Connect: 0 aborts with the state value logged, 3 sends
                // action 1 first.
                if (0 == stateKey) {
                    String stateValue = state.getValue();
                    API3ProtocolWrapper.LogErrorFromTransport(stateValue);
                    return false;
                }
                else if (3 == stateKey) {
                    mRfidHost.performReaderAction(1);
                    API3ProtocolWrapper.LogErrorFromTransport(null);
                }
                // Action 1 goes out for every non-zero state, so key 3 sends it twice in a row;
                // the 100 ms pause comes before the flag is set.
                mRfidHost.performReaderAction(1);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                    return false;
                }
                mConnectedToReader = true;
            }
            return true;
        }
        else{
            return false;
        }
    }

    public boolean doFirmwareUpdate(String firmwarePath, boolean useStreamContent) {
        return false;
    }

    /**
     * Reflects only the service binding; the reader-step flag is not consulted.
     */
    public boolean isConnected() {
        return mRfidHost != null && mRfidHost.isConnected() && mConnectedToServices;
    }

    public boolean wakeUp() {
        mRfidHost.performReaderAction(3);
        return true;
    }

    public String getRfidRegulatory() {
        if(mRfidHost.isConnected()) {
            String result = mRfidHost.getRfidRegulatory();
            LOGGER.log(Level.INFO, "Regulatory SKU: " + result);
            return result;
        }
        else {
            return null;
        }
    }
    public void setRfidPowerEnable(int enable) {}
    public int getRfidPowerEnable() {
        return 0;
    }
    public String getFrequencyBand() {
        return "";
    }

    /**
     * Blocks until the host delivers an event; an interrupt is logged and the method returns null,
     * so callers must handle a null map.
     */
    public HashMap<Integer, String> queueEvents() {
        HashMap<Integer, String> hashElement = null;
        try {
            hashElement = hostEventQueue.take();
        } catch (InterruptedException e) {
            LOGGER.log(Level.INFO, "QC host events read interrupted ");
        }

        return hashElement;
    }

    public void WriteData(String cmdToWrite) throws IOException{}
    public void WriteData(JSONObject cmdToWrite){}
    public boolean writeData(byte[] dataToWrite){return false;}
    public boolean ProgramBaudRate(int baudRate){return false;}

    public int getAverageCurrentValue(){return 0;}

    public String getBatteryStatus() {
        if(mRfidHost.isConnected()) {
            return mRfidHost.getBatteryStatus();
        }
        else {
            return null;
        }
    }

    public void beep(int frequency, int count, int duration){
        if(mRfidHost.isConnected()) {
            mRfidHost.beep(frequency, count, duration);
        }
    }

    public String getSerialNo(String serialType) {
        if(mRfidHost.isConnected()) {
            return mRfidHost.getSerialNo();
        }
        else {
            return null;
        }
    }

    public void switchMode() {}

    public boolean openPort() {return false;}

    /**
     * After resetToDefault it waits 2000 ms; if interrupted it restores the thread's interrupt
     * status so callers can still see it.
     */
    public void reset() {
        if ((null == mRfidHost) || (!mRfidHost.isConnected()))
        {
            return;
        }
        mRfidHost.resetToDefault();
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            LOGGER.log(Level.WARNING, "reset() interrupted while waiting after resetToDefault", e);
        }
    }

    public String fetchRegulatoryRecord(int index) {
        if(mRfidHost.isConnected()){
            return mRfidHost.fetchRegulatoryRecord(index);
        }
        else{
            return null;
        }
    }

    /**
     * Returns true in every case, whether or not the host is bound or the action was delivered.
     */
    public boolean performReaderAction(int action) {
        if (mRfidHost.isConnected()) {
            Log.d("TransportQC",mRfidHost+"performReaderAction");
            switch (action) {
                // actions 5, 6, 7 and 20 are reported as operation status, the rest go to the host
                case 5:
                    mRfidHost.setRFIDOperationStatus(action);
                    break;
                case 6:
                    mRfidHost.setRFIDOperationStatus(action);
                    break;
                case 7:
                    mRfidHost.setRFIDOperationStatus(action);
                    break;
                case 20:
                    Log.d("TransportQC","READER_DISCONNECTED");
                    mRfidHost.setRFIDOperationStatus(action);
                    break;
                default:
                    mRfidHost.performReaderAction(action);
                    break;
            }
        }
        return true;
    }

    public boolean setServiceConfig(String name, String value) {
        if(mRfidHost.isConnected()) {
            // name must be a decimal integer string, or Integer.parseInt throws
            // NumberFormatException; false is returned while unbound.
            return mRfidHost.setServiceConfig(Integer.parseInt(name), value);
        }
        else {
            return false;
        }
    }

    public String getServiceConfig(String value) {
        if(mRfidHost.isConnected()) {
            // Same parsing rule as setServiceConfig; an unbound host gives an empty string rather
            // than null.
            return mRfidHost.getServiceConfig(Integer.parseInt(value));
        }
        return "";
    }
}
