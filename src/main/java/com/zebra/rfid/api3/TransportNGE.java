/*
 * Connects the RFID API to an integrated reader through two bound Android services: a host service
 * for reader state, actions, configuration and callbacks, and a serial service that hands out the
 * IPort used for raw byte traffic. Every real operation is gated on a set of device model checks,
 * and on other devices the constructor binds nothing. The constructor and performBind start the
 * bindings, the connection callbacks record in mConnectedToServices when both are up, and
 * ReConnect then wakes the reader and opens and configures the last reported port at 921600 baud.
 * writeData and ReadData move bytes through that port, and Disconnect closes it, unbinds both
 * services and clears the connection flags. Host exceptions arrive on mHostcallback and are turned
 * into result wrappers passed to API3ProtocolWrapper.
 */
package com.zebra.rfid.api3;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.SystemProperties;

import com.zebra.rfidhost.IRFIDHostCallBack;
import com.zebra.rfidhost.RFIDHostEventAndReason;
import com.zebra.rfidhost.RfidHost;
import com.zebra.rfidserial.RfidSerial;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

import org.json.JSONObject;

import vendor.zebra.hardware.rfidserial.IPort;

class TransportNGE extends TransportAbstract implements RfidHost.ConnectionListener, RfidSerial.ConnectionListener {

    /**
     * The two checks that read this system property report false when its value is "0", even if
     * the model or product prefix matches.
     */
    private static final String RFID_TYPE_PROPERTY = "ro.boot.device.rfidtype";
    /**
     * queueEvents blocks on take from this queue, so each event map is handed out once, in arrival
     * order.
     */
    public BlockingQueue<HashMap<Integer, String>> hostEventQueue;
    HashMap<Integer, String> hostEvents;
    protected String transport;
    protected Context contextGlobal;
    public RfidSerial mRFSerial;
    /**
     * Null until ReConnect or openPort obtains a port, and reset to null by Disconnect; writeData,
     * ReadData and ProgramBaudRate test it before use.
     */
    public IPort iPort;
    public IRFIDLogger LOGGER = IRFIDLogger.getLogger("TransportNGE");
    public RfidHost mRfidHost;
    /**
     * Milliseconds, as passed to Object.wait in waitUntilConnected.
     */
    private final long CONNECTION_TIMEOUT = 1000;
    /**
     * Only used as the monitor that waitUntilConnected waits on.
     */
    private NGELock ngelock;

