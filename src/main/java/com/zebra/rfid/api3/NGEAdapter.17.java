/*
 * Answers reader queries by reading the shared rfidGlobalData object and the inventory operation
 * from ngeApi, and returns an RFIDResults status for each query. Results reach the caller in one
 * of two ways: they are written into caller-supplied holders (one-element arrays, event objects,
 * settings objects), or they are stored in package-visible fields that the caller reads after the
 * call returns. Antenna getters first call IsValidAntenna and then
 * rfidGlobalData.GetAntennaRfConfig, which fills the shared
 * rfidGlobalData.rfidGlobalDataAntennaRFConfig; the adapter reads that shared object, not the one
 * it passed in. Most event kinds are pulled from the inventory operation while holding
 * balanceLock. Because results sit in fields that the next call overwrites, read them straight
 * after the call that sets them.
 */
package com.zebra.rfid.api3;

import com.zebra.rfid.api3.common.AntennaEventData;
import com.zebra.rfid.api3.common.DisconnectionEventData;
import com.zebra.rfid.api3.common.GPIEventData;
import com.zebra.rfid.api3.common.TemperatureAlarmData;
import com.zebra.rfid.api3.eventHandling.EventListener;
import java.util.Arrays;
import java.util.logging.Level;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for events through EventListener and serves the getters below; every getter assumes
 * rfidGlobalData and ngeApi are already set, because each one calls a method on them.
 */
public class NGEAdapter implements EventListener {

    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("NGEAdapter");

    /**
     * Source for almost every getter; if it is null, the first getter call throws
     * NullPointerException.
     */
    public RfidGlobalData rfidGlobalData;
    private NGEApi ngeApi;

    /**
     * Holds the configuration left by RFID_GetAntennaRfConfig; reassigning that method's parameter
     * does not reach the caller, so this field is how the caller gets the result.
     */
    public ANTENNA_RF_CONFIG NgeAdapterRFID_ANTENNA_RF_CONFIG;

    /**
     * The same RFMode object the caller passed to RFID_GetRFMode, kept even when the lookup
     * failed.
     */
    Antennas.RFMode NgeAdapterRFMode;

    /**
     * Region names from RFID_GetSupportedRegionList, without the first and last configured
     * entries.
     */
    String[] ngeAdapter_GetSupportedRegionList_regionNameList;

    /**
     * Two-element array from RFID_GetRegionStandardList; only slot 0 is ever filled, and slot 1
     * stays null.
     */
    CommunicationStandardInfo[] ngeAdapter_GetRegionStandardList_StandardInfoList;

    /**
     * This field and the next two carry RFID_GetAntennaConfig's results out, because its short
     * parameters are passed by value and changes to them never reach the caller.
     */
    short ngeAdapter_GetAntennaConfig_ReceiveSensitivityIndex;

    short ngeAdapter_GetAntennaConfig_TransmitPowerIndex;

    short ngeAdapter_GetAntennaConfig_TransmitFrequencyIndex;

    CommunicationStandardInfo ngeAdapter_currentActiveRegionStandardInfo_RFID_GetActiveRegionStandardInfo;

    /**
     * Port state that RFID_GetGPIState and RFID_GetGPOState read right after calling GetPortState.
     */
    GPI_PORT_STATE ngeAdapter_getPortState_state;

    /**
     * Pending handheld trigger state; null means there is no event to deliver, and it is cleared
     * once the event is handed out.
     */
    private Integer HHeventData;

    /**
     * Trigger type sent with HHeventData; unlike HHeventData it is not cleared after delivery.
     */
    private Integer HHeventType;

    /**
     * Serializes event retrieval for the GPI, antenna, temperature, disconnection, handheld
     * trigger and operation-end cases of RFID_GetEventData.
     */
    private final Object balanceLock = new Object();

