/*
 * Connects the RFID API3 protocol layer to a QRS service and runs C1G2 writes through it. It
 * registers a callback with the service, activates the reader, and performs a write as a series of
 * configuration commands followed by an access start. The callback never answers a command itself.
 * It files data reports, string responses and access reports into blocking queues, and while a
 * synchronous read or write flag is raised it also copies access reports into the shared
 * single-access queue. After sending a request, each command method reads the outcome stored under
 * a callback name such as onActivate or onConfigApplied from getQcApiResult, and a missing entry
 * counts as a command timeout. Connect must run before any write, because it builds the QCHelper
 * and passes it the service handle that the write path uses.
 */
package com.zebra.rfid.api3;

import com.qti.qrs.IQRSService;
import com.qti.qrs.QRSAccessParam;
import com.qti.qrs.QRSAccessSequence;
import com.qti.qrs.QRSCallback;
import com.qti.qrs.QRSMemoryBank;
import com.qti.qrs.QRSOpcode;
import com.qti.qrs.QRSPreFilterParam;
import com.qti.qrs.QRSReport;
import com.qti.qrs.QRSSingulationControl;
import com.qti.qrs.QRSStartStopTriggers;
import com.qti.qrs.QRSStatus;
import com.qti.qrs.QRSWriteParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import static java.util.logging.Level.INFO;
import static java.util.logging.Level.WARNING;

/**
 * State is split between instance queues filled by mReaderCallback and static flags and queues
 * that every instance shares, so two instances would see each other's synchronous waits.
 */
public class ProtocolQC extends ProtocolAbstract implements Runnable {
    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("ProtocolQC");

    QCHelper qcHelper;
    /**
     * Cleared on every Connect, so results from an earlier session are not read in a new one.
     */
    BlockingQueue<HashMap<String, RFIDResults>> rfidResultsQ = new LinkedBlockingQueue<>();
    /**
     * Unbounded, so add never fails for lack of capacity; Connect does not clear it.
     */
    private BlockingQueue<String> commandTypeQ = new LinkedBlockingQueue<>();
    /**
     * Every result lookup below is followed by removing the same key from this map, and Connect
     * clears it entirely.
     */
    ConcurrentHashMap<String, RFIDResults> commandStatusMap = new ConcurrentHashMap<>();
    /**
     * Static and shared by all instances; while syncReadWait or syncWriteWait is true,
     * onAccessResponse also copies each access report into singleAccesstagdataQ, and Connect
     * resets every one of these flags to false.
     */
    protected static volatile boolean syncReadWait = false;
    protected static volatile boolean syncWriteWait = false;
    protected static boolean syncFastWriteWait = false;
    protected static boolean syncLockWait = false;
    protected static boolean syncKillWait = false;
    protected static boolean syncBlockWriteWait = false;
    protected static boolean syncBlockEraseWait = false;
    protected static boolean syncBlockPermaLockWait = false;

    /**
     * Bounded to 120000 reports; both data callbacks wait up to 100 ms for space and otherwise
     * drop the report with a warning, so a consumer that falls behind loses reports instead of
     * blocking the callback for long.
     */
    private BlockingQueue<QRSReport> qrsDataQueue = new ArrayBlockingQueue<>(120000);
    /**
     * Unbounded, so the offer in onResponse succeeds for every response accepted while the reader
     * is not IDLE, even one that qrsResponseQueue refused.
     */
    private BlockingQueue<Object> responseEvent = new LinkedBlockingQueue<>();

    /**
     * Holds at most 10 access reports for the synchronous write path; C1G2AccessWrite clears it
     * before each access start and drains it after the stop event.
     */
    protected static BlockingQueue<QRSReport> singleAccesstagdataQ = new ArrayBlockingQueue<>(10);
    BlockingQueue<Object> qrsResponseQueue = new LinkedBlockingQueue<>();


    /**
     * Connect passes it to the QCHelper right after registerQRSService succeeds; when activation
     * fails and unregistering succeeds it is reset to null here and in the helper.
     */
    private IQRSService mQRSService = null;

    /**
     * Trigger, singulation and prefilter state handed to QCHelper when the write path sets its
     * access trigger and prefilter and when it restores them afterwards.
     */
    QRSStartStopTriggers qrsStartStopTrgs;

    QRSSingulationControl qrsSingulationCtrl;

    List<QRSPreFilterParam> qrsPreFilterParamList = new ArrayList<>();

