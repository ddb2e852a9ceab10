/*
 * Bridges the RFID API3 protocol layer to a bound QRS AIDL service: each configuration call is
 * sent synchronously and its outcome is then confirmed through an asynchronous callback. The
 * callbacks in mQRCallback record a result under the callback's name, and the post-connect
 * routines read that entry back with a timeout default. Tag, radio-info and notification callbacks
 * are converted by QCTagDataHelpers and queued as RFID events, while operation start/stop is
 * handed to QCHelper. The required order is registerQRSService first, so that mQRSService is set,
 * then postConnectInitialize or postConnectReaderUpdate. m_ReaderState blocks parameter changes
 * while an inventory, access or locate operation runs.
 */
package com.zebra.rfid.api3;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.qti.qrs.IQRSCallback;
import com.qti.qrs.IQRSService;
import com.qti.qrs.QRSAntennaID;
import com.qti.qrs.QRSCallback;
import com.qti.qrs.QRSPreFilterParam;
import com.qti.qrs.QRSReaderCapabilities;
import com.qti.qrs.QRSReportParams;
import com.qti.qrs.QRSSetReaderConfig;
import com.qti.qrs.QRSSingulationControl;
import com.qti.qrs.QRSStartStopTriggers;
import com.qti.qrs.QRSStatus;
import com.qti.qrs.QRSTagData;
import com.qti.qrs.QRSTelemetryPayload;
import com.zebra.rfidhost.QCRfidService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

public class ProtocolQC extends ProtocolAbstract implements Runnable {


    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("ProtocolQC");
    /**
     * Holds the most recent non-null batch returned by API3TransportWrapper.queueEvents();
     * processHostEvents replaces it on every pass, so it carries no history.
     */
    private HashMap<Integer, String> hostEventsQueue;
    /**
     * When non-null, postConnectReaderUpdate sends these report parameters instead of building its
     * defaults.
     */
    QRSReportParams qrsReportPrms;
    private boolean isUniqueTagReportEnabled = false;
    /**
     * Set only by onGetReaderCapabilities; postConnectInitialize passes it to setAllConfig, so it
     * is null there if that callback has not fired yet.
     */
    QRSReaderCapabilities qrsReaderCaps;
    QCHelper qcHelper;
    /**
     * Passed to every tag-data conversion in onReportTags and to setAllConfig, so both see the
     * same capability object.
     */
    private ReaderCapabilities readerCapabilities = new ReaderCapabilities();
    /**
     * Checked by setReportParams and setRFConfig: in any of the three *_IN_PROGRESS states they
     * refuse the change and return status 1 without calling the service.
     */
    READER_STATE m_ReaderState = READER_STATE.IDLE;
    /**
     * Keeps the status from the last getstatus call made in registerQRSService.
     */
    private QRSStatus ret = new QRSStatus(0);

