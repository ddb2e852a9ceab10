/*
 * Runs Gen2 tag access requests against an IQRSService reader backend, mapping reader status codes
 * to RFIDResults. The public entry points hold the qcHelper API lock and hand each operation to
 * its own routine. A read by tag ID runs in a fixed order: reload the configuration, optionally
 * apply a select prefilter, arm the start/stop triggers, start the access, and wait for the stop
 * event. It then drains buffered reports from a shared static queue, looking for the requested
 * tag, and finally restores the triggers and the prefilter. Each step's outcome is read from a
 * callback-result map under names like "onConfigApplied".
 */
package com.zebra.rfid.api3;

import com.qti.qrs.IQRSService;
import com.qti.qrs.QRSAccessParam;
import com.qti.qrs.QRSAccessSequence;
import com.qti.qrs.QRSMemoryBank;
import com.qti.qrs.QRSOpcode;
import com.qti.qrs.QRSPreFilterParam;
import com.qti.qrs.QRSReadParam;
import com.qti.qrs.QRSReport;
import com.qti.qrs.QRSSingulationControl;
import com.qti.qrs.QRSStartStopTriggers;
import com.qti.qrs.QRSStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

public class ProtocolQC extends ProtocolAbstract implements Runnable {

    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("ProtocolQC");
    /**
     * Static, so every instance shares it, and it holds at most 10 reports. C1G2AccessRead clears
     * it before starting a read and drains it after the stop event.
     */
    protected static BlockingQueue<QRSReport> singleAccesstagdataQ = new ArrayBlockingQueue(10);
    /**
     * Set true once triggers are armed for a tag-ID read and cleared at the end of any read that
     * reaches the access step. If it is still true when no matching tag was found, the read is
     * reported as RFID_ACCESS_TAG_READ_FAILED.
     */
    protected static boolean syncReadWait = false;
    /**
     * Holds the bank of the latest read request, so each drained report is converted against the
     * bank that was actually read.
     */
    protected static QRSMemoryBank accessMemoryBank = new QRSMemoryBank(1);
    QCHelper qcHelper;
    QRSSingulationControl qrsSingulationCtrl;
    QRSStartStopTriggers qrsStartStopTrgs;
    private BlockingQueue<String> commandTypeQ = new LinkedBlockingQueue();
    /**
     * Keyed by callback name. The read path removes each key after consuming it, so the next step
     * cannot pick up a stale status under the same name.
     */
    ConcurrentHashMap<String, RFIDResults> commandStatusMap = new ConcurrentHashMap<>();
    READER_STATE m_ReaderState = READER_STATE.IDLE;
    /**
     * The same list is passed to qcHelper.setAccessPrefilter when the prefilter is applied and
     * again when it is restored.
     */
    List<QRSPreFilterParam> qrsPreFilterParamList = new ArrayList();

    private TAG_DATA tag_data;
    private boolean internalAccessOperation = false;
    /**
     * Trigger timeout for reads that are not internal; internal access operations use 1000
     * instead.
     */
    private int accessTimeout = 5000;
    private IQRSService mQRSService = null;


    @Override
    public int AllocateTag(int nTagSize) {
        LOGGER.log(Level.INFO, "AllocateTag");
        // A fresh TAG_DATA replaces the previous one on each call. nTagSize is ignored, and the
        // capacity reported is always one tag per read.
        tag_data = new TAG_DATA();
        int MAX_TAGS_PER_READ = 1;
        return MAX_TAGS_PER_READ;
    }

    @Override
    public RFIDResults AdminLogin(String sPassword) {
        RFIDResults result = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(result, "Feature not supported");
        return result;
    }

    @Override
    public RFIDResults AdminSetPassword(String sPassword, String sNewPassword, String confirmNew) {
        RFIDResults result = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(result, "Feature not supported");
        return result;
    }

