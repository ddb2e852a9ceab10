/*
 * Drives a reader through the shared "shortRange" RfidUsbMgr instance, with a host-service binding
 * kept alongside only to forward reader actions. Connecting, reconnecting, disconnecting and raw
 * byte reads and writes all delegate to rfidUsbMgr, and isConnected reflects only its state.
 * Configuration queries get fixed answers. Regulatory records come from a JSON asset read on each
 * request rather than from the device. Many transport calls return empty, null, zero or false
 * without side effects.
 */
package com.zebra.rfid.api3;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.RemoteException;

import com.zebra.rfidhost.IRFIDHostCallBack;
import com.zebra.rfidhost.RfidHost;
import com.zebra.rfidserial.RfidSerial;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONObject;

class TransportUSBNGE extends TransportAbstract implements RfidHost.ConnectionListener, RfidSerial.ConnectionListener {

    public IRFIDLogger LOGGER = IRFIDLogger.getLogger("TransportUSBNGE");

    /**
     * Bound in the constructor and used only by performReaderAction.
     */
    public RfidHost mRfidHost;
    protected Context contextGlobal = IReaders.getContext();
    protected String transport;
    /**
     * Upper bound, in milliseconds, for the wait in waitUntilConnected.
     */
    private final long CONNECTION_TIMEOUT = 2000;//2s
    private String portname;
    private boolean mConnectedToServices = false;
    /**
     * Serves both as the monitor waitUntilConnected waits on and as holder of its flag.
     */
    private NGELock ngelock = new NGELock(Boolean.FALSE);
    private boolean mConnectedToReader = false;
    public RfidUsbMgr rfidUsbMgr = null;
    /**
     * Only logs each key and value of a host bundle; no events are kept, in line with queueEvents
     * returning null.
     */
    private IRFIDHostCallBack dataCallBack = new IRFIDHostCallBack.Stub() {
        @Override
        public void onData(Bundle bundle) {
            if (null != bundle) {
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    LOGGER.log(Level.INFO, "Host Event : " + key + " : " + value);
                }
            }
        }
    };

    public void Connect(String hostName, int port, String password){}

    public void SecureConnection(boolean readerACuTenuationStatus){}

    public void LedBlink(){}
    public void LedBlink(int iLedNumber, int blinkCount, int onTimeout, int offTimeout){}

    public boolean wakeUp() {
        return false;
    }

    public void reset() {}

    public String getRfidRegulatory() {
        return "";
    }

    public void setRfidPowerEnable(int enable) {}

    public int getRfidPowerEnable(){
        return 0;
    }

    public String getFrequencyBand() {
        return null;
    }

    public HashMap<Integer, String> queueEvents () {
        return null;
    }

    public void WriteData(String cmdToWrite) throws IOException{}
    public void WriteData(JSONObject cmdToWrite){}

    /**
     * The bytes go to rfidUsbMgr only when it exists, but the result is true either way.
     */
    public boolean writeData(byte[] dataToWrite) {
        if (rfidUsbMgr != null) {
            rfidUsbMgr.send(dataToWrite);
        }
        return true;
    }

    public void switchMode() {}

    public void SetLedBlinkEnable(boolean enable){}

    public int getAverageCurrentValue() {
        return 0;
    }

    public String getBatteryStatus() {
        return null;
    }

    public String getSerialNo(String serialType) {
        return "";
    }

    public void beep(int frequency, int count, int duration){}

    public ArrayList<String> GetAvailableCOMPorts (List<String> listSpecificPorts,  Context context, int timeout, ENUM_TRANSPORT transType) {
        return null;
    }

    public boolean openPort() {
        return false;
    }

    public String GetAvailableReader(Context context) {
        return "";
    }

    @Override
    public void onServiceConnected() {
    }

    @Override
    public void onServiceDisconnected() {
        LOGGER.log(Level.INFO, "onServiceDisconnected ");
    }

    /**
     * Action 0 is acknowledged without reaching the host; other actions are forwarded only while
     * it is bound, and the result is true in every case.
     */
    public boolean performReaderAction(int action) {
        if(action == 0) {
            return true;
        }
        if (mRfidHost.isConnected()) {
            mRfidHost.performReaderAction(action);
        }
        return true;
    }

    public void DeInit() {
    }

    public boolean ProgramBaudRate(int baudRate){
        return true;
    }

    public String ReadData(){
        return null;
    }

    public int ReadData(byte[] dataRead, int size){
        // A missing manager and an IOException both come back as 0, the same as an empty read.
        if(rfidUsbMgr != null) {
            try {
                return rfidUsbMgr.readData(dataRead, size);
            } catch (IOException e) {
                return 0;
            }
        }
        return 0;
    }

    public void SetQueue(BlockingQueue<String> inputQueue){}

    public String getTransportType() {
        return "RE_USB";
    }

    public boolean setServiceConfig(String name, String value) {
        return false;
    }

    public String getServiceConfig(String value) {
        // Exact string matches: "11", "12", "14" and "15" give "0", "19" gives "27", and anything
        // else, including "011", gets the name of the unsupported-function result.
        if (value.equals("11") || value.equals("12") || value.equals("14")
                || value.equals("15")) {
            return "0";
        } else if (value.equals("19"))
            return "27";
        else
            return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED.toString();
    }

    public boolean doFirmwareUpdate(String firmwarePath, boolean useStreamContent) {
        return false;
    }

    /**
     * Opens the manager connection before asking for the attached reader's name; a
     * RemoteException, a null name or "NODEVICE" all leave the list empty, so it holds at most one
     * name.
     */
    public ArrayList<String> GetAvailableReaders() {
        ArrayList<String> listDevices = new ArrayList();
        try {
            rfidUsbMgr.Connect("RE_USB");
        } catch (RemoteException e) {
            LOGGER.log(Level.INFO, "rfidusbMgr connnect failure ");
            return listDevices;
        }
        String devName = rfidUsbMgr.GetAvailableReader();
        if ((devName != null) && (!devName.equals("NODEVICE"))) {
            listDevices.add(devName);
        }
        return listDevices;
    }

    @Override
    public boolean ReConnect() {
        return rfidUsbMgr.reConnect(contextGlobal);
    }

    /**
     * The host flags cleared here do not affect isConnected, which asks the manager.
     */
    @Override
    public void Disconnect() {
        mConnectedToReader = false;
        mConnectedToServices = false;
        rfidUsbMgr.Disconnect();
        mConnectedToReader = false;
        mConnectedToServices = false;
    }

    /**
     * Takes the shared manager before binding; because onServiceConnected here does nothing,
     * mConnectedToServices keeps the value read during construction.
     */
    public TransportUSBNGE() {
        LOGGER.log(Level.INFO, "Binding status to RFID services: " + mConnectedToServices);
        rfidUsbMgr = RfidUsbMgr.getInstance("shortRange");
        if (mRfidHost == null) {
            mRfidHost = new RfidHost(contextGlobal, this);
        }
        LOGGER.log(Level.INFO, "Binding to RFID services..");
        mConnectedToServices = mRfidHost.isConnected();
        if (!mRfidHost.isConnected()) {
            mRfidHost.bindHostService();
        }
        LOGGER.log(Level.INFO, "Binding status to RFID services: " + mConnectedToServices);
    }

    @Override
    public boolean Connect(String address) {
        LOGGER.log(Level.INFO, "connection to services status: " + mConnectedToServices);
        try {
            // A fixed 1000 ms pause comes before every connect; an interrupt during it returns
            // false without connecting.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            return false;
        }
        try {
            return rfidUsbMgr.Connect("RE_USB");
        } catch (RemoteException e) {
            LOGGER.log(Level.INFO, "rfidusbMgr connnect failure ");
            return false;
        }
    }

    @Override
    public boolean isConnected() {
        if (rfidUsbMgr != null) {
            return rfidUsbMgr.isConnected();
        } else {
            return false;
        }
    }

    /**
     * Runs only while services were not seen as connected: it marks the lock held, then waits at
     * most CONNECTION_TIMEOUT (2000 ms); an interrupt is rethrown wrapped in RuntimeException.
     */
    public void waitUntilConnected() {
        if (!mConnectedToServices) {
            synchronized (ngelock) {
                try {
                    ngelock.setHoldLock(Boolean.TRUE);
                    ngelock.wait(CONNECTION_TIMEOUT);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            return;
        }
    }

    public String fetchRegulatoryRecord(int index) {
        return getRegionByIndex(contextGlobal, index);
    }

    /**
     * The index is 1-based, so index 1 reads element 0; 0, any value past the list length, or
     * unreadable or malformed asset text gives null. A found region is returned as JSON indented
     * by two spaces.
     */
    private String getRegionByIndex(Context context, int index) {
        try {
            String json = readJSONFromAsset(context);
            JSONObject obj = new JSONObject(json);
            // Get the RegionList array from the object.
            JSONArray regionList = obj.getJSONArray("RegionList");
            // Check if the index is within valid range.
            if (index >= 1 && index <= regionList.length()) {
                JSONObject region = regionList.getJSONObject(index - 1);
                return region.toString(2);
            } else {
                return null; // Return null if not found.
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Region with index " + index + " not found." + e.getMessage());
            return null;
        }
    }

    /**
     * The asset is opened on every call and its lines joined without separators, which JSON
     * parsing accepts since whitespace between tokens does not matter; on a read error whatever
     * text was gathered is returned, and any resulting parse failure is caught in
     * getRegionByIndex.
     */
    private String readJSONFromAsset(Context context) {
        StringBuilder json = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try (InputStream inputStream = assetManager.open("RegionsList_FXP20.json");
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                json.append(line);
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "readJSONFromAsset  " + e);
        }
        return json.toString();
    }

    /**
     * Non-static inner class, so each instance keeps a reference to its transport; the flag is
     * written by waitUntilConnected.
     */
    public class NGELock {

        public NGELock(boolean holdLock) {
            this.holdLock = holdLock;
        }

        private Boolean holdLock = Boolean.FALSE;

        public Boolean getHoldLock() {
            return holdLock;
        }

        public void setHoldLock(Boolean holdLock) {
            this.holdLock = holdLock;
        }
    }
}
