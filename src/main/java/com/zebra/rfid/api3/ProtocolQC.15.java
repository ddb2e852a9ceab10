/*
 * Adapts the reader API to a QRS service reached through Android binder calls, turning API
 * requests into QRS configuration and access calls and turning QRS results back into RFIDResults
 * codes. Configuration setters refuse to run while an inventory, access or locate operation is in
 * progress, as recorded in m_ReaderState, and send every failure except a RemoteException through
 * qcHelper's detach handling. Public entry points that change reader configuration take qcHelper's
 * API lock first and release it in a finally block, so one such call runs at a time. Tag reports
 * are buffered in qrsDataQueue and handed out in batches by GetReadTags. Features the service
 * cannot provide return RFID_READER_FUNCTION_UNSUPPORTED, most of them after recording the error
 * with logError.
 */
package com.zebra.rfid.api3;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import com.qti.qrs.IQRSService;
import com.qti.qrs.QRSAccessParam;
import com.qti.qrs.QRSAntennaID;
import com.qti.qrs.QRSMemoryBank;
import com.qti.qrs.QRSPreFilterParam;
import com.qti.qrs.QRSReaderCapabilities;
import com.qti.qrs.QRSRegionDomainBasedCapability;
import com.qti.qrs.QRSReport;
import com.qti.qrs.QRSSetReaderConfig;
import com.qti.qrs.QRSSingulationControl;
import com.qti.qrs.QRSStartStopTriggers;
import com.qti.qrs.QRSStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolQC extends ProtocolAbstract implements Runnable {
    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("ProtocolQC");
    QCHelper qcHelper;
    QRSStartStopTriggers qrsStartStopTrgs;
    QRSReaderCapabilities qrsReaderCaps;
    /**
     * Cleared at the start of each access operation once the trigger settings have been applied.
     */
    private boolean accessSeqInProgress;

    /**
     * Static, so every instance shares this one bank object; GetReadTags passes it on each tag
     * conversion.
     */
    protected static QRSMemoryBank accessMemoryBank = new QRSMemoryBank(1);
    private ERROR_INFO errorInfo=null;

    ConcurrentHashMap<String,RFIDResults> commandStatusMap=new ConcurrentHashMap<>();
    /**
     * Bounded at 120000 reports; GetReadTags removes reports with take(), so each report is handed
     * out once.
     */
    private BlockingQueue<QRSReport> qrsDataQueue = new ArrayBlockingQueue<>(120000);
    private ReaderCapabilities readerCapabilities = new ReaderCapabilities();
    /**
     * Starts IDLE; the three set* methods below read it to refuse changes during inventory, access
     * or locating.
     */
    READER_STATE m_ReaderState = READER_STATE.IDLE;
    /**
     * Starts null; while it stays null, setPreFilter, setSingulationControl and setTriggerParams
     * fall through to the failure path with their initial status 20.
     */
    private IQRSService mQRSService=null;

    @Override
    public RFIDResults setNGEErrorLogs(boolean enable) {
        RFIDResults result = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        String vendorMessage = "Feature not supported";
        logError(result, vendorMessage);
        return result;
    }

    @Override
    public RFIDResults setNGELogs(boolean enable) {
        RFIDResults result = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        String vendorMessage = "Feature not supported";
        logError(result, vendorMessage);
        return result;
    }

    /**
     * Returns status 1 without touching the service while an operation is in progress, and status
     * 17 if the binder call throws RemoteException; those two paths skip the detach handling. A
     * zero status from the service is returned at once. Every other result, meaning a null service
     * (status stays 20) or a non-zero service status, goes to qcDeviceDetached and decodeQRSStatus
     * before it is returned.
     */
    public QRSStatus setPreFilter(IQRSService iqrsService, List<QRSPreFilterParam> prefilterList) {
        QRSStatus status = new QRSStatus(20);
        if (iqrsService != null) {
            try {
                if (this.m_ReaderState == READER_STATE.INVENTORY_OPERATION_IN_PROGRESS ||
                        this.m_ReaderState == READER_STATE.ACCESS_OPERATION_IN_PROGRESS ||
                        this.m_ReaderState == READER_STATE.TAG_LOCATING_OPERATION_IN_PROGRESS) {
                    LOGGER.log(Level.WARNING, "Cannot apply prefilter during inventory or access operation");
                    status = new QRSStatus(1);
                    return status;
                }
                status = iqrsService.setPreFilter(prefilterList);
                if (status.getStatus() == 0) {
                    return status;
                }
            } catch (RemoteException e) {
                return new QRSStatus(17);
            }
        }
        // Reached only on the failure path, so detach handling and decoding never run after a
        // successful call.
        qcHelper.qcDeviceDetached(status, null);
        decodeQRSStatus(status);
        return status;
    }
    /**
     * Follows the same rules as setPreFilter: 1 when busy, 17 on RemoteException, 0 returned
     * directly, and any other status sent through detach handling and decoding.
     */
    public QRSStatus setSingulationControl(IQRSService iqrsService, QRSSingulationControl qrsSingulationControl) {
        QRSStatus status = new QRSStatus(20);
        if (iqrsService != null) {
            try {
                if (this.m_ReaderState == READER_STATE.INVENTORY_OPERATION_IN_PROGRESS ||
                        this.m_ReaderState == READER_STATE.ACCESS_OPERATION_IN_PROGRESS ||
                        this.m_ReaderState == READER_STATE.TAG_LOCATING_OPERATION_IN_PROGRESS) {
                    LOGGER.log(Level.WARNING, "Cannot apply singulation during inventory or access operation");
                    status = new QRSStatus(1);
                    return status;
                }
                status = iqrsService.setSingulationControl(qrsSingulationControl);

                if (status.getStatus() == 0) {
                    return status;
                }
            } catch (RemoteException e) {
                return new QRSStatus(17);
            }
        }
        qcHelper.qcDeviceDetached(status, null);
        decodeQRSStatus(status);
        return status;
    }
    /**
     * Same guard and failure routing as setPreFilter; a null service yields status 20 after
     * qcDeviceDetached and decodeQRSStatus have been called.
     */
    public QRSStatus setTriggerParams(IQRSService iqrsService, QRSStartStopTriggers qrsstartstoptriggers) {
        QRSStatus status = new QRSStatus(20);
        if (iqrsService != null) {
            try {
                if (this.m_ReaderState == READER_STATE.INVENTORY_OPERATION_IN_PROGRESS ||
                        this.m_ReaderState == READER_STATE.ACCESS_OPERATION_IN_PROGRESS ||
                        this.m_ReaderState == READER_STATE.TAG_LOCATING_OPERATION_IN_PROGRESS) {
                    LOGGER.log(Level.WARNING, "Cannot apply triggerParams during inventory or access operation");
                    status = new QRSStatus(1);
                    return status;
                }
                status = iqrsService.setTriggerParams(qrsstartstoptriggers);

                if (status.getStatus() == 0) {
                    return status;
                }
            } catch (RemoteException e) {
                return new QRSStatus(17);
            }
        }
        qcHelper.qcDeviceDetached(status, null);
        decodeQRSStatus(status);
        return status;
    }
    @Override
    public RFIDResults wifi_power(boolean bPower) {
        RFIDResults result = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        String vendorMessage = "Feature not supported";
        logError(result, vendorMessage);
        return result;
    }

    /**
     * Null means the stop event has not arrived; waitForStopEvent resets it and polls it through a
     * lambda while waiting on stopEventAccess.
     */
    private Boolean stopEventAccessWait = null;
    private Object stopEventAccess = new Object();
    /**
     * Milliseconds, 5000 by default; also passed to sendStartStopTriggerCommand when triggers are
     * restored after a failed access.
     */
    private int accessTimeout = 5000;

    private void waitForStopEvent() {
        // Reset before each wait, so only a value set after this call ends the wait early, not one
        // left from an earlier access.
        stopEventAccessWait = null;
        waitForCondition(stopEventAccess, () -> stopEventAccessWait, accessTimeout);
    }

    @Override
    public RFIDResults GetLastErrorInfo(int index, ERROR_INFO pLastError) {
        if (errorInfo == null) {
            return RFIDResults.RFID_API_UNKNOWN_ERROR;
        }
        pLastError.vendorMessage = errorInfo.vendorMessage;
        pLastError.statusDesc = errorInfo.statusDesc;
        pLastError.rfidStatusCode = errorInfo.rfidStatusCode;
        pLastError.enumRfidStatusCode = errorInfo.enumRfidStatusCode;
        pLastError.errorTimeStamp.Year = errorInfo.errorTimeStamp.Year;
        pLastError.errorTimeStamp.Month = errorInfo.errorTimeStamp.Month;
        pLastError.errorTimeStamp.Day = errorInfo.errorTimeStamp.Day;
        pLastError.errorTimeStamp.DayOfWeek = errorInfo.errorTimeStamp.DayOfWeek;
        pLastError.errorTimeStamp.Hour = errorInfo.errorTimeStamp.Hour;
        pLastError.errorTimeStamp.Minute = errorInfo.errorTimeStamp.Minute;
        pLastError.errorTimeStamp.Second = errorInfo.errorTimeStamp.Second;
        pLastError.errorTimeStamp.Milliseconds = errorInfo.errorTimeStamp.Milliseconds;
        return RFIDResults.RFID_API_SUCCESS;
    }

    @Override
    public RFIDResults GetReaderLog(String path, boolean flush) {
        RFIDResults result = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        String vendorMessage = "Feature not supported";
        logError(result, vendorMessage);
        return result;
    }

    @Override
    public RFIDResults SetReaderLog(String path, boolean reset) {
        RFIDResults result = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        String vendorMessage = "Feature not supported";
        logError(result, vendorMessage);
        return result;
    }

    @Override
    public RFIDResults UpdateSoftware(int i, SoftwareUpdateInfo softwareUpdateInfo, Context context, List<Uri> configPath) {
        RFIDResults result = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        String vendorMessage = "Feature not supported";
        logError(result, vendorMessage);
        return result;
    }

    /**
     * Starts from the largest value in the regulatory tx power table and caps it at the region
     * domain's allowed maximum. A non-zero MaxTxPower in the regulatory JSON record then replaces
     * the result outright, times ten, with no cap. Example: table max 300 and region max 270 gives
     * 270, and a JSON MaxTxPower of 27 also gives 270. A JSON parse error keeps the capped value
     * and records RFID_CONFIG_GET_FAILED.
     */
    private int getMaxTxPower(QRSRegionDomainBasedCapability regionDomainBasedCapability, QRSSetReaderConfig qrsSetReaderConfig, String reg) {
        int maxTxPower = 0;
        try {
            maxTxPower = Collections.max(qrsReaderCaps.getqRSRegulatoryConfig().getTx_power_table());
            // Example: a table maximum of 300 against an allowed 270 is lowered to 270.
            if (maxTxPower > regionDomainBasedCapability.getMax_allowed_tx_power()) {
                maxTxPower = regionDomainBasedCapability.getMax_allowed_tx_power();
            }
            String regFromMcc = qcHelper.fetchJsonRegFromMccDomainCountry(qrsSetReaderConfig, reg, readerCapabilities, qrsReaderCaps);
            JSONObject jsonObject = null;
            if (regFromMcc != null) {
                jsonObject = new JSONObject(regFromMcc);
                if (jsonObject.has("MaxTxPower") && jsonObject.getInt("MaxTxPower") != 0){
                    maxTxPower =jsonObject.getInt("MaxTxPower") * 10;
                }
            } else {
                LOGGER.log(Level.WARNING, "No Regulatory record found for the MCC:" + qrsSetReaderConfig.getMcc());
                logError(RFIDResults.RFID_CONFIG_GET_FAILED, "No Regulatory record found for the MCC:" + qrsSetReaderConfig.getMcc());
            }
        } catch (JSONException e) {
            logError(RFIDResults.RFID_CONFIG_GET_FAILED, "JSON Parsing error in getMaxTxPower");
        }
        return maxTxPower;
    }

    @Override
    public RFIDResults SetAccessOperationWaitTimeout(int i, int timeout) {
        accessTimeout = timeout;
        return RFIDResults.RFID_API_SUCCESS;
    }

    @Override
    public RFIDResults C1G2AccessOperation(int i, String tagId, AccessOperationParams accessOperationParams, AccessFilter accessFilter, AntennaInfo antennaInfo, TriggerInfo triggerInfo, TagData tagData, TAG_DATA tag_data, int qrsTimeout, boolean rfModeTable, boolean qTagStorageSettings, boolean performingAccessSeq) {
        // checked exceptions from the access calls are passed on unchanged
        try {
            LOGGER.log(Level.INFO, "C1G2AccessOperation");
            RFIDResults accessOperationResult = RFIDResults.RFID_API_SUCCESS;
            // A failed lock returns at once, before the try block, so unLockApi is not called for
            // a lock that was never taken.
            if (!qcHelper.lockApi()) {
                RFIDResults result = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
                String vendorMessage = "LOCK_ACQUIRE_FAILURE in C1G2AccessOperation";
                logError(result, vendorMessage);
                return result;
            }
            try {
                // Placeholder value only; fetchConfig's return overwrites it on the next step.
                QRSStatus status = new QRSStatus(17);
                QRSAccessParam accessParam = new QRSAccessParam();

                // All five fetch flags are true, so every configuration group is requested before
                // the access.
                status  = fetchConfig(mQRSService,true,true,true,true,true);
                if (status.getStatus()==0) {
                    LOGGER.log(Level.INFO, "fetchConfig success");
                    // computeIfAbsent stores RFID_API_COMMAND_TIMEOUT when no fetch-config result
                    // has arrived, so a missing callback reads as a timeout rather than a success.
                    accessOperationResult = getQcApiResult().computeIfAbsent("onFetchConfig", k -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                    commandStatusMap.remove("onFetchConfig");
                    // Triggers are applied only after a successful fetch; a failure returns from
                    // inside the try, and the finally block still releases the lock.
                    RFIDResults triggerResult = applyTriggerSettings(i, triggerInfo);
                    if (triggerResult == RFIDResults.RFID_API_SUCCESS) {
                        accessSeqInProgress = false;
                        if (accessFilter != null) {
                            // Without a filter, the empty QRSAccessParam created above is passed
                            // to the access call.
                            accessParam = qcHelper.sendAccessFilter(accessFilter);
                        }
                    } else {
                        return triggerResult;
                    }
                } else{
                    LOGGER.log(Level.WARNING, "fetchConfig failed: " + status.getStatus());
                    accessOperationResult=RFIDResults.RFID_COMM_SEND_ERROR;
                    String vendorMessage = "fetchConfig failed: " + status.getStatus();
                    logError(accessOperationResult, vendorMessage);
                    return accessOperationResult;
                }

                // When the fetched result is not success, no single operation runs and that result
                // is carried forward as the method's result.
                if (accessOperationResult == RFIDResults.RFID_API_SUCCESS) {
                    if (accessOperationParams != null) {
                        if (accessOperationParams.m_AccessOperationCode == ACCESS_OPERATION_CODE.ACCESS_OPERATION_READ) {
                            accessOperationResult = C1G2AccessRead(i, tagId, accessOperationParams, accessFilter, antennaInfo, triggerInfo, tagData, tag_data, qrsTimeout, rfModeTable, accessOperationResult, qTagStorageSettings, performingAccessSeq, accessParam);
                        }
                        if (accessOperationParams.m_AccessOperationCode == ACCESS_OPERATION_CODE.ACCESS_OPERATION_WRITE) {
                            accessOperationResult = C1G2AccessWrite(i, tagId, accessOperationParams, accessFilter, antennaInfo, triggerInfo, tagData, tag_data, qrsTimeout, rfModeTable, accessOperationResult, qTagStorageSettings, performingAccessSeq, accessParam);
                        }

                        if (accessOperationParams.m_AccessOperationCode == ACCESS_OPERATION_CODE.ACCESS_OPERATION_LOCK) {
                            accessOperationResult = C1G2AccessLock(i, tagId, accessOperationParams, accessFilter, antennaInfo, triggerInfo, tagData, tag_data, qrsTimeout, rfModeTable, accessOperationResult, qTagStorageSettings, performingAccessSeq, accessParam);
                        }

                        if (accessOperationParams.m_AccessOperationCode == ACCESS_OPERATION_CODE.ACCESS_OPERATION_KILL) {
                            accessOperationResult = C1G2AccessKill(i, tagId, accessOperationParams, accessFilter, antennaInfo, triggerInfo, tagData, tag_data, qrsTimeout, rfModeTable, accessOperationResult, qTagStorageSettings, performingAccessSeq, accessParam);
                        }

                        if (accessOperationParams.m_AccessOperationCode == ACCESS_OPERATION_CODE.ACCESS_OPERATION_BLOCK_ERASE) {
                            accessOperationResult = C1G2AccessBlockErase(i, tagId, accessOperationParams, accessFilter, antennaInfo, triggerInfo, tagData, tag_data, qrsTimeout, rfModeTable, accessOperationResult, qTagStorageSettings, performingAccessSeq, accessParam);
                        }

                        if (accessOperationParams.m_AccessOperationCode == ACCESS_OPERATION_CODE.ACCESS_OPERATION_BLOCK_WRITE) {
                            accessOperationResult = C1G2AccessBlockWrite(i, tagId, accessOperationParams, accessFilter, antennaInfo, triggerInfo, tagData, tag_data, qrsTimeout, rfModeTable, accessOperationResult, qTagStorageSettings, performingAccessSeq, accessParam);
                        }

                        if (accessOperationParams.m_AccessOperationCode == ACCESS_OPERATION_CODE.ACCESS_OPERATION_BLOCK_PERMALOCK) {
                            accessOperationResult = C1G2AccessBlockPermalock(i, tagId, accessOperationParams, accessFilter, antennaInfo, triggerInfo, tagData, tag_data, qrsTimeout, rfModeTable, accessOperationResult, qTagStorageSettings, performingAccessSeq, accessParam);
                        }
                    }
                }

                if (accessOperationParams != null && accessOperationParams.isPerformingAccessSequence) {
                    accessOperationResult = C1G2AccessSequence(i, tagId, accessOperationParams, antennaInfo, triggerInfo, tagData, tag_data, qrsTimeout, rfModeTable, accessOperationResult, accessParam);
                }
                // Start/stop triggers are sent again only for the DPO-enabled and unknown-error
                // outcomes, and only while QCHelper.restoreTriggers is set. Clearing the static
                // flag first means this step runs once per setting of the flag.
                if ((accessOperationResult == RFIDResults.RFID_ACCESS_DPO_ENABLED_ERROR || accessOperationResult == RFIDResults.RFID_API_UNKNOWN_ERROR) && QCHelper.restoreTriggers) {
                    QCHelper.restoreTriggers = false;
                    qcHelper.sendStartStopTriggerCommand(true, accessTimeout, qrsStartStopTrgs);
                }
                LOGGER.log(Level.INFO, "C1G2AccessOperation accessOperationResult : " + accessOperationResult);
            } finally {
                // Runs on every exit from the inner try, including the early trigger return, so
                // the lock is not left held.
                qcHelper.unLockApi();
            }
            return accessOperationResult;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }


    @Override
    public RFIDResults GetDeviceStatus(DeviceStatus deviceStatus) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    public RFIDResults GetDeviceStatus(int index, boolean LedStatus, boolean Power, boolean HoppingStatus, boolean RegulatoryOperMode) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }
    @Override
    public RFIDResults GetDeviceStatus(int index, boolean LedStatus, boolean Power, boolean HoppingStatus, boolean RegulatoryOperMode,boolean TxJammerSt) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }
    @Override
    public RFIDResults PerformInventory(int readerID, PostFilter filter, AntennaInfo antennaInfo, TriggerInfo triggerInfo, ENUM_INVENTORY_PROTOCOL protocol) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    public int GetReadTags(int index, TAG_DATA[] buffer, int size, boolean flushMemory, TagData[] qTagStorageSettings) {
        LOGGER.log(Level.INFO, "GetReadTags");
        int reportSize=0;
        if(qrsDataQueue.size()>size)
            reportSize=size;
        else
            reportSize=qrsDataQueue.size();
        if(reportSize==0 || qTagStorageSettings.length<size) {
            return 0;
        }
        for (int i = 0; i < reportSize; i++) {
            try {
                qcHelper.convertTagDataToAPIType(qrsDataQueue.take(), qTagStorageSettings[i], 0, flushMemory,accessMemoryBank);
            } catch (InterruptedException e) {
                LOGGER.log(Level.INFO,e.getMessage());
                Thread.currentThread().interrupt();
                return i;
            }
        }
        return reportSize;
    }

    @Override
    public int AddPreFilter(int readerID, PRE_FILTER[] filters, Antennas.SingulationControl controlSettings) {
        LOGGER.log(Level.INFO, "AddPreFilter Array");
        RFIDResults objRFIDResults= RFIDResults.RFID_API_SUCCESS;
        // The four-filter limit is checked before the lock is taken, so an oversized request
        // returns without waiting for the lock.
        if (filters.length>4)
        {
            objRFIDResults = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
            String vendorMessage = "Device only supports maximum of 4 pre-filters";
            logError(objRFIDResults, vendorMessage);
            return objRFIDResults.ordinal;
        }
        if (!qcHelper.lockApi()) {
            objRFIDResults = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            String vendorMessage = "LOCK_ACQUIRE_FAILURE in AddPreFilter Array";
            logError(objRFIDResults, vendorMessage);
            return objRFIDResults.getValue();
        }
        try {
            List<QRSPreFilterParam> listofPrefilters = new ArrayList<>();
            // Filters are converted in array order, so the list sent to the service keeps the
            // caller's order.
            for (int index = 0; index < filters.length; index++) {
                listofPrefilters.add(qcHelper.createQRSPreFilterParam(filters[index]));
            }

            // setPreFilter returns status 1 while an operation runs, so adding filters
            // mid-inventory fails here with RFID_COMM_SEND_ERROR.
            QRSStatus qstatus = setPreFilter(mQRSService, listofPrefilters);
            if (qstatus.getStatus() != 0) {
                LOGGER.log(Level.WARNING, "setPreFilter array failed: " + qstatus.statusToString());
                objRFIDResults = RFIDResults.RFID_COMM_SEND_ERROR;
                String vendorMessage = "setPreFilter array failed: " + qstatus.statusToString();
                logError(objRFIDResults, vendorMessage);
                return objRFIDResults.getValue();
            }
            LOGGER.log(Level.INFO, "setPreFilter array success");
            if (controlSettings != null) {
                QRSSingulationControl qrsSingulationControl = new QRSSingulationControl();
                // Session, tag count, target and transit time are copied from the caller's
                // settings before the SL flag mapping below.
                qrsSingulationControl.setSession(controlSettings.getSession().getValue());
                qrsSingulationControl.setTag_count(controlSettings.getTagPopulation());
                qrsSingulationControl.setqRSTarget(controlSettings.Action.getInventoryState().getValue());
                qrsSingulationControl.setTag_in_coverage_time_ms(controlSettings.getTagTransitTime());

                // the SL flag values map to the QRS select SL values in reverse order
                switch (controlSettings.Action.getSLFlag().getValue()) {
                    case 0:
                        qrsSingulationControl.setqRSSelSl(2);
                        break;
                    case 1:
                        qrsSingulationControl.setqRSSelSl(1);
                        break;
                    case 2:
                        qrsSingulationControl.setqRSSelSl(0);
                        break;
                }

                qstatus = setSingulationControl(mQRSService, qrsSingulationControl);
                if (qstatus.getStatus() != 0) {
                    LOGGER.log(Level.WARNING, "setSingulation while adding prefilter array is failed: " + qstatus.statusToString());
                    objRFIDResults = RFIDResults.RFID_COMM_SEND_ERROR;
                    String vendorMessage = "setSingulation while adding prefilter array is failed: " + qstatus.statusToString();
                    logError(objRFIDResults, vendorMessage);
                    return objRFIDResults.getValue();
                }
                LOGGER.log(Level.INFO, "setSingulation while adding prefilter array is success");
            }
            QRSAntennaID qrsAntennaID = new QRSAntennaID();
            // Antenna 0 is passed as the target when committing the staged prefilter and
            // singulation settings.
            qrsAntennaID.setAntenna_id(0);
            qstatus = applyConfig(mQRSService, qrsAntennaID, true);
            if (qstatus.getStatus() == 0) {
                LOGGER.log(Level.INFO, "Adding PreFilter array config successfully applied");
                // As with the fetch-config result, a missing "onConfigApplied" entry is stored and
                // read as RFID_API_COMMAND_TIMEOUT.
                objRFIDResults = getQcApiResult().computeIfAbsent("onConfigApplied", k -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                commandStatusMap.remove("onConfigApplied");
                if (objRFIDResults == RFIDResults.RFID_API_SUCCESS) {
                    LOGGER.log(Level.INFO, "Adding PreFilter array config success");
                    return objRFIDResults.getValue();
                } else {
                    LOGGER.log(Level.WARNING, "Adding PreFilter array config failed");
                    String vendorMessage = "Adding PreFilter array config failed";
                    logError(objRFIDResults, vendorMessage);
                    return objRFIDResults.getValue();
                }
            } else {
                LOGGER.log(Level.WARNING, "Adding PreFilter array config failed: " + qstatus.getStatus());
                objRFIDResults = RFIDResults.RFID_COMM_SEND_ERROR;
                String vendorMessage = "Adding PreFilter array config failed: " + qstatus.getStatus();
                logError(objRFIDResults, vendorMessage);
                return objRFIDResults.getValue();
            }
        } finally {
            // Releases the lock on every return inside the try, including the failed setPreFilter
            // and singulation returns.
            qcHelper.unLockApi();
        }
    }
}
