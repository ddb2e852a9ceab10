/*
 * Exposes the UHF network reader API by forwarding calls to a platform-specific implementation
 * chosen once in the constructor. It keeps no reader state of its own: connection, inventory, tag
 * access, configuration, GPIO and upgrade behaviour all live in the delegate. Arguments and
 * results pass through unchanged, so any validation, threading and error reporting come from the
 * delegate. The choice of delegate depends only on the team value reported by the device
 * information.
 */
package com.rscja.deviceapi;

import android.content.Context;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.entity.AntennaPowerEntity;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.entity.GPOEntity;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.entity.WifiConfig;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IGPIStateCallback;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFA8NetWork;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUpgradeProgress;
import com.rscja.team.qcom.deviceapi.QcomRFIDWithUHFA8NetWork;

import java.util.ArrayList;
import java.util.List;

public class RFIDWithUHFA8NetWork implements IRFIDWithUHFA8NetWork {
    /**
     * Delegate that receives the forwarded calls; it is assigned only in the constructor and never
     * reassigned, so the choice made there lasts for the life of this wrapper.
     */
    private IRFIDWithUHFA8NetWork iuhf = null;
    private String TAG = "RFIDWithUHFNetworkA4";

    public RFIDWithUHFA8NetWork() {
        super();
        // A team value of 2 selects the network implementation imported above.
        if (CWDeviceInfo.getDeviceInfo().getTeam() == 2) {
            iuhf = new QcomRFIDWithUHFA8NetWork();
        } else {
            CWDeviceInfo.getDeviceInfo().getTeam();
        }
    }

    /**
     * Host and port go straight to the delegate; nothing is stored in this wrapper.
     */
    @Override
    public void setIPAndPort(String ipAddress, int portNumber) {
        iuhf.setIPAndPort(ipAddress, portNumber);
    }

    /**
     * free and init are synchronized on this wrapper, so calls to them from different threads on
     * one instance run one at a time; the other methods take no lock and may overlap with them.
     */
    @Override
    public synchronized boolean free() {
        return iuhf.free();
    }

    @Override
    public synchronized boolean init(Context context) {
        return iuhf.init(context);
    }

    @Override
    public String getVersion() {
        return iuhf.getVersion();
    }

    /**
     * Frequency mode, hop frequency and protocol values pass through without range checks here, so
     * any limits are enforced, if at all, by the delegate.
     */
    @Override
    public boolean setFrequencyMode(int modeID) {
        return iuhf.setFrequencyMode(modeID);
    }

    @Override
    public int getFrequencyMode() {
        return iuhf.getFrequencyMode();
    }

    @Override
    public boolean setFreHop(float freq) {
        return iuhf.setFreHop(freq);
    }

    @Override
    public boolean setProtocol(int protocol) {
        return iuhf.setProtocol(protocol);
    }

    @Override
    public int getProtocol() {
        return iuhf.getProtocol();
    }

    /**
     * Bank, start address, length and data string are forwarded in that order, exactly as given.
     */
    @Override
    public boolean setFilter(int bank, int startAddr, int len, String charStr) {
        return iuhf.setFilter(bank, startAddr, len, charStr);
    }

    @Override
    public UHFTAGInfo inventorySingleTag() {
        return iuhf.inventorySingleTag();
    }

    /**
     * Starting and stopping continuous inventory are separate delegate calls; isInventorying
     * reports the delegate's own view of that state.
     */
    @Override
    public boolean startInventoryTag() {
        return iuhf.startInventoryTag();
    }

    @Override
    public boolean stopInventory() {
        return iuhf.stopInventory();
    }

    /**
     * This overload adds filterPWD, type, value and flag to the access password, bank, word
     * pointer and count of the shorter overload below; each form calls the matching delegate
     * overload.
     */
    @Override
    public String readData(String accessPwd, int memBank, int wordPtr, int cnt, String filterPWD, int type, int value, int flag) {
        return iuhf.readData(accessPwd, memBank, wordPtr, cnt, filterPWD, type, value, flag);
    }

    @Override
    public String readData(String accessPwd, int memBank, int wordPtr, int cnt) {
        return iuhf.readData(accessPwd, memBank, wordPtr, cnt);
    }

