/*
 * Runs single-tag C1G2 block erase and block permalock through the bound IQRSService, and turns
 * the reader's asynchronous replies into one RFIDResults value. In tag-ID mode, each operation
 * checks the tag ID, fetches the reader configuration, optionally installs a prefilter, arms
 * start/stop triggers, sends a one-entry access sequence and then drains the shared single-access
 * report queue after the stop event. Callback outcomes are read from a map keyed by callback name,
 * where a missing entry counts as a command timeout. Static wait flags mark which single-tag
 * operation is in progress. Construction starts the worker threads.
 */
package com.zebra.rfid.api3;

import com.qti.qrs.IQRSCallback;
import com.qti.qrs.IQRSService;
import com.qti.qrs.QRSAccessParam;
import com.qti.qrs.QRSAccessSequence;
import com.qti.qrs.QRSCallback;
import com.qti.qrs.QRSMemoryBank;
import com.qti.qrs.QRSOpcode;
import com.qti.qrs.QRSOtherParam;
import com.qti.qrs.QRSPreFilterParam;
import com.qti.qrs.QRSReaderCapabilities;
import com.qti.qrs.QRSReport;
import com.qti.qrs.QRSReportParams;
import com.qti.qrs.QRSSetReaderConfig;
import com.qti.qrs.QRSSingulationControl;
import com.qti.qrs.QRSStartStopTriggers;
import com.qti.qrs.QRSStatus;
import com.zebra.rfidhost.QCRfidService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

import static com.zebra.rfid.api3.RFIDResults.*;

public class ProtocolQC extends ProtocolAbstract implements Runnable {

    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("ProtocolQC");
    /**
     * Fixed capacity of qrsDataQueue; as an ArrayBlockingQueue it never grows past this many
     * pending reports.
     */
    private static final int TAG_DATA_CAPACITY = 120000;
    private static final int TAG_DATA_CAPCITY_SINGLEQ = 10;
    protected final static long TIMEOUT_SECONDS = 2;
    /**
     * Static, so every instance shares it; it holds the per-tag reports that the block methods
     * drain after waitForStopEvent, and at most ten can be queued.
     */
    protected static  BlockingQueue<QRSReport> singleAccesstagdataQ = new ArrayBlockingQueue<QRSReport>(TAG_DATA_CAPCITY_SINGLEQ);
    /**
     * A count of one means a single countDown releases every waiter, and the latch cannot be
     * re-armed afterwards.
     */
    protected static final CountDownLatch onFetchReaderCapLatch = new CountDownLatch(1);
    /**
     * Each sync flag is static and marks one single-tag operation as waiting for its reports; the
     * block methods raise their flag after configuration and lower it on a failed start and again
     * on return.
     */
    protected static boolean syncReadWait = false;
    protected static boolean syncWriteWait = false;
    protected static boolean syncFastWriteWait = false;
    protected static boolean syncLockWait = false;
    protected static boolean syncKillWait = false;
    protected static boolean syncBlockWriteWait = false;
    protected static boolean syncBlockEraseWait = false;
    protected static boolean syncBlockPermaLockWait = false;
    /**
     * Memory bank of the latest access, overwritten by each block method and passed to
     * convertTagDataToAPIType so replies are decoded against the bank that was targeted.
     */
    protected static QRSMemoryBank accessMemoryBank = new QRSMemoryBank(1);
    protected static List<QRSMemoryBank> accessSeqMemoryBank = new ArrayList<>();

    QRSStartStopTriggers qrsStartStopTrgs;
    QRSSingulationControl qrsSingulationCtrl;
    QRSSetReaderConfig qrsRFConfig;
    QRSReaderCapabilities qrsReaderCaps;
    QRSReportParams qrsReportPrms;
    public QCRfidService qcRfidService;
    QRSCallback mCallback;
    QCHelper qcHelper;

    private TAG_DATA tag_data;
    private ERROR_INFO errorInfo = null;
    List<QRSPreFilterParam> qrsPreFilterParamList = new ArrayList<>();