    public QCRfidService qcRfidService;
    private IQRSService mQRSService = null;
    QRSCallback mCallback;
    /**
     * Receives the service's asynchronous replies on binder threads. Configuration replies only
     * record a result keyed by the callback's name through changeQCApiResult; the waits in
     * postConnectInitialize and postConnectReaderUpdate read those keys.
     */
    private final IQRSCallback mQRCallback = new IQRSCallback.Stub() {
        @Override
        public void onReportTags(List<QRSTagData> tags) {
            // This is a AidlService thread. dont use this thread for high latency operation.
            // Immediately, delegate all event to different thread
            try {
                // A NullPointerException from the conversion is logged as a late report after
                // unique-tag reporting was turned off; the outer catch drops every other exception
                // so the binder thread never sees one.
                try {
                    queueRFIDEvent(QCTagDataHelpers.fromTagDataToRFIDTagData(tags, readerCapabilities));
                } catch(NullPointerException ex)
                {
                    Log.d("PROTO-QC", "Unique tags reporting is disabled. mQRCallback.onReportTags(), is called (possibly before disabling)");
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onUpdateARI(Map ariMap) {
            // The raw Map from the AIDL interface is cast to the typed HashMap that
            // fromARItoRFIDARI takes before the converted info is queued.
            HashMap<Integer, AdvanceRadioInfo> ariMap1 = (HashMap<Integer, AdvanceRadioInfo>) ariMap;
            queueRFIDEvent(QCTagDataHelpers.fromARItoRFIDARI(ariMap1));

        }

        @Override
        public void onReportNotifies(List<QRSTelemetryPayload> notifies) {
            // Notifications follow the same path as tags: they are converted to the common payload
            // form and queued instead of being handled on the binder thread.
            queueRFIDEvent(QCTagDataHelpers.fromRFIDNotificationPayloadToCommonNotifyPayload(notifies));
        }

        @Override
        public void onReaderStatus(QRSStatus QRSstatus) {
        }

        @Override
        public void onOperationStart(QRSStatus status) throws RemoteException {
            // Start handling is left to QCHelper, which gets the socket abstraction, the service
            // and mClientInitiatedObjectID so it can report on behalf of the client that began the
            // operation.
            qcHelper.onOperationStart(status, socketAbstraction, mQRSService, mClientInitiatedObjectID);
        }

        @Override
        public void onOperationStop(QRSStatus status) throws RemoteException {
            qcHelper.onOperationStop(status, socketAbstraction, mQRSService, mClientInitiatedObjectID);

        }

        @Override
        public void onGetReaderCapabilities(QRSReaderCapabilities mQRSReaderCaps) {
            // The capabilities are stored before success is recorded, so any code that waits on
            // "onGetReaderCapabilities" finds qrsReaderCaps already set.
            qrsReaderCaps = mQRSReaderCaps;

            // Only the callback name and RFID_API_SUCCESS are recorded; the QRSStatus-based
            // callbacks below do the same without reading their status argument.
            changeQCApiResult(RFIDResults.RFID_API_SUCCESS, "onGetReaderCapabilities");
        }

        @Override
        public void onSetReaderConfig(QRSStatus status) {
            changeQCApiResult(RFIDResults.RFID_API_SUCCESS, "onSetReaderConfig");
        }

        @Override
        public void onGetReaderConfig(QRSStatus status) {
            changeQCApiResult(RFIDResults.RFID_API_SUCCESS, "onGetReaderConfig");
        }

        @Override
        public void onSetAntennaParams(QRSStatus status) {
            changeQCApiResult(RFIDResults.RFID_API_SUCCESS, "onSetAntennaParams");

        }

        @Override
        public void onGetAntennaParams(QRSStatus status) {
            changeQCApiResult(RFIDResults.RFID_API_SUCCESS, "onGetAntennaParams");

        }

        @Override
        public void onSetReportParams(QRSStatus status) {
            changeQCApiResult(RFIDResults.RFID_API_SUCCESS, "onSetReportParams");
        }

        @Override
        public void onSetRfConfig(QRSStatus status) {
            changeQCApiResult(RFIDResults.RFID_API_SUCCESS, "onSetRfConfig");
        }

        @Override
        public void onConfigApplied(QRSStatus status) {
            // This key is the one that postConnectInitialize and postConnectReaderUpdate look up
            // after setAllConfig or applyConfig.
            changeQCApiResult(RFIDResults.RFID_API_SUCCESS, "onConfigApplied");

        }

        @Override
        public void onSetStartParams(QRSStatus status) {
            changeQCApiResult(RFIDResults.RFID_API_SUCCESS, "onSetStartParams");

        }

        @Override
        public void onSetStopParams(QRSStatus status) {
            changeQCApiResult(RFIDResults.RFID_API_SUCCESS, "onSetStopParams");

        }

        @Override
        public void onSetPreFilter(QRSStatus status) {
            changeQCApiResult(RFIDResults.RFID_API_SUCCESS, "onSetPreFilter");

        }

        @Override
        public void onSetSingulationControl(QRSStatus status) {
            changeQCApiResult(RFIDResults.RFID_API_SUCCESS, "onSetSingulationControl");

        }

        @Override
        public void onFetchConfig(QRSStatus status) {
            // This key is the one that postConnectInitialize looks up after each fetchConfig call.
            changeQCApiResult(RFIDResults.RFID_API_SUCCESS, "onFetchConfig");
        }


    };

    /**
     * Keys are callback names such as "onConfigApplied" or "onFetchConfig"; each wait removes its
     * key here after reading it, so a later lookup of the same name begins without that entry.
     */
    ConcurrentHashMap<String, RFIDResults> commandStatusMap = new ConcurrentHashMap<>();

    // Applies the default reader configuration step by step after connecting
    private RFIDResults postConnectInitialize(ReaderCapabilities readerCapabilities1) {
        RFIDResults result = RFIDResults.RFID_API_SUCCESS;
        QRSStatus status;
        QRSAntennaID qrsAntennaID = new QRSAntennaID();
        qrsAntennaID.setAntenna_id(0);

        // Reads the MCC configuration string from the host service configuration; setAllConfig
        // applies it together with the capabilities.
        String qrsMccConfigString = API3TransportWrapper.getServiceConfig(String.valueOf(27));
        LOGGER.log(Level.INFO, "MCC_CONFIGURATION from hostService: " + qrsMccConfigString);
        Log.d("PROTO-QC", "MCC_CONFIGURATION from hostService: " + qrsMccConfigString);

        // setAllConfig gets the instance field readerCapabilities, not the readerCapabilities1
        // argument, along with qrsReaderCaps from onGetReaderCapabilities.
        result = qcHelper.setAllConfig(readerCapabilities, qrsMccConfigString, qrsReaderCaps);
        if (RFIDResults.RFID_API_SUCCESS == result) {
            // computeIfAbsent yields the recorded callback result if "onConfigApplied" has
            // arrived; otherwise it stores and returns RFID_API_COMMAND_TIMEOUT. Example: no
            // callback yet gives COMMAND_TIMEOUT, and the chain stops at the else branch that logs
            // "setAllConfig failed with onConfigApplied".
            result = (getQcApiResult().computeIfAbsent("onConfigApplied", (CommandName) -> {
                return RFIDResults.RFID_API_COMMAND_TIMEOUT;
            }));
            commandStatusMap.remove("onConfigApplied");
            if (RFIDResults.RFID_API_SUCCESS == result) {
                LOGGER.log(Level.INFO, "setAllConfig success");
                status = new QRSStatus(17);
                boolean isRFCfgRequired = true;
                boolean isReportParams = true;
                boolean isStartParams = true;
                boolean isStopParams = true;
                // The first fetchConfig asks for every section: RF config, report, start and stop
                // parameters. Its synchronous status must be 0 before the "onFetchConfig" callback
                // result is checked.
                status = fetchConfig(mQRSService, true, isRFCfgRequired, isReportParams, isStartParams, isStopParams);
                if (status.getStatus() == 0) {
                    LOGGER.log(Level.INFO, "qrsFetchConfigStatus success");
                    result = (getQcApiResult().computeIfAbsent("onFetchConfig", (CommandName) -> {
                        return RFIDResults.RFID_API_COMMAND_TIMEOUT;
                    }));
                    commandStatusMap.remove("onFetchConfig");
                    if (RFIDResults.RFID_API_SUCCESS == result) {
                        LOGGER.log(Level.INFO, "fetchConfig success");

                        result = setRfConfig();
                        if (result != RFIDResults.RFID_API_SUCCESS) {
                            LOGGER.log(Level.WARNING, "setRfConfig failed");
                            logError(result, "setRfConfig failed");
                            return result;
                        }
                        // The default triggers are start type 0 and stop type 2; they take effect
                        // only through the applyConfig call later in this chain.
                        QRSStartStopTriggers qrsStartStopTriggers = new QRSStartStopTriggers();
                        qrsStartStopTriggers.setStartTriggerType(0);
                        qrsStartStopTriggers.setStopTriggerType(2);
                        status = new QRSStatus(17);
                        status = setTriggerParams(mQRSService, qrsStartStopTriggers);
                        if (status.getStatus() == 0) {
                            LOGGER.log(Level.INFO, " setTriggerParams successfully applied");
                            // Report defaults: trigger type 1 with 200 trigger events, and each
                            // report carries the tag found count and peak RSSI. Unique-tag
                            // reporting is marked off so the flag matches these settings.
                            QRSReportParams qrsReportParams = new QRSReportParams();
                            qrsReportParams.setTrigger_type(1);
                            qrsReportParams.setNumber_of_trigger_event(200);
                            qrsReportParams.setReport_tag_found_count(true);
                            qrsReportParams.setReport_peak_rssi(true);
                            isUniqueTagReportEnabled = false;
                            status = new QRSStatus(17);
                            status = setReportParams(mQRSService, qrsReportParams);
                            if (status.getStatus() == 0) {
                                LOGGER.log(Level.INFO, " setReportParams successfully applied");
                                // An empty list is sent, so the default pre-filter state has no
                                // filters. Unlike the other stages, a failure here returns
                                // RFID_COMM_SEND_ERROR.
                                ArrayList<QRSPreFilterParam> prefilterList = new ArrayList<QRSPreFilterParam>();
                                QRSPreFilterParam qrsPrefilterParam = new QRSPreFilterParam();
                                status = new QRSStatus(17);
                                status = setPreFilter(mQRSService, prefilterList);
                                if (status.getStatus() == 0) {
                                    LOGGER.log(Level.INFO, "set default PreFilter success");
                                    // Singulation defaults: session 0, target 0, select 0, a tag
                                    // count of 30 and a tag-in-coverage time of 0 ms.
                                    QRSSingulationControl qrsSingulationControl = new QRSSingulationControl();
                                    qrsSingulationControl.setSession(0);
                                    qrsSingulationControl.setqRSTarget(0);
                                    qrsSingulationControl.setqRSSelSl(0);
                                    qrsSingulationControl.setTag_count(30);
                                    qrsSingulationControl.setTag_in_coverage_time_ms(0);
                                    status = new QRSStatus(17);
                                    status = setSingulationControl(mQRSService, qrsSingulationControl);
                                    if (status.getStatus() == 0) {
                                        LOGGER.log(Level.INFO, " setSingulationControl successfully applied");
                                        QRSStatus applyConfigStatus = null;
                                        // applyConfig on antenna 0 commits the staged trigger,
                                        // report, pre-filter and singulation settings. Its
                                        // synchronous status and then the "onConfigApplied"
                                        // callback must both succeed.
                                        applyConfigStatus = applyConfig(mQRSService, qrsAntennaID, true);
                                        if (applyConfigStatus.getStatus() != 0) {
                                            LOGGER.log(Level.WARNING, "applyConfigStatus failed: " + applyConfigStatus.getStatus());
                                            result = RFIDResults.RFID_COMM_SEND_ERROR;
                                            logError(result, "applyConfigStatus failed: " + applyConfigStatus.getStatus());
                                            return result;
                                        }
                                        LOGGER.log(Level.INFO, "applyConfigStatus successfully applied");
                                        RFIDResults Cresult1 = (getQcApiResult().computeIfAbsent("onConfigApplied", (CommandName) -> {
                                            return RFIDResults.RFID_API_COMMAND_TIMEOUT;
                                        }));
                                        commandStatusMap.remove("onConfigApplied");
                                        if (RFIDResults.RFID_API_SUCCESS == Cresult1) {
                                            LOGGER.log(Level.INFO, "applyConfig success");
                                            status = new QRSStatus(17);
                                            // A second full fetchConfig after the commit; the
                                            // method's final result is the "onFetchConfig"
                                            // callback result, or COMMAND_TIMEOUT if that callback
                                            // has not been recorded.
                                            status = fetchConfig(mQRSService, true, true, true, true, true);
                                            if (status.getStatus() == 0) {
                                                LOGGER.log(Level.INFO, "fetchConfig success");
                                                result = (getQcApiResult().computeIfAbsent("onFetchConfig", (CommandName) -> {
                                                    return RFIDResults.RFID_API_COMMAND_TIMEOUT;
                                                }));
                                                commandStatusMap.remove("onFetchConfig");
                                                return result;
                                            } else {
                                                LOGGER.log(Level.WARNING, "fetchConfig failed: " + status.getStatus());
                                                result = RFIDResults.RFID_COMM_SEND_ERROR;
                                                logError(result, "fetchConfig failed: " + status.getStatus());
                                                return result;
                                            }
                                        } else {
                                            LOGGER.log(Level.WARNING, "applyConfig failed");
                                            logError(Cresult1, "applyConfig failed");
                                            return Cresult1;
                                        }

                                    } else {
                                        LOGGER.log(Level.WARNING, " setSingulationControl failed: " + status.getStatus());
                                        result = RFIDResults.RFID_COMM_SEND_ERROR;
                                        logError(result, "setSingulationControl failed: " + status.getStatus());
                                        return result;
                                    }
                                } else {
                                    LOGGER.log(Level.WARNING, "set default PreFilter failed: " + status.getStatus());
                                    return RFIDResults.RFID_COMM_SEND_ERROR;
                                }


                            } else {
                                LOGGER.log(Level.WARNING, " setReportParams failed: " + status.getStatus());
                                result = RFIDResults.RFID_COMM_SEND_ERROR;
                                logError(result, "setReportParams failed: " + status.getStatus());
                                return result;
                            }
                        } else {
                            LOGGER.log(Level.WARNING, " setTriggerParams failed: " + status.statusToString());
                            result = RFIDResults.RFID_COMM_SEND_ERROR;
                            logError(result, "setTriggerParams failed: " + status.getStatus());
                            return result;
                        }

                    } else {
                        LOGGER.log(Level.WARNING, "fetchConfig failed");
                        logError(result, "fetchConfig failed");
                        return result;
                    }

                } else {
                    LOGGER.log(Level.WARNING, "fetchConfig failed: " + status.getStatus());
                    result = RFIDResults.RFID_COMM_SEND_ERROR;
                    logError(result, "fetchConfig failed: " + status.getStatus());
                    return result;
                }
            } else {
                LOGGER.log(Level.WARNING, "setAllConfig failed with onConfigApplied= " + result);
                logError(result, "setAllConfig failed with onConfigApplied= " + result);
                return result;

            }
        } else {
            LOGGER.log(Level.WARNING, "setAllConfig failed: " + result);
            logError(result, "setAllConfig failed: " + result);
            return result;
        }


    }


    /**
     * Re-sends report parameters and commits them with applyConfig on antenna 0, a shorter path
     * than postConnectInitialize. It starts from RFID_COMM_SEND_ERROR, and any synchronous failure
     * returns that value.
     */
    private RFIDResults postConnectReaderUpdate() {
        LOGGER.log(Level.INFO, "postConnectReaderUpdate");
        RFIDResults result = RFIDResults.RFID_COMM_SEND_ERROR;
        QRSReportParams qrsReportParams = new QRSReportParams();
        // Stored parameters are sent as they are. Only the default branch resets
        // isUniqueTagReportEnabled, so the flag keeps its state when qrsReportPrms is reused.
        if (qrsReportPrms != null) {
            qrsReportParams = qrsReportPrms;
        } else {
            qrsReportParams.setTrigger_type(1);
            qrsReportParams.setNumber_of_trigger_event(200);
            qrsReportParams.setReport_tag_found_count(true);
            qrsReportParams.setReport_peak_rssi(true);
            isUniqueTagReportEnabled = false;
        }

        QRSStatus status = new QRSStatus(17);
        status = setReportParams(mQRSService, qrsReportParams);
        if (status.getStatus() == 0) {

            LOGGER.log(Level.INFO, "setReportParams successfully applied");
            QRSAntennaID qrsAntennaID = new QRSAntennaID();
            qrsAntennaID.setAntenna_id(0);

            QRSStatus applyConfigStatus = applyConfig(mQRSService, qrsAntennaID, true);
            if (applyConfigStatus.getStatus() == 0) {
                LOGGER.log(Level.INFO, "applyConfigStatus successfully applied");
                // Success requires the "onConfigApplied" entry; if it is absent the result is
                // RFID_API_COMMAND_TIMEOUT, which goes through the failure log branch.
                result = (getQcApiResult().computeIfAbsent("onConfigApplied", (CommandName) -> {
                    return RFIDResults.RFID_API_COMMAND_TIMEOUT;
                }));
                commandStatusMap.remove("onConfigApplied");
                if (RFIDResults.RFID_API_SUCCESS == result) {
                    LOGGER.log(Level.INFO, "applyConfig success");
                    return result;
                } else {
                    LOGGER.log(Level.WARNING, "applyConfig failed");
                    logError(result, "applyConfig failed");
                    return result;
                }
            } else {
                LOGGER.log(Level.WARNING, "applyConfigStatus failed: " + applyConfigStatus.getStatus());
                result = RFIDResults.RFID_COMM_SEND_ERROR;
                logError(result, "applyConfigStatus failed: " + applyConfigStatus.getStatus());
                return result;
            }


        } else {
            LOGGER.log(Level.WARNING, "setReportParams failed: " + status.getStatus());
            result = RFIDResults.RFID_COMM_SEND_ERROR;
            logError(result, "setReportParams failed: " + status.getStatus());
            return result;
        }

    }

    private void processHostEvents() {
        // Polls the transport wrapper forever and passes each non-null batch to handleHostEvents;
        // the loop has no exit condition, so this method never returns.
        for (; ; ) {
            hostEventsQueue = API3TransportWrapper.queueEvents();
            if (hostEventsQueue != null) {
                handleHostEvents(hostEventsQueue);
            }
        }

    }

    /**
     * Stores the callback, gets the QCRfidService singleton on first use, and wraps its binder as
     * IQRSService. getstatus is called with mQRCallback and must return status 0; after that the
     * service is deactivated and true is returned.
     */
    private boolean registerQRSService(QRSCallback mCallBack) {
        LOGGER.log(Level.INFO, "Received registerQRSService");
        mCallback = mCallBack;
        if (qcRfidService == null) {
            // The QCRfidService instance is fetched only when the field is still null, so later
            // registrations reuse it.
            qcRfidService = QCRfidService.getQCRfidService();
        }
        IBinder b = qcRfidService.getBinder();
        LOGGER.log(Level.INFO, "registerQRSService: b: " + b.toString());
        mQRSService = IQRSService.Stub.asInterface(b);
        LOGGER.log(Level.INFO, "registerQRSService: mQRSService: " + mQRSService.toString());
        if (mQRSService != null) {
            // A non-zero status here returns false before deactivate is reached, and mQRSService
            // keeps the interface that was just obtained.
            ret = getstatus(mQRSService, mQRCallback);
            if (ret.getStatus() == 0) {
                LOGGER.log(Level.WARNING, "qrs service bind success");
            } else {
                LOGGER.log(Level.WARNING, "qrs service bind failed");
                return false;
            }
            deactivate(mQRSService);
            LOGGER.log(Level.INFO, "cleanup: deactivate");
            return true;
        } else {
            LOGGER.log(Level.WARNING, "qrs service not found");
            return false;
        }

    }

    /**
     * Status 20 is kept when mQRSService is null, 1 is returned while an operation is in progress,
     * and 17 on RemoteException. A service status of 0 returns at once. Any other status,
     * including the null-service 20, goes to qcHelper.qcDeviceDetached and decodeQRSStatus before
     * it is returned. Example: a null service gives 20, which is passed to qcDeviceDetached,
     * decoded and returned.
     */
    private QRSStatus setReportParams(IQRSService mQRSService, QRSReportParams qrsReportParams) {
        QRSStatus status = new QRSStatus(20);
        if (mQRSService != null) {
            try {
                if (m_ReaderState == READER_STATE.INVENTORY_OPERATION_IN_PROGRESS || m_ReaderState == READER_STATE.ACCESS_OPERATION_IN_PROGRESS || m_ReaderState == READER_STATE.TAG_LOCATING_OPERATION_IN_PROGRESS) {
                    LOGGER.log(Level.WARNING, "Cannot apply reportParams during inventory or access operation");
                    return new QRSStatus(1);
                } else {
                    status = mQRSService.setReportParams(qrsReportParams);
                    if (status.getStatus() == 0)
                        return status;
                }
            } catch (RemoteException e) {
                // This early return skips qcDeviceDetached and decodeQRSStatus, so a binder
                // failure reaches callers only as status 17.
                return new QRSStatus(17);
            }
        }
        qcHelper.qcDeviceDetached(status, null);

        decodeQRSStatus(status);
        return status;
    }

    /**
     * Same pattern as setReportParams but sends a QRSSetReaderConfig through setRFConfig: 1 while
     * busy, 17 on RemoteException, and the service status, or 20 for a null service, passed
     * through qcDeviceDetached and decodeQRSStatus when it is not 0.
     */
    private QRSStatus setRFConfig(IQRSService mQRSService, QRSSetReaderConfig qrsRFConfig) {
        QRSStatus status = new QRSStatus(20);
        if (mQRSService != null) {
            try {
                if (m_ReaderState == READER_STATE.INVENTORY_OPERATION_IN_PROGRESS || m_ReaderState == READER_STATE.ACCESS_OPERATION_IN_PROGRESS || m_ReaderState == READER_STATE.TAG_LOCATING_OPERATION_IN_PROGRESS) {
                    LOGGER.log(Level.WARNING, "Cannot apply rfConfig during inventory or access operation");
                    return new QRSStatus(1);
                } else {
                    status = mQRSService.setRFConfig(qrsRFConfig);
                    if (status.getStatus() == 0)
                        return status;
                }
            } catch (RemoteException e) {
                return new QRSStatus(17);
            }
        }
        // Reached for a non-zero service status or a null service; callers still test the returned
        // status against 0.
        qcHelper.qcDeviceDetached(status, null);

        decodeQRSStatus(status);
        return status;
    }

}
