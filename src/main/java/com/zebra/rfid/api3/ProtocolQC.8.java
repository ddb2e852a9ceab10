/*
 * Adapts the RFID API calls to a QRS reader service held in mQRSService. Each supported request
 * becomes a service call, followed by a check of the result that call's callback records. The
 * prefilter and antenna calls share one pattern. They take qcHelper's API lock, call fetchConfig
 * and read the "onFetchConfig" entry from getQcApiResult(). They then read or edit the cached
 * qrsPreFilterParamList or qrsRFConfig, and push any change with setPreFilter and applyConfig
 * before reading "onConfigApplied". Disconnect deactivates and unregisters the service and clears
 * the shared references, while many other calls only report that the feature is unsupported.
 */
package com.zebra.rfid.api3;

import android.content.Context;
import android.net.Uri;
import com.qti.qrs.IQRSService;
import com.qti.qrs.QRSAntennaID;
import com.qti.qrs.QRSPreFilterParam;
import com.qti.qrs.QRSSetReaderConfig;
import com.qti.qrs.QRSStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

/**
 * Each supported call checks for failure in two places. The first is the QRSStatus returned by the
 * service call itself, where any non-zero status maps to RFID_COMM_SEND_ERROR. The second is the
 * callback result read afterwards from getQcApiResult().
 */
public class ProtocolQC extends ProtocolAbstract implements Runnable {
    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger(ProtocolQC.class.getSimpleName());

    /**
     * Cached prefilters, read by the delete methods only after a successful fetchConfig. The whole
     * edited list is sent back through setPreFilter, so a filter's position in this list is the
     * filter index that callers pass.
     */
    List<QRSPreFilterParam> qrsPreFilterParamList = new ArrayList<QRSPreFilterParam>();
    /**
     * RF settings read by GetAntennaConfig after a fetch; its transmit power is divided by 10 to
     * produce the transmit power index given to callers.
     */
    QRSSetReaderConfig qrsRFConfig;
    /**
     * Access-sequence operations addressed by list position; removing one shifts every later entry
     * down by one.
     */
    private ArrayList<TagAccess.Sequence.Operation> operationList = new ArrayList<TagAccess.Sequence.Operation>();

    /**
     * Supplies the API lock that every config call takes, and holds its own service reference,
     * which Disconnect clears.
     */
    QCHelper qcHelper;

    /**
     * Null at construction and again after a successful unregister; Disconnect does nothing while
     * it is null.
     */
    private IQRSService mQRSService = null;

    /**
     * Callback results keyed by callback name, such as "onFetchConfig", "onConfigApplied" and
     * "onDeactivate"; each command removes its key once it has read the result.
     */
    ConcurrentHashMap<String, RFIDResults> commandStatusMap = new ConcurrentHashMap<String, RFIDResults>();
    /**
     * Set back to IDLE only when Disconnect unregisters successfully.
     */
    READER_STATE m_ReaderState = READER_STATE.IDLE;

