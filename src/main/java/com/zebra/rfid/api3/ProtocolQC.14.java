/*
 * Adapts the RFID protocol interface to a QRS reader service. Each supported API call takes the
 * qcHelper API lock, sends a request through IQRSService, and reads the outcome that the service
 * reports under a callback name such as "onFetchConfig". A status of 0 from a send only means the
 * request was accepted. run() drains qrsResponseQueue into GetReplyDetails.
 * WaitForEventNotification reads responseEvent, where each event type is followed by its payload
 * items in a fixed order. Config writes are refused while m_ReaderState shows an operation in
 * progress, and features the service lacks return RFID_READER_FUNCTION_UNSUPPORTED without sending
 * anything.
 */
package com.zebra.rfid.api3;

import android.content.Context;
import android.os.RemoteException;
import com.qti.qrs.IQRSService;
import com.qti.qrs.QRSAntennaID;
import com.qti.qrs.QRSPreFilterParam;
import com.qti.qrs.QRSReportParams;
import com.qti.qrs.QRSSetReaderConfig;
import com.qti.qrs.QRSSingulationControl;
import com.qti.qrs.QRSStartStopTriggers;
import com.qti.qrs.QRSStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

/**
 * Implements Runnable so that run() can serve as the receive loop for QRS responses, alongside the
 * protocol methods callers invoke.
 */
public class ProtocolQC extends ProtocolAbstract implements Runnable {
    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("ProtocolQC");

    /**
     * Holds the API lock, the singleTagLocateInprogress and restoreTriggers flags, the prefilter
     * conversion and the device-detach handling that the methods below rely on.
     */
    QCHelper qcHelper;
    /**
     * Names of callbacks that a caller expects next. applyConfig and setAllConfig add
     * "onConfigApplied" only after the service accepts the request, and WaitForEventNotification
     * adds "onScanCompleted".
     */
    private BlockingQueue<String> commandTypeQ = new LinkedBlockingQueue<>();

    /**
     * Each entry is removed as soon as its result has been read, so the next call of the same
     * command cannot pick up an old result.
     */
    ConcurrentHashMap<String, RFIDResults> commandStatusMap = new ConcurrentHashMap<>();
    /**
     * run() is the only consumer shown. Each item taken is passed to GetReplyDetails.
     */
    BlockingQueue<Object> qrsResponseQueue = new LinkedBlockingQueue<>();
    /**
     * The producer puts an RFID_EVENT_TYPE followed by that event's payload values. The consumer
     * must take exactly as many payload items as were put, or every later event would be read out
     * of step.
     */
    private BlockingQueue<Object> responseEvent = new LinkedBlockingQueue<>();

    /**
     * Monitor held while WaitForEventNotification reads a payload and writes the event fields
     * below.
     */
    private Object lockEventData = new Object();

    /**
     * applyConfig and setAllConfig return status 1 without calling the service while this shows
     * inventory, access or tag locating in progress.
     */
    READER_STATE m_ReaderState = READER_STATE.IDLE;

    /**
     * getPreFilterList converts the contents of this list after a fetch. StopTagLocationing
     * empties it and sends it to setPreFilter to clear the prefilters.
     */
    List<QRSPreFilterParam> qrsPreFilterParamList = new ArrayList<QRSPreFilterParam>();

    /**
     * A waiting thread is woken on this monitor when an inventory or access stop arrives and
     * restoreTriggers is set.
     */
    private Object stopEventAccess = new Object();
    /**
     * Starts as null and is set to true before the notify. A waiter can therefore check the flag
     * and still see a stop that was signalled before it began waiting.
     */
    private Boolean stopEventAccessWait = null;

    /**
     * Passed to every QRS call. When it is null, applyConfig and setAllConfig keep their initial
     * status and go through the detach handling.
     */
    private IQRSService mQRSService = null;

