/*
 * Drives an RFID reader through an asynchronous QRS service. Calls such as register, activate,
 * fetchConfig and startAccess return a QRSStatus at once, while the real outcome arrives later
 * through mReaderCallback. Each callback stores an RFIDResults under its own method name in
 * commandStatusMap, and some also push an item onto responseEvent; command methods then read that
 * entry through getQcApiResult and remove it. Inventory reports go to qrsDataQueue, while the kill
 * and write paths read theirs from the static singleAccesstagdataQ. Connect must succeed first,
 * because it registers the callback, creates qcHelper and activates the service; the access paths
 * then always run config fetch, trigger setup, optional filter, access start and report wait, in
 * that order.
 */
package com.zebra.rfid.api3;
import com.qti.qrs.IQRSService;
import com.qti.qrs.QRSAccessParam;
import com.qti.qrs.QRSAccessSequence;
import com.qti.qrs.QRSCallback;
import com.qti.qrs.QRSConfig;
import com.qti.qrs.QRSEventData;
import com.qti.qrs.QRSMemoryBank;
import com.qti.qrs.QRSOpcode;
import com.qti.qrs.QRSOtherParam;
import com.qti.qrs.QRSReport;
import com.qti.qrs.QRSStartStopTriggers;
import com.qti.qrs.QRSStatus;
import com.qti.qrs.QRSWriteParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import org.json.JSONObject;

/**
 * m_ReaderState is changed both by mReaderCallback and by the calling methods, and the static
 * sync*Wait flags, accessMemoryBank and singleAccesstagdataQ are shared by every instance of the
 * class.
 */
public class ProtocolQC extends ProtocolAbstract implements Runnable {

    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("ProtocolQC");
    /**
     * Start/stop triggers captured by the most recent onFetchConfig; null when that config carried
     * none. The kill and write paths send this value back through sendStartStopTriggerCommand.
     */
    QRSStartStopTriggers qrsStartStopTrgs;
    QCHelper qcHelper;
    /**
     * Static and bounded to 10 reports, so all instances share it. The kill and write paths clear
     * it before starting an access and then poll it, so reports left over from an earlier
     * operation are discarded.
     */
    protected static BlockingQueue<QRSReport> singleAccesstagdataQ = new ArrayBlockingQueue<>(10);
    /**
     * Static flags marking which synchronous operation is waiting. Connect resets all of them, and
     * onInventoryStopped checks syncReadWait.
     */
    protected static boolean syncReadWait = false, syncWriteWait = false, syncFastWriteWait = false, syncLockWait = false, syncKillWait = false, syncBlockWriteWait = false, syncBlockEraseWait = false, syncBlockPermaLockWait = false;