    @Override
    public RFIDResults C1G2AccessOperation(int antennaID, AccessFilter accessFilter, AccessOperationParams accessOperationParams, AntennaInfo antennaInfo, TagData writeTagData, TAG_DATA tagData, int maximumDwellTime, boolean ChangeConfig, boolean resetParams, int windowMSec, boolean useSelmask) {
        RFIDResults result;
        // If the lock is not acquired, no reader command is sent and RFID_API_LOCK_ACQUIRE_FAILURE
        // is returned.
        if (qcHelper.lockApi()) {
            result = RFIDResults.RFID_API_SUCCESS;
            logError(result, "");
            try {
                logError(result, "");
                ACCESS_OPERATION_CODE op_code = accessOperationParams.m_AccessOperationCode;
                // Only the write result becomes the return value. Kill, or any other operation
                // code, leaves result at RFID_API_SUCCESS, and the finally block releases the lock
                // on every path.
                if (op_code == ACCESS_OPERATION_CODE.ACCESS_OPERATION_WRITE) {
                    result = C1G2AccessWrite(antennaID, accessFilter, accessOperationParams, antennaInfo, writeTagData, tagData, maximumDwellTime, ChangeConfig, resetParams, windowMSec, useSelmask);
                } else if (op_code == ACCESS_OPERATION_CODE.ACCESS_OPERATION_KILL) {
                    C1G2AccessKill(antennaID, accessOperationParams, accessFilter, antennaInfo, writeTagData, tagData, maximumDwellTime, ChangeConfig, resetParams, windowMSec);
                }
                return result;
            } finally {
                qcHelper.unLockApi();
            }
        } else {
            result = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            logError(result, "LOCK_ACQUIRE_FAILURE in C1G2AccessOperation");
        }
        return result;
    }