    private DISCONNECTION_EVENT_DATA disconnect_event = null;
    private BATTERY_EVENT battery_event = null;
    private POWER_EVENT power_event = null;
    /**
     * 1 after a trigger press and 0 after a release. It is left unchanged for any other value.
     */
    private Integer HHeventData = null;
    /**
     * 0 for the RFID trigger, 1 for the scan trigger and 2 for the dual trigger, as set in
     * WaitForEventNotification.
     */
    private Integer HHeventType = null;
    /**
     * Its stop trigger type decides whether an inventory stop event also consumes the
     * "onScanCompleted" result.
     */
    QRSStartStopTriggers qrsStartStopTrgs;

    @Override
    public RFIDResults StopTagLocationing(int index) {
        LOGGER.log(Level.INFO, "StopTagLocationing");

        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        QRSAntennaID antenaId = new QRSAntennaID();
        antenaId.setAntenna_id(0);

        // If the lock cannot be taken, nothing is sent and RFID_API_LOCK_ACQUIRE_FAILURE is
        // returned.
        if (qcHelper.lockApi()) {

            try {

                QRSStatus status = stopSearchTag(mQRSService);

                // A status of 0 only means the request was accepted. The real outcome is the
                // callback result read next.
                if (status.getStatus() == 0) {
                    LOGGER.log(Level.INFO, "Stop search is successful");
                    // If no result is recorded under "onSearchStopped", computeIfAbsent stores
                    // RFID_API_COMMAND_TIMEOUT and returns it, so a missing callback shows up as a
                    // timeout.
                    results = getQcApiResult().computeIfAbsent("onSearchStopped", s->RFIDResults.RFID_API_COMMAND_TIMEOUT);

                    commandStatusMap.remove("onSearchStopped");
                    QCHelper.singleTagLocateInprogress = false;
                    if (results == RFIDResults.RFID_API_SUCCESS) {
                        LOGGER.log(Level.INFO, "Stop search is successful");
                        API3TransportWrapper.performReaderAction(6);
                        /*After stop search is success, reset prefilter*/
                        status = fetchConfig(mQRSService, true, true, true, true, true);
                        if (status.getStatus() == 0) {
                            LOGGER.log(Level.INFO, "fetchConfig success");
                            results = getQcApiResult().computeIfAbsent("onFetchConfig", s->RFIDResults.RFID_API_COMMAND_TIMEOUT);

                            commandStatusMap.remove("onFetchConfig");

                            if (qrsPreFilterParamList != null && !qrsPreFilterParamList.isEmpty()) {
                                // Clearing the list before setPreFilter is what sends an empty
                                // prefilter set to the reader.
                                qrsPreFilterParamList.clear();
                            }
                            status = setPreFilter(mQRSService, qrsPreFilterParamList);
                            if (status.getStatus() == 0) {
                                LOGGER.log(Level.INFO, "reset PreFilters after stop search is success");
                                // Persisting with applyConfig makes the cleared prefilters take
                                // effect on the reader.
                                status = applyConfig(mQRSService, antenaId, true);
                                if (status.getStatus() == 0) {
                                    LOGGER.log(Level.INFO, "reset PreFilters after stop search is successfully applied");
                                    results = getQcApiResult().computeIfAbsent("onConfigApplied", s->RFIDResults.RFID_API_COMMAND_TIMEOUT);

                                    commandStatusMap.remove("onConfigApplied");

                                    if (results == RFIDResults.RFID_API_SUCCESS) {
                                        LOGGER.log(Level.INFO, "reset PreFilters after stop search is success");
                                    } else {
                                        LOGGER.log(Level.WARNING, "reset PreFilters after stop search has failed");
                                        logError(results, "reset PreFilters after stop search has failed");
                                    }

                                } else {
                                    // Any non-zero send status becomes RFID_COMM_SEND_ERROR,
                                    // whatever its code. The code itself goes only to the log.
                                    results = RFIDResults.RFID_COMM_SEND_ERROR;
                                    LOGGER.log(Level.WARNING, "reset PreFilters after stop search has failed: " + status.getStatus());
                                    logError(results, "reset PreFilters after stop search has failed: " + status.getStatus());
                                }
                            } else {
                                results = RFIDResults.RFID_COMM_SEND_ERROR;
                                LOGGER.log(Level.WARNING, "reset PreFilters after stop search is failed: " + status.getStatus());
                                logError(results, "reset PreFilters after stop search is failed: " + status.getStatus());
                            }
                        } else {
                            results = RFIDResults.RFID_COMM_SEND_ERROR;
                            LOGGER.log(Level.WARNING, "fetchConfig failed: " + status.getStatus());
                            logError(results, "fetchConfig failed: " + status.getStatus());
                        }
                    } else {
                        LOGGER.log(Level.WARNING, "Stop search has failed");
                        logError(results, "Stop search has failed");
                    }
                } else {
                    results = RFIDResults.RFID_COMM_SEND_ERROR;
                    LOGGER.log(Level.WARNING, "Stop search has failed: " + status.getStatus());
                    logError(results, "Stop search has failed: " + status.statusToString());
                }
            } finally {
                // The flag is also cleared here so that it is false on every way out, including an
                // exception thrown by a QRS call.
                QCHelper.singleTagLocateInprogress = false;
                // Releasing the lock in finally covers early exits and exceptions, so a failed
                // stop cannot block later API calls.
                qcHelper.unLockApi();
            }
        } else {
            results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            logError(results, "LOCK_ACQUIRE_FAILURE in StopTagLocationing");
        }
        return results;
    }

