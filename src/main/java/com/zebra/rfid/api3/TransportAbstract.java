/*
 * Declares the operations every reader transport supplies. These cover opening and closing the
 * link, byte and string reads and writes, event queues, service configuration, LED and beeper
 * control, RFID power, firmware update and device queries. Callers can hold a TransportAbstract
 * and use one set of calls whatever link sits behind it. TransportNGE and TransportSerial each
 * implement every method, and where their link cannot do an operation they return null, false or
 * 0, or do nothing.
 */
package com.zebra.rfid.api3;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;

import org.json.JSONObject;

/**
 * Base class providing methods for connection to reader
 */
abstract class TransportAbstract {
    public TransportAbstract() {}

    public abstract void Connect(String address, int port, String readerid);

    public abstract boolean Connect(String readerName);

    public abstract void DeInit();

    public abstract void LedBlink(int endTime, int totalTime, int beepTime, int ledEnable);

    public abstract void Disconnect();

    public abstract ArrayList<String> GetAvailableReaders();

    public abstract void LedBlink();

    public abstract boolean ProgramBaudRate(int baudRate);

    public abstract boolean ReConnect();

    /**
     * Both implementations here return the count reported by the link, or 0 when the link is
     * absent or nothing could be read.
     */
    public abstract int ReadData(byte[] readdata, int readlen);

    public abstract String ReadData();

    public abstract void SecureConnection(boolean readdata);

    public abstract void SetLedBlinkEnable(boolean enable);

    /**
     * TransportSerial stores this queue and fills it with each reader response passed to
     * dataReceivedFromPort.
     */
    public abstract void SetQueue(BlockingQueue<String> eventData);

    public abstract void WriteData(String msg) throws IOException;

    public abstract void WriteData(JSONObject obj);

    public abstract void beep(int i, int j, int k);

    public abstract boolean doFirmwareUpdate(String path, boolean is5v);

    public abstract String fetchRegulatoryRecord(int paramId);

    public abstract int getAverageCurrentValue();

    public abstract String getBatteryStatus();

    public abstract String getFrequencyBand();

    public abstract int getRfidPowerEnable();

    public abstract String getRfidRegulatory();

    public abstract String getSerialNo(String name);

    public abstract String getServiceConfig(String config);

    public abstract String getTransportType();

    public abstract boolean isConnected();

    public abstract boolean openPort();

    public abstract boolean performReaderAction(int action);

    public abstract HashMap<Integer, String> queueEvents();

    public abstract void reset();

    public abstract void setRfidPowerEnable(int index);

    public abstract boolean setServiceConfig(String value, String value2);

    public abstract void switchMode();

    public abstract boolean wakeUp();

    public abstract boolean writeData(byte[] bytes);
}
