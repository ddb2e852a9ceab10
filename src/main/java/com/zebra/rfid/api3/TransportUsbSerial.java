/*
 * Adapts the shared USB service to the transport interface that the rest of the API drives. The
 * constructor takes the single instance from API3UsbService.getInstance and hands it this object,
 * which implements the service's SerialDataHandler callback, dataReceivedFromPort. Outgoing
 * command strings go to the service as bytes through WriteData. Incoming strings are put on the
 * blocking queue supplied by SetQueue, so SetQueue has to run before data arrives. Device
 * operations such as LEDs, beeps, battery, power, configuration and firmware update are passed
 * straight through to the service.
 */
package com.zebra.rfid.api3;

import com.zebra.rfidhost.RfidHost;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Level;

import org.json.JSONObject;

class TransportUsbSerial extends TransportAbstract  implements API3UsbService.SerialDataHandler{

    private static final String TAG = "RFIDAPI3";
    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("API3");
    private  API3UsbService usbService = null;
    /**
     * Set only through SetQueue and null until then; while null, incoming data is logged as a
     * warning and not queued.
     */
    private BlockingQueue<String> queueData;

    public TransportUsbSerial(){
      // Every instance shares the one service returned by getInstance, so a later
      // TransportUsbSerial also hands itself to that same service.
      this.usbService= API3UsbService.getInstance();
      this.usbService.setgeneric(this);
    }

    private void sendNotification(String notificationType, String message) {
        API3ProtocolWrapper.NotificationsFromTransport(notificationType,message);
    }

    @Override
    public boolean isConnected() {

        return true;
    }

    @Override
    public void DeInit() {
        usbService.DeInit();
    }

    @Override
    public void reset() {

    }

    @Override
    public boolean openPort() {

        return false;
    }

    @Override
    public HashMap<Integer, String> queueEvents() {

        return null;
    }

    @Override
    public void Connect(String readerAddress, int port, String readerTransPortName) {

    }

    @Override
    public boolean Connect(String readerTransportName) {
        // Delegate directly to API3UsbService
        return usbService.Connect(readerTransportName);
    }

    @Override
    public ArrayList<String> GetAvailableReaders() {
        // Directly return the list of readers from API3UsbService
        return usbService.GetAvailableReaders();
    }


    @Override
    public void WriteData(String strData) throws IOException {
        LOGGER.log(Level.INFO, "TransportUsbSerial: WriteData >> " + strData);

        // getBytes() encodes with the platform default charset, so the bytes sent for non-ASCII
        // characters depend on the device's default encoding.
        usbService.write(strData.getBytes());
    }

    @Override
    public void WriteData(JSONObject jsonObj) {

    }

    @Override
    public boolean writeData(byte[] data) {

        return false;
    }

    @Override
    public String ReadData() {

        return null;
    }

    @Override
    public int ReadData(byte[] b, int timeout) {

        return 0;
    }

    @Override
    public boolean ReConnect() {

        return false;
    }

    @Override
    public boolean ProgramBaudRate(int BaudRate) {

        return false;
    }

    @Override
    public void SetQueue(BlockingQueue<String> queue) {
        queueData = queue;
    }

    @Override
    public String getRfidRegulatory() {
        return "";
    }

    @Override
    public String getFrequencyBand() {

        return null;
    }

    @Override
    public String getTransportType() {
        // The fixed string "SERVICE_USB" is this transport's type name, the same for every
        // instance.
        return "SERVICE_USB";
    }

    @Override
    public void Disconnect() {
        // The reader name is read before the service disconnects, so the notification names the
        // reader that was connected even if the service changes this field while disconnecting.
        String connectedReaderName = this.usbService.m_ConnectedReaderName;
        usbService.Disconnect();

        // The notification goes out through API3ProtocolWrapper.NotificationsFromTransport with
        // type "disconnected" and the reader name as its message.
        sendNotification("disconnected", connectedReaderName);

    }

    @Override
    public void SecureConnection(boolean enable) {

    }

    @Override
    public String fetchRegulatoryRecord(int n) {

        return null;
    }

    @Override
    public void LedBlink() {
        usbService.ledblink();
    }

    @Override
    public void beep(int duration, int interval, int repeatCount) {
        // All three timing values are passed to the service unchanged; no range check is done
        // here.
        usbService.beep(duration, interval, repeatCount);
    }

    @Override
    public boolean doFirmwareUpdate(String filePath, boolean isImmediate) {
        return usbService.doFirmwareUpdate(filePath, isImmediate);
    }

   @Override
    public int getAverageCurrentValue() {
        return usbService.getAverageCurrentValue();
    }

    @Override
    public String getBatteryStatus() {
        return usbService.getBatteryStatus();
    }

    @Override
    public int getRfidPowerEnable() {

        return usbService.getRfidPowerEnable();
    }

    @Override
    public String getSerialNo(String parseString) {
        // parseString is not used; the serial number comes from the RfidHost held in RfidUsbMgr,
        // and null is returned when there is no host or it is not connected.
        if (RfidUsbMgr.mRfidHost != null && RfidUsbMgr.mRfidHost.isConnected()) {
            return RfidUsbMgr.mRfidHost.getSerialNo();
        } else {
            return null;
        }
    }

    @Override
    public String getServiceConfig(String configuration) {

        return usbService.getServiceConfig(configuration);
    }
    @Override
    public boolean performReaderAction(int ACTION) {
         // The outcome of the service call is not checked, and this method returns true every
         // time.
         usbService.performReaderAction(ACTION);
         return true;
    }

    @Override
    public void setRfidPowerEnable(int power) {

        usbService.setRfidPowerEnable(power);
    }

    @Override
    public boolean setServiceConfig(String name, String value) {

        return usbService.setServiceConfig(name, value);
    }

    @Override
    public void SetLedBlinkEnable(boolean enable) {
        usbService.SetLedBlinkEnable(enable);
    }

    @Override
    public void switchMode() {
        usbService.switchmode();
    }

    @Override
    public boolean wakeUp() {

        return false;
    }

    @Override
    public void LedBlink(int cycleCount, int interval, int currentCycle, int maxCycles) {
        // The four cycle parameters are passed unchanged to the service's ledBlink, a different
        // method from the no-argument ledblink used by LedBlink().
        usbService.ledBlink(cycleCount, interval, currentCycle, maxCycles);
    }

    /**
     *  data receive from read device
     */

    @Override
    public void dataReceivedFromPort(String data) {
        try {
            if (queueData != null) {
                // put waits while a bounded queue is full, so the calling thread blocks until the
                // consumer takes an item; if that wait is interrupted, the string is logged and
                // not queued.
                queueData.put(data);


            } else {
                LOGGER.log(Level.WARNING, "<<<<<<<<<<<<<<<<<<<<<<< queueData null >>>>>>>>>>>>>>>>> ");

            }
        } catch (InterruptedException e) {
            LOGGER.log(Level.INFO, e.getMessage());
        }

        // This log line is written whether or not the data reached the queue.
        LOGGER.log(Level.INFO, "TransportUsbSerial :dataReceivedFromPort << " + data);
    }


    private Object SetLedBlinkEnable(Object arg) {
        return null;
    }
}