    @Override
    public int StopUserApp(int readerHandle, String appName) {
        // Returns the numeric code because this interface method returns int. No request reaches
        // the reader.
        RFIDResults results = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(results, "Feature not supported");
        return results.getValue();
    }

    @Override
    public int UninstallUserApp(int readerHandle, String appName) {
        RFIDResults results = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(results, "Feature not supported");
        return results.getValue();
    }

    @Override
    public RFIDResults UpdateFirmware(String firmwarePath, String firmwareFile) {
        RFIDResults results = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(results, "Feature not supported");
        return results;
    }

    @Override
    public RFIDResults UpdateReaderCaps(int readerHandle, ReaderCapabilities readerCapabilities) {
        // Refreshes the caps through GetReaderCaps with handle 0. The readerHandle argument is not
        // used.
        return GetReaderCaps(0, readerCapabilities);
    }

    @Override
    public RFIDResults UpdateSoftware(int readerHandle, SoftwareUpdateInfo softwareUpdateInfo) {
        RFIDResults results = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(results, "Feature not supported");
        return results;
    }

    @Override
    public int WaitForEventNotification() throws InterruptedException {
        LOGGER.log(Level.INFO, "WaitForEventNotification");
        try {
            Object event = responseEvent.take();
            if (!(event instanceof RFID_EVENT_TYPE)) {
                LOGGER.log(Level.WARNING, "Unexpected event type in responseEvent: " + event);
                return -1;
            }
            RFID_EVENT_TYPE type = (RFID_EVENT_TYPE) event;
            // The payload takes below run while this monitor is held, so the event fields are
            // written as one set.
            synchronized (lockEventData) {
                LOGGER.log(Level.INFO, "Event Type: " + type);
                if(type == RFID_EVENT_TYPE.INVENTORY_STOP_EVENT)
                {
                    // For stop trigger types other than 0 and 2, the "onScanCompleted" result is
                    // consumed and reader action 6 runs under the API lock. For 0 or 2 both are
                    // skipped.
                    if(qrsStartStopTrgs.getStopTriggerType() != 0 && 
                        qrsStartStopTrgs.getStopTriggerType() != 2) {
                        if(qcHelper.lockApi()) {
                            try{
                                LOGGER.log(Level.INFO," WaitForEventNotification Event Type:  " + type);
                                commandTypeQ.add("onScanCompleted");
                                // The value returned is not used. The call only makes sure an
                                // entry exists, which becomes a timeout if no callback came, and
                                // the entry is then removed.
                                getQcApiResult().computeIfAbsent("onScanCompleted", s->RFIDResults.RFID_API_COMMAND_TIMEOUT);
                                commandStatusMap.remove("onScanCompleted");
                                API3TransportWrapper.performReaderAction(6);
                            }finally{
                                qcHelper.unLockApi();
                            }
                       }
                    }
                     
                    // The flag is set and the waiter notified inside the same monitor, so the
                    // waiter cannot miss the signal between checking the flag and waiting.
                    if(qcHelper.restoreTriggers) {
                        synchronized (this.stopEventAccess) {
                            stopEventAccessWait = true;
                            this.stopEventAccess.notify();
                        }
                    }
                } else if(type == RFID_EVENT_TYPE.ACCESS_STOP_EVENT) {
                    if(qcHelper.restoreTriggers) {
                        synchronized (this.stopEventAccess) {
                            stopEventAccessWait = true;
                            this.stopEventAccess.notify();
                        }
                    }
                } else if(type == RFID_EVENT_TYPE.DISCONNECTION_EVENT) {
                	disconnect_event = new DISCONNECTION_EVENT_DATA();
                	// The payload is one item, the reader name, taken as its string form.
                	disconnect_event.setreadername(responseEvent.take().toString());
                	LOGGER.log(Level.INFO,"DISCONNECTION_EVENT" +type.getValue());	
                }  else if(type == RFID_EVENT_TYPE.POWER_EVENT) {
                	power_event = new POWER_EVENT();
                	// The four payload items are taken in order: cause, voltage, current and
                	// power. The last three go through Float.parseFloat, which throws
                	// NumberFormatException for text that is not a number.
                	power_event.setCause(responseEvent.take().toString());
                	power_event.setVoltage(Float.parseFloat(responseEvent.take().toString()));
                	power_event.setCurrent(Float.parseFloat(responseEvent.take().toString()));
                	power_event.setPower(Float.parseFloat(responseEvent.take().toString()));
                }  else if(type == RFID_EVENT_TYPE.BATTERY_EVENT) {
                	battery_event = new BATTERY_EVENT();
                	// The three payload items are cause, an int level and a charging flag.
                	// Boolean.parseBoolean yields false for any text other than "true", ignoring
                	// case.
                	battery_event.setCause(responseEvent.take().toString());
                	battery_event.setLevel(Integer.parseInt(responseEvent.take().toString()));
                	battery_event.setCharging(Boolean.parseBoolean(responseEvent.take().toString()));
                    
                }  else if(type == RFID_EVENT_TYPE.HANDHELD_TRIGGER_EVENT) {
                    // The trigger payload is two items, the event kind and then the trigger type.
                    // Each is taken even when it is not the expected enum, so the queue stays in
                    // step, and only a warning is logged.
                    Object temp = responseEvent.take();
                    if(temp instanceof HANDHELD_TRIGGER_EVENT_TYPE){
                        HANDHELD_TRIGGER_EVENT_TYPE object = (HANDHELD_TRIGGER_EVENT_TYPE) temp;
                        if(object ==  HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_PRESSED){
                            HHeventData = 1;
                            LOGGER.log(Level.INFO,"HANDHELD_TRIGGER_PRESSED");
                        }
                        else if(object == HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_RELEASED){
                            HHeventData = 0;
                            LOGGER.log(Level.INFO,"HANDHELD_TRIGGER_RELEASED");
                        }
                    }else {
                        LOGGER.log(Level.WARNING, "Expected HANDHELD_TRIGGER_EVENT_TYPE, got: " + temp);
                    }

                     Object temp1 = responseEvent.take();
                    if(temp1 instanceof HANDHELD_TRIGGER_TYPE){
                        HANDHELD_TRIGGER_TYPE object = (HANDHELD_TRIGGER_TYPE) temp1;
                        if(object == HANDHELD_TRIGGER_TYPE.HANDHELD_TRIGGER_RFID) {
                            HHeventType = 0;
                        }
                        else if(object == HANDHELD_TRIGGER_TYPE.HANDHELD_TRIGGER_SCAN){
                            HHeventType = 1;
                        } else if(object == HANDHELD_TRIGGER_TYPE.HANDHELD_TRIGGER_DUAL){
                            HHeventType = 2;
                        }
                    }else {
                        LOGGER.log(Level.WARNING, "Expected HANDHELD_TRIGGER_TYPE, got: " + temp1);
                    }
                }
            }

            LOGGER.log(Level.INFO, "eventType value : " + type.getValue());
            return type.getValue();
        } catch (InterruptedException i) {
            LOGGER.log(Level.WARNING, "Interrupted Exception occurred in fetching eventtype");
            // The InterruptedException is rethrown so the caller sees it. Payload items taken
            // before the interrupt are not put back.
            throw i;
        }
    }