    /**
     * Callback outcomes are stored in commandStatusMap under names such as "onFetchConfig",
     * "onConfigApplied" and "onAccessOperationStarted"; each entry is removed as soon as it is
     * read so the next command cannot see a stale result.
     */
    BlockingQueue<HashMap<String, RFIDResults>> rfidResultsQ = new LinkedBlockingQueue<HashMap<String, RFIDResults>>();
    private BlockingQueue<String> commandTypeQ = new LinkedBlockingQueue<String>();
    ConcurrentHashMap<String, RFIDResults> commandStatusMap = new ConcurrentHashMap<>();

    BlockingQueue<Object> qrsResponseQueue = new LinkedBlockingQueue<Object>();
    private BlockingQueue<QRSReport> qrsDataQueue = new ArrayBlockingQueue<QRSReport>(TAG_DATA_CAPACITY);
    private BlockingQueue<Object> responseEvent = new LinkedBlockingQueue<Object>();

    private ReaderCapabilities readerCapabilities = new ReaderCapabilities();
    private int API_COMMAND_TIMEOUT = 2000;
    private HashMap<Integer, String> hostEventsQueue;

    private boolean accessSeqInProgress;
    /**
     * Passed to restoreTriggers after a single-tag access; the constructor sets it to false.
     */
    private boolean internalAccessOperation;
    private int SINGLE_ACCESS_TIMEOUT = 5000;
    private int accessTimeout = 5000;
    private RegulatoryConfig regulatoryConfig = new RegulatoryConfig();
    private ArrayList<TagAccess.Sequence.Operation> operationList = new ArrayList<>();
    private Object stopEventAccess = new Object();
    private Boolean stopEventAccessWait = null;
    private IQRSService mQRSService = null;
    private QRSStatus ret = new QRSStatus(0);
    private DISCONNECTION_EVENT_DATA disconnect_event = null;
    private BATTERY_EVENT battery_event = null;
    private POWER_EVENT power_event = null;
    private Integer HHeventData = null;
    private Integer HHeventType = null;
    private boolean isUniqueTagReportEnabled = false;
    private List<Integer> supportedPhyModeTableIdx = new ArrayList<>();
    private IReaders mReaders = IReaders.getInstance();
    private boolean isConnectFromCSP = false;

    private Object lockEventData = new Object();
    READER_STATE m_ReaderState = READER_STATE.IDLE;

    QRSCallback mReaderCallback = new QRSCallback() {
    };
    private final IQRSCallback mQRCallback = new IQRSCallback.Stub() {
    };

    /**
     * Every new instance starts its own thread on run(); on QC devices it also starts a second
     * thread on processHostEvents, so constructing this object has side effects beyond field
     * setup.
     */
    public ProtocolQC() {
        internalAccessOperation = false;
        new Thread(this).start();
        if (GenericUtil.isQCDevice()) {
            new Thread(this::processHostEvents).start();
        }
    }

