/*
 * Runs the transport over an API3 service object chosen at construction: API3SystemService when
 * API3Utils.isDeviceRFID reports true, otherwise API3Service. Outgoing strings are turned into
 * bytes and written through that service. Incoming responses come back through
 * dataReceivedFromPort, which pushes them onto the queue handed in by SetQueue. Connection, reader
 * listing, configuration, power, LED and firmware calls are delegated to the service, while the
 * raw byte, host and event-map operations return false, null or 0, or do nothing.
 */
package com.zebra.rfid.api3;

import android.os.Debug;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Level;

import org.json.JSONObject;

class TransportSerial extends TransportAbstract implements API3Service.SerialDataHandler {

    private static final String TAG = "RFIDAPI3";
    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("API3");

    /**
     * Set only by SetQueue; dataReceivedFromPort puts into it directly, so SetQueue has to be
     * called before any response arrives.
     */
    private BlockingQueue<String> queueData;
    private IService api3Service;

    public TransportSerial() {
        super();
        try {
            if (API3Utils.isDeviceRFID()) {
                api3Service = new API3SystemService();
            } else {
                api3Service = new API3Service();
            }
        } catch (InvalidUsageException e) {
            LOGGER.log(Level.INFO, e.getMessage());
            throw new IllegalStateException(e.getMessage(), e);
        }
        // Hands this object, as a SerialDataHandler, to the selected service.
        api3Service.setgeneric(this);
    }

    private void sendNotification(String stringMessage, String intent) {
        API3ProtocolWrapper.NotificationsFromTransport(stringMessage, intent);
    }

    @Override
    public void DeInit() {
        api3Service.DeInit();
    }

    @Override
    public void Disconnect() {
        // After the service disconnects, a "disconnected" notification is sent with the name held
        // in IService.m_ConnectedReaderName.
        api3Service.Disconnect();
        sendNotification("disconnected", IService.m_ConnectedReaderName);
    }

    @Override
    public ArrayList<String> GetAvailableReaders() {
        return api3Service.GetAvailableReaders();
    }

    @Override
    public void dataReceivedFromPort(String response) {
        if (Debug.isDebuggerConnected()) {
            LOGGER.log(Level.INFO, "TransportSerial: Data from Reader : " + response);
        }
        boolean interrupted = false;
        while (true) {
            try {
                queueData.put(response);
                break;
            } catch (InterruptedException e) {
                LOGGER.log(Level.INFO, e.getMessage());
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        LOGGER.log(Level.INFO, "TransportSerial: Data from Reader : << " + response);
    }

    @Override
    public boolean doFirmwareUpdate(String filePath, boolean deferredupdate) {
        return api3Service.doFirmwareUpdate(filePath, deferredupdate);
    }

    @Override
    public String fetchRegulatoryRecord(int paramId) {
        return null;
    }

    @Override
    public String getBatteryStatus() {
        return null;
    }

    @Override
    public String getFrequencyBand() {
        return null;
    }

    @Override
    public int getRfidPowerEnable() {
        return api3Service.getRfidPowerEnable();
    }

    @Override
    public String getRfidRegulatory() {
        return "";
    }

    @Override
    public String getSerialNo(String serialNumberType) {
        return null;
    }

    @Override
    public String getServiceConfig(String paramName) {
        return api3Service.getServiceConfig(paramName);
    }

    @Override
    public String getTransportType() {
        return "SERVICE_SERIAL";
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public void reset() {
    }

    @Override
    public void setRfidPowerEnable(int value) {
        // only 0 (disable) and 1 (enable) are accepted
        if (value != 0 && value != 1) {
            return;
        }
        api3Service.setRfidPowerEnable(value);
    }

    @Override
    public boolean setServiceConfig(String paramName, String paramValue) {
        return api3Service.setServiceConfig(paramName, paramValue);
    }

    @Override
    public void switchMode() {
    }

    @Override
    public boolean wakeUp() {
        return false;
    }

    @Override
    public boolean writeData(byte[] data) {
        return false;
    }

    @Override
    public boolean openPort() {
        return false;
    }

    @Override
    public boolean performReaderAction(int paramAction) {
        return false;
    }

    @Override
    public HashMap<Integer, String> queueEvents() {
        return null;
    }

    @Override
    public boolean Connect(String name) {
        return api3Service.Connect(name);
    }

    @Override
    public void Connect(String address, int baudRate, String readerName) {

    }

    @Override
    public void LedBlink(int endTime, int totalTime, int beepTime, int ledEnable) {
    }

    @Override
    public void LedBlink() {
        api3Service.ledblink();
    }

    @Override
    public boolean ProgramBaudRate(int baud) {
        return false;
    }

    @Override
    public boolean ReConnect() {
        return false;
    }

    @Override
    public String ReadData() {
        return null;
    }

    @Override
    public int ReadData(byte[] buff, int len) {
        return 0;
    }

    @Override
    public void SecureConnection(boolean secure_conn) {
    }

    @Override
    public void SetLedBlinkEnable(boolean enable) {
        api3Service.SetLedBlinkEnable(enable);
    }

    @Override
    public void SetQueue(BlockingQueue<String> inQueueEventData) {
        queueData = inQueueEventData;
    }

    @Override
    public void WriteData(JSONObject data) {
    }

    @Override
    public void WriteData(String data) throws IOException {
        // getBytes uses the platform default charset; for example "abc" becomes three bytes.
        LOGGER.log(Level.INFO, "TransportSerial: WriteData >> " + data);
        api3Service.write(data.getBytes());
    }

    @Override
    public void beep(int i, int j, int k) {
    }

    private Object SetLedBlinkEnable(Object enable) {
        return null;
    }

    @Override
    public int getAverageCurrentValue() {
        return 0;
    }

}