    @Override
    public RFIDResults WpaGetCertificates(ENUM_WIFI_COMMAND_TYPE ewCommand,
                                           ArrayList<String> arrayCertificateList) {
        RFIDResults results = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(results, "Feature not supported");
        return results;
    }

    @Override
    public RFIDResults WpaGetListBss(ENUM_WIFI_COMMAND_TYPE ewCommand,
                                     ArrayList<WifiProfile> arrayWifiProfile) {
        RFIDResults results = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(results, "Feature not supported");
        return results;
    }

    @Override
    public RFIDResults WpaGetStatus(ENUM_WIFI_COMMAND_TYPE ewCommand,
                                    HashMap<String, String> mapStatus) {
        RFIDResults results = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(results, "Feature not supported");
        return results;
    }

    @Override
    public RFIDResults WpaSet(ENUM_WIFI_COMMAND_TYPE ewCommand, WifiProfile profile) {
        RFIDResults results = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(results, "Feature not supported");
        return results;
    }

    /**
     * Returns status 0 and queues "onConfigApplied" when the service accepts the request. The
     * caller must then read that callback's result. A busy reader returns 1 and a RemoteException
     * returns 17, both before the detach handling. A null service or a non-zero reply goes to
     * qcDeviceDetached and decodeQRSStatus.
     */
    public QRSStatus applyConfig(IQRSService qrsService, QRSAntennaID antennaID, boolean persist) {
        // Code 20 is returned as-is when qrsService is null, because the try block is skipped.
        QRSStatus status = new QRSStatus(20);
        if (qrsService != null) {
            try {
                if (m_ReaderState == READER_STATE.INVENTORY_OPERATION_IN_PROGRESS ||
                        m_ReaderState == READER_STATE.ACCESS_OPERATION_IN_PROGRESS ||
                        m_ReaderState == READER_STATE.TAG_LOCATING_OPERATION_IN_PROGRESS) {
                    LOGGER.log(Level.WARNING, "Cannot apply config during inventory or access operation");
                    status = new QRSStatus(1);
                    return status;
                }

                status = qrsService.applyConfig(antennaID, persist);
                if (status.getStatus() == 0) {
                    commandTypeQ.add("onConfigApplied");
                    return status;
                }
            } catch (RemoteException e) {
                status = new QRSStatus(17);
                return status;
            }
        }
        // Reached only for a null service or a non-zero status from applyConfig. The early returns
        // above bypass this.
        qcHelper.qcDeviceDetached(status, null);
        decodeQRSStatus(status);
        return status;
    }