    /**
     * Returns only a status; the three indexes come back through the fields of the same name. The
     * local ANTENNA_RF_CONFIG is replaced by the shared global one once the lookup runs.
     */
    public RFIDResults RFID_GetAntennaConfig(short antennaId, short ngeAdapter_GetAntennaConfig_ReceiveSensitivityIndex, short ngeAdapter_GetAntennaConfig_TransmitPowerIndex,
                                             short ngeAdapter_GetAntennaConfig_TransmitFrequencyIndex) {
        RFIDResults rfidStatus = RFIDResults.RFID_API_SUCCESS;
        rfidStatus = IsValidAntenna(antennaId);
        ANTENNA_RF_CONFIG antennaRFConfig = new ANTENNA_RF_CONFIG();
        if (RFIDResults.RFID_API_SUCCESS == rfidStatus) {
            LOGGER.log(Level.INFO, "(short) IsValidAntenna rfidStatus:" + rfidStatus.toString());
            rfidStatus = rfidGlobalData.GetAntennaRfConfig(antennaId, antennaRFConfig);
            antennaRFConfig = rfidGlobalData.rfidGlobalDataAntennaRFConfig;
        }
        if (RFIDResults.RFID_API_SUCCESS == rfidStatus) {
            LOGGER.log(Level.INFO, "(short) antennaConfig rfidStatus:" + rfidStatus.toString());
            // Each cast narrows to short, so if the source field is wider, only its low 16 bits
            // survive.
            ngeAdapter_GetAntennaConfig_ReceiveSensitivityIndex = (short) antennaRFConfig.receiveSensitivityIndex;
            LOGGER.log(Level.INFO, "(short) antennaRFConfig.receiveSensitivityIndex: " + ngeAdapter_GetAntennaConfig_ReceiveSensitivityIndex);
            ngeAdapter_GetAntennaConfig_TransmitPowerIndex = (short) antennaRFConfig.transmitPowerIndex;
            LOGGER.log(Level.INFO, "(short) antennaRFConfig.transmitPowerIndex: " + ngeAdapter_GetAntennaConfig_TransmitPowerIndex);
            ngeAdapter_GetAntennaConfig_TransmitFrequencyIndex = (short) antennaRFConfig.transmitFrequencyIndex;
            LOGGER.log(Level.INFO, "(short) antennaRFConfig.transmitFrequencyIndex: " + ngeAdapter_GetAntennaConfig_TransmitFrequencyIndex);
        }
        // On an invalid antenna or a failed lookup, these fields receive the caller's own argument
        // values unchanged. They match the reader only when the returned status is success.
        this.ngeAdapter_GetAntennaConfig_ReceiveSensitivityIndex = ngeAdapter_GetAntennaConfig_ReceiveSensitivityIndex;
        this.ngeAdapter_GetAntennaConfig_TransmitPowerIndex = ngeAdapter_GetAntennaConfig_TransmitPowerIndex;
        this.ngeAdapter_GetAntennaConfig_TransmitFrequencyIndex = ngeAdapter_GetAntennaConfig_TransmitFrequencyIndex;
        return rfidStatus;
    }

    /**
     * The returned status is that of IsValidAntenna or, for a valid antenna, of GetAntennaRfConfig
     * and its fallback. The configuration itself comes back through
     * NgeAdapterRFID_ANTENNA_RF_CONFIG.
     */
    public RFIDResults RFID_GetAntennaRfConfig(short antennaID, ANTENNA_RF_CONFIG antennaRFConfig) {
        RFIDResults rfidStatus = RFIDResults.RFID_API_SUCCESS;
        rfidStatus = IsValidAntenna(antennaID);
        if (RFIDResults.RFID_API_SUCCESS == rfidStatus) {
            rfidStatus = rfidGlobalData.GetAntennaRfConfig(antennaID, antennaRFConfig);
            // The shared global configuration replaces the caller's object locally, so the
            // caller's object is not the one handed back.
            antennaRFConfig = rfidGlobalData.rfidGlobalDataAntennaRFConfig;
            if (RFIDResults.RFID_CONFIG_GET_FAILED == rfidStatus) {
                ANTENNA_RF_CONFIG defaultConfig = new ANTENNA_RF_CONFIG();
                RFIDResults rfidStatus1 = rfidGlobalData.GetAntennaRfConfig((short) 0, defaultConfig);
                defaultConfig = rfidGlobalData.rfidGlobalDataAntennaRFConfig;
                if (RFIDResults.RFID_API_SUCCESS == rfidStatus1) {
                    rfidStatus = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
                    if (RFIDResults.RFID_API_SUCCESS == rfidStatus) {
                        antennaRFConfig.transmitPort = defaultConfig.transmitPort;
                        antennaRFConfig.receivePort = defaultConfig.receivePort;
                    }
                } else
                    rfidStatus = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
            }
        }
        // If the antenna is invalid, this stores the caller's own object as passed.
        NgeAdapterRFID_ANTENNA_RF_CONFIG = antennaRFConfig;
        return rfidStatus;
    }

