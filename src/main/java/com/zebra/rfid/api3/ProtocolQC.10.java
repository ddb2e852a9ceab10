/*
 * Implements the reader configuration getters of the protocol layer over an IQRSService
 * connection, turning QRS configuration objects into the API's own types. Each supported getter
 * takes the helper's API lock and calls fetchConfig with all five flags set. It then reads the
 * completion result stored under the onFetchConfig key and copies fields from the QRS objects (RF
 * config, capabilities, report parameters, singulation control, triggers) into the caller's
 * object. Region data comes from QCHelper as a JSON record that is parsed here, and getters the
 * device cannot serve return RFID_READER_FUNCTION_UNSUPPORTED without touching their arguments.
 */
package com.zebra.rfid.api3;
import com.qti.qrs.IQRSService;
import com.qti.qrs.QRSReaderCapabilities;
import com.qti.qrs.QRSRegionDomainBasedCapability;
import com.qti.qrs.QRSReportParams;
import com.qti.qrs.QRSSetReaderConfig;
import com.qti.qrs.QRSSingulationControl;
import com.qti.qrs.QRSStartStopTriggers;
import com.qti.qrs.QRSStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.stream.IntStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every supported getter returns RFID_API_LOCK_ACQUIRE_FAILURE at once when qcHelper.lockApi()
 * returns false, so two getters never run a fetch together through this helper.
 */
public class ProtocolQC extends ProtocolAbstract implements Runnable {
    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger(ProtocolQC.class.getSimpleName());
    /**
     * Supplies the API lock and the JSON region lookups; it has no initializer here, and every
     * supported getter dereferences it.
     */
    QCHelper qcHelper;
    /**
     * The getters read these QRS objects right after fetchConfig reports success, so they must
     * hold the fetched values; a null one causes a NullPointerException in the getter that reads
     * it.
     */
    QRSSetReaderConfig qrsRFConfig;
    QRSReaderCapabilities qrsReaderCaps;
    QRSReportParams qrsReportPrms;
    QRSSingulationControl qrsSingulationCtrl;
    QRSStartStopTriggers qrsStartStopTrgs;
    /**
     * Completion results keyed by callback name; each getter removes the onFetchConfig key here
     * after reading its result.
     */
    ConcurrentHashMap<String, RFIDResults> commandStatusMap = new ConcurrentHashMap<>();
    /**
     * Passed to every QCHelper region lookup.
     */
    private ReaderCapabilities readerCapabilities = new ReaderCapabilities();
    /**
     * Replaced by the caller's object near the end of GetRegulatoryConfig when a region is found.
     */
    private RegulatoryConfig regulatoryConfig = new RegulatoryConfig();
    /**
     * Handed unchanged to every fetchConfig call in these getters.
     */
    private IQRSService mQRSService = null;
    /**
     * ORed with the device duplicate-report flag in GetUniqueTagReport, so either one being set
     * reports ENABLE.
     */
    private boolean isUniqueTagReportEnabled = false;

    @Override
    public RFIDResults GetReaderPowerState(int i, READER_POWER_STATE[] power_states) {
        RFIDResults result = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(result, "Feature not supported");
        return result;
    }

    @Override
    public RFIDResults GetReaderStats(int i, short i1, ReaderStatistics readerStatistics) {
        RFIDResults result = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(result, "Feature not supported");
        return result;
    }

    @Override
    public RFIDResults GetRegionInfo(int antenna, RegionInfo regionInfo) {
        LOGGER.log(Level.INFO, "GetRegionInfo");
        RFIDResults regInfoResult = RFIDResults.RFID_API_SUCCESS;
        String jsonReg = qcHelper.fetchJsonRegFromCountry(regionInfo.m_sRegionCode, regionInfo.m_sName, readerCapabilities);

        if (jsonReg != null) {
            try {
                JSONObject jreg = new JSONObject(jsonReg);
                // Index and MCC are stored as strings in the record, so they are parsed to int
                // here, e.g. "5" becomes 5.
                regionInfo.m_index = Integer.parseInt(jreg.getString("Index"));
                regionInfo.m_sRegionCode = jreg.getString("Country");
                regionInfo.m_sName = jreg.getString("RegionName");
                regionInfo.standardName = jreg.getString("StandardName");
                regionInfo.m_bHoppingConfigurable = jreg.getBoolean("HoppingConfigurable");
                // Channel frequencies are extracted from the ChannelListWithPower array by
                // QCHelper.
                regionInfo.m_SupportedChannels = qcHelper.fetchChannelFreqList(jreg.getJSONArray("ChannelListWithPower"));
                regionInfo.m_mcc = Integer.parseInt(jreg.getString("MCC"));
            } catch (JSONException e) {
                // Fields assigned before the failing key keep their new values; only the result
                // reports the failure.
                regInfoResult = RFIDResults.RFID_CONFIG_GET_FAILED;
                logError(regInfoResult, "JSON Parsing error in GetRegionInfo");
            }
        }

        return regInfoResult;
    }