    /**
     * Memory bank passed to convertTagDataToAPIType when access reports are turned into tagData.
     * Only the write path replaces it, so a kill converts its reports with whatever bank the last
     * write set.
     */
    protected static QRSMemoryBank accessMemoryBank = new QRSMemoryBank(1);
    BlockingQueue<HashMap<String, RFIDResults>> rfidResultsQ = new LinkedBlockingQueue<>();
    /**
     * Latest result of each callback, keyed by the callback's method name, for example
     * "onActivate". mReaderCallback writes these entries, and the command methods remove each one
     * after reading it.
     */
    ConcurrentHashMap<String, RFIDResults> commandStatusMap = new ConcurrentHashMap<>();
    BlockingQueue<Object> qrsResponseQueue = new LinkedBlockingQueue<>();
    /**
     * Holds up to 60*2*1000 = 120000 reports.
     */
    private BlockingQueue<QRSReport> qrsDataQueue = new ArrayBlockingQueue<>(60*2*1000);
    /**
     * Receives a TriggerInfo, or the fetched QRSConfig, from the callbacks that signal completion;
     * Connect clears it.
     */
    private BlockingQueue<Object> responseEvent = new LinkedBlockingQueue<>();
    READER_STATE m_ReaderState = READER_STATE.IDLE;
    private IQRSService mQRSService = null;
    /**
     * Callback registered with the service in Connect. Every result handler maps err_code 0 to
     * RFID_API_SUCCESS and any other code to a failure specific to that handler.
     */
    QRSCallback mReaderCallback = new QRSCallback() {
        @Override
        public void onRfidEvent(QRSEventData qrsEventData) {
            LOGGER.log(Level.INFO,"onRfidEvent");
            if (qrsEventData == null) {
                return;
            }
            // offer is used instead of put, so a full queue drops the report rather than blocking
            // the callback.
            qrsDataQueue.offer(qrsEventData.getQRSReport());
        }

        @Override
        public void onRegister(int err_code) {
            LOGGER.log(Level.INFO,"onRegister Error code :" + err_code);
            commandStatusMap.put("onRegister", (err_code == 0) ?
                    RFIDResults.RFID_API_SUCCESS : RFIDResults.RFID_CONNECT_ERROR_REGISTER_FAILED);
        }

        @Override
        public void onUnregister(int err_code) {
            LOGGER.log(Level.INFO,"onUnregister Error code :" + err_code);
            commandStatusMap.put("onUnregister", (err_code == 0) ?
                    RFIDResults.RFID_API_SUCCESS : RFIDResults.RFID_CONNECT_ERROR_REGISTER_FAILED);
            // Unregister, activate, fetch config, pause and stop also push onto responseEvent; the
            // other handlers only record their result.
            responseEvent.add(new TriggerInfo());
        }

        @Override
        public void onActivate(int err_code) {
            LOGGER.log(Level.INFO,"onActivate Error code :" + err_code);
            commandStatusMap.put("onActivate", (err_code == 0) ?
                    RFIDResults.RFID_API_SUCCESS : RFIDResults.RFID_CONNECT_ERROR_ACTIVATION_FAILED);
            responseEvent.add(new TriggerInfo());
        }

        @Override
        public void onFetchConfig(int err_code, QRSConfig qrsConfig) {
            LOGGER.log(Level.INFO,"onFetchConfig Error code :" + err_code);
            // Cleared first, so a config without start/stop triggers leaves the field null instead
            // of keeping triggers from an earlier fetch.
            qrsStartStopTrgs = null;
            commandStatusMap.put("onFetchConfig", (err_code == 0) ?
                    RFIDResults.RFID_API_SUCCESS : RFIDResults.RFID_FETCHING_CONFIGURATION_FAILED);
            if (qrsConfig != null) {
                if (qrsConfig.getQRSStartStopTriggers() != null) {
                    qrsStartStopTrgs = qrsConfig.getQRSStartStopTriggers();
                }
            }

            // The config object itself is queued when present, so a waiter can read it; otherwise
            // a TriggerInfo is queued as the completion signal.
            responseEvent.add(qrsConfig != null ? qrsConfig : new TriggerInfo());
        }

        @Override
        public void onConfigApplied(int err_code) {
            LOGGER.log(Level.INFO,"onConfigApplied Error code :" + err_code);
            commandStatusMap.put("onConfigApplied", (err_code == 0) ?
                    RFIDResults.RFID_API_SUCCESS : RFIDResults.RFID_RESPONSE_ERROR);
        }

        @Override
        public void onInventoryStarted(int err_code) {
            LOGGER.log(Level.INFO,"onInventoryStarted Error code :" + err_code);
            // A non-zero code here is recorded as OPERATION_IN_PROGRESS rather than a generic
            // response error.
            commandStatusMap.put("onInventoryStarted", (err_code == 0) ?
                    RFIDResults.RFID_API_SUCCESS : RFIDResults.OPERATION_IN_PROGRESS);
            // The state moves to READ_OPERATION_IN_PROGRESS even when err_code is non-zero, but it
            // never overrides an access already in progress; onFullScanStarted follows the same
            // rule.
            if (m_ReaderState != READER_STATE.ACCESS_OPERATION_IN_PROGRESS)
                m_ReaderState = READER_STATE.READ_OPERATION_IN_PROGRESS;
        }

        @Override
        public void onSessionStarted(int err_code) {
            LOGGER.log(Level.INFO,"onSessionStarted Error code :" + err_code);
            commandStatusMap.put("onSessionStarted", (err_code == 0) ?
                    RFIDResults.RFID_API_SUCCESS : RFIDResults.RFID_RESPONSE_ERROR);
        }

        @Override
        public void onCursorStarted(int err_code) {
            LOGGER.log(Level.INFO,"onCursorStarted Error code :" + err_code);
            commandStatusMap.put("onCursorStarted", (err_code == 0) ?
                    RFIDResults.RFID_API_SUCCESS : RFIDResults.RFID_RESPONSE_ERROR);
        }

        @Override
        public void onStartStopTriggerConfigured(int err_code) {
            LOGGER.log(Level.INFO,"onStartStopTriggerConfigured Error code :" + err_code);
            commandStatusMap.put("onStartStopTriggerConfigured", (err_code == 0) ?
                    RFIDResults.RFID_API_SUCCESS : RFIDResults.RFID_RESPONSE_ERROR);
        }

        @Override
        public void onTriggerPressed(int err_code) {
            LOGGER.log(Level.INFO,"onTriggerPressed Error code :" + err_code);
            commandStatusMap.put("onTriggerPressed", (err_code == 0) ?
                    RFIDResults.RFID_API_SUCCESS : RFIDResults.RFID_RESPONSE_ERROR);
        }

        @Override
        public void onTriggerReleased(int err_code) {
            LOGGER.log(Level.INFO,"onTriggerReleased Error code :" + err_code);
            commandStatusMap.put("onTriggerReleased", (err_code == 0) ?
                    RFIDResults.RFID_API_SUCCESS : RFIDResults.RFID_RESPONSE_ERROR);
        }

        @Override
        public void onPresetTrigger(int err_code) {
            LOGGER.log(Level.INFO,"onPresetTrigger Error code :" + err_code);
            commandStatusMap.put("onPresetTrigger", (err_code == 0) ?
                    RFIDResults.RFID_API_SUCCESS : RFIDResults.RFID_RESPONSE_ERROR);
        }

        @Override
        public void onCursorReset(int err_code) {
            LOGGER.log(Level.INFO,"onCursorReset Error code :" + err_code);
            commandStatusMap.put("onCursorReset", (err_code == 0) ?
                    RFIDResults.RFID_API_SUCCESS : RFIDResults.RFID_RESPONSE_ERROR);
        }

        @Override
        public void onSessionReset(int err_code) {
            LOGGER.log(Level.INFO,"onSessionReset Error code :" + err_code);
            commandStatusMap.put("onSessionReset", (err_code == 0) ?
                    RFIDResults.RFID_API_SUCCESS : RFIDResults.RFID_RESPONSE_ERROR);
        }

        @Override
        public void onInventoryPaused(int err_code) {
            LOGGER.log(Level.INFO,"onInventoryPaused Error code :" + err_code);
            commandStatusMap.put("onInventoryPaused", (err_code == 0) ?
                    RFIDResults.RFID_API_SUCCESS : RFIDResults.RFID_RESPONSE_ERROR);
            responseEvent.add(new TriggerInfo());
        }

        @Override
        public void onInventoryResumed(int err_code) {
            LOGGER.log(Level.INFO,"onInventoryResumed Error code :" + err_code);
            commandStatusMap.put("onInventoryResumed", (err_code == 0) ?
                    RFIDResults.RFID_API_SUCCESS : RFIDResults.RFID_RESPONSE_ERROR);

        }

        @Override
        public void onInventoryStopped(int err_code) {
            LOGGER.log(Level.INFO,"onInventoryStopped Error code :" + err_code);
            commandStatusMap.put("onInventoryStopped", (err_code == 0) ?
                    RFIDResults.RFID_API_SUCCESS : RFIDResults.RFID_RESPONSE_ERROR);
            responseEvent.add(new TriggerInfo());
            // While a synchronous read is waiting, an empty QRSReport is queued, so whatever takes
            // from qrsDataQueue receives an item once inventory has stopped.
            if (syncReadWait) {
                qrsDataQueue.offer(new QRSReport());
            }
            // Any stop, successful or not, returns the reader to IDLE, and this includes a stop
            // that ends an access operation.
            m_ReaderState = READER_STATE.IDLE;
        }

        @Override
        public void onSessionStopped(int err_code) {
            LOGGER.log(Level.INFO,"onSessionStopped Error code :" + err_code);
            commandStatusMap.put("onSessionStopped", (err_code == 0) ?
                    RFIDResults.RFID_API_SUCCESS : RFIDResults.RFID_RESPONSE_ERROR);
        }

        @Override
        public void onCursorStopped(int reason) {
            LOGGER.log(Level.INFO,"onCursorStopped reason = " + reason);
        }

        @Override
        public void onAccessOperationStarted(int err_code) {
            LOGGER.log(Level.INFO,"onAccessOperationStarted Error code :" + err_code);
            // The state is set before the result is recorded and whatever err_code is. This lets
            // the inventory-start handlers that arrive during an access keep
            // ACCESS_OPERATION_IN_PROGRESS.
            m_ReaderState = READER_STATE.ACCESS_OPERATION_IN_PROGRESS;
            commandStatusMap.put("onAccessOperationStarted", (err_code == 0) ?
                    RFIDResults.RFID_API_SUCCESS : RFIDResults.RFID_RESPONSE_ERROR);

        }

        @Override
        public void onFullScanStarted(int err_code) {
            LOGGER.log(Level.INFO,"onFullScanStarted Error code :" + err_code);
            commandStatusMap.put("onFullScanStarted", (err_code == 0) ?
                    RFIDResults.RFID_API_SUCCESS : RFIDResults.RFID_RESPONSE_ERROR);
            if (m_ReaderState != READER_STATE.ACCESS_OPERATION_IN_PROGRESS)
                m_ReaderState = READER_STATE.READ_OPERATION_IN_PROGRESS;
        }

        @Override
        public void onSeekStarted(int err_code) {
            LOGGER.log(Level.INFO,"onSeekStarted Error code :" + err_code);
            commandStatusMap.put("onSeekStarted", (err_code == 0) ?
                    RFIDResults.RFID_API_SUCCESS : RFIDResults.RFID_RESPONSE_ERROR);
        }

        @Override
        public void onAntennaReConnected(int antennaId, boolean available_) {
            LOGGER.log(Level.INFO,"onAntennaReConnected " + antennaId + " " + available_);
        }

        @Override
        public void onAntennaDisconnected(int antennaId, boolean available_) {
            LOGGER.log(Level.INFO,"onAntennaDisconnected " + antennaId + " " + available_);
        }
    };

