/*
 * Turns block permalock and block write requests into reader configuration and then starts the
 * radio for them. Each entry point refuses to run while an inventory is in progress, checks its
 * parameters and records them in rfidGlobalData.currentAccessOpInfo. It then builds the access
 * criteria, an optional access-password step and the operation step, and attaches the resulting
 * operation bitmask to every target antenna. Next it enables the access packet type, sets a stop
 * trigger, marks ngeApi's inventory operation as an access operation with a type code and memory
 * bank, and calls Start. The Wait variant also reads back the tag's access result, and BlockWrite
 * chains select-filter slots through ngeAdapter_ConfigSelectFilters_filterParamIndex.
 */
package com.zebra.rfid.api3;
import com.zebra.rfid.api3.eventHandling.EventListener;
import java.util.BitSet;
import java.util.logging.Level;

/**
 * Holds the per-call configuration sequence for the access operations, using ngeApi for the shared
 * inventory and access flags and rfidGlobalData for capabilities, singulation and trigger
 * settings.
 */
public class NGEAdapter implements EventListener {

    /**
     * In the shown code, this logger is used only when BlockPermaLockWait fails to configure the
     * access password.
     */
    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("NGEAdapter");

    // Next select filter parameter index, updated by ConfigSelectFilters
    public int ngeAdapter_ConfigSelectFilters_filterParamIndex;
    /**
     * Source of the inventory-operation object whose IsInventoryOperation flag blocks these calls
     * and whose IsAccessOperation, AccessOperationType and SelectedMemoryBankAccessOperation
     * fields each call sets before Start.
     */
    private NGEApi ngeApi;
    /**
     * Shared reader state: it holds the current access parameters, antenna count, per-antenna
     * singulation control, the brand-ID check flag and the global trigger settings that BlockWrite
     * may reuse.
     */
    public RfidGlobalData rfidGlobalData;