    /**
     * Reset to false at the end of each tag-specific write setup, so restoreTriggers receives
     * false on that path.
     */
    private boolean internalAccessOperation = false;

    /**
     * Raised by ConnectForCSP only for the duration of its Connect call.
     */
    private boolean isConnectFromCSP = false;
    private int accessTimeout = 5000;            // duration in ms used for the access start/stop trigger commands

    /**
     * Gates the callback: onResponse queues nothing while IDLE, and onExceptionOccured acts only
     * in ACCESS_OPERATION_IN_PROGRESS, which C1G2AccessWrite sets after a successful startAccess.
     */
    READER_STATE m_ReaderState = READER_STATE.IDLE;

    /**
     * Only DeallocateTag touches it in this class, and it sets it to null.
     */
    private TAG_DATA tag_data;

    //QRS Service
    QRSCallback mReaderCallback = new QRSCallback() {

        // Logs the failure and, if an access operation is running, performs reader action 6, the
        // same action a tag-specific write performs when it finishes.
        @Override
        public void onExceptionOccured(QRSStatus qrsResponse) {
            LOGGER.log(Level.FINE, "onExceptionOccurred: " + qrsResponse.getStatus());
            logError(RFIDResults.RFID_COMM_SEND_ERROR, "Exception occurred: " + qrsResponse.statusToString());

            if (m_ReaderState == READER_STATE.ACCESS_OPERATION_IN_PROGRESS) {
                API3TransportWrapper.performReaderAction(6);
            }
        }

        @Override
        public void onDataAvailable(List<QRSReport> dataList) {
            // The whole batch is offered under one try, so an interrupt while waiting for space
            // abandons the rest of that batch.
            try {
                for (QRSReport qrsReport : dataList) {
                    if (!qrsDataQueue.offer(qrsReport, 100, TimeUnit.MILLISECONDS)) {
                        LOGGER.log(Level.WARNING, "onDataAvailable: Cannot add tag in qrsDataQueue queue!");
                    }
                }
            } catch (InterruptedException exp) {
                LOGGER.log(Level.WARNING, "onDataAvailable: QueueSize: " + qrsDataQueue.size() + " Exception: ", exp);
            }
        }

        @Override
        public void onResponse(String qrsResponse) {
            LOGGER.log(Level.FINE, "onResponse: " + qrsResponse);
            try {

            // Responses that arrive while IDLE are dropped after the debug log above; in any other
            // state each response goes to both qrsResponseQueue and responseEvent.
            if (m_ReaderState != READER_STATE.IDLE) {
                LOGGER.log(Level.FINE, "onResponse: not in idle/soft reset case!");

                Boolean b = qrsResponseQueue.offer(qrsResponse, 100, TimeUnit.MILLISECONDS);
                if (b!=true) {
                    LOGGER.log(Level.WARNING, "onResponse: qrsResponseQueue can't add!");
                }
                else {
                    LOGGER.log(Level.FINE, "onResponse: added to qrsResponseQueue");
                }

                responseEvent.offer(qrsResponse);
            }
            } catch (Exception exp) {
                // Catches everything, including the InterruptedException from the timed offer, so
                // no failure propagates back to the QRS service caller.
                LOGGER.log(Level.SEVERE, "onResponse: unexpected exception occurred", exp);
            }
        }


        @Override
        public void onAccessResponse(List<QRSReport> accessResponse) {
            LOGGER.log(Level.FINE, "## onAccessResponse: "+accessResponse.size() +" syncReadWait : "+syncReadWait);
                try {
                    // Every access report goes to qrsDataQueue; the sync flags are checked per
                    // report, so a wait that starts partway through a batch picks up only the
                    // later reports.
                    for (QRSReport qrsReport : accessResponse) {
                        LOGGER.log(Level.FINE, " # onAccessResponse QRSReport code " + qrsReport.getCmdResCode().toString() +" Tag "+qrsReport.getTagReport());
                        if (!qrsDataQueue.offer(qrsReport, 100, TimeUnit.MILLISECONDS)){
                            LOGGER.log(Level.WARNING, "## onAccessResponse : offer failed ");
                        }

                        // keep the response for a waiting synchronous read/write
                        if (syncReadWait || syncWriteWait) {
                            // Only 10 reports fit; once the queue is full, each further report
                            // waits 100 ms and is then dropped, so a synchronous write examines
                            // only the first ten queued before its drain.
                            if ( !singleAccesstagdataQ.offer(qrsReport, 100, TimeUnit.MILLISECONDS)){
                                LOGGER.log(Level.WARNING, "## onAccessResponse : offer failed ");
                            }
                        }
                    }
                } catch (Exception exp) {
                    // An exception stops processing of the remaining reports in this batch.
                    LOGGER.log(Level.WARNING, "onAccessResponse: QueueSize: " + qrsDataQueue.size() + " Exception: ", exp);
                }
        }

        // This callback and the error, start and stop callbacks below only log; none of them
        // changes state or fills a queue, so they have no effect on pending commands.
        @Override
        public void onLOOutput(String data) {
            LOGGER.log(Level.INFO, "onLOOutput: " + data);

        }

        @Override
        public void onError(QRSStatus errorStatus) {
            LOGGER.log(Level.INFO, "onError : " + errorStatus.getStatus() + " qrsDataQueue size: " + qrsDataQueue.size());
        }

        @Override
        public void onStartResponse(List data) {
            LOGGER.log(Level.INFO, "onStartResponse : " + data.size());
        }

        @Override
        public void onStopResponse(List data) {
            LOGGER.log(Level.INFO, "onStopResponse : " + data.size());
        }
    };

