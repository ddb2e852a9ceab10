/*
 * Validates API3-level RFID requests against the reader capabilities held in rfidGlobalData,
 * stores per-antenna settings there, and drives the radio through ngeApi's inventory operation and
 * API3TransportWrapper reader actions. The setters (RF mode, singulation, tag storage) each run a
 * chain of checks in which the first failure decides the returned code, and they write to shared
 * state only when every check passes. Read and ReadWait build an access sequence in which an
 * optional password operation comes before the read operation. They then configure select filters
 * and query parameters per antenna, set triggers, flag the inventory operation as an access
 * operation, and start it. Both refuse to run while an inventory operation is already in progress.
 */
package com.zebra.rfid.api3;
import android.util.Log;
import com.zebra.rfid.api3.eventHandling.EventListener;
import java.util.BitSet;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NGEAdapter implements EventListener {
    /**
     * Dereferenced with no null check by nearly every method, so it must be assigned before any of
     * them is called.
     */
    private NGEApi ngeApi;

    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("NGEAdapter");
    /**
     * Used only by Reset, to detach and reattach the device by name.
     */
    private IReaders mReaders;
    /**
     * Copied into the inventory operation each time Read starts, together with a reset of its
     * unique-tag set.
     */
    boolean uniqueTagReport;
    /**
     * Read takes this field and ngeAdapter_ConfigSelectFilters_filterParamIndex straight after
     * each ConfigSelectFilters call, as that antenna's singulation control and as the parameter
     * index for the next antenna.
     */
    protected Antennas.SingulationControl ngeAdapter_ConfigSelectFilters_singulationControl;
    public int ngeAdapter_ConfigSelectFilters_filterParamIndex;
    /**
     * RFID_SetRFMode updates and stores this shared object for a single antenna, so every such
     * call changes the same instance.
     */
    public ANTENNA_RF_CONFIG NgeAdapterRFID_ANTENNA_RF_CONFIG;
    public RfidGlobalData rfidGlobalData;

    public RFIDResults RFID_SetRFMode(short antennaID, int rfModeTableIndex, int tari) {
        RFIDResults result = RFIDResults.RFID_API_SUCCESS;
        // The capability tables are refreshed first, so the index and tari checks below compare
        // against the reader's current RF mode table.
        PopulateReaderCapabilityTables();
        PopulateReaderCapabilities();

        if (RFIDResults.RFID_API_SUCCESS == result) {
            // An antennaID of 0 means all antennas, so only a nonzero ID is validated.
            if (0 != antennaID)
                result = IsValidAntenna(antennaID);
        }

        // This check runs even when the antenna check has already failed, and it overwrites that
        // code with PARAM_OUT_OF_RANGE. Valid indices are 0 to length-1 of table 0: with 10
        // entries, index 10 is rejected.
        if (rfModeTableIndex >= rfidGlobalData.readerCapabilities.RFModes.getRFModeTableInfo(0).length())
            result = RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;

        if (RFIDResults.RFID_API_SUCCESS == result) {
            RFModeTable rfModeTable = rfidGlobalData.readerCapabilities.RFModes.getRFModeTableInfo(0);

            // A tari of 0 passes both branches. For a fixed-tari entry (min equals max) any other
            // nonzero value is a PARAM_ERROR: with min=max=25, tari 12 fails here. For a ranged
            // entry, for example 6..25, a tari of 30 fails in the next branch as OUT_OF_RANGE.
            if (rfModeTable.getRFModeTableEntryInfo(rfModeTableIndex).minTariValue == rfModeTable.getRFModeTableEntryInfo(rfModeTableIndex).maxTariValue &&
                    tari != 0 &&
                    tari != rfModeTable.getRFModeTableEntryInfo(rfModeTableIndex).minTariValue) {
                result = RFIDResults.RFID_API_PARAM_ERROR;
            } else if (tari != 0 && (tari < rfModeTable.getRFModeTableEntryInfo(rfModeTableIndex).minTariValue || tari > rfModeTable.getRFModeTableEntryInfo(rfModeTableIndex).maxTariValue)) {
                result = RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;
            }
        }

        if (RFIDResults.RFID_API_SUCCESS == result) {
            ANTENNA_RF_CONFIG tmp = new ANTENNA_RF_CONFIG();
            if (0 != antennaID) {
                // Only the result code of this lookup is used here. On success the index and tari
                // are written into the NgeAdapterRFID_ANTENNA_RF_CONFIG field, which is what gets
                // stored.
                result = RFID_GetAntennaRfConfig(antennaID, tmp);
                if (RFIDResults.RFID_API_SUCCESS == result) {
                    NgeAdapterRFID_ANTENNA_RF_CONFIG.rfModeTableIndex = rfModeTableIndex;
                    NgeAdapterRFID_ANTENNA_RF_CONFIG.tari = tari;
                    rfidGlobalData.AddAntennaRfConfig(antennaID, NgeAdapterRFID_ANTENNA_RF_CONFIG);
                }
            } else {
                // Antennas are numbered from 1 to m_nNumAntennaSupported, and the same tmp
                // instance with the same index and tari is passed for each one.
                for (short ant = 1; ant <= rfidGlobalData.readerCapabilities.m_nNumAntennaSupported; ant++) {
                    tmp.rfModeTableIndex = rfModeTableIndex;
                    tmp.tari = tari;
                    rfidGlobalData.AddAntennaRfConfig(ant, tmp);
                }
            }
        }
        return result;
    }

    public RFIDResults RFID_SetSingulationControl(short antennaID, Antennas.SingulationControl singulationControl) {
        RFIDResults result = RFIDResults.RFID_API_SUCCESS;

        // AB flip and SL_ALL are refused straight away when the reader does not support
        // per-antenna RF config, before the antenna ID is looked at.
        if ((singulationControl.Action.getInventoryState() == INVENTORY_STATE.INVENTORY_STATE_AB_FLIP) || (singulationControl.Action.getSLFlag() == SL_FLAG.SL_ALL)) {
            if (!rfidGlobalData.readerCapabilities.isAntennaRFConfigSupported()) {
                result = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
                return result;
            }
        }
        if (RFIDResults.RFID_API_SUCCESS == result) {
            if (0 != antennaID)
                result = IsValidAntenna(antennaID);
        }

        if (RFIDResults.RFID_API_SUCCESS == result) {
            boolean isStateAwareSingulationSupported = rfidGlobalData.readerCapabilities.isTagInventoryStateAwareSingulationSupported();
            // Asking for state-aware singulation on a reader without that capability is a
            // parameter error, not an unsupported-function error.
            if ((singulationControl.Action.isPerformStateAwareSingulationActionSet() == true) && (false == isStateAwareSingulationSupported)) {
                result = RFIDResults.RFID_API_PARAM_ERROR;
            }
        }

        if (RFIDResults.RFID_API_SUCCESS == result) {
            // The control is stored only after all checks pass. An antennaID of 0 is passed
            // through unchanged.
            result = this.rfidGlobalData.setSingulationControl(antennaID, singulationControl);
        }
        return result;
    }

    public RFIDResults RFID_SetTagStorageSettings(TagStorageSettings tagStorageSettings) {
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        // The checks run in order: not null, max tag count above 0, memory bank byte count above 0
        // and even, tag ID length above 0. A byte count of 7 is rejected and 8 passes.
        if (null == tagStorageSettings) {
            results = RFIDResults.RFID_API_PARAM_ERROR;
        } else if (tagStorageSettings.getMaxTagCount() <= 0) {
            results = RFIDResults.RFID_API_PARAM_ERROR;
        } else if (tagStorageSettings.getMaxMemoryBankByteCount() <= 0) {
            results = RFIDResults.RFID_API_PARAM_ERROR;
        } else if (tagStorageSettings.getMaxMemoryBankByteCount() % 2 != 0) {
            results = RFIDResults.RFID_API_PARAM_ERROR;
        } else if (tagStorageSettings.getMaxTagIDLength() <= 0) {
            results = RFIDResults.RFID_API_PARAM_ERROR;
        } else {
            rfidGlobalData.SetTagStorageSettings(tagStorageSettings);
            // Besides the global copy, the discard-on-stop flag and max tag count are pushed into
            // ngeApi and its inventory operation.
            ngeApi.setIsTagsOnInventoryStopDiscarded(tagStorageSettings.isTagsOnInventoryStopDiscarded());
            ngeApi.getInventoryOperation().SetTagStorageSettings(tagStorageSettings.getMaxTagCount(), tagStorageSettings.isTagsOnInventoryStopDiscarded());
        }

        return results;
    }

    /**
     * Stopping an access sequence is the same as stopping the inventory, and this returns whatever
     * StopInventory returns.
     */
    public RFIDResults RFID_StopAccessSequence() {
        return StopInventory();
    }

    public RFIDResults RFID_StopNXPBrandCheck() {
        // Always returns success, whatever StopInventory returns.
        RFIDResults result = RFIDResults.RFID_API_SUCCESS;
        StopInventory();
        ngeApi.DisableSelectParams();
        // Clearing this flag makes the next Read configure select filters again, because Read
        // skips ConfigSelectFilters while the flag is set.
        rfidGlobalData.IsBrandIDCheckEnable = false;
        return result;
    }

    public RFIDResults Read(TagAccess.ReadAccessParams m_ReadAccessParams, AccessFilter accessFilter, AntennaInfo antennaInfo, TriggerInfo triggerInfo,
                               TagData tagData) {
        RFIDResults result = RFIDResults.RFID_API_SUCCESS;
        // Access is refused while an inventory is running, before any parameter is touched.
        if (ngeApi.getInventoryOperation().isInventoryOperation()) {
            LOGGER.log(Level.INFO, "Faild to start Access Operation. Inventory is in progress.");
            result = RFIDResults.RFID_INVENTORY_IN_PROGRESS;
            return result;
        }
        // set read count if is not set
        if (m_ReadAccessParams.getCount() == 0 && m_ReadAccessParams.getMemoryBank().ordinal == 0)
            m_ReadAccessParams.setCount(4);
        else if (m_ReadAccessParams.getCount() == 0 && m_ReadAccessParams.getMemoryBank().ordinal == 1)
            m_ReadAccessParams.setCount(8);
        else if (m_ReadAccessParams.getCount() == 0 && m_ReadAccessParams.getMemoryBank().ordinal == 2)
            m_ReadAccessParams.setCount(6);
        else if (m_ReadAccessParams.getCount() == 0 && m_ReadAccessParams.getMemoryBank().ordinal == 3)
            m_ReadAccessParams.setCount(32);

        // The fresh ReadAccessParams is replaced at once by the caller's object, so
        // currentAccessOpInfo refers to the caller's instance, including any default count set
        // above.
        TagAccess tagAccess = new TagAccess();
        rfidGlobalData.currentAccessOpInfo.m_ReadAccessParams = tagAccess.new ReadAccessParams();
        rfidGlobalData.currentAccessOpInfo.m_ReadAccessParams = m_ReadAccessParams;

        //Invocation of Access operation
        BitSet accessOPSequence = new BitSet(64);
        // Stays 0 (no access criteria) unless an accessFilter is given.
        int accessCriteria = 0;
        boolean stopOnFailure = false;
        // The next free bit in accessOPSequence. With a password the password operation takes bit
        // 0 and the read takes bit 1, so opIndex reaches 2. Without one the read takes bit 0 and
        // opIndex reaches 1. This value goes to UpdateAntennaConfig.
        int opIndex = 0;

        // Access Filter
        if (accessFilter != null) {
            accessCriteria = ConfigureAccessCriteria(accessFilter);
        }

        //Access Password
        if (m_ReadAccessParams.getAccessPassword() != 0) {
            result = ConfigureAccessPasswordParams(m_ReadAccessParams.getAccessPassword());
            if (RFIDResults.RFID_API_SUCCESS != result) {
                return result;
            }

            accessOPSequence.set(opIndex, true);
            ++opIndex;
            // stopOnFailure is true only when a password operation comes before the read, and it
            // is handed to the read configuration.
            stopOnFailure = true;
        }

        // The final argument is 0 here and 1 in ReadWait.
        result = ConfigureReadAccessParams(m_ReadAccessParams, stopOnFailure, accessCriteria, (short) 0);
        if (RFIDResults.RFID_API_SUCCESS != result) {
            return result;
        }

        accessOPSequence.set(opIndex, true);
        ++opIndex;

        ngeApi.DisableOlios();
        if (null != antennaInfo) {
            // The select parameter index starts at 1 and is carried from one antenna to the next
            // through ngeAdapter_ConfigSelectFilters_filterParamIndex.
            int paramIndex = 1;
            for (short antennaID : antennaInfo.getAntennaID()) {
                new Antennas(0, rfidGlobalData.readerCapabilities.m_nNumAntennaSupported);
                Antennas.SingulationControl singulationControl = new Antennas.SingulationControl();

                // Each antenna's lookup replaces result, so the value left after the loop comes
                // from the last antenna.
                result = rfidGlobalData.getSingulationControl(antennaID, singulationControl);

                // Stays 1 when brand-ID check is enabled, since select filter configuration is
                // skipped then.
                int selectOpIndex = 1;
                if (!rfidGlobalData.IsBrandIDCheckEnable) {
                    selectOpIndex = ConfigSelectFilters(antennaID, paramIndex, singulationControl);
                    paramIndex = ngeAdapter_ConfigSelectFilters_filterParamIndex;
                    singulationControl = ngeAdapter_ConfigSelectFilters_singulationControl;
                }

                short invParamID = UpdateConfigQueryParams(antennaID, singulationControl);
                // The last argument is the number of listed antennas. The all-antennas loop below
                // passes 0.
                UpdateAntennaConfig(antennaID, invParamID, singulationControl.Action.getInventoryState(), selectOpIndex, opIndex, antennaInfo.getAntennaID().length);
            }
        } else {
            int paramIndex = 1;  //parameter index from Select Params
            // With no antennaInfo, every antenna from 1 to getNumAntennaSupported is configured in
            // the same way.
            for (short antennaNum = 1; antennaNum <= rfidGlobalData.readerCapabilities.getNumAntennaSupported(); antennaNum++) {
                int selectOpIndex = 1;   //entry index in the select operation

                new Antennas(0, rfidGlobalData.readerCapabilities.m_nNumAntennaSupported);
                Antennas.SingulationControl singulationControl = new Antennas.SingulationControl();
                result = rfidGlobalData.getSingulationControl(antennaNum, singulationControl);

                if (!rfidGlobalData.IsBrandIDCheckEnable) {
                    // Select, if has been specified
                    selectOpIndex = ConfigSelectFilters(antennaNum, paramIndex, singulationControl);
                    paramIndex = ngeAdapter_ConfigSelectFilters_filterParamIndex;
                    singulationControl = ngeAdapter_ConfigSelectFilters_singulationControl;
                }
                short invParamID = UpdateConfigQueryParams(antennaNum, singulationControl);

                // Update radio module about report trigger, start of sequence, interested antennas, inventory params
                UpdateAntennaConfig(antennaNum, invParamID, singulationControl.Action.getInventoryState(), selectOpIndex, opIndex, 0);
            }
        }

        //Enable packets for Access
        EnablePacketTypeForAccess();

        // Clearing Access Request Flts
        resetAccessRequestFilters();

        // Start and Stop Trigger
        TriggerInfo triggerInfoObj = null;
        // These defaults become the periodic start period and the stop duration in milliseconds,
        // unless a matching profile overrides them.
        int loopCount = 600;
        int rfBurstInt = 150;

        String mandatoryExcel = API3TransportWrapper.getServiceConfig(String.valueOf(8));

        // Only the exact value "MANDATORY" in service config entry 8 selects the periodic path.
        // Any other value, or null, takes the trigger path in the else branch.
        if (mandatoryExcel != null && mandatoryExcel.equals("MANDATORY")) {
            String mandatoryProfile = API3TransportWrapper.getServiceConfig(String.valueOf(20));
            String profileName = API3TransportWrapper.getServiceConfig(String.valueOf(21));

            try {
                if (mandatoryProfile != null && profileName != null) {
                    JSONArray profList = new JSONArray(mandatoryProfile);
                    for (int i = 0; i < profList.length(); i++) {
                        JSONObject jsonObject = profList.getJSONObject(i);
                        // When several profiles have the same name, the last match wins. For
                        // example, a match with loop 300 and rf_burst 100 gives a 300 period and a
                        // 100 ms stop duration.
                        if (jsonObject.getString("profile_name").equals(profileName)) {
                            loopCount = jsonObject.getInt("loop");
                            rfBurstInt = jsonObject.getInt("rf_burst");
                        }
                    }
                }
            } catch (JSONException e) {
                // On a parse error, the defaults, or values already read from a matching profile,
                // stay in use.
                LOGGER.log(Level.WARNING, "Failed to parse RFID profiles configuration", e);
            }


            // This branch builds its own trigger and stores it as the global trigger info, so the
            // caller's triggerInfo is not used here.
            triggerInfoObj = new TriggerInfo();
            triggerInfoObj.StartTrigger = new StartTrigger();
            triggerInfoObj.StopTrigger = new StopTrigger();
            triggerInfoObj.StartTrigger.setTriggerType(START_TRIGGER_TYPE.START_TRIGGER_TYPE_SMART_PERIODIC_INVENTORY);
            triggerInfoObj.StartTrigger.Periodic.setPeriod(loopCount);
            triggerInfoObj.StopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_DURATION);
            triggerInfoObj.StopTrigger.setDurationMilliSeconds(rfBurstInt);
            rfidGlobalData.setTriggerInfo(triggerInfoObj);
            UpdateReportTrigger(rfidGlobalData.getTriggerInfo().ReportTriggers);
            UpdateRadioStopTrigger(rfidGlobalData.getTriggerInfo().StopTrigger);
            ngeApi.getInventoryOperation().setIsAccessOperation(true);
            ngeApi.getInventoryOperation().setUniqueTagReportEnabled(uniqueTagReport);
            ngeApi.getInventoryOperation().initializeUniqueTags();
            ngeApi.getInventoryOperation().setAccessOperationType(1);
            ngeApi.getInventoryOperation().setSelectedMemoryBankAccessOperation(m_ReadAccessParams.getMemoryBank().getValue());
            ngeApi.getInventoryOperation().MemoryBankOffSet = m_ReadAccessParams.getByteOffset();
            ngeApi.setInventoryStatus(true);
            // Inventory status and the access flags are set before this reader action and before
            // the periodic thread starts.
            API3TransportWrapper.performReaderAction(5);

            // The thread starts only if result is still success, which here holds the last
            // per-antenna singulation lookup.
            if (result == RFIDResults.RFID_API_SUCCESS) {
                try {
                    StartPeriodicInvThread(true, null, triggerInfoObj, antennaInfo);
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Error in StartPeriodicInvThread " + e.getMessage());
                    // Any exception from starting the thread becomes RFID_API_UNKNOWN_ERROR rather
                    // than propagating.
                    result = RFIDResults.RFID_API_UNKNOWN_ERROR;
                }
            }
        } else {
            // The report and stop triggers are taken from the global trigger info, not from the
            // caller's object, which is only passed to Start. The second assignment overwrites the
            // result of the first.
            if (triggerInfo != null || rfidGlobalData.getTriggerInfo().StopTrigger.getTriggerType() == STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_HANDHELD_WITH_TIMEOUT) {
                triggerInfoObj = triggerInfo;
                result = UpdateReportTrigger(rfidGlobalData.getTriggerInfo().ReportTriggers);
                result = UpdateRadioStopTrigger(rfidGlobalData.getTriggerInfo().StopTrigger);
            } else {

                // With no caller trigger and no handheld-with-timeout stop trigger, the read uses
                // an immediate stop trigger.
                triggerInfoObj = new TriggerInfo();
                triggerInfoObj.StopTrigger = new StopTrigger();
                triggerInfoObj.StopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_IMMEDIATE);
                result = UpdateRadioStopTrigger(triggerInfoObj.StopTrigger);
            }
            ngeApi.getInventoryOperation().setIsAccessOperation(true);
            ngeApi.getInventoryOperation().setUniqueTagReportEnabled(uniqueTagReport);
            ngeApi.getInventoryOperation().initializeUniqueTags();
            ngeApi.getInventoryOperation().setAccessOperationType(1);
            ngeApi.getInventoryOperation().setSelectedMemoryBankAccessOperation(m_ReadAccessParams.getMemoryBank().getValue());
            ngeApi.getInventoryOperation().MemoryBankOffSet = m_ReadAccessParams.getByteOffset();
            ngeApi.setInventoryStatus(true);
            API3TransportWrapper.performReaderAction(5);
            // Start Access Op
            result = Start(triggerInfoObj);
        }
        // The access flag is cleared after Start or the thread launch returns, whatever the
        // result.
        ngeApi.getInventoryOperation().IsAccessOperation = false;
        return result;
    }


    /**
     * Reads one tag and waits for its data. A null TagID, or one with an even character count,
     * passes the first check. Null read params are rejected. Both rejections are reported only
     * through the result code, because the exceptions are caught locally. On success the reported
     * fields are copied into the caller's tagData.
     */
    public RFIDResults ReadWait(String TagID, TagAccess.ReadAccessParams m_ReadAccessParams, AntennaInfo antennaInfo, TriggerInfo triggerInfo,
                                   TagData tagData, boolean use_single_pre_filter, boolean use_access_pre_filter, long timeout) {
        RFIDResults result = RFIDResults.RFID_API_SUCCESS;

        if (ngeApi.getInventoryOperation().isInventoryOperation()) {
            LOGGER.log(Level.INFO, "Failed to start ReadWait Operation. Inventory is in progress.");
            result = RFIDResults.RFID_INVENTORY_IN_PROGRESS;
            return result;
        }
        if (IsNullOrEmpty(TagID) == false && TagID.length() % 2 != 0) {
            result = RFIDResults.RFID_API_PARAM_ERROR;
            try {
                // Thrown and caught at once, so callers see only RFID_API_PARAM_ERROR and never
                // the exception.
                throw new InvalidUsageException("ReadWait - tagID is Invalid"," ERROR_PARAMETER_LENGTH_INVALID");
            } catch (InvalidUsageException e) {
                // the error is reported through the result code
            }
        } else if (null != m_ReadAccessParams) {
            TagAccess tagAccess = new TagAccess();
            rfidGlobalData.currentAccessOpInfo.m_ReadAccessParams = tagAccess.new ReadAccessParams();
            rfidGlobalData.currentAccessOpInfo.m_ReadAccessParams =  m_ReadAccessParams;
            ngeApi.DisableOlios();
            // Prefilter and antenna settings are applied before the access sequence is built.
            ConfigurePrefilter_AntennaSettings(antennaInfo, 1, 0);

        /**
         Start the access sequences
         **/
            //Invocation of Access operation
            BitSet accessOPSequence = new BitSet(64);
            int accessCriteria = 0;
            boolean stopOnFailure = false;
            int opIndex = 0;

            // Access Filter
            accessCriteria = ConfigureAccessCriteria(TagID);

            //Access Password
            if (m_ReadAccessParams.getAccessPassword() != 0) {
                result = ConfigureAccessPasswordParams(m_ReadAccessParams.getAccessPassword());
                if (RFIDResults.RFID_API_SUCCESS != result) {
                    // Returning here skips the closing setInventoryStatus(false) and reader action
                    // 6, which runs before inventory status has been set to true.
                    return result;
                }

                accessOPSequence.set(opIndex, true);
                ++opIndex;
                stopOnFailure = true;
            }

            // Here the access criteria come from TagID rather than from an AccessFilter.
            result = ConfigureReadAccessParams(m_ReadAccessParams, stopOnFailure, accessCriteria, (short) 1);
            if (RFIDResults.RFID_API_SUCCESS != result) {
                return result;
            }

            accessOPSequence.set(opIndex, true);
            ++opIndex;
            // Stays 0 unless use_single_pre_filter asks for a select filter on TagID.
            int selectOpIndex = 0;
            // Select, if has been specified
            if (use_single_pre_filter) {
                selectOpIndex = ConfigureSelectFilters(TagID);
            }
            // Update Antenna Config for Access Packet Events
            if (null != antennaInfo) {
                for (short antennaID : antennaInfo.getAntennaID()) {
                    // Update radio module about report trigger, start of sequence, interested antennas, inventory params
                    short selectID = 0;
                    // Select, if has been specified
                    if (use_single_pre_filter) {
                        selectID = ConfigureInventoryParams(antennaID, (byte) 1);
                    }

                    // The access sequence bits set above (the password op if any, then the read)
                    // go to each antenna as one mask. Each call overwrites result.
                    result = UpdateAntennaConfigForAccessEvents(antennaID, selectID, selectOpIndex, BitMaskArrayToULong(accessOPSequence));
                }
            } else {
                short selectID = 0;
                for (short antennaNum = 1; antennaNum <= rfidGlobalData.readerCapabilities.getNumAntennaSupported(); antennaNum++) {
                    // Select, if has been specified
                    if (use_single_pre_filter) {
                        selectID = ConfigureInventoryParams(antennaNum, (byte) 1);
                    }
                    // Update radio module about report trigger, start of sequence, interested antennas, inventory params
                    result = UpdateAntennaConfigForAccessEvents(antennaNum, selectID, selectOpIndex, BitMaskArrayToULong(accessOPSequence));
                }
            }

            //Enable packets for Access
            result = EnablePacketTypeForAccess();

        /**
         End of Build the access operation sequences
         **/
            //Set Trigger info for ReadWait
            TriggerInfo triggerInfoObj = new TriggerInfo();
            triggerInfoObj.StopTrigger = new StopTrigger();
            // Stops after one tag observation or a timeout of 500, whichever comes first.
            triggerInfoObj.StopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_TAG_OBSERVATION_WITH_TIMEOUT);
            triggerInfoObj.StopTrigger.TagObservation.setN((short) 1);
            triggerInfoObj.StopTrigger.TagObservation.setTimeout(500);

            if (triggerInfoObj.StopTrigger != null) {
                result = UpdateRadioStopTrigger(triggerInfoObj.StopTrigger);
            }
            ngeApi.getInventoryOperation().IsAccessOperation = true;
            ngeApi.getInventoryOperation().AccessOperationType = 1;
            ngeApi.getInventoryOperation().setSelectedMemoryBankAccessOperation(m_ReadAccessParams.getMemoryBank().getValue());
            // Unlike Read, which uses getByteOffset, this uses getOffset times 2: an offset of 3
            // gives 6.
            ngeApi.getInventoryOperation().MemoryBankOffSet = m_ReadAccessParams.getOffset() * 2;
            // Access info is cleared before Start, before GetAccessInfoTagData reads it below.
            ngeApi.getInventoryOperation().clearAccessInfo();
            ngeApi.setInventoryStatus(true);
            API3TransportWrapper.performReaderAction(5);
            // Start ReadWait
            result = Start(triggerInfoObj);
            // A failed Start clears the access flag, and the wait below is skipped so Start's
            // result is returned.
            if (result != RFIDResults.RFID_API_SUCCESS) {
                ngeApi.getInventoryOperation().IsAccessOperation = false;
            }
            // Get TagData
            TagData numTagData = new TagData();
            if (result == RFIDResults.RFID_API_SUCCESS)
                result = GetAccessInfoTagData(TagID, numTagData, timeout);

            LOGGER.log(Level.INFO, "received get data");
            if (result == RFIDResults.RFID_API_SUCCESS) {
                // A result counts only if the reported tag ID begins with TagID, ignoring case,
                // and the status is ACCESS_SUCCESS. For example, "e200" matches "E2001234".
                // Otherwise the code comes from the reported operation status.
                if (numTagData.getTagID() == null || (TagID != null && !numTagData.getTagID().toUpperCase().startsWith(TagID.toUpperCase())) || numTagData.m_eOpStatus != ACCESS_OPERATION_STATUS.ACCESS_SUCCESS) {
                    result =GetRFIDErrorFromAcessResult(numTagData.m_eOpStatus);
                } else {
                    tagData.m_sTagID = numTagData.getTagID();
                    tagData.m_AntennaID = numTagData.getAntennaID();
                    tagData.m_CRC = numTagData.getCRC();
                    tagData.m_ChannelIndex = numTagData.getChannelIndex();
                    // The memory bank comes from the request, not from the reported tag data.
                    tagData.m_eMemoryBank = m_ReadAccessParams.getMemoryBank();
                    tagData.m_eOpCode = numTagData.getOpCode();
                    tagData.m_eOpStatus = numTagData.m_eOpStatus;
                    tagData.m_MemoryBankData = numTagData.getMemoryBankData();
                }
            }
        } else {
            result = RFIDResults.RFID_API_PARAM_ERROR;
            try {
                throw new InvalidUsageException("ReadWait - readAccessParams", "ERROR_PARAMETER_NULL");
            } catch (InvalidUsageException e) {
                // the error is reported through the result code
            }
        }

        // Runs after both rejection branches and after a completed read, but not after the early
        // returns above.
        ngeApi.setInventoryStatus(false);
        API3TransportWrapper.performReaderAction(6);
        return result;
    }

    /**
     * Runs reader action 0, waits 2 s, then runs action 1. The device is then detached and
     * reattached under a name picked by firmware version: "HF" is checked before "GE", and other
     * versions skip this step. An interrupt during any sleep returns RFID_API_UNKNOWN_ERROR at
     * that point, so an interrupt during the second sleep returns after the detach without the
     * attach.
     */
    public RFIDResults Reset() {
        RFIDResults result;
        result = RFIDResults.RFID_API_SUCCESS;
        try {
            Log.d("ngeAdapter", "Reader Reset started");
            API3TransportWrapper.performReaderAction(0);
            Thread.sleep(2000);
            API3TransportWrapper.performReaderAction(1);
            Log.d("ngeAdapter", "Reader Reset ended");
            if (rfidGlobalData.readerCapabilities.getFirwareVersion().contains("HF")) {
                mReaders.NGEDeviceDeAttached("RE40");
                Thread.sleep(2000);
                mReaders.NGEDeviceAttached("RE40");
            } else if (rfidGlobalData.readerCapabilities.getFirwareVersion().contains("GE")) {
                mReaders.NGEDeviceDeAttached("FXP20_RE40");
                Thread.sleep(2000);
                mReaders.NGEDeviceAttached("FXP20_RE40");
            }
            return result;
        }
        catch(InterruptedException e)
        {
            return RFIDResults.RFID_API_UNKNOWN_ERROR;
        }

    }
}