    /*
     * C1G2AccessBlockErase.
     *
     * When no access filter is given and a tagID is provided, the tagID is used as
     * access filter and prefilter, and the result of the operation is taken from
     * the single access tag data queue.
     * */
    private RFIDResults C1G2AccessBlockErase(int nSession, String targetTagId, AccessOperationParams accessOperationParams, AccessFilter accessFilter, AntennaInfo antennaInfo, TriggerInfo triggerInfo, TagData tagData, TAG_DATA OpData, int nFlags,boolean include_Data, RFIDResults retValue, boolean takeSemaphore, boolean semaphoreValue, QRSAccessParam qrsAccessParamFilter) {

        // The result starts from the caller's value, and every later stage runs only while it is
        // RFID_API_SUCCESS. Example: a caller passing a failure with no filter and a valid tag ID
        // still gets the tag ID checked and sendAccessFilter called, but it skips configuration
        // and access and gets its own value back.
        RFIDResults result = retValue;
        String tagID = targetTagId;
        QRSAccessParam qrsAccessParam = null;

        // With a filter, the caller's prebuilt access param is used as is; with no filter and an
        // empty tagID, qrsAccessParam stays null and is handed to startAccess that way.
        if (accessFilter != null) {
            qrsAccessParam = qrsAccessParamFilter;
        }
        // tagID is dereferenced only when no filter is given, so a null tagID throws here only in
        // that case.
        if ((accessFilter==null) && !(tagID.isEmpty())) {
            // Validate tagID for block erase: reject odd-length or non-hex values
            if ((tagID.length() % 2) != 0 || !qcHelper.isHexString(tagID)) {
                // Example: "E2801" has odd length and is rejected before anything is sent to the
                // reader; an even-length ID is also rejected whenever isHexString returns false.
                LOGGER.log(Level.WARNING, "C1G2AccessBlockErase invalid tagID (must be even-length hex): " + tagID);
                result = RFID_ACCESS_TAG_BLOCK_ERASE_FAILED;
                logError(result, "Invalid tagID format for block erase");
                return result;
            }
            // Built before the config fetch, this becomes the access param that startAccess
            // receives.
            qrsAccessParam = qcHelper.sendAccessFilter(tagID, false);

            // Fetch configuration before setting access prefilter and applying start/stop triggers
            if (result == RFID_API_SUCCESS) {
                QRSStatus qrsStatus = new QRSStatus(17);
                // A status of 0 means only that the request was accepted. computeIfAbsent returns
                // the result recorded by the callback, and if none is recorded it both returns and
                // stores RFID_API_COMMAND_TIMEOUT, so the remove that follows is needed to drop
                // that placeholder as well.
                qrsStatus = fetchConfig(mQRSService, true, true, true, true, true);
                if (qrsStatus.getStatus() == 0) {
                    LOGGER.log(Level.INFO, " fetchConfig success");
                    //Read RFIDResults from commandStatusMap and remove it after reading.
                    result = getQcApiResult().computeIfAbsent("onFetchConfig", k -> RFID_API_COMMAND_TIMEOUT);
                    commandStatusMap.remove("onFetchConfig"); //removing the status after reading
                } else {
                    LOGGER.log(Level.WARNING, " fetchConfig failed: " + qrsStatus.getStatus());
                    result = RFIDResults.RFID_COMM_SEND_ERROR;
                    logError(result, "fetchConfig failed: " + qrsStatus.getStatus());
                }

                // The prefilter is installed only when takeSemaphore is set; otherwise the
                // existing singulation and prefilter settings are left untouched.
                if (takeSemaphore && (result == RFIDResults.RFID_API_SUCCESS)) {
                    result = qcHelper.setAccessPrefilter(tagID, true, false, qrsPreFilterParamList, qrsSingulationCtrl);
                    if (result == RFIDResults.RFID_API_SUCCESS) {
                        LOGGER.log(Level.INFO, "setAccessPrefilter success");
                        //Read RFIDResults from commandStatusMap and remove it after reading.
                        result = getQcApiResult().computeIfAbsent("onConfigApplied", k -> RFID_API_COMMAND_TIMEOUT);
                        commandStatusMap.remove("onConfigApplied"); //removing the status after reading
                    } else {
                        LOGGER.log(Level.WARNING, "setAccessPrefilter failed");
                        logError(result, "setAccessPrefilter failed");
                    }
                }
                if (result == RFIDResults.RFID_API_SUCCESS) {
                    // Prefilter and triggers both report under "onConfigApplied", so each result
                    // must be read and removed before the next command is sent, or the trigger
                    // step could pick up the prefilter's outcome.
                    result = qcHelper.sendStartStopTriggerCommand(false, accessTimeout, qrsStartStopTrgs);
                    if (result == RFIDResults.RFID_API_SUCCESS) {
                        LOGGER.log(Level.INFO, "sendStartStopTriggerCommand success");
                        //Read RFIDResults from commandStatusMap and remove it after reading.
                        result = getQcApiResult().computeIfAbsent("onConfigApplied", k -> RFID_API_COMMAND_TIMEOUT);
                        commandStatusMap.remove("onConfigApplied"); //removing the status after reading
                    } else {
                        LOGGER.log(Level.WARNING, "sendStartStopTriggerCommand failed");
                        logError(result, "sendStartStopTriggerCommand failed");
                    }
                }
                // Raised whenever the configuration block ran, even if a step inside it failed;
                // the access step then does not run, and the flag is lowered again on return.
                syncBlockEraseWait = true;
            }
        }

        // If no block erase parameters were supplied, no access is sent and the current result,
        // possibly success, is returned.
        if ((result == RFID_API_SUCCESS) && (accessOperationParams.m_BlockEraseAccessParams != null))
        {
            ArrayList<QRSAccessSequence> lstAccessSequences = new ArrayList<QRSAccessSequence>();

            if (lstAccessSequences != null) {
                QRSStatus qrsStatus = new QRSStatus(17);
                QRSAccessSequence accessSequence = new QRSAccessSequence();
                QRSOtherParam otherParamBlockErase = null;

                {
                    otherParamBlockErase = new QRSOtherParam();
                    // MemoryMatch is called twice: once for the static bank used later to decode
                    // replies, and once for the command itself.
                    accessMemoryBank =qcHelper.MemoryMatch(accessOperationParams.m_BlockEraseAccessParams.getMemoryBank().toString());
                    otherParamBlockErase.setqRSMemoryBank(qcHelper.MemoryMatch(accessOperationParams.m_BlockEraseAccessParams.getMemoryBank().toString()));
                    otherParamBlockErase.setAccessPassword((int) accessOperationParams.m_BlockEraseAccessParams.getAccessPassword());
                    // Word pointer and count come from offset and count; the count is checked
                    // later against m_nNumWordsWritten in the reply.
                    otherParamBlockErase.setWordPtr(accessOperationParams.m_BlockEraseAccessParams.getOffset());
                    otherParamBlockErase.setWordCount(accessOperationParams.m_BlockEraseAccessParams.getCount());
                    otherParamBlockErase.setqRSOpcode(new QRSOpcode(5));
                }

                // The shared reply queue is emptied before starting, so reports left from an
                // earlier operation cannot be matched to this tag.
                singleAccesstagdataQ.clear();

                // The sequence always holds exactly one entry, so one access command is started
                // per call.
                accessSequence.setAccessCmdType(3);
                accessSequence.setqRSOtherParam(otherParamBlockErase);
                lstAccessSequences.add(accessSequence);

                // Start the access operation
                qrsStatus = startAccess(mQRSService, lstAccessSequences, qrsAccessParam);

                if (qrsStatus.getStatus() == 0) {
                    LOGGER.log(Level.INFO, " startAccess success");
                    //Read RFIDResults from commandStatusMap and remove it after reading.
                    API3TransportWrapper.performReaderAction(5);
                    result = getQcApiResult().computeIfAbsent("onAccessOperationStarted", k -> RFID_API_COMMAND_TIMEOUT);
                    commandStatusMap.remove("onAccessOperationStarted"); //removing the status after reading
                } else {
                    LOGGER.log(Level.WARNING, " startAccess failed: " + qrsStatus.getStatus());
                    result = RFIDResults.RFID_COMM_SEND_ERROR;
                    logError(result, "startAccess failed: " + qrsStatus.getStatus());
                    if ((accessFilter==null) && !(tagID.isEmpty())) {
                        qcHelper.restoreTriggers(internalAccessOperation, qrsStartStopTrgs);
                        if (takeSemaphore) {
                            qcHelper.setAccessPrefilter(tagID, false, false, qrsPreFilterParamList, qrsSingulationCtrl);
                        }
                    }
                }
                if (result != RFIDResults.RFID_API_SUCCESS)
                    syncBlockEraseWait = false; // reset in case of failure

                // Replies are awaited only in tag-ID mode; with an access filter the result
                // reflects just the start of the operation.
                if ((result== RFID_API_SUCCESS)&&(accessFilter==null)&&!(tagID.isEmpty())) {
                    long nCurr = System.currentTimeMillis();
                    // Replies are read only after the stop event, and the loop reaches take only
                    // when isEmpty is false, so draining does not wait for new reports.
                    waitForStopEvent();

                    boolean completed = false;
                    // Reports for other tags are skipped, and a failing report for the target
                    // keeps the loop going so a later success can override it. Example: queue
                    // [other tag, target failed, target success] ends with completed true and
                    // success.
                    while (!singleAccesstagdataQ.isEmpty()) {

                        try {
                            QRSReport tagData1 = singleAccesstagdataQ.take();
                            qcHelper.convertTagDataToAPIType(tagData1, tagData, 0, include_Data,accessMemoryBank);
                            tagData.m_nMemoryBankDataOffset = accessOperationParams.m_BlockEraseAccessParams.getOffset();
                        } catch (InterruptedException ex) {
                            // in case of an interrupt in between this blocking call
                            LOGGER.log(Level.WARNING, "Interrupted Exception occurred in fetching write response data", ex);
                            LOGGER.log(Level.INFO, ex.getMessage());
                        }


                        // A report matches when its ID equals tagID ignoring case, or when
                        // LibBasicUtil.replaceFirstOccurrence returns true for the pair.
                        if (tagData.getTagID().equalsIgnoreCase(tagID) || LibBasicUtil.replaceFirstOccurrence(tagID, tagData.getTagID(), 0, tagID)) {
                            completed = true;
                            // Success needs all three: the words written equal the requested
                            // count, the tag matches, and ACCESS_SUCCESS. Example: count 4 with 2
                            // words written counts as a failed erase even if the status is
                            // ACCESS_SUCCESS.
                            if (tagData.m_nNumWordsWritten == accessOperationParams.m_BlockEraseAccessParams.getCount() &&
                                    (tagData.m_sTagID.equalsIgnoreCase(tagID) || LibBasicUtil.replaceFirstOccurrence(tagID, tagData.m_sTagID, 0, tagID)) &&
                                    tagData.m_eOpStatus.equals(ACCESS_OPERATION_STATUS.ACCESS_SUCCESS)) {
                                result = RFIDResults.RFID_API_SUCCESS;
                            } else {
                                result = RFIDResults.RFID_ACCESS_TAG_BLOCK_ERASE_FAILED;
                                ACCESS_OPERATION_STATUS errorId = tagData.m_eOpStatus;
                                // The status is logged lowercase with underscores turned into
                                // spaces, so ACCESS_SUCCESS would appear as "access success".
                                if (errorId != null)
                                    logError(result, errorId.toString().replaceAll("_", " ").toLowerCase());
                            }
                            if (result == RFIDResults.RFID_API_SUCCESS) {

                                break;
                            }
                        }
                    }
                    API3TransportWrapper.performReaderAction(6);
                    // LED blink and beep happen only when a matching report succeeded.
                    if(result == RFIDResults.RFID_API_SUCCESS) {
                        API3TransportWrapper.LedBlink(20, 100, -16711936, 1);
                        API3TransportWrapper.beep(20, 100, 1);
                    }
                    // If no report for the target arrived before the queue ran dry, the outcome is
                    // a failure logged as TIME OUT, even if startAccess succeeded.
                    if (completed==false) {
                        result = RFIDResults.RFID_ACCESS_TAG_BLOCK_ERASE_FAILED;
                        logError(result, "TIME OUT");
                    }
                    // Triggers are restored and the prefilter removed here after an accepted start
                    // in tag-ID mode, and also when the start is rejected; the return value of the
                    // prefilter removal is ignored.
                    qcHelper.restoreTriggers(internalAccessOperation, qrsStartStopTrgs);
                    if (takeSemaphore) {
                        qcHelper.setAccessPrefilter(tagID, false, false, qrsPreFilterParamList, qrsSingulationCtrl);
                    }

                }
            }
        }
        // Always lowered on return, whichever branch was taken.
        syncBlockEraseWait = false; // reset after operation completes
        LOGGER.log(Level.INFO, "C1G2AccessBlockErase result : " + result);
        return result;
    }