    /**
     * Searches the global description table linearly, comparing codes with ==, and returns the
     * first matching statusDesc. A code with no table entry gets "unspecified error " with its
     * trailing space.
     */
    public String RFID_GetErrorDescription(RFIDResults statusCode) {
        String errorDescription = null;
        ErrorDescription errordesc = null;

        for (ErrorDescription searchDesc : ErrorDescription.g_oRFIDAPIErrorDescription) {
            if (searchDesc.rfidStatusCode == statusCode) {
                errordesc = searchDesc;
                break;
            }
        }
        if (errordesc != null) {
            for (ErrorDescription searchDesc : ErrorDescription.g_oRFIDAPIErrorDescription) {
                if (searchDesc.rfidStatusCode == statusCode) {
                    errorDescription = searchDesc.statusDesc;
                    return errorDescription;
                }
            }
        } else
            return "unspecified error ";

        return errorDescription;
    }

    /**
     * Dispatches on the numeric event value and casts eventData to the holder class for that
     * event; passing the wrong holder throws ClassCastException. Cases that return inside a
     * synchronized block release balanceLock on return. Cases that break out reach the final
     * return with the status they set.
     */
    public RFIDResults RFID_GetEventData(RFID_EVENT_TYPE eventType, Object eventData) {
        LOGGER.log(Level.INFO, "RFID_GetEventData");
        RFIDResults rfidStatus = RFIDResults.RFID_API_SUCCESS;
        switch (eventType.getValue()) {
            case 0: // GPI event
                // Fetching and copying the GPI event happen under the lock, so concurrent callers
                // cannot interleave partial copies.
                synchronized (balanceLock) {
                    LOGGER.log(Level.INFO, " RFID_GetEventData - 1");
                    IEvents.GPIEventData gpiEvents = (IEvents.GPIEventData) eventData;
                    GPIEventData gpiEventData = ngeApi.getInventoryOperation().GetgpiEventData();
                    if (gpiEventData == null) {
                        LOGGER.log(Level.INFO, " RFID_GetEventData - 2");
                        rfidStatus = RFIDResults.RFID_NO_REPORTED_EVENTS;
                        LOGGER.log(Level.INFO, "No GPI event reported from Reader");
                    } else {
                        LOGGER.log(Level.INFO, " RFID_GetEventData - 3");
                        gpiEvents.setGPIEventData(gpiEventData.getPortNumber(), gpiEventData.getGPIEvent());
                    }
                    return rfidStatus;
                }
            case 3: // antenna event
                synchronized (balanceLock) {
                    LOGGER.log(Level.INFO, " RFID_GetEventData - 4");
                    IEvents.AntennaEventData antennaEvents = (IEvents.AntennaEventData) eventData;
                    AntennaEventData antennaEventData = ngeApi.getInventoryOperation().GetAntennaEventData();
                    if (antennaEventData == null) {
                        LOGGER.log(Level.INFO, " RFID_GetEventData - 5");
                        rfidStatus = RFIDResults.RFID_NO_REPORTED_EVENTS;
                        LOGGER.log(Level.INFO, "No Antenna event reported from Reader");
                    } else {
                        LOGGER.log(Level.INFO, " RFID_GetEventData - 6");
                        // The event type is converted by
                        // ConvertNGEAntennEventTypeToRFID4AntennaEventType before it is stored in
                        // the caller's holder.
                        antennaEvents.SetAntennaEventData(antennaEventData.getAntennaID(), ConvertNGEAntennEventTypeToRFID4AntennaEventType(antennaEventData.getAntennaEvent()));
                    }
                    return rfidStatus;
                }
            case 14: // temperature alarm event
                synchronized (balanceLock) {
                    LOGGER.log(Level.INFO, " RFID_GetEventData - 7");
                    // The holder here is the common TemperatureAlarmData type, not an IEvents
                    // class; three fields are copied into it.
                    TemperatureAlarmData temperatureAlarmData = (TemperatureAlarmData) eventData;
                    TemperatureAlarmData temperatureAlarmData1 = ngeApi.getInventoryOperation().GetTemperatureAlarmData();
                    if (temperatureAlarmData1 == null) {
                        LOGGER.log(Level.INFO, " RFID_GetEventData - 8");
                        rfidStatus = RFIDResults.RFID_NO_REPORTED_EVENTS;
                        LOGGER.log(Level.INFO, "No Temperature event reported from Reader");
                    } else {
                        LOGGER.log(Level.INFO, " RFID_GetEventData - 9");
                        temperatureAlarmData.setAlarmLevel(temperatureAlarmData1.getAlarmLevel());
                        temperatureAlarmData.setSourceName(temperatureAlarmData1.getSourceName());
                        temperatureAlarmData.setCurrentTemperature(temperatureAlarmData1.getCurrentTemperature());
                    }
                    return rfidStatus;
                }
            case 8: // disconnection event
                synchronized (balanceLock) {
                    LOGGER.log(Level.INFO, " ngeAdapter DISCONNECTION_EVENT 1");
                    IEvents.DisconnectionEventData disconnectionEventData = (IEvents.DisconnectionEventData) eventData;
                    DisconnectionEventData disconnection = ngeApi.getInventoryOperation().GetDisconnectEventData();
                    // The delivered event always says READER_INITIATED_DISCONNECTION; the data
                    // fetched from the reader is checked only for null.
                    DISCONNECTION_EVENT_DATA disconnectionEventData1 = new DISCONNECTION_EVENT_DATA();
                    disconnectionEventData1.eventInfo = DISCONNECTION_EVENT_TYPE.READER_INITIATED_DISCONNECTION;
                    if (disconnection == null) {
                        LOGGER.log(Level.INFO, " DISCONNECTION_EVENT 2");
                        rfidStatus = RFIDResults.RFID_NO_REPORTED_EVENTS;
                        LOGGER.log(Level.INFO, "No Temperature event reported from Reader");
                    } else {
                        LOGGER.log(Level.INFO, " DISCONNECTION_EVENT 3");
                        disconnectionEventData.setDisconnectionEvent(disconnectionEventData1);
                    }
                    return rfidStatus;
                }
            // Runs under balanceLock and consumes the global battery_event by setting it to
            // null, so each battery event is delivered once. Example: a second call with no new
            // event returns RFID_NO_REPORTED_EVENTS.
            case 18: // battery event
                synchronized (balanceLock) {
                    BATTERY_EVENT batteryEvent = rfidGlobalData.battery_event;
                    if (batteryEvent != null) {
                        IEvents.BatteryData batteryData = (IEvents.BatteryData) eventData;
                        batteryData.setBatteryData(batteryEvent.getCause(), batteryEvent.getLevel(), batteryEvent.getCharging());
                        rfidGlobalData.battery_event = null;
                    } else {
                        rfidStatus = RFIDResults.RFID_NO_REPORTED_EVENTS;
                    }
                }
                break;
            case 12: // handheld trigger event
                synchronized (balanceLock) {
                    // Delivers HHeventData and HHeventType, then clears HHeventData so the same
                    // press is not reported twice.
                    if (eventType == RFID_EVENT_TYPE.HANDHELD_TRIGGER_EVENT) {
                        if (HHeventData != null) {
                            IEvents.HandheldTriggerEventData handheldTriggerEventData = (IEvents.HandheldTriggerEventData) eventData;
                            handheldTriggerEventData.SetHandheldTriggerEventData(HANDHELD_TRIGGER_EVENT_TYPE.GetHandleTriggerEventTypeValue(HHeventData));
                            handheldTriggerEventData.SetHandheldTriggerTypeData(HANDHELD_TRIGGER_TYPE.GetHandleTriggerTypeValue(HHeventType));
                            HHeventData = null;
                        } else {
                            rfidStatus = RFIDResults.RFID_NO_REPORTED_EVENTS;
                        }
                    }
                    break;
                }
            case 15: // operation end summary event
                synchronized (balanceLock) {
                    if (eventType == RFID_EVENT_TYPE.OPERATION_END_SUMMARY_EVENT) {
                        // When no summary is available, this case returns RFID_API_PARAM_ERROR
                        // rather than RFID_NO_REPORTED_EVENTS.
                        OPERATION_END_SUMMARY operationEndSummary = ngeApi.getInventoryOperation().GetOperationEndSummaryData();
                        if (operationEndSummary != null) {
                            IEvents.OperationEndSummaryData operationEndSummaryEvent = (IEvents.OperationEndSummaryData) eventData;
                            operationEndSummaryEvent.m_totalTags = operationEndSummary.getTotalTags();
                            operationEndSummaryEvent.m_totalTimeuS = operationEndSummary.getTotalTimeuS();
                            operationEndSummaryEvent.m_totalRounds = operationEndSummary.getTotalRounds();

                            // The holder's fields are set directly first, then passed back through
                            // its own getters to setOperationEndSummaryData.
                            operationEndSummaryEvent.setOperationEndSummaryData(operationEndSummaryEvent.getTotalTimeuS(), operationEndSummaryEvent.getTotalTags()
                                    , operationEndSummaryEvent.getTotalRounds());
                            // StopInventory runs while balanceLock is still held, and only when
                            // the firmware version string contains "AAGE".
                            if (rfidGlobalData.readerCapabilities.getFirwareVersion().contains("AAGE")) {
                                // AAGE firmware: stop the inventory explicitly
                                StopInventory();
                            }
                        } else {
                            rfidStatus = RFIDResults.RFID_API_PARAM_ERROR;
                            LOGGER.log(Level.INFO, "Invalid Event");
                        }
                    } else {
                        rfidStatus = RFIDResults.RFID_API_PARAM_ERROR;
                        LOGGER.log(Level.INFO, "Invalid Event");
                    }
                    break;
                }
            // Runs without the lock or a null check; it reads the global FirmwareUpdateStatus and
            // always passes 100 as the third value.
            case 23: // firmware update event
                IEvents.FirmwareUpdateEvent firmwareUpdateEvent = ((IEvents.FirmwareUpdateEvent) eventData);
                UpdateStatus m_updateStatus = rfidGlobalData.FirmwareUpdateStatus;
                firmwareUpdateEvent.SetWPAEventData(m_updateStatus.m_sUpdateInfo, m_updateStatus.m_nPercentage, 100);
                break;
            default:
                rfidStatus = RFIDResults.RFID_API_PARAM_ERROR;
                LOGGER.log(Level.INFO, "Invalid Event");
        }
        return rfidStatus;
    }