    /**
     * Set true only after ReConnect has woken the reader and opened and configured the port; while
     * true, ReConnect skips that setup, and Disconnect clears it. Connect reports success only
     * when it is set.
     */
    private boolean mConnectedToReader;
    /**
     * Each port lookup walks the whole name array and keeps the final entry, so this holds the
     * last name the serial service reported.
     */
    private String portname;
    /**
     * Registered with the host service by onHostConnected and Connect. It maps each severity
     * string to an RFIDResultsWrapper and forwards it through
     * API3ProtocolWrapper.CallbackWrapperFromTransport.
     */
    public final IRFIDHostCallBack.Stub mHostcallback = new IRFIDHostCallBack.Stub() {

        @Override
        public void onExceptionData(String message, String severityLevel) throws RemoteException {
            RFIDResultsWrapper rfidResults;
            // The message fills the first and third fields and the fixed text "Operation in
            // progress" the other two.
            if (severityLevel.equals("INFORMATIONAL")) {
                rfidResults = new RFIDResultsWrapper(message, "Operation in progress", message, "Operation in progress");
                API3ProtocolWrapper.CallbackWrapperFromTransport(rfidResults);
                return;
            }
            // The service message is passed unchanged in all four fields.
            if (severityLevel.equals("ABNORMAL")) {
                rfidResults = new RFIDResultsWrapper(message, message, message, message);
                API3ProtocolWrapper.CallbackWrapperFromTransport(rfidResults);
                return;
            }
            // From here on each severity reports IS_TRANSPORT_ERROR with a fixed status constant;
            // only DISABLED and RFID_MODULE_FAILED keep the service message in the third field.
            if (severityLevel.equals("DISABLED")) {
                rfidResults = new RFIDResultsWrapper(IS_TRANSPORT_ERROR, HANDHELD_TRIGGER_DISABLED, message, HANDHELD_TRIGGER_DISABLED);
                API3ProtocolWrapper.CallbackWrapperFromTransport(rfidResults);
                return;
            }
            if (severityLevel.equals("RFID_MODULE_FAILED")) {
                rfidResults = new RFIDResultsWrapper(IS_TRANSPORT_ERROR, READER_OFFLINE, message, READER_OFFLINE);
                API3ProtocolWrapper.CallbackWrapperFromTransport(rfidResults);
                return;
            }
            if (severityLevel.equals("ANTENNA_ERROR")) {
                rfidResults = new RFIDResultsWrapper(IS_TRANSPORT_ERROR, ANTENNA_ERROR, ANTENNA_ERROR, ANTENNA_ERROR);
                API3ProtocolWrapper.CallbackWrapperFromTransport(rfidResults);
                return;
            }
            // Last recognised severity; any other string falls through every branch and produces
            // no callback.
            if (severityLevel.equals("INTEGRATED_MODULE_ERROR")) {
                rfidResults = new RFIDResultsWrapper(IS_TRANSPORT_ERROR, INTERNAL_ERROR, INTERNAL_ERROR, INTERNAL_ERROR);
                API3ProtocolWrapper.CallbackWrapperFromTransport(rfidResults);
            }

        }

        @Override
        public void onExceptionData(int arg0, int arg1) throws RemoteException {
        }

        @Override
        public void onHostCallbackData(final int messageType, final int statusCode, final String result) throws RemoteException {
            RFIDResultsWrapper rfidResults;

            // Only a VERSION_INFO message with status code 65538 is forwarded, with the result
            // string as its payload; every other host message is dropped.
            if (messageType == ENUM_API3Commands.VERSION_INFO && statusCode == 65538) {
                rfidResults = new RFIDResultsWrapper(IS_TRANSPORT_ERROR, VALID_VALUE, result, VALID_VALUE);
                API3ProtocolWrapper.CallbackWrapperFromTransport(rfidResults);
                return;
            }

        }
    };
    /**
     * True only when both services reported connected at the last recompute. The constructor,
     * GetAvailableReaders, onSerialConnected and onHostConnected recompute it, and Disconnect
     * clears it.
     */
    private boolean mConnectedToServices = false;

    /**
     * Both service objects are built with the Context from IReaders.getContext. They are created
     * and bound only on a supported device; elsewhere mRfidHost and mRFSerial stay null.
     */
    public TransportNGE() {

        ngelock = new NGELock(false);
        mConnectedToReader = false;
        hostEventQueue = new LinkedBlockingQueue<>();

        contextGlobal = IReaders.getContext();

        if (isThunderboltDevice() || isPantherDevice() || isSRVDevice() || isHelixDevice()) {

            if (mRfidHost == null) {
                mRfidHost = new RfidHost(contextGlobal, this);
            }
            if (mRFSerial == null) {
                mRFSerial = new RfidSerial(contextGlobal, this);
            }
            LOGGER.log(Level.INFO, "Binding to RFID services..");
            // The flag is sampled before the bind calls below, so a bind started here shows up
            // only when the connection callbacks recompute it.
            mConnectedToServices = mRFSerial.isConnected() && mRfidHost.isConnected();
            if (!mRFSerial.isConnected()) {
                mRFSerial.bindSerialService();
            }
            if (!mRfidHost.isConnected()) {
                mRfidHost.bindHostService();
            }
        }
        LOGGER.log(Level.INFO, "Binding status to RFID services: " + mConnectedToServices);
    }

    private boolean isHelixDevice() {
        if (Build.MODEL.startsWith("WS501")) {
            return true;
        }
        return false;
    }

    /**
     * Matches only when the model prefix fits and the RFID type property is not "0".
     */
    private boolean isPantherDevice(){
        return Build.MODEL.startsWith("EM45") &&
                !SystemProperties.get(RFID_TYPE_PROPERTY).equals("0");
    }

    /**
     * Model prefix only; unlike the two property-based checks, the RFID type property is not
     * consulted.
     */
    private boolean isSRVDevice() {
        return Build.MODEL.startsWith("ET65") || Build.MODEL.startsWith("ET60");
    }

    private boolean isThunderboltDevice() {
        return Build.PRODUCT.startsWith("TC53E") &&
                !SystemProperties.get(RFID_TYPE_PROPERTY).equals("0");
    }