    @Override
    public RFIDResults enableGen2xVerification(boolean enable) {
        RFIDResults results = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(results, "Feature not supported");
        return results;
    }

    @Override
    public RFIDResults getChargeTerminalState(String[] chargertstate) {
        RFIDResults results = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(results, "Feature not supported");
        return results;
    }

    @Override
    public RFIDResults getPreFilterList(ArrayList prelist){
        LOGGER.log(Level.INFO, "getPreFilterList");

        RFIDResults results = RFIDResults.RFID_API_SUCCESS;

        if (qcHelper.lockApi()) { 
            try {
                QRSStatus status = fetchConfig(mQRSService, true, true, true, true, true);
                if (status.getStatus() == 0) {
                    LOGGER.log(Level.INFO, "getPreFilterList success");
                    results = getQcApiResult().computeIfAbsent("onFetchConfig", s->RFIDResults.RFID_API_COMMAND_TIMEOUT);
                    
                    commandStatusMap.remove("onFetchConfig");
                    if (results == RFIDResults.RFID_API_SUCCESS && qrsPreFilterParamList != null) {
                        for (QRSPreFilterParam qrspreFilterParam : qrsPreFilterParamList) {
                            // PreFilter is an inner class, so each entry needs an enclosing
                            // PreFilters instance. A new one is made for every entry.
                            PreFilters.PreFilter objPreFilter = new PreFilters().new PreFilter();
                            qcHelper.setPrefilterValues(qrspreFilterParam, objPreFilter);
                            prelist.add(objPreFilter);
                        }
                    } else {
                        // A return inside try still runs the finally block, so the lock is
                        // released on this path too.
                        return RFIDResults.RFID_CONFIG_GET_FAILED;
                    }
                } else {
                    results = RFIDResults.RFID_COMM_SEND_ERROR;
                    LOGGER.log(Level.WARNING, "getPreFilterList failed: " + status.getStatus());
                    logError(results, "getPreFilterList failed: " + status.getStatus());
                }
            } finally {
                qcHelper.unLockApi();
            }
        } else {
            results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            logError(results, "LOCK_ACQUIRE_FAILURE in getPreFilterList");
        }
        return results;
    }