    /**
     * Scans the global GPI list for an entry whose index equals nPortNumber; there is no break, so
     * the last match wins. If the list is null or empty, it returns success without touching
     * either output array.
     */
    public RFIDResults RFID_GetGPIState(int nPortNumber, boolean[] bEnabled, GPI_PORT_STATE[] GPI_PORT_STATE) {
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        GPI curGpi = null;
        if (rfidGlobalData.getGpiPorts() != null && rfidGlobalData.getGpiPorts().size() > 0) {
            for (int i = 0; i < rfidGlobalData.getGpiPorts().size(); i++) {
                if (((GPI) rfidGlobalData.getGpiPorts().get(i)).getIndex() == nPortNumber) {
                    curGpi = (GPI) rfidGlobalData.getGpiPorts().get(i);
                }
            }
            if (curGpi != null) {
                bEnabled[0] = curGpi.getIsEnabled();
                // The caller's current element is passed in, and the state GetPortState leaves in
                // ngeAdapter_getPortState_state is then written back to slot 0.
                GetPortState(nPortNumber, GPI_PORT_STATE[0]);
                GPI_PORT_STATE[0] = ngeAdapter_getPortState_state;
            } else
                return RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;
        }
        return results;
    }

    public RFIDResults RFID_GetGPOState(int nPortNumber, boolean[] flag) {
        RFIDResults rfidStatus = RFIDResults.RFID_API_SUCCESS;
        // GPO ports are numbered from 1 up to the reader's GPO count. Example: with 2 ports, 0 and
        // 3 give RFID_API_PARAM_OUT_OF_RANGE.
        if ((nPortNumber > 0) && (nPortNumber <= rfidGlobalData.readerCapabilities.getNumGPOPorts()))
            rfidStatus = RFIDResults.RFID_API_SUCCESS;
        else
            rfidStatus = RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;

        if (RFIDResults.RFID_API_SUCCESS == rfidStatus) {
            // GPO port n is queried as port n+2 in GetPortState's numbering. Example: GPO 1 is
            // read as port 3.
            rfidStatus = GetPortState(nPortNumber + 2, GPI_PORT_STATE.GPI_PORT_STATE_UNKNOWN);
            GPI_PORT_STATE gpiportState = ngeAdapter_getPortState_state;
            // flag[0] is written whatever status GetPortState returned, and it is true only for
            // HIGH; LOW and UNKNOWN both give false.
            if (gpiportState == GPI_PORT_STATE.GPI_PORT_STATE_HIGH) {
                flag[0] = true;
            } else
                flag[0] = false;
        }
        return rfidStatus;
    }