    @Override
    public RFIDResults GetRegionStandardList(int i, String s, ArrayList<CommunicationStandardInfo> arrayList) {
        RFIDResults result = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(result, "Feature not supported");
        return result;
    }
    @Override
    public RFIDResults GetRegulatoryConfig(int i, RegulatoryConfig regulatoryConfig) {
        LOGGER.log(Level.INFO, "GetRegulatoryConfig");
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;

        if (qcHelper.lockApi()) {
            QRSStatus status = new QRSStatus(17);

            status = fetchConfig(mQRSService, true, true, true, true, true);
            if (status.getStatus() == 0) {
                LOGGER.log(Level.INFO, "fetchConfig success");
                // A missing onFetchConfig entry is read as RFID_API_COMMAND_TIMEOUT;
                // computeIfAbsent also stores that value in the map it reads from.
                results = getQcApiResult().computeIfAbsent("onFetchConfig", a -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                commandStatusMap.remove("onFetchConfig");
            } else {
                LOGGER.log(Level.WARNING, "fetchConfig failed: " + status.getStatus());
                results = RFIDResults.RFID_COMM_SEND_ERROR;
                logError(RFIDResults.RFID_COMM_SEND_ERROR, "fetchConfig failed: " + status.getStatus());
            }
            // Needs both a successful fetch and an RF config to be present.
            if (results == RFIDResults.RFID_API_SUCCESS && qrsRFConfig != null) {
                // The RF config's domain table index selects the region capability, and its hop
                // table index selects that region's frequency list below.
                QRSRegionDomainBasedCapability region = qrsReaderCaps.getqRSRegulatoryConfig().getqRRegionDomainBasedCapability().get(qrsRFConfig.getReg_domain_tbl_index());
                // With no matching region the result stays RFID_API_SUCCESS and the caller's
                // config is not filled.
                if (region != null) {
                    List<Integer> freq_table = region.getSupported_freq_table().get(qrsRFConfig.getHop_table_index());
                    String[] countryMccDetail;
                    int countryOffset;
                    String country;
                    try {
                        // The "$" is escaped because String.split takes a regular expression.
                        countryMccDetail = API3TransportWrapper.getServiceConfig(String.valueOf(27)).split("\\$");
                        // a leading "DEFAULT" entry shifts the country field by one
                        countryOffset = countryMccDetail[0].equals("DEFAULT") ? 1 : 0;
                        country = countryMccDetail[countryOffset + 2];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        // An index error while reading the split config ends the method here with
                        // RFID_CONFIG_GET_FAILED.
                        results = RFIDResults.RFID_CONFIG_GET_FAILED;
                        logError(results, "region fetch failed due to invalid mcc config");
                        qcHelper.unLockApi();
                        return results;
                    }

                    // The country field sits at countryOffset + 2: "A$B$C" gives "C" at index 2,
                    // while "DEFAULT$A$B$C" gives "C" at index 3.
                    String jsonReg = qcHelper.fetchJsonRegFromMccDomainCountry(qrsRFConfig, country, readerCapabilities,qrsReaderCaps);
                    if(jsonReg!=null) {
                        try {
                            JSONObject jreg = new JSONObject(jsonReg);
                            // Only country and region name come from the JSON record; the power,
                            // channel and hopping fields are derived from the QRS objects below.
                            regulatoryConfig.setRegion(jreg.getString("Country"));
                            regulatoryConfig.setStandardName(jreg.getString("RegionName"));
                        } catch (JSONException e) {
                            results = RFIDResults.RFID_CONFIG_GET_FAILED;
                            logError(results, "JSON Parsing error in GetRegulatoryConfig");
                        }
                    }
                    else{
                        LOGGER.log(Level.WARNING, "No Regulatory record found for the MCC:" + qrsRFConfig.getMcc() );
                        // A missing record makes the result RFID_CONFIG_GET_FAILED, yet the power,
                        // channel and hopping fields below are still filled.
                        results = RFIDResults.RFID_CONFIG_GET_FAILED;
                        logError(results, "No Regulatory record found for the MCC:" + qrsRFConfig.getMcc());

                    }

                    // Power values from the helpers are divided by 10 before storing, e.g. 300
                    // becomes 30. The maximum also depends on the country, which keeps the
                    // caller's earlier value if the JSON lookup failed.
                    regulatoryConfig.setMaxTransmitPowerLevelValue(getMaxTxPower(region, qrsRFConfig, regulatoryConfig.getRegion()) / 10);
                    regulatoryConfig.setMinTransmitPowerLevelValue(getMinTxPower(region) / 10);
                    // Channel selection is allowed only when the region does not hop.
                    regulatoryConfig.setChannelSelectable(!region.isHopping_enabled());

                    List<Integer> channelIndex = qrsRFConfig.getChannel_index();
                    // A null channel list throws NullPointerException here instead of producing an
                    // empty list.
                    Objects.requireNonNull(channelIndex);
                    // Keeps table order: each table index listed in channel_index contributes its
                    // frequency as a string, e.g. table [902750, 903250, 903750] with indices [2,
                    // 0] gives ["902750", "903750"]; duplicate or out-of-range indices add
                    // nothing.
                    regulatoryConfig.setEnabledChannels(IntStream.range(0, freq_table.size())
                            .filter(x -> channelIndex.contains(x))
                            .mapToObj(x -> freq_table.get(x))
                            .map(y -> String.valueOf(y))
                            .toArray(String[]::new));
                    regulatoryConfig.setIsHoppingOn(!region.isHopping_enabled());
                    // From here the field and the caller share one object, so later changes by the
                    // caller are seen through the field.
                    this.regulatoryConfig = regulatoryConfig;
                }
            } else {
                // Reached when the fetch did not succeed or no RF config is held; both cases
                // report RFID_CONFIG_GET_FAILED, replacing an earlier RFID_COMM_SEND_ERROR or
                // timeout.
                LOGGER.log(Level.WARNING, "Region Domain Based Capability is NULL");
                results = RFIDResults.RFID_CONFIG_GET_FAILED;
                logError(results, "Region Domain Based Capability is NULL");
            }
            qcHelper.unLockApi();
        } else {
            // lockApi returned false, so nothing was fetched.
            results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            logError(results, "LOCK_ACQUIRE_FAILURE in GetRegulatoryConfig");
        }
        return results;
    }

    @Override
    public RFIDResults GetSingulationControl(int i, short i1, Antennas.SingulationControl singulationControl) {
        LOGGER.log(Level.INFO, "GetSingulationControl");
        RFIDResults singulationResult = RFIDResults.RFID_API_SUCCESS;
        if (qcHelper.lockApi()) {
            singulationResult = RFIDResults.RFID_API_SUCCESS;
            logError(singulationResult, "");
            try {
                QRSStatus status = fetchConfig(mQRSService, true, true, true, true, true);
                if (status.getStatus() == 0) {
                    LOGGER.log(Level.INFO, "GetSingulationConfig success");
                    singulationResult = getQcApiResult().computeIfAbsent("onFetchConfig", a -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                    commandStatusMap.remove("onFetchConfig");
                    if (singulationResult == RFIDResults.RFID_API_SUCCESS) {
                        // A null argument skips the copy but still returns the fetch result.
                        if (singulationControl != null) {
                            singulationControl.setSession(SESSION.GetSession((short) qrsSingulationCtrl.getSession()));
                            // Tag count and coverage time are narrowed to short, so values above
                            // 32767 do not arrive unchanged.
                            singulationControl.setTagPopulation((short) qrsSingulationCtrl.getTag_count());
                            singulationControl.setTagTransitTime((short) qrsSingulationCtrl.getTag_in_coverage_time_ms());
                            singulationControl.Action.setInventoryState(INVENTORY_STATE.GetInventoryState((short) qrsSingulationCtrl.getqRSTarget()));
                            // 0, 1 and 2 map to SL_ALL, deasserted and asserted; any other value
                            // leaves the SL flag as it was.
                            switch (qrsSingulationCtrl.getqRSSelSl()) {
                                case 0:
                                    singulationControl.Action.setSLFlag(SL_FLAG.SL_ALL);
                                    break;
                                case 1:
                                    singulationControl.Action.setSLFlag(SL_FLAG.SL_FLAG_DEASSERTED);
                                    break;
                                case 2:
                                    singulationControl.Action.setSLFlag(SL_FLAG.SL_FLAG_ASSERTED);
                                    break;
                            }
                        }
                    }

                } else {
                    LOGGER.log(Level.WARNING, "GetSingulationConfig failed: " + status.getStatus());
                    singulationResult = RFIDResults.RFID_COMM_SEND_ERROR;
                    logError(RFIDResults.RFID_COMM_SEND_ERROR, "GetSingulationConfig failed: " + status.getStatus());
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception occurred in fetching singulation: " + e.getMessage());
                singulationResult = RFIDResults.RFID_COMM_SEND_ERROR;
                logError(RFIDResults.RFID_COMM_SEND_ERROR, "Exception occurred in fetching singulation");
            } finally {
                qcHelper.unLockApi();
            }
        } else {
            singulationResult = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            logError(singulationResult, "LOCK_ACQUIRE_FAILURE in GetSingulationControl");
        }
        return singulationResult;
    }

    @Override
    public RFIDResults GetStartTriggerSettings(int i, StartTrigger startTrigger) {

        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        if (qcHelper.lockApi()) {
            results = RFIDResults.RFID_API_SUCCESS;
            logError(results, "");
            try {
                QRSStatus status = fetchConfig(mQRSService, true, true, true, true, true);
                if (status.getStatus() == 0) {
                    LOGGER.log(Level.INFO, "GetStartTriggerSettings success");
                    results = getQcApiResult().computeIfAbsent("onFetchConfig", a -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                    commandStatusMap.remove("onFetchConfig");

                    if (results == RFIDResults.RFID_API_SUCCESS) {
                        if (qrsStartStopTrgs.getStartTriggerType() == 0) {
                            startTrigger.setTriggerType(START_TRIGGER_TYPE.START_TRIGGER_TYPE_IMMEDIATE);
                        } else if (qrsStartStopTrgs.getStartTriggerType() == 1) {
                            startTrigger.setTriggerType(START_TRIGGER_TYPE.START_TRIGGER_TYPE_PERIODIC);
                            startTrigger.Periodic.setPeriod((int) qrsStartStopTrgs.getPeriod());
                        }
                    }
                } else {
                    LOGGER.log(Level.WARNING, "GetStartTriggerSettings failed: " + status.getStatus());
                    results = RFIDResults.RFID_COMM_SEND_ERROR;
                    logError(RFIDResults.RFID_COMM_SEND_ERROR, "GetStartTriggerSettings failed: " + status.getStatus());
                }
            } catch (Exception e) {
                // A null startTrigger or a fetch exception ends up here; the exception itself is
                // not logged.
                results = RFIDResults.RFID_COMM_SEND_ERROR;
                logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in fetching starttrigger settings");
            } finally {
                qcHelper.unLockApi();
            }
        } else {
            results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            logError(results, "LOCK_ACQUIRE_FAILURE in GetStartTriggerSettings");
        }
        return results;
    }
    @Override
    public RFIDResults GetStatus(String s, Object o) {
// Not supported
        RFIDResults result = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(result, "Feature not supported");
        return result;
    }

    @Override
    public RFIDResults GetStopTriggerSettings(int i, StopTrigger stopTrigger) {
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        if (qcHelper.lockApi()) {
            results = RFIDResults.RFID_API_SUCCESS;
            logError(results, "");
            try {
                QRSStatus status = fetchConfig(mQRSService, true, true, true, true, true);
                if (status.getStatus() == 0) {
                    LOGGER.log(Level.INFO, "GetStopTriggerSettings success");
                    results = getQcApiResult().computeIfAbsent("onFetchConfig", a -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                    commandStatusMap.remove("onFetchConfig");

                    if (results == RFIDResults.RFID_API_SUCCESS) {
                        if (qrsStartStopTrgs.getStopTriggerType() == 2) {
                            stopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_IMMEDIATE);
                        } else if (qrsStartStopTrgs.getStopTriggerType() == 3) {
                            stopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_DURATION);
                            stopTrigger.setDurationMilliSeconds((int) qrsStartStopTrgs.getTimeout());
                        } else if (qrsStartStopTrgs.getStopTriggerType() == 4) {
                            // Sub-code 0 gives tag observation and 2 gives N attempts, both with
                            // the shared timeout; any other sub-code falls back to immediate. E.g.
                            // type 4, sub-code 2, 5 attempts and timeout 1000 set N=5 and timeout
                            // 1000.
                            if (qrsStartStopTrgs.getTagFoundtrigger() == 0) {
                                stopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_TAG_OBSERVATION_WITH_TIMEOUT);
                                // Counts are narrowed to short, so they arrive unchanged only
                                // within 0..32767.
                                stopTrigger.TagObservation.setN((short) qrsStartStopTrgs.getNumber_of_tags());
                                stopTrigger.TagObservation.setTimeout((int) qrsStartStopTrgs.getTimeout());
                            } else if (qrsStartStopTrgs.getTagFoundtrigger() == 2) {
                                stopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_N_ATTEMPTS_WITH_TIMEOUT);
                                stopTrigger.NumAttempts.setN((short) qrsStartStopTrgs.getNum_of_attempts());
                                stopTrigger.NumAttempts.setTimeout((int) qrsStartStopTrgs.getTimeout());
                            } else {
                                stopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_IMMEDIATE);
                            }
                        } else {
                            stopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_IMMEDIATE);
                        }
                    } else {
                        // A timeout or other non-success result only logs RFID_COMM_SEND_ERROR;
                        // the fetched result itself is returned.
                        logError(RFIDResults.RFID_COMM_SEND_ERROR, "fetchConfig failed");
                    }
                } else {
                    LOGGER.log(Level.WARNING, "GetStopTriggerSettings failed: " + status.getStatus());
                    results = RFIDResults.RFID_COMM_SEND_ERROR;
                    logError(RFIDResults.RFID_COMM_SEND_ERROR, "GetStopTriggerSettings failed: " + status.getStatus());
                }
            } catch (Exception e) {
                results = RFIDResults.RFID_COMM_SEND_ERROR;
                logError(RFIDResults.RFID_COMM_SEND_ERROR, "Error occurred in fetching stoptrigger settings");
            } finally {
                qcHelper.unLockApi();
            }
        } else {
            results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            logError(results, "LOCK_ACQUIRE_FAILURE in GetStopTriggerSettings");
        }
        return results;
    }

    @Override
    public RFIDResults GetSupportedRegionList(int i, ArrayList<String> arrayList) {
        // Not supported
        RFIDResults result = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(result, "Feature not supported");
        return result;
    }

    @Override
    public RFIDResults GetSystemInfo(int antenna, SystemInfo systemInfo) {
        // Not supported
        RFIDResults rfidResults = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(rfidResults, "Feature not supported");
        return rfidResults;
    }
    @Override
    public RFIDResults GetTagStorageSettings(TagStorageSettings tss) {

        // The initial RFID_COMM_SEND_ERROR is always replaced, since both lock branches assign a
        // result.
        RFIDResults results = RFIDResults.RFID_COMM_SEND_ERROR;
            if (qcHelper.lockApi()) {
                results = RFIDResults.RFID_API_SUCCESS;
                logError(results, "");
                try {
                    QRSStatus status = fetchConfig(mQRSService, true, true, true, true, true);
                    if (status.getStatus() == 0) {
                        LOGGER.log(Level.INFO, "fetchConfig success");
                        results = getQcApiResult().computeIfAbsent("onFetchConfig", a -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                        commandStatusMap.remove("onFetchConfig");


                        if (results == RFIDResults.RFID_API_SUCCESS) {
                            ArrayList<TAG_FIELD> tagFields = new ArrayList<>();
                            if (qrsReportPrms.isEnable_tag_found_count()) {
                                tagFields.add(TAG_FIELD.TAG_SEEN_COUNT);
                            }
                            if (qrsReportPrms.isEnable_first_found_time_stamp()) {
                                tagFields.add(TAG_FIELD.FIRST_SEEN_TIME_STAMP);
                            }
                            if (qrsReportPrms.isEnable_last_found_time_stamp()) {
                                tagFields.add(TAG_FIELD.LAST_SEEN_TIME_STAMP);
                            }
                            if (qrsReportPrms.isEnable_pc()) {
                                tagFields.add(TAG_FIELD.PC);
                            }
                            if (qrsReportPrms.isEnable_peak_rssi()) {
                                tagFields.add(TAG_FIELD.PEAK_RSSI);
                            }
                            if (qrsReportPrms.isEnable_crc()) {
                                tagFields.add(TAG_FIELD.CRC);
                            }
                            if (qrsReportPrms.isEnable_xpc()) {
                                tagFields.add(TAG_FIELD.XPC);
                            }
                            // Replaces whatever field list tss held before.
                            tss.setTagFields(tagFields.toArray(new TAG_FIELD[tagFields.size()]));
                        }
                    } else {
                        LOGGER.log(Level.WARNING, "fetchConfig failed: " + status.getStatus());
                        logError(RFIDResults.RFID_COMM_SEND_ERROR, "fetchConfig failed: " + status.getStatus());
                        results = RFIDResults.RFID_COMM_SEND_ERROR;
                    }
                } finally {
                    qcHelper.unLockApi();
                }
            } else {
                results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
                logError(results, "LOCK_ACQUIRE_FAILURE in GetTagStorageSettings");
            }

        return results;
    }
    @Override
    public RFIDResults GetTimeZoneList(int i, String[] strings, int[] ints) {
        // Not supported
        RFIDResults result = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(result, "Feature not supported");
        return result;
    }

    @Override
    public RFIDResults GetTriggerStatus() {
        RFIDResults rfidResults = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(rfidResults, "Feature not supported");
        return rfidResults;
    }

    @Override
    public RFIDResults GetUniqueTagReport(int i, UNIQUE_TAG_REPORT_SETTING[] uniqueTagReportSetting) {
        LOGGER.log(Level.INFO, "GetUniqueTagReport");
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        if (qcHelper.lockApi()) {
            try {
                QRSStatus status = fetchConfig(mQRSService, true, true, true, true, true);
                if (status.getStatus() == 0) {
                    LOGGER.log(Level.INFO, "GetUniqueTagReport success");
                    results = getQcApiResult().computeIfAbsent("onFetchConfig", a -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                    commandStatusMap.remove("onFetchConfig");
                    if (results == RFIDResults.RFID_API_SUCCESS) {
                        if (qrsReportPrms.isEnable_dup() || isUniqueTagReportEnabled) {
                            uniqueTagReportSetting[0] = UNIQUE_TAG_REPORT_SETTING.ENABLE;
                        } else {
                            uniqueTagReportSetting[0] = UNIQUE_TAG_REPORT_SETTING.DISABLE;
                        }
                    }
                    // Logged on every completed fetch, including timeouts.
                    LOGGER.log(Level.INFO, "GetUniqueTagReport result : " + results);
                } else {
                    LOGGER.log(Level.WARNING, "GetUniqueTagReport failed: " + status.getStatus());
                    results = RFIDResults.RFID_COMM_SEND_ERROR;
                    logError(RFIDResults.RFID_COMM_SEND_ERROR, "GetUniqueTagReport failed: " + status.getStatus());
                }
            } catch (Exception e) {
                // Unlike the other getters this handler does not call logError, so the failure is
                // only written to LOGGER.
                LOGGER.log(Level.WARNING, "Error occurred in fetching uniqueReport settings", e);
                LOGGER.log(Level.INFO, e.getMessage());
                results = RFIDResults.RFID_COMM_SEND_ERROR;
            } finally {
                qcHelper.unLockApi();
            }
        } else {
            results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            logError(results, "LOCK_ACQUIRE_FAILURE in GetUniqueTagReport");
        }
        return results;
    }
}
