/*
 * Runs Class 1 Gen 2 tag access commands through an IQRSService and routes the service's
 * asynchronous replies back to the code waiting on them. C1G2AccessLock and C1G2AccessSequence
 * turn API access parameters into QRSAccessSequence lists and call startAccess. After each
 * configuration or start step they read a per-callback result keyed by callback name, such as
 * "onConfigApplied", and fall back to RFID_API_COMMAND_TIMEOUT when nothing was recorded.
 * GetReplyDetails feeds incoming reports and events into blocking queues. The static sync*Wait
 * flags decide whether a report goes to the single-access queue or the general tag data queue.
 */
package com.zebra.rfid.api3;
import android.graphics.Color;

import com.qti.qrs.IQRSService;
import com.qti.qrs.QRSAccessOpResult;
import com.qti.qrs.QRSAccessParam;
import com.qti.qrs.QRSAccessSequence;
import com.qti.qrs.QRSMemoryBank;
import com.qti.qrs.QRSOpcode;
import com.qti.qrs.QRSOtherParam;
import com.qti.qrs.QRSPreFilterParam;
import com.qti.qrs.QRSReadParam;
import com.qti.qrs.QRSReport;
import com.qti.qrs.QRSSingulationControl;
import com.qti.qrs.QRSStartStopTriggers;
import com.qti.qrs.QRSStatus;
import com.qti.qrs.QRSWriteParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

/**
 * Implements Runnable, so an instance can be handed to a thread; the queues below carry data
 * between the reply callback and the command methods.
 */
public class ProtocolQC extends ProtocolAbstract implements Runnable {
    public static final  IRFIDLogger LOGGER = IRFIDLogger.getLogger("ProtocolQC");
    /**
     * Builds filter, prefilter, trigger, lock and memory bank parameters for the commands here;
     * every access path calls into it.
     */
    QCHelper qcHelper;
    /**
     * Passed to the trigger helpers so sendStartStopTriggerCommand and restoreTriggers work on the
     * same trigger object.
     */
    QRSStartStopTriggers qrsStartStopTrgs;
    QRSSingulationControl qrsSingulationCtrl;
    /**
     * Static and bounded to 10 reports, so it is shared by all instances. GetReplyDetails fills it
     * only while a sync flag is set, and C1G2AccessLock clears it before starting and drains it
     * afterwards.
     */
    protected static BlockingQueue<QRSReport> singleAccesstagdataQ = new ArrayBlockingQueue<>(10);
    /**
     * These flags are static, so a wait started by one instance also changes routing in
     * GetReplyDetails for every other instance.
     */
    protected   static boolean syncReadWait = false;
    protected   static boolean syncWriteWait = false;
    protected   static boolean syncFastWriteWait = false;
    protected   static boolean syncLockWait = false;
    protected   static boolean syncKillWait = false;
    protected   static boolean syncBlockWriteWait = false;
    protected   static boolean syncBlockEraseWait = false;
    protected   static boolean syncBlockPermaLockWait = false;
    private boolean accessSeqInProgress;
    /**
     * C1G2AccessLock adds "onAccessOperationCompleted" here before it reads that callback's
     * result.
     */
    private BlockingQueue<String> commandTypeQ = new LinkedBlockingQueue<>();
    /**
     * Each wait for a callback result ends by removing its key from this map.
     */
    ConcurrentHashMap<String, RFIDResults> commandStatusMap = new ConcurrentHashMap<>();
    /**
     * Holds up to 120000 reports; once full, put in GetReplyDetails blocks the reply thread until
     * a consumer takes one.
     */
    private BlockingQueue<QRSReport> qrsDataQueue = new ArrayBlockingQueue<>(120000);
    /**
     * Unbounded queue of event objects; a TAG_READ_EVENT is added after each report placed in
     * qrsDataQueue.
     */
    private BlockingQueue<Object> responseEvent = new LinkedBlockingQueue<>();
    /**
     * One entry per operation that C1G2AccessSequence adds, in the same order, with null for lock
     * and kill. It is static and this code only appends to it.
     */
    protected static List<QRSMemoryBank> accessSeqMemoryBank = new ArrayList<>();
    /**
     * Moves to ACCESS_OPERATION_IN_PROGRESS only after a sequence starts successfully.
     */
    READER_STATE m_ReaderState = READER_STATE.IDLE;
    /**
     * Passed to setAccessPrefilter both when the lock prefilter is applied and when the previous
     * filter is restored.
     */
    List<QRSPreFilterParam> qrsPreFilterParamList = new ArrayList<QRSPreFilterParam>();
    private boolean internalAccessOperation = false;
    /**
     * Passed to sendStartStopTriggerCommand as the timeout when triggers are set for a single-tag
     * lock.
     */
    private int accessTimeout = 5000;
    private ArrayList<TagAccess.Sequence.Operation>operationList = new ArrayList<>();
    /**
     * Starts as null; fetchConfig and startAccess receive it and need it set before any command
     * runs.
     */
    private IQRSService mQRSService = null;