    @Override
    public JSONObject SerializeData(Object o) {
        return null;
    }

    @Override
    public RFIDResults Connect(String address, int port, String password) {
        // Password-based connection is rejected with RFID_READER_FUNCTION_UNSUPPORTED; callers
        // must use the two-argument Connect.
        RFIDResults err = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(err, "Feature not supported");
        return err;
    }

    /**
     * Starts a fresh session: it resets state, registers mReaderCallback, then activates. Only
     * when the onActivate entry reports success does it load reader capabilities and run
     * postConnectInitialize, whose result becomes the return value. A rejected or failed
     * activation returns RFID_COMM_OPEN_ERROR after trying to unregister, and a failed
     * registration calls Disconnect.
     */
    @Override
    public RFIDResults Connect(String address,int port) {
        LOGGER.log(Level.INFO,"Connect");
        RFIDResults retVal;
        retVal = RFIDResults.RFID_API_SUCCESS;

        QRSStatus mQrsStatus;
        ReaderCapabilities readerCaps = new ReaderCapabilities();
        // Queues, callback results and wait flags are all reset, so nothing left from a previous
        // session is taken as a reply to this one.
        rfidResultsQ.clear();
        commandStatusMap.clear();
        qrsDataQueue.clear();
        qrsResponseQueue.clear();
        responseEvent.clear();
        syncReadWait = false;
        syncWriteWait = false;
        syncFastWriteWait = false;
        syncLockWait = false;
        syncKillWait = false;
        syncBlockWriteWait = false;
        syncBlockEraseWait = false;
        syncBlockPermaLockWait = false;
        QCHelper.restoreTriggers=false;

        if(registerQRSService(mReaderCallback)){
            // qcHelper is created only after registration succeeds and shares mQRSService. The
            // kill and write paths depend on it, so they need a successful Connect first.
            qcHelper = new QCHelper(this,mQRSService);
            // computeIfAbsent yields RFID_API_COMMAND_TIMEOUT when no onRegister result has been
            // stored. Only a success is logged, and retVal is then replaced by the activation
            // outcome.
            retVal = getQcApiResult().computeIfAbsent("onRegister", k -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
            // Removing the key keeps a later command of the same kind from reading this stale
            // result; every callback read below follows the same read-then-remove pattern.
            commandStatusMap.remove("onRegister");
            if(retVal == RFIDResults.RFID_API_SUCCESS){
                LOGGER.log(Level.INFO,"registerQRSService success");
            }
            mQrsStatus = new QRSStatus(17);

            // The reported connection mode is only logged; the activation below always uses the
            // same fixed arguments.
            Object ob = API3TransportWrapper.getServiceConfig(String.valueOf(25));
            LOGGER.log(Level.INFO,"Connection mode available: "+ob+" but default connecting in RFID_ONLY mode");

            // A zero status only means the request was accepted; the actual outcome is read from
            // the onActivate entry afterwards.
            mQrsStatus = activate(mQRSService, 1, false);
            if (mQrsStatus.getStatus() == 0) {
                LOGGER.log(Level.INFO,"activate successfully applied");
                retVal = getQcApiResult().computeIfAbsent("onActivate", k -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                commandStatusMap.remove("onActivate");
                if (retVal == RFIDResults.RFID_API_SUCCESS) {
                    LOGGER.log(Level.INFO,"activate success");
                    API3TransportWrapper.performReaderAction(7);
                    GetReaderCaps(0,readerCaps);
                    retVal = postConnectInitialize(readerCaps);
                } else {
                    LOGGER.log(Level.WARNING,"activate failed: " + retVal);
                    logError(RFIDResults.RFID_COMM_OPEN_ERROR, "activate failed: " + retVal);
                    retVal = RFIDResults.RFID_COMM_OPEN_ERROR;
                    // After a failed activation the service is unregistered. mQRSService and the
                    // helper's reference are cleared only when that unregister succeeds; otherwise
                    // both keep the old service.
                    mQrsStatus = unRegisterQrs(mQRSService);
                    if (mQrsStatus.getStatus() == 0) {
                        LOGGER.log(Level.INFO,"unregister successful");
                        m_ReaderState = READER_STATE.IDLE;
                        mQRSService = null;
                        qcHelper.setQRSService(null);
                    } else {
                        LOGGER.log(Level.WARNING,"unregister failed: " + mQrsStatus.statusToString());
                        logError(retVal, "unregister failed: " + mQrsStatus.statusToString());
                    }
                }
            } else {
                LOGGER.log(Level.WARNING,"activate failed: " + mQrsStatus.statusToString());
                retVal = RFIDResults.RFID_COMM_OPEN_ERROR;
                logError(retVal, "activate failed: " + mQrsStatus.statusToString());
                mQrsStatus = unRegisterQrs(mQRSService);
                if (mQrsStatus.getStatus() == 0) {
                    LOGGER.log(Level.INFO,"unregister successful");
                    m_ReaderState = READER_STATE.IDLE;
                    mQRSService = null;
                    qcHelper.setQRSService(null);
                } else {
                    LOGGER.log(Level.WARNING,"unregister failed: " + mQrsStatus.statusToString());
                    logError(retVal, "unregister failed: " + mQrsStatus.statusToString());
                }
            }
        } else {
            LOGGER.log(Level.WARNING,"registerQRSService failed");
            retVal = RFIDResults.RFID_COMM_OPEN_ERROR;
            logError(retVal, "registering QRSService failed");
            // A registration failure goes through Disconnect, whereas the activation failures
            // above unregister directly.
            Disconnect();
        }
        return retVal;
    }

    @Override
    public void setOperatingMode(ENUM_OPERATING_MODE mode) {

    }

    @Override
    public ENUM_DUTY_CYCLE GetUserDutyCycle(int antennaID) {
        return null;
    }

    @Override
    public JSONObject getMode() {
        return null;
    }

    @Override
    public RFIDResults Restart(int delayInMiliSeconds) {
        return null;
    }

    @Override
    public String SetAccess(Object o) {
        return "";
    }

    @Override
    public String GetDefaultProfile() {
        return "";
    }

    @Override
    public String GetRfidProfile() {
        return "";
    }

    @Override
    public void setInventoryModeSettings(String attr, int mode) {
    }

    @Override
    public void setportalModeSettings(int portalattr, String portalname, int newValue) {
    }

    @Override
    public boolean SetRfidProfile(String profileaName) {
        return false;
    }

    @Override
    public RFIDResults ReConnect(String s) {
        return null;
    }

    @Override
    public String GetErrorDescription(RFIDResults rfidResults) {
        return "";
    }

    @Override
    public void NotificationsFromTransport(String s, String s1) {

    }

    @Override
    public void DataFromTransport(String s) {

    }

    /**
     * Kills tags in one access sequence: fetch config, send back the fetched start/stop triggers,
     * build the filter parameters, start a kill access, then collect reports into tagData. timeout
     * is passed to the trigger command and also sets each report wait.
     */
    private RFIDResults C1G2AccessKill(int operationId, AccessOperationParams operationParams, AccessFilter accessFilter,
                                       AntennaInfo antennaInfo, TagData tagData, TAG_DATA tag_data, int retries, boolean lckDataIncluded,
                                       boolean accessOpStatusIncluded, int timeout)
    {
        RFIDResults retVal = RFIDResults.RFID_API_SUCCESS;
        QRSAccessParam accessParam = new QRSAccessParam();
        // By default several tags may be accessed. When an accessFilter is supplied, this object
        // is replaced entirely by the one sendAccessFilter returns.
        accessParam.setIs_multi_tag(true);
        QRSStatus mQrsStatus = new QRSStatus(17);
        mQrsStatus = fetchConfig(mQRSService, true,true,true,true,true);

        if(mQrsStatus.getStatus() == 0){
            LOGGER.log(Level.INFO," fetchConfig success");
            retVal = getQcApiResult().computeIfAbsent("onFetchConfig", k -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
            commandStatusMap.remove("onFetchConfig");
            if (retVal == RFIDResults.RFID_API_SUCCESS) {
                // The triggers saved by onFetchConfig are re-sent with false as the first
                // argument. If that fails, the method returns at once, before any wait flag is
                // raised; onConfigApplied is read only after a successful send.
                retVal = qcHelper.sendStartStopTriggerCommand(false,timeout,qrsStartStopTrgs);
                if (retVal==RFIDResults.RFID_API_SUCCESS) {
                    retVal = getQcApiResult().computeIfAbsent("onConfigApplied", k -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                    commandStatusMap.remove("onConfigApplied");
                }else {
                    return retVal;
                }
                if (accessFilter!=null) {
                    accessParam = qcHelper.sendAccessFilter(accessFilter);
                }
                // When onConfigApplied did not report success, or no kill parameters were given,
                // nothing is sent and that earlier result is returned.
                if (retVal==RFIDResults.RFID_API_SUCCESS && operationParams.m_KillAccessParams != null) {

                    ArrayList <QRSAccessSequence> accessSequenceList = new ArrayList<>();
                    QRSAccessSequence mAcsSeq = new QRSAccessSequence();
                    QRSOtherParam mKillParam = new QRSOtherParam();

                    // The password is turned into its decimal text. A value whose text starts with
                    // "0", which for a number means zero, is rejected with
                    // RFID_ACCESS_TAG_KILL_FAILED before anything is sent.
                    if (String.format(String.valueOf(operationParams.m_KillAccessParams.getKillPassword())).startsWith("0") )
                    {
                        retVal = RFIDResults.RFID_ACCESS_TAG_KILL_FAILED;
                        logError(retVal, "Unsupported kill password");
                        return retVal;
                    }
                    mKillParam.setKillPassword((int)operationParams.m_KillAccessParams.getKillPassword());

                    QRSOpcode qrsKillOpcode = new QRSOpcode(3);

                    mKillParam.setqRSOpcode(qrsKillOpcode);

                    // Cleared before starting, so the polls below see only reports produced by
                    // this kill.
                    singleAccesstagdataQ.clear();

                    mAcsSeq.setAccessCmdType(3);
                    mAcsSeq.setqRSOtherParam(mKillParam);
                    accessSequenceList.add(mAcsSeq);
                    mKillParam.setAccessPassword(0L);
                    mQrsStatus = new QRSStatus(17);

                    mQrsStatus = startAccess(mQRSService,accessSequenceList,accessParam);
                    if (mQrsStatus.getStatus() == 0) {
                        LOGGER.log(Level.INFO," startAccess success");
                        API3TransportWrapper.performReaderAction(5);
                        // A zero status from startAccess only means the request was accepted. The
                        // access result comes from the onAccessOperationStarted entry, and that
                        // callback also sets the reader state to ACCESS_OPERATION_IN_PROGRESS.
                        retVal = getQcApiResult().computeIfAbsent("onAccessOperationStarted", k -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                        commandStatusMap.remove("onAccessOperationStarted");
                    } else {
                        LOGGER.log(Level.WARNING," startAccess failed: " + mQrsStatus.statusToString());
                        retVal = RFIDResults.RFID_COMM_SEND_ERROR;
                        logError(retVal, "startAccess failed: " + mQrsStatus.statusToString());
                    }

                    // The wait flag stays raised only when the access actually started; it is
                    // lowered again at the end of the config-success branch.
                    syncKillWait = true;
                    if(retVal != RFIDResults.RFID_API_SUCCESS) {
                        syncKillWait = false;
                    }

                    QRSReport qrsReport=null;
                    if(retVal == RFIDResults.RFID_API_SUCCESS){
                        try {
                            // Each wait lasts timeout+100 ms; for a timeout of 500 that is 600 ms.
                            // If no report arrives in this first window, the kill fails with a
                            // TIME OUT error.
                            qrsReport = singleAccesstagdataQ.poll(timeout+100, TimeUnit.MILLISECONDS);
                        } catch (InterruptedException ex) {
                            LOGGER.log(Level.WARNING, "Interrupted Exception occurred in fetching write response data", ex);
                            LOGGER.log(Level.INFO, ex.getMessage());
                        }

                        if (qrsReport==null) {
                            retVal = RFIDResults.RFID_ACCESS_TAG_KILL_FAILED;
                            logError(retVal, "TIME OUT");
                        }
                        // Keep converting reports until no further report arrives within the timeout
                        while (qrsReport!=null) {
                            // The loop ends only after a whole wait passes with no report, so a
                            // successful kill always spends at least one extra timeout+100 ms
                            // here.
                            qcHelper.convertTagDataToAPIType(qrsReport, tagData, 0, lckDataIncluded,accessMemoryBank);
                            try {
                                qrsReport = singleAccesstagdataQ.poll(timeout+100, TimeUnit.MILLISECONDS);
                            } catch (InterruptedException ex) {
                                LOGGER.log(Level.WARNING, "Interrupted Exception occurred in fetching kill response data", ex);
                                LOGGER.log(Level.INFO, ex.getMessage());
                                qrsReport = null;
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                }
            }

            syncKillWait = false;
            LOGGER.log(Level.INFO,"C1G2AccessKill result : " + retVal);
        }
        else {
            LOGGER.log(Level.WARNING," fetchConfig failed: " + mQrsStatus.statusToString());
            // A rejected fetchConfig request maps to RFID_COMM_SEND_ERROR, and none of the later
            // steps run.
            retVal = RFIDResults.RFID_COMM_SEND_ERROR;
            logError(retVal, "fetchConfig failed: " + mQrsStatus.getStatus());
        }

        return retVal;
    }

    /**
     * Writes tag memory using the same sequence as the kill path: fetch config, re-send triggers,
     * apply the filter, start one access, then gather reports into tagData. useFastAccess chooses
     * between a QRSOtherParam access with command type 3 and a QRSWriteParam access with command
     * type 1 that carries the data.
     */
    private RFIDResults C1G2AccessWrite(int operationId, AccessFilter accessFilter, AccessOperationParams operationParams,
                                        AntennaInfo antennaInfo, TagData tagData, TAG_DATA tag_data, int retries, boolean lckDataIncluded,
                                        boolean accessOpStatusIncluded, int timeout, boolean useFastAccess)
    {
        RFIDResults retVal = RFIDResults.RFID_API_SUCCESS;
        QRSAccessParam accessParam = new QRSAccessParam();
        accessParam.setIs_multi_tag(true);
        QRSStatus mQrsStatus = new QRSStatus(17);
        mQrsStatus = fetchConfig(mQRSService, true,true,true,true,true);

        if(mQrsStatus.getStatus() == 0){
            LOGGER.log(Level.INFO," fetchConfig success");
            retVal = getQcApiResult().computeIfAbsent("onFetchConfig", k -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
            commandStatusMap.remove("onFetchConfig");
            if (retVal == RFIDResults.RFID_API_SUCCESS) {
                retVal = qcHelper.sendStartStopTriggerCommand(false,timeout,qrsStartStopTrgs);
                if (retVal==RFIDResults.RFID_API_SUCCESS) {
                    retVal = getQcApiResult().computeIfAbsent("onConfigApplied", k -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                    commandStatusMap.remove("onConfigApplied");
                }else {
                    return retVal;
                }
                if (accessFilter!=null) {
                    accessParam = qcHelper.sendAccessFilter(accessFilter);
                }
                if (retVal==RFIDResults.RFID_API_SUCCESS && operationParams.m_WriteAccessParams != null) {

                    ArrayList <QRSAccessSequence> accessSequenceList = new ArrayList<>();
                    QRSAccessSequence mAcsSeq = new QRSAccessSequence();

                    if(useFastAccess) {
                        // The fast-access parameter receives a bank, word pointer, access password
                        // and opcode; no write data is attached to it here.
                        QRSOtherParam mWriteParam = new QRSOtherParam();
                        // accessMemoryBank is static, so this write also sets the bank that a
                        // later kill uses when converting its reports.
                        accessMemoryBank = qcHelper.MemoryMatch(operationParams.m_WriteAccessParams.getMemoryBank().toString());
                        mWriteParam.setqRSMemoryBank(qcHelper.MemoryMatch(operationParams.m_WriteAccessParams.getMemoryBank().toString()));
                        mWriteParam.setWordPtr(operationParams.m_WriteAccessParams.getOffset());
                        operationParams.m_WriteAccessParams.getWriteDataLength();
                        mWriteParam.setAccessPassword((int)operationParams.m_WriteAccessParams.getAccessPassword());

                        QRSOpcode qrsWriteOpcode = new QRSOpcode(6);
                        mWriteParam.setqRSOpcode(qrsWriteOpcode);
                        mAcsSeq.setAccessCmdType(3);
                        mAcsSeq.setqRSOtherParam(mWriteParam);
                        accessSequenceList.add(mAcsSeq);
                    } else {
                        QRSWriteParam mWriteParam = new QRSWriteParam();
                        accessMemoryBank = qcHelper.MemoryMatch(operationParams.m_WriteAccessParams.getMemoryBank().toString());
                        mWriteParam.setMemBank(qcHelper.MemoryMatch(operationParams.m_WriteAccessParams.getMemoryBank().toString()));
                        mWriteParam.setWord_ptr(operationParams.m_WriteAccessParams.getOffset());

                        // The string write data is turned by convertWriteDataToList into the list
                        // of short arrays that QRSWriteParam takes.
                        ArrayList<short[]> dataList = qcHelper.convertWriteDataToList(operationParams.m_WriteAccessParams.getStringWriteData());
                        mWriteParam.setWrite_data(dataList);

                        mWriteParam.setAccess_password((int)operationParams.m_WriteAccessParams.getAccessPassword());

                        QRSOpcode qrsWriteOpcode = new QRSOpcode(2);

                        mWriteParam.setOpCode(qrsWriteOpcode);
                        mAcsSeq.setAccessCmdType(1);
                        mAcsSeq.setqRSWriteParam(mWriteParam);
                        accessSequenceList.add(mAcsSeq);
                    }

                    singleAccesstagdataQ.clear();

                    mQrsStatus = new QRSStatus(17);

                    mQrsStatus = startAccess(mQRSService,accessSequenceList,accessParam);
                    if (mQrsStatus.getStatus() == 0) {
                        LOGGER.log(Level.INFO," startAccess success");
                        API3TransportWrapper.performReaderAction(5);
                        retVal = getQcApiResult().computeIfAbsent("onAccessOperationStarted", k -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                        commandStatusMap.remove("onAccessOperationStarted");
                        // Unlike the kill path, the state is also set here directly after
                        // onAccessOperationStarted has been read, whatever that result was.
                        m_ReaderState = READER_STATE.ACCESS_OPERATION_IN_PROGRESS;
                    } else {
                        LOGGER.log(Level.WARNING," startAccess failed: " + mQrsStatus.statusToString());
                        retVal = RFIDResults.RFID_COMM_SEND_ERROR;
                        logError(retVal, "startAccess failed: " + mQrsStatus.statusToString());
                    }

                    // Both fast and standard writes use syncFastWriteWait as their wait flag, and
                    // it stays raised only when the access started successfully.
                    syncFastWriteWait = true;
                    if(retVal != RFIDResults.RFID_API_SUCCESS) {
                        syncFastWriteWait = false;
                    }

                    QRSReport qrsReport=null;
                    if(retVal == RFIDResults.RFID_API_SUCCESS){
                        try {
                            // Each wait is timeout+100 ms; a timeout of 2000 gives 2100 ms per
                            // poll. If no report arrives in the first window, the write fails with
                            // RFID_ACCESS_TAG_WRITE_FAILED.
                            qrsReport = singleAccesstagdataQ.poll(timeout+100, TimeUnit.MILLISECONDS);
                        } catch (InterruptedException ex) {
                            LOGGER.log(Level.WARNING, "Interrupted Exception occurred in fetching write response data", ex);
                            LOGGER.log(Level.INFO, ex.getMessage());
                        }

                        if (qrsReport==null) {
                            retVal = RFIDResults.RFID_ACCESS_TAG_WRITE_FAILED;
                            logError(retVal, "TIME OUT");
                        }
                        // Keep converting reports until no further report arrives within the timeout
                        while (qrsReport!=null) {
                            // Because the loop ends only after a poll comes back empty, every
                            // successful write spends one extra timeout+100 ms here.
                            qcHelper.convertTagDataToAPIType(qrsReport, tagData, 0, lckDataIncluded,accessMemoryBank);
                            try {
                                qrsReport = singleAccesstagdataQ.poll(timeout+100, TimeUnit.MILLISECONDS);
                            } catch (InterruptedException ex) {
                                LOGGER.log(Level.WARNING, "Interrupted Exception occurred in fetching write response data", ex);
                                LOGGER.log(Level.INFO, ex.getMessage());
                                qrsReport = null;
                                Thread.currentThread().interrupt();
                            }
                        }
                    }

                }
                // Lowered on every path that got past onFetchConfig, including when no write
                // parameters were given.
                syncFastWriteWait = false;
                LOGGER.log(Level.INFO,"C1G2AccessWrite result : " + retVal);
            }
        }
        else {
            LOGGER.log(Level.WARNING," fetchConfig failed: " + mQrsStatus.statusToString());
            retVal = RFIDResults.RFID_COMM_SEND_ERROR;
            logError(retVal, "fetchConfig failed: " + mQrsStatus.getStatus());
        }

        return retVal;
    }

}
