/*
 * Drives an RFID reader through an IQRSService for part of the API3 protocol: configuring stop
 * triggers, tag report fields and duplicate reporting, and stopping access or inventory
 * operations. Most operations follow one sequence: take the qcHelper API lock, send a request
 * through a helper such as setTriggerParams, setReportParams, fetchConfig, stopAccess or stopScan,
 * and treat a QRSStatus of 0 as accepted. Configuration changes are then committed with
 * applyConfig for antenna id 0. The final outcome is read from getQcApiResult() under a callback
 * name such as onConfigApplied, falling back to RFID_API_COMMAND_TIMEOUT when nothing is stored,
 * and that name is then removed from commandStatusMap. State shared between calls includes
 * m_ReaderState, which steers StopInventory and SetUniqueTagReport, and isUniqueTagReportEnabled,
 * which SetTagStorageSettings carries into its report params.
 */
package com.zebra.rfid.api3;

import com.qti.qrs.IQRSService;
import com.qti.qrs.QRSAntennaID;
import com.qti.qrs.QRSReportParams;
import com.qti.qrs.QRSStartStopTriggers;
import com.qti.qrs.QRSStatus;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

/*
 * Class ProtocolQC
 * Implemention of ProtocolAbstract
 */
public class ProtocolQC extends ProtocolAbstract implements Runnable {
    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("ProtocolQC");
    /**
     * Provides lockApi and unLockApi; each method here that takes the lock releases it in a
     * finally block, so early returns and exceptions inside the try still unlock.
     */
    QCHelper qcHelper;
    /**
     * Report parameters that SetUniqueTagReport edits in place and resends after a successful
     * fetchConfig; if this is null at that point, the resulting exception is caught there and
     * reported as RFID_COMM_SEND_ERROR.
     */
    QRSReportParams qrsReportPrms;
    /**
     * Holds the last stop trigger built by SetStopTriggerSettings, stored only after applyConfig
     * returns status 0, whatever result the callback lookup then yields.
     */
    QRSStartStopTriggers qrsStartStopTrgs;
    /**
     * Maps a callback name to its result; after each lookup through getQcApiResult() that name is
     * removed here, for example onConfigApplied, onFetchConfig, onScanCompleted or
     * onAccessOperationCompleted.
     */
    ConcurrentHashMap<String, RFIDResults> commandStatusMap = new ConcurrentHashMap<>();
    /**
     * Starts at IDLE; StopInventory uses it to choose between stopAccess and stopScan and resets
     * it to IDLE on some scan stops, and SetUniqueTagReport refuses to enable unique reporting
     * while an inventory is in progress.
     */
    READER_STATE m_ReaderState = READER_STATE.IDLE;

    /**
     * Service handle passed to every QRS helper call in this class; it starts as null here.
     */
    private IQRSService mQRSService = null;
    /**
     * Set by SetUniqueTagReport and read by SetTagStorageSettings, which turns on report_dup when
     * this is true so rebuilding the report params keeps that setting.
     */
    private boolean isUniqueTagReportEnabled = false;