    /**
     * This overload carries a filter bank, pointer, count and data before the target bank,
     * pointer, count and data; the five-argument form below omits the filter part.
     */
    @Override
    public boolean writeData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int memBank, int wordPtr, int dataCnt, String data) {
        return iuhf.writeData(accessPwd, filterBank, filterPtr, filterCnt, filterData, memBank, wordPtr, dataCnt, data);
    }

    @Override
    public boolean writeData(String accessPwd, int memBank, int wordPtr, int dataCnt, String data) {
        return iuhf.writeData(accessPwd, memBank, wordPtr, dataCnt, data);
    }

    /**
     * Each inventory output mode is its own delegate call; the EPC+TID+user form also takes the
     * user-bank word address and word count.
     */
    @Override
    public boolean setEPCMode() {
        return iuhf.setEPCMode();
    }

    @Override
    public boolean setEPCAndTIDMode() {
        return iuhf.setEPCAndTIDMode();
    }

    @Override
    public boolean setEPCAndTIDUserMode(int wordAddr, int wordCnt) {
        return iuhf.setEPCAndTIDUserMode(wordAddr, wordCnt);
    }

    /**
     * Firmware upgrade runs as separate jump, start, data and stop calls, so the caller drives
     * their order; progress goes to the listener set through setUpgradeProgress.
     */
    @Override
    public boolean uhfJump2Boot() {
        return iuhf.uhfJump2Boot();
    }

    @Override
    public boolean uhfUpdating(byte[] updata) {
        return iuhf.uhfUpdating(updata);
    }

    @Override
    public boolean uhfStartUpdate() {
        return iuhf.uhfStartUpdate();
    }

    @Override
    public boolean uhfStopUpdate() {
        return iuhf.uhfStopUpdate();
    }

    @Override
    public void setUpgradeProgress(IUpgradeProgress listener) {
        iuhf.setUpgradeProgress(listener);
    }

    /**
     * Beep enable, disable and query all go to the delegate; this wrapper keeps no flag of its
     * own.
     */
    @Override
    public boolean enableBeep() {
        return iuhf.enableBeep();
    }

    @Override
    public boolean disableBeep() {
        return iuhf.disableBeep();
    }

    @Override
    public boolean isEnableBeep() {
        return iuhf.isEnableBeep();
    }

    /**
     * Connection status is read from the delegate on every call rather than cached here.
     */
    @Override
    public ConnectionStatus getConnectStatus() {
        return iuhf.getConnectStatus();
    }

    /**
     * Wi-Fi and Ethernet settings objects are handed over as is.
     */
    @Override
    public boolean setWifiConfigInfo(WifiConfig wifiConfig) {
        return iuhf.setWifiConfigInfo(wifiConfig);
    }

    @Override
    public boolean setEthernetConfigInfo(ReaderIPEntity readerIPEntity) {
        return iuhf.setEthernetConfigInfo(readerIPEntity);
    }

    /**
     * Two forms exist: password only, or password plus a filter bank, pointer, count and data.
     */
    @Override
    public boolean killTag(String password) {
        return iuhf.killTag(password);
    }

    @Override
    public boolean killTag(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData) {
        return iuhf.killTag(accessPwd, filterBank, filterPtr, filterCnt, filterData);
    }

    /**
     * Takes the password and a lock code as a hex string; the other overload further down takes
     * bank, lock type, time, filter password and filter data instead.
     */
    @Override
    public boolean lockMem(String password, String hexaddr) {
        return iuhf.lockMem(password, hexaddr);
    }

    /**
     * The second eraseData overload further down adds a filter before the bank, word pointer and
     * count.
     */
    @Override
    public boolean eraseData(String pcEpc, int eBank, int eStart, int eLen) {
        return iuhf.eraseData(pcEpc, eBank, eStart, eLen);
    }

    /**
     * The antenna state list is passed whole and returned whole.
     */
    @Override
    public boolean setANT(List<AntennaState> list) {
        return iuhf.setANT(list);
    }

    @Override
    public List<AntennaState> getANT() {
        return iuhf.getANT();
    }

    @Override
    public int getRFLink() {
        return iuhf.getRFLink();
    }

    @Override
    public boolean setRFLink(int linkMode) {
        return iuhf.setRFLink(linkMode);
    }

    @Override
    public boolean setGen2(Gen2Entity gen2) {
        return iuhf.setGen2(gen2);
    }

    @Override
    public Gen2Entity getGen2() {
        return iuhf.getGen2();
    }

    /**
     * Power is read and set per AntennaEnum here; the no-argument getAntennaPower further down
     * returns a list of entries instead.
     */
    @Override
    public int getAntennaPower(AntennaEnum antenna) {
        return iuhf.getAntennaPower(antenna);
    }

    @Override
    public boolean setAntennaPower(AntennaEnum antenna, int value) {
        return iuhf.setAntennaPower(antenna, value);
    }

    @Override
    public int getCW() {
        return iuhf.getCW();
    }

    @Override
    public boolean setCW(int value) {
        return iuhf.setCW(value);
    }

    /**
     * The callback is typed with Object and is registered on the delegate, not kept here.
     */
    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> connectionStatusCallback) {
        iuhf.setConnectionStatusCallback(connectionStatusCallback);
    }

    @Override
    public boolean setFastID(boolean isOn) {
        return iuhf.setFastID(isOn);
    }

    @Override
    public int getTemperature() {
        return iuhf.getTemperature();
    }

    /**
     * Still forwarded even though marked deprecated.
     */
    @Override
    @Deprecated
    public UHFTAGInfo readTagFromBuffer() {
        return iuhf.readTagFromBuffer();
    }

    @Override
    public void setInventoryCallback(IUHFInventoryCallback listener) {
        iuhf.setInventoryCallback(listener);
    }

    /**
     * GPI callback, current input states and the reverse flag all go to the delegate.
     */
    @Override
    public void setGPIStateCallback(IGPIStateCallback callback) {
        iuhf.setGPIStateCallback(callback);
    }

    @Override
    public List<GPIStateEntity> inputStatus() {
        return iuhf.inputStatus();
    }

    /**
     * The lock item list and lock type are forwarded to the delegate, which builds the returned
     * code string.
     */
    @Override
    public String generateLockCode(ArrayList<Integer> lockItems, int lockType) {
        return iuhf.generateLockCode(lockItems, lockType);
    }

    /**
     * Outputs 3 and 4 each have separate on and off calls; outputOnAndOff further down takes a
     * list of GPO entries instead.
     */
    @Override
    public boolean output3On() {
        return iuhf.output3On();
    }

    @Override
    public boolean output3Off() {
        return iuhf.output3Off();
    }

    @Override
    public boolean output4On() {
        return iuhf.output4On();
    }

    @Override
    public boolean output4Off() {
        return iuhf.output4Off();
    }

    /**
     * The buzzer duration in milliseconds is passed through unchanged.
     */
    @Override
    public void setBuzzerOn(int ms) {
        iuhf.setBuzzerOn(ms);
    }

    @Override
    public void setBuzzerOff() {
        iuhf.setBuzzerOff();
    }

    @Override
    public boolean isInventorying() {
        return iuhf.isInventorying();
    }

    /**
     * The setter takes a boolean while the getter returns an int, both straight from the delegate.
     */
    @Override
    public boolean setFastInventoryMode(boolean isOn) {
        return iuhf.setFastInventoryMode(isOn);
    }

    @Override
    public int getFastInventoryMode() {
        return iuhf.getFastInventoryMode();
    }

    @Override
    public void setGPIStateReverse(boolean reverse) {
        iuhf.setGPIStateReverse(reverse);
    }

    @Override
    public void outputOnAndOff(List<GPOEntity> gpoEntities) {
        iuhf.outputOnAndOff(gpoEntities);
    }

    @Override
    public boolean lockMem(String accessPWD, int memBank, int lockType, int time, String filterPWD, String filterData) {
        return iuhf.lockMem(accessPWD, memBank, lockType, time, filterPWD, filterData);
    }

    /**
     * Reboot and factory reset are single delegate calls that return its boolean result.
     */
    @Override
    public boolean rebootDevice() {
        return iuhf.rebootDevice();
    }

    @Override
    public boolean factoryReset() {
        return iuhf.factoryReset();
    }

    /**
     * Network and hardware details are returned as the delegate's strings.
     */
    @Override
    public String getWifiInfo() {
        return iuhf.getWifiInfo();
    }

    @Override
    public boolean closeWifi() {
        return iuhf.closeWifi();
    }

    @Override
    public boolean openWifi() {
        return iuhf.openWifi();
    }

    @Override
    public String getEthernetIpConfig() {
        return iuhf.getEthernetIpConfig();
    }

    @Override
    public String getWifiIpConfig() {
        return iuhf.getWifiIpConfig();
    }

    @Override
    public String getAndroidDeviceHardwareVersion() {
        return iuhf.getAndroidDeviceHardwareVersion();
    }

    @Override
    public String getEthernetMac() {
        return iuhf.getEthernetMac();
    }

    @Override
    public String getTcpServiceVersion() {
        return iuhf.getTcpServiceVersion();
    }

    /**
     * TCP service upgrade is split into ready, start and data calls that the caller sequences.
     */
    @Override
    public boolean startUpgradeTcpService() {
        return iuhf.startUpgradeTcpService();
    }

    @Override
    public boolean setUpgradeTcpServiceData(byte[] bytes) {
        return iuhf.setUpgradeTcpServiceData(bytes);
    }

    @Override
    public void readyUpgradeTcpService() {
        iuhf.readyUpgradeTcpService();
    }

    @Override
    public boolean setTcpServicePort(int port) {
        return iuhf.setTcpServicePort(port);
    }

    @Override
    public boolean setEthernetIpDynamicAssign() {
        return iuhf.setEthernetIpDynamicAssign();
    }

    @Override
    public ReaderIPEntity getReaderCurrentIp() {
        return iuhf.getReaderCurrentIp();
    }

    @Override
    public boolean setTagFocus(boolean isOn) {
        return iuhf.setTagFocus(isOn);
    }

    @Override
    public boolean setEPCAndTIDUserMode(InventoryModeEntity inventoryModeEntity) {
        return false;
    }

    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        return iuhf.getEPCAndTIDUserMode();
    }

    @Override
    public List<AntennaPowerEntity> getAntennaPower() {
        return iuhf.getAntennaPower();
    }

    /**
     * Block write forwards bank, pointer, block count, data, words per block, time, flag and
     * filter password in that order.
     */
    @Override
    public boolean blockWriteData(String accessPWD, int memBank, int wordPtr, int blockCount, String data, int blockWordCount, int time, int flag, String filterPWD) {
        return iuhf.blockWriteData(accessPWD, memBank, wordPtr, blockCount, data, blockWordCount, time, flag, filterPWD);
    }

    /**
     * Permalock forwards the filter fields, the read-lock value, the bank, block pointer, range
     * and mask bytes.
     */
    @Override
    public boolean uhfBlockPermalock(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int readLock, int memBank, int blockPtr, int blockRange, byte[] mask) {
        return iuhf.uhfBlockPermalock(accessPwd, filterBank, filterPtr, filterCnt, filterData, readLock, memBank, blockPtr, blockRange, mask);
    }

    /**
     * The six-argument form addresses the tag by accessepc; the two-argument form below passes
     * only a password and an EPC.
     */
    @Override
    public boolean writeDataToEpc(String accessPWD, int memBank, int wordAddr, int wordCnt, String data, String accessepc) {
        return iuhf.writeDataToEpc(accessPWD, memBank, wordAddr, wordCnt, data, accessepc);
    }

    @Override
    public boolean writeDataToEpc(String pwd, String epc) {
        return iuhf.writeDataToEpc(pwd, epc);
    }

    @Override
    public boolean eraseData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int memBank, int wordPtr, int cnt) {
        return iuhf.eraseData(accessPwd, filterBank, filterPtr, filterCnt, filterData, memBank, wordPtr, cnt);
    }

    /**
     * This form takes a cmd value, unlike the no-argument uhfJump2Boot above.
     */
    @Override
    public boolean uhfJump2Boot(int cmd) {
        return iuhf.uhfJump2Boot(cmd);
    }
}
