/*
 * Gives every reader operation a default body, so that a subclass overrides just the operations
 * its connection can carry out. The defaults follow a few fixed shapes. Methods returning
 * RFIDResults report RFID_READER_FUNCTION_UNSUPPORTED, methods returning int throw through
 * Integer.parseInt(null), void methods do nothing, and methods returning an object give null. A
 * few differ: setNGELogs, setNGEErrorLogs and enableGen2xVerification report RFID_API_SUCCESS,
 * getSerialNo echoes its argument, and the two deprecated string forms of the log calls convert
 * their argument and forward it. There are no fields, so no call depends on another having run
 * first.
 */
package com.zebra.rfid.api3;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONObject;

/**
 * Declared abstract although every method has a body, so it cannot be instantiated itself and
 * works only through subclasses; with no access modifier it is visible only inside its own
 * package.
 */
abstract class API3Abstract
{
    /**
     * Every RFIDResults default returns the same constant without reading its arguments. Null or
     * out-of-range values, such as a negative readerID or a null logoPath, therefore never raise
     * an error here; any argument check happens only where a subclass overrides.
     */
    public RFIDResults PerformBrandCheck(int readerID, String logoPath, int logoType){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * This four-argument inventory and the five-argument form that takes ENUM_INVENTORY_PROTOCOL
     * are separate methods with separate defaults; neither calls the other.
     */
    public RFIDResults PerformInventory(int readerID, PostFilter postFilter, AntennaInfo antennaInfo, TriggerInfo triggerInfo){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * No inventory state is kept, so this returns the same code whether or not PerformInventory
     * ran before it.
     */
    public RFIDResults StopInventory(int readerID){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}

    public RFIDResults EnableReadPoint(int readerID, short antennaID, READPOINT_STATUS status) {return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * The status array is an out parameter that this default never writes, so after the
     * unsupported result the caller's element still holds its earlier value; check the returned
     * code before reading it.
     */
    public RFIDResults GetReadPointStatus(int readerID, short antennaID, READPOINT_STATUS[] status) {return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * configMode is not read, so every CONFIG_MODE value, null included, gives the same result.
     */
    public RFIDResults SaveConfig(int readerID, CONFIG_MODE configMode){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * Disconnect, Reconnect, Reset and Restart hold no connection here, so repeated or
     * out-of-order calls all return the unsupported code and change nothing.
     */
    public RFIDResults Disconnect(int readerID){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults Reconnect(int readerID, String hostName){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults Reset(int readerID){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults Restart(int readerID){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    // Integer.parseInt(null) throws NumberFormatException, so the int-returning stubs fail unless overridden
    public int StartUserApp(int readerID, String appName){return Integer.parseInt(null);}
    public int StopUserApp(int readerID, String appName){return Integer.parseInt(null);}
    /**
     * DeregisterEventNotification takes the handle as an Integer while registration takes an int;
     * neither default reads the handle before throwing.
     */
    public int RegisterEventNotification(int readerID, RFID_EVENT_TYPE eventType, int eventHandle){return Integer.parseInt(null);}
    public int DeregisterEventNotification(int readerID, RFID_EVENT_TYPE eventType, Integer eventHandle){return Integer.parseInt(null);}
    /**
     * The antennaIDLength array is never written because the method throws first; the array-taking
     * AddPreFilter overload further down is a separate default that also throws.
     */
    public int AddPreFilter(int readerID, short antennaID, PRE_FILTER preFilter, int antennaIDLength[]){return Integer.parseInt(null);}
    public int DeletePreFilter(int readerID, short filterID, int bTargetFilter){return Integer.parseInt(null);}
    /**
     * CreateEventHandle cannot produce a handle, yet CloseEventHandle accepts any int and returns
     * quietly, so closing a handle that was never created raises nothing in the base.
     */
    public int CreateEventHandle(){return Integer.parseInt(null);}
    public void CloseEventHandle(int eventHandle){}
    /**
     * The two GetReadTags overloads fail in different ways: this one, which fills a
     * caller-supplied TagData array and returns a count, throws, while the next one returns null
     * instead of an array.
     */
    public int GetReadTags(int readerID, TAG_DATA[] tagData, int arrayLength, boolean bCheckDataReady, TagData[] tagArray ){return Integer.parseInt(null);}
    /**
     * Here a null result is the unsupported signal, not an empty read; code that indexes it or
     * takes its length without a null check throws NullPointerException on a subclass that keeps
     * this default.
     */
    public TagData[] GetReadTags(int readerID, TAG_DATA[] tagData, int arrayLength, boolean bCheckDataReady){return null;}
    /**
     * The supplied TagData is not filled, so its fields stay as the caller left them.
     */
    public RFIDResults GetReadTag(int readerID, TagData tagData, int tagHandle, boolean bCheckDataReady){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults PurgeTags(int readerID){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public int GetCurrentUserAppRunStatus(int readerID,String appName, RUN_STATUS Status){return Integer.parseInt(null);}
    public int UninstallUserApp(int readerID, String appName){return Integer.parseInt(null);}
    public int InstallUserApp(int readerID, String appName){return Integer.parseInt(null);}
    /**
     * The userAppInfo array stays as passed, and NumInstalledApps below throws instead of
     * returning zero, so neither default yields an app count.
     */
    public RFIDResults ListUserApps(int readerID, UserAppInfo[] userAppInfo){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public int SetAutoStartUserApp(int readerID, String appName, boolean option){return Integer.parseInt(null);}
    /**
     * AllocateTag throws while DeallocateTag returns a code, so the base can never hand out a tag
     * handle even though releasing one reports a result.
     */
    public int AllocateTag(int readerID){return Integer.parseInt(null);}
    public RFIDResults DeallocateTag(int readerID, int tagHandle){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public int NumInstalledApps(int readerID){return Integer.parseInt(null);}
    /**
     * Only overrides give meaning to the b, c and d flags and to bFlushAccessBuffer; this default
     * reads none of them, and tagData and tagDataOut are left unchanged.
     */
    public RFIDResults C1G2AccessOperation(int readerID, String tagID, AccessOperationParams accessParams, AccessFilter accessFilter, AntennaInfo antennaInfo, TriggerInfo triggerInfo, TagData tagData, TAG_DATA tagDataOut, int bFlushAccessBuffer, boolean b, boolean c, boolean d) {return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults C1G2SpecificFieldWriteAccessOperation(int readerID, String memBankEPC, TagAccess.WriteSpecificFieldAccessParams specificFieldAccessParams, WRITE_FIELD_CODE writeFieldCode, AntennaInfo antennaInfo){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * Returns 0 at once and never waits, and it never throws the InterruptedException it declares.
     * A loop that calls it again and again on a subclass keeping this default runs without
     * pausing.
     */
    public int WaitForEventNotification() throws InterruptedException{return 0;}
    /**
     * The reader state is not stored: SetReaderState discards its argument and GetReaderState
     * always returns 0, so setting 3 and then reading gives 0, not 3.
     */
    public int GetReaderState(){return 0;}
    public void SetReaderState(int readerState){}
    /**
     * The LED, beep and mode-setting defaults are void and do nothing, so unlike the RFIDResults
     * methods they give the caller no sign that the operation is unsupported.
     */
    public void LedBlink(){}
    public void LedBlink(int param1, int param2, int param3, int param4){}
    public void beep(int param1, int param2, int param3){}
    public void setportalModeSettings(int param1, String param2, int param3){}
    /**
     * Returns serialNO unchanged without any lookup, so "ABC" comes back as "ABC" and null comes
     * back as null.
     */
    public String getSerialNo(String serialNO){return serialNO;}
    public void performReaderAction(int mode){}
    /**
     * Returns null rather than an empty JSONObject, so reading keys from the result needs a null
     * check first.
     */
    public JSONObject getMode(){return null;}
    public void setInventoryModeSettings(String aperture, int powerPercent){}
    /**
     * GetDefaultProfile and GetUserDutyCycle signal lack of support with null, while
     * SetUserDutyCycle below returns the unsupported code; the get and set halves of the
     * duty-cycle pair report it in different ways.
     */
    public String GetDefaultProfile(){return null;}
    public ENUM_DUTY_CYCLE GetUserDutyCycle(int readerID){return null;}

    /**
     * The locationing and scan defaults start nothing, so their Stop counterparts return the same
     * unsupported code regardless of any earlier start call.
     */
    public RFIDResults PerformTagLocationing(int readerID, String aperture, String tagId, AntennaInfo antennaInfo){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults PerformMultiTagLocationing(int readerID,  TagPatternBase patternBase[],  MultiLocateParams multilocParams,  AntennaInfo antenna){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults PerformNXPEASScan(int readerID, AntennaInfo antennaInfo, TriggerInfo triggerInfo){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults StopNXPEASScan(int readerID){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults SetUserDutyCycle(int readerID, ENUM_DUTY_CYCLE dutyCycle){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults StopTagLocationing(int readerID){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * The GPO and GPI defaults leave their out arrays, such as state, debouncetime and gpiActive,
     * untouched. A caller that passes new boolean[1] still reads false at index 0 after the call,
     * because Java initialises boolean arrays to false.
     */
    public RFIDResults SetGPOState(int readerID, int portNumber, boolean state){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetGPOState(int readerID, int portNumber, boolean[] state){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetGPIDebounceTime(int readerID, int[] portNumber, int[] debouncetime){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults SetGPIDebounceTime(int readerID, int portNumber, int[] debouncetime){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * The friendly-name pair takes no readerID, and the String array passed to the getter keeps
     * its earlier element, which is null for a freshly created String[1].
     */
    public RFIDResults GetFriendlyName(String[] name){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults SetFriendlyName(String Name){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults EnableGPIPort(int readerID, int portNumebr, boolean state){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetGPIState(int readerID, int portNumebr, boolean[] state, GPI_PORT_STATE[] gpiActive){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetReaderStats(int readerID, short type, ReaderStatistics readerStatistics){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * AcceptConnection, ConnectForCSP and Connect open no socket; the timeout, the key strings and
     * SecureConnectionInfo are all ignored.
     */
    public RFIDResults AcceptConnection(int readerID, long timeout, int socket, SecureConnectionInfo secureConnectionInfo){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults ConnectForCSP(String hostname, String label, int port, int connectionType, SecureConnectionInfo secureConnectionInfo, String sk, String vk){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * readerID is an int[] out parameter that this default never writes, so with new int[1] the
     * caller still sees 0 after the unsupported result; Login below behaves the same way.
     */
    public RFIDResults Connect(int[] readerID, String hostName, int port, int timeout, SecureConnectionInfo secureConnectionInfo,
                               String rKey, String wKey, String altKey, ENUM_CONNECTION_MODE enumConnectionMode){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults Login(int[] readerID, LoginInfo loginInfo, READER_TYPE readerType){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults Logout(int readerID){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults ResetConfigToFactoryDefaults(int readerID){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * sizeofdata is ignored and attributeInfo is not filled.
     */
    public RFIDResults GetAttribute(int readerID, int sizeofdata, AttributeInfo attributeInfo){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * The network defaults take no readerID and leave the Network_IPConfig passed to
     * GetNetworkStatus as it was.
     */
    public RFIDResults SetDHCPEnable(){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults SetStaticIP(Network_IPConfig networkIPConfig){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetNetworkStatus(Network_IPConfig networkIPConfig){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * The capability, info and system getters write nothing into the supplied objects, so any
     * fields read afterwards hold their earlier values.
     */
    public RFIDResults UpdateReaderCaps(int readerID, ReaderCapabilities readerCapabilities){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetReaderCaps(int readerID, ReaderCapabilities readerCapabilities){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetReaderInfo(int readerID, ReaderInfo readerInfo){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetSystemInfo(int readerID, SystemInfo systemInfo){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetDllVersionInfo(VERSION_INFO versionInfo){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * The antenna get and set pairs share no storage: a value passed to SetAntennaRfConfig is not
     * seen by a later GetAntennaRfConfig, and each half reports unsupported on its own.
     */
    public RFIDResults SetAntennaRfConfig(int readerID, short antennaID, Antennas.AntennaRfConfig antennaRfConfig){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetAntennaRfConfig(int readerID, short antennaID, Antennas.AntennaRfConfig antennaRfConfig){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults SetAntennaConfig(int readerID, short antennaID, Antennas.Config config){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetAntennaConfig(int readerID, short antennaID, Antennas.Config config){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults SetSingulationControl(int readerID, short antennaID, Antennas.SingulationControl singulationControl){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetSingulationControl(int readerID, short antennaID, Antennas.SingulationControl singulationControl){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * SetDefaultConfigurations does not forward to the per-setting setters, so its result is the
     * same whether or not those are overridden.
     */
    public RFIDResults SetDefaultConfigurations(int readerID, Antennas.AntennaRfConfig antennaRfConfig, Antennas.SingulationControl singulationControl, TagStorageSettings tagStorageSettings, boolean b1, boolean b2, SetAttribute[] setAttributeList){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults SaveLlrpConfig(int readerID){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * WpaSet and WpaGetStatus leave the WifiProfile and the wifiStatus map untouched, so an empty
     * map stays empty.
     */
    public RFIDResults WpaSet(ENUM_WIFI_COMMAND_TYPE command, WifiProfile wifiProfile){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults WpaGetStatus(ENUM_WIFI_COMMAND_TYPE command, HashMap<String, String> wifiStatus){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * Ignores t entirely, so every code passed in, RFID_API_SUCCESS and null alike, gets the same
     * description: the toString of RFID_READER_FUNCTION_UNSUPPORTED.
     */
    public String GetErrorDescription(RFIDResults t){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED.toString();}
    public RFIDResults SetReaderInfo(int readerID, ReaderInfo readerInfo){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults SetRegulatoryConfig(int readerId, RegulatoryConfig regulatoryConfig){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetRegulatoryConfig(int readerId, RegulatoryConfig regulatoryConfig){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetRegionInfo(int readerId, RegionInfo regionInfo){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * The region and standard lists are not filled, so an empty ArrayList passed in is still empty
     * on return.
     */
    public RFIDResults GetSupportedRegionList(int readerId, ArrayList<String> regionList){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetRegionStandardList(int readerId, String regionCode, ArrayList<CommunicationStandardInfo> standardInfoList){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults SetTraceLevel(int readerId, int traceLevel){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * SetLogLevel takes a java.util.logging Level while SetTraceLevel takes an int; both are
     * ignored here.
     */
    public RFIDResults SetLogLevel(int readerId, Level logLevel){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetPhysicalAntennaProperties(int readerId, short antennaId, boolean[] enabled, int[] connected){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * GetDutyCycle does not write its array, so new short[1] still reads 0.
     */
    public RFIDResults GetDutyCycle(int readerId, short[] dutyCycle){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults SetDutyCycle(int readerId, short dutyCycle){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults SetRFMode(int readerId, short antennaId, Antennas.RFMode rfMode){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetRFMode(int readerId, short antennaID, Antennas.RFMode rfMode){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * SetCableLossCompensation takes an array but its getter takes a single object; neither is
     * read or written.
     */
    public RFIDResults SetCableLossCompensation(int readerId, CableLossCompensation[] cableLossCompensation){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetCableLossCompensation(int readerId, CableLossCompensation cableLossCompensation){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetWifiScanData(int readerId, WifiScanData out){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * The time-zone, local-time and NTP defaults leave timeZoneName, pTimezoneIds, sysTime and
     * ntpServerList as passed.
     */
    public RFIDResults SetTimeZone(int readerId, short timezoneId){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetTimeZoneList(int readerId, String[] timeZoneName, int[] pTimezoneIds){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults SetLocalTime(int readerId, SYSTEMTIME sysTime){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults SetNtpServer(int readerId, String ntpServer){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetNtpServer(int readerId, ArrayList<String> ntpServerList){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetLocalTime(int readerId, SYSTEMTIME sysTime){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * Trigger settings are not stored, so a getter called after a setter leaves the object it was
     * given unchanged.
     */
    public RFIDResults SetStartTriggerSettings(int readerId, StartTrigger startTrigger){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults SetStopTriggerSettings(int readerId, StopTrigger stopTrigger){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetStartTriggerSettings(int readerId, StartTrigger startTrigger){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetStopTriggerSettings(int readerId, StopTrigger stopTrigger){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}

    /**
     * Unlike the other region methods, SetActiveRegion takes no readerId.
     */
    public RFIDResults GetActiveRegionStandardInfo(int readerId, CommunicationStandardInfo activeStandardInfo){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults SetActiveRegion(String regionCode, String communicationstandard){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults SetUniqueTagReport(int readerId, boolean enable){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * The setting array in GetUniqueTagReport and the int[] in GetAntennaMode are left unwritten.
     */
    public RFIDResults GetUniqueTagReport(int readerId, UNIQUE_TAG_REPORT_SETTING[] setting){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults SetAntennaMode(int readerId, ANTENNA_MODE antennaMode){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetAntennaMode(int readerId, int[] antennaMode){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults SetUserFeedback(int readerId, int enable) {return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}

    /**
     * Neither healthStatus nor info is filled, so check the result before reading either.
     */
    public RFIDResults GetHealthStatus(int readerId, SERVICE_ID serviceId, HEALTH_STATUS[] healthStatus, int[] info){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}

    /**
     * The USBOperationMode passed to the getter keeps whatever fields it had.
     */
    public RFIDResults SetUSBOperationMode(int readerId, USBOperationMode usbOperationMode){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetUSBOperationMode(int readerId, USBOperationMode usbOperationMode){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}

    /**
     * SetBluetoothMode takes no readerId, and the DPO getter below leaves its array untouched.
     */
    public RFIDResults SetBluetoothMode(ENUM_BLUETOOTH_MODE btMode){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetDPOState(int readerId, DYNAMIC_POWER_OPTIMIZATION[] dynamicPowerOptimization){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults SetDPOState(int readerId, DYNAMIC_POWER_OPTIMIZATION dynamicPowerOptimization){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}

    /**
     * This overload does not read protocol and does not forward to the four-argument
     * PerformInventory.
     */
    public RFIDResults PerformInventory(int readerId, PostFilter postFilter, AntennaInfo antennaInfo, TriggerInfo triggerInfo, ENUM_INVENTORY_PROTOCOL protocol){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}

    /**
     * The serial-number connection calls leave timeoutInMillSec unwritten.
     */
    public RFIDResults InitiateLLRPConnectionFromReader(int serialNumber, int[] timeoutInMillSec){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults DisconnectLLRPConnectionFromReader(int serialNumber){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}

    /**
     * Sets a single attribute and is independent of SetDefaultConfigurations, which takes a whole
     * list.
     */
    public RFIDResults SetAttribute(int readerID, SetAttribute setAttribute){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * The four G2V2 defaults fill neither recvdAuthData nor tagData, so those fields stay as the
     * caller set them.
     */
    public RFIDResults G2V2AuthenticateOperation(int readerID, Gen2v2Params authParams, AccessFilter gen2Filter, TagData recvdAuthData, AntennaInfo antennaInfo){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults G2V2UntraceableOperation(int readerID, Gen2v2Params untracParams, AccessFilter gen2Filter, TagData tagData, AntennaInfo antennaInfo){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults G2V2CryptoOperation(int readerID, Gen2v2Params cryptoParams, AccessFilter gen2Filter, TagData tagData, AntennaInfo antennaInfo){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults G2V2ReadBufferOperation(int readerID, Gen2v2Params cryptoParams, AccessFilter gen2Filter, TagData tagData, AntennaInfo antennaInfo){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults SetLedBlinkEnable(boolean bEnable){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * frequencies is not read, so null and an empty array give the same result.
     */
    public RFIDResults SetFrequencySetting(int readerId, boolean enable, int[] frequencies){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}

    /**
     * prefilterList is a raw ArrayList and is left as passed.
     */
    public RFIDResults  getPreFilterList(ArrayList prefilterList){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults SetRealTimeReaderLog(RealTimeLogsType realTimeLogsType, boolean fullLog){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * These LogStates forms are what the deprecated string overloads below call, so overriding
     * them also changes those string forms.
     */
    public RFIDResults SetReaderLog(LogStates logStates, boolean fullLog){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetReaderLog(LogStates logStates, boolean fullLog){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    // Admin login and password change
    public RFIDResults AdminLogin(String passWord) {return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * Neither password argument is compared or stored.
     */
    public RFIDResults AdminSetPassword(String passWord,String passWord_confirm,String newPassWord) { return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * The radio power and idle-timeout getters leave their out arrays untouched, so a new int[1]
     * passed as timeout still reads 0.
     */
    public RFIDResults SetRadioPowerState(int readerId, RADIO_POWER_STATE radioPowerState){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetRadioPowerState(int readerId, RADIO_POWER_STATE[] radioPowerState){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetRadioIdleTimeout(int readerId, int[] timeout){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults CertificateManagement(ENUM_CERTIFICATE_COMMAND_TYPE type, String fileName){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * There are four GetDeviceStatus overloads, taking three, four or five booleans or a
     * DeviceStatus. Each is a separate default, so a subclass must override every form it wants to
     * serve.
     */
    public RFIDResults GetDeviceStatus(int readerId, boolean devTemp, boolean cpuTemp, boolean powerLevel){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetBatchedTags(int readerId){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}

    /**
     * percentage is an Integer[], so an unwritten element of a new array is null rather than 0,
     * and unboxing it without a check throws NullPointerException.
     */
    public RFIDResults GetBatteryHealth(int readerID, Integer[] percentage){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetDhcpStatus(DhcpStatus dhcpInfoOut){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetTagStorageSettings(int readerId, TagStorageSettings tagStorageSettings){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults SetTagStorageSettings(int readerId, TagStorageSettings tagStorageSettings){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetBatteryStats(BatteryStatistics statistics){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults TurnOffRadioWhenIdle(int readerID, int timeoutInsec){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults SaveLlrpConfigStatus(boolean status){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * setNGELogs and setNGEErrorLogs return RFID_API_SUCCESS rather than the unsupported code, so
     * a caller sees success although nothing changes unless a subclass overrides them.
     */
    public RFIDResults setNGELogs(boolean state){return RFIDResults.RFID_API_SUCCESS;}
    public RFIDResults setNGEErrorLogs(boolean state){return RFIDResults.RFID_API_SUCCESS;}
    public RFIDResults UpdateRadioConfig(int readerId, String fileName){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * The two UpdateSoftware overloads are independent, and the one taking a Context and a Uri
     * list reads neither.
     */
    public RFIDResults UpdateSoftware(int readerId, SoftwareUpdateInfo softwareUpdateInfo){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults UpdateSoftware(int readerId, SoftwareUpdateInfo softwareUpdateInfo, Context context, List<Uri> FilesList){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults UpdateRadioFirmware(int readerId, String fileName){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * updateStatus is left unchanged, so repeated polling shows no progress.
     */
    public RFIDResults GetUpdateStatus(int readerId, UpdateStatus updateStatus){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}

    /**
     * Converts the string with LogStates.valueOf and then calls the LogStates overload through
     * normal virtual dispatch. A subclass that overrides only that overload therefore serves this
     * string form too; with the base version the result is the unsupported code.
     */
    @Deprecated
    public RFIDResults GetReaderLog(String logFile, boolean b){return GetReaderLog(LogStates.valueOf(logFile), b);}
    /**
     * Like the GetReaderLog string form, this one converts with LogStates.valueOf before
     * SetReaderLog(LogStates, boolean) runs, so anything that conversion throws reaches the caller
     * before the overload is entered.
     */
    @Deprecated
    public RFIDResults SetReaderLog(String logfile, boolean b){return SetReaderLog(LogStates.valueOf(logfile), b);}
    /**
     * timeout is ignored along with enable.
     */
    public RFIDResults setFingerRestMode(boolean enable, int timeout){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetDeviceVersionInfo(int readerId, HashMap<String, String> version){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * Returns RFID_API_SUCCESS like setNGELogs, while setChargeTerminalEnable next to it reports
     * unsupported.
     */
    public RFIDResults enableGen2xVerification(boolean enable){return RFIDResults.RFID_API_SUCCESS;}
    public RFIDResults setChargeTerminalEnable(boolean enable){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * The profile defaults store nothing; GetProfileList leaves profileList and nProfiles
     * unwritten, so a new int[1] passed as nProfiles still reads 0.
     */
    public RFIDResults DeleteProfile(int readerID, String profileName){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults EnableWpaChannelBand(int readerID){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults SetAccessOperationWaitTimeout(int readerID, int durationInMs){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * objData is typed as Object, and this default never inspects or fills it.
     */
    public RFIDResults GetEventData(int readerID, RFID_EVENT_TYPE eventType, Object objData){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetLastErrorInfo(int readerID, ERROR_INFO errInfo){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * The reader power-state getter and setter share no storage.
     */
    public RFIDResults GetReaderPowerState(int readerID, READER_POWER_STATE[] readerPowerState){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults SetReaderPowerState(int readerID, READER_POWER_STATE readerPowerState){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetDeviceStatus(int readerID, boolean isDeviceTemperatureRequired, boolean isCpuTemperatureRequired, boolean isPowerLevelRequired, boolean isGPSInfoRequired){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * The certificate and BSS lists stay as passed.
     */
    public RFIDResults WpaGetCertificates(ENUM_WIFI_COMMAND_TYPE enumWifiCommandType, ArrayList<String> certificate){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults WpaGetListBss(ENUM_WIFI_COMMAND_TYPE enumWifiCommandType, ArrayList<WifiProfile> wifiProfile){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetProfileList(int readerID, String[] profileList, int[] nProfiles){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults SetActiveProfile(int readerID, String profileName){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * ledInfo is not read.
     */
    public RFIDResults SetUserLED(int readerID, LedInfo ledInfo) { return  RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED; }

    /**
     * The profile export and import defaults, including the Uri and Context forms, open no file or
     * stream.
     */
    public RFIDResults ExportProfileToReader(int readerID, String profileName, String fileName, boolean compress){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults ExportProfileToReaderUri(int readerID, Uri uri, Context context, String profileName, boolean compress){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults ImportProfileFromReader(int readerID, String profileName, String name){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults importProfileFromUri(int readerID, Context context, String profileName){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * UpdateFirmware takes file names but no readerID, and reads nothing from either name.
     */
    public RFIDResults UpdateFirmware(String xmlfilename, String imgFiles){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}

    /**
     * tagDataOpStatus and tagDataOpResult are left unwritten.
     */
    public RFIDResults GetLastAccessResult(int readerID, int[] tagDataOpStatus, int[] tagDataOpResult){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * The access-sequence defaults keep no operation list, so add and delete calls neither grow
     * nor shrink anything. The base enforces no initialize, add, stop, deinitialize order; each
     * call returns the unsupported code on its own.
     */
    public RFIDResults InitializeAccessSequence(int readerId){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults StopAccess(int readerId){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults StopAccessSequence(int readerId){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults DeinitializeAccessSequence(int readerId){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults AddOperationToAccessSequence(int readerId, TagAccess.Sequence.Operation operation){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;};
    public RFIDResults GetDeviceStatus(int readerId, boolean devTemp, boolean cpuTemp, boolean powerLevel, boolean GPSinfo, boolean wearTime){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetDeviceStatus(DeviceStatus deviceStatus){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * Returns a code, while both AddPreFilter forms throw.
     */
    public RFIDResults DeleteAllPreFilters(int readerID){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults SetTriggerMode(int readerId, ENUM_TRIGGER_MODE triggerMode){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * The endpoint defaults leave iotConfigInfo, endpointConfigurationInfo and endPointNamesList
     * as passed.
     */
    public RFIDResults ActivateEndpoint(IotConfigInfo iotConfigInfo){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetTriggerStatus(){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults DeleteOperationFromAccessSequence(int readerId, int operationIndex){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetActiveEndpoints(IotConfigInfo iotConfigInfo){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults SetKeyLayoutType(int readerId, ENUM_NEW_KEYLAYOUT_TYPE upperTrigger, ENUM_NEW_KEYLAYOUT_TYPE lowerTrigger){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetLLRPConnectionConfig(int readerId, LLRPConnectionConfig llrpConnectionConfig){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults SetLLRPConnectionConfig(int readerId, LLRPConnectionConfig llrpConnectionConfig){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults SetEndpointConfiguration(EndpointConfigurationInfo endpointConfigurationInfo){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetEndpointConfiguration(EndpointConfigurationInfo endpointConfigurationInfo, String endpointName){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetEndpointNames(ArrayList<String> endPointNamesList){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults GetEndpointStatus(){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    /**
     * The string arguments of GetCradleStatus and getwifi_config are not read.
     */
    public RFIDResults GetCradleStatus(String macAddress){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults getwifi_config(String WifiConfiginfo){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}
    public RFIDResults wifi_power(boolean wifiPower){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}

    /**
     * This array form is separate from the single-filter AddPreFilter, so overriding one leaves
     * the other throwing.
     */
    public int AddPreFilter(int readerId, PRE_FILTER[] preFilters, Antennas.SingulationControl singulationControl){return Integer.parseInt(null);}
    /**
     * Discards operatingMode and returns nothing, so an unsupported mode goes unnoticed.
     */
    public void setOperatingMode(ENUM_OPERATING_MODE operatingMode){}

    /**
     * This overload takes accessFilter and accessParams in the opposite order from the first
     * C1G2AccessOperation, adds lockPayload and opVerification, and does not forward to the other
     * form.
     */
    public RFIDResults C1G2AccessOperation(int readerId, AccessFilter accessFilter, AccessOperationParams accessParams, AntennaInfo antennaInfo, TagData tagData, TAG_DATA tagDataOut, int flushAccessBuffer, boolean b, boolean c, int lockPayload, boolean opVerification){return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;}

}
