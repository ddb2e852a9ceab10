/*
 * Adapts RFID API calls to a QRS reader service reached through an IQRSService binder. setRfConfig
 * resolves the region from a '$'-separated service config value and a regulatory JSON record, then
 * sends and applies a QRSSetReaderConfig. It then writes the resolved MCC, mode and country back
 * to the service config. Public API methods take the qcHelper lock and issue a service call. They
 * read the named callback result through getQcApiResult, treating a missing result as
 * RFID_API_COMMAND_TIMEOUT, and then remove the key from commandStatusMap. The private start and
 * stop wrappers push the expected callback name onto commandTypeQ on success and route other
 * failures through qcDeviceDetached and decodeQRSStatus. Reader state, the prefilter list and the
 * access operation list are shared across these calls.
 */
package com.zebra.rfid.api3;
import android.os.RemoteException;
import com.qti.qrs.IQRSService;
import com.qti.qrs.QRSAccessParam;
import com.qti.qrs.QRSAccessSequence;
import com.qti.qrs.QRSAntennaID;
import com.qti.qrs.QRSPhyModeTable;
import com.qti.qrs.QRSPreFilterParam;
import com.qti.qrs.QRSReaderCapabilities;
import com.qti.qrs.QRSRegionDomainBasedCapability;
import com.qti.qrs.QRSSetReaderConfig;
import com.qti.qrs.QRSStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Supplier;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolQC extends ProtocolAbstract implements Runnable {

    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("ProtocolQC");
    /**
     * Supplies the API lock (lockApi/unLockApi), the regulatory JSON lookups, the prefilter
     * conversion and the device-detached handling used after failed service calls.
     */
    QCHelper qcHelper;
    /**
     * Its MCC picks the lookup path in setRfConfig: zero selects the SKU lookup, any other value
     * is kept and matched directly. When null, setRfConfig skips the lookup and persists an empty
     * mode string.
     */
    QRSSetReaderConfig qrsRFConfig;
    /**
     * Read by setRfConfig for the region-domain entry and the phy-mode tables; setRfConfig returns
     * RFID_CAP_GET_FAILED when it is null at that point.
     */
    QRSReaderCapabilities qrsReaderCaps;
    /**
     * Names of callbacks expected from the service, appended only after a start or stop call
     * returns status 0, in the order those calls succeeded.
     */
    private BlockingQueue<String> commandTypeQ = new LinkedBlockingQueue<>();
    /**
     * API methods remove a callback key right after reading it, so a later call of the same
     * command does not pick up an old result.
     */
    ConcurrentHashMap<String, RFIDResults> commandStatusMap = new ConcurrentHashMap<>();

    /**
     * Passed to both regulatory JSON lookups in setRfConfig.
     */
    private ReaderCapabilities readerCapabilities = new ReaderCapabilities();

    /**
     * Checked by startScan and startAccess, which refuse to start while an inventory, access or
     * locating operation is in progress.
     */
    READER_STATE m_ReaderState = READER_STATE.IDLE;

    /**
     * Working list of prefilters sent to the reader, at most 4 entries; AddPreFilter appends to it
     * and sends the whole list each time.
     */
    List<QRSPreFilterParam> qrsPreFilterParamList = new ArrayList<>();
    /**
     * Filled by setRfConfig with the power range, region, standard name, hopping flag and enabled
     * channels once the region record is resolved.
     */
    private RegulatoryConfig regulatoryConfig = new RegulatoryConfig();

    /**
     * Pending access-sequence operations, capped at 4 by AddOperationToAccessSequence.
     */
    private ArrayList<TagAccess.Sequence.Operation> operationList = new ArrayList<>();

    /**
     * Binder handed to every service call; the start and stop wrappers treat null as a failure
     * with status code 20.
     */
    private IQRSService mQRSService = null;
    /**
     * Replaced by setRfConfig with the phy-mode table indexes derived from the region's supported
     * mask.
     */
    private List<Integer> supportedPhyModeTableIdx = new ArrayList<>();
    /**
     * When set, a DEFAULT service config value makes setRfConfig return success instead of
     * RFID_READER_REGION_NOT_CONFIGURED.
     */
    private boolean isConnectFromCSP = false;


    /**
     * Builds the reader config for antenna 0, sends it and applies it. Once the onConfigApplied
     * result is success, it stores "mcc$mode$country" so the next call reads that value. Returns
     * the result of the first step that fails.
     */
    private RFIDResults setRfConfig() {
        LOGGER.log(Level.INFO, "Set RFConfig");
        RFIDResults status = RFIDResults.RFID_API_SUCCESS;
        RegionInfo regionInfo = new RegionInfo();
        QRSSetReaderConfig setReaderConfig = new QRSSetReaderConfig();
        String jsonObject;
        QRSAntennaID qrsAntennaID = new QRSAntennaID();
        qrsAntennaID.setAntenna_id(0);
        // The value is split on '$'; as written at the end of this method it reads
        // mcc$Mode$Country, so the split gives three parts with the country at index 2.
        String countryInfo = API3TransportWrapper.getServiceConfig(String.valueOf(27));
        String[] serviceConfigSet = countryInfo.split("\\$");
        boolean isDefaultMCCSet = serviceConfigSet[0].equals("DEFAULT");

        // Any value containing DEFAULT anywhere stops here before a reader call. Past this point
        // isDefaultMCCSet is therefore false, and the MCC path always reads element 2.
        if (countryInfo.contains("DEFAULT")) {
            LOGGER.log(Level.WARNING, "Default MCC set: "+countryInfo);
            status =  RFIDResults.RFID_READER_REGION_NOT_CONFIGURED;
            logError(status,"Default MCC set: "+countryInfo);
            return isConnectFromCSP ? RFIDResults.RFID_API_SUCCESS : status;
        }

        // Without an RF config both lookups are skipped: the region fields stay unset and the mode
        // string persisted later is empty.
        if(qrsRFConfig == null) {
            jsonObject="";
        } else try {

            // An MCC of 0 finds the record by the SKU from getRfidRegulatory and writes the
            // record's MCC into the new config. Otherwise the reader's MCC is kept and the record
            // is matched on MCC, domain and the stored country.
            if(qrsRFConfig.getMcc() == 0) {
                jsonObject = qcHelper.fetchJsonRegFromSKU(API3TransportWrapper.getRfidRegulatory(), readerCapabilities);
                if (jsonObject == null) {
                    LOGGER.log(Level.WARNING,"No Regulatory record found for the SKU:"+API3TransportWrapper.getRfidRegulatory());
                    status = RFIDResults.RFID_CONFIG_GET_FAILED;
                    logError(status,"No Regulatory record found for the SKU:"+API3TransportWrapper.getRfidRegulatory());
                    return status;
                }
                JSONObject jsonObjCountry = new JSONObject(jsonObject);
                regionInfo.m_sRegionCode = jsonObjCountry.getString("Country");
                regionInfo.standardName = jsonObjCountry.getString("StandardName");
                regionInfo.m_mcc = jsonObjCountry.getInt("MCC");
                // jsonObject is reused to hold only the Mode string, which is persisted between
                // the MCC and the country.
                jsonObject = jsonObjCountry.getString("Mode");
                LOGGER.log(Level.INFO, "Set MCC: "+regionInfo.m_mcc);
                setReaderConfig.setMcc(regionInfo.m_mcc);
                // The domain named in the record is mapped to an index into the capability's
                // region-domain list, which selects the capability entry below.
                setReaderConfig.setReg_domain_tbl_index(qcHelper.getRegDomainIdx(qrsReaderCaps, qcHelper.fetchRegDomain(jsonObjCountry)));
            } else {
                setReaderConfig.setMcc(qrsRFConfig.getMcc());
                jsonObject = qcHelper.fetchJsonRegFromMccDomainCountry(qrsRFConfig, serviceConfigSet[isDefaultMCCSet?3:2], readerCapabilities, qrsReaderCaps);
                if (jsonObject == null) {
                    LOGGER.log(Level.WARNING,"No Regulatory record found for the MCC:"+qrsRFConfig.getMcc());
                    status = RFIDResults.RFID_READER_REGION_NOT_CONFIGURED;
                    logError(status,"No Regulatory record found for the MCC:"+qrsRFConfig.getMcc());
                    return status;
                }

                JSONObject jsonObjCountry = new JSONObject(jsonObject);
                regionInfo.m_sRegionCode = jsonObjCountry.getString("Country");
                regionInfo.standardName = jsonObjCountry.getString("StandardName");
                regionInfo.m_mcc = jsonObjCountry.getInt("MCC");
                jsonObject = jsonObjCountry.getString("Mode");
                setReaderConfig.setReg_domain_tbl_index(qcHelper.getRegDomainIdx(qrsReaderCaps, qcHelper.fetchRegDomain(jsonObjCountry)));
            }

        } catch (JSONException e) {
            status =  RFIDResults.RFID_CONFIG_GET_FAILED;
            logError(status,"JSON Parsing error in setRfConfig");
            return status;
        }

        setReaderConfig.setqRSAntennaID(qrsAntennaID);
        if (qrsReaderCaps == null) {
            LOGGER.log(Level.WARNING, "Reader Capabilities is NULL");
            status = RFIDResults.RFID_CAP_GET_FAILED;
            logError(status,"Reader Capabilities is NULL");
            return status;
        }
        // The index set in either branch above picks the region entry; a null entry ends with
        // RFID_CONFIG_GET_FAILED.
        QRSRegionDomainBasedCapability qrsRegionDomainBasedCapability = (qrsReaderCaps.getqRSRegulatoryConfig().getqRRegionDomainBasedCapability()).get(setReaderConfig.getReg_domain_tbl_index());
        if (qrsRegionDomainBasedCapability == null) {
            LOGGER.log(Level.WARNING, "Region Domain Based Capability is NULL");
            status =  RFIDResults.RFID_CONFIG_GET_FAILED;
            logError(status,"Region Domain Based Capability is NULL");
            return status;
        }

        // The region's maximum power is what gets programmed; the regulatory range below stores it
        // divided by 10.
        int txPower = getMaxTxPower(qrsRegionDomainBasedCapability, setReaderConfig, regionInfo.m_sRegionCode);
        LOGGER.log(Level.INFO, "Set txPower: " + txPower);
        setReaderConfig.setTx_power(txPower);

        List<List<Integer>> frequencyTableIdx = qrsRegionDomainBasedCapability.getSupported_freq_table();

        // The first supported frequency table is always used, so indexOf, which finds the first
        // equal element, returns 0 and the hop table index is 0.
        List<Integer> hopTableIdx = frequencyTableIdx.get(0);
        LOGGER.log(Level.INFO, "hopTableIdx: "+frequencyTableIdx.indexOf(hopTableIdx));
        setReaderConfig.setHop_table_index(frequencyTableIdx.indexOf(hopTableIdx));

        List<Integer> channelIdx = new ArrayList<>();
        // Channel indexes are listed only when hopping is off: a first table of 4 entries gives
        // [0, 1, 2, 3]. With hopping on, the list sent stays empty.
        if (!qrsRegionDomainBasedCapability.isHopping_enabled()) {
            hopTableIdx = frequencyTableIdx.get(0);
            for(int i = 0; i<hopTableIdx.size(); i++) {
                channelIdx.add(i);
            }
        }

        LOGGER.log(Level.INFO, "channelIdx: "+channelIdx);
        setReaderConfig.setChannel_index(channelIdx);

        // Integer division drops the remainder, e.g. a txPower of 305 is recorded as 30.
        regulatoryConfig.setMaxTransmitPowerLevelValue(txPower/10);
        regulatoryConfig.setMinTransmitPowerLevelValue(getMinTxPower(qrsRegionDomainBasedCapability)/10);
        regulatoryConfig.setRegion(regionInfo.m_sRegionCode);
        regulatoryConfig.setStandardName(regionInfo.standardName);
        regulatoryConfig.setIsHoppingOn(qrsRegionDomainBasedCapability.isHopping_enabled());
        regulatoryConfig.setChannelSelectable(qrsRegionDomainBasedCapability.isHopping_enabled());
        // Enabled channels are the first table's values as strings, whatever the hopping mode.
        regulatoryConfig.setEnabledChannels(hopTableIdx.stream().map(String::valueOf).toArray(String[]::new));

        supportedPhyModeTableIdx = getSupportedPhyModeTableIdx(qrsRegionDomainBasedCapability.getSupported_phy_mode_tbl_msk());
        // The chosen index selects both the phy mode sent to the reader and the table whose tari
        // list is read next.
        int phyModeTableIdx = getPhyModeTableIdx(qrsRegionDomainBasedCapability.getSupported_phy_mode_tbl_msk());
        setReaderConfig.setPhy_mode_index(phyModeTableIdx);

        QRSPhyModeTable qrsPhyModeTable = qrsReaderCaps.getqRSRegulatoryConfig().getqRSPhyModeTable().get(phyModeTableIdx);
        // The largest tari of the selected table is used: with values 12 and 25 the config gets
        // 25. An empty list would throw NoSuchElementException.
        int tari = Collections.max(qrsPhyModeTable.getTari());
        LOGGER.log(Level.INFO, "Set tari: " + tari);
        setReaderConfig.setTari(tari);

        QRSStatus setRFConfigStatus = new QRSStatus(17);
        // Sending alone does not activate the config; it takes effect through applyConfig below.
        setRFConfigStatus = setRFConfig(mQRSService, setReaderConfig);
        if (setRFConfigStatus.getStatus() == 0) {
            LOGGER.log(Level.INFO, "RF Config set successfully");
            status = RFIDResults.RFID_API_SUCCESS;
        } else {
            LOGGER.log(Level.WARNING, "QRSReader doesn't set the RF Config (QrsStatus: " + setRFConfigStatus.statusToString()+")");
            status = RFIDResults.RFID_COMM_SEND_ERROR;
            logError(status,"QRSReader doesn't set the RF Config (QrsStatus: " + setRFConfigStatus.statusToString()+")");
            return status;
        }

        // Status 0 only means the apply request was accepted; the outcome comes from the
        // onConfigApplied result read next.
        QRSStatus applyConfigStatus = applyConfig(mQRSService, qrsAntennaID, true);
        if (applyConfigStatus.getStatus() == 0) {
            LOGGER.log(Level.INFO, "applyConfigStatus successfully applied");
            // on config applied call back from QRS
            status = (RFIDResults) getQcApiResult().computeIfAbsent("onConfigApplied", s -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
            commandStatusMap.remove("onConfigApplied");
            if(status == RFIDResults.RFID_API_SUCCESS) {
                LOGGER.log(Level.INFO, "applyConfig success");
                // The stored mcc$Mode$Country is what the split above reads on the next call. The
                // boolean is reused to report whether the write succeeded.
                isDefaultMCCSet = API3TransportWrapper.setServiceConfig(String.valueOf(27),
                        setReaderConfig.getMcc()+"$"+jsonObject+"$"+regionInfo.m_sRegionCode);
                if (!isDefaultMCCSet) {
                    LOGGER.log(Level.WARNING,"Failed to set MCC Configuration to hostService.");
                    status = RFIDResults.RFID_CONFIG_SET_FAILED;
                    logError(status,"Failed to set MCC Configuration to hostService.");
                    return status;
                }
            } else {
                LOGGER.log(Level.WARNING, "applyConfig failed");
                // After a failed apply, the onDeactivate result picks the path. If it is
                // RFID_READER_REGION_NOT_CONFIGURED and activatePostMCCMismatch succeeds, the
                // deactivation result is returned. Otherwise the failed apply result is returned.
                RFIDResults deactivationStatus = (RFIDResults) getQcApiResult().computeIfAbsent("onDeactivate", s -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                commandStatusMap.remove("onDeactivate");
                if (deactivationStatus == RFIDResults.RFID_READER_REGION_NOT_CONFIGURED) {
                    if(activatePostMCCMismatch() == RFIDResults.RFID_API_SUCCESS) {
                        logError(deactivationStatus,"applyConfig failed");
                        return deactivationStatus;
                    }
                } else
                    logError(status,"applyConfig failed");
            }

        } else {
            LOGGER.log(Level.WARNING, "applyConfigStatus failed: " + applyConfigStatus.statusToString());
            status = RFIDResults.RFID_COMM_SEND_ERROR;
            logError(status,"applyConfigStatus failed: " + applyConfigStatus.statusToString());
        }
        // Reached on success, on a failed apply not handled by the mismatch path, or when the
        // apply request itself was rejected.
        return status;
    }


    /**
     * All start and stop wrappers share this pattern. The result starts as code 20 for a null
     * binder, and status 0 queues the callback name and returns. A RemoteException returns code 17
     * with no further handling. Any other status goes through qcDeviceDetached and decodeQRSStatus
     * before being returned.
     */
    private QRSStatus startAccess(IQRSService mBinder, List<QRSAccessSequence> qrsAccessSequences, QRSAccessParam qrsAccessParam) {

        QRSStatus qrsStatus = new QRSStatus(20);
        if (mBinder != null) {
            try {
                // Starting while an inventory, access or locating operation runs returns code 1
                // without contacting the service or running the failure handling.
                if (m_ReaderState == READER_STATE.INVENTORY_OPERATION_IN_PROGRESS || m_ReaderState == READER_STATE.ACCESS_OPERATION_IN_PROGRESS || m_ReaderState == READER_STATE.TAG_LOCATING_OPERATION_IN_PROGRESS) {
                    LOGGER.log(Level.WARNING, "Operation in Progress");
                    return new QRSStatus(1);
                }
                qrsStatus = mBinder.startAccess(qrsAccessSequences, qrsAccessParam);
                if (qrsStatus.getStatus() == 0) {
                    commandTypeQ.add("onAccessOperationStarted");
                    return qrsStatus;
                }
            } catch (RemoteException e) {
                return new QRSStatus(17);
            }
        }
        qcHelper.qcDeviceDetached(qrsStatus, null);
        decodeQRSStatus(qrsStatus);
        return qrsStatus;
    }

    private QRSStatus startScan(IQRSService mBinder, QRSAntennaID mQRSAntennaID) {
        QRSStatus qrsStatus = new QRSStatus(20);
        if (mBinder != null) {
            try {
                // Same in-progress guard as startAccess, checked before the service is called.
                if (m_ReaderState == READER_STATE.INVENTORY_OPERATION_IN_PROGRESS || m_ReaderState == READER_STATE.ACCESS_OPERATION_IN_PROGRESS || m_ReaderState == READER_STATE.TAG_LOCATING_OPERATION_IN_PROGRESS) {
                    LOGGER.log(Level.WARNING, "Operation in Progress");
                    return new QRSStatus(1);
                }

                qrsStatus = mBinder.startScan(mQRSAntennaID);
                if (qrsStatus.getStatus() == 0) {
                    commandTypeQ.add("onScanStarted");
                    return qrsStatus;
                }
            } catch (RemoteException e) {
                return new QRSStatus(17);
            }
        }
        qcHelper.qcDeviceDetached(qrsStatus, null);
        decodeQRSStatus(qrsStatus);
        return qrsStatus;
    }

    /**
     * Unlike startScan and startAccess, this issues the search whatever m_ReaderState holds.
     */
    private QRSStatus startSearchTag(IQRSService mBinder, QRSAntennaID mQRSAntennaID) {
        QRSStatus qrsStatus = new QRSStatus(20);
        if (mBinder != null) {
            try {
                qrsStatus = mBinder.startSearchTag(mQRSAntennaID);
                if (qrsStatus.getStatus() == 0) {
                    commandTypeQ.add("onSearchStarted");
                    return qrsStatus;
                }
            } catch (RemoteException e) {
                return new QRSStatus(17);
            }
        }
        qcHelper.qcDeviceDetached(qrsStatus, null);
        decodeQRSStatus(qrsStatus);
        return qrsStatus;
    }

    /**
     * Queues onAccessOperationCompleted on success; none of the stop wrappers checks reader state.
     */
    private QRSStatus stopAccess(IQRSService mBinder) {
        QRSStatus qrsStatus = new QRSStatus(20);
        if (mBinder != null) {

            try {
                qrsStatus = mBinder.stopAccess();
                if (qrsStatus.getStatus() == 0) {
                    commandTypeQ.add("onAccessOperationCompleted");
                    return qrsStatus;
                }
            } catch (RemoteException e) {
                return new QRSStatus(17);
            }
        }
        qcHelper.qcDeviceDetached(qrsStatus, null);
        decodeQRSStatus(qrsStatus);
        return qrsStatus;
    }

    /**
     * Queues onScanCompleted on success; other outcomes follow the shared wrapper pattern.
     */
    private QRSStatus stopScan(IQRSService mBinder) {
        QRSStatus qrsStatus = new QRSStatus(20);
        if (mBinder != null) {

            try {
                qrsStatus = mBinder.stopScan();
                if (qrsStatus.getStatus() == 0) {
                    commandTypeQ.add("onScanCompleted");
                    return qrsStatus;
                }
            } catch (RemoteException e) {
                return new QRSStatus(17);
            }
        }

        qcHelper.qcDeviceDetached(qrsStatus, null);
        decodeQRSStatus(qrsStatus);
        return qrsStatus;
    }

    /**
     * Queues onSearchStopped on success; other outcomes follow the shared wrapper pattern.
     */
    private QRSStatus stopSearchTag(IQRSService mBinder) {
        QRSStatus qrsStatus = new QRSStatus(20);
        if (mBinder != null) {

            try {
                qrsStatus = mBinder.stopSearchTag();
                if (qrsStatus.getStatus() == 0) {
                    commandTypeQ.add("onSearchStopped");
                    return qrsStatus;
                }
            } catch (RemoteException e) {
                return new QRSStatus(17);
            }
        }
        qcHelper.qcDeviceDetached(qrsStatus, null);
        decodeQRSStatus(qrsStatus);
        return qrsStatus;
    }

    /**
     * Starts from code 17 rather than 20 and, on a non-zero status, only decodes it:
     * qcDeviceDetached is not called and nothing is queued.
     */
    private QRSStatus unRegisterQrs(IQRSService mBinder) {
        QRSStatus qrsStatus = new QRSStatus(17);
        if (mBinder != null) {
            try {
                qrsStatus = mBinder.unRegisterQrs();
                if (qrsStatus.getStatus() == 0) {
                    return qrsStatus;
                }
            } catch (RemoteException e) {
                return new QRSStatus(17);
            }
        }
        decodeQRSStatus(qrsStatus);
        return qrsStatus;
    }

    /**
     * Blocks on the monitor of wait until predicate returns non-null or timeout milliseconds pass
     * since entry; a timeout of 0 or less skips waiting. Whoever makes the predicate non-null must
     * notify on the same object.
     */
    private void waitForCondition(Object wait, Supplier<?> predicate, long timeout) {
        long startTime = System.currentTimeMillis();
        synchronized (wait) {
            while (predicate.get() == null && System.currentTimeMillis() - startTime < timeout) {
                try {
                    // The remaining time is recomputed on each pass, so early wakeups never
                    // stretch the total wait past timeout.
                    long remaining = timeout - (System.currentTimeMillis() - startTime);
                    if (remaining <= 0) {
                        break;
                    }
                    wait.wait(remaining);
                } catch (InterruptedException e) {
                    // An interrupt is only logged and the loop continues; catching it leaves the
                    // thread's interrupt flag cleared.
                    LOGGER.log(Level.INFO,e.getMessage());
                }
            }
        }
    }

    /**
     * Always reports RFID_READER_FUNCTION_UNSUPPORTED without contacting the reader.
     */
    @Override
    public RFIDResults ActivateEndpoint(IotConfigInfo objIotConfigData) {
        RFIDResults status = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(status,"Feature not supported");
        return status;
    }

    /**
     * Appends under the qcHelper API lock, which finally releases on every path once taken. A
     * fifth operation returns RFID_ACCESS_SEQUENCE_MAX_OP_EXCEEDED and leaves the list unchanged.
     */
    @Override
    public RFIDResults AddOperationToAccessSequence(int i, TagAccess.Sequence.Operation operation) {
        LOGGER.log(Level.INFO, "AddOperationToAccessSequence");
        if(!qcHelper.lockApi()) {
            RFIDResults status = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            logError(status,"LOCK_ACQUIRE_FAILURE in AddOperationToAccessSequence");
            return status;
        }

        RFIDResults status = RFIDResults.RFID_API_SUCCESS;
        try {
            if (operationList.size() < 4) {
                operationList.add(operation);
            } else {
                status = RFIDResults.RFID_ACCESS_SEQUENCE_MAX_OP_EXCEEDED;
            }
            LOGGER.log(Level.INFO, "AddOperationToAccessSequence result : " + status);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error occurred in adding operation to access sequence operation list", e);
            LOGGER.log(Level.INFO,e.getMessage());
            status = RFIDResults.RFID_COMM_SEND_ERROR;
        } finally {
            qcHelper.unLockApi();
        }
        return status;
    }

    /**
     * Fetches the reader config, appends the new filter to qrsPreFilterParamList and sends the
     * whole list. Then it applies it on antenna 0 and returns the numeric RFIDResults value.
     * pNumLimitReachedFilterIndex[0] receives the index of the added filter.
     */
    @Override
    public int AddPreFilter(int configVal, short getTagPattern, PRE_FILTER preFilter, int[] pNumLimitReachedFilterIndex) {
        LOGGER.log(Level.INFO, "AddPreFilter");

        RFIDResults status = RFIDResults.RFID_API_SUCCESS;
        if(!qcHelper.lockApi()) {
            status = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            logError(status,"LOCK_ACQUIRE_FAILURE in AddPreFilter");
            return status.getValue();
        }

        try {
            // The fetch must be accepted and its onFetchConfig result must be success before the
            // list changes. A non-success callback result skips the add and is returned as is.
            QRSStatus qrsStatus = fetchConfig(mQRSService, true,
                    true, true, true, true);
            if (qrsStatus.getStatus() == 0) {

                LOGGER.log(Level.INFO, "getPreFilterList before adding prefilters is success");
                // on fetch call back from QRS
                status = (RFIDResults) getQcApiResult().computeIfAbsent("onFetchConfig", s -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                commandStatusMap.remove("onFetchConfig");
                if(status == RFIDResults.RFID_API_SUCCESS) {
                    QRSPreFilterParam qrsPreFilterParam = qcHelper.createQRSPreFilterParam(preFilter);
                    if (qrsPreFilterParamList != null && !qrsPreFilterParamList.isEmpty()) {
                        // With 4 filters already present the call returns
                        // RFID_FILTER_MAX_FILTERS_EXCEEDED. With 2 present, the new one lands at
                        // index 2 and that index is reported.
                        if (qrsPreFilterParamList.size() == 4) {
                            status = RFIDResults.RFID_FILTER_MAX_FILTERS_EXCEEDED;
                            LOGGER.log(Level.WARNING, "Maximum number of filters already exists: " + status);
                            logError(status,"Exceeded maximum number of filters");
                            return status.getValue();
                        }
                        qrsPreFilterParamList.add(qrsPreFilterParam);
                        pNumLimitReachedFilterIndex[0] = (qrsPreFilterParamList.size() - 1);
                    } else {
                        // A null or empty list is replaced by a fresh one, so the first filter
                        // always gets index 0.
                        qrsPreFilterParamList = new ArrayList<>();
                        qrsPreFilterParamList.add(qrsPreFilterParam);
                        pNumLimitReachedFilterIndex[0] = 0;
                    }

                    // Add new Pre-Filter
                    qrsStatus = setPreFilter(mQRSService, qrsPreFilterParamList);
                    // Status 0 only means the list was accepted; it takes effect after applyConfig
                    // and a successful onConfigApplied result.
                    if (qrsStatus.getStatus() == 0) {
                        LOGGER.log(Level.INFO, " AddPreFilter success");

                        QRSAntennaID qrsAntennaID = new QRSAntennaID();
                        qrsAntennaID.setAntenna_id(0);

                        qrsStatus = applyConfig(mQRSService, qrsAntennaID, true);
                        if (qrsStatus.getStatus() == 0) {
                            LOGGER.log(Level.INFO, "Adding PreFilter config successfully applied");
                            // on config applied call back from QRS
                            status = (RFIDResults) getQcApiResult().computeIfAbsent("onConfigApplied", s -> RFIDResults.RFID_API_COMMAND_TIMEOUT);
                            commandStatusMap.remove("onConfigApplied");
                            if(status == RFIDResults.RFID_API_SUCCESS) {
                                LOGGER.log(Level.INFO, "Adding PreFilter config success");
                            } else {
                                LOGGER.log(Level.WARNING, "Adding PreFilter config failed");
                                logError(status,"Adding PreFilter config failed");
                                return status.getValue();
                            }
                        } else {
                            LOGGER.log(Level.WARNING, "Adding PreFilter config failed: " + qrsStatus.getStatus());
                            status = RFIDResults.RFID_COMM_SEND_ERROR;
                            logError(status,"Adding PreFilter config failed: " + qrsStatus.statusToString());
                            return status.getValue();
                        }
                    } else {
                        LOGGER.log(Level.WARNING, "AddPreFilter failed: " + qrsStatus.statusToString());
                        status = RFIDResults.RFID_COMM_SEND_ERROR;
                        logError(status,"AddPreFilter failed: " + qrsStatus.statusToString());
                        return status.getValue();
                    }
                }
            } else {
                LOGGER.log(Level.WARNING, "Failed to getPreFilterList before adding prefilters: " + qrsStatus.getStatus());
                status = RFIDResults.RFID_COMM_SEND_ERROR;
                logError(status,"Failed to getPreFilterList before adding prefilters: " + qrsStatus.getStatus());
                return status.getValue();
            }
        } finally {
            // Releases the API lock for every return inside the try, including the early error
            // returns.
            qcHelper.unLockApi();
        }
        return status.getValue();
    }

}