    /**
     * Copies the inventory operation's current success and failure counters into slot 0 of each
     * array and always returns success; both arrays need at least one element.
     */
    public RFIDResults RFID_GetLastAccessResult(int[] nSuccessCount, int[] nFailureCount) {
        RFIDResults rfidStatus = RFIDResults.RFID_API_SUCCESS;
        InventoryOperations inventoryOperations = ngeApi.getInventoryOperation();
        nSuccessCount[0] = inventoryOperations.SuccessCount;
        inventoryOperations = ngeApi.getInventoryOperation();
        nFailureCount[0] = inventoryOperations.FailureCount;

        return rfidStatus;
    }

    /**
     * Copies the table index and tari from the shared global configuration into the caller's
     * RFMode, which is then also kept in NgeAdapterRFMode.
     */
    public RFIDResults RFID_GetRFMode(short antennaID, Antennas.RFMode rfMode) {
        RFIDResults rfidStatus = RFIDResults.RFID_API_SUCCESS;
        rfidStatus = IsValidAntenna(antennaID);
        if (RFIDResults.RFID_API_SUCCESS == rfidStatus) {
            ANTENNA_RF_CONFIG antennaRFConfig = new ANTENNA_RF_CONFIG();
            rfidStatus = rfidGlobalData.GetAntennaRfConfig(antennaID, antennaRFConfig);
            if (RFIDResults.RFID_API_SUCCESS == rfidStatus) {
                rfMode.setTableIndex((int) rfidGlobalData.rfidGlobalDataAntennaRFConfig.rfModeTableIndex);
                rfMode.setTari((int) rfidGlobalData.rfidGlobalDataAntennaRFConfig.tari);
            }
        }
        NgeAdapterRFMode = rfMode;
        return rfidStatus;
    }