    /**
     * With accessFilter null and a non-empty tagID, it reads that single tag and checks the
     * reports for a match. With a filter, it uses the caller's button parameters and skips the
     * matching wait. If accessFilter is null, tagID must be non-null, because isEmpty is called on
     * it.
     */
    public RFIDResults C1G2AccessRead(int antennaID, String tagID, AccessOperationParams accessOperationParams, AccessFilter accessFilter, AntennaInfo antennaInfo, TriggerInfo triggerInfo, TagData tagData, TAG_DATA tagdataVector, int maximumDwellTime, boolean ChangeConfig, RFIDResults previousResult, boolean includeSelmask, boolean resetParams, QRSAccessParam button) {
        RFIDResults result = previousResult;
        QRSAccessParam qrsAccessParam = new QRSAccessParam();
        // Defaults to multi-tag access. This is replaced by button when a filter is given, or by
        // the tagID filter in single-tag mode.
        qrsAccessParam.setIs_multi_tag(true);
        if (accessFilter != null) {
            qrsAccessParam = button;
        }
        if (accessFilter == null && !tagID.isEmpty()) {
            // For example, "E2801" has odd length and is rejected here before any reader command
            // is sent.
            if (tagID.length() % 2 != 0 || ! this.qcHelper.isHexString(tagID)) {
                LOGGER.log(Level.WARNING, "C1G2AccessRead invalid tagID (must be even-length hex): " + tagID);
                RFIDResults invalidResult = RFIDResults.RFID_ACCESS_TAG_READ_FAILED;
                logError(invalidResult, "Invalid tagID format for read");
                return invalidResult;
            }
            qrsAccessParam = this.qcHelper.sendAccessFilter(tagID, false);
            RFIDResults result2 = RFIDResults.RFID_API_SUCCESS;
            // The configuration steps run only when the caller's previous step succeeded.
            // Otherwise result keeps previousResult, the access step is skipped, and that value is
            // returned.
            if (previousResult == result2) {
                new QRSStatus(17);
                QRSStatus currentConfiguration = fetchConfig(mQRSService, true, true, true, true, true);
                if (currentConfiguration.getStatus() == 0) {
                    LOGGER.log(Level.INFO, " fetchConfig success");
                    // If no callback result was recorded, the step counts as
                    // RFID_API_COMMAND_TIMEOUT rather than as success.
                    result = (RFIDResults) getQcApiResult().computeIfAbsent("onFetchConfig", key -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                    commandStatusMap.remove("onFetchConfig");
                } else {
                    LOGGER.log(Level.WARNING, " fetchConfig failed: " + currentConfiguration.getStatus());
                    result = RFIDResults.RFID_COMM_SEND_ERROR;
                    logError(result, "fetchConfig failed: " + currentConfiguration.getStatus());
                }
                // Each later configuration step runs only if every earlier one succeeded, so the
                // first failure's result flows down unchanged.
                if (result == result2 && includeSelmask) {
                    result = this.qcHelper.setAccessPrefilter(tagID, true, false, qrsPreFilterParamList, qrsSingulationCtrl);
                    if (result == result2) {
                        result = (RFIDResults) getQcApiResult().computeIfAbsent("onConfigApplied", key -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                        commandStatusMap.remove("onConfigApplied");
                        LOGGER.log(Level.INFO, "setAccessPrefilter: " + result);
                    } else {
                        LOGGER.log(Level.WARNING, "setAccessPrefilter failed");
                        logError(result, "setAccessPrefilter failed");
                    }
                }
                if (result == result2) {
                    result = this.qcHelper.sendStartStopTriggerCommand(false, this.internalAccessOperation ? 1000 : accessTimeout, qrsStartStopTrgs);
                    if (result == result2) {
                        result = (RFIDResults) getQcApiResult().computeIfAbsent("onConfigApplied", key -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                        commandStatusMap.remove("onConfigApplied");
                        LOGGER.log(Level.INFO, "sendStartStopTriggerCommand: " + result);
                    } else {
                        LOGGER.log(Level.WARNING, "sendStartStopTriggerCommand failed");
                        logError(result, "sendStartStopTriggerCommand failed");
                    }
                    if (result != result2) {
                        if (QCHelper.restoreTriggers) {
                            this.qcHelper.restoreTriggers(this.internalAccessOperation, qrsStartStopTrgs);
                            commandStatusMap.remove("onConfigApplied");
                        }
                        if (includeSelmask) {
                            this.qcHelper.setAccessPrefilter(tagID, false, false, qrsPreFilterParamList, qrsSingulationCtrl);
                            commandStatusMap.remove("onConfigApplied");
                        }
                    }
                    // Set only when the triggers were armed. The check at the end then turns a
                    // read with no match into a read failure.
                    syncReadWait = result == result2;
                }
            }
        }
        // Skipped when any earlier step failed or no read parameters were supplied. In that case
        // the method returns the earlier result.
        if (result == RFIDResults.RFID_API_SUCCESS && accessOperationParams.m_ReadAccessParams != null) {
            List<QRSAccessSequence> accessSequenceList = new ArrayList<>();
            QRSAccessSequence accessSequence = new QRSAccessSequence();
            QRSReadParam qrsReadParam = new QRSReadParam();

            accessMemoryBank = this.qcHelper.MemoryMatch(accessOperationParams.m_ReadAccessParams.getMemoryBank().toString());

            qrsReadParam.setMemBank(this.qcHelper.MemoryMatch(accessOperationParams.m_ReadAccessParams.getMemoryBank().toString()));
            qrsReadParam.setWord_count(accessOperationParams.m_ReadAccessParams.getCount());
            qrsReadParam.setWord_ptr(accessOperationParams.m_ReadAccessParams.getOffset());
            qrsReadParam.setAccess_password((int) accessOperationParams.m_ReadAccessParams.getAccessPassword());
            qrsReadParam.setOpCode(new QRSOpcode(1));
            // Clears reports left over from earlier reads before this access is started, so they
            // cannot be taken as a match.
            singleAccesstagdataQ.clear();
            accessSequence.setAccessCmdType(0);
            accessSequence.setqRSReadParam(qrsReadParam);
            accessSequenceList.add(accessSequence);

            new QRSStatus(17);
            QRSStatus accessCommandReader = startAccess(mQRSService, accessSequenceList, qrsAccessParam);
            // A status of 0 means the service accepted the access. Any other status becomes
            // RFID_COMM_SEND_ERROR and skips the wait for tags.
            if (accessCommandReader.getStatus() == 0) {
                LOGGER.log(Level.INFO, " startAccess success");
                API3TransportWrapper.performReaderAction(5);
                result = (RFIDResults) getQcApiResult().computeIfAbsent("onAccessOperationStarted", key -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                commandStatusMap.remove("onAccessOperationStarted");
                m_ReaderState = READER_STATE.ACCESS_OPERATION_IN_PROGRESS;
            } else {
                LOGGER.log(Level.WARNING, " startAccess failed: " + accessCommandReader.getStatus());
                result = RFIDResults.RFID_COMM_SEND_ERROR;
                logError(result, "startAccess failed: " + accessCommandReader.getStatus());
            }
            // Without a started access there is nothing to wait for, so the flag is cleared and
            // the final check cannot report a timeout.
            if (result != RFIDResults.RFID_API_SUCCESS) {
                syncReadWait = false;
            }
            boolean refreshView1 = false;
            if (result == RFIDResults.RFID_API_SUCCESS && accessFilter == null && !tagID.isEmpty()) {
                System.currentTimeMillis();
                // Blocks until the access stops, so that the reports for this read are in the
                // queue before it is drained.
                waitForStopEvent();
                boolean refreshView = false;
                while (true) {
                    // The loop ends when the queue is empty or a match is found. Because emptiness
                    // is checked first, take does not wait here.
                    if (singleAccesstagdataQ.isEmpty()) {
                        break;
                    }
                    try {
                        this.qcHelper.convertTagDataToAPIType(singleAccesstagdataQ.take(), tagData, 0, ChangeConfig, accessMemoryBank);
                        tagData.m_nMemoryBankDataOffset = accessOperationParams.m_ReadAccessParams.getOffset();
                    } catch (InterruptedException e) {
                        LOGGER.log(Level.WARNING, "Interrupted Exception occurred in fetching read response data", e);
                        LOGGER.log(Level.INFO, e.getMessage());
                    }
                    // the read tag matches when the shorter of the two IDs is a prefix of the longer one
                    if (tagData.getTagID().length() > tagID.length()
                            ? tagData.getTagID().equalsIgnoreCase(tagID) || tagData.getTagID().substring(0, tagID.length()).equalsIgnoreCase(tagID)
                            : tagData.getTagID().equalsIgnoreCase(tagID) || tagID.substring(0, tagData.getTagID().length()).equalsIgnoreCase(tagData.getTagID())) {
                        // For example, with tagID "E280" and a read ID "E2801160", the read ID is
                        // longer and its first four characters equal tagID, so it matches. When
                        // the read ID is shorter, tagID's prefix is compared instead.
                        refreshView = true;
                    }
                    if (refreshView) {
                        refreshView1 = refreshView;
                        break;
                    }
                }
                refreshView1 = refreshView;
                // Records that a completion result is expected before reader action 6 is performed
                // and that result is read.
                commandTypeQ.add("onAccessOperationCompleted");
                API3TransportWrapper.performReaderAction(6);
                result = (RFIDResults) getQcApiResult().computeIfAbsent("onAccessOperationCompleted", key -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                if (result == RFIDResults.RFID_API_SUCCESS) {
                    // green
                    API3TransportWrapper.LedBlink(20, 100, 0xFF00FF00, 1);
                    API3TransportWrapper.beep(20, 100, 1);
                }
                commandStatusMap.remove("onAccessOperationCompleted");
                commandTypeQ.remove("onAccessOperationCompleted");
            }
            // This runs whether or not a tag was found. Its outcome overwrites result only when the
            // earlier access steps succeeded.
            RFIDResults accessResult = result;
            if (QCHelper.restoreTriggers) {
                result = this.qcHelper.restoreTriggers(this.internalAccessOperation, qrsStartStopTrgs);
                if (result == RFIDResults.RFID_API_SUCCESS) {
                    result = (RFIDResults) getQcApiResult().computeIfAbsent("onConfigApplied", key -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                    commandStatusMap.remove("onConfigApplied");
                    LOGGER.log(Level.INFO, "restoreTriggers: " + result);
                } else {
                    LOGGER.log(Level.WARNING, "restoreTriggers failed");
                    logError(result, "restoreTriggers failed");
                }
            }
            if (includeSelmask) {
                // Passing false removes the prefilter that was applied for this tag and puts the
                // earlier selection settings back in place.
                result = this.qcHelper.setAccessPrefilter(tagID, false, false, qrsPreFilterParamList, qrsSingulationCtrl);
                if (result == RFIDResults.RFID_API_SUCCESS) {
                    result = (RFIDResults) getQcApiResult().computeIfAbsent("onConfigApplied", key -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                    commandStatusMap.remove("onConfigApplied");
                    LOGGER.log(Level.INFO, "restoring setAccessPrefilter: " + result);
                } else {
                    LOGGER.log(Level.WARNING, "restoring setAccessPrefilter failed");
                    logError(result, "restoring setAccessPrefilter failed");
                }
            }
            if (accessResult != RFIDResults.RFID_API_SUCCESS) {
                result = accessResult;
            }
            // The flag is cleared on both branches, so the next read starts with it false.
            if (syncReadWait && !refreshView1) {
                result = RFIDResults.RFID_ACCESS_TAG_READ_FAILED;
                logError(result, "TIME OUT");
                syncReadWait = false;
            } else {
                syncReadWait = false;
            }
        }
        // The value returned comes from the last step that ran, or from the timeout check just
        // above it.
        LOGGER.log(Level.INFO, "C1G2AccessRead result: " + result);
        return result;
    }

}