    /**
     * Translates the API3 stop trigger into QRSStartStopTriggers, sends it with setTriggerParams,
     * commits it with applyConfig and returns the onConfigApplied result; a lock failure returns
     * RFID_API_LOCK_ACQUIRE_FAILURE without contacting the service, and the index argument is not
     * used.
     */
    @Override
    public RFIDResults SetStopTriggerSettings(int i, StopTrigger stopTrigger) {
        RFIDResults rfidResults;
        if (qcHelper.lockApi()) {
            rfidResults = RFIDResults.RFID_API_SUCCESS;
            try {
                // A fresh trigger object is built on each call, so fields from an earlier trigger
                // are not carried over.
                QRSStartStopTriggers qrsStartStopTrigger = new QRSStartStopTriggers();

                // IMMEDIATE sends type 2; DURATION sends type 3 with its milliseconds as timeout;
                // observation and attempt triggers both send type 4, told apart by tagFoundtrigger
                // 0 with a tag count or tagFoundtrigger 2 with an attempt count. Any other trigger
                // type sets none of these fields.
                if (stopTrigger.getTriggerType() == STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_IMMEDIATE) {
                    qrsStartStopTrigger.setStopTriggerType(2);
                } else if (stopTrigger.getTriggerType() == STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_DURATION) {
                    qrsStartStopTrigger.setStopTriggerType(3);
                    qrsStartStopTrigger.setTimeout(stopTrigger.getDurationMilliSeconds());
                } else if (stopTrigger.getTriggerType() == STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_TAG_OBSERVATION_WITH_TIMEOUT) {
                    // For example, a tag observation with N of 5 and timeout 3000 yields type 4,
                    // tagFoundtrigger 0, number_of_tags 5 and timeout 3000.
                    qrsStartStopTrigger.setStopTriggerType(4);
                    qrsStartStopTrigger.setTagFoundtrigger(0);
                    qrsStartStopTrigger.setNumber_of_tags(stopTrigger.TagObservation.getN());
                    qrsStartStopTrigger.setTimeout(stopTrigger.TagObservation.getTimeout());
                } else if (stopTrigger.getTriggerType() == STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_N_ATTEMPTS_WITH_TIMEOUT) {
                    qrsStartStopTrigger.setStopTriggerType(4);
                    qrsStartStopTrigger.setTagFoundtrigger(2);
                    qrsStartStopTrigger.setNum_of_attempts(stopTrigger.NumAttempts.getN());
                    qrsStartStopTrigger.setTimeout(stopTrigger.NumAttempts.getTimeout());
                }
                // The UTC time field is filled with the same fixed text for every trigger type.
                qrsStartStopTrigger.setUtctime("NOT APPLICABLE");
                // Any non-zero status from the service is treated as a send failure, and
                // applyConfig is then not called.
                QRSStatus status = setTriggerParams(mQRSService, qrsStartStopTrigger);
                if (status.getStatus() == 0) {
                    LOGGER.log(Level.INFO, "setStopTriggerParams success");

                    QRSAntennaID qrsAntennaID = new QRSAntennaID();
                    // Accepted trigger params are followed by applyConfig for antenna id 0; its
                    // status and then the onConfigApplied callback result decide what is returned.
                    qrsAntennaID.setAntenna_id(0);
                    status = applyConfig(mQRSService, qrsAntennaID, true);
                    if (status.getStatus() != 0) {
                        LOGGER.log(Level.WARNING, "setStopTriggerParams applyConfigStatus failed: " + status.getStatus());
                        rfidResults = RFIDResults.RFID_COMM_SEND_ERROR;
                        logError(rfidResults, "setStopTriggerParams applyConfigStatus failed: " + status.statusToString());
                        return rfidResults;
                    } else {
                        LOGGER.log(Level.INFO, "setStopTriggerParams applyConfig Status: " + status.getStatus());
                        // When no onConfigApplied result is stored, computeIfAbsent supplies
                        // RFID_API_COMMAND_TIMEOUT, so the caller gets a timeout rather than null;
                        // the key is then removed from commandStatusMap.
                        rfidResults = getQcApiResult().computeIfAbsent("onConfigApplied", s -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                        commandStatusMap.remove("onConfigApplied");
                        qrsStartStopTrgs = qrsStartStopTrigger;
                        return rfidResults;
                    }
                } else {
                    LOGGER.log(Level.WARNING, "setStopTriggerParams failed: " + status.getStatus());
                    rfidResults = RFIDResults.RFID_COMM_SEND_ERROR;
                    logError(rfidResults, "setStopTriggerParams failed: " + status.statusToString());
                    return rfidResults;
                }
            } catch (Exception e) {
                rfidResults = RFIDResults.RFID_COMM_SEND_ERROR;
                logError(rfidResults, "Error occurred in setting stoptrigger settings");
            } finally {
                qcHelper.unLockApi();
            }
            // Reached only after the catch block, since every path without an exception returns
            // inside the try.
            return rfidResults;

        } else {
            rfidResults = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            logError(rfidResults, "LOCK_ACQUIRE_FAILURE in SetStopTriggerSettings");
            return rfidResults;
        }
    }

    /**
     * Builds QRSReportParams from the requested tag fields, sends them with setReportParams,
     * commits with applyConfig and returns the onConfigApplied result. It takes no API lock and
     * has no catch, so an exception from the service helpers reaches the caller.
     */
    @Override
    public RFIDResults SetTagStorageSettings(int i, TagStorageSettings tagStorageSettings) {
        RFIDResults rfidResults;
        QRSReportParams qrsReportParams = new QRSReportParams();

        // Each recognised field turns on its matching report flag; any field not matched here,
        // such as antenna id, sets no flag.
        for (TAG_FIELD tf : tagStorageSettings.getTagFields()) {
            if (tf == TAG_FIELD.TAG_SEEN_COUNT) { // total tags
                qrsReportParams.setReport_tag_found_count(true);
            } else if (tf == TAG_FIELD.FIRST_SEEN_TIME_STAMP) { // first seen time stamp
                qrsReportParams.setReport_first_found_time_stamp(true);
            } else if (tf == TAG_FIELD.LAST_SEEN_TIME_STAMP) { // last seen time stamp
                qrsReportParams.setReport_last_found_time_stamp(true);
            } else if (tf == TAG_FIELD.PEAK_RSSI) { // peak rssi
                qrsReportParams.setReport_peak_rssi(true);
            } else if (tf == TAG_FIELD.PC) { // pc
                qrsReportParams.setReport_pc(true);
            } else if (tf == TAG_FIELD.CRC) { // crc
                qrsReportParams.setReport_crc(true);
            } else if (tf == TAG_FIELD.XPC) { // xpc
                qrsReportParams.setReport_xpc(true);
            } else if (tf == TAG_FIELD.ANTENNA_ID) {
                tf = TAG_FIELD.ANTENNA_ID;
            }
            // These settings sit inside the loop, so they are reapplied for every field, and an
            // empty field list sends report params without them: no duplicate flag, trigger type
            // or event count.
            if(this.isUniqueTagReportEnabled) qrsReportParams.setReport_dup(true);
            qrsReportParams.setTrigger_type(1);
            qrsReportParams.setNumber_of_trigger_event(200);
            qrsReportParams.getqRSPostProcessing().getqRSGroup().setTagMaskToCompare("");
        }
        QRSStatus status = new QRSStatus(17);
        // A non-zero status returns RFID_COMM_SEND_ERROR and skips applyConfig; the built params
        // are not stored in qrsReportPrms on either path.
        status = setReportParams(mQRSService, qrsReportParams);
        if (status.getStatus() == 0) {
            LOGGER.log(Level.INFO, "SetTagStorageSettings successfully applied");
            QRSAntennaID qrsAntennaID = new QRSAntennaID();
            qrsAntennaID.setAntenna_id(0);
            status = applyConfig(mQRSService, qrsAntennaID, true);
            if (status.getStatus() != 0) {
                LOGGER.log(Level.WARNING, "TagStorageSettings apply ConfigStatus failed: " + status.statusToString());
                rfidResults = RFIDResults.RFID_COMM_SEND_ERROR;
                logError(rfidResults, "applyConfigStatus failed: " + status.statusToString());
                return rfidResults;
            } else {
                LOGGER.log(Level.INFO, "TagStorageSettings applyConfig Status: " + status.statusToString());
                // Same timeout fallback and key removal as in SetStopTriggerSettings.
                rfidResults = getQcApiResult().computeIfAbsent("onConfigApplied", s -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                commandStatusMap.remove("onConfigApplied");
                return rfidResults;
            }
        } else {
            LOGGER.log(Level.WARNING, "SetTagStorageSettings failed: " + status.statusToString());
            rfidResults = RFIDResults.RFID_COMM_SEND_ERROR;
            logError(rfidResults, "SetTagStorageSettings failed: " + status.statusToString());
            return rfidResults;
        }

    }

    /**
     * Returns RFID_READER_FUNCTION_UNSUPPORTED and logs it without taking the lock or calling the
     * service; the trace-level, trigger-mode, duty-cycle, feedback and LED setters below behave
     * the same way.
     */
    @Override
    public RFIDResults SetTimeZone(int i, short i1) {
        RFIDResults rfidResults = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(rfidResults, "Feature not supported");
        return rfidResults;
    }

    @Override
    public RFIDResults SetTraceLevel(int i, int i1) {
        RFIDResults rfidResults = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(rfidResults, "Feature not supported");
        return rfidResults;
    }

    @Override
    public RFIDResults SetTriggerMode(int i, ENUM_TRIGGER_MODE enum_trigger_mode) {
        RFIDResults rfidResults = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(rfidResults, "Feature not supported");
        return rfidResults;
    }

    /**
     * Reads the current configuration with fetchConfig, waits on the onFetchConfig result, then
     * sets report_dup on qrsReportPrms, resends it and applies it; the value returned is the first
     * failure met or the onConfigApplied result.
     */
    @Override
    public RFIDResults SetUniqueTagReport(int i, boolean b) {
        LOGGER.log(Level.INFO, "SetUniqueTagReport");
        RFIDResults rfidResults = RFIDResults.RFID_API_SUCCESS;
        RFIDResults returnVal = rfidResults;
        if (qcHelper.lockApi()) {
            try {
                // fetchConfig is requested with all five flags true; only an onFetchConfig result
                // of RFID_API_SUCCESS lets the method go on, otherwise that result, such as the
                // timeout default, is returned unchanged.
                QRSStatus status = fetchConfig(mQRSService, true, true, true, true, true);
                if (status.getStatus() == 0) {
                    LOGGER.log(Level.INFO, "FetchConfig success in SetUniqueTagReport");
                    RFIDResults rfidResults1 = getQcApiResult().computeIfAbsent("onFetchConfig", s -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                    commandStatusMap.remove("onFetchConfig");
                    // While an inventory is in progress the request is forced to disable: a call
                    // with b true then sets report_dup false and clears isUniqueTagReportEnabled.
                    if(null != m_ReaderState && m_ReaderState == READER_STATE.INVENTORY_OPERATION_IN_PROGRESS) b = false;
                    if (rfidResults1 == RFIDResults.RFID_API_SUCCESS) {
                        // The stored params are edited through this reference, not a copy, so
                        // qrsReportPrms holds the new duplicate setting even if the service later
                        // rejects it.
                        QRSReportParams qrsReportParams = qrsReportPrms;
                        if (b) {
                            qrsReportParams.setReport_dup(true);
                            qrsReportParams.getqRSPostProcessing().getqRSGroup().setTagMaskToCompare("");
                            // The flag is updated before setReportParams runs, so it keeps the new
                            // value even when that call or applyConfig fails, and
                            // SetTagStorageSettings will use it.
                            isUniqueTagReportEnabled= true;
                        } else {
                            qrsReportParams.setReport_dup(false);
                            qrsReportParams.getqRSPostProcessing().getqRSGroup().setTagMaskToCompare("");
                            isUniqueTagReportEnabled = false;
                        }
                        status = setReportParams(mQRSService, qrsReportParams);
                        if (status.getStatus() == 0) {
                            LOGGER.log(Level.INFO, "SetUniqueTagReport setReportParams successfully applied");
                            if (status.getStatus() == 0) {
                                LOGGER.log(Level.INFO, "SetUniqueTagReport success");
                                QRSAntennaID qrsAntennaID = new QRSAntennaID();
                                qrsAntennaID.setAntenna_id(0);
                                // Applied for antenna id 0, as in the other configuration methods.
                                status = applyConfig(mQRSService, qrsAntennaID, true);
                                if (status.getStatus() != 0) {
                                    LOGGER.log(Level.WARNING, "applyConfigStatus failed: " + status.statusToString());
                                    returnVal = RFIDResults.RFID_COMM_SEND_ERROR;
                                    logError(returnVal, "applyConfigStatus failed: " + status.statusToString());
                                } else {
                                    LOGGER.log(Level.INFO, "applyConfig Status: " + status.getStatus());
                                    returnVal = getQcApiResult().computeIfAbsent("onConfigApplied", s -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                                    commandStatusMap.remove("onConfigApplied");
                                }
                            } else {
                                LOGGER.log(Level.WARNING, "SetUniqueTagReport failed: " + status.statusToString());
                                returnVal = RFIDResults.RFID_COMM_SEND_ERROR;
                                logError(returnVal, "SetUniqueTagReport failed: " + status.statusToString());
                            }
                        } else {
                            LOGGER.log(Level.WARNING, "SetUniqueTagReport setReportParams failed: " + status.statusToString());
                            returnVal = RFIDResults.RFID_COMM_SEND_ERROR;
                            logError(returnVal, "SetUniqueTagReport setReportParams failed: " + status.statusToString());
                        }
                    } else {
                        returnVal = rfidResults1;
                    }
                } else {
                    LOGGER.log(Level.WARNING, "FetchConfig failed in SetUniqueTagReport: " + status.getStatus());
                    returnVal = RFIDResults.RFID_COMM_SEND_ERROR;
                    logError(returnVal, "FetchConfig failed in SetUniqueTagReport: " + status.getStatus());
                }
            } catch (Exception e) {
                // Any exception, including one from a null qrsReportPrms, becomes
                // RFID_COMM_SEND_ERROR; the finally block then releases the lock.
                returnVal = RFIDResults.RFID_COMM_SEND_ERROR;
                logError(returnVal, "Error occurred in setting UniqueTagReport settings.");
            } finally {
                qcHelper.unLockApi();
            }
        } else {
            returnVal = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            logError(returnVal, "LOCK_ACQUIRE_FAILURE in SetUniqueTagReport");
        }
        return returnVal;
    }

    @Override
    public RFIDResults SetUserDutyCycle(int i, ENUM_DUTY_CYCLE enum_duty_cycle) {
        RFIDResults rfidResults = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(rfidResults, "Feature not supported");
        return rfidResults;
    }

    @Override
    public RFIDResults SetUserFeedback(int i, int i1) {
        RFIDResults rfidResults = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(rfidResults, "Feature not supported");
        return rfidResults;
    }

    @Override
    public RFIDResults SetUserLED(int i, LedInfo ledInfo) {
        RFIDResults rfidResults = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(rfidResults, "Feature not supported");
        return rfidResults;
    }

    /**
     * Same unsupported result, returned as its int value because this override returns int.
     */
    @Override
    public int StartUserApp(int i, String s) {
        RFIDResults rfidResults = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(rfidResults, "Feature not supported");
        return rfidResults.getValue();
    }

    /**
     * Sends stopAccess without taking the API lock; on status 0 it calls performReaderAction(6)
     * and returns the onAccessOperationCompleted result, otherwise RFID_COMM_SEND_ERROR.
     * m_ReaderState is not changed here.
     */
    @Override
    public RFIDResults StopAccess(int i) {
        RFIDResults rfidResults = RFIDResults.RFID_COMM_SEND_ERROR;
        QRSStatus status = new QRSStatus(17);
        status = stopAccess(mQRSService);
        if (status.getStatus() == 0) {
            LOGGER.log(Level.INFO, " stopAccess success");
            // performReaderAction runs before the callback result is read, so it happens even when
            // that result turns out to be a timeout.
            API3TransportWrapper.performReaderAction(6);
            rfidResults = getQcApiResult().computeIfAbsent("onAccessOperationCompleted", s -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
            commandStatusMap.remove("onAccessOperationCompleted");
            return rfidResults;
        } else {
            LOGGER.log(Level.WARNING, " stopAccess failed: " + status.getStatus());
            logError(rfidResults, "stopAccess failed: " + status.getStatus());
            return rfidResults;
        }
    }

    /**
     * Takes the API lock, clears the pending sequence operations, then sends stopAccess and
     * returns the onAccessOperationCompleted result; unlike StopAccess it does not call
     * performReaderAction.
     */
    @Override
    public RFIDResults StopAccessSequence(int i) {
        LOGGER.log(Level.INFO, "StopAccessSequence");
        RFIDResults result = RFIDResults.RFID_API_SUCCESS;
        QRSStatus qrs_status = new QRSStatus(17);
        if (qcHelper.lockApi()) {
            try {
                // The list is cleared before stopAccess is sent, so it is empty afterwards even
                // when the stop request fails or throws.
                clearSequenceOpList();
                qrs_status = stopAccess(mQRSService);
                if (qrs_status.getStatus() == 0) {
                    LOGGER.log(Level.INFO, "stopAccess sequence success");
                    result = getQcApiResult().computeIfAbsent("onAccessOperationCompleted", s -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                    commandStatusMap.remove("onAccessOperationCompleted");
                } else {
                    result = RFIDResults.RFID_COMM_SEND_ERROR;
                    LOGGER.log(Level.WARNING, "stopAccess sequence failed: " + qrs_status.getStatus());
                    logError(result, "stopAccess sequence failed: " + qrs_status.getStatus());
                }
            } catch (Exception evt) {
                // Exceptions are only logged here, not passed to logError, and the result becomes
                // RFID_COMM_SEND_ERROR.
                result = RFIDResults.RFID_COMM_SEND_ERROR;
                LOGGER.log(Level.WARNING, "Error occurred in sending stopaccess", evt);
                LOGGER.log(Level.INFO, evt.getMessage());
            } finally {
                qcHelper.unLockApi();
            }
        } else {
            result = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            logError(result, "LOCK_ACQUIRE_FAILURE in StopAccessSequence");
        }
        return result;
    }

    /**
     * Stops whatever m_ReaderState says is running: stopAccess during an access operation,
     * otherwise stopScan. There is no catch, so an exception from the service reaches the caller
     * after the finally block unlocks.
     */
    @Override
    public RFIDResults StopInventory(int i) {

        RFIDResults rfidResults = RFIDResults.RFID_COMM_SEND_ERROR;
        if (qcHelper.lockApi()) {
            try {
                // In the access branch m_ReaderState is left unchanged, even on success.
                if (m_ReaderState == READER_STATE.ACCESS_OPERATION_IN_PROGRESS) {
                    QRSStatus status = new QRSStatus(17);
                    status = stopAccess(mQRSService);
                    if (status.getStatus() == 0) {
                        LOGGER.log(Level.INFO, "stopAccess success");
                        API3TransportWrapper.performReaderAction(6);
                        rfidResults = getQcApiResult().computeIfAbsent("onAccessOperationCompleted", s -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                        commandStatusMap.remove("onAccessOperationCompleted");
                        return rfidResults;
                    } else {
                        LOGGER.log(Level.WARNING, "stopAccess failed: " + status.getStatus());
                        logError(rfidResults, "stopAccess failed: " + status.statusToString());
                        return rfidResults;
                    }
                } else {
                    QRSStatus status;
                    status = new QRSStatus(17);
                    // stopScan is sent for every state other than an access operation, including
                    // IDLE.
                    status = stopScan(mQRSService);
                    if (status.getStatus() == 0) {
                        LOGGER.log(Level.INFO, "stopScan success");
                        rfidResults = getQcApiResult().computeIfAbsent("onScanCompleted", s -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                        commandStatusMap.remove("onScanCompleted");
                        // Only a stored RFID_API_SUCCESS returns the reader to IDLE and calls
                        // performReaderAction(6). For example, with no onScanCompleted entry the
                        // result is RFID_API_COMMAND_TIMEOUT and m_ReaderState stays as it was.
                        if (rfidResults == RFIDResults.RFID_API_SUCCESS) {
                            m_ReaderState = READER_STATE.IDLE;
                            API3TransportWrapper.performReaderAction(6);
                        }
                        return rfidResults;
                    } else {
                        LOGGER.log(Level.WARNING, "stopScan failed: " + status.getStatus());
                        logError(rfidResults, "stopScan failed: " + status.getStatus());
                        // A rejected stopScan request still resets the state to IDLE while
                        // returning RFID_COMM_SEND_ERROR.
                        m_ReaderState = READER_STATE.IDLE;
                        return rfidResults;
                    }
                }
            } finally {
                qcHelper.unLockApi();
            }
        } else {
            // Without the lock no stop request is sent and m_ReaderState is untouched.
            rfidResults = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            logError(rfidResults, "LOCK_ACQUIRE_FAILURE in StopInventory");
            return rfidResults;
        }
    }

}
