/*
 * Adapts the generic reader API to a reader service reached through IQRSService. Most setters here
 * only report RFID_READER_FUNCTION_UNSUPPORTED, while regulatory, frequency, singulation and
 * start-trigger settings are turned into QRS request objects. Each supported setter takes the API
 * lock from qcHelper and stages its settings with setRFConfig, setSingulationControl or
 * setTriggerParams. It then calls applyConfig for antenna 0 and reads the outcome recorded under
 * "onConfigApplied" through getQcApiResult, which defaults to a command timeout. The qrsRFConfig
 * and qrsSingulationCtrl objects are shared across calls and changed in place, so values one call
 * does not overwrite carry over to the next.
 */
package com.zebra.rfid.api3;

import com.qti.qrs.IQRSService;
import com.qti.qrs.QRSAntennaID;
import com.qti.qrs.QRSReaderCapabilities;
import com.qti.qrs.QRSRegionDomainBasedCapability;
import com.qti.qrs.QRSSetReaderConfig;
import com.qti.qrs.QRSSingulationControl;
import com.qti.qrs.QRSStartStopTriggers;
import com.qti.qrs.QRSStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolQC extends ProtocolAbstract implements Runnable {


    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("ProtocolQC");
    /**
     * The setters remove the keys they read after an apply ("onConfigApplied", "onDeactivate")
     * from this map once they have consumed them.
     */
    ConcurrentHashMap<String, RFIDResults> commandStatusMap = new ConcurrentHashMap<>();

    private ReaderCapabilities readerCapabilities = new ReaderCapabilities();
    /**
     * Holds the last prepared regulatory state. SetRegulatoryConfig overwrites its power range,
     * region, standard name, hopping flag and channels before it sends anything to the reader, so
     * it is updated even if the later send or apply fails.
     */
    private RegulatoryConfig regulatoryConfig = new RegulatoryConfig();
    /**
     * Reader capabilities used to resolve the regulatory domain index and to look up the
     * capability entry for that domain.
     */
    QRSReaderCapabilities qrsReaderCaps;
    /**
     * Shared RF configuration. SetRegulatoryConfig writes MCC, domain index, antenna, transmit
     * power, hop table and channel indexes into this same object, so any field it does not reach
     * keeps its previous value.
     */
    QRSSetReaderConfig qrsRFConfig;
    /**
     * Shared singulation settings. SetSingulationControl edits this object in place and sends it
     * even when no new control is given.
     */
    QRSSingulationControl qrsSingulationCtrl;
    QCHelper qcHelper;
    private IQRSService mQRSService = null;



    /**
     * Each setter below that returns RFID_READER_FUNCTION_UNSUPPORTED ignores all its arguments
     * and has no effect other than logging the error through logError.
     */
    @Override
    public RFIDResults SetCableLossCompensation(int i, CableLossCompensation[] cableLossCompensations) {
        RFIDResults results  = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(results,"Feature not supported");
        return results;
    }

    @Override
    public RFIDResults SetDHCPEnable() {
        RFIDResults results  = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(results,"Feature not supported");
        return results;
    }

    @Override
    public RFIDResults SetDPOState(int i, DYNAMIC_POWER_OPTIMIZATION dynamic_power_optimization) {
        RFIDResults results  = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(results,"Feature not supported");
        return results;
    }

    @Override
    public RFIDResults SetDefaultConfigurations(int i, Antennas.AntennaRfConfig antennaRfConfig, Antennas.SingulationControl singulationControl, TagStorageSettings tagStorageSettings, boolean b, boolean b1, SetAttribute[] setAttributes) {
        RFIDResults results  = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(results,"Feature not supported");
        return results;
    }

    @Override
    public RFIDResults SetEndpointConfiguration(EndpointConfigurationInfo endpointConfigurationInfo) {
        RFIDResults results  = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(results,"Feature not supported");
        return results;
    }

    /** Builds a regulatory configuration from the given channels and hopping flag
     * and applies it through SetRegulatoryConfig. At least one channel is required.
     * */
    @Override
    public RFIDResults SetFrequencySetting(int i, boolean isHoppingOn, int[] enabledChannels) {

        LOGGER.log(Level.INFO, "SetFrequencySetting");
        // A null or empty array is rejected before any lock is taken. The error is logged as
        // RFID_API_UNKNOWN_ERROR, but RFID_API_PARAM_ERROR is returned.
        if (enabledChannels == null || enabledChannels.length==0) {
            LOGGER.log(Level.WARNING,"Atleast one Channel should be Enabled");
            logError(RFIDResults.RFID_API_UNKNOWN_ERROR,"Atleast one Channel should be Enabled");
            return RFIDResults.RFID_API_PARAM_ERROR;
        } else {
            // Channel numbers become decimal strings, e.g. {5, 12} becomes {"5", "12"}.
            // RegulatoryConfig stores enabled channels as strings, and SetRegulatoryConfig matches
            // them against the frequency table by string comparison.
            String[] channels = Arrays.stream(enabledChannels).mapToObj(channelId -> String.valueOf(channelId)).toArray(size -> new String[size]);
            RegulatoryConfig qcRegulatoryConfig = new RegulatoryConfig();
            qcRegulatoryConfig.setEnabledChannels(channels);
            // When hopping is off, the flag keeps the initial value of the new RegulatoryConfig.
            if (isHoppingOn)
                qcRegulatoryConfig.setIsHoppingOn(true);
            // The new config carries only the channels and the hopping flag. The region and
            // standard name used for the regulatory lookup are therefore whatever a new
            // RegulatoryConfig starts with.
            return SetRegulatoryConfig(1,qcRegulatoryConfig);
        }
    }

    @Override
    public RFIDResults SetFriendlyName(String s) {
        RFIDResults results  = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(results,"Feature not supported");
        return results;
    }

    @Override
    public RFIDResults SetGPIDebounceTime(int i, int i1, int[] ints) {
        RFIDResults results  = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(results,"Feature not supported");
        return results;
    }

    @Override
    public RFIDResults SetGPOState(int i, int i1, boolean b) {
        RFIDResults results  = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(results,"Feature not supported");
        return results;
    }

    @Override
    public RFIDResults SetKeyLayoutType(int i, ENUM_NEW_KEYLAYOUT_TYPE enum_new_keylayout_type, ENUM_NEW_KEYLAYOUT_TYPE enum_new_keylayout_type1) {
        RFIDResults results  = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(results,"Feature not supported");
        return results;
    }

    @Override
    public RFIDResults SetLLRPConnectionConfig(int i, LLRPConnectionConfig llrpConnectionConfig) {
        RFIDResults results  = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(results,"Feature not supported");
        return results;
    }

    @Override
    public RFIDResults SetLocalTime(int i, SYSTEMTIME systemtime) {
        RFIDResults results  = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(results,"Feature not supported");
        return results;
    }

    @Override
    public RFIDResults SetLogLevel(int i, Level level) {
        RFIDResults results  = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(results,"Feature not supported");
        return results;
    }

    @Override
    public RFIDResults SetNtpServer(int i, String s) {
        RFIDResults results  = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(results,"Feature not supported");
        return results;
    }

    @Override
    public RFIDResults SetReaderInfo(int i, ReaderInfo readerInfo) {
        RFIDResults results  = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(results,"Feature not supported");
        return results;
    }

    @Override
    public RFIDResults SetReaderPowerState(int i, READER_POWER_STATE reader_power_state) {
        RFIDResults results  = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(results,"Feature not supported");
        return results;
    }

    @Override
    public RFIDResults SetRealTimeReaderLog(RealTimeLogsType realTimeLogType, boolean b) {
        RFIDResults results  = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(results,"Feature not supported");
        return results;
    }

    @Override
    public RFIDResults SetRegulatoryConfig(int index, RegulatoryConfig qcRegulatoryConfig) {

        LOGGER.log(Level.INFO, "SetRegulatoryConfig");
        QRSStatus qrsStatus;
        RFIDResults result = RFIDResults.RFID_API_SUCCESS;

        // The same antenna-id object, set to antenna 0, is attached to the RF configuration and
        // later reused for applyConfig.
        QRSAntennaID qrsAntennaID = new QRSAntennaID();
        // If the lock cannot be taken, nothing is sent and RFID_API_LOCK_ACQUIRE_FAILURE is
        // returned. Once the lock is held, the finally block releases it on every return path
        // inside, including the early parameter and country checks.
        if (qcHelper.lockApi()) {
            try {
                // This is a local alias of the shared field, not a copy, so every change below
                // alters the stored configuration.
                QRSSetReaderConfig qrsRFConfig = this.qrsRFConfig;

                // Reject hopping with an empty channel list
                boolean hoppingEnabled = qcRegulatoryConfig.isHoppingon();
                String[] enabledChannels = qcRegulatoryConfig.getEnabledchannels();

                if (hoppingEnabled) {
                    // When hopping is requested, an empty array or a single empty string counts as
                    // no channels. A null array passes this check.
                    if (enabledChannels != null && (enabledChannels.length == 0 || (enabledChannels.length == 1 && enabledChannels[0].equalsIgnoreCase("")))) {
                        LOGGER.log(Level.WARNING, "Atleast one Channel should be Enabled");
                        logError(RFIDResults.RFID_API_UNKNOWN_ERROR, "Atleast one Channel should be Enabled");
                        return RFIDResults.RFID_API_PARAM_ERROR;
                    }
                }

                // A null record means the region and standard name have no regulatory entry, and
                // the call ends with RFID_CONFIG_SET_FAILED.
                String jsonReg = qcHelper.fetchJsonRegFromCountry(qcRegulatoryConfig.getRegion(), qcRegulatoryConfig.getStandardName(), readerCapabilities);

                if (jsonReg != null) {
                    JSONObject jsonObject;
                    String MCC = "";
                    try {
                        jsonObject = new JSONObject(jsonReg);

                        // The "MCC" string is parsed to an int. The regulatory domain index is
                        // resolved from the record through the reader capabilities and is later
                        // used to pick the capability entry.
                        qrsRFConfig.setMcc(Integer.parseInt(jsonObject.getString("MCC")));
                        qrsRFConfig.setReg_domain_tbl_index(qcHelper.getRegDomainIdx(qrsReaderCaps, qcHelper.fetchRegDomain(jsonObject)));
                        // MCC here holds the record's "Mode" value. It is sent to the host service
                        // as the middle field once the apply succeeds.
                        MCC = jsonObject.getString("Mode");
                        boolean isCountryEnabled = jsonObject.getBoolean("Enabled");
                        // A record marked as not enabled stops the call before anything is sent to
                        // the reader.
                        if (!isCountryEnabled){
                            LOGGER.log(Level.WARNING, "Selected country is not supported");
                            RFIDResults result1 = RFIDResults.RFID_CONFIG_SET_FAILED;
                            logError(result1, "Selected country is not supported");
                            return result1;
                        }
                    } catch (JSONException e) {
                        logError(RFIDResults.RFID_CONFIG_GET_FAILED, "JSON Parsing error in SetRegulatoryConfig");
                    }

                    // The capability for the selected domain is fetched by the index just stored
                    // in qrsRFConfig.
                    QRSRegionDomainBasedCapability regionDomainBasedCapability =
                            (QRSRegionDomainBasedCapability) qrsReaderCaps.getqRSRegulatoryConfig().getqRRegionDomainBasedCapability().get(qrsRFConfig.getReg_domain_tbl_index());

                    if (null != regionDomainBasedCapability) {
                        qrsAntennaID.setAntenna_id(0);
                        qrsRFConfig.setqRSAntennaID(qrsAntennaID);

                        // The configuration is always set to the maximum transmit power allowed
                        // for this domain and region, never to a value supplied by the caller.
                        int txPower = getMaxTxPower(regionDomainBasedCapability, qrsRFConfig, qcRegulatoryConfig.getRegion());
                        LOGGER.log(Level.INFO, "Setting to max txPower: " + txPower);
                        qrsRFConfig.setTx_power(txPower);
                        List<List<Integer>> supportedFreqTable = regionDomainBasedCapability.getSupported_freq_table();
                        List<Integer> list = supportedFreqTable.get(0);

                        // indexOf on the first element of the same list finds the first equal
                        // entry, which yields 0, so the hop table index is always the first table.
                        int hopTableIdx = supportedFreqTable.indexOf(list);

                        LOGGER.log(Level.INFO, "hopTableIdx: " +hopTableIdx);
                        qrsRFConfig.setHop_table_index(supportedFreqTable.indexOf(list));

                        List<Integer> channels = new ArrayList<>();

                        // Channel indexes are collected only when the domain reports hopping
                        // disabled; otherwise an empty list is sent. Each requested channel string
                        // is compared with every frequency in the first table, and each matching
                        // position is kept. For example, requested {"200"} against the table [100,
                        // 200, 300] gives [1]. An unmatched string adds nothing, and a duplicate
                        // adds its index twice.
                        if (!regionDomainBasedCapability.isHopping_enabled()) {
                            for(int i = 0; enabledChannels != null && i<qcRegulatoryConfig.getEnabledchannels().length ;i++) {
                                List<Integer> list1 = supportedFreqTable.get(0);
                                for (int j=0; j<list1.size(); j++) {
                                    boolean b = qcRegulatoryConfig.getEnabledchannels()[i].equalsIgnoreCase(String.valueOf(list1.get(j)));
                                    if (b) {
                                        channels.add(j);
                                    }
                                }
                           }
                        }

                        LOGGER.log(Level.INFO, "Enabled channelIdx: " + channels);
                        qrsRFConfig.setChannel_index(channels);
                        // The cached power range is the device value divided by ten with integer
                        // division, e.g. 305 becomes 30.
                        regulatoryConfig.setMaxTransmitPowerLevelValue(getMaxTxPower(regionDomainBasedCapability, qrsRFConfig, qcRegulatoryConfig.getRegion()) / 10);
                        regulatoryConfig.setMinTransmitPowerLevelValue(getMinTxPower(regionDomainBasedCapability) / 10);
                        regulatoryConfig.setRegion(qcRegulatoryConfig.getRegion());
                        regulatoryConfig.setStandardName(qcRegulatoryConfig.getStandardName());
                        // Both cached flags are set to true when the domain reports hopping
                        // disabled, and to false otherwise.
                        regulatoryConfig.setIsHoppingOn(!regionDomainBasedCapability.isHopping_enabled() ? true : false);
                        regulatoryConfig.setChannelSelectable(!regionDomainBasedCapability.isHopping_enabled() ? true : false);
                        // The cached channel list is the whole first frequency table, not only the
                        // selected channels.
                        regulatoryConfig.setEnabledChannels(list.stream().map(channelNo -> String.valueOf(channelNo)).toArray(String[]::new));

                        qrsStatus = new QRSStatus(17);
                        // The staged configuration is sent with setRFConfig and, only if that
                        // returns status 0, applied for antenna 0. Any nonzero status from either
                        // call maps to RFID_COMM_SEND_ERROR.
                        qrsStatus = setRFConfig(mQRSService, qrsRFConfig);
                        if (qrsStatus.getStatus() == 0) {
                            LOGGER.log(Level.INFO, "SetRegulatoryConfig success");
                            qrsAntennaID.setAntenna_id(0);
                            QRSStatus qrsStatus1 = applyConfig(mQRSService, qrsAntennaID, true);

                            if (qrsStatus1.getStatus() == 0) {
                                LOGGER.log(Level.INFO, "applyConfig Status: " + qrsStatus1.getStatus());
                                // If no result has been recorded under "onConfigApplied",
                                // computeIfAbsent stores and returns RFID_API_COMMAND_TIMEOUT.
                                result = (RFIDResults) this.getQcApiResult().computeIfAbsent("onConfigApplied", (f) -> {
                                    return RFIDResults.RFID_API_COMMAND_TIMEOUT;
                                });
                                commandStatusMap.remove("onConfigApplied");

                                if (result == RFIDResults.RFID_API_SUCCESS) {
                                    LOGGER.log(Level.INFO, "applyConfig success");
                                    // After a successful apply, the host service receives key 27
                                    // with the MCC number, Mode and region joined by "$". For
                                    // example, MCC 12, Mode "M" and region "R" give "12$M$R". If
                                    // that write is refused, the whole call returns
                                    // RFID_CONFIG_SET_FAILED even though the reader has already
                                    // applied the configuration.
                                    boolean status = API3TransportWrapper.setServiceConfig(String.valueOf(27), qrsRFConfig.getMcc() + "$" + MCC + "$" + qcRegulatoryConfig.getRegion());
                                    if (status) {
                                        return RFIDResults.RFID_API_SUCCESS;
                                    } else {
                                        LOGGER.log(Level.WARNING, "Failed to set MCC Configuration to hostService.");
                                        result = RFIDResults.RFID_CONFIG_SET_FAILED;
                                        logError(result, "Failed to set MCC Configuration to hostService.");
                                        return result;
                                    }
                                } else {
                                    LOGGER.log(Level.WARNING, "applyConfig failed");
                                    // After a failed apply, the "onDeactivate" outcome is read the
                                    // same way. If it is RFID_READER_REGION_NOT_CONFIGURED,
                                    // qcHelper treats the device as detached. The value returned
                                    // is still the apply result.
                                    RFIDResults tmpResult = (RFIDResults) this.getQcApiResult().computeIfAbsent("onDeactivate", (f) -> {
                                        return RFIDResults.RFID_API_COMMAND_TIMEOUT;
                                    });
                                    commandStatusMap.remove("onDeactivate");
                                    if (tmpResult == RFIDResults.RFID_READER_REGION_NOT_CONFIGURED) {
                                        qcHelper.qcDeviceDetached(new QRSStatus(17), RFIDResults.RFID_READER_REGION_NOT_CONFIGURED);
                                    }
                                    return result;
                                }
                            } else {
                                LOGGER.log(Level.WARNING, "applyConfigStatus failed: " + qrsStatus1.getStatus());
                                result = RFIDResults.RFID_COMM_SEND_ERROR;
                                logError(result, "applyConfigStatus failed: " + qrsStatus1.statusToString());
                                return result;
                            }
                        } else {
                            LOGGER.log(Level.WARNING, "SetRegulatoryConfig failed: " + qrsStatus.getStatus());
                            result = RFIDResults.RFID_COMM_SEND_ERROR;
                            logError(result, "SetRegulatoryConfig failed: " + qrsStatus.getStatus());
                            return result;
                        }
                    } else {
                        LOGGER.log(Level.WARNING, "Region Domain Based Capability is NULL");
                        result = RFIDResults.RFID_CONFIG_SET_FAILED;
                        logError(result, "Region Domain Based Capability is NULL");
                        return result;
                    }
                } else {
                    LOGGER.log(Level.WARNING, "No regulatory record found for the region: " + qcRegulatoryConfig.getRegion() + ", " + qcRegulatoryConfig.getStandardName());
                    result = RFIDResults.RFID_CONFIG_SET_FAILED;
                    logError(result, "No regulatory record found for the region: " + qcRegulatoryConfig.getRegion() + ", " + qcRegulatoryConfig.getStandardName());
                    return result;
                }
            } finally {
                qcHelper.unLockApi();
            }
        }
        else {
            result = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            logError(result, "LOCK_ACQUIRE_FAILURE in SetRegulatoryConfig");
            return result;
        }
    }

    @Override
    public RFIDResults SetSingulationControl(int i, short s, Antennas.SingulationControl singulationControl) {
        // This uses the same lock protocol as SetRegulatoryConfig: a failed lockApi returns
        // RFID_API_LOCK_ACQUIRE_FAILURE, and the finally block releases the lock on every path.
        if (qcHelper.lockApi()) {
            QRSStatus qrsStatus;
            RFIDResults result = RFIDResults.RFID_API_SUCCESS;
            logError(result, "");
            try {
                QRSSingulationControl qrsSingulationCtrl = this.qrsSingulationCtrl;
                // A null control skips all mapping, so the previously stored singulation settings
                // are sent and applied again.
                if (singulationControl != null) {
                    qrsSingulationCtrl.setSession(singulationControl.getSession().getValue());
                    qrsSingulationCtrl.setTag_count(singulationControl.getTagPopulation());
                    qrsSingulationCtrl.setTag_in_coverage_time_ms(singulationControl.getTagTransitTime());
                    // Inventory state values 0 and 2 both map to target 0, and value 1 maps to
                    // target 1. Any other value leaves the stored target unchanged.
                    switch (singulationControl.Action.getInventoryState().getValue()) {
                        case 0:
                            qrsSingulationCtrl.setqRSTarget(0);
                            break;
                        case 1:
                            qrsSingulationCtrl.setqRSTarget(1);
                            break;
                        case 2:
                            qrsSingulationCtrl.setqRSTarget(0);
                            break;
                    }
                    // The SL flag is mapped in reverse order: 0 to 2, 1 to 1 and 2 to 0. Any other
                    // value leaves the stored selection unchanged.
                    switch (singulationControl.Action.getSLFlag().getValue()) {
                        case 0:
                            qrsSingulationCtrl.setqRSSelSl(2);
                            break;
                        case 1:
                            qrsSingulationCtrl.setqRSSelSl(1);
                            break;
                        case 2:
                            qrsSingulationCtrl.setqRSSelSl(0);
                            break;
                    }
                }
                qrsStatus = setSingulationControl(mQRSService, qrsSingulationCtrl);
                if (qrsStatus.getStatus() == 0) {
                    LOGGER.log(Level.INFO, "setSingulationControl success");
                    QRSAntennaID qrsAntennaID = new QRSAntennaID();
                    qrsAntennaID.setAntenna_id(0);
                    QRSStatus qrsStatus1 = applyConfig(mQRSService, qrsAntennaID, true);
                    if (qrsStatus1.getStatus() == 0) {
                        LOGGER.log(Level.INFO, "applyConfig Status: " + qrsStatus1.getStatus());
                        // The outcome is read as in SetRegulatoryConfig, and the value recorded
                        // under "onConfigApplied", or the timeout default, is returned directly.
                        result = (RFIDResults) this.getQcApiResult().computeIfAbsent("onConfigApplied", (f) -> {
                            return RFIDResults.RFID_API_COMMAND_TIMEOUT;
                        });
                        commandStatusMap.remove("onConfigApplied");
                        return result;
                    } else {
                        LOGGER.log(Level.WARNING, "applyConfigStatus failed: " + qrsStatus1.getStatus());
                        result = RFIDResults.RFID_COMM_SEND_ERROR;
                        logError(result, "applyConfigStatus failed: " + qrsStatus1.statusToString());
                        return result;
                    }
                } else {
                    LOGGER.log(Level.WARNING, "setSingulationControl failed: " + qrsStatus.statusToString());
                    result = RFIDResults.RFID_COMM_SEND_ERROR;
                    logError(result, "setSingulationControl failed: " + qrsStatus.statusToString());
                    return result;
                }
            } finally {
                qcHelper.unLockApi();
            }
        } else {
            RFIDResults result = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            logError(result, "LOCK_ACQUIRE_FAILURE in SetSingulationControl");
            return result;
        }
    }



    @Override
    public RFIDResults SetStartTriggerSettings(int i, StartTrigger startTrigger) {
        if (qcHelper.lockApi()) {
            QRSStatus qrsStatus;
            RFIDResults result = RFIDResults.RFID_API_SUCCESS;
            logError(result, "");
            try {
                // A new trigger object is built for each call, so no earlier trigger settings
                // carry over. A trigger type other than immediate or periodic leaves the start
                // type at the object's initial value.
                QRSStartStopTriggers qrsStartStopTrigger = new QRSStartStopTriggers();
                if (startTrigger.getTriggerType() == START_TRIGGER_TYPE.START_TRIGGER_TYPE_IMMEDIATE) {
                    qrsStartStopTrigger.setStartTriggerType(0);
                } else if (startTrigger.getTriggerType() == START_TRIGGER_TYPE.START_TRIGGER_TYPE_PERIODIC) {
                    qrsStartStopTrigger.setStartTriggerType(1);
                    // Only the periodic type sends a period, taken from the trigger's Periodic
                    // settings.
                    qrsStartStopTrigger.setPeriod(startTrigger.Periodic.getPeriod());
                }
                // The UTC time field is set to the same fixed text for every trigger type.
                qrsStartStopTrigger.setUtctime("NOT APPLICABLE");
                qrsStatus = setTriggerParams(mQRSService, qrsStartStopTrigger);
                if (qrsStatus.getStatus() == 0) {
                    LOGGER.log(Level.INFO, "setStartTriggerParams success");
                    QRSAntennaID qrsAntennaID = new QRSAntennaID();
                    qrsAntennaID.setAntenna_id(0);
                    QRSStatus qrsStatus1 = applyConfig(mQRSService, qrsAntennaID, true);
                    if (qrsStatus1.getStatus() == 0) {
                        LOGGER.log(Level.INFO, "setStartTriggerParams applyConfig Status: " + qrsStatus1.getStatus());
                        result = (RFIDResults) this.getQcApiResult().computeIfAbsent("onConfigApplied", (f) -> {
                            return RFIDResults.RFID_API_COMMAND_TIMEOUT;
                        });
                        commandStatusMap.remove("onConfigApplied");
                        return result;
                    } else {
                        LOGGER.log(Level.WARNING, "setStartTriggerParams applyConfigStatus failed: " + qrsStatus1.getStatus());
                        result = RFIDResults.RFID_COMM_SEND_ERROR;
                        logError(result, "setStartTriggerParams applyConfigStatus failed: " + qrsStatus1.statusToString());
                        return result;
                    }
                } else {
                    LOGGER.log(Level.WARNING, "setStartTriggerParams failed: " + qrsStatus.getStatus());
                    result = RFIDResults.RFID_COMM_SEND_ERROR;
                    logError(result, "setStartTriggerParams failed: " + qrsStatus.getStatus());
                    return result;
                }
            } catch (Exception e) {
                RFIDResults errorResult = RFIDResults.RFID_COMM_SEND_ERROR;
                logError(errorResult, "IO Error occurred in setting starttrigger settings");
                return errorResult;
            } finally {
                qcHelper.unLockApi();
            }

        } else {
            RFIDResults result = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            logError(result, "LOCK_ACQUIRE_FAILURE in SetStartTriggerSettings");
            return result;
        }
    }

    /**
     * Static IP settings are reported as unsupported, and the argument is never read.
     */
    @Override
    public RFIDResults SetStaticIP(Network_IPConfig network_ipConfig) {
        RFIDResults results  = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(results,"Feature not supported");
        return results;
    }


}
