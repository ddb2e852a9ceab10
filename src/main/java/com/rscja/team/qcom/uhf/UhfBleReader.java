/*
 * Implements the UHF BLE reader contract with methods that do nothing and return fixed values.
 * Boolean operations return false, while objects, strings, maps and lists come back as null. Most
 * int getters return 0, getTagfocus and getFastID return -1, and the two byte[] methods return a
 * new empty array. Void methods have empty bodies, and no callback passed in is stored or invoked.
 * With no fields there is no shared state or required call order, and results never change between
 * calls.
 */
package com.rscja.team.qcom.uhf;

import android.content.Context;

import com.rscja.deviceapi.BluetoothReader;
import com.rscja.deviceapi.UhfBase;
import com.rscja.deviceapi.entity.BarcodeResult;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.InventoryParameter;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.ITagLocate;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFLocationCallback;
import com.rscja.deviceapi.interfaces.IUHFRadarLocationCallback;
import com.rscja.deviceapi.interfaces.IUhfBle;
import com.rscja.deviceapi.interfaces.KeyEventCallback;
import com.rscja.deviceapi.interfaces.ScanBTCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Instances hold nothing and open no connection, so any instance behaves exactly like any other.
 */
public class UhfBleReader extends UhfBase implements IUhfBle{

    @Override
    public boolean sendData(byte[] data) {
        // Reports that nothing was sent for any input, including a null or empty array.
        return false;
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> mConnectionStatusCallback) {

    }

    /**
     * Returns without connecting, and the passed callback is never called.
     */
    @Override
    public void connect(String address, ConnectionStatusCallback<Object> mConnectionStatusCallback) {

    }

    @Override
    public void connect(String address) {

    }

    @Override
    public void disconnect() {

    }

    @Override
    public ConnectionStatus getConnectStatus() {
        // Returns null rather than a ConnectionStatus constant. A switch on the result throws
        // NullPointerException, so compare it with null first.
        return null;
    }

    @Override
    public void setOnDataChangeListener(BluetoothReader.OnDataChangeListener mOnDataChangeListener) {

    }

    @Override
    public void setKeyEventCallback(KeyEventCallback keyEventCallback) {

    }

    /**
     * The scan callback is ignored, so no Bluetooth device is ever reported.
     */
    @Override
    public void startScanBTDevices(ScanBTCallback mIBTReceiver) {

    }

    @Override
    public void stopScanBTDevices() {

    }

    @Override
    public boolean setRemoteBluetoothName(String name) {
        return false;
    }

    @Override
    public HashMap<String, String> getBluetoothVersion() {
        // Returns null rather than an empty map, so check the result before calling get on it.
        return null;
    }

    @Override
    public String getEx10SDKFirmware() {
        return null;
    }

    @Override
    public String getBleHardwareVersion() {
        return null;
    }

    @Override
    public String getSTM32Version() {
        return null;
    }

    @Override
    public boolean init(Context context) {
        // init reports failure for every context, including null.
        return false;
    }

    @Override
    public boolean free() {
        return false;
    }

    @Override
    public boolean startInventoryTag() {
        // Both inventory starts return false, so isInventorying stays false and the inventory
        // callback is never called.
        return false;
    }

    @Override
    public boolean startInventoryTag(InventoryParameter mInventoryParameter) {
        return false;
    }

    @Override
    public boolean stopInventory() {
        return false;
    }

    @Override
    public boolean isInventorying() {
        return false;
    }

    @Override
    public void setInventoryCallback(IUHFInventoryCallback callback) {

    }

    /**
     * Not an override, and like the other setters here it keeps nothing.
     */
    public void setSupportRssi(boolean newRssi) {

    }

    @Override
    public List<UHFTAGInfo> readTagFromBufferList_EpcTidUser() {
        // The buffer reads return null rather than an empty list, so loops over the result need a
        // null check.
        return null;
    }

    @Override
    public List<UHFTAGInfo> readTagFromBufferList() {
        return null;
    }

    @Override
    public UHFTAGInfo readTagFromBuffer() {
        return null;
    }

    @Override
    public UHFTAGInfo inventorySingleTag() {
        return null;
    }

    @Override
    public boolean  startLocation(Context context, String EPC, int startAddress, int location_valid, IUHFLocationCallback mLocationCallback) {
        // Location starts return false, and neither location callback is stored or called.
        return false;
    }

    @Override
    public boolean  stopLocation() {
        return false;
    }