    @Override
    public RFIDResults DeleteAllPreFilters(int readerID) {
        LOGGER.log(Level.INFO, "DeleteAllPreFilters");
        RFIDResults rfidStatusCode = RFIDResults.RFID_API_SUCCESS;

        // A lock failure returns before the try, so the finally that unlocks runs only when the
        // lock is actually held.
        if (!qcHelper.lockApi()) {
            rfidStatusCode = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            logError(rfidStatusCode, "LOCK_ACQUIRE_FAILURE in DeleteAllPreFilters");
            return rfidStatusCode;
        }

        try {
            // The fetch must succeed both as a call and in its recorded callback result before the
            // cached list is inspected.
            QRSStatus qrsStatus = fetchConfig(mQRSService, true, true, true, true, true);

            // A non-zero status from the call itself stops here; a zero status still leaves the
            // callback result to be checked next.
            if (qrsStatus.getStatus() != 0) {
                LOGGER.log(Level.WARNING, "Failed to getPreFilterList before deleting all prefilters: " + qrsStatus.getStatus());
                rfidStatusCode = RFIDResults.RFID_COMM_SEND_ERROR;
                logError(rfidStatusCode, "Failed to getPreFilterList before deleting all prefilters: " + qrsStatus.getStatus());
                return rfidStatusCode;
            }

            LOGGER.log(Level.INFO, "getPreFilterList before deleting all prefilters is success");
            // A key missing from the result map is read as RFID_API_COMMAND_TIMEOUT, and
            // computeIfAbsent also stores that value under the key.
            rfidStatusCode = getQcApiResult().computeIfAbsent("onFetchConfig", key -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
            commandStatusMap.remove("onFetchConfig");
            if (rfidStatusCode != RFIDResults.RFID_API_SUCCESS) {
                return rfidStatusCode;
            }

            // With nothing to delete, success is returned without sending a list or applying
            // config.
            if (qrsPreFilterParamList == null || qrsPreFilterParamList.isEmpty()) {
                LOGGER.log(Level.INFO, "No pre-filters to delete");
                return RFIDResults.RFID_API_SUCCESS;
            }

            // Sending the emptied list replaces the whole filter set in one setPreFilter call
            // rather than deleting entries one at a time.
            qrsPreFilterParamList.clear(); // clear all prefilters
            qrsStatus = setPreFilter(mQRSService, qrsPreFilterParamList);

            if (qrsStatus.getStatus() != 0) {
                LOGGER.log(Level.WARNING, "DeleteAllPreFilters failed: " + qrsStatus.statusToString());
                rfidStatusCode = RFIDResults.RFID_COMM_SEND_ERROR;
                logError(rfidStatusCode, "DeleteAllPreFilters failed: " + qrsStatus.statusToString());
                return rfidStatusCode;
            }
            LOGGER.log(Level.INFO, "DeleteAllPreFilters success");

            // Filters are applied with antenna id 0; readerID is not used anywhere in this method.
            QRSAntennaID qrsAntennaID = new QRSAntennaID();
            qrsAntennaID.setAntenna_id(0);
            qrsStatus = applyConfig(mQRSService, qrsAntennaID, true);

            if (qrsStatus.getStatus() != 0) {
                LOGGER.log(Level.WARNING, "Deleting all PreFilter config failed: " + qrsStatus.getStatus());
                rfidStatusCode = RFIDResults.RFID_COMM_SEND_ERROR;
                logError(rfidStatusCode, "Deleting all PreFilter config failed: " + qrsStatus.getStatus());
                return rfidStatusCode;
            }

            LOGGER.log(Level.INFO, "Deleting all PreFilter config successfully applied");
            // The method's final result is this apply callback's outcome; a failure is logged and
            // still returned.
            rfidStatusCode = getQcApiResult().computeIfAbsent("onConfigApplied", key -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
            commandStatusMap.remove("onConfigApplied");
            if (rfidStatusCode == RFIDResults.RFID_API_SUCCESS) {
                LOGGER.log(Level.INFO, "Deleting all PreFilter config success");
            } else {
                LOGGER.log(Level.WARNING, "Deleting all PreFilter config failed");
                logError(rfidStatusCode, "Deleting all PreFilter config failed");
            }
        } finally {
            // Runs on every return inside the try, including the early failure returns, so the
            // lock is released on all of them.
            qcHelper.unLockApi();
        }
        return rfidStatusCode;
    }

    @Override
    public RFIDResults DeleteOperationFromAccessSequence(int readerID, int opSpecID) {
        LOGGER.log(Level.INFO, "DeleteOperationFromAccessSequence");
        RFIDResults rfidStatusCode = RFIDResults.RFID_API_SUCCESS;

        if (!qcHelper.lockApi()) {
            rfidStatusCode = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            logError(rfidStatusCode, "LOCK_ACQUIRE_FAILURE in DeleteOperationFromAccessSequence");
            return rfidStatusCode;
        }

        try {
            // -1 clears the whole sequence; any other negative value changes nothing and still
            // reports success.
            if (opSpecID == -1) {
                clearSequenceOpList();
            } else if (opSpecID >= 0){
                // List.remove(int) removes by position, not by matching an operation id. For three
                // operations, opSpecID 1 removes the second and the third moves to index 1. An
                // index past the end throws IndexOutOfBoundsException, which the catch turns into
                // RFID_COMM_SEND_ERROR.
                operationList.remove(opSpecID);
            }

            LOGGER.log(Level.INFO, "DeleteOperationFromAccessSequence result : " + rfidStatusCode);

        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error occurred in deleting operation from access sequence operation list", e);
            LOGGER.log(Level.INFO, e.getMessage());
            rfidStatusCode = RFIDResults.RFID_COMM_SEND_ERROR;
        }finally {
            qcHelper.unLockApi();
        }

        return rfidStatusCode;
    }

    /**
     * Returns the numeric value of the RFIDResults code instead of the enum, unlike
     * DeleteAllPreFilters; antennaID and readerID are not used.
     */
    @Override
    public int DeletePreFilter(int readerID, short antennaID, int filterIndex) {
        LOGGER.log(Level.INFO, "DeletePreFilter");
        RFIDResults rfidStatusCode = RFIDResults.RFID_API_SUCCESS;

        if (!qcHelper.lockApi()) {
            rfidStatusCode = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            logError(rfidStatusCode, "LOCK_ACQUIRE_FAILURE in DeletePreFilter");
            return rfidStatusCode.getValue();
        }

        try {
            // Same fetch-then-check sequence as DeleteAllPreFilters, needed here because
            // filterIndex is checked against the fetched list size.
            QRSStatus qrsStatus = fetchConfig(mQRSService, true, true, true, true, true);

            if (qrsStatus.getStatus() != 0) {
                LOGGER.log(Level.WARNING, "Failed to getPreFilterList before deleting prefilter: " + qrsStatus.getStatus());
                rfidStatusCode = RFIDResults.RFID_COMM_SEND_ERROR;
                logError(rfidStatusCode, "Failed to getPreFilterList before deleting prefilter: " + qrsStatus.getStatus());
                return rfidStatusCode.getValue();
            }

            LOGGER.log(Level.INFO, "getPreFilterList before deleting prefilter is success");
            rfidStatusCode = getQcApiResult().computeIfAbsent("onFetchConfig", key -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
            commandStatusMap.remove("onFetchConfig");
            if (rfidStatusCode != RFIDResults.RFID_API_SUCCESS) {
                return rfidStatusCode.getValue();
            }

            // With three filters, filterIndex 3 fails because 3 >= 3 and returns
            // RFID_FILTER_INVALID_INDEX, while 2 passes and removes the last one.
            if (qrsPreFilterParamList == null || qrsPreFilterParamList.isEmpty() || filterIndex >= qrsPreFilterParamList.size()) {
                rfidStatusCode = RFIDResults.RFID_FILTER_INVALID_INDEX;
                logError(rfidStatusCode, "");
                return rfidStatusCode.getValue();
            }

            int elementCount = qrsPreFilterParamList.size();
            // A single-entry list is emptied outright, so the value of filterIndex plays no
            // further part when one filter remains.
            if (elementCount == 1)
                qrsPreFilterParamList.clear();
            else
                qrsPreFilterParamList.remove(filterIndex);

            // The whole remaining list is sent, not just the removed entry, so the filters after
            // the removed one take new, lower indexes on the reader.
            qrsStatus = setPreFilter(mQRSService, qrsPreFilterParamList);

            if (qrsStatus.getStatus() != 0) {
                LOGGER.log(Level.WARNING, "DeletePreFilter failed: " + qrsStatus.statusToString());
                rfidStatusCode = RFIDResults.RFID_COMM_SEND_ERROR;
                logError(rfidStatusCode, "DeletePreFilter failed: " + qrsStatus.statusToString());
                return rfidStatusCode.getValue();
            }
            LOGGER.log(Level.INFO, "DeletePreFilter success");

            // Applied with antenna id 0, as in DeleteAllPreFilters.
            QRSAntennaID qrsAntennaID = new QRSAntennaID();
            qrsAntennaID.setAntenna_id(0);
            qrsStatus = applyConfig(mQRSService, qrsAntennaID, true);

            if (qrsStatus.getStatus() != 0) {
                LOGGER.log(Level.WARNING, "Deleting PreFilter config failed: " + qrsStatus.getStatus());
                rfidStatusCode = RFIDResults.RFID_COMM_SEND_ERROR;
                logError(rfidStatusCode, "Deleting PreFilter config failed: " + qrsStatus.getStatus());
                return rfidStatusCode.getValue();
            }

            LOGGER.log(Level.INFO, "Deleting PreFilter config successfully applied");
            rfidStatusCode = getQcApiResult().computeIfAbsent("onConfigApplied", key -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
            commandStatusMap.remove("onConfigApplied");
            // After a successful apply the configuration is fetched again. The method's result
            // then becomes that second fetch's callback outcome rather than the apply result.
            if (rfidStatusCode == RFIDResults.RFID_API_SUCCESS) {
                LOGGER.log(Level.INFO, "Deleting PreFilter config success");

                qrsStatus = fetchConfig(mQRSService, true, true, true, true, true);
                if (qrsStatus.getStatus() != 0) {
                    LOGGER.log(Level.WARNING, "Failed to getPreFilterList after deleting prefilter: " + qrsStatus.getStatus());
                    rfidStatusCode = RFIDResults.RFID_COMM_SEND_ERROR;
                    logError(rfidStatusCode, "Failed to getPreFilterList after deleting prefilter: " + qrsStatus.getStatus());
                    return rfidStatusCode.getValue();
                }

                LOGGER.log(Level.INFO, "getPreFilterList after deleting prefilter is success");
                rfidStatusCode = getQcApiResult().computeIfAbsent("onFetchConfig", key -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                commandStatusMap.remove("onFetchConfig");
            } else {
                LOGGER.log(Level.WARNING, "Deleting PreFilter config failed");
                logError(rfidStatusCode, "Deleting PreFilter config failed");
            }
        } finally {
            qcHelper.unLockApi();
        }
        return rfidStatusCode.getValue();
    }

    @Override
    public RFIDResults DeleteProfile(int readerID, String name) {
        // No service request is made. The call logs the error and returns
        // RFID_READER_FUNCTION_UNSUPPORTED, and the other unsupported methods below have the same
        // shape and leave their output arguments untouched.
        RFIDResults rfidStatusCode = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(rfidStatusCode, "Feature not supported");
        return rfidStatusCode;
    }

    /**
     * Nothing is sent to the service; the result depends only on the event type's numeric value,
     * and every value outside the listed cases yields RFID_API_PARAM_ERROR.
     */
    @Override
    public int DeregisterEventNotification(int readerID, RFID_EVENT_TYPE eventType) {
        LOGGER.log(Level.INFO, "DeregisterEventNotification");

        // These event types are accepted without further action
        switch (eventType.getValue()){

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
                return RFIDResults.RFID_API_SUCCESS.getValue();
            default :
                LOGGER.log(Level.WARNING, "DeregisterEventNotification: Unsupported event type " + eventType);
                return RFIDResults.RFID_API_PARAM_ERROR.getValue();

        }
    }

    @Override
    public void Disconnect() {
        // Starts as RFID_COMM_RECV_ERROR so that a rejected deactivate call is logged with this
        // code. Disconnect returns nothing, so every outcome ends up only in the log.
        RFIDResults rfidStatusCode = RFIDResults.RFID_COMM_RECV_ERROR;
        QRSStatus qrsStatus;

        // No API lock is taken here, unlike the prefilter and antenna calls.
        if (mQRSService != null) {
            qrsStatus = deactivate(mQRSService);
            if (qrsStatus.getStatus() == 0) {
                LOGGER.log(Level.INFO, "deactivateStatus successfully applied");
                // A missing "onDeactivate" entry counts as a timeout, the same way as the config
                // callbacks.
                rfidStatusCode = getQcApiResult().computeIfAbsent("onDeactivate", key -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                commandStatusMap.remove("onDeactivate");
                if (rfidStatusCode == RFIDResults.RFID_API_SUCCESS) {
                    LOGGER.log(Level.INFO, "deactivate success");
                } else {
                    LOGGER.log(Level.WARNING, "deactivate failed: " + rfidStatusCode);
                    logError(rfidStatusCode, "deactivate failed: " + rfidStatusCode);
                }
                // Runs after any accepted deactivate request, whether its callback reported
                // success or not.
                API3TransportWrapper.performReaderAction(20);
            } else {
                LOGGER.log(Level.WARNING, "deactivateStatus failed: " + qrsStatus.statusToString());
                logError(rfidStatusCode, "deactivateStatus failed: " + qrsStatus.statusToString());
            }

            // Unregistering is attempted even if deactivation failed. Only a successful unregister
            // clears mQRSService, so after a failure the reference stays and a later Disconnect
            // repeats both steps.
            qrsStatus = unRegisterQrs(mQRSService);
            if (qrsStatus.getStatus() == 0) {
                LOGGER.log(Level.INFO, "unregister successful");
                m_ReaderState = READER_STATE.IDLE;
                mQRSService = null;
                // Guarded because qcHelper may not be set; the helper's service reference is
                // cleared along with this class's own.
                if(qcHelper != null)
                    qcHelper.setQRSService(null);
            } else {
                LOGGER.log(Level.WARNING, "unregister failed: " + qrsStatus.statusToString());
                logError(rfidStatusCode, "unregister failed: " + qrsStatus.statusToString());
            }
        }
    }

    @Override
    public RFIDResults EnableGPIPort(int readerID, int port, boolean enable) {
        RFIDResults rfidStatusCode = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(rfidStatusCode, "Feature not supported");
        return rfidStatusCode;

    }

    @Override
    public RFIDResults EnableReadPoint(int readerID, short index, READPOINT_STATUS action) {
        RFIDResults rfidStatusCode = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(rfidStatusCode, "Feature not supported");
        return rfidStatusCode;
    }

    @Override
    public RFIDResults EnableWpaChannelBand(int readerID) {
        RFIDResults rfidStatusCode = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(rfidStatusCode, "Feature not supported");
        return rfidStatusCode;
    }

    @Override
    public RFIDResults ExportProfileToReader(int readerID, String profileName, String senderIP, boolean overwriteExistingFile) {
        RFIDResults rfidStatusCode = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(rfidStatusCode, "Feature not supported");
        return rfidStatusCode;
    }

    @Override
    public RFIDResults ExportProfileToReaderUri(int readerID, Uri fileUri, Context context, String rsid, boolean overwriteExistingFile) {
        RFIDResults rfidStatusCode = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(rfidStatusCode, "Feature not supported");
        return rfidStatusCode;
    }

    @Override
    public RFIDResults G2V2AuthenticateOperation(int readerID, Gen2v2Params g2V2Params, AccessFilter accessFilter, TagData tagData, AntennaInfo antennaInfo) {
        RFIDResults rfidStatusCode = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(rfidStatusCode, "Feature not supported");
        return rfidStatusCode;
    }

    @Override
    public RFIDResults G2V2CryptoOperation(int readerID, Gen2v2Params g2V2Params, AccessFilter accessFilter, TagData tagData, AntennaInfo antennaInfo) {
        RFIDResults rfidStatusCode = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(rfidStatusCode, "Feature not supported");
        return rfidStatusCode;
    }

    @Override
    public RFIDResults G2V2ReadBufferOperation(int readerID, Gen2v2Params g2V2Params, AccessFilter accessFilter, TagData tagData, AntennaInfo antennaInfo) {
        RFIDResults rfidStatusCode = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(rfidStatusCode, "Feature not supported");
        return rfidStatusCode;
    }

    @Override
    public RFIDResults G2V2UntraceableOperation(int readerID, Gen2v2Params g2V2Params, AccessFilter accessFilter, TagData tagData, AntennaInfo antennaInfo) {
        RFIDResults rfidStatusCode = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(rfidStatusCode, "Feature not supported");
        return rfidStatusCode;
    }

    @Override
    public RFIDResults GetActiveEndpoints(IotConfigInfo iotConfigInfo) {
        RFIDResults rfidStatusCode = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(rfidStatusCode, "Feature not supported");
        return rfidStatusCode;
    }

    @Override
    public RFIDResults GetActiveRegionStandardInfo(int readerID, CommunicationStandardInfo commStandardInfo) {
        RFIDResults rfidStatusCode = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(rfidStatusCode, "Feature not supported");
        return rfidStatusCode;
    }

    @Override
    public RFIDResults GetAntennaConfig(int readerID, short port, Antennas.Config antennaConfig,
                                        Antennas.AntennaRfConfig antennaRfConfig, Antennas.RFMode rfMode) {
        RFIDResults rfidStatusCode = RFIDResults.RFID_API_SUCCESS;
        QRSStatus qrsStatus;
        LOGGER.log(Level.INFO, "GetAntennaConfig");

        // The lock is taken before any service call, so concurrent config calls cannot interleave
        // their fetches and callback reads.
        if (!qcHelper.lockApi()) {
            rfidStatusCode = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            logError(rfidStatusCode, "LOCK_ACQUIRE_FAILURE in GetAntennaConfig");
            return rfidStatusCode;
        }

        logError(rfidStatusCode, "");

        try {
            // Antenna settings come only from a fresh fetch; port is not used, so every port gets
            // the same values.
            qrsStatus = fetchConfig(mQRSService, true, true, true, true, true);
            if (qrsStatus.getStatus() != 0) {
                LOGGER.log(Level.WARNING, "GetAntennaConfig failed: " + qrsStatus.getStatus());
                rfidStatusCode = RFIDResults.RFID_COMM_SEND_ERROR;
                logError(rfidStatusCode, "GetAntennaConfig failed: " + qrsStatus.getStatus());
            } else {
                LOGGER.log(Level.INFO, "GetAntennaConfig success");
                rfidStatusCode = getQcApiResult().computeIfAbsent("onFetchConfig", key -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                commandStatusMap.remove("onFetchConfig");
            }
            // Only the first non-null output is filled: antennaConfig is checked before
            // antennaRfConfig, which is checked before rfMode. With all three null, the call still
            // succeeds and fills nothing.
            if (rfidStatusCode == RFIDResults.RFID_API_SUCCESS) {
                if (antennaConfig != null) {
                    // Integer division truncates, so a tx power of 305 gives index 30.
                    antennaConfig.setTransmitPowerIndex((short) (qrsRFConfig.getTx_power() / 10));
                } else if (antennaRfConfig != null) {
                    antennaRfConfig.setTransmitPowerIndex((short) (qrsRFConfig.getTx_power() / 10));
                    antennaRfConfig.setTari(qrsRFConfig.getTari());
                    antennaRfConfig.setrfModeTableIndex(qrsRFConfig.getPhy_mode_index());
                } else if (rfMode != null) {
                    rfMode.setTableIndex(qrsRFConfig.getPhy_mode_index());
                    rfMode.setTari(qrsRFConfig.getTari());
                }
            }
        } catch (Exception e) {
            // Any exception during the fetch or while copying values maps to RFID_COMM_SEND_ERROR;
            // the finally still releases the lock.
            rfidStatusCode = RFIDResults.RFID_COMM_SEND_ERROR;
            logError(rfidStatusCode, "Interrupted Error occurred in fetching antennaconfiguration");
        } finally {
            qcHelper.unLockApi();
        }

        return rfidStatusCode;
    }

    @Override
    public RFIDResults GetAntennaMode(int readerID, int[] antennaMode) {
        RFIDResults rfidStatusCode = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(rfidStatusCode, "Feature not supported");
        return rfidStatusCode;
    }

    @Override
    public RFIDResults GetAttribute(int readerID, int attribute_num, AttributeInfo attributeInfo) {
        // attribute_num is ignored; the answer depends only on service config entry "6", converted
        // to text.
        String keepAlive = String.valueOf(API3TransportWrapper.getServiceConfig(String.valueOf(6)));
        // Only the exact text "ON" yields 0 and any other text yields 3; the call always returns
        // success.
        if(keepAlive.equals("ON")){
            attributeInfo.setValue(String.valueOf(0));
        }else{
            attributeInfo.setValue(String.valueOf(3));
        }
        return RFIDResults.RFID_API_SUCCESS;
    }

    @Override
    public RFIDResults GetBatchedTags(int readerID) {
        RFIDResults rfidStatusCode = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(rfidStatusCode, "Feature not supported");
        return rfidStatusCode;
    }

    @Override
    public RFIDResults GetBatteryHealth(int readerID, Integer[] batteryHealth) {
        RFIDResults rfidStatusCode = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(rfidStatusCode, "Feature not supported");
        return rfidStatusCode;
    }

}