    /**
     * C1G2AccessWrite overwrites it with the bank of each write and passes it to
     * convertTagDataToAPIType when converting that write's responses.
     */
    protected static QRSMemoryBank accessMemoryBank = new QRSMemoryBank(1);


    /**
     * Runs one C1G2 write and returns its status. The incoming rfidResults acts as a gate: unless
     * it is RFID_API_SUCCESS, every configuration and write step is skipped and it is returned
     * unchanged. With no filter and a non-empty tagID, the write targets that tag: it sets a
     * filter, resets the configuration, optionally enables a prefilter, sets the trigger, starts
     * the access, waits for the stop event and checks the tag's reports. With a filter, or with an
     * empty tagID, it returns once the access has started, without checking any tag.
     */
    public RFIDResults C1G2AccessWrite(
            int deviceId,
            String tagID,
            AccessOperationParams accessOperationParams,
            AccessFilter filter,
            AntennaInfo antennaInfo,
            TriggerInfo triggerInfo,
            TagData tagData,
            TAG_DATA pTagData,
            int phasesAntennaEventData,
            boolean bDataFromEvent,
            RFIDResults rfidResults,
            boolean externalFilterNeeded,
            boolean addTidParam,
            QRSAccessParam qrsAccessParam) {

        // Set only when a queued report matches tagID; it stays false when no report arrives,
        // which turns a tag-specific write into RFID_ACCESS_TAG_WRITE_FAILED at the end.
        boolean writeResponseReceived = false;

            // Defaults to a multi-tag access; it is replaced by qrsAccessParam when a filter is
            // given and by the helper's filter-based parameter for a tag-specific write, so it
            // stays as built only when filter is null and tagID is empty.
            QRSAccessParam accessParam = new QRSAccessParam();
            accessParam.setIs_multi_tag(true);

            if (filter != null) {
                accessParam = qrsAccessParam;

            }

            // When filter is null, tagID must be non-null because isEmpty is called on it; the
            // check needs an even-length hex string (3000ABCD passes, ABC fails on length), and a
            // failure returns before anything is sent to the reader.
            if (filter == null && !tagID.isEmpty()) {
                // Validate tag ID
                if (tagID.length() % 2 != 0 || !qcHelper.isHexString(tagID)) {
                    String errorMsg = "Invalid tagID format for write";
                    LOGGER.log(Level.WARNING, "C1G2AccessWrite invalid tagID (must be even-length hex): " + tagID);
                    rfidResults = RFIDResults.RFID_ACCESS_TAG_WRITE_FAILED;
                    logError(rfidResults, errorMsg);
                    return rfidResults;
                }

                // Cleared before configuration so that reports arriving during setup are not
                // copied into singleAccesstagdataQ, unless syncReadWait is set.
                syncWriteWait = false;
                // Check need for tid prefilter //
                String tidEBV = tagID;
                boolean useTidPrefilter = false;
                // The TID is read only for EPC-bank writes that need an external filter and allow
                // the TID parameter, so that selection does not depend on the EPC this write
                // replaces; if ReadAccessTID returns null, the EPC tagID is used instead.
                if (accessOperationParams.m_WriteAccessParams.getMemoryBank() == MEMORY_BANK.MEMORY_BANK_EPC && externalFilterNeeded && addTidParam) {
                    // Get TID
                    tidEBV = ReadAccessTID(tagID);
                    if (tidEBV != null) useTidPrefilter = true; //In case tid read failed use EPC instead of TID
                    else tidEBV = tagID;
                }
                // Replaces any accessParam built above; useTidPrefilter tells the helper whether
                // tidEBV holds a TID or the EPC.
                accessParam = qcHelper.sendAccessFilter(tidEBV, useTidPrefilter); // Send access filter then set it in access param

                if (rfidResults == RFIDResults.RFID_API_SUCCESS) {
                    QRSStatus status = new QRSStatus(17);

                    // A nonzero status is only logged; the outcome is still read from
                    // onFetchConfig, which then yields RFID_API_COMMAND_TIMEOUT if nothing was
                    // recorded.
                    status = fetchConfig(mQRSService, true, true, true, true, true); //Reset existing configurations on the HW
                    if (status.getStatus() == 0) {
                        LOGGER.log(INFO, " fetchConfig success");
                    } else {
                        LOGGER.log(WARNING, " fetchConfig failed: " + status.getStatus());
                        logError(RFIDResults.RFID_COMM_SEND_ERROR, "fetchConfig failed: " + status.getStatus());
                    }
                    // computeIfAbsent returns the outcome stored under onFetchConfig, or stores
                    // and returns RFID_API_COMMAND_TIMEOUT when none is present; the key is then
                    // removed from commandStatusMap, and the same lookup-then-remove pair follows
                    // every command below.
                    rfidResults = getQcApiResult().computeIfAbsent("onFetchConfig", key -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                    commandStatusMap.remove("onFetchConfig");

                    // set access filter on SDK side
                    if (rfidResults == RFIDResults.RFID_API_SUCCESS) {
                        // The prefilter is enabled only when externalFilterNeeded is set; both
                        // this step and the trigger step then read their outcome from
                        // onConfigApplied, in that order.
                        if (externalFilterNeeded) {
                            rfidResults = qcHelper.setAccessPrefilter(tagID, true, useTidPrefilter, qrsPreFilterParamList, qrsSingulationCtrl);
                            if (rfidResults == RFIDResults.RFID_API_SUCCESS) {
                                rfidResults = getQcApiResult().computeIfAbsent("onConfigApplied", key -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                                commandStatusMap.remove("onConfigApplied");
                                LOGGER.log(INFO, "setAccessPrefilter: " + rfidResults);
                            } else {
                                String errorMsg = "setAccessPrefilter failed";
                                LOGGER.log(WARNING, errorMsg);
                                logError(rfidResults, errorMsg);

                            }
                        }
                    }
                    // set trigger parameters
                    if (rfidResults == RFIDResults.RFID_API_SUCCESS) {
                        if (!internalAccessOperation) {
                            // The trigger is built from accessTimeout, which is 5000 ms unless it
                            // has been changed, with false as the first argument.
                            rfidResults = qcHelper.sendStartStopTriggerCommand(false, accessTimeout, qrsStartStopTrgs);
                        } else if (internalAccessOperation) {
                            rfidResults = qcHelper.sendStartStopTriggerCommand(false, accessTimeout, qrsStartStopTrgs);
                        }
                        if (rfidResults == RFIDResults.RFID_API_SUCCESS) {
                            rfidResults = getQcApiResult().computeIfAbsent("onConfigApplied", key -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                            commandStatusMap.remove("onConfigApplied");
                            LOGGER.log(INFO, "sendStartStopTriggerCommand: " + rfidResults);
                        } else {
                            String errorMsg = "sendStartStopTriggerCommand failed";
                            LOGGER.log(WARNING, errorMsg);
                            logError(rfidResults, errorMsg);
                        }
                    }

                    // Raised even if a setup step failed; in that case the write block below is
                    // skipped and the flag is cleared at the end. Raising it before startAccess
                    // lets onAccessResponse copy the write's reports into singleAccesstagdataQ.
                    syncWriteWait = true;
                    internalAccessOperation = false;

                }
            }

            // check for access ( write )
            if (rfidResults == RFIDResults.RFID_API_SUCCESS && accessOperationParams.m_WriteAccessParams != null) {
                // build access params
                List<QRSAccessSequence> qrsAccesSequence = new ArrayList<>();
                QRSAccessSequence accessSequence = new QRSAccessSequence();
                QRSWriteParam qrsWriteParam = new QRSWriteParam();
                // keep selected accessMemoryBank for global read values readout
                accessMemoryBank = qcHelper.MemoryMatch(accessOperationParams.m_WriteAccessParams.getMemoryBank().toString());
                // set values for appropriate opcode parameter
                qrsWriteParam.setMemBank(qcHelper.MemoryMatch(accessOperationParams.m_WriteAccessParams.getMemoryBank().toString()));
                // The offset is used as the word pointer, the string write data is turned into a
                // list by the helper, and the access password is cast to int.
                qrsWriteParam.setWord_ptr(accessOperationParams.m_WriteAccessParams.getOffset());
                qrsWriteParam.setWrite_data(qcHelper.convertWriteDataToList(accessOperationParams.m_WriteAccessParams.getStringWriteData()));
                qrsWriteParam.setAccess_password((int) accessOperationParams.m_WriteAccessParams.getAccessPassword());
                qrsWriteParam.setOpCode(new QRSOpcode(2));
                // Emptied just before the access starts, so reports left from an earlier
                // operation, including any left after an early break in a previous drain, are not
                // taken as this write's response.
                singleAccesstagdataQ.clear();
                // create access sequence
                accessSequence.setAccessCmdType(1);
                accessSequence.setqRSWriteParam(qrsWriteParam);
                qrsAccesSequence.add(accessSequence);
                QRSStatus status = new QRSStatus(17);

                //start access operation
                status = startAccess(mQRSService, qrsAccesSequence, accessParam);
                // A zero status only means the request was accepted; the start outcome itself
                // comes from onAccessOperationStarted.
                if (status.getStatus() == 0) {
                    LOGGER.log(INFO, " startAccess success");
                    // Reader action 5 follows the accepted start, and the state moves to
                    // ACCESS_OPERATION_IN_PROGRESS whatever the onAccessOperationStarted lookup
                    // returns.
                    API3TransportWrapper.performReaderAction(5);
                    rfidResults = getQcApiResult().computeIfAbsent("onAccessOperationStarted", key -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                    commandStatusMap.remove("onAccessOperationStarted");
                    m_ReaderState = READER_STATE.ACCESS_OPERATION_IN_PROGRESS;
                } else {
                    LOGGER.log(WARNING, " startAccess failed: " + status.getStatus());
                    rfidResults = RFIDResults.RFID_COMM_SEND_ERROR;
                    logError(rfidResults, "startAccess failed: " + status.statusToString());
                }

                // On failure the flag is dropped at once, so no late report is copied for a write
                // that will not be checked.
                if (rfidResults != RFIDResults.RFID_API_SUCCESS) syncWriteWait = false;

                if (rfidResults == RFIDResults.RFID_API_SUCCESS) {

                    // wait for access to finish
                    if (filter == null && !tagID.isEmpty()) {

                        // Only tag-specific writes wait here; any other write goes straight to the
                        // restore steps.
                        long stTime = System.currentTimeMillis();
                        // Reports are read only after waitForStopEvent returns, so everything
                        // queued up to that point, at most ten reports, is examined in arrival
                        // order.
                        waitForStopEvent();

                        // Read all the tag responses published through onAccessResponse
                        while (!singleAccesstagdataQ.isEmpty()) {

                            try {
                                // Every report is converted into the same tagData object, so after
                                // the loop it holds the last report examined, with the requested
                                // write offset copied in.
                                qcHelper.convertTagDataToAPIType(singleAccesstagdataQ.take(), tagData, 0, bDataFromEvent, accessMemoryBank);
                                tagData.m_nMemoryBankDataOffset = accessOperationParams.m_WriteAccessParams.getOffset();
                            } catch (InterruptedException exp) {
                                LOGGER.log(WARNING, "Interrupted Exception occurred in fetching write response data", exp);
                                LOGGER.log(Level.INFO, exp.getMessage());
                            }
                            // IDs match when the shorter one is a prefix of the longer, ignoring
                            // case: tagID 3000ABCD matches a reported 3000ABCD1234 and also a
                            // reported 3000AB.
                            if (tagData.getTagID().length() > tagID.length()) {
                                writeResponseReceived = tagData.getTagID().equalsIgnoreCase(tagID)
                                        || tagData.getTagID().substring(0, tagID.length()).equalsIgnoreCase(tagID);
                            } else {
                                writeResponseReceived = tagData.getTagID().equalsIgnoreCase(tagID)
                                        || tagID.substring(0, tagData.getTagID().length()).equalsIgnoreCase(tagData.getTagID());
                            }

                            // A non-matching report only logs a timeout error, and the loop moves
                            // on to the next queued report.
                            if (!writeResponseReceived) {
                                LOGGER.log(INFO, "C1G2AccessWrite tag ID mismatch : " + tagData.getTagID() + " " + tagID);
                                String statusDescr = "TIME OUT";
                                logError(RFIDResults.RFID_ACCESS_TAG_WRITE_FAILED, statusDescr);
                            } else {
                                // Success also needs the number of words written to equal the
                                // requested length and an ACCESS_SUCCESS status; for example, a
                                // 4-word write that reports 2 words written fails.
                                boolean tagMatch = false;
                                if (tagID.length() >= tagData.getTagID().length()) {
                                    if (tagID.substring(0, tagData.getTagID().length()).equalsIgnoreCase(tagData.getTagID()))
                                        tagMatch = true;
                                } else {
                                    tagMatch = tagData.getTagID().substring(0, tagID.length()).equalsIgnoreCase(tagID);
                                }
                                if (tagData.m_nNumWordsWritten == accessOperationParams.m_WriteAccessParams.getWriteDataLength()
                                        && (tagData.m_sTagID.equalsIgnoreCase(tagID) || tagMatch)
                                        && tagData.m_eOpStatus == ACCESS_OPERATION_STATUS.ACCESS_SUCCESS) {
                                    rfidResults = RFIDResults.RFID_API_SUCCESS;
                                } else {
                                    if (tagData.m_eOpStatus != null) {
                                        // The status enum name is logged in readable form, with
                                        // underscores turned into spaces and all letters
                                        // lowercased.
                                        String statusDescr = tagData.m_eOpStatus.toString();
                                        statusDescr = statusDescr.replaceAll("_", " ").toLowerCase();
                                        logError(RFIDResults.RFID_ACCESS_TAG_WRITE_FAILED, statusDescr);
                                    }
                                    rfidResults = RFIDResults.RFID_ACCESS_TAG_WRITE_FAILED;
                                    // A later matching report can still set it back and end the
                                    // loop with success; if none does, the final check reports the
                                    // write as failed.
                                    writeResponseReceived = false;
                                }
                                if (rfidResults == RFIDResults.RFID_API_SUCCESS) {
                                    // Stopping at the first successful report leaves any others in
                                    // the queue until the next write clears it.
                                    break;
                                }
                            }
                        }

                        //check for onAccessOperationCompleted response
                        commandTypeQ.add("onAccessOperationCompleted");
                        // Reader action 6 ends the access, and the completion outcome then
                        // replaces the per-report result, so from here on the write's success is
                        // carried only by writeResponseReceived.
                        API3TransportWrapper.performReaderAction(6);
                        rfidResults = getQcApiResult().computeIfAbsent("onAccessOperationCompleted", key -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                        if (rfidResults == RFIDResults.RFID_API_SUCCESS) {
                            // blink green on non-blocked call return
                            API3TransportWrapper.LedBlink(20, 100, 0xFF00FF00, 1);
                            API3TransportWrapper.beep(20, 100, 1);
                        }
                        commandStatusMap.remove("onAccessOperationCompleted");
                    }
                }
                // QCHelper.restoreTriggers is a static flag that Connect sets to false; when it is
                // set, the restore outcome replaces rfidResults.
                if (QCHelper.restoreTriggers) {
                    // restore trigger settings
                    rfidResults = qcHelper.restoreTriggers(internalAccessOperation, qrsStartStopTrgs);
                    if (rfidResults == RFIDResults.RFID_API_SUCCESS) {
                        rfidResults = getQcApiResult().computeIfAbsent("onConfigApplied", key -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                        commandStatusMap.remove("onConfigApplied");
                        LOGGER.log(INFO, "restoreTriggers: " + rfidResults);
                    } else {
                        String errorMsg = "restoreTriggers failed";
                        LOGGER.log(WARNING, errorMsg);
                        logError(rfidResults, errorMsg);
                    }
                }
                // Disabling the prefilter runs whenever externalFilterNeeded is set, including
                // filtered writes that did not enable it in this method, and its outcome again
                // replaces rfidResults.
                if (externalFilterNeeded) {
                    // restore tag selection config
                    rfidResults = qcHelper.setAccessPrefilter(tagID, false, false, qrsPreFilterParamList, qrsSingulationCtrl);
                    if (rfidResults == RFIDResults.RFID_API_SUCCESS) {
                        rfidResults = getQcApiResult().computeIfAbsent("onConfigApplied", key -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                        commandStatusMap.remove("onConfigApplied");
                        LOGGER.log(INFO, "restoring setAccessPrefilter: " + rfidResults);
                    } else {
                        String errorMsg = "restoring setAccessPrefilter failed";
                        LOGGER.log(WARNING, errorMsg);
                        logError(rfidResults, errorMsg);
                    }
                }
                // Because the completion and restore steps overwrite rfidResults, this is where a
                // tag-specific write with no matching successful report becomes
                // RFID_ACCESS_TAG_WRITE_FAILED; syncWriteWait is still true here only on that
                // path, after a successful start.
                if (syncWriteWait && !writeResponseReceived) {
                    LOGGER.log(INFO, "C1G2AccessWrite !writeResponseReceived : " + rfidResults);
                    rfidResults = RFIDResults.RFID_ACCESS_TAG_WRITE_FAILED;
                }
            }

            // Cleared on every path that gets past validation, so later access reports are no
            // longer copied for a synchronous write.
            syncWriteWait = false;

            LOGGER.log(INFO, "C1G2AccessWrite result : " + rfidResults);
        return rfidResults; // end write
    }


    /**
     * Always unsupported: it logs the error and returns RFID_READER_FUNCTION_UNSUPPORTED without
     * sending anything to the reader.
     */
    @Override
    public RFIDResults C1G2SpecificFieldWriteAccessOperation(int deviceId, String tagID, TagAccess.WriteSpecificFieldAccessParams specificFieldWriteAccessParams, WRITE_FIELD_CODE eFieldId, AntennaInfo antennaInfo) {
        RFIDResults rfidResults = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        String errorMsg = "Feature not supported";
        logError(rfidResults, errorMsg);
        return rfidResults;
    }

    /**
     * Certificate commands are reported unsupported in the same way, with no reader traffic.
     */
    @Override
    public RFIDResults CertificateManagement(ENUM_CERTIFICATE_COMMAND_TYPE eCertificateCommandType, String sCountryCode) {
        RFIDResults n = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        String errorMsg = "Feature not supported";
        logError(n, errorMsg);
        return n;
    }

    /**
     * Resets all local queues, maps and static sync flags, registers mReaderCallback, then
     * activates the reader in WWAN or RFID-only mode. If activation fails, it unregisters from the
     * service and returns RFID_COMM_OPEN_ERROR; on success it returns whatever
     * postConnectInitialize reports.
     */
    @Override
    public RFIDResults Connect(ENUM_CONNECTION_MODE connMode) {
        LOGGER.log(INFO, "Connect with connection mode: " + connMode);
        RFIDResults rfidResults = RFIDResults.RFID_API_SUCCESS;
        ReaderCapabilities readerCapabilities = new ReaderCapabilities();
        //Clear the data structures
        rfidResultsQ.clear();
        commandStatusMap.clear();
        qrsDataQueue.clear();
        qrsResponseQueue.clear();
        responseEvent.clear();
        syncReadWait = false;
        syncFastWriteWait = false;
        syncWriteWait = false;
        syncLockWait = false;
        syncKillWait = false;
        syncBlockWriteWait = false;
        syncBlockEraseWait = false;
        syncBlockPermaLockWait = false;

        //Register ReaderCallback
        boolean bActivateFailed = false;

        // A new helper is created only after registration succeeds, and the static restoreTriggers
        // flag starts as false for the session.
        if (registerQRSService(mReaderCallback)) {
            qcHelper = new QCHelper(this, mQRSService);
            QCHelper.restoreTriggers = false;

            // A non-success onRegister result is not acted on: the connection continues to
            // activation, and rfidResults is overwritten there.
            rfidResults = getQcApiResult().computeIfAbsent("onRegister", key -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
            commandStatusMap.remove("onRegister");
            if (rfidResults == RFIDResults.RFID_API_SUCCESS) {
                LOGGER.log(INFO, "registerQRSService success");
            }
        } else {
            // Error Handling
            LOGGER.log(WARNING, "registerQRSService failed");
            // On registration failure, Disconnect is called and the method returns before any new
            // helper is created.
            rfidResults = RFIDResults.RFID_COMM_OPEN_ERROR;
            logError(rfidResults, "registering QRSService failed");
            Disconnect();
            return rfidResults;
        }

        QRSStatus status = new QRSStatus(17);
        // The product string comes from service config item 25; activate uses mode 0 only when
        // that string equals RFID_WWAN, ignoring case, and the caller asked for RFID_WWAN, and
        // uses mode 1 otherwise, so a WWAN request on a device without it connects RFID-only.
        String product = API3TransportWrapper.getServiceConfig(String.valueOf(25));
        LOGGER.log(INFO, "Connection mode available: " + product);


        if (product.equalsIgnoreCase("RFID_WWAN") && connMode == ENUM_CONNECTION_MODE.RFID_WWAN) {
            LOGGER.log(INFO, "Connecting in RFID_WWAN mode");
            status = activate(mQRSService, 0, false);
        } else {
            LOGGER.log(INFO, "Connecting in RFID_ONLY mode");
            status = activate(mQRSService, 1, false);
        }
        if (status.getStatus() == 0) {
            LOGGER.log(INFO, "activate successfully applied");
            rfidResults = getQcApiResult().computeIfAbsent("onActivate", key -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
            commandStatusMap.remove("onActivate");
            if (rfidResults == RFIDResults.RFID_API_SUCCESS) {
                LOGGER.log(INFO, "activate success");
                // Reader action 7 follows a confirmed activation; the capabilities are then filled
                // in, and postConnectInitialize supplies the final result.
                API3TransportWrapper.performReaderAction(7);


                GetReaderCaps(0, readerCapabilities);

                rfidResults = postConnectInitialize(readerCapabilities);

            } else {
                bActivateFailed = true; // to unRegister
                LOGGER.log(WARNING, "activate failed: " + rfidResults);
                logError(RFIDResults.RFID_COMM_OPEN_ERROR, "activate failed: " + rfidResults);
                rfidResults = RFIDResults.RFID_COMM_OPEN_ERROR;
            }
        } else {
            bActivateFailed = true; // to unRegister
            LOGGER.log(WARNING, "activate failed: " + status.statusToString() + " on " + product + " device.");
            rfidResults = RFIDResults.RFID_COMM_OPEN_ERROR;
            logError(rfidResults, "activate failed: " + status.statusToString() + " on " + product + " device.");
        }

        // Unregistering is attempted after either kind of activation failure; only a successful
        // unregister resets the state to IDLE and clears the service handle here and in the
        // helper, and both branches return the open error.
        if (bActivateFailed == true) {
            status = unRegisterQrs(mQRSService);
            if (status.getStatus() == 0) {
                LOGGER.log(INFO, "unregister successful");
                m_ReaderState = READER_STATE.IDLE;
                mQRSService = null;
                qcHelper.setQRSService(null);
                return rfidResults;
            } else {
                LOGGER.log(WARNING, "unregister failed: " + status.statusToString());
                logError(rfidResults, "unregister failed: " + status.statusToString());
                return rfidResults;
            }
        }
        return rfidResults;
    }

    @Override
    public RFIDResults ConnectForCSP(String sReaderName, int nPort) {
        LOGGER.log(INFO, "ConnectForCSP");

        RFIDResults rfidResults = null;

        // Connect only with wwan mode
        this.isConnectFromCSP = true;
        // Always requests WWAN, but Connect still falls back to RFID-only activation when the
        // service does not report RFID_WWAN; the finally block clears the CSP flag even if Connect
        // throws.
        try {
            rfidResults = Connect(ENUM_CONNECTION_MODE.RFID_WWAN);
        } finally {
            this.isConnectFromCSP = false;
        }


        LOGGER.log(INFO, "ConnectForCSP results: " + rfidResults);

        // On any non-success result, both this protocol layer and the transport are disconnected,
        // and the failing result is still returned.
        if (rfidResults != RFIDResults.RFID_API_SUCCESS) {
            LOGGER.log(INFO, "Disconnecting from RFID");
            Disconnect();
            API3TransportWrapper.Disconnect();
        }
        return rfidResults;
    }

    @Override
    public RFIDResults DeallocateTag(int deviceId, int PhasesAntennaEventData) {
        // Drops the held tag_data and returns null instead of an RFIDResults value, so callers
        // receive no status.
        LOGGER.log(Level.INFO, "DeallocateTag");
        tag_data = null;
        return null;
    }

    @Override
    public RFIDResults DeinitializeAccessSequence(int deviceId) {
        // Reported unsupported after logging; no state is changed.
        RFIDResults rfidResults = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        String errorMsg = "Feature not supported";
        logError(rfidResults, errorMsg);
        return rfidResults;
    }

}