    @Override
    public boolean startRadarLocation(Context context, String strEPC, int nArea, int nTime, IUHFRadarLocationCallback callback) {
        return false;
    }

    @Override
    public boolean stopRadarLocation() {
        return false;
    }

    /**
     * Neither decode-callback method is an override. Both return false for any callback passed.
     */
    public boolean setBluetoothDecodeCallback(BluetoothReader.DecodeCallback mDecodeCallback) {
        return false;
    }

    public boolean removeBluetoothDecodeCallback(BluetoothReader.DecodeCallback mDecodeCallback) {
        return false;
    }

    /**
     * scanBarcode returns null, whereas scanBarcodeToBytes returns a zero-length array, so only
     * the byte form can have its length read directly.
     */
    @Override
    public String scanBarcode() {
        return null;
    }

    @Override
    public byte[] scanBarcodeToBytes() {
        return new byte[0];
    }

    @Override
    public BarcodeResult startScanBarcode() {
        return null;
    }

    @Override
    public boolean stopScanBarcode() {
        return false;
    }

    @Override
    public boolean uhfJump2Boot(int setIniOffset) {
        // Boot and update calls all return false, so no firmware transfer ever starts.
        return false;
    }

    @Override
    public boolean setParameter(byte[] paramID, byte[] value) {
        return false;
    }

    @Override
    public byte[] getParameter(byte[] arg) {
        // Returns a new empty array for every argument, so reading element 0 throws
        // ArrayIndexOutOfBoundsException.
        return new byte[0];
    }

    @Override
    public boolean setProtocol(int protocol) {
        return false;
    }

    @Override
    public int getProtocol() {
        // Protocol, frequency mode, power, CW and RF link all read back as 0, which cannot be told
        // apart from a real setting of 0.
        return 0;
    }

    @Override
    public boolean setFrequencyMode(int country) {
        return false;
    }

    @Override
    public int getFrequencyMode() {
        return 0;
    }

    @Override
    public boolean setFreHop(float time) {
        return false;
    }

    @Override
    public boolean setPower(int power) {
        return false;
    }

    @Override
    public int getPower() {
        return 0;
    }

    @Override
    public boolean setCW(int model) {
        return false;
    }

    @Override
    public int getCW() {
        return 0;
    }

    @Override
    public boolean setFilter(int flag, int startAddress, int strData_len, String strData) {
        return false;
    }

    @Override
    public boolean setRFLink(int model) {
        return false;
    }

    @Override
    public int getRFLink() {
        return 0;
    }

    @Override
    public boolean setTagFocus(boolean tagFocus) {
        return false;
    }

    @Override
    public int getTagfocus() {
        // Returns -1 rather than 0, as getFastID does, so these two differ from a zero reading.
        return -1;
    }

    @Override
    public boolean setFastID(boolean fastID) {
        return false;
    }

    @Override
    public boolean uhfStartUpdate() {
        return false;
    }

    @Override
    public boolean uhfUpdating(byte[] data) {
        return false;
    }

    @Override
    public boolean uhfStopUpdate() {
        return false;
    }

    @Override
    public int getFastID() {
        return -1;
    }

    @Override
    public boolean uhfJump2Boot() {
        return false;
    }

    @Override
    public boolean uhfJump2BootSTM32() {
        return false;
    }

    @Override
    public String getVersion() {
        return null;
    }

    @Override
    public boolean setDynamicDistance(int dist) {
        return false;
    }

    @Override
    public boolean setGen2(Gen2Entity entity) {

        // The entity is ignored. getGen2 returns null rather than a default Gen2Entity.
        return false;
    }

    @Override
    public Gen2Entity getGen2() {

        return null;
    }

    @Override
    public int getTemperature() {
        return 0;
    }

    @Override public String readData(String strAccessPassword, int memBank, int startAddress, int length)
    {
        // Memory reads return null, and every write, erase, kill and lock returns false for any
        // password, bank or address.
        return null;
    }

    @Override public boolean writeData(String strAccessPassword, int memBank, int startAddress, int length, String strWriteData)
    {
        return false;
    }

    @Override public boolean writeDataToEpc(String strAccessPassword, int filterMemBank, int filterStartAddress, int filterLength, String strFilterData, String strWriteEPC){return false;}
    @Override public boolean writeDataToEpc(String strAccessPassword, String strWriteEPC){return false;}

    @Override public boolean killTag(String strAccessPassword){return false;}

