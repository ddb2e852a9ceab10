/*
 * Wraps one Bluetooth LE UHF reader, identified by its address, around a QcomBleDevice that it
 * creates and initialises in the constructor, and forwards nearly every reader operation to that
 * object unchanged. Two internal callbacks sit between the reader and the application. A
 * connection status first records the reported BluetoothDevice in bleDeviceInfo and is then posted
 * as message 1 to handler, while the application's own status callback is only stored in
 * statusCallback. Tags from inventory are stamped with the reader's address under the key
 * "address" before they reach the listener set through setInventoryCallback.
 */
package com.rscja.deviceapi;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Message;

import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IBleDevice;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFLocationCallback;
import com.rscja.deviceapi.interfaces.KeyEventCallback;
import com.rscja.team.qcom.deviceapi.QcomBleDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BleDevice extends UhfBase implements IBleDevice {
	/**
	 * Holds the address given at construction and, once a connection reports a device, that
	 * BluetoothDevice and its name; the constructor is private, so only BleDevice creates
	 * instances.
	 */
	public static class BleDeviceInfo{
	    private String name = null;
	    private String address;
        private BluetoothDevice bluetoothDevice = null;
	    private BleDeviceInfo(String address){
	        this.address = address;
        }
        /**
         * Overwrites name with the device's own name, so a value set earlier through setName is
         * replaced each time a connection reports a device; device must not be null here.
         */
        public void setBluetoothDevice(BluetoothDevice device){
            this.bluetoothDevice = device;
            this.name = device.getName();
        }
        public String getAddress(){
            return this.address;
        }
        public BluetoothDevice getBluetoothDevice(){
            return this.bluetoothDevice;
        }
        public String getName(){
	        return this.name;
        }
        public void  setAddress(String address){
	        this.address = address;
        }
        public void setName(String name){
	        this.name = name;
        }
    }
	/**
	 * Shared with the connection callback, which fills in the BluetoothDevice; it is created in
	 * the constructor, so it is not null once construction finishes.
	 */
	private BleDeviceInfo bleDeviceInfo = null;
	private QcomBleDevice qcomBle = null;
	/**
	 * The application's inventory listener, read by iuhfInventoryCallback on every tag; while it
	 * is null, tags are dropped there.
	 */
	private IUHFInventoryCallback inventoryCallback = null;
	@Override
	public boolean free() {
		return false;
	}

	@Override
	public BleDeviceInfo getBleDeviceInfo() {
		return bleDeviceInfo;
	}

	@Override
	public boolean init(Context mContext) {
		return false;
	}

	/**
	 * Registered with qcomBle in place of the application's callback. A non-null o must be a
	 * BluetoothDevice or the cast throws ClassCastException; a null o leaves bleDeviceInfo
	 * unchanged, but the status is still posted. The message has what 1 and a
	 * ConnectionStatusEntity pairing the status with bleDeviceInfo.
	 */
	private ConnectionStatusCallback connectionStatusCallback = new ConnectionStatusCallback() {
		@Override
		public void getStatus(ConnectionStatus connectionStatus, Object o) {
			if(o != null){
			    bleDeviceInfo.setBluetoothDevice((BluetoothDevice) o);
            }
			Message msg = handler.obtainMessage(1, new ConnectionStatusEntity(connectionStatus, bleDeviceInfo));
			handler.sendMessage(msg);
		}
	};
	/**
	 * Like most methods below, forwards its arguments unchanged to qcomBle and returns its result,
	 * so argument rules, units and failure values are those of QcomBleDevice.
	 */
	@Override
	public boolean blockWriteData(String accessPassword, int filterBank,
								  int filterPtr, int filterCnt, String filterData, int bMemBank, int baPtr,
								  int bWordCnt,String data) {
		return qcomBle.blockWriteData(accessPassword,filterBank,filterPtr,filterCnt,filterData,bMemBank,baPtr,bWordCnt,data);
	}



	@Override
	public void connect() {
		qcomBle.connect();
	}

	@Override
	public boolean deleteAllTagToFlash() {
		return qcomBle.deleteAllTagToFlash();
	}

	@Override
	public void disconnect() {
		qcomBle.disconnect();
	}

	@Override
	public boolean eraseData(String epc, int bMemBank, int baPtr, int bWordCnt,
							 String pwd, int bMemBank2, int bDatalen, int bLoop) {
		return qcomBle.eraseData(epc,bMemBank,baPtr,bWordCnt,pwd,bMemBank2,bDatalen,bLoop);
	}

	@Override
	public String generateLockCode(ArrayList<Integer> lockType,
								   int lockWhere) {
		return qcomBle.generateLockCode(lockType,lockWhere);
	}

	@Override
	public int getAllTagTotalFromFlash() {
		return qcomBle.getAllTagTotalFromFlash();
	}

	@Override
	public int getBattery() {
		return qcomBle.getBattery();
	}

	@Override
	public String getBleHardwareVersion() {
		return qcomBle.getBleHardwareVersion();
	}

	@Override
	public HashMap<String, String> getBluetoothVersion() {
		return qcomBle.getBluetoothVersion();
	}

	@Override
	public int getCW() {
		return qcomBle.getCW();
	}

	@Override
	public ConnectionStatus getConnectStatus() {
		return qcomBle.getConnectStatus();
	}

	@Override
	public InventoryModeEntity getEPCAndTIDUserMode() {
		return qcomBle.getEPCAndTIDUserMode();
	}

	@Override
	public int getFastID() {
		return qcomBle.getFastID();
	}

	@Override
	public int getFrequencyMode() {
		return qcomBle.getFrequencyMode();
	}

	@Override
	public Gen2Entity getGen2() {
		return qcomBle.getGen2();
	}

	@Override
	public String getMainboardVersion() {
		return qcomBle.getMainboardVersion();
	}

	@Override
	public int getNewTagTotalFromFlash() {
		return qcomBle.getNewTagTotalFromFlash();
	}

	@Override
	public int getPower() {
		return qcomBle.getPower();
	}

	@Override
	public int getProtocol() {
		return qcomBle.getProtocol();
	}

	@Override
	public int getRFLink() {
		return qcomBle.getRFLink();
	}

	@Override
	public List<UHFTAGInfo> getTagDataFromFlash() {
		return qcomBle.getTagDataFromFlash();
	}

	@Override
	public int getTagfocus() {
		return qcomBle.getTagfocus();
	}

	@Override
	public int getTemperature() {
		return qcomBle.getTemperature();
	}

	@Override
	public String getUhfSoftwareVersion() {
		return qcomBle.getUhfSoftwareVersion();
	}


	@Override
	public UHFTAGInfo inventorySingleTag() {
		return qcomBle.inventorySingleTag();
	}

	@Override
	public boolean isInventorying() {
		return qcomBle.isInventorying();
	}

	@Override
	public boolean isSupportRssi() {
		return qcomBle.isSupportRssi();
	}

	@Override
	public boolean killTag(String aPwd) {
		return qcomBle.killTag(aPwd);
	}

	@Override
	public boolean lockMem(String aPwd, int lockType, int bMemBank, int btArryLen,
						   String accessPassword, String btArry) {
		return qcomBle.lockMem(aPwd,lockType,bMemBank,btArryLen,accessPassword,btArry);
	}

	@Override
	public String readData(String accessPassword, int bMemBank, int baPtr,
						   int bDatalen) {
		return qcomBle.readData(accessPassword,bMemBank,baPtr,bDatalen);
	}

	@Override
	public String scanBarcode() {
		return qcomBle.scanBarcode();
	}

	@Override
	public byte[] scanBarcodeToBytes() {
		return qcomBle.scanBarcodeToBytes();
	}

	@Override
	public boolean setBeep(boolean isBeep) {
		return qcomBle.setBeep(isBeep);
	}

	@Override
	public boolean setCW(int cw) {
		return qcomBle.setCW(cw);
	}

	@Override
	public void setConnectionStatusCallback(
			ConnectionStatusCallback<Object> connectionStatusCallback) {
		// The caller's callback is only stored; qcomBle gets the internal
		// connectionStatusCallback, so status reaches the application by way of the message posted
		// on handler.
		this.statusCallback = connectionStatusCallback;
		qcomBle.setConnectionStatusCallback(this.connectionStatusCallback);
	}

	@Override
	public boolean setEPCAndTIDMode() {
		return qcomBle.setEPCAndTIDMode();
	}

	@Override
	public boolean setEPCAndTIDUserMode(int baPtr, int bDatalen) {
		return qcomBle.setEPCAndTIDUserMode(baPtr,bDatalen);
	}

	@Override
	public boolean setEPCMode() {
		return qcomBle.setEPCMode();
	}

	@Override
	public boolean setFastID(boolean fastId) {
		return qcomBle.setFastID(fastId);
	}

	@Override
	public boolean setFilter(int bank, int startAddr, int length, String filterData) {
		return qcomBle.setFilter(bank,startAddr,length,filterData);
	}

	@Override
	public boolean setFreHop(float freH) {
		return qcomBle.setFreHop(freH);
	}

	@Override
	public boolean setFrequencyMode(int workFrequecy) {
		return qcomBle.setFrequencyMode(workFrequecy);
	}

	@Override
	public boolean setGen2(Gen2Entity gen2Entity) {
		return qcomBle.setGen2(gen2Entity);
	}

	@Override
	public void setKeyEventCallback(KeyEventCallback keyEventCallback) {
		qcomBle.setKeyEventCallback(keyEventCallback);
	}

	@Override
	public boolean setPower(int power) {
		return qcomBle.setPower(power);
	}

	@Override
	public boolean setProtocol(int protocol) {
		return qcomBle.setProtocol(protocol);
	}

	@Override
	public boolean setRFLink(int rFLink) {
		return qcomBle.setRFLink(rFLink);
	}

	@Override
	public boolean setRemoteBluetoothName(String name) {
		return qcomBle.setRemoteBluetoothName(name);
	}

	@Override
	public void setSupportRssi(boolean supportRssi) {
		qcomBle.setSupportRssi(supportRssi);
	}


	@Override
	public boolean setTagFocus(boolean focus) {
		return qcomBle.setTagFocus(focus);
	}

	@Override
	public boolean startLocation(String aPwd, int bMemBank, int baPtr,
								 IUHFLocationCallback callback) {
		return qcomBle.startLocation(aPwd,bMemBank,baPtr,callback);
	}

	@Override
	public boolean stopInventory() {
		return qcomBle.stopInventory();
	}

	@Override
	public boolean stopLocation() {
		return qcomBle.stopLocation();
	}

	@Override
	public boolean uhfBlockPermalock(String acpw, int filterBank, int filterPtr,
									 int filterCnt, String filterData, int readLock, int bMemBank, int baPtr,
									 int range, byte[] mask) {
		return qcomBle.uhfBlockPermalock(acpw,filterBank,filterPtr,filterCnt,filterData,readLock,bMemBank,baPtr,range,mask);
	}

	@Override
	public boolean uhfJump2Boot() {
		return qcomBle.uhfJump2Boot();
	}

	@Override
	public boolean uhfJumpToMainboardBoot() {
		return qcomBle.uhfJumpToMainboardBoot();
	}

	@Override
	public boolean uhfStartUpdate() {
		return qcomBle.uhfStartUpdate();
	}

	@Override
	public boolean uhfStopUpdate() {
		return qcomBle.uhfStopUpdate();
	}

	@Override
	public boolean uhfUpdating(byte[] skr) {
		return qcomBle.uhfUpdating(skr);
	}

	@Override
	public boolean writeData(String epc, int bMemBank, int baPtr, int bDatalen,
							 String accessPassword) {
		return qcomBle.writeData(epc,bMemBank,baPtr,bDatalen,accessPassword);
	}

	@Override
	public boolean writeDataToEpc(String epc, int bMemBank, int baPtr,
								  int bDatalen, String btArry, String accessPassword) {
		return qcomBle.writeDataToEpc(epc,bMemBank,baPtr,bDatalen,btArry,accessPassword);
	}

	@Override
	public void connect(ConnectionStatusCallback<Object> connectionStatusCallback) {
		// Same routing as setConnectionStatusCallback: the caller's callback is stored and the
		// internal one is what qcomBle.connect receives.
		this.statusCallback = connectionStatusCallback;
		qcomBle.connect(this.connectionStatusCallback);
	}

	@Override
	public boolean eraseData(String accessPassword, int bMemBank, int baPtr,
							 int bDatalen) {
		return qcomBle.eraseData(accessPassword,bMemBank,baPtr,bDatalen);
	}

	@Override
	public boolean killTag(String accessPassword, int bank, int startAddr, int length,
						   String epc) {
		return qcomBle.killTag(accessPassword,bank,startAddr,length,epc);
	}

	@Override
	public boolean lockMem(String accessPassword, String epc) {
		return qcomBle.lockMem(accessPassword,epc);
	}

	@Override
	public String readData(String epc, int bMemBank, int baPtr, int bDatalen,
						   String accessPassword, int filterBank, int filterBtPtr, int filterBitLen) {
		return qcomBle.readData(epc,bMemBank, baPtr, bDatalen, accessPassword,filterBank,filterBtPtr,filterBitLen);
	}


	@Override
	public boolean startInventoryTag() {
		// Re-registers the address-stamping wrapper before starting, but only when an application
		// listener exists; with none set, the callback qcomBle already holds is not replaced.
		if(inventoryCallback != null){
			qcomBle.setInventoryCallback(this.iuhfInventoryCallback);
		}
		return qcomBle.startInventoryTag();
	}

	@Override
	public boolean uhfJump2Boot(int Coutn) {
		return qcomBle.uhfJump2Boot(Coutn);
	}

	@Override
	public boolean writeData(String accessPassword, int filterBank, int filterPtr,
							 int filterCnt, String filterData, int bMemBank, int baPtr,
							 int bDatalen, String data) {
		return qcomBle.writeData(accessPassword,filterBank,filterPtr,filterCnt,filterData,bMemBank,baPtr,bDatalen,data);
	}

	@Override
	public boolean writeDataToEpc(String pwd, String btAryEpc) {
		return qcomBle.writeDataToEpc(pwd,btAryEpc);
	}

	@Override
	public void setInventoryCallback(IUHFInventoryCallback inventoryCallback) {
		// Stored before the wrapper is registered, so a tag reported right after registration
		// already sees the new listener; passing null keeps the wrapper registered, but it then
		// drops every tag.
		this.inventoryCallback = inventoryCallback;
		qcomBle.setInventoryCallback(this.iuhfInventoryCallback);
	}

	/**
	 * Skips null tags, adds this reader's mac under the key "address" to each tag so a listener
	 * can tell which reader reported it, then hands on the same tag object it received.
	 */
	private IUHFInventoryCallback iuhfInventoryCallback = new IUHFInventoryCallback() {
		@Override
		public void callback(UHFTAGInfo tagInfo) {
			if(BleDevice.this.inventoryCallback != null && tagInfo != null){
			    tagInfo.setExtraData("address", BleDevice.this.mac);
				BleDevice.this.inventoryCallback.callback(tagInfo);
			}
		}
	};

	/**
	 * address is both the mac stamped on tags and the address given to QcomBleDevice; init runs on
	 * qcomBle here, so the wrapped object is initialised before any call is forwarded.
	 */
	public BleDevice(String address, Context context){
		this.mac = address;
		this.bleDeviceInfo = new BleDeviceInfo(address);
		qcomBle = new QcomBleDevice(address,context);
        qcomBle.init(context);
        this.context = context;
	}
	/**
	 * Declared after the constructor, but its null initialiser runs before the constructor body,
	 * so the address assigned there is kept.
	 */
	private String mac = null;
	private Context context = null;
}