    //region BlockWrite, BlockPermalock
    public RFIDResults BlockPermaLock(TagAccess.BlockPermalockAccessParams m_BlockPermalockAccessParams, AccessFilter accessFilter, AntennaInfo antennaInfo, TriggerInfo triggerInfo, TagData tagData) {

        RFIDResults results = RFIDResults.RFID_API_SUCCESS;

        // The inventory check comes before parameter validation, so a busy reader reports
        // RFID_INVENTORY_IN_PROGRESS even when the parameters are also bad.
        if (ngeApi.getInventoryOperation().IsInventoryOperation) {
            return RFIDResults.RFID_INVENTORY_IN_PROGRESS;
        }

        // Each failed check returns RFID_API_PARAM_ERROR at once, before any reader state or
        // global access info is touched.
        if (m_BlockPermalockAccessParams == null) {
            results = RFIDResults.RFID_API_PARAM_ERROR;
            InvalidUsageException ex = new InvalidUsageException("BlockPermaLock - writeAccessParams is null", "ERROR_PARAMETER_NULL");
            return results;
        } else if (m_BlockPermalockAccessParams.getMask() == null) {
            results = RFIDResults.RFID_API_PARAM_ERROR;
            InvalidUsageException ex = new InvalidUsageException("BlockPermaLock - writeAccessParams.WriteData", "ERROR_PARAMETER_NULL");
            return results;

        } else if (m_BlockPermalockAccessParams.getMaskLength() == 0) {
            results = RFIDResults.RFID_API_PARAM_ERROR;
            InvalidUsageException ex = new InvalidUsageException("BlockPermaLock - writeAccessParams.Length", "ERROR_PARAM_ZERO_LENGTH");
            return results;
        }

        try {
            TagAccess tagAccess = new TagAccess();
            rfidGlobalData.currentAccessOpInfo.m_BlockPermalockAccessParams = tagAccess.new BlockPermalockAccessParams();
            // The caller's params object itself is stored as the current access info, so later
            // changes to it by the caller are visible through rfidGlobalData.
            rfidGlobalData.currentAccessOpInfo.m_BlockPermalockAccessParams = m_BlockPermalockAccessParams;

            int accessOperationsConfigured = 0;
            boolean isAccessPasswordConfigured = false;
            // Each configured access step takes the next bit position in order. With a non-zero
            // password, bit 0 is the password and bit 1 the permalock; without a password, the
            // permalock takes bit 0.
            BitSet accessCriteriaBitMaskArray = new BitSet(64);

            // Access criteria from the access filter
            int AccessCriteria = ConfigureAccessCriteria(accessFilter);

            // A password of 0 is treated as no password, so no password step is configured and the
            // operation step does not get the password flag.
            if (m_BlockPermalockAccessParams.getAccessPassword() != 0) {
                results = ConfigureAccessPasswordParams(m_BlockPermalockAccessParams.getAccessPassword());
                if (results != RFIDResults.RFID_API_SUCCESS) {
                    return results;
                }
                accessCriteriaBitMaskArray.set(accessOperationsConfigured++, true); // PASSWORD
                isAccessPasswordConfigured = true;
            }

            // The trailing argument is 0 here and 1 in BlockPermaLockWait, so the two entry points
            // configure the operation differently through the same helper.
            results = ConfigureBlockPermaLockAccessParams(m_BlockPermalockAccessParams, isAccessPasswordConfigured, AccessCriteria, (short) 0);
            if (results != RFIDResults.RFID_API_SUCCESS) {
                return results;
            }

            accessCriteriaBitMaskArray.set(accessOperationsConfigured++, true); // BLOCK PERMALOCK

            // Attach the configured access operations to each antenna
            if (antennaInfo != null) {
                for (short v_Antenna : antennaInfo.getAntennaID()) {
                    // Without a tag-ID select, the select mask passed is 1, and the singulation
                    // value comes from ConfigureAccessEventInventoryParams for that antenna.
                    UpdateAntennaConfigForAccessEvents(v_Antenna, ConfigureAccessEventInventoryParams(v_Antenna), 1, BitMaskArrayToULong(accessCriteriaBitMaskArray));
                }
            } else {
                // When no antennas are given, every antenna from 1 up to and including the
                // supported count is configured, so IDs are 1-based; with a count of 0 the loop
                // does not run.
                for (short v_Antenna = 1; v_Antenna <= rfidGlobalData.readerCapabilities.getNumAntennaSupported(); v_Antenna++) {
                    UpdateAntennaConfigForAccessEvents(v_Antenna, ConfigureAccessEventInventoryParams(v_Antenna), 1, BitMaskArrayToULong(accessCriteriaBitMaskArray));
                }
            }

            // This result is overwritten by the trigger update and by Start below, so only the
            // later steps decide the returned value.
            results = EnablePacketTypeForAccess();

            TriggerInfo tStart = new TriggerInfo();
            tStart.StopTrigger = new StopTrigger();

            // The stop trigger allows one attempt with a timeout of 500, so a single permalock is
            // tried and the radio stops.
            tStart.StopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_N_ATTEMPTS_WITH_TIMEOUT);
            tStart.StopTrigger.NumAttempts.setTimeout(500);
            tStart.StopTrigger.NumAttempts.setN((short) 1);

            if (tStart.StopTrigger != null) {
                results = UpdateRadioStopTrigger(tStart.StopTrigger);
            }

            ngeApi.getInventoryOperation().IsAccessOperation = true;
            // Code 8 is the access type this class records for block permalock (BlockWrite records
            // 6), with the target memory bank alongside it.
            ngeApi.getInventoryOperation().AccessOperationType = 8;
            ngeApi.getInventoryOperation().SelectedMemoryBankAccessOperation = m_BlockPermalockAccessParams.getMemoryBank().getValue();

            results = Start(tStart);
            // The access flag is cleared only when Start fails; on success it stays set after this
            // method returns.
            if (results != RFIDResults.RFID_API_SUCCESS) {
                ngeApi.getInventoryOperation().IsAccessOperation = false;
            }

        } catch (Exception ex) {
            // Any exception during configuration or start is reported as RFID_API_PARAM_ERROR
            // rather than being thrown to the caller.
            results = RFIDResults.RFID_API_PARAM_ERROR;
            return results;
        }
        return results;
    }
    public RFIDResults BlockPermaLockWait(String tagID, TagAccess.BlockPermalockAccessParams m_BlockPermalockAccessParams, AntennaInfo antennaInfo, TriggerInfo triggerInfo, TagData tagData, boolean configureSingulationAntenna, boolean default_singulationControl) {

        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        if (ngeApi.getInventoryOperation().IsInventoryOperation) {
            return RFIDResults.RFID_INVENTORY_IN_PROGRESS;
        }

        if (tagID == null) {
            results = RFIDResults.RFID_API_PARAM_ERROR;
            InvalidUsageException ex = new InvalidUsageException("BlockPermaLockWait - tagID is null", "ERROR_PARAMETER_NULL");
            return results;
        } else if (tagID.length() == 0) {
            results = RFIDResults.RFID_API_PARAM_ERROR;
            InvalidUsageException ex = new InvalidUsageException("BlockPermaLockWait - tagID is empty", "ERROR_PARAMETER_EMPTY");
            return results;
        } else if (tagID.length() % 2 != 0) {
            results = RFIDResults.RFID_API_PARAM_ERROR;
            InvalidUsageException ex = new InvalidUsageException("BlockPermaLockWait - tagID is Invalid", "ERROR_PARAMETER_LENGTH_INVALID");
            return results;
        } else if (m_BlockPermalockAccessParams == null) {
            results = RFIDResults.RFID_API_PARAM_ERROR;
            InvalidUsageException ex = new InvalidUsageException("BlockPermaLockWait - writeAccessParams is null", "ERROR_PARAMETER_NULL");
            return results;
        } else if (m_BlockPermalockAccessParams.getMask() == null) {
            results = RFIDResults.RFID_API_PARAM_ERROR;
            InvalidUsageException ex = new InvalidUsageException("BlockPermaLockWait - writeAccessParams.WriteData", "ERROR_PARAMETER_NULL");
            return results;

        } else if (m_BlockPermalockAccessParams.getMaskLength() == 0) {
            results = RFIDResults.RFID_API_PARAM_ERROR;
            InvalidUsageException ex = new InvalidUsageException("BlockPermaLockWait - writeAccessParams.Length", "ERROR_PARAM_ZERO_LENGTH");
            return results;
        }
        try {

            TagAccess tagAccess = new TagAccess();
            rfidGlobalData.currentAccessOpInfo.m_BlockPermalockAccessParams = tagAccess.new BlockPermalockAccessParams();
            rfidGlobalData.currentAccessOpInfo.m_BlockPermalockAccessParams = m_BlockPermalockAccessParams;

            int accessOperationsConfigured = 0;
            boolean accessPasswordConfigured = false;
            BitSet accessCriteriaBitMaskArray = new BitSet(64);

            // Prefilter
            ngeApi.DisableOlios();
            // The prefilter and antenna settings are applied before the access criteria are built
            // from the tag ID, so the operation targets only that tag.
            ConfigurePrefilter_AntennaSettings(antennaInfo, 1, 0);

            // Tag ID match pattern
            int AccessCriteria = ConfigureAccessCriteria(tagID);

            // Access password
            if (m_BlockPermalockAccessParams.getAccessPassword() != 0) {
                results = ConfigureAccessPasswordParams(m_BlockPermalockAccessParams.getAccessPassword());
                if (results != RFIDResults.RFID_API_SUCCESS) {
                    LOGGER.log(Level.INFO, "BlockPermalock: Failed to ConfigureAccessPasswordParams :" + results.toString());
                    return results;
                }
                accessCriteriaBitMaskArray.set(accessOperationsConfigured++, true); // PASSWORD
                accessPasswordConfigured = true;
            }

            // A failure here returns before any antenna is configured, leaving any password step
            // already set up in place.
            results = ConfigureBlockPermaLockAccessParams(m_BlockPermalockAccessParams, accessPasswordConfigured, AccessCriteria, (short) 1);
            if (results != RFIDResults.RFID_API_SUCCESS) {
                return results;
            }

            accessCriteriaBitMaskArray.set(accessOperationsConfigured++, true); // BLOCK PERMALOCK

            int configureSelectMask;

            // When singulation is configured, the select filters built from the tag ID supply the
            // mask and each antenna gets its own singulation value from ConfigureInventoryParams.
            // Otherwise every antenna uses singulation 1 and select mask 1.
            if (configureSingulationAntenna) {
                configureSelectMask = ConfigureSelectFilters(tagID);
            } else {
                configureSelectMask = 1; // bitmask of inventory where select input is ON
            }

            if (antennaInfo != null) {
                short default_singulationControlToUpdate = 1;
                for (short v_Antenna : antennaInfo.getAntennaID()) {
                    if (configureSingulationAntenna) {
                        default_singulationControlToUpdate = ConfigureInventoryParams(v_Antenna, (byte) 1);
                    }
                    UpdateAntennaConfigForAccessEvents(v_Antenna, default_singulationControlToUpdate, configureSelectMask, BitMaskArrayToULong(accessCriteriaBitMaskArray));
                }
            } else {
                short default_singulationControlToUpdate = 1;
                for (short v_Antenna = 1; v_Antenna <= rfidGlobalData.readerCapabilities.getNumAntennaSupported(); v_Antenna++) {
                    if (configureSingulationAntenna) {
                        default_singulationControlToUpdate = ConfigureInventoryParams(v_Antenna, (byte) 1);
                    }
                    UpdateAntennaConfigForAccessEvents(v_Antenna, default_singulationControlToUpdate, configureSelectMask, BitMaskArrayToULong(accessCriteriaBitMaskArray));
                }
            }
            results = EnablePacketTypeForAccess();

            TriggerInfo tStart = new TriggerInfo();
            tStart.StopTrigger = new StopTrigger();
            tStart.StopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_TAG_OBSERVATION_WITH_TIMEOUT);
            // The tag-observation trigger uses N = 1 and a timeout of 500, so the operation waits
            // for one observation of the tag or for the timeout.
            tStart.StopTrigger.TagObservation.setN((short) 1);
            tStart.StopTrigger.TagObservation.setTimeout(500);

            if (tStart.StopTrigger != null) {
                results = UpdateRadioStopTrigger(tStart.StopTrigger);
            }

            ngeApi.getInventoryOperation().IsAccessOperation = true;
            ngeApi.getInventoryOperation().AccessOperationType = 8;
            ngeApi.getInventoryOperation().SelectedMemoryBankAccessOperation = m_BlockPermalockAccessParams.getMemoryBank().getValue();

            // Unlike BlockPermaLock, a successful Start is followed by a synchronous read of the
            // access result for this tag.
            results = Start(tStart);

            if (results == RFIDResults.RFID_API_SUCCESS) {

                // Fetch the access result for the tag
                TagData readTagData = new TagData();
                results = GetAccessTagData(tagID, readTagData);
                if (results == RFIDResults.RFID_API_SUCCESS) {
                    // Success requires both that the returned tag ID equals the requested one and
                    // an ACCESS_SUCCESS status. A reply from a different tag, or any other status,
                    // is converted into an error.
                    if (tagID.equals(readTagData.getTagID()) && readTagData.m_eOpStatus == ACCESS_OPERATION_STATUS.ACCESS_SUCCESS) {
                        // The values are copied from the getters of readTagData into the m_
                        // fields of the caller's tagData parameter.
                        if (tagData != null) {
                            tagData.m_sTagID = readTagData.getTagID();
                            tagData.m_AntennaID = readTagData.getAntennaID();
                            tagData.m_CRC = readTagData.getCRC();
                            tagData.m_ChannelIndex = readTagData.getChannelIndex();
                            tagData.m_eMemoryBank = readTagData.getMemoryBank();
                            tagData.m_eOpCode = readTagData.getOpCode();
                            tagData.m_MemoryBankData = readTagData.getMemoryBankData();
                        }
                    } else {
                        // Map the failed access status to an error
                        results = GetRFIDErrorFromAcessResult(readTagData.m_eOpStatus);
                    }
                }
            } else {
                // As in BlockPermaLock, the access flag is cleared only when Start fails; when
                // Start succeeds it is left set, even if the result check above returns an error.
                ngeApi.getInventoryOperation().IsAccessOperation = false;
            }
        } catch (Exception ex) {
            results = RFIDResults.RFID_API_PARAM_ERROR;
        }
        return results;
    }
    public RFIDResults BlockWrite(TagAccess.WriteAccessParams writeAccessParams, AccessFilter accessFilter, AntennaInfo antennaInfo, TriggerInfo triggerInfo, TagData tagData) {

        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        if (ngeApi.getInventoryOperation().IsInventoryOperation) {
            return RFIDResults.RFID_INVENTORY_IN_PROGRESS;
        }

        if (writeAccessParams == null) {
            results = RFIDResults.RFID_API_PARAM_ERROR;
            InvalidUsageException ex = new InvalidUsageException("BlockWrite - writeAccessParams is null", "ERROR_PARAMETER_NULL");
            return results;
        } else if (writeAccessParams.getWriteData() == null) {
            results = RFIDResults.RFID_API_PARAM_ERROR;
            InvalidUsageException ex = new InvalidUsageException("BlockWrite - writeAccessParams.WriteData", "ERROR_PARAMETER_NULL");
            return results;

        } else if (writeAccessParams.getWriteDataLength() == 0) {
            results = RFIDResults.RFID_API_PARAM_ERROR;
            InvalidUsageException ex = new InvalidUsageException("BlockWrite - writeAccessParams.Length", "ERROR_PARAM_ZERO_LENGTH");
            return results;
        }

        try {
            TagAccess tagAccess = new TagAccess();
            rfidGlobalData.currentAccessOpInfo.m_WriteAccessParams = tagAccess.new WriteAccessParams();
            rfidGlobalData.currentAccessOpInfo.m_WriteAccessParams = writeAccessParams;

            int accessOperationsConfigured = 0;
            boolean isAccessPasswordConfigured = false;
            // Select-filter parameter slots start at 1 and advance as each antenna's filters are
            // configured.
            int singularitaionParamIndex = 1;

            BitSet accessCriteriaBitMaskArray = new BitSet(64);

            // The block size is configured before anything else, and a failure aborts before the
            // password or any antenna settings are touched.
            results = ConfigureBlockSize();
            if (results != RFIDResults.RFID_API_SUCCESS) {
                return results;
            }

            // Access criteria from the access filter
            int AccessCriteria = ConfigureAccessCriteria(accessFilter);

            if (writeAccessParams.getAccessPassword() != 0) {
                results = ConfigureAccessPasswordParams(writeAccessParams.getAccessPassword());
                if (results != RFIDResults.RFID_API_SUCCESS) {
                    return results;
                }
                accessCriteriaBitMaskArray.set(accessOperationsConfigured++, true); // PASSWORD
                isAccessPasswordConfigured = true;
            }

            int configureSelectMask = 0;
            if (antennaInfo != null) {
                for (short v_Antenna : antennaInfo.getAntennaID()) {
                    new Antennas(0, rfidGlobalData.readerCapabilities.m_nNumAntennaSupported);
                    // Update default singulation control
                    Antennas.SingulationControl singulationControltmp = new Antennas.SingulationControl();
                    // The antenna's current singulation control is copied into a temporary object,
                    // which is then used for the select filters and written back through
                    // UpdateConfigQueryParams.
                    rfidGlobalData.getSingulationControl(v_Antenna, singulationControltmp);
                    if (!rfidGlobalData.IsBrandIDCheckEnable) {
                        // ConfigSelectFilters leaves the next free slot in
                        // ngeAdapter_ConfigSelectFilters_filterParamIndex. Reading that value back
                        // makes the next antenna continue from there instead of reusing the same
                        // slots.
                        configureSelectMask = ConfigSelectFilters(v_Antenna, singularitaionParamIndex, singulationControltmp);
                        singularitaionParamIndex = ngeAdapter_ConfigSelectFilters_filterParamIndex;
                    } else {
                        // With the brand-ID check enabled, no select filters are configured and
                        // the select mask is 1.
                        configureSelectMask = 1;
                    }
                    UpdateConfigQueryParams(v_Antenna, singulationControltmp);

                }
            }
            // The operation step is configured after the antenna query parameters.
            // configureSelectMask keeps the value from the last antenna in the list, and stays 0
            // when antennaInfo is null.
            results = ConfigureBlockWriteAccessParams(writeAccessParams, isAccessPasswordConfigured, AccessCriteria, (short) 0);
            if (results != RFIDResults.RFID_API_SUCCESS) {
                return results;
            }

            accessCriteriaBitMaskArray.set(accessOperationsConfigured++, true); // BLOCK WRITE

            // Attach the configured access operations to each antenna
            if (antennaInfo != null) {
                for (short v_Antenna : antennaInfo.getAntennaID()) {
                    UpdateAntennaConfigForAccessEvents(v_Antenna, ConfigureInventoryParams(v_Antenna, (byte) 0), configureSelectMask, BitMaskArrayToULong(accessCriteriaBitMaskArray));
                }
            } else {
                for (short v_Antenna = 1; v_Antenna <= rfidGlobalData.readerCapabilities.getNumAntennaSupported(); v_Antenna++) {
                    // For all-antenna writes the select mask passed is the initial 0, because no
                    // select filters were configured above.
                    UpdateAntennaConfigForAccessEvents(v_Antenna, ConfigureInventoryParams(v_Antenna, (byte) 0), configureSelectMask, BitMaskArrayToULong(accessCriteriaBitMaskArray));
                }
            }

            results = EnablePacketTypeForAccess();

            TriggerInfo tStart;
            // An immediate stop trigger is used only when the caller gave no trigger and the
            // global stop trigger is not handheld-with-timeout. Otherwise the caller's trigger
            // (possibly null) is started, with the global report and stop triggers applied.
            if (triggerInfo == null && rfidGlobalData.getTriggerInfo().StopTrigger.getTriggerType() != STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_HANDHELD_WITH_TIMEOUT) {
                tStart = new TriggerInfo();
                tStart.StopTrigger = new StopTrigger();
                tStart.StopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_IMMEDIATE);

                if (tStart.StopTrigger != null) {
                    results = UpdateRadioStopTrigger(tStart.StopTrigger);
                }
            } else {
                tStart = triggerInfo;
                // Each trigger update overwrites results, and Start below overwrites it again, so
                // these return values do not reach the caller.
                results = UpdateReportTrigger(rfidGlobalData.getTriggerInfo().ReportTriggers);
                results = UpdateRadioStopTrigger(rfidGlobalData.getTriggerInfo().StopTrigger);
            }

            ngeApi.getInventoryOperation().IsAccessOperation = true;
            ngeApi.getInventoryOperation().AccessOperationType = 6;
            ngeApi.getInventoryOperation().SelectedMemoryBankAccessOperation = writeAccessParams.getMemoryBank().getValue();

            // The inventory status is set and reader action 5 is issued just before Start, so both
            // take effect before the radio begins the write.
            ngeApi.setInventoryStatus(true);
            API3TransportWrapper.performReaderAction(5);

            results = Start(tStart);
            // BlockWrite clears the access flag right after Start returns, whatever the result,
            // unlike the permalock methods.
            ngeApi.getInventoryOperation().IsAccessOperation = false;
        } catch (Exception ex) {
            results = RFIDResults.RFID_API_PARAM_ERROR;
            return results;
        }
        return results;
    }

    //endregion

}