    /**
     * Locks tags and returns the final status. The result argument acts as a gate: nothing is sent
     * unless it arrives as RFID_API_SUCCESS. With a non-empty tagid and no accessFilter, it
     * filters to that tag, waits for the reply and checks that it matches. With an accessFilter,
     * it starts the lock with the caller's qrsAccessParam and does not wait for a tag reply. tagid
     * must not be null, because isEmpty is called on it.
     */
    private RFIDResults C1G2AccessLock(int cmdID, String tagid, AccessOperationParams accessOperationParams, AccessFilter accessFilter, AntennaInfo antennaInfo, TriggerInfo triggerInfo, TagData tagData,TAG_DATA setaccessFilterModifiedData, int handlerthread, boolean isRunning,RFIDResults result,boolean restorePreviousfilter,boolean change_flag,QRSAccessParam qrsAccessParam) {
        // The default is a multi-tag parameter with no filter; it is used as is only when
        // accessFilter is null and tagid is empty.
        QRSAccessParam qrsAccessFilterParam = new QRSAccessParam();
        qrsAccessFilterParam.setIs_multi_tag(true);
        if(accessFilter!=null) {
            qrsAccessFilterParam = qrsAccessParam;
        }
        if(accessFilter == null && !tagid.isEmpty()) {
            // The ID must be whole bytes of hex, so "E2001" (odd length) and "ZZ" (not hex) are
            // rejected before anything is sent. The even length also makes tagid.length() / 2
            // exact in the later prefix match.
            if(tagid.length() % 2 != 0 || !qcHelper.isHexString(tagid)) {
                LOGGER.log(Level.WARNING, "C1G2AccessLock invalid tagID (must be even-length hex): " + tagid);
                result = RFIDResults.RFID_ACCESS_TAG_LOCK_FAILED;
                logError(result, "Invalid tagID format for lock");
                return result;
            }
            qrsAccessFilterParam = qcHelper.sendAccessFilter(tagid,false);
            if(result == RFIDResults.RFID_API_SUCCESS) {
                // The status of 17 is only a placeholder; fetchConfig replaces it on the next
                // line.
                QRSStatus status = new QRSStatus(17);
                status = fetchConfig(mQRSService, true,true,true,true,true);
                if (status.getStatus() == 0) {
                    LOGGER.log(Level.INFO, "fetchConfig success");
                    // computeIfAbsent returns the result stored for the callback. If none is
                    // stored, it records and returns RFID_API_COMMAND_TIMEOUT, so a missing
                    // callback turns into a timeout failure.
                    result = getQcApiResult().computeIfAbsent("onFetchConfig", (res) -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                    commandStatusMap.remove("onFetchConfig");
                } else {
                    LOGGER.log(Level.WARNING, " fetchConfig failed: " + status.getStatus());
                    result = RFIDResults.RFID_COMM_SEND_ERROR;
                    logError(result, "fetchConfig failed: " + status.getStatus());
                }
                if(result == RFIDResults.RFID_API_SUCCESS && restorePreviousfilter) {
                    // true as the second argument applies the tag prefilter; the call near the end
                    // passes false to restore the previous filter.
                    result = qcHelper.setAccessPrefilter(tagid, true, false, qrsPreFilterParamList, qrsSingulationCtrl);
                    if (result == RFIDResults.RFID_API_SUCCESS) {
                        result = getQcApiResult().computeIfAbsent("onConfigApplied", (res) -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                        commandStatusMap.remove("onConfigApplied");
                        LOGGER.log(Level.INFO, "setAccessPrefilter: " + result);
                    } else {
                        LOGGER.log(Level.WARNING, "setAccessPrefilter failed");
                        logError(result, "setAccessPrefilter failed");
                    }
                }

                if (result == RFIDResults.RFID_API_SUCCESS) {
                    result = qcHelper.sendStartStopTriggerCommand(false,accessTimeout,qrsStartStopTrgs);
                    if (result == RFIDResults.RFID_API_SUCCESS) {
                        result = getQcApiResult().computeIfAbsent("onConfigApplied", (res) -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                        commandStatusMap.remove("onConfigApplied");
                        LOGGER.log(Level.INFO, "sendStartStopTriggerCommand: " + result);
                    } else {
                        LOGGER.log(Level.WARNING, "sendStartStopTriggerCommand failed");
                        logError(result, "sendStartStopTriggerCommand failed");
                    }

                    if (result == RFIDResults.RFID_API_SUCCESS) {
                        // Set before startAccess so that replies arriving during the lock go to
                        // singleAccesstagdataQ instead of the general data queue.
                        syncLockWait = true;
                    } else if (restorePreviousfilter) {
                        if (qcHelper.setAccessPrefilter(tagid, false, false, qrsPreFilterParamList, qrsSingulationCtrl) == RFIDResults.RFID_API_SUCCESS) {
                            getQcApiResult().computeIfAbsent("onConfigApplied", (res) -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                            commandStatusMap.remove("onConfigApplied");
                        }
                    }
                }
            }


        }
        if(result == RFIDResults.RFID_API_SUCCESS) {
            // Without lock parameters, nothing is sent and the incoming or setup result is
            // returned unchanged.
            if (accessOperationParams.m_LockAccessParams != null) {
                ArrayList<QRSAccessSequence> list = new ArrayList<>();
                QRSAccessSequence qrsAccessSequence;
                qrsAccessSequence = new QRSAccessSequence();
                QRSOtherParam qrsOtherParam = new QRSOtherParam();
                // Opcode 4 with access command type 3 is the same pair the lock branch of
                // C1G2AccessSequence builds.
                qrsOtherParam.setqRSOpcode(new QRSOpcode(4));
                qrsOtherParam.setAccessPassword((int) accessOperationParams.m_LockAccessParams.getAccessPassword());
                TagAccess.LockAccessParams m_LockAccessParams = accessOperationParams.m_LockAccessParams;
                qcHelper.lockMatch(qrsOtherParam, m_LockAccessParams);
                // Clearing first keeps reports left over from an earlier access from being matched
                // against this tag.
                singleAccesstagdataQ.clear();
                qrsAccessSequence.setAccessCmdType(3);
                qrsAccessSequence.setqRSOtherParam(qrsOtherParam);
                list.add(qrsAccessSequence);
                QRSStatus status = new QRSStatus(17);
                status = startAccess(mQRSService, list, qrsAccessFilterParam);
                if (status.getStatus() == 0) {
                    LOGGER.log(Level.INFO, " startAccess success");
                    // Actions 5 and 6 are the reader actions around the access, one after a
                    // successful start and one before the completion result is read.
                    API3TransportWrapper.performReaderAction(5);
                    result = getQcApiResult().computeIfAbsent("onAccessOperationStarted", (res) -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                    commandStatusMap.remove("onAccessOperationStarted");
                } else {
                    LOGGER.log(Level.WARNING, " startAccess failed: " + status.getStatus());
                    result = RFIDResults.RFID_COMM_SEND_ERROR;
                    logError(result, "startAccess failed: " + status.getStatus());
                }
                if (result != RFIDResults.RFID_API_SUCCESS) {
                    // Clearing the flag after a failed start sends later reports back to the
                    // normal data queue.
                    syncLockWait = false;
                }
                boolean match = false;
                List<QRSAccessOpResult> accessOpResults;
                // Only the single-tag path waits and inspects replies; a filtered lock goes
                // straight to restoring triggers and the filter.
                if (result == RFIDResults.RFID_API_SUCCESS && accessFilter == null && !tagid.isEmpty()) {
                    long waitingTime = System.currentTimeMillis();

                    waitForStopEvent();
                    String oId;
                    QRSReport report = null;
                    // Drains the reports queued during the wait and stops at the first match. Each
                    // report that does not match sets RFID_ACCESS_TAG_LOCK_FAILED and logs its
                    // first op result, but the loop goes on to the next report. If the queue is
                    // empty, match stays false.
                    while (!singleAccesstagdataQ.isEmpty()) {
                        try {
                            report = singleAccesstagdataQ.take();
                        } catch (InterruptedException e) {
                            LOGGER.log(Level.WARNING, "Interrupted Exception occurred in fetching lock response data",e);
                            LOGGER.log(Level.INFO, e.getMessage());
                        }
                        oId = qcHelper.convertUIIToString(report.get_Uii_data());
                        accessOpResults = report.get_qRSOpResult();
                        // the requested tag ID matches the reported UII in full or as its prefix
                        if ((oId.equalsIgnoreCase(tagid) || (Arrays.equals(Util.getBytesFromHexString(tagid), Arrays.copyOf(Util.getBytesFromHexString(oId), tagid.length() / 2)))) && accessOpResults.get(0).getResult() == 24) {
                            match = true;
                            result = RFIDResults.RFID_API_SUCCESS;
                        } else {
                            result = RFIDResults.RFID_ACCESS_TAG_LOCK_FAILED;
                            logError(result, String.valueOf(accessOpResults.get(0).getResult()));
                        }
                        if (result == RFIDResults.RFID_API_SUCCESS) {
                            break;
                        }
                    }
                    commandTypeQ.add("onAccessOperationCompleted");
                    API3TransportWrapper.performReaderAction(6);
                    // This overwrites the per-report result with the completion callback's result;
                    // the green LED blink and beep happen only when it is success.
                    result = getQcApiResult().computeIfAbsent("onAccessOperationCompleted", (res) -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                    if(result == RFIDResults.RFID_API_SUCCESS) {
                        API3TransportWrapper.LedBlink(20, 100, Color.GREEN, 1);
                        API3TransportWrapper.beep(20, 100, 1);
                    }
                    commandStatusMap.remove("onAccessOperationCompleted");
                }
                // QCHelper.restoreTriggers is a static switch, so whether triggers are restored
                // depends on state shared with the helper.
                RFIDResults accessResult = result;
                if (QCHelper.restoreTriggers) {

                    result = qcHelper.restoreTriggers(internalAccessOperation, qrsStartStopTrgs);
                    if (result == RFIDResults.RFID_API_SUCCESS) {
                        result = getQcApiResult().computeIfAbsent("onConfigApplied", (res) -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                        commandStatusMap.remove("onConfigApplied");
                        LOGGER.log(Level.INFO, "restoreTriggers: " + result);
                    } else {
                        LOGGER.log(Level.WARNING, "restoreTriggers failed");
                        logError(result, "restoreTriggers failed");
                    }
                }


                // Undoes the prefilter applied earlier, and only when restorePreviousfilter asked
                // for it. It runs even if the lock failed; its result replaces the lock
                // result only when the lock succeeded.
                if (restorePreviousfilter) {
                    result = qcHelper.setAccessPrefilter(tagid, false, false, qrsPreFilterParamList, qrsSingulationCtrl);
                    if (result == RFIDResults.RFID_API_SUCCESS) {
                        result = getQcApiResult().computeIfAbsent("onConfigApplied", (res) -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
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

                // When a single-tag wait was active, the final result is decided here: no matching
                // report means RFID_ACCESS_TAG_LOCK_FAILED, whatever the restore steps returned.
                // The flag is cleared on both outcomes.
                if (syncLockWait) {
                    if (!match) {
                        result = RFIDResults.RFID_ACCESS_TAG_LOCK_FAILED;
                        logError(result, "RFID_ACCESS_TAG_LOCK_FAILED");
                        syncLockWait = false;
                    } else {
                        syncLockWait = false;
                    }
                }


            }


        }
        LOGGER.log(Level.INFO, "C1G2AccessLock result : "+result);
        return result;
    }

    /**
     * Turns each queued operation in operationList, in order, into one QRSAccessSequence entry and
     * starts them all as one multi-tag access with the caller's qrsAccessParam. Operations whose
     * parameter object is null add nothing. Unlike the lock method, it does not wait for tag
     * replies; it returns once the start callback result is known.
     */
    private RFIDResults C1G2AccessSequence(int cmdID,String tagid, AccessOperationParams accessOperationParams, AntennaInfo antennaInfo, TriggerInfo triggerInfo, TagData tagData,TAG_DATA setaccessFilterModifiedData, int handlerthread, boolean isRunning,RFIDResults result,QRSAccessParam qrsAccessParam) {
        LOGGER.log(Level.INFO, "C1G2AccessSequence");
        ArrayList<QRSAccessSequence> list = new ArrayList<>();

        QRSAccessSequence qrsAccessSequence ;
        // The loop ends as soon as result is not success. A failing incoming result therefore
        // sends an empty list to startAccess.
        for (int i = 0; i < operationList.size() && result == RFIDResults.RFID_API_SUCCESS; i++) {
            if (!operationList.isEmpty()) {
                TagAccess.Sequence.Operation operation = operationList.get(i);

                OP_CODE_PARAMS lastExecutedOp = new OP_CODE_PARAMS();
                lastExecutedOp.opCode = operation.getAccessOperationCode();

                if (operation.getAccessOperationCode() == ACCESS_OPERATION_CODE.ACCESS_OPERATION_READ) {

                    if (operation.ReadAccessParams != null) {
                        qrsAccessSequence = new QRSAccessSequence();
                        QRSReadParam qrsReadParam = new QRSReadParam();

                        // Recording the memory bank at the same position as the sequence entry
                        // lets later report handling look up the bank for each operation result by
                        // index.
                        accessSeqMemoryBank.add(qcHelper.MemoryMatch(operation.ReadAccessParams.getMemoryBank().toString()));

                        qrsReadParam.setMemBank(qcHelper.MemoryMatch(operation.ReadAccessParams.getMemoryBank().toString()));
                        // Word count and word pointer come straight from the API count and offset,
                        // so offset 2 with count 4 reads words 2 to 5.
                        qrsReadParam.setWord_count(operation.ReadAccessParams.getCount());
                        qrsReadParam.setWord_ptr(operation.ReadAccessParams.getOffset());
                        qrsReadParam.setAccess_password((int) operation.ReadAccessParams.getAccessPassword());
                        qrsReadParam.setOpCode(new QRSOpcode(1));
                        qrsAccessSequence.setAccessCmdType(0);
                        qrsAccessSequence.setqRSReadParam(qrsReadParam);

                        list.add(qrsAccessSequence);

                    }
                }
                else if (operation.getAccessOperationCode() == ACCESS_OPERATION_CODE.ACCESS_OPERATION_WRITE) {
                    if (operation.WriteAccessParams != null) {

                        qrsAccessSequence = new QRSAccessSequence();
                        QRSWriteParam qrsWriteParam = new QRSWriteParam();

                        accessSeqMemoryBank.add(qcHelper.MemoryMatch(operation.WriteAccessParams.getMemoryBank().toString()));
                        qrsWriteParam.setMemBank(qcHelper.MemoryMatch(operation.WriteAccessParams.getMemoryBank().toString()));
                        qrsWriteParam.setWord_ptr(operation.WriteAccessParams.getOffset());
                        // The hex string data is converted into the list form that QRSWriteParam
                        // takes.
                        qrsWriteParam.setWrite_data(qcHelper.convertWriteDataToList(operation.WriteAccessParams.getStringWriteData()));
                        qrsWriteParam.setAccess_password((int) operation.WriteAccessParams.getAccessPassword());
                        qrsWriteParam.setOpCode(new QRSOpcode(2));
                        qrsAccessSequence.setAccessCmdType(1);
                        qrsAccessSequence.setqRSWriteParam(qrsWriteParam);

                        list.add(qrsAccessSequence);



                    }
                }

                else if (operation.getAccessOperationCode() == ACCESS_OPERATION_CODE.ACCESS_OPERATION_LOCK) {

                    if (operation.LockAccessParams != null) {

                        qrsAccessSequence = new QRSAccessSequence();
                        QRSOtherParam qrsOtherParam = new QRSOtherParam();
                        // A null placeholder keeps accessSeqMemoryBank aligned with the list,
                        // since a lock entry has no memory bank.
                        accessSeqMemoryBank.add(null);

                        qrsOtherParam.setqRSOpcode(new QRSOpcode(4));
                        qrsOtherParam.setAccessPassword((int) operation.LockAccessParams.getAccessPassword());
                        TagAccess.LockAccessParams m_LockAccessParams = operation.LockAccessParams;
                        qcHelper.lockMatch(qrsOtherParam,m_LockAccessParams);
                        qrsAccessSequence.setAccessCmdType(3);
                        qrsAccessSequence.setqRSOtherParam(qrsOtherParam);

                        list.add(qrsAccessSequence);


                    }
                } else if(operation.getAccessOperationCode() == ACCESS_OPERATION_CODE.ACCESS_OPERATION_KILL) {

                    if (operation.KillAccessParams != null) {


                        qrsAccessSequence = new QRSAccessSequence();
                        QRSOtherParam qrsOtherParam = new QRSOtherParam();
                        accessSeqMemoryBank.add(null);
                        // Kill uses the kill password, not the access password the other
                        // operations set.
                        qrsOtherParam.setKillPassword((int) operation.KillAccessParams.getKillPassword());
                        qrsOtherParam.setqRSOpcode(new QRSOpcode(3));
                        qrsAccessSequence.setAccessCmdType(3);
                        qrsAccessSequence.setqRSOtherParam(qrsOtherParam);
                        list.add(qrsAccessSequence);


                    }

                }if (operation.getAccessOperationCode() == ACCESS_OPERATION_CODE.ACCESS_OPERATION_BLOCK_WRITE) {
                    if(operation.BlockWriteAccessParams!=null){

                        qrsAccessSequence = new QRSAccessSequence();
                        QRSOtherParam qrsOtherParam = new QRSOtherParam();
                        accessSeqMemoryBank.add(qcHelper.MemoryMatch(operation.BlockWriteAccessParams.getMemoryBank().toString()));
                        qrsOtherParam.setqRSMemoryBank(qcHelper.MemoryMatch(operation.BlockWriteAccessParams.getMemoryBank().toString()));
                        qrsOtherParam.setWordPtr( operation.BlockWriteAccessParams.getOffset());
                        // The word count is taken from the write data length, not from a separate
                        // count field.
                        qrsOtherParam.setWordCount( operation.BlockWriteAccessParams.getWriteDataLength());
                        qrsOtherParam.setAccessPassword((int) operation.BlockWriteAccessParams.getAccessPassword());
                        qrsOtherParam.setqRSOpcode(new QRSOpcode(6));
                        qrsAccessSequence.setAccessCmdType(3);
                        qrsAccessSequence.setqRSOtherParam(qrsOtherParam);

                        list.add(qrsAccessSequence);

                    }
                } else if (operation.getAccessOperationCode() == ACCESS_OPERATION_CODE.ACCESS_OPERATION_BLOCK_ERASE) {
                    if(operation.BlockEraseAccessParams!=null){

                        qrsAccessSequence = new QRSAccessSequence();
                        QRSOtherParam qrsOtherParam = new QRSOtherParam();
                        accessSeqMemoryBank.add(qcHelper.MemoryMatch(operation.BlockEraseAccessParams.getMemoryBank().toString()));
                        qrsOtherParam.setqRSMemoryBank(qcHelper.MemoryMatch(operation.BlockEraseAccessParams.getMemoryBank().toString()));
                        qrsOtherParam.setAccessPassword((int) operation.BlockEraseAccessParams.getAccessPassword());
                        qrsOtherParam.setWordPtr( operation.BlockEraseAccessParams.getOffset());
                        qrsOtherParam.setWordCount( operation.BlockEraseAccessParams.getCount());
                        qrsOtherParam.setqRSOpcode(new QRSOpcode(5));
                        qrsAccessSequence.setAccessCmdType(3);
                        qrsAccessSequence.setqRSOtherParam(qrsOtherParam);

                        list.add(qrsAccessSequence);

                    }
                }else if (operation.getAccessOperationCode() == ACCESS_OPERATION_CODE.ACCESS_OPERATION_BLOCK_PERMALOCK) {
                    if(operation.BlockPermaLockAccessParams!=null){

                        qrsAccessSequence = new QRSAccessSequence();
                        QRSOtherParam qrsOtherParam = new QRSOtherParam();

                        qrsOtherParam.setqRSOpcode(new QRSOpcode(7));
                        accessSeqMemoryBank.add(qcHelper.MemoryMatch(operation.BlockPermaLockAccessParams.getMemoryBank().toString()));
                        qrsOtherParam.setqRSMemoryBank(qcHelper.MemoryMatch(operation.BlockPermaLockAccessParams.getMemoryBank().toString()));
                        // Mask bytes become the block mask list; the API offset is used as the
                        // mask bit count and the API count as the block range.
                        qrsOtherParam.setBlockMask(qcHelper.convertByteArrayToList(operation.BlockPermaLockAccessParams.getMask()));
                        qrsOtherParam.setBlockMaskBitCount(operation.BlockPermaLockAccessParams.getOffset());
                        qrsOtherParam.setBlockRange(operation.BlockPermaLockAccessParams.getCount());
                        qrsOtherParam.setAccessPassword((int) operation.BlockPermaLockAccessParams.getAccessPassword());
                        qrsAccessSequence.setAccessCmdType(3);
                        qrsAccessSequence.setqRSOtherParam(qrsOtherParam);

                        list.add(qrsAccessSequence);

                    }
                }

            }
        }
        QRSStatus status = new QRSStatus(17);
        // This sets multi-tag on the caller's own QRSAccessParam object, not on a copy.
        qrsAccessParam.setIs_multi_tag(true);
        status = startAccess(mQRSService,list, qrsAccessParam);
        if (status.getStatus() == 0) {
            LOGGER.log(Level.INFO, "startAccess Sequence success");
            result = getQcApiResult().computeIfAbsent("onAccessOperationStarted", (res) -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
            commandStatusMap.remove("onAccessOperationStarted");
            // The reader state changes only when the start callback reports success.
            m_ReaderState = READER_STATE.ACCESS_OPERATION_IN_PROGRESS;

        } else {
            LOGGER.log(Level.WARNING, "startAccess Sequence failed: " + status.getStatus());
            result = RFIDResults.RFID_COMM_SEND_ERROR;
            logError(result, "startAccess Sequence failed: " + status.getStatus());
        }
        // This flag is set and clearSequenceOpList is called whether the start succeeded or
        // failed.
        accessSeqInProgress = true;
        clearSequenceOpList();
        LOGGER.log(Level.INFO, "C1G2AccessSequence result : "+result);
        return result;
    }


    /**
     * Runs for each value from the service callback and sorts it by type. Reports go to
     * singleAccesstagdataQ or qrsDataQueue, and trigger and event values go to responseEvent. Any
     * other type is only logged.
     */
    private void GetReplyDetails(Object retVal) {
        QRSReport qrsReport;
        RFID_EVENT_TYPE eventType;
        HANDHELD_TRIGGER_EVENT_TYPE triggerEventType;
        HANDHELD_TRIGGER_TYPE triggerType;
        try {
            if (retVal instanceof QRSReport) {
                qrsReport = (QRSReport) retVal;
                LOGGER.log(Level.INFO, "Received QRSReport: " + qrsReport.get_Uii_data());
                // reports carrying access results go to the waiting single access operation
                if ((syncReadWait || syncWriteWait || syncFastWriteWait || syncLockWait || syncKillWait || syncBlockWriteWait || syncBlockEraseWait || syncBlockPermaLockWait) && !qrsReport.get_qRSOpResult().isEmpty()) {
                    // put blocks once ten reports are waiting, until C1G2AccessLock drains the
                    // queue.
                    singleAccesstagdataQ.put(qrsReport);
                } else {
                    // The report is queued before its event, so a consumer that reacts to
                    // TAG_READ_EVENT finds the data already there.
                    this.qrsDataQueue.put(qrsReport);
                    this.responseEvent.put(RFID_EVENT_TYPE.TAG_READ_EVENT);
                }

            } else if (retVal instanceof RFID_EVENT_TYPE) {
                eventType = (RFID_EVENT_TYPE) retVal;
                this.responseEvent.put(eventType);
            } else if (retVal instanceof HANDHELD_TRIGGER_EVENT_TYPE) {
                triggerEventType = (HANDHELD_TRIGGER_EVENT_TYPE) retVal;
                this.responseEvent.put(triggerEventType);
            } else if (retVal instanceof HANDHELD_TRIGGER_TYPE) {
                triggerType = (HANDHELD_TRIGGER_TYPE) retVal;
                this.responseEvent.put(triggerType);
            } else {
                LOGGER.log(Level.WARNING, "Received unknown data type: " + retVal.getClass().getSimpleName());
            }
        } catch (InterruptedException e) {
            LOGGER.log(Level.INFO, e.getMessage());
        }
    }

}