    @Override public boolean eraseData(String strAccessPassword, int memBank, int startAddress, int length)
    {
        return false;
    }

    @Override public boolean lockMem(String strAccessPassword, int filterMemBank, int filterStartAddress, int filterLength, String strFilterData, String lockCode)
    {
        return false;
    }
    @Override public boolean lockMem(String mAccessPassWord, String locks){return false;}
    /**
     * Returns null for any selection, so lockMem given this result also returns false.
     */
    @Override public String generateLockCode(ArrayList<Integer> selectMenu,int kill){return null;}

    @Override
    public boolean setEPCAndTIDMode(){
        return false;
    }
    @Override
    public boolean setEPCAndTIDUserMode(int startAddress, int len){
        return false;
    }
    @Override
    public boolean setEPCMode(){
        return false;
    }

    /**
     * Returns null rather than an InventoryModeEntity, whichever mode setter was called.
     */
    @Override
    public InventoryModeEntity getEPCAndTIDUserMode(){
        return null;
    }

    @Override
    public boolean setVolume(int volume){
        return false;
    }

    @Override
    public boolean setBeep(boolean isBeep){
        return false;
    }
    /**
     * getVolume and getBeep return 0 even after setVolume or setBeep, because the setters store
     * nothing.
     */
    @Override
    public int getVolume(){
        return 0;
    }
    @Override
    public int getBeep(){
        return 0;
    }


    /**
     * Returns 0, the same value an empty battery would read.
     */
    @Override
    public int getBattery() {
        return 0;
    }


    @Override
    public boolean setReaderAwaitSleepTime(int sleepTime) {
        return false;
    }

    @Override
    public int getReaderAwaitSleepTime() {
        return 0;
    }


    @Override
    public ITagLocate getTagLocate(Context context) {
        // Returns null for any context, so calling a method on the result throws
        // NullPointerException.
        return null;
    }

    /**
     * The LED and beeper controls all return false and touch no hardware.
     */
    @Override
    public boolean blinkOfLed(int leds, int startTime, int stopTime) {
        return false;
    }

    @Override
    public boolean openLed() {
        return false;
    }

    @Override
    public boolean closeLed() {
        return false;
    }

    @Override
    public boolean setBarcodeTypeInSSIID(boolean enable) {
        return false;
    }

    /**
     * Returns 0 whether or not setBarcodeTypeInSSIID was called.
     */
    @Override
    public int getBarcodeTypeInSSIID() {
        return 0;
    }

    @Override
    public boolean triggerBeep(int duration) {
        return false;
    }

    /**
     * The filtered overloads act like the simple ones: reads return null and the rest return
     * false, whatever filter is given.
     */
    @Override
    public boolean writeData(String strAccessPassword, int filterMemBank, int filterStartAddress, int filterLength, String strFilterData, int memBank, int startAddress, int length, String strWriteData) {
        return false;
    }

    @Override
    public String readData(String strAccessPassword, int filterMemBank, int filterStartAddress, int filterLength, String strFilterData, int memBank, int startAddress, int length) {
        return null;
    }

    @Override
    public boolean eraseData(String strAccessPassword, int filterMemBank, int filterStartAddress, int filterLength, String strFilterData, int memBank, int startAddress, int length) {
        return false;
    }

    @Override
    public boolean killTag(String strAccessPassword, int filterMemBank, int filterStartAddress, int filterLength, String strFilterData) {
        return false;
    }

    @Override
    public boolean blockWriteData(String strAccessPassword, int filterMemBank, int filterStartAddress, int filterLength, String strFilterData, int memBank, int startAddress, int length, String strWriteData) {
        return false;
    }

    /**
     * mask is never read, so a null mask does not throw.
     */
    @Override
    public boolean uhfBlockPermalock(String strAccessPassword, int filterMemBank, int filterStartAddress, int filterLength, String strFilterData, int readLock, int memBank, int startBlock, int blockCount, byte[] mask) {
        return false;
    }

    @Override
    public int getAllTagTotalFromFlash() {
        // The flash tag counts are 0 while getTagDataFromFlash returns null, so a zero count does
        // not imply an empty list.
        return 0;
    }

    @Override
    public int getNewTagTotalFromFlash() {
        return 0;
    }

    @Override
    public List<UHFTAGInfo> getTagDataFromFlash() {
        return null;
    }

	/**
	 * Reports false on every call, so flash clearing is never confirmed.
	 */
	@Override
	public boolean deleteAllTagToFlash() {
		return false;
	}

}