    /**
     * Looks up the JSON text for nCodeSTD; null gives RFID_CONFIG_GET_FAILED. Otherwise it parses
     * names, timing and, when hopping is configurable, the channel list. It then publishes the
     * result to rfidGlobalData and to two adapter fields.
     */
    public RFIDResults RFID_GetRegionStandardList(int nCodeSTD, byte nCode) {
        RFIDResults rfidStatus = RFIDResults.RFID_API_SUCCESS;
        CommunicationStandardInfo communicationStandardInfo = new CommunicationStandardInfo();
        try {
            String jsonString = fetchJsonRegFromCommStd(nCodeSTD);
            CommunicationStandardInfo[] communicationStandardInfoList = new CommunicationStandardInfo[2];
            if (null != jsonString) { //json is found for given standard code
                try {
                    JSONObject jsonRegion = new JSONObject(jsonString);
                    communicationStandardInfo.m_CommSTDCode = nCodeSTD;
                    communicationStandardInfo.m_RegulatoryCode = nCode;
                    communicationStandardInfo.m_sRregionName = jsonRegion.getString("RegionName");
                    communicationStandardInfo.m_sCountry = jsonRegion.getString("Country");
                    communicationStandardInfo.m_sStandardName = jsonRegion.getString("StandardName");
                    JSONObject channelTiming = jsonRegion.getJSONObject("ChannelTiming");
                    // The timing values are JSON strings parsed as short, so text that is not a
                    // number, or a value above 32767, throws NumberFormatException.
                    communicationStandardInfo.m_msMaxOnTime = Short.parseShort(channelTiming.getString("ChannelOnTime"));
                    communicationStandardInfo.m_msMaxOffTime = Short.parseShort(channelTiming.getString("ChannelOffTime"));
                    communicationStandardInfo.m_NoHopChannelOffTime = Short.parseShort(channelTiming.getString("NoHopChannelOffTime"));
                    communicationStandardInfo.m_bIsHoppingConfigurable = jsonRegion.getBoolean("HoppingConfigurable");

                    // The channel arrays are filled only when HoppingConfigurable is true;
                    // otherwise they keep whatever a new CommunicationStandardInfo holds.
                    int totalChannels = jsonRegion.getJSONArray("ChannelListWithPower").length();
                    if (communicationStandardInfo.m_bIsHoppingConfigurable) {
                        communicationStandardInfo.m_ChannelFrequencyValueList = new int[totalChannels];
                        communicationStandardInfo.m_ChannelIndexList = new int[totalChannels];
                        ActiveRegionInfo activeRegionInfo = new ActiveRegionInfo();
                        String[] fetchChannelOnFreqBands = fetchChannelOnFreqBands(jsonRegion.getJSONArray("ChannelListWithPower"), activeRegionInfo);
                        // This replaces the array allocated just above. The frequency list comes
                        // from the strings returned by fetchChannelOnFreqBands, which also sets
                        // the maximum power in activeRegionInfo.
                        communicationStandardInfo.m_ChannelFrequencyValueList = Arrays.stream(fetchChannelOnFreqBands).mapToInt(value -> Integer.parseInt(value)).toArray();
                        communicationStandardInfo.m_MaxPower = activeRegionInfo.m_MaxPower;
                        // channel indexes are 1-based
                        for (int i = 0; i < totalChannels; i++) {
                            // Example: three channels give indexes 1, 2 and 3.
                            communicationStandardInfo.m_ChannelIndexList[i] = i + 1;
                        }
                    }
                    communicationStandardInfoList[0] = communicationStandardInfo;
                    rfidGlobalData.setActiveCommunicationStandardInfo(communicationStandardInfo);
                    ngeAdapter_currentActiveRegionStandardInfo_RFID_GetActiveRegionStandardInfo = communicationStandardInfo;
                    ngeAdapter_GetRegionStandardList_StandardInfoList = communicationStandardInfoList;
                } catch (JSONException e) {
                    rfidStatus = RFIDResults.RFID_API_PARAM_ERROR;
                    LOGGER.log(Level.WARNING, "Invalid region configuration.");
                    throw new RuntimeException(e);
                }
            } else
                return RFIDResults.RFID_CONFIG_GET_FAILED;
        } catch (Exception e) {
            rfidStatus = RFIDResults.RFID_API_PARAM_ERROR;
            try {
                throw new Exception("RFID_GetRegionStandardList: Failed to get region standard List for region:" + communicationStandardInfo.m_sCountry);
            } catch (Exception ex) {
            }
        }
        return rfidStatus;
    }

