/*
 * Connects this reader's service to the ProtocolAbstract API. Tag reports wait in a bounded queue
 * until GetReadTag or GetReadTags removes them and converts each one through qcHelper, using the
 * shared static memory-bank settings. Capabilities arrive asynchronously: GetReaderCaps sends a
 * fetch through mQRSService, then waits on a static one-shot latch that other code counts down
 * after it fills qrsReaderCaps. GetEventData hands out pending event payloads from fields guarded
 * by lockEventData and clears each one once read. GetDeviceStatus instead pushes battery data into
 * responseEvent. GetReaderCaps replaces readerCapabilities, so until it succeeds GetBatteryStats
 * reports the model name of a default ReaderCapabilities object.
 */
package com.zebra.rfid.api3;

import com.qti.qrs.IQRSService;
import com.qti.qrs.QRSMemoryBank;
import com.qti.qrs.QRSReaderCapabilities;
import com.qti.qrs.QRSRegionDomainBasedCapability;
import com.qti.qrs.QRSReport;
import com.qti.qrs.QRSSetReaderConfig;
import com.qti.qrs.QRSStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolQC extends ProtocolAbstract implements Runnable {
    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("ProtocolQC");
    /**
     * Holds at most 120000 reports. Readers check isEmpty before calling take, so an empty queue
     * gives "no tags" instead of a blocking wait.
     */
    private BlockingQueue<QRSReport> qrsDataQueue = new ArrayBlockingQueue<>(120000);
    /**
     * Unbounded queue of mixed objects. GetDeviceStatus writes one battery event as four entries
     * in a row: the event type, a cause string, the level as Integer, and a charging Boolean. A
     * consumer must read them in that order.
     */
    private BlockingQueue<Object> responseEvent = new LinkedBlockingQueue<Object>();
    QRSReaderCapabilities qrsReaderCaps;
    /**
     * The latch is static with a count of 1. GetReaderCaps replaces it before each fetch, so every
     * await waits for the countdown that follows its own fetch.
     */
    protected static volatile CountDownLatch onFetchReaderCapLatch = new CountDownLatch(1);
    QCHelper qcHelper;

    private Object lockEventData = new Object();

    /**
     * Memory bank passed to every conversion of a single-result report. It is static, so all
     * instances share it.
     */
    protected static QRSMemoryBank accessMemoryBank = new QRSMemoryBank(1);
    /**
     * Per-operation memory banks for an access sequence. GetReadTags indexes this list by the
     * position of an operation result within a report, so it needs at least as many entries as a
     * report can carry results.
     */
    protected static List<QRSMemoryBank> accessSeqMemoryBank = new ArrayList<>();
    /**
     * Chooses which branch GetReadTags takes: plain one-report-per-tag reads, or access-sequence
     * reports with several operation results each.
     */
    private boolean accessSeqInProgress = false;

    /**
     * Replaced by the caller's object once GetReaderCaps finishes populating it; GetBatteryStats
     * reads the model name from here.
     */
    private ReaderCapabilities readerCapabilities = new ReaderCapabilities();
    private RegulatoryConfig regulatoryConfig = new RegulatoryConfig();

    private IQRSService mQRSService = null;

    /**
     * Pending event payloads, one slot per event type. Null means nothing is pending. GetEventData
     * reads and clears each slot under lockEventData.
     */
    private DISCONNECTION_EVENT_DATA disconnect_event = null;
    private BATTERY_EVENT battery_event = null;
    private POWER_EVENT power_event = null;
    private Integer HHeventData = null;
    private Integer HHeventType = null;

    @Override
    public RFIDResults GetBatteryStats(BatteryStatistics batteryStats) {
        LOGGER.log(Level.INFO, "GetBatteryStats");

        // The status string is expected to be a JSON object with backslash escapes and one extra
        // wrapping character at each end. For example, "{\"Level\":\"80\"}" becomes {"Level":"80"}
        // after the next two steps.
        String jsonStr = API3TransportWrapper.getBatteryStatus();
        RFIDResults status = RFIDResults.RFID_API_SUCCESS;

        // Remove any backslash characters from the json string representation
        jsonStr = jsonStr.replaceAll("\\\\", "");

        // Strip the first and last characters enclosing the json object
        try {
            // substring(1, length - 1) drops the first and last characters, so the string needs at
            // least two characters.
            JSONObject jsonObj = new JSONObject(jsonStr.substring(1, jsonStr.length() - 1));
            // Update Battery statistics
            batteryStats.setModelNumber(readerCapabilities.getModelName());
            batteryStats.setHealthState(jsonObj.getString("Health"));
            // Numeric fields arrive as JSON strings and go through Integer.parseInt. A non-numeric
            // value raises NumberFormatException, which is not a JSONException.
            batteryStats.setPercentage(Integer.parseInt(jsonObj.getString("Level")));
            batteryStats.setTemperature(Integer.parseInt(jsonObj.getString("Temperature")));
            batteryStats.setVoltage(Integer.parseInt(jsonObj.getString("Voltage")));
            batteryStats.setCriticalLevel(Integer.parseInt(jsonObj.getString("Battery Critical Level")));
            batteryStats.setFullChargeCapacity(Integer.parseInt(jsonObj.getString("Scale")));
            batteryStats.setPowerSourceType(jsonObj.getString("Plugged"));
            batteryStats.setCurrentState(jsonObj.getString("Status"));
        } catch (JSONException e) {
            // On a malformed object, fields set before the failing key keep their new values and
            // later fields keep their old ones.
            LOGGER.log(Level.WARNING, "Battery status is not proper json string");
        }

        // Always returns success, so the result does not show whether batteryStats was fully
        // filled.
        return status;
    }

    @Override
    public RFIDResults GetCableLossCompensation(int antennaID, CableLossCompensation cableLossPerDB) {
        // Unsupported on this reader: logs and returns RFID_READER_FUNCTION_UNSUPPORTED without
        // touching any argument. The other stub methods in this class follow the same pattern.
        RFIDResults status = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(status, "Feature not supported");
        return status;
    }

    @Override
    public RFIDResults GetCradleStatus(String deviceName) {
        RFIDResults status = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(status, "Feature not supported");
        return status;
    }

    @Override
    public int GetCurrentUserAppRunStatus(int deviceID, String pkgName, RUN_STATUS runStatus) {
        RFIDResults status = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(status, "Feature not supported");
        // This override returns int, so the enum's numeric value is returned instead of the enum.
        return status.getValue();
    }

    @Override
    public RFIDResults GetDPOState(int dpoEnableState, DYNAMIC_POWER_OPTIMIZATION[] dpo) {
        RFIDResults status = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(status, "Feature not supported");
        return status;
    }

    @Override
    public RFIDResults GetDeviceStatus(int deviceID, boolean battery, boolean power, boolean antenna) {
        LOGGER.log(Level.INFO, "GetDeviceStatus");
        try {
            // Only the battery flag does anything here; the power and antenna flags have no
            // effect.
            if (battery) {
                JSONObject jsonObj = batteryStatus();
                // When no battery status is available, nothing is queued and the call still
                // reports success.
                if (jsonObj == null) return RFIDResults.RFID_API_SUCCESS;

                try {
                    // These four puts must stay in this order, because a consumer of responseEvent
                    // reads them positionally as type, cause, level and charging.
                    Integer level = Integer.parseInt(jsonObj.getString("Level"));
                    // Set charging to true or false.
                    Boolean charging = Objects.requireNonNull(jsonObj.getString("Status")).equalsIgnoreCase("discharging") ? Boolean.FALSE : Boolean.TRUE;
                    responseEvent.put(RFID_EVENT_TYPE.BATTERY_EVENT);
                    responseEvent.put("User Request");
                    responseEvent.put(level);
                    responseEvent.put(charging);
                } catch (JSONException | InterruptedException e) {
                    LOGGER.log(Level.WARNING, "Battery status is not proper json string");
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Battery status is not proper json string");
        }
        // Returns success on every path, including the logged exceptions.
        return RFIDResults.RFID_API_SUCCESS;
    }

    @Override
    public RFIDResults GetDeviceVersionInfo(int deviceID, HashMap<String, String> deviceInfo) {
        RFIDResults status = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(status, "Feature not supported");
        return status;
    }

    @Override
    public RFIDResults GetDhcpStatus(DhcpStatus dHCPStatus) {
        RFIDResults status = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(status, "Feature not supported");
        return status;
    }

    @Override
    public RFIDResults GetDllVersionInfo(VERSION_INFO dllInfo) {
        dllInfo.dllVersion = SdkVersion.sdk_version;
        return RFIDResults.RFID_API_SUCCESS;
    }

    @Override
    public RFIDResults GetEndpointConfiguration(EndpointConfigurationInfo epInfo, String ep) {
        RFIDResults status = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(status, "Feature not supported");
        return status;
    }

    @Override
    public RFIDResults GetEndpointNames(ArrayList<String> epList) {
        RFIDResults status = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(status, "Feature not supported");
        return status;
    }

    @Override
    public RFIDResults GetEndpointStatus() {
        RFIDResults status = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(status, "Feature not supported");
        return status;
    }

    @Override
    public RFIDResults GetEventData(int requestedEvent, RFID_EVENT_TYPE eventType, Object eventData) {
        // Stays RFID_API_UNKNOWN_ERROR when the requested type is supported but has nothing
        // pending.
        RFIDResults result = RFIDResults.RFID_API_UNKNOWN_ERROR;
        // Reading and clearing under one lock ensures each stored payload is handed out at most
        // once.
        synchronized (lockEventData) {
            if (eventType == RFID_EVENT_TYPE.DISCONNECTION_EVENT) {
                if (disconnect_event != null) {
                    // The caller must pass the event-data object that matches eventType; a
                    // mismatched object fails this cast with ClassCastException.
                    IEvents.DisconnectionEventData disEventData = (IEvents.DisconnectionEventData) eventData;
                    result = RFIDResults.RFID_API_SUCCESS;
                    // Set disconnection event value
                    disconnect_event.eventInfo = DISCONNECTION_EVENT_TYPE.READER_INITIATED_DISCONNECTION;
                    disEventData.setDisconnectionEvent(disconnect_event);
                    // Clearing the slot makes the event one-shot: a second call returns
                    // RFID_API_UNKNOWN_ERROR until a new event is stored.
                    disconnect_event = null;
                }
            } else if (eventType == RFID_EVENT_TYPE.POWER_EVENT) {
                if (power_event != null) {
                    IEvents.PowerData powerData = (IEvents.PowerData) eventData;
                    result = RFIDResults.RFID_API_SUCCESS;
                    // Set power event value
                    powerData.setPowerData(power_event.getCause(), power_event.getVoltage(), power_event.getCurrent(), power_event.getPower());
                    power_event = null;
                }
            } else if (eventType == RFID_EVENT_TYPE.BATTERY_EVENT) {
                if (battery_event != null) {
                    IEvents.BatteryData batteryData = (IEvents.BatteryData) eventData;
                    result = RFIDResults.RFID_API_SUCCESS;
                    // Set battery event value
                    batteryData.setBatteryData(battery_event.getCause(), battery_event.getLevel(), battery_event.getCharging());
                    battery_event = null;
                }
            } else if (eventType == RFID_EVENT_TYPE.HANDHELD_TRIGGER_EVENT) {
                // Both trigger fields must be set to deliver an event.
                if (HHeventData != null && HHeventType != null) {
                    if (HHeventData != null) {
                        IEvents.HandheldTriggerEventData hhTriggerEventData = (IEvents.HandheldTriggerEventData) eventData;
                        result = RFIDResults.RFID_API_SUCCESS;
                        // Converts the stored integer codes into the trigger enums through their
                        // lookup methods.
                        hhTriggerEventData.SetHandheldTriggerEventData(HANDHELD_TRIGGER_EVENT_TYPE.GetHandleTriggerEventTypeValue(HHeventData));
                        hhTriggerEventData.SetHandheldTriggerTypeData(HANDHELD_TRIGGER_TYPE.GetHandleTriggerTypeValue(HHeventType));
                        // Only HHeventData is cleared; HHeventType stays and is reused with the
                        // next trigger value.
                        HHeventData = null;
                    } else {
                        result = RFIDResults.RFID_NO_REPORTED_EVENTS;
                    }
                }
            } else {
                LOGGER.log(Level.WARNING, "GetEventData: Unsupported event type " + eventType);
                // Event types without a slot here are rejected as a parameter error.
                result = RFIDResults.RFID_API_PARAM_ERROR;
            }
        }

        LOGGER.log(Level.INFO, "GetEventData result : " + result + " eventType " + eventType);

        return result;
    }

    @Override
    public RFIDResults GetFriendlyName(String[] friendlyName) {
        RFIDResults status = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(status, "Feature not supported");
        return status;
    }

    @Override
    public RFIDResults GetGPIDebounceTime(int gpiDebounceTime, int[] portDebounceTime, int[] noOfPorts) {
        RFIDResults status = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(status, "Feature not supported");
        return status;
    }

    @Override
    public RFIDResults GetGPIState(int deviceID, int nPortNum, boolean[] gpiState, GPI_PORT_STATE[] portState) {
        RFIDResults status = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(status, "Feature not supported");
        return status;
    }

    @Override
    public RFIDResults GetGPOState(int deviceID, int nPortNum, boolean[] gpoState) {
        RFIDResults status = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(status, "Feature not supported");
        return status;
    }

    @Override
    public RFIDResults GetHealthStatus(int readerID, SERVICE_ID serviceId, HEALTH_STATUS[] healthStatus, int[] value) {
        RFIDResults status = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(status, "Feature not supported");
        return status;
    }

    @Override
    public RFIDResults GetLLRPConnectionConfig(int param1, LLRPConnectionConfig param2) {
        RFIDResults status = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(status, "Feature not supported");
        return status;
    }

    @Override
    public RFIDResults GetLastAccessResult(int readerID, int[] opType, int[] noOfReportedResults) {
        // Returns success without writing to opType or noOfReportedResults.
        return RFIDResults.RFID_API_SUCCESS;
    }

    @Override
    public RFIDResults GetLocalTime(int deviceId, SYSTEMTIME localTime) {
        RFIDResults status = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(status, "Feature not supported");
        return status;
    }

    @Override
    public RFIDResults GetNetworkStatus(Network_IPConfig ipConfig) {
        RFIDResults status = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(status, "Feature not supported");
        return status;
    }

    @Override
    public RFIDResults GetNtpServer(int readerID, ArrayList<String> server) {
        RFIDResults status = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(status, "Feature not supported");
        return status;
    }

    @Override
    public RFIDResults GetPhysicalAntennaProperties(int deviceID, short antennaID, boolean[] enabled, int[] antennaGain) {
        RFIDResults status = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(status, "Feature not supported");
        return status;
    }

    @Override
    public RFIDResults GetProfileList(int readerID, String[] strProfileList, int[] noOfSupportedProfiles) {
        RFIDResults status = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(status, "Feature not supported");
        return status;
    }

    @Override
    public RFIDResults GetReadPointStatus(int deviceID, short antennaID, READPOINT_STATUS[] readerPointStatus) {
        RFIDResults status = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(status, "Feature not supported");
        return status;
    }

    @Override
    public RFIDResults GetReadTag(int deviceID, TagData tagDataObj, int secondsToWait, boolean accessReportEnabled) {

        LOGGER.log(Level.INFO, "GetReadTag");
        RFIDResults result;

        // Non-blocking check: with an empty queue the method returns RFID_NO_READ_TAGS at once.
        if (!qrsDataQueue.isEmpty()) {

            result = RFIDResults.RFID_API_SUCCESS;

            try {
                QRSReport report = qrsDataQueue.take();
                // Converts operation-result index 0 of the report, using the shared
                // single-operation memory bank.
                qcHelper.convertTagDataToAPIType(report, tagDataObj, 0, accessReportEnabled, accessMemoryBank);
            } catch (InterruptedException e) {
                LOGGER.log(Level.INFO, e.getMessage());
            }
        } else {
            result = RFIDResults.RFID_NO_READ_TAGS;
        }

        return result;
    }

    @Override
    public TagData[] GetReadTags(int trigger, TAG_DATA[] outData, int maxTags, boolean accessReportEnabled) {
        LOGGER.log(Level.INFO, "GetReadTags");
        TagData tagDataArr[] = null;

        if (!qrsDataQueue.isEmpty()) {
            // Takes a snapshot of the queue size, capped at maxTags. For example, with 50 queued
            // and maxTags 20, this call takes 20 reports and leaves 30 for the next call.
            int len = qrsDataQueue.size();
            if (len > maxTags) len = maxTags;

            if (!accessSeqInProgress) {
                tagDataArr = new TagData[len];
                for (int i = 0; i < len; i++) {
                    // Each slot gets a fresh TagData before the take, so a slot whose take is
                    // interrupted stays an empty object instead of null.
                    tagDataArr[i] = new TagData();
                    try {
                        // Each tag handed back is signalled with one LED blink and one beep.
                        API3TransportWrapper.LedBlink(20, 100, 0xFF00FF00, 1); // green, ARGB
                        API3TransportWrapper.beep(20, 100, 1);
                        QRSReport report = qrsDataQueue.take();
                        qcHelper.convertTagDataToAPIType(report, tagDataArr[i], 0, accessReportEnabled, accessMemoryBank);
                    } catch (InterruptedException e) {
                        LOGGER.log(Level.INFO, e.getMessage());
                    }
                }
            } else if (accessSeqInProgress) {
                // In access-sequence mode the whole queue is drained, ignoring maxTags. Every
                // operation result in a report becomes its own TagData.
                List<TagData> tagDataList = new ArrayList<>(1);
                int resultIndex = 0;
                QRSReport report = null;
                // The loop ends on the first pass that finds the queue empty.
                do {
                    try {
                        if (!qrsDataQueue.isEmpty()) {
                            report = qrsDataQueue.take();
                        } else {
                            report = null;
                        }
                    } catch (InterruptedException e) {
                        LOGGER.log(Level.INFO, e.getMessage());
                    }

                    // A report with no operation results adds nothing to the output.
                    if (report != null && !report.get_qRSOpResult().isEmpty()) {
                        for (int index = 0; index < report.get_qRSOpResult().size(); index++) {
                            TagData tagData = new TagData();
                            tagDataList.add(tagData);
                            API3TransportWrapper.LedBlink(20, 100, 0xFF00FF00, 1); // green, ARGB
                            API3TransportWrapper.beep(20, 100, 1);
                            // resultIndex counts across all reports, while index restarts for each
                            // report and also picks the memory bank. For example, two reports with
                            // two results each give four TagData converted with banks 0, 1, 0, 1.
                            qcHelper.convertTagDataToAPIType(report, tagDataList.get(resultIndex), index, accessReportEnabled, accessSeqMemoryBank.get(index));
                            resultIndex++;
                        }
                    }
                } while (report != null);
                tagDataArr = tagDataList.toArray(new TagData[tagDataList.size()]);
            }
        }
        if (tagDataArr != null) {
            LOGGER.log(Level.INFO, "GetReadTags tagData : " + tagDataArr.length);
        }
        // Returns null when the queue was empty on entry, so callers must check for null before
        // using the array.
        return tagDataArr;
    }

    @Override
    public RFIDResults GetReaderCaps(int readerID, ReaderCapabilities readerCaps) {
        // Returned unchanged when the fetch request gets a non-zero status or no capabilities
        // arrive.
        RFIDResults result = RFIDResults.RFID_COMM_SEND_ERROR;
        QRSStatus qrsStatus = new QRSStatus(17);

        // Fetch Capabilities
        onFetchReaderCapLatch = new CountDownLatch(1);
        qrsStatus = fetchReaderCap(mQRSService);

        if (qrsStatus.getStatus() == 0) {
            // Wait for response
            try {
                // Waits at most two seconds for the latch; on timeout or interrupt it logs and
                // returns the send-error result.
                if (!onFetchReaderCapLatch.await(2, TimeUnit.SECONDS)) {
                    LOGGER.log(Level.WARNING, "Fetch reader cap timed out");
                    logError(result, "Fetch reader cap timed out");
                    return result;
                }
            } catch (InterruptedException e) {
                LOGGER.log(Level.WARNING, "Interrupted while waiting for reader capabilities");
                logError(result, "Interrupted while waiting for reader capabilities");
                return result;
            }

            if (qrsReaderCaps != null) {
                LOGGER.log(Level.INFO, " GetReaderCaps: data received ");
                // Model name and antenna count are fixed values; only the serial number and
                // air-protocol flags come from the device.
                readerCaps.setModelName("QC");

                // Number Of Antennas
                readerCaps.m_nNumAntennaSupported = 1;
                readerCaps.m_sSerialNumber = API3TransportWrapper.getSerialNo("");
                // Set Capabilities
                readerCaps.setBlockEraseSupported(qrsReaderCaps.getqRSAirProtocolConfig().is_Block_erase_supported());
                readerCaps.setBlockWriteSupported(qrsReaderCaps.getqRSAirProtocolConfig().is_Block_write_supported());
                readerCaps.setBlockPermalockSupported(qrsReaderCaps.getqRSAirProtocolConfig().is_Block_perma_lock_supported());
                readerCaps.setWriteUMISupported(qrsReaderCaps.getqRSAirProtocolConfig().is_UMI_method2_supported());
                readerCaps.setNXPCommandSupported(qrsReaderCaps.getqRSAirProtocolConfig().is_NXP_command_supported());
                readerCaps.setMaxNumOperationsInAccessSequence(qrsReaderCaps.getqRSAirProtocolConfig().get_max_num_access_sequence());
                readerCaps.setRSSIFilterSupported(qrsReaderCaps.getqRSAirProtocolConfig().is_RSSI_filters_supported());
                readerCaps.setTagEventReportingSupported(qrsReaderCaps.getqRSAirProtocolConfig().is_Tag_event_reporting_supported());
                readerCaps.setTagLocationingSupported(qrsReaderCaps.getqRSAirProtocolConfig().is_Tag_locationing_supported());
                readerCaps.setMaxNumPreFilters(qrsReaderCaps.getqRSAirProtocolConfig().getMax_number_select_filters_per_query());

                // Tx power table
                qrsReaderCaps.getqRSRegulatoryConfig().getTx_power_table();

                // The upper bound comes from regulatoryConfig when it is non-zero; otherwise it is
                // the table maximum divided by 10, with integer truncation.
                int maxTxPower = regulatoryConfig.maxTransmitPowerLevelValue;
                if (maxTxPower == 0) {
                    maxTxPower = ((Integer) Collections.max(qrsReaderCaps.getqRSRegulatoryConfig().getTx_power_table())) / 10;
                }

                int minTxPower = ((Integer) Collections.min(qrsReaderCaps.getqRSRegulatoryConfig().getTx_power_table())) / 10;
                // The list holds every whole value from min to max inclusive. For example, a table
                // with min 100 and max 300 gives min 10 and max 30, so len is 21 and the array
                // holds 10 through 30.
                int len = maxTxPower - minTxPower + 1;
                int[] txPowerTablefinal = new int[len];
                for (int i = 0; i < txPowerTablefinal.length; i++) {
                    txPowerTablefinal[i] = minTxPower++;
                }

                readerCaps.setTransmitPowerLevelValues(txPowerTablefinal);

                // LinkProfiles
                getLinkProfilesCaps(readerCaps);
                // Set Freq hopping parameters.
                int hop_table_id = new QRSSetReaderConfig().getHop_table_index();
                readerCaps.setHoppingEnabled(((QRSRegionDomainBasedCapability) qrsReaderCaps.getqRSRegulatoryConfig().getqRRegionDomainBasedCapability().get(hop_table_id)).isHopping_enabled());
                List hopTable = ((QRSRegionDomainBasedCapability) qrsReaderCaps.getqRSRegulatoryConfig().getqRRegionDomainBasedCapability().get(hop_table_id)).getSupported_freq_table();

                // The table is appended, so each successful call adds one more hop table to the
                // caller's list.
                readerCaps.FrequencyHopInfo.m_FrepuencyHopTables.add(hopTable);

                new RegionInfo();

                readerCaps.SupportedRegions = (new SupportedRegions());
                // A fresh, empty list is needed because populateSupportedRegionList fills
                // readerCaps.SupportedRegions from the regulatory data.
                readerCaps.SupportedRegions.m_SupportedRegions = new ArrayList<>();

                // Get the regulatory details
                result = qcHelper.populateSupportedRegionList(API3TransportWrapper.getRfidRegulatory(), readerCaps);

                if (result != RFIDResults.RFID_API_SUCCESS) {
                    // Any failure while filling regions is reported as RFID_CAP_GET_FAILED, not as
                    // the helper's own code.
                    return RFIDResults.RFID_CAP_GET_FAILED;
                }

                // Keep a reference to the capabilities
                this.readerCapabilities = readerCaps;

                // Set Reader update
                result = postConnectReaderUpdate();

                if (result != RFIDResults.RFID_API_SUCCESS) {
                    // A failed post-connect update is returned as is, even though the capabilities
                    // have already been stored.
                    return result;
                }
            } else {
                // When the latch opened but qrsReaderCaps is still null, the send-error result is
                // returned after this log.
                LOGGER.log(Level.WARNING, " GetReaderCaps: No data received " + qrsReaderCaps);
            }
        } else {
            LOGGER.log(Level.WARNING, " GetReaderCaps failed: " + qrsStatus);
        }

        return result;
    }

    @Override
    public RFIDResults GetReaderInfo(int readerID, ReaderInfo readerInfo) {
        RFIDResults status = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(status, "Feature not supported");
        return status;
    }
}