    /**
     * Permalocks blocks of one tag with the same staged flow as C1G2AccessBlockErase: tag-ID
     * check, config fetch, optional prefilter, triggers, then a single access and reply matching.
     * Success depends only on the tag match and ACCESS_SUCCESS, because no word count is checked.
     */
    private RFIDResults C1G2AccessBlockPermalock(int nSession, String targetTagId, AccessOperationParams accessOperationParams, AccessFilter accessFilter, AntennaInfo antennaInfo, TriggerInfo triggerInfo, TagData tagData, TAG_DATA OpData, int nFlags,boolean include_Data, RFIDResults retValue, boolean takeSemaphore, boolean semaphoreValue, QRSAccessParam accessParam) {

        RFIDResults result = retValue;

        String tagID = targetTagId;

        QRSAccessParam qrsAccessParam = null;
        if (accessFilter != null) {
            qrsAccessParam = accessParam;
        }
        if ((accessFilter==null) && !(tagID.isEmpty())) {
            // Validate tagID for block permalock: reject odd-length or non-hex values
            if ((tagID.length() % 2) != 0 || !qcHelper.isHexString(tagID)) {
                LOGGER.log(Level.WARNING, "C1G2AccessBlockPermalock invalid tagID (must be even-length hex): " + tagID);
                result = RFID_ACCESS_TAG_BLOCK_PERMALOCK_FAILED;
                logError(result, "Invalid tagID format for block permalock");
                return result;
            }
            // Built before configuration; with no filter this param alone selects the target tag
            // for startAccess.
            qrsAccessParam = qcHelper.sendAccessFilter(tagID, false);

            if (result == RFID_API_SUCCESS) {
                QRSStatus qrsStatus = new QRSStatus(17);
                // Fetch configuration before setting access prefilter and applying start/stop triggers
                qrsStatus = fetchConfig(mQRSService, true, true, true, true, true);
                if (qrsStatus.getStatus() == 0) {
                    LOGGER.log(Level.INFO, " fetchConfig success");
                    //Read RFIDResults from commandStatusMap and remove it after reading.
                    result = getQcApiResult().computeIfAbsent("onFetchConfig", k -> RFID_API_COMMAND_TIMEOUT);
                    commandStatusMap.remove("onFetchConfig"); //removing the status after reading
                } else {
                    LOGGER.log(Level.WARNING, " fetchConfig failed: " + qrsStatus.getStatus());
                    result = RFIDResults.RFID_COMM_SEND_ERROR;
                    logError(result, "fetchConfig failed: " + qrsStatus.getStatus());
                }
                // The prefilter step runs only when the fetch succeeded and takeSemaphore is set.
                if ((result == RFIDResults.RFID_API_SUCCESS) && takeSemaphore) {
                    result = qcHelper.setAccessPrefilter(tagID, true, false, qrsPreFilterParamList, qrsSingulationCtrl);
                    if (result == RFIDResults.RFID_API_SUCCESS) {
                        LOGGER.log(Level.INFO, "setAccessPrefilter success");
                        //Read RFIDResults from commandStatusMap and remove it after reading.
                        result = getQcApiResult().computeIfAbsent("onConfigApplied", k -> RFID_API_COMMAND_TIMEOUT);
                        commandStatusMap.remove("onConfigApplied"); //removing the status after reading
                    } else {
                        LOGGER.log(Level.WARNING, "setAccessPrefilter failed");
                        logError(result, "setAccessPrefilter failed");
                    }
                }
                if (result == RFIDResults.RFID_API_SUCCESS) {
                    // Triggers are armed with accessTimeout; their outcome is read under the same
                    // "onConfigApplied" key as the prefilter and removed before the access starts.
                    result = qcHelper.sendStartStopTriggerCommand(false, accessTimeout, qrsStartStopTrgs);
                    if (result == RFIDResults.RFID_API_SUCCESS) {
                        LOGGER.log(Level.INFO, "sendStartStopTriggerCommand success");
                        //Read RFIDResults from commandStatusMap and remove it after reading.
                        result = getQcApiResult().computeIfAbsent("onConfigApplied", k -> RFID_API_COMMAND_TIMEOUT);
                        commandStatusMap.remove("onConfigApplied"); //removing the status after reading
                    } else {
                        LOGGER.log(Level.WARNING, "sendStartStopTriggerCommand failed");
                        logError(result, "sendStartStopTriggerCommand failed");
                    }
                }
                // Raised after the configuration steps regardless of their outcome; lowered on a
                // failed start and always on return.
                syncBlockPermaLockWait = true;
            }
        }
        // With no permalock parameters, nothing is sent to the tag and the current result is
        // returned.
        if ((result == RFID_API_SUCCESS) && (accessOperationParams.m_BlockPermalockAccessParams != null))
        {
            ArrayList<QRSAccessSequence> lstAccessSequences = new ArrayList<QRSAccessSequence>();

            QRSStatus qrsStatus = new QRSStatus(17);
            if (lstAccessSequences != null) {
                QRSAccessSequence accessSequence = new QRSAccessSequence();
                QRSOtherParam otherParam = null;

                otherParam = new QRSOtherParam();
                otherParam.setqRSOpcode(new QRSOpcode(8));
                accessMemoryBank = qcHelper.MemoryMatch(accessOperationParams.m_BlockPermalockAccessParams.getMemoryBank().toString());
                otherParam.setqRSMemoryBank(qcHelper.MemoryMatch(accessOperationParams.m_BlockPermalockAccessParams.getMemoryBank().toString()));
                // The mask bytes become the block mask, while offset and count are reused as the
                // mask bit count and the block range.
                otherParam.setBlockMask(qcHelper.convertByteArrayToList(accessOperationParams.m_BlockPermalockAccessParams.getMask()));
                otherParam.setBlockMaskBitCount(accessOperationParams.m_BlockPermalockAccessParams.getOffset());
                otherParam.setBlockRange(accessOperationParams.m_BlockPermalockAccessParams.getCount());
                otherParam.setAccessPassword((int)accessOperationParams.m_BlockPermalockAccessParams.getAccessPassword());
                // The shared reply queue is emptied before starting, so reports left from an
                // earlier operation cannot be matched to this tag.
                singleAccesstagdataQ.clear();

                accessSequence.setAccessCmdType(3);
                accessSequence.setqRSOtherParam(otherParam);
                lstAccessSequences.add(accessSequence);

                // Start the access operation
                qrsStatus = startAccess(mQRSService, lstAccessSequences, qrsAccessParam);

                // Only an accepted start leads to performReaderAction(5) and a read of
                // "onAccessOperationStarted"; a rejected start becomes RFID_COMM_SEND_ERROR.
                if (qrsStatus.getStatus() == 0) {
                    LOGGER.log(Level.INFO, " startAccess success");
                    //Read RFIDResults from commandStatusMap and remove it after reading.
                    API3TransportWrapper.performReaderAction(5);
                    result = getQcApiResult().computeIfAbsent("onAccessOperationStarted", k -> RFID_API_COMMAND_TIMEOUT);
                    commandStatusMap.remove("onAccessOperationStarted"); //removing the status after reading
                } else {
                    LOGGER.log(Level.WARNING, " startAccess failed: " + qrsStatus.getStatus());
                    result = RFIDResults.RFID_COMM_SEND_ERROR;
                    logError(result, "startAccess failed: " + qrsStatus.getStatus());
                }
                if (result != RFIDResults.RFID_API_SUCCESS)
                    syncBlockPermaLockWait = false; // reset flag if start access fails

                if ((result== RFID_API_SUCCESS)&&(accessFilter==null)&&!(tagID.isEmpty())) {
                    long nCurr = System.currentTimeMillis();
                    // Blocks until the stop event, then drains what has been queued; the queue is
                    // static and holds at most ten reports.
                    waitForStopEvent();

                    boolean completed = false;
                    // A non-matching tag is skipped, and a failed match keeps looping so a later
                    // success for the same tag still wins.
                    while (!singleAccesstagdataQ.isEmpty()) {

                        try {
                            QRSReport tagData1 = singleAccesstagdataQ.take();
                            qcHelper.convertTagDataToAPIType(tagData1, tagData, 0, include_Data,accessMemoryBank);
                            tagData.m_nMemoryBankDataOffset = accessOperationParams.m_BlockPermalockAccessParams.getOffset();
                        } catch (InterruptedException ex) {
                            // in case of an interrupt in between this blocking call
                            LOGGER.log(Level.WARNING, "Interrupted Exception occurred in fetching write response data", ex);
                            LOGGER.log(Level.INFO, ex.getMessage());
                        }


                        // A report counts as the target when its ID equals tagID ignoring case or
                        // replaceFirstOccurrence reports a match; only then is completed set.
                        if (tagData.getTagID().equalsIgnoreCase(tagID) || LibBasicUtil.replaceFirstOccurrence(tagID, tagData.getTagID(), 0, tagID)) {
                            completed = true;
                            if ((tagData.m_sTagID.equalsIgnoreCase(tagID) || LibBasicUtil.replaceFirstOccurrence(tagID, tagData.m_sTagID, 0, tagID)) &&
                                    tagData.m_eOpStatus.equals(ACCESS_OPERATION_STATUS.ACCESS_SUCCESS)) {
                                result = RFIDResults.RFID_API_SUCCESS;
                            } else {
                                result = RFIDResults.RFID_ACCESS_TAG_BLOCK_PERMALOCK_FAILED;
                                ACCESS_OPERATION_STATUS errorId = tagData.m_eOpStatus;
                                // A null status is not logged, but the result stays failed.
                                if (errorId != null)
                                    logError(result, errorId.toString().replaceAll("_", " ").toLowerCase());
                            }
                            if (result == RFIDResults.RFID_API_SUCCESS) {

                                break;
                            }
                        }
                    }
                    API3TransportWrapper.performReaderAction(6);
                    // The success indication of LED and beep follows performReaderAction(6) only
                    // on success.
                    if(result == RFIDResults.RFID_API_SUCCESS) {
                        API3TransportWrapper.LedBlink(20, 100, -16711936, 1);
                        API3TransportWrapper.beep(20, 100, 1);
                    }
                    // An empty queue or no matching report gives a failure logged as TIME OUT.
                    if (completed==false) {
                        result = RFIDResults.RFID_ACCESS_TAG_BLOCK_PERMALOCK_FAILED;
                        logError(result, "TIME OUT");
                    }

                }
            }
            // Here restoring triggers and clearing the prefilter happen whenever permalock
            // parameters exist, even after a failed start or in filter mode, unlike the erase
            // path.
            qcHelper.restoreTriggers(internalAccessOperation, qrsStartStopTrgs);
            if (takeSemaphore) {
                // clear the prefilter after access completes
                qcHelper.setAccessPrefilter(tagID, false, false, qrsPreFilterParamList, qrsSingulationCtrl);
            }
        }

        // Cleared on every exit, so the next single-tag operation starts with the flag down.
        syncBlockPermaLockWait = false;
        LOGGER.log(Level.INFO, "C1G2AccessBlockPermalock result : " + result);
        return result;
    }

}
