/*
 * Drives an RFID reader through the QRS service to serve the API3 protocol calls: it starts
 * inventory and single-tag search, writes antenna power and RF mode settings, toggles one service
 * setting and runs a factory reset, while every other call records and returns
 * RFID_READER_FUNCTION_UNSUPPORTED. Each method that talks to the reader takes the qcHelper API
 * lock first and releases it in a finally block, so reader commands never overlap. A command
 * returns a QRSStatus whose value 0 only means it was accepted. The real outcome is then read from
 * a result keyed by callback name ("onScanStarted", "onConfigApplied", "onSearchStarted"), and
 * that entry is removed afterwards. Settings staged with setPreFilter, setSingulationControl or
 * setRFConfig are always followed by applyConfig, and that must succeed before a search starts.
 */
package com.zebra.rfid.api3;
import android.text.TextUtils;
import com.qti.qrs.IQRSService;
import com.qti.qrs.QRSAntennaID;
import com.qti.qrs.QRSPhyModeTable;
import com.qti.qrs.QRSPreFilterParam;
import com.qti.qrs.QRSReaderCapabilities;
import com.qti.qrs.QRSRegionDomainBasedCapability;
import com.qti.qrs.QRSSetReaderConfig;
import com.qti.qrs.QRSSingulationControl;
import com.qti.qrs.QRSStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

public class ProtocolQC extends ProtocolAbstract implements Runnable {
    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("ProtocolQC");
    /**
     * Cleared at the start of every tag-locate request.
     */
    private boolean accessSeqInProgress;
    QCHelper qcHelper;
    /**
     * SetAntennaConfig edits this object in place, so each antenna write starts from the values
     * sent by the previous one.
     */
    QRSSetReaderConfig qrsRFConfig;
    /**
     * Cleared to null when the transport reports an empty or null message.
     */
    private ERROR_INFO errorInfo = null;
    /**
     * Keyed by callback name; each method removes the entry it read, so a later command of the
     * same kind does not pick up an earlier result.
     */
    ConcurrentHashMap<String, RFIDResults> commandStatusMap = new ConcurrentHashMap<>();
    /**
     * Supplies the region domain capabilities and phy mode tables that SetAntennaConfig validates
     * against; if it is missing, the resulting exception ends that call as RFID_COMM_SEND_ERROR.
     */
    QRSReaderCapabilities qrsReaderCaps;

    /**
     * Becomes INVENTORY_OPERATION_IN_PROGRESS only when a scan start is confirmed, and is reset to
     * IDLE when a scan is rejected or a search fails.
     */
    READER_STATE m_ReaderState = READER_STATE.IDLE;