    public ArrayList<String> GetAvailableCOMPorts(List<String> availablePorts, Context context, int resourceID, ENUM_TRANSPORT intent) {
        return null;
    }

    /**
     * Each missing binding is requested on its own new thread, so the call returns at once and
     * always reports true. Completion is seen later through the connection callbacks.
     */
    private boolean performBind() {

        if (isThunderboltDevice() || isPantherDevice() || isSRVDevice() || isHelixDevice()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!mRFSerial.isConnected()) {
                        mRFSerial.bindSerialService();
                    }
                }
            }).start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!mRfidHost.isConnected()) {
                        mRfidHost.bindHostService();
                    }
                }
            }).start();
        }
        return true;
    }

    @Override
    public ArrayList<String> GetAvailableReaders() {
        ArrayList nameList = new ArrayList<>();
        if (isThunderboltDevice() || isPantherDevice() || isSRVDevice() || isHelixDevice()) {
            mConnectedToServices = mRFSerial.isConnected() && mRfidHost.isConnected();
            performBind();
            String[] readerArray = {"RE40"};
            Collections.addAll(nameList, readerArray);
            LOGGER.log(Level.INFO, "GetAvailableReaders " + nameList);
        }
        return nameList;
    }

    public String GetAvailableReader(Context context) {
        return "";
    }

    @Override
    public boolean ReConnect() {

        boolean isConnected = false;


        if (isThunderboltDevice() || isPantherDevice() || isSRVDevice() || isHelixDevice()) {

            performBind();
            // A single 1000 ms pause, taken only when either service or the cached flag is down,
            // gives the background binds from performBind time to finish; an interrupt during it
            // returns false.
            if (!mRFSerial.isConnected() || !mRfidHost.isConnected() || !mConnectedToServices) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return false;
                }
            }

            // Devices matched by isSRVDevice also open the port here, before the reader state
            // check; an empty port list or an exception while opening returns false.
            if (isSRVDevice()) {
                String[] portNames = mRFSerial.getRFIDPortNames();

                if (portNames == null || portNames.length == 0) {
                    LOGGER.log(Level.INFO, "getRFIDPortNames returned null or empty array.");
                    return false;
                }

                // Only the last name survives; for names {A, B} portname ends as B.
                for (String pname : portNames) {
                    portname = pname;
                }
                try {
                    if (iPort == null) {
                        iPort = mRFSerial.openPort(portname);
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.INFO, "Serial port creation failed with exception - " + e.getMessage());
                    return false;
                }
            }

            if (mRFSerial.isConnected() && mRfidHost.isConnected()) {
                // The wake and port setup run once per connection; while mConnectedToReader is
                // true they are skipped and the method just reports true.
                if (!mConnectedToReader) {
                    RFIDHostEventAndReason reason = mRfidHost.getRfidState();
                    if (reason == null) {
                        LOGGER.log(Level.WARNING, "getRfidState returned null - Reader state unavailable");
                        return false;
                    }
                    // State key 0 is treated as a failure here and in Connect. mConnectedToReader
                    // stays false, so the next call tries again.
                    if (reason.getKey() == 0) {
                        LOGGER.log(Level.INFO, "getRfidState = : " + reason.getKey() + " " + reason.getValue());
                        return false;
                    }
                    // Action 1 is sent, then action 3, the same action wakeUp sends; the 100 ms
                    // pause separates them from the port lookup.
                    mRfidHost.performReaderAction(1);
                    mRfidHost.performReaderAction(3);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return false;
                    }
                    LOGGER.log(Level.INFO, "rfidserial connected ");
                    String[] portNames = mRFSerial.getRFIDPortNames();
                    if (portNames == null) {
                        return false;
                    }
                    for (String pname : portNames) {
                        portname = pname;
                    }
                    LOGGER.log(Level.INFO, "getRFIDPortNames = " + portname);
                    try {
                        if (iPort != null) {
                            iPort.closePort();
                        }
                        iPort = mRFSerial.openPort(portname);
                        if (iPort == null) {
                            return false;
                        }
                        // A failed configure returns false without setting mConnectedToReader, so
                        // the next ReConnect repeats the whole setup.
                        if (!iPort.configure(921600, 8, 0, 1, 0)) {
                            iPort.closePort();
                            iPort = null;
                            return false;
                        }
                    } catch (Exception e) {
                        LOGGER.log(Level.INFO, "Serial port creation failed with exception - " + e.getMessage());
                        return false;
                    }
                    mConnectedToReader = true;
                }
            }
            isConnected = true;
        }
        return isConnected;
    }

    @Override
    public void SecureConnection(boolean secure) {
        onSerialConnected();
        onHostConnected();
    }

    @Override
    public void SetLedBlinkEnable(boolean employee) {
        // config parameter 5 controls the LED blink
        if (employee)
            setServiceConfig(String.valueOf(5), "ON");
        else
            setServiceConfig(String.valueOf(5), "OFF");
    }

    @Override
    public void beep(int i, int j, int k) {
        // This and the host-backed queries below do nothing, or return null, while the host
        // service is unbound.
        if (mRfidHost.isConnected()) {
            mRfidHost.beep(i, j, k);
        }
    }

    @Override
    public String fetchRegulatoryRecord(int paramId) {
        String regulatoryInfo = null;
        if (mRfidHost.isConnected()) {
            regulatoryInfo = mRfidHost.fetchRegulatoryRecord(paramId);
        }
        return regulatoryInfo;
    }

    @Override
    public String getBatteryStatus() {
        String battery = null;
        if (mRfidHost.isConnected()) {
            battery = mRfidHost.getBatteryStatus();
        }
        return battery;
    }

    @Override
    public String getFrequencyBand() {
        return null;
    }

    @Override
    public int getRfidPowerEnable() {
        return 0;
    }

    @Override
    public String getRfidRegulatory() {
        return "";
    }

    @Override
    public String getSerialNo(String source) {
        String serialNo = null;
        if (mRfidHost.isConnected()) {
            serialNo = mRfidHost.getSerialNo();
        }
        return serialNo;
    }

    @Override
    public String getServiceConfig(String employee) {
        if (mRfidHost.isConnected()) {
            return mRfidHost.getServiceConfig(Integer.parseInt(employee));
        }
        return mRfidHost.getServiceConfig(Integer.parseInt(employee));

    }

    @Override
    public String getTransportType() {
        // Fixed identifier for this transport; TransportSerial reports "SERVICE_SERIAL" instead.
        return "RE_SERIAL";
    }

    @Override
    public boolean isConnected() {
        return (mRFSerial.isConnected() && mRfidHost.isConnected() && mConnectedToServices);
    }

    public void onHostConnected() {
        // The callback is registered only when the host is bound; the flag is recomputed from both
        // services in either case.
        if (mRfidHost.isConnected()) {
            LOGGER.log(Level.INFO, "rfidHost connected ");
            mRfidHost.addDataListener(mHostcallback);
        }
        mConnectedToServices = (mRFSerial.isConnected() && mRfidHost.isConnected());
    }

    public void onSerialConnected() {
        LOGGER.log(Level.INFO, "onServiceConnected " + mRfidHost.isConnected() + " - " + mRFSerial.isConnected());
        // Only recomputes the flag; nothing is registered here.
        mConnectedToServices = (mRFSerial.isConnected() && mRfidHost.isConnected());
    }

    @Override
    public void onServiceConnected() {
        onSerialConnected();
        onHostConnected();
    }

    @Override
    public void onServiceDisconnected() {
        // Only logs. mConnectedToServices keeps its value until the next recompute, but
        // isConnected also queries both services directly.
        LOGGER.log(Level.INFO, "onServiceDisconnected ");
    }

    @Override
    public void reset() {

    }

    @Override
    public boolean openPort() {

        if (isThunderboltDevice() || isPantherDevice() || isSRVDevice() || isHelixDevice()) {
            try {
                if (mRFSerial.isConnected()) {
                    String[] portNames = mRFSerial.getRFIDPortNames();
                    // With an empty name list portname keeps whatever value it held before.
                    for (String pname : portNames) {
                        portname = pname;
                    }
                    iPort = mRFSerial.openPort(portname);
                    if (iPort != null) {
                        if (iPort.configure(921600, 8, 0, 1, 0)) {
                            return true;
                        }
                    }
                }
            } catch (RemoteException e) {
                LOGGER.log(Level.INFO, "Serial port creation failed with exception - " + e.getMessage());
            }
        }
        return false;
    }

    // actions 5, 6 and 7 set the RFID operation status, all others are reader actions
    @Override
    public boolean performReaderAction(int param) {
        // Always returns true, even when the host is unbound and nothing was sent.
        if (mRfidHost.isConnected()) {
            switch (param) {

                case 5:
                    mRfidHost.setRFIDOperationStatus(param);
                    break;
                case 6:
                    mRfidHost.setRFIDOperationStatus(param);
                    break;
                case 7:
                    mRfidHost.setRFIDOperationStatus(param);
                    break;
                default:
                    mRfidHost.performReaderAction(param);
                    break;

            }
        }
        return true;
    }

    @Override
    public HashMap<Integer, String> queueEvents() {
        try {
            return hostEventQueue.take();
        } catch (InterruptedException e) {
            return null;
        }
    }

    @Override
    public void setRfidPowerEnable(int id) {
    }

    @Override
    public boolean setServiceConfig(String employee, String key) {
        if (mRfidHost.isConnected()) {
            return mRfidHost.setServiceConfig(Integer.parseInt(employee), key);
        }
        return mRfidHost.setServiceConfig(Integer.parseInt(employee), key);
    }

    @Override
    public void switchMode() {
    }

    @Override
    public boolean wakeUp() {
        mRfidHost.performReaderAction(3);
        try {
            Thread.sleep(100);
        } catch (InterruptedException itexp) {
        }
        return true;
    }

    @Override
    public boolean writeData(byte[] data) {

        if (isThunderboltDevice() || isPantherDevice() || isSRVDevice() || isHelixDevice()) {
            try {
                RFIDHostEventAndReason reason = mRfidHost.getRfidState();
                if (reason == null) {
                    LOGGER.log(Level.WARNING, "getRfidState returned null - Reader state unavailable");
                    return false;
                }
                int state = reason.getKey();

                LOGGER.log(Level.INFO, " Current RFID State = " + state);

                // state 1: module is asleep and has to be woken up first
                if (1 == state) {
                    wakeUp();
                }

                if (this.iPort != null) {
                    Boolean success = iPort.writeData(data);
                    LOGGER.log(Level.INFO, "writeData success " + success);
                    return success;
                } else {
                    LOGGER.log(Level.INFO, "writeData iPort is null  reconnecting ...");
                    // With no port open, a full ReConnect runs to obtain one before the write is
                    // made.
                    if (!ReConnect() || iPort == null) {
                        return false;
                    }
                    Boolean success = iPort.writeData(data);
                    LOGGER.log(Level.INFO, "writeData success " + success);
                    return success;
                }
            } catch (RemoteException rrx) {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean Connect(String id) {
        LOGGER.log(Level.INFO, "connection to services status: " + mConnectedToServices);
        if (isThunderboltDevice() || isPantherDevice() || isSRVDevice() || isHelixDevice()) {
            ReConnect();
            if (mRfidHost.isConnected()) {
                mRfidHost.addDataListener(mHostcallback);
                RFIDHostEventAndReason reason = mRfidHost.getRfidState();
                if (reason == null) {
                    LOGGER.log(Level.WARNING, "Transport NGE -> getRfidState returned null - Reader state unavailable");
                    return false;
                }
                LOGGER.log(Level.INFO, "getRfidState = : " + reason.getKey());
                if (reason.getKey() == 0) {
                    API3ProtocolWrapper.LogErrorFromTransport(reason.getValue());
                    return false;
                }
                if (3 == reason.getKey()) {
                    mRfidHost.performReaderAction(1);
                    API3ProtocolWrapper.LogErrorFromTransport(null);
                }
            }
            return (mRFSerial.isConnected() && mRfidHost.isConnected() && mConnectedToServices && mConnectedToReader);
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.zebra.rfid.api3.TransportAbstract#Connect(java.lang.String, int, java.lang.String)
     */
    @Override
    public void Connect(String port, int baudRate, String readerName) {
    }

    /*
     * (non-Javadoc)
     * @see com.zebra.rfid.api3.TransportAbstract#DeInit()
     */
    @Override
    public void DeInit() {
    }

    /*
     * (non-Javadoc)
     * @see com.zebra.rfid.api3.TransportAbstract#Disconnect()
     */
    @Override
    public synchronized void Disconnect() {
        try {
            if (this.iPort != null) {
                this.iPort.closePort();
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Serial port close failed with exception - " + e.getMessage());
        }
        this.iPort = null;

        if (isThunderboltDevice() || isPantherDevice() || isSRVDevice() || isHelixDevice()) {
            try {
                mRFSerial.unbindSerialService();
            } catch (NullPointerException nullPointerException) {
                LOGGER.log(Level.INFO, "Unbind from serial service failed with exception - " + nullPointerException.getMessage());
            } catch (Exception ex) {
                LOGGER.log(Level.INFO, "Unbind from serial service failed with exception - " + ex.getMessage());
            }
            LOGGER.log(Level.INFO, "Unbound from serial service");
            SystemClock.sleep(250);
            try {
                if (mRfidHost.isConnected()) {
                    mRfidHost.performReaderAction(0);
                    mRfidHost.unbindHostService();

                    LOGGER.log(Level.INFO, "Unbound from host service");
                }
            } catch (Exception ex) {
                LOGGER.log(Level.INFO, "Unbind from host service failed with exception - ");
            }
            mConnectedToReader = false;
            mConnectedToServices = false;
        }

    }

    /*
     * (non-Javadoc)
     * @see com.zebra.rfid.api3.TransportAbstract#LedBlink(int, int, int, int)
     */
    @Override
    public void LedBlink(int offset, int count, int interval, int ontime) {
        // Arguments pass straight to the host service; nothing happens while it is unbound.
        if (mRfidHost.isConnected()) {
            mRfidHost.ledBlink(offset, count, interval, ontime);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.zebra.rfid.api3.TransportAbstract#LedBlink()
     */
    @Override
    public void LedBlink() {
    }

    /*
     * (non-Javadoc)
     * @see com.zebra.rfid.api3.TransportAbstract#ProgramBaudRate(int)
     */
    @Override
    public boolean ProgramBaudRate(int baudrate) {
        // Reconfigures the open port with the given baud and the same fixed line settings used
        // when connecting; for example 115200 replaces 921600. No port or a RemoteException gives
        // false.
        try {
            if (this.iPort != null) {
                return iPort.configure(baudrate, 8, 0, 1, 0);
            }
            return false;
        } catch (RemoteException rRx) {
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.zebra.rfid.api3.TransportAbstract#ReadData()
     */
    @Override
    public String ReadData() {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.zebra.rfid.api3.TransportAbstract#ReadData(byte[], int)
     */
    @Override
    public int ReadData(byte[] readdata, int readlen) {
        // Returns the count reported by the port. A 0 stands for both no data and every failure,
        // so callers cannot tell them apart.
        if (isThunderboltDevice() || isPantherDevice() || isSRVDevice() || isHelixDevice()) {
            try {
                if (this.iPort != null) {
                    return iPort.readData(readdata, readlen);
                }
            } catch (RemoteException rRx) {
                return 0;
            }
        }
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see com.zebra.rfid.api3.TransportAbstract#SetQueue(java.util.concurrent.
     * BlockingQueue)
     */
    @Override
    public void SetQueue(BlockingQueue<String> eventData) {

    }

    /*
     * (non-Javadoc)
     * @see com.zebra.rfid.api3.TransportAbstract#WriteData(org.json.JSONObject)
     */
    @Override
    public void WriteData(JSONObject obj) {
    }

    /*
     * (non-Javadoc)
     * @see com.zebra.rfid.api3.TransportAbstract#WriteData(java.lang.String)
     */
    @Override
    public void WriteData(String data) throws IOException {
    }

    @Override
    public boolean doFirmwareUpdate(String filePath, boolean deferredupdate) {
        return false;
    }

    @Override
    public int getAverageCurrentValue() {
        return 0;
    }

    /**
     * holdLock is only a flag set before waiting; the lock's monitor is what waitUntilConnected
     * actually blocks on.
     */
    public class NGELock {
        private Boolean holdLock = false;

        public NGELock(boolean val) {
            holdLock = val;
        }

        public Boolean getHoldLock() {
            return holdLock;
        }

        public void setHoldLock(Boolean holdLock) {
            this.holdLock = holdLock;
        }
    }

    // Waits up to the connection timeout for the services to be bound
    public void waitUntilConnected() {
        // Returns at once when the services are already bound. Otherwise it blocks for at most
        // CONNECTION_TIMEOUT ms, or less if another thread notifies ngelock; an interrupt is
        // rethrown as RuntimeException.
        if (!mConnectedToServices) {
            synchronized (ngelock) {
                try {
                    ngelock.setHoldLock(true);
                    ngelock.wait(CONNECTION_TIMEOUT);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