    /**
     * Validates the antenna, then lets rfidGlobalData fill the caller's singulationControl and
     * decide the status.
     */
    public RFIDResults RFID_GetSingulationControl(short nAntennaID, Antennas.SingulationControl singulationControl) {
        RFIDResults rfidStatus = RFIDResults.RFID_API_SUCCESS;
        LOGGER.log(Level.INFO, "RFID_GetSingulationControl: ");
        rfidStatus = IsValidAntenna(nAntennaID);
        if (RFIDResults.RFID_API_SUCCESS == rfidStatus) {
            LOGGER.log(Level.INFO, "RFID_GetSingulationControl: " + rfidStatus);
            rfidStatus = rfidGlobalData.getSingulationControl(nAntennaID, singulationControl);
        }
        return rfidStatus;
    }

    /**
     * Builds a new RegionConfig on each call and copies the region names, skipping the first and
     * last entries. The caller's array reference is not replaced, so results come back through the
     * field of the same name.
     */
    public RFIDResults RFID_GetSupportedRegionList(String[] ngeAdapter_GetSupportedRegionList_regionNameList) {
        LOGGER.log(Level.INFO, "reader region: 3");
        RegionConfig regionConfig = new RegionConfig();
        RFIDResults status = RFIDResults.RFID_API_SUCCESS;
        if (regionConfig.NGERegionInfo.size() > 0) {
            // Example: 5 entries give an array of 3 holding entries 1 to 3. A list of exactly one
            // entry gives a negative length and NegativeArraySizeException.
            ngeAdapter_GetSupportedRegionList_regionNameList = new String[regionConfig.NGERegionInfo.size() - 2];
            LOGGER.log(Level.INFO, "reader region: 4: " + regionConfig.NGERegionInfo.size());
            // the first and the last region entries are skipped
            for (int i = 1; i < regionConfig.NGERegionInfo.size() - 1; i++) {
                ngeAdapter_GetSupportedRegionList_regionNameList[i - 1] = regionConfig.NGERegionInfo.get(i).RegionName;
            }
        } else {
            status = RFIDResults.RFID_READER_REGION_NOT_CONFIGURED;
        }
        LOGGER.log(Level.INFO, "reader region: 5: ");
        // When no regions are configured, this stores the caller's argument as passed.
        this.ngeAdapter_GetSupportedRegionList_regionNameList = ngeAdapter_GetSupportedRegionList_regionNameList;
        return status;
    }