    @Override
    public RFIDResults getwifi_config(String config) {
        RFIDResults results = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(results, "Feature not supported");
        return results;
    }

    @Override
    public RFIDResults importProfileFromUri(int profileType, Context context,
                                            String uri) {
        RFIDResults results = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(results, "Feature not supported");
        return results;
    }

    @Override
    public RFIDResults initProtocol(BlockingQueue<String> commandTypeQ) {
        // The queue argument is not stored. The method always reports success.
        return RFIDResults.RFID_API_SUCCESS;
    }

    @Override
    public void run() {
        /*Receive the responses from the QC reader and dispatch them*/
        while (true) {
            try {
                Object response = qrsResponseQueue.take();
                if (response != null) {
                    GetReplyDetails(response);
                }
            } catch (InterruptedException e) {
                LOGGER.log(Level.WARNING, "Interrupted Exception occurred in QC receive thread", e);
                LOGGER.log(Level.INFO, e.getMessage());
            } catch (NullPointerException e) {
                LOGGER.log(Level.WARNING, "NullPointerException Exception occurred in QC receive thread", e);
                LOGGER.log(Level.INFO, e.getMessage());
            }
        }
    }

    /**
     * Sends reader config, prefilters, singulation control, triggers and report params in one
     * service call. It follows the same state check, status codes and "onConfigApplied" queueing
     * as applyConfig.
     */
    public QRSStatus setAllConfig(IQRSService qrsService, QRSSetReaderConfig qrsSetReaderConfig, List<QRSPreFilterParam> preFilterList,
                                       QRSSingulationControl qrsSingulationControl, QRSStartStopTriggers qrsStartStopTriggers, QRSReportParams qrsReportParams, boolean persist) {
        QRSStatus status = new QRSStatus(20);
        if (qrsService != null) {
            try {
                if (m_ReaderState == READER_STATE.INVENTORY_OPERATION_IN_PROGRESS ||
                        m_ReaderState == READER_STATE.ACCESS_OPERATION_IN_PROGRESS ||
                        m_ReaderState == READER_STATE.TAG_LOCATING_OPERATION_IN_PROGRESS) {
                    LOGGER.log(Level.WARNING, "Cannot apply all config during inventory or access operation");
                    status = new QRSStatus(1);
                    return status;
                }

                status = qrsService.setAllConfig(qrsSetReaderConfig, preFilterList, qrsSingulationControl, qrsStartStopTriggers, qrsReportParams, persist);
                if (status.getStatus() == 0) {
                    // Queued only after acceptance, so no caller waits for a callback that was
                    // never requested.
                    commandTypeQ.add("onConfigApplied");
                    return status;
                }
            } catch (RemoteException e) {
                status = new QRSStatus(17);
                return status;
            }
        }
        // Reached for a null service or a non-zero status from setAllConfig. The refused and
        // remote-failure paths return before this.
        qcHelper.qcDeviceDetached(status, null);
        decodeQRSStatus(status);
        return status;
    }

    @Override
    public RFIDResults setChargeTerminalEnable(boolean chargetermenable) {
        RFIDResults results = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(results, "Feature not supported");
        return results;
    }

    @Override
    public RFIDResults setFingerRestMode(boolean enableFRMode,
                                         int debounceTimeout) {
        // The finger rest mode and debounce arguments are ignored. Only the unsupported result is
        // logged and returned.
        RFIDResults results = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(results, "Feature not supported");
        return results;
    }
}