    private IQRSService mQRSService = null;
    private IReaders mReaders = IReaders.getInstance();
    @Override
    public RFIDResults PerformInventory(int transportId, PostFilter postFilter, AntennaInfo antennaInfo, TriggerInfo triggerInfo)
    {
        // Returned when startScan rejects the command; a lock failure returns before this value is
        // used.
        RFIDResults results = RFIDResults.RFID_COMM_SEND_ERROR;
        // Locking api until response from device
        if (!qcHelper.lockApi()) {
            results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            String msg = "LOCK_ACQUIRE_FAILURE in PerformInventory";
            logError(results, msg);
            return results;
        }
        try {

            QRSAntennaID antennaIds = new QRSAntennaID();
            // Every command built in this class targets antenna id 0.
            antennaIds.setAntenna_id(0);
            com.qti.qrs.QRSStatus qrsStatus = new QRSStatus(17);

            qrsStatus = startScan(mQRSService, antennaIds);
            // A status of 0 only means the scan command was accepted; whether it started is
            // decided by the stored callback result below.
            if (qrsStatus.getStatus() == 0) {
                LOGGER.log(Level.INFO, "startScan success");
                // If no result is stored under the key, computeIfAbsent stores and returns
                // RFID_API_COMMAND_TIMEOUT, so a missing callback reads as a timeout.
                RFIDResults status = getQcApiResult().computeIfAbsent("onScanStarted", (key) -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                // removing onScanStarted from hashmap after getting response
                commandStatusMap.remove("onScanStarted");

                // A non-success result is returned as is and leaves m_ReaderState unchanged.
                if (status == RFIDResults.RFID_API_SUCCESS) {
                    m_ReaderState = READER_STATE.INVENTORY_OPERATION_IN_PROGRESS;
                    // Notify the API layer that inventory is running
                    API3TransportWrapper.performReaderAction(5);
                }

                return status;
            } else {
                String message = "startScan failed: "+ qrsStatus.statusToString();
                LOGGER.log(Level.WARNING, message);
                logError(results, message);
                // A rejected scan returns RFID_COMM_SEND_ERROR and forces the state back to IDLE.
                m_ReaderState = READER_STATE.IDLE;
            }
        } finally {
            // Runs on every path, including the early return of the callback result, so the lock
            // is always released once it has been acquired.
            qcHelper.unLockApi();
        }
        return results;
    }

    @Override
    public RFIDResults PerformTagLocationing(int i, String tagPattern, String mask, AntennaInfo antennaInfo) {
        LOGGER.log(Level.INFO, "PerformTagLocationing");
        // This value is only returned for a rejected pre-filter or a lock failure; every other
        // path returns from inside the try block.
        RFIDResults status = RFIDResults.RFID_API_SUCCESS;
        QRSAntennaID antennaIds = new QRSAntennaID();
        antennaIds.setAntenna_id(0);

        if(qcHelper.lockApi()) {
            try {
                accessSeqInProgress = false;
                // A null pattern returns RFID_API_PARAM_ERROR before anything is sent; the finally
                // block still releases the lock.
                if (tagPattern == null)
                {
                    return RFIDResults.RFID_API_PARAM_ERROR;
                }
                // Locale.US keeps the upper-casing independent of the device language.
                String tagtemp = tagPattern.trim().toUpperCase(Locale.US);
                ArrayList <QRSPreFilterParam> preFilterParams = new ArrayList<>();
                QRSPreFilterParam preFilter = new QRSPreFilterParam();
                preFilter.setTagMaskToCompare(qcHelper.convertStringToList(tagtemp));
                // Each pattern character counts as four bits, so a trimmed pattern of 8 characters
                // gives a 32-bit compare mask.
                preFilter.setTagMaskToCompareBitCount(tagtemp.length()*4);
                preFilter.setqRSMemoryBank(qcHelper.MemoryMatch("MEMORY_BANK_EPC"));
                preFilter.setMsbPtr(32);
                preFilter.setTarget(4);
                preFilter.setAction(0);
                preFilterParams.add(preFilter);
                // The steps run in a fixed order (pre-filter, singulation control, applyConfig,
                // startSearchTag), and each one runs only if the one before it succeeded.
                com.qti.qrs.QRSStatus qrsStatus = setPreFilter(mQRSService, preFilterParams);
                if (qrsStatus.getStatus() == 0) {
                    LOGGER.log(Level.INFO, "AddPreFilter for start search success");
                    // The singulation settings are fixed here; they do not depend on any argument.
                    QRSSingulationControl singulationControl = new QRSSingulationControl();
                    singulationControl.setSession(0);
                    singulationControl.setqRSTarget(0);
                    singulationControl.setqRSSelSl(0);
                    singulationControl.setTag_count(30);
                    qrsStatus = new QRSStatus(17);
                    qrsStatus = setSingulationControl(mQRSService, singulationControl);
                    if (qrsStatus.getStatus() != 0) {
                        LOGGER.log(Level.WARNING, " setSingulationControl for start search failed: " + qrsStatus.getStatus());
                        return RFIDResults.RFID_COMM_SEND_ERROR;
                    } else {
                        LOGGER.log(Level.INFO, "setSingulationControl for start search success");
                        // The staged pre-filter and singulation settings are committed with
                        // applyConfig, and the "onConfigApplied" result must be success before the
                        // search is started.
                        qrsStatus = applyConfig(mQRSService, antennaIds, true);
                        if (qrsStatus.getStatus() == 0) {
                            LOGGER.log(Level.INFO, "Adding PreFilter for start search successfully applied");
                            RFIDResults result = getQcApiResult().computeIfAbsent("onConfigApplied", (key) -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                            // removing onConfigApplied from hashmap after getting response
                            commandStatusMap.remove("onConfigApplied");

                            if (result == RFIDResults.RFID_API_SUCCESS) {
                                LOGGER.log(Level.INFO, "Adding PreFilter for start search success");
                                qrsStatus = startSearchTag(mQRSService, antennaIds);
                                if (qrsStatus.getStatus() == 0) {
                                    LOGGER.log(Level.INFO, "Start search is successful");
                                    RFIDResults result1 = getQcApiResult().computeIfAbsent("onSearchStarted", (key) -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                                    // removing onSearchStarted from hashmap after getting response
                                    commandStatusMap.remove("onSearchStarted");
                                    // The shared flag is set as soon as startSearchTag is
                                    // accepted, before result1 is checked, so it is also set when
                                    // the search callback reports failure.
                                    QCHelper.singleTagLocateInprogress = Boolean.TRUE;
                                    // On success m_ReaderState is not changed here; only a failed
                                    // result touches it.
                                    if (result1 == RFIDResults.RFID_API_SUCCESS) {
                                        LOGGER.log(Level.INFO, "Start search is successful");
                                        // Notify the API layer that the search is running
                                        API3TransportWrapper.performReaderAction(5);
                                    } else {
                                        LOGGER.log(Level.WARNING, "Start search has failed: " + result1);
                                        logError(result1, "Start search has failed: " + result1);
                                        m_ReaderState = READER_STATE.IDLE;
                                    }
                                    return result1;
                                } else {
                                    LOGGER.log(Level.WARNING, "Start search has failed: "
                                            + qrsStatus.statusToString());
                                    // A rejected search command returns RFID_COMM_SEND_ERROR and
                                    // leaves m_ReaderState unchanged.
                                    RFIDResults result1 = RFIDResults.RFID_COMM_SEND_ERROR;
                                    logError(result1, "Start search has failed: "
                                            + qrsStatus.statusToString());
                                    return result1;
                                }
                            }
                            else {
                                LOGGER.log(Level.WARNING, "Adding PreFilter for start search failed: " + result);
                                logError(result, "Adding PreFilter for start search failed: " + result);
                                return result;
                            }
                        } else {
                            LOGGER.log(Level.WARNING, "Adding PreFilter for start search failed: " + qrsStatus.statusToString());
                            RFIDResults result = RFIDResults.RFID_COMM_SEND_ERROR;
                            logError(result, "Adding PreFilter for start search failed: " + qrsStatus.statusToString());
                            return result;
                        }
                    }
                } else {
                    LOGGER.log(Level.WARNING, "AddPreFilter for start search failed: " + qrsStatus.getStatus());
                    // A rejected pre-filter falls through to the final return after the finally
                    // block unlocks.
                    status = RFIDResults.RFID_COMM_SEND_ERROR;
                    logError(status, "AddPreFilter for start search failed: " + qrsStatus.getStatus());
                }
            } finally {
                qcHelper.unLockApi();
            }
        } else {
            // The lock was not acquired, so nothing is sent and there is nothing to release.
            status = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            String errorMessage = "LOCK_ACQUIRE_FAILURE in PerformTagLocationing";
            logError(status, errorMessage);
        }
        return status;
    }

    // Get/Set Methods
    // Regulatory related
    @Override
    public RFIDResults SetActiveRegion(String region, String standard) {
        LOGGER.log(Level.INFO, "SetActiveRegion");
        // Takes no lock itself; it wraps the two strings in a RegulatoryConfig and passes 1 as the
        // first argument of SetRegulatoryConfig.
        RegulatoryConfig regulatoryConfig = new RegulatoryConfig();
        regulatoryConfig.setRegion(region);
        regulatoryConfig.setStandardName(standard);
        return SetRegulatoryConfig(1, regulatoryConfig);
    }

    @Override
    public RFIDResults SetAntennaConfig(int i, short antennaId, Antennas.Config antennaConfig, Antennas.AntennaRfConfig antennaRfConfig, Antennas.RFMode rfMode)
    {
        LOGGER.log(Level.INFO, "SetAntennaConfig");
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        if (qcHelper.lockApi()) {
            // Records RFID_API_SUCCESS with an empty message before any work starts.
            logError(results, "");
            try {
                // This is the same object as qrsRFConfig, not a copy, so every change below also
                // changes the shared field.
                QRSSetReaderConfig antennaSetReaderConfig = qrsRFConfig;
                // The setting is split on '$'. A leading "DEFAULT" token shifts the index by one,
                // so both "DEFAULT$a$b$c" and "a$b$c" pass "c" to getMaxTxPower.
                String maxValueSP = API3TransportWrapper.getServiceConfig(String.valueOf(27));
                String[] splitString = maxValueSP.split("\\$");
                int index = 0;
                if (splitString[0].equals("DEFAULT")) {
                    index++;
                }
                // The power limit always uses the first region domain capability, while the phy
                // mode checks below use the entry at reg_domain_tbl_index.
                int maxTxPower = getMaxTxPower((QRSRegionDomainBasedCapability) (qrsReaderCaps.getqRSRegulatoryConfig()).getqRRegionDomainBasedCapability().get(0), this.qrsRFConfig, splitString[index+2]);

                // Only one of the three arguments is applied, in this order of precedence:
                // antennaConfig, then antennaRfConfig, then rfMode.
                if (antennaConfig != null) {
                    int transmitIndex = antennaConfig.getTransmitPowerIndex();
                    // Integer division sets the ceiling: a maxTxPower of 300 allows indices up to
                    // 30, and index 27 is written as tx power 270.
                    if(transmitIndex > maxTxPower / 10)
                        return RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;
                    antennaSetReaderConfig.setTx_power(transmitIndex * 10);
                }
                else if (antennaRfConfig != null) {
                    int transmitIndex = antennaRfConfig.getTransmitPowerIndex();
                    if(transmitIndex > maxTxPower / 10)
                        return RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;
                    antennaSetReaderConfig.setTx_power(transmitIndex * 10);

                    int phyModeTblM = antennaRfConfig.getrfModeTableIndex();
                    // The requested table index is compared numerically against the supported phy
                    // mode mask value; anything larger returns RFID_API_PARAM_OUT_OF_RANGE.
                    if (phyModeTblM > (((QRSRegionDomainBasedCapability) (qrsReaderCaps.getqRSRegulatoryConfig()).getqRRegionDomainBasedCapability().get(qrsRFConfig.getReg_domain_tbl_index()))).getSupported_phy_mode_tbl_msk())
                        return RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;
                    // The index that is written comes from the mask alone; the requested table
                    // index only gates the range check above.
                    int phyModeIndex = getPhyModeTableIdx(((QRSRegionDomainBasedCapability) (qrsReaderCaps.getqRSRegulatoryConfig()).getqRRegionDomainBasedCapability().get(qrsRFConfig.getReg_domain_tbl_index()))
                            .getSupported_phy_mode_tbl_msk());
                    antennaSetReaderConfig.setPhy_mode_index(phyModeIndex);

                    // Whether or not the request matches, the tari written always equals the
                    // largest tari in the chosen phy mode table. For taris 12500 and 25000, a
                    // request of 12500 still writes 25000.
                    int tari = (int) Collections.max(((QRSPhyModeTable) qrsReaderCaps.getqRSRegulatoryConfig()
                            .getqRSPhyModeTable().get(phyModeIndex)).getTari());
                    if(antennaRfConfig.getTari() == tari) {
                        antennaSetReaderConfig.setTari((int) antennaRfConfig.getTari());
                    }
                    else
                        antennaSetReaderConfig.setTari(tari);
                }
                else if (rfMode != null) {
                    int phyModeTblM = rfMode.getTableIndex();
                    if (phyModeTblM > (((QRSRegionDomainBasedCapability) (qrsReaderCaps.getqRSRegulatoryConfig()).getqRRegionDomainBasedCapability().get(qrsRFConfig.getReg_domain_tbl_index()))).getSupported_phy_mode_tbl_msk())
                        return RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;
                    int phyModeIndex = getPhyModeTableIdx(((QRSRegionDomainBasedCapability) (qrsReaderCaps.getqRSRegulatoryConfig()).getqRRegionDomainBasedCapability().get(qrsRFConfig.getReg_domain_tbl_index()))
                            .getSupported_phy_mode_tbl_msk());
                    antennaSetReaderConfig.setPhy_mode_index(phyModeIndex);

                    int tari = (int) Collections.max(((QRSPhyModeTable) qrsReaderCaps.getqRSRegulatoryConfig()
                            .getqRSPhyModeTable().get(phyModeIndex)).getTari());
                    if(rfMode.getTari() == tari) {
                        antennaSetReaderConfig.setTari(rfMode.getTari());
                    }
                    else
                        antennaSetReaderConfig.setTari(tari);
                }
                // If none of the three arguments is given, the current qrsRFConfig is sent
                // unchanged.
                QRSStatus status = setRFConfig(mQRSService, antennaSetReaderConfig);
                if (status.getStatus() == 0) {
                    LOGGER.log(Level.INFO, "setAntennaConfig success");
                    QRSAntennaID qrsAntennaID = new QRSAntennaID();
                    qrsAntennaID.setAntenna_id(0);
                    status = applyConfig(mQRSService, qrsAntennaID, true);
                    if (status.getStatus() == 0) {
                        LOGGER.log(Level.INFO, "applyConfig Status: "+ status.getStatus());
                        // The callback result of applyConfig becomes the method result, with a
                        // missing result read as a timeout.
                        results = getQcApiResult().computeIfAbsent("onConfigApplied", (key) -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                        commandStatusMap.remove("onConfigApplied");
                        return results;
                    } else {
                        LOGGER.log(Level.WARNING, "applyConfigStatus failed: " + status.getStatus());
                        results = RFIDResults.RFID_COMM_SEND_ERROR;
                        logError(results, "applyConfigStatus failed: " + status.statusToString());
                        return results;
                    }
                } else {
                    LOGGER.log(Level.WARNING, " setAntennaConfig failed: " + status.getStatus());
                    results = RFIDResults.RFID_COMM_SEND_ERROR;
                    logError(results, "setAntennaConfig failed: " + status.statusToString());
                }
            }
            catch (Exception ex) {
                qcHelper.unLockApi();
                results = RFIDResults.RFID_COMM_SEND_ERROR;
                logError(results, "Error occurred in sending antennaconfiguration command");
                return results;
            }
            finally {
                qcHelper.unLockApi();

            }
        } else {
            results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            String msg = "LOCK_ACQUIRE_FAILURE in SetAntennaConfig";
            logError(results, msg);
        }
        return results;
    }

    @Override
    public RFIDResults SetAttribute(int transportID, SetAttribute setAttribute) {
        // Takes no lock and ignores transportID; a value that is not an integer throws
        // NumberFormatException out of this method.
        int attId = Integer.parseInt(setAttribute.getAttvalue());
        // Only the value 0 writes "ON" to service setting 6; any other integer writes "OFF".
        if (attId == 0) {
            API3TransportWrapper.setServiceConfig(String.valueOf(6), "ON");
        } else {
            API3TransportWrapper.setServiceConfig(String.valueOf(6), "OFF");
        }
        return RFIDResults.RFID_API_SUCCESS;
    }

    @Override
    public RFIDResults SetActiveProfile(int i, String profileName) {
        // Unsupported calls like this one send nothing to the reader. They only record the error
        // through logError and return RFID_READER_FUNCTION_UNSUPPORTED.
        RFIDResults result = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(result, "Feature not supported");
        return result;
    }

    @Override
    public RFIDResults GetUpdateStatus(int i, UpdateStatus updateStatus) {
        RFIDResults result = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(result, "Feature not supported");
        return result;
    }

    @Override
    public RFIDResults GetWifiScanData(int i, WifiScanData wifiScanData) {
        RFIDResults result = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(result, "Feature not supported");
        return result;
    }

    @Override
    public RFIDResults ImportProfileFromReader(int i, String profileFilePath, String fileName) {
        RFIDResults result = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(result, "Feature not supported");
        return result;
    }

    @Override
    public RFIDResults InitializeAccessSequence(int i) {
        RFIDResults result = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(result, "Feature not supported");
        return result;
    }

    @Override
    public int InstallUserApp(int i, String fileNameWithPath) {
        // This interface method returns an int, so the unsupported result is returned as its
        // numeric value.
        RFIDResults result = RFIDResults. RFID_READER_FUNCTION_UNSUPPORTED;
        logError(result, "Feature not supported");
        return result.getValue();
    }

    @Override
    public void LogErrorFromTransport(String errorMsg) {
        // TextUtils.isEmpty is true for both null and "", and in either case the stored error is
        // cleared instead of recorded.
        if (!TextUtils.isEmpty(errorMsg)) {
            RFIDResults result = RFIDResults.RFID_COMM_OPEN_ERROR;
            logError(result, errorMsg);
        } else {
            errorInfo = null;
        }
    }

    @Override
    public RFIDResults Login(int nAntennas[], LoginInfo loginInfo, READER_TYPE readerType) {
        RFIDResults result = RFIDResults. RFID_READER_FUNCTION_UNSUPPORTED;
        logError(result, "Feature not supported");
        return result;
    }

    @Override
    public RFIDResults Logout(int i) {
        RFIDResults result = RFIDResults. RFID_READER_FUNCTION_UNSUPPORTED;
        logError(result, "Feature not supported");
        return result;
    }

    @Override
    public Object ParseData(String s) {
        RFIDResults result = RFIDResults. RFID_READER_FUNCTION_UNSUPPORTED;
        logError(result, "Feature not supported");
        // The unsupported result is returned as an Object, so callers must check its type before
        // treating it as parsed data.
        return result;
    }

    @Override
    public RFIDResults PerformBrandCheck(int i, String s, int i1) {
        RFIDResults result = RFIDResults. RFID_READER_FUNCTION_UNSUPPORTED;
        logError(result, "Feature not supported");
        return result;
    }

    @Override
    public RFIDResults PerformMultiTagLocationing(int i, TagPatternBase[] tagPatterns, MultiLocateParams multiLocateParams, AntennaInfo antennaInfo) {
        RFIDResults result = RFIDResults. RFID_READER_FUNCTION_UNSUPPORTED;
        logError(result, "Feature not supported");
        return result;

    }

    @Override
    public RFIDResults PurgeTags(int i) {
        RFIDResults result = RFIDResults. RFID_READER_FUNCTION_UNSUPPORTED;
        logError(result, "Feature not supported");
        return result;
    }

    @Override
    public int RegisterEventNotification(int i, RFID_EVENT_TYPE event_type, int i1) {
        LOGGER.log(Level.INFO, "RegisterEventNotification ");
        RFIDResults v3NotificationType = RFIDResults.RFID_API_PARAM_ERROR;
        // Nothing is registered with the reader here; the event type is only checked against the
        // accepted values, and the other arguments are unused.
        switch (event_type.getValue()) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 12:
            case 17:
            case 18:
                v3NotificationType = RFIDResults.RFID_API_SUCCESS;
                break;
            default:
                LOGGER.log(Level.WARNING, "RegisterEventNotification: Unsupported event type " + event_type);
                // Unaccepted event types return the numeric value of RFID_API_PARAM_ERROR.
                return RFIDResults.RFID_API_PARAM_ERROR.getValue();
        }
        return v3NotificationType.getValue();
    }

    @Override
    public RFIDResults Reset(int i) {
        RFIDResults result = RFIDResults. RFID_READER_FUNCTION_UNSUPPORTED;
        logError(result, "Feature not supported");
        return result;
    }

    @Override
    public RFIDResults ResetConfigToFactoryDefaults(int transportId) {
        LOGGER.log(Level.INFO, "ResetConfigToFactoryDefaults");
        if (qcHelper.lockApi()) {
            try {
                // Without a connected service the call returns RFID_COMM_OPEN_ERROR and no reset
                // is attempted.
                if (qcHelper == null || mQRSService == null) {
                    RFIDResults results = RFIDResults.RFID_COMM_OPEN_ERROR;
                    logError(results, "ResetConfigToFactoryDefaults failed: reader transport/service is not connected");
                    return results;
                } else {
                    // The order is fixed: reset the transport, report the device as detached,
                    // wait, then attach it again.
                    API3TransportWrapper.reset();
                    mReaders.QCDeviceDetached("QC");
                    // The caller's thread sleeps a fixed 2000 ms while still holding the API lock,
                    // so other reader calls fail to get the lock during that time.
                    Thread.sleep(2000);
                    qcHelper.qcDeviceAttached();
                }
            }
            catch (InterruptedException e) {
                // Restores the interrupt flag that the sleep cleared, so code further up the stack
                // can still see the interruption.
                Thread.currentThread().interrupt();
                LOGGER.log(Level.WARNING, "ResetConfigToFactoryDefaults interrupted", e);
                RFIDResults results = RFIDResults.RFID_API_UNKNOWN_ERROR;
                logError(results, "ResetConfigToFactoryDefaults interrupted");
                return results;
            }
            catch (Exception e) {
                LOGGER.log(Level.WARNING, "ResetConfigToFactoryDefaults failed", e);
                String message = e.getMessage();
                if (message != null) LOGGER.log(Level.INFO, message);
                RFIDResults results = RFIDResults.RFID_COMM_SEND_ERROR;
                logError(results, "ResetConfigToFactoryDefaults failed");
                return results;
            }
            finally {
                qcHelper.unLockApi();
            }
            // Success means only that the reset and re-attach steps returned without throwing; no
            // callback result is checked.
            return RFIDResults.RFID_API_SUCCESS;
        } else {
            RFIDResults results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            String msg = "LOCK_ACQUIRE_FAILURE in ResetConfigToFactoryDefaults";
            logError(results, msg);
            return results;
        }
    }

    @Override
    public RFIDResults SaveConfig(int i, CONFIG_MODE configMode) {
        RFIDResults result = RFIDResults. RFID_READER_FUNCTION_UNSUPPORTED;
        logError(result, "Feature not supported");
        return result;
    }

    @Override
    public RFIDResults SaveLlrpConfig(int i) {
        RFIDResults result = RFIDResults. RFID_READER_FUNCTION_UNSUPPORTED;
        logError(result, "Feature not supported");
        return result;
    }

    @Override
    public RFIDResults SaveLlrpConfigStatus(boolean enableLlrp) {
        RFIDResults result = RFIDResults. RFID_READER_FUNCTION_UNSUPPORTED;
        logError(result, "Feature not supported");
        return result;
    }

    @Override
    public int SetAutoStartUserApp(int i, String fileNameWithPath, boolean efFlags) {
        RFIDResults result = RFIDResults. RFID_READER_FUNCTION_UNSUPPORTED;
        logError(result, "Feature not supported");
        return result.getValue();
    }

    @Override
    public RFIDResults SetBluetoothMode(ENUM_BLUETOOTH_MODE btMode) {
        // Like the other unsupported calls, it sends nothing to the reader and returns
        // RFID_READER_FUNCTION_UNSUPPORTED after recording it.
        RFIDResults result = RFIDResults. RFID_READER_FUNCTION_UNSUPPORTED;
        logError(result, "Feature not supported");
        return result;
    }

}