    /**
     * Copies four settings from the global tag storage settings into the caller's object and keeps
     * a reference to it in ngeAdapter_TagStorageSettings. If the global settings are null, it
     * returns RFID_CONFIG_GET_FAILED and leaves the field unchanged.
     */
    public RFIDResults RFID_GetTagStorageSettings(TagStorageSettings tagStorageSettings) {
        RFIDResults rfidStatus = RFIDResults.RFID_API_SUCCESS;
        TagStorageSettings returnTagStorageSettings = null;
        if ((returnTagStorageSettings = rfidGlobalData.GetTagStorageSettings()) != null) {
            tagStorageSettings.setMaxTagCount(returnTagStorageSettings.getMaxTagCount());
            tagStorageSettings.setMaxTagIDLength(returnTagStorageSettings.getMaxTagIDLength());
            tagStorageSettings.setMaxMemoryBankByteCount(returnTagStorageSettings.getMaxMemoryBankByteCount());
            tagStorageSettings.setTagFields(returnTagStorageSettings.getTagFields());
            ngeAdapter_TagStorageSettings = tagStorageSettings;
        } else {
            rfidStatus = RFIDResults.RFID_CONFIG_GET_FAILED;
        }
        return rfidStatus;
    }

    /**
     * The caller's object last filled by RFID_GetTagStorageSettings.
     */
    public TagStorageSettings ngeAdapter_TagStorageSettings;
}
