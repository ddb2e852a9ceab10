/*
 * Turns data from an NGEApi connection into the reader-capability and region tables kept in
 * RfidGlobalData, and runs single quick-tag read access operations. PostConnectInitialize
 * registers this object as a listener on three NGEApi event sources and resets a static
 * registration list. It then lists supported regions, fetches capabilities and loads the region
 * config. PopulateRegionSettingsFromNGE fills the adapter's channel, hopping, power and frequency
 * fields from the active region, and PopulateReaderCapabilityTables copies those fields into
 * readerCapabilities, so the fields must be set first. QTReadEvent and QTReadWait build a command
 * bitmask, configure each antenna and a stop trigger, then start an access operation of type 65.
 */
package com.zebra.rfid.api3;
import com.zebra.rfid.api3.common.UserNVM;
import com.zebra.rfid.api3.eventHandling.EventListener;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.logging.Level;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives events from the NGEApi, inventory-operation and firmware-update sources once
 * PostConnectInitialize has registered it.
 */
public class NGEAdapter implements EventListener
{
    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("NGEAdapter");
    /**
     * Static, so it is shared by every adapter; PostConnectInitialize replaces it with one entry
     * per NGE_EVENT_TYPE, each marked unregistered.
     */
    private static List<EventRegistration> eventRegistrationStatus = new ArrayList<>();
    private NGEApi ngeApi;
    public RfidGlobalData rfidGlobalData;
    private boolean shouldResetGlobalDataTable;
    /**
     * Dereferenced without a null check by both populate methods, so it must be assigned before
     * either runs.
     */
    public FrequencyHopInfoT freqHopInfo;
    public DutyCycle dutyCycle;


    int numRfModesSupported;
    /**
     * May be null; PopulateRegionSettingsFromNGE replaces it with a new object only when hopping
     * is off.
     */
    public fixedFreqInfoT fixedFreqInfo;
    /**
     * PopulateReaderCapabilityTables reads the first powerTableLength entries, so the list must
     * hold at least that many.
     */
    List<Integer> powerTableValue;
    short powerTableLength;
    int numberOfChannels;
    boolean isHoppingEnabled;
    public short powerDefault;
    short uPowerMaxRegulatory;
    short uMACRegulatoryId;
    /**
     * PopulateReaderCapabilityTables reads the first numRfModesSupported entries of this list.
     */
    List<UhfC1G2RfModeEntryT>rfModeData;
    /**
     * Rebuilt as a new list on each region refresh, and handed by reference to the hop table or to
     * the fixed-frequency list.
     */
    ArrayList<Integer> frequenciesOfChannels;
    int communicationStandard;


    public RFIDResults PopulateReaderCapabilityTables()
    {
        LOGGER.log(Level.INFO, "PopulateReaderCapabilityTables");
        RFIDResults rfidResults = RFIDResults.RFID_API_SUCCESS;
        short uTransmitLevelCount = powerTableLength;

        // A zero or negative length leaves any earlier transmit-power array in place. For example,
        // a length of 3 with values a, b, c gives a three-element array {a, b, c}.
        if (uTransmitLevelCount > 0)
        {
            rfidGlobalData.readerCapabilities.m_TransmitPowerLevelValues = new int[uTransmitLevelCount];
            for (int i = 0; i < powerTableLength; ++i)
            {
                rfidGlobalData.readerCapabilities.m_TransmitPowerLevelValues[i] = powerTableValue.get(i).intValue();
            }
        }

        // Cleared so that repeated calls do not pile up tables; each call adds exactly one table
        // at the end of the loop.
        rfidGlobalData.readerCapabilities.RFModes.m_RFModeTables.clear();
        int uRFModeTableCount = numRfModesSupported;
        RFModeTable RfModeTable = new RFModeTable();
        // With zero modes the loop never runs, so the table is added with a null entry list.
        if (uRFModeTableCount == 0)
        {
            RfModeTable.m_RFModeTableEntries = null;
        }
        RfModeTable.protocolID = EAirProtocols.AirProtocols_EPCGlobalClass1Gen2.getCode();
        for (int i = 0; i < uRFModeTableCount; ++i)
        {
            RFModeTableEntry RfModeTableEntry = new RFModeTableEntry();
            RfModeTableEntry.modeIdentifer = rfModeData.get(i).modeId;
            // Modulation codes outside 0 to 3 leave the entry's modulation unassigned by this
            // method. The same holds for divide-ratio codes other than 0 and 1 and forward-link
            // codes outside 0 to 2.
            switch (rfModeData.get(i).m)
            {
                case 0:
                    RfModeTableEntry.modulation = MODULATION.MV_FM0;
                    break;
                case 1:
                    RfModeTableEntry.modulation = MODULATION.MV_2;
                    break;
                case 2:
                    RfModeTableEntry.modulation = MODULATION.MV_4;
                    break;
                case 3:
                    RfModeTableEntry.modulation = MODULATION.MV_8;
                    break;
            }
            switch (rfModeData.get(i).drValue)
            {
                case 0:
                    RfModeTableEntry.divideRatio = DIVIDE_RATIO.DR_8;
                    break;
                case 1:
                    RfModeTableEntry.divideRatio = DIVIDE_RATIO.DR_64_3;
                    break;
            }
            switch (rfModeData.get(i).flm)
            {
                case 0:
                    RfModeTableEntry.forwardLinkModulationType = FORWARD_LINK_MODULATION.FORWARD_LINK_MODULATION_PR_ASK;
                    break;
                case 1:
                    RfModeTableEntry.forwardLinkModulationType = FORWARD_LINK_MODULATION.FORWARD_LINK_MODULATION_SSB_ASK;
                    break;
                case 2:
                    RfModeTableEntry.forwardLinkModulationType = FORWARD_LINK_MODULATION.FORWARD_LINK_MODULATION_DSB_ASK;
                    break;
            }
            RfModeTableEntry.pieValue = rfModeData.get(i).pie;
            RfModeTableEntry.minTariValue = rfModeData.get(i).minTari;
            RfModeTableEntry.maxTariValue = rfModeData.get(i).maxTari;
            RfModeTableEntry.stepTariValue = rfModeData.get(i).stepTari;
            RfModeTableEntry.bdrValue = rfModeData.get(i).bdr;
            // Only the value 1 counts as conformant; 0, 2 or any other value gives false.
            if (rfModeData.get(i).epcHagConf == 1) {
                RfModeTableEntry.epcHAGTCConformance = true;
            } else {
                RfModeTableEntry.epcHAGTCConformance = false;
            }
            // The spectral mask comes from the mode's mod code through the SPECTRAL_MASK_INDICATOR
            // lookup.
            RfModeTableEntry.spectralMaskIndicator = SPECTRAL_MASK_INDICATOR.GetSpectralMaskIndicatorValue(rfModeData.get(i).mod);
            RfModeTable.m_RFModeTableEntries.add(RfModeTableEntry);
        }

        rfidGlobalData.readerCapabilities.RFModes.m_RFModeTables.add(RfModeTable);
        if (fixedFreqInfo != null)
        {
            // The copied array takes its length from pFreqList, not from numFreq. With hopping
            // off, numFreq is set to 1 while the list holds every channel, so four channels give a
            // four-element array.
            if(fixedFreqInfo.numFreq > 0)
            {
                rfidGlobalData.readerCapabilities.m_FixedFreqValues = new int[fixedFreqInfo.numFreq];
                int[] intArray = new int[fixedFreqInfo.pFreqList.size()];
                for (int index = 0; index < fixedFreqInfo.pFreqList.size(); index++) {
                    intArray[index] = fixedFreqInfo.pFreqList.get(index);
                }
                rfidGlobalData.readerCapabilities.m_FixedFreqValues = intArray;
            }
        }

        // Receive sensitivity is always reported as a single value of 0.
        rfidGlobalData.readerCapabilities.m_ReceiveSensitivityValues = new int[1];
        rfidGlobalData.readerCapabilities.m_ReceiveSensitivityValues[0]= 0;

        // When hopping is off, the list stays empty after this clear, and only the fixed-frequency
        // values describe the channels.
        rfidGlobalData.readerCapabilities.FrequencyHopInfo.m_FrepuencyHopTables.clear();
        short uFrequencyHopTableCount = freqHopInfo.
                numTables;
        rfidGlobalData.readerCapabilities.m_bIsHoppingEnabled = isHoppingEnabled;

        if (isHoppingEnabled && rfidGlobalData.readerCapabilities.FrequencyHopInfo.Length() == 0) // Dont re-Use Hoppink id
        {
            for (int i = 0; i < uFrequencyHopTableCount; ++i)
            {
                FrequencyHopTable FrequencyHopTable = new FrequencyHopTable();
                // The table ID is narrowed to short.
                FrequencyHopTable.hopTableID = (short) freqHopInfo.pFreqTables.get(i).hopTableID;

                // A table with no frequencies is still added, but without a values array.
                if (freqHopInfo.pFreqTables.get(i).numFreq > 0)
                {
                    int[] intArray = new int[freqHopInfo.pFreqTables.get(i).freqList.size()];
                    for (int index = 0; index < freqHopInfo.pFreqTables.get(i).freqList.size(); index++) {
                        intArray[index] = freqHopInfo.pFreqTables.get(i).freqList.get(index);
                    }
                    FrequencyHopTable.m_FrequencyHopValues = intArray;
                }
                rfidGlobalData.readerCapabilities.FrequencyHopInfo.m_FrepuencyHopTables.add(FrequencyHopTable);
            }

        }

        // Duty-cycle values are filled only when none exist, so later calls keep the first set.
        // Each value goes Short to int to short unchanged; for example, list [100, 50] becomes
        // {100, 50}.
        if (rfidGlobalData.readerCapabilities.m_DutyCycleValues == null || rfidGlobalData.readerCapabilities.m_DutyCycleValues.length == 0) {
            rfidGlobalData.readerCapabilities.m_DutyCycleValues = new short[dutyCycle.numValues];
            Integer[] intArray = new Integer[dutyCycle.DutyCycleValueList.size()];
            for (int index = 0; index < dutyCycle.DutyCycleValueList.size(); index++) {
                intArray[index] = (int) dutyCycle.DutyCycleValueList.get(index).shortValue();
            }

            short[] shortArray = new short[intArray.length];
            for (int i = 0; i < intArray.length; i++) {
                shortArray[i] = intArray[i].shortValue();
            }
            rfidGlobalData.readerCapabilities.m_DutyCycleValues = shortArray;
        }

        return rfidResults;
    }


    /**
     * Refreshes the active region through RFID_GetActiveRegionInfoNew and then derives the
     * communication standard, channel frequencies, power limits, and either the hop table or the
     * fixed-frequency list.
     */
    public void PopulateRegionSettingsFromNGE()
    {
        LOGGER.log(Level.INFO, "PopulateRegionSettingsFromNGE");

        RFID_GetActiveRegionInfoNew();
        uMACRegulatoryId = 0;
        // Regulatory codes 1, 2 and 3 map to their standards; every other code falls to
        // UNSPECIFIED.
        switch (rfidGlobalData.activeRegionInfo.m_RegulatoryCode)
        {
            default:
                communicationStandard = COMMUNICATION_STANDARD.UNSPECIFIED.getValue();
                break;
            case 1:
                communicationStandard = COMMUNICATION_STANDARD.US_FCC_PART_15.getValue();
                break;
            case 2:
                communicationStandard= COMMUNICATION_STANDARD.ETSI_302_208.getValue();
                break;
            case 3:
                communicationStandard= COMMUNICATION_STANDARD.JAPAN_ARIB_STD_T89.getValue();
                break;
        }

        numberOfChannels = rfidGlobalData.activeRegionInfo.m_NoOfChannels;
        isHoppingEnabled = rfidGlobalData.getActiveRegionInfo().m_bIsHoppingOn;
        // With hopping off, every supported channel frequency is kept in order. With hopping on,
        // only the channels named in the 1-based index list are kept, so indices [1, 3] over
        // supported [f1, f2, f3] give [f1, f3]. An index of 0 or past the array end throws
        // ArrayIndexOutOfBoundsException.
        if (!rfidGlobalData.activeRegionInfo.m_bIsHoppingOn) {
            frequenciesOfChannels = new ArrayList();
            for (int index = 0; index < rfidGlobalData.activeRegionInfo.m_SupportedChannels.length; index++) {
                frequenciesOfChannels.add(Integer.valueOf(rfidGlobalData.activeRegionInfo.m_SupportedChannels[index]));
            }

        } else {
            frequenciesOfChannels = new ArrayList();
            // channel indices are 1-based
            for (int index : rfidGlobalData.getActiveRegionInfo().m_ChanneIndexList) {
                frequenciesOfChannels.add(Integer.valueOf(rfidGlobalData.activeRegionInfo.m_SupportedChannels[index - 1]));
            }
        }

        // The region's maximum power sets both the default and the regulatory maximum, and both
        // are set before the power table is generated.
        powerDefault = rfidGlobalData.activeRegionInfo.m_MaxPower;
        uPowerMaxRegulatory = powerDefault;
        GenerateTransmitPowerTable();

        if (isHoppingEnabled) {
            // Always exactly one hop table, with ID 1. Its numFreq comes from the region channel
            // count, which can differ from the list size when an index list picks only some
            // channels.
            freqHopInfo.numTables = 1;
            freqHopInfo.pFreqTables = new ArrayList();
            for (int i = 0; i < freqHopInfo.numTables; i++) {
                FREQUENCY_HOP_TABLE freqHopTable = new FREQUENCY_HOP_TABLE();
                freqHopTable.hopTableID = 1;
                freqHopTable.numFreq = (short) numberOfChannels;
                freqHopTable.freqList = new ArrayList<Integer>();
                // The table refers to the same list object as frequenciesOfChannels, so the
                // freshly created list is discarded.
                freqHopTable.freqList = frequenciesOfChannels;
                freqHopInfo.pFreqTables.add(freqHopTable);
            }
        } else {
            // numFreq is fixed at 1 even though the list carries every supported channel; the
            // capability copy sizes its array from the list.
            fixedFreqInfo = new fixedFreqInfoT();
            fixedFreqInfo.numFreq = 1;
            fixedFreqInfo.pFreqList = new ArrayList<Integer>();
            fixedFreqInfo.pFreqList = frequenciesOfChannels;
        }

    }

    /**
     * Rebuilds the supported-region list. It reads the SKU from user NVM, then fetches regulatory
     * records by index, starting at 1, until the fetch returns null. Each record is parsed as JSON
     * and passed to getRegionInfoBasedOnSKU with region codes picked by SKU. The NVM read's status
     * is overwritten, so the method returns the status of the last region call, or the NVM status
     * if no record exists.
     */
    public RFIDResults PopulateSupportedRegionList() {
        RFIDResults result = RFIDResults.RFID_API_SUCCESS;
        rfidGlobalData.readerCapabilities.SupportedRegions = new SupportedRegions();
        rfidGlobalData.readerCapabilities.SupportedRegions.m_SupportedRegions = new ArrayList<RegionInfo>();
        UserNVM nvm = new UserNVM();
        result = GetUserNVM2(nvm);
        // The NVM value is narrowed to int before use as the SKU switch key.
        int skuId = (int) nvm.value;
        int index = 1;

        while (true) {
            String regulatoryJson = API3TransportWrapper.fetchRegulatoryRecord(index);
            if (null == regulatoryJson) {
                break;
            }
            try {
                JSONObject json = new org.json.JSONObject(regulatoryJson);

                // A known SKU selects one region code; for example, skuId 6 passes "JP". Any other
                // SKU passes nine codes in turn, and only the last call's status is kept.
                switch (skuId) {

                    case 1:
                        result = getRegionInfoBasedOnSKU(json, null, "US");
                        break;

                    case 2:
                        result = getRegionInfoBasedOnSKU(json, null, "RW");
                        break;

                    case 5:
                        result = getRegionInfoBasedOnSKU(json, null, "EA");
                        break;

                    case 6:
                        result = getRegionInfoBasedOnSKU(json, null, "JP");
                        break;

                    case 7:
                        result = getRegionInfoBasedOnSKU(json, null, "IN");
                        break;

                    case 8:
                        result = getRegionInfoBasedOnSKU(json, null, "IS");
                        break;

                    case 9:
                        result = getRegionInfoBasedOnSKU(json, null, "SL");
                        break;

                    case 10:
                        result = getRegionInfoBasedOnSKU(json, null, "TH");
                        break;

                    case 13:
                        result = getRegionInfoBasedOnSKU(json, null, "TN");
                        break;

                    default:
                        // unknown SKU: collect every region
                        result = getRegionInfoBasedOnSKU(json, null, "US");
                        result = getRegionInfoBasedOnSKU(json, null, "RW");
                        result = getRegionInfoBasedOnSKU(json, null, "EA");
                        result = getRegionInfoBasedOnSKU(json, null, "WR");
                        result = getRegionInfoBasedOnSKU(json, null, "JP");
                        result = getRegionInfoBasedOnSKU(json, null, "TH");
                        result = getRegionInfoBasedOnSKU(json, null, "SL");
                        result = getRegionInfoBasedOnSKU(json, null, "IL");
                        result = getRegionInfoBasedOnSKU(json, null, "IN");
                        break;
                }
                index++;
            } catch (JSONException e) {
                throw new RuntimeException(e);

            }

        }

        return result;
    }

    /**
     * Must run after the connection is up. It wires event listeners, rebuilds the static
     * registration list, and runs region and capability setup. Finally it calls
     * InitAllCapabilities or maps failures to a timeout.
     */
    public RFIDResults PostConnectInitialize()
    {
        LOGGER.log(Level.INFO, "post connect initialize");
        shouldResetGlobalDataTable = true;
        RFIDResults result = RFIDResults.RFID_API_SUCCESS;

        // Listening on all three sources lets one adapter receive general, inventory and
        // firmware-update events.
        ngeApi.events.addEventsListener(this);
        ngeApi.getInventoryOperation().events.addEventsListener(this);
        ngeApi.getFirmwareUpdate().events.addEventsListener(this);

        NGEAdapter.eventRegistrationStatus = new ArrayList<EventRegistration>();
        for (NGE_EVENT_TYPE et : NGE_EVENT_TYPE.values()) {
            EventRegistration er = new EventRegistration();
            er.setIsRegistered(false);
            er.setEVENT_TYPE(et);
            NGEAdapter.eventRegistrationStatus.add(er);
        }
        try {
            // An empty ActiveRegionInfo replaces any earlier one before the region list, board and
            // model type, capabilities and region config are loaded, in that order.
            this.rfidGlobalData.setActiveRegionInfo(new ActiveRegionInfo());

            PopulateSupportedRegionList();

            SetBoardAndModelType();
            GetCapabilitiesFromNge();
            updateReaderCapabilities();

            result = LoadRegionConfig();
            LOGGER.log(Level.INFO, "load region config - 1: " + result);
        } catch (Exception e) {
            result = RFIDResults.RFID_API_COMMAND_TIMEOUT;
            LOGGER.log(Level.WARNING, "PostConnectInitialize exception: " + e);
        }

        // With region info present, region-not-configured returns at once and skips
        // InitAllCapabilities. That info is set above, so the second branch sees
        // region-not-configured only if the info was later set to null.
        if (result != RFIDResults.RFID_API_SUCCESS && rfidGlobalData.activeRegionInfo != null
                && result == RFIDResults.RFID_READER_REGION_NOT_CONFIGURED) {
            return result;
        }
        // Success initialises all capabilities; any other failure besides region-not-configured is
        // turned into a command timeout.
        if (result == RFIDResults.RFID_API_SUCCESS || result == RFIDResults.RFID_READER_REGION_NOT_CONFIGURED) {
            LOGGER.log(Level.INFO, "load region config - 2: ");
            InitAllCapabilities(true);
        } else {
            result = RFIDResults.RFID_API_COMMAND_TIMEOUT;
        }

        return result;
    }

    public void PurgeQueue()
    {
        ngeApi.getInventoryOperation().PurgeQueue();
    }

    /**
     * Starts one QT read and returns once the start has been issued, without waiting for tag data.
     * Results arrive through the access operation that Start begins.
     */
    public RFIDResults QTReadEvent(Impinj.QTReadAccessParams readAccessParams, AccessFilter accessFilter, AntennaInfo antennaInfo)
    {
        RFIDResults result = RFIDResults.RFID_API_SUCCESS;

        byte offset = 0;
        // An access command cannot start while an inventory is running, so it returns
        // RFID_INVENTORY_IN_PROGRESS without touching the reader.
        if (ngeApi.getInventoryOperation().IsInventoryOperation) //Please stop inventory
        {
            result = RFIDResults.RFID_INVENTORY_IN_PROGRESS;
        } else if (null != readAccessParams) {
            TagAccess tagAccess = new TagAccess();

            // Command slots are marked in order. With a password, bit 0 is the password command
            // and bit 1 is the QT read. Without one, the QT read takes bit 0.
            BitSet RxBitMask = new BitSet(64);

            //Antenna Config.(Inventory Command)
            short antennaParamIndex = 0;
            //Criteria(select inventory command)
            int selectParamIndex = ConfigureAccessCriteria(accessFilter);

            //Access Password.(Variable config.)
            short bitPosition_AccessCmd = 0;
            // A password of 0 means no password command is configured.
            if (0 != readAccessParams.getAccessPassword()) {
                //Configure access password
                result = ConfigureAccessPasswordParams(readAccessParams.getAccessPassword());
                if (RFIDResults.RFID_API_SUCCESS != result) {
                    return result;
                }
                //update bitMask
                RxBitMask.set(0, true);
                bitPosition_AccessCmd = 1;
            }

            // The trailing argument is 0 here and 1 in QTReadWait; the select index comes from the
            // access filter.
            result = ConfigureQTReadAccessParams(readAccessParams, 0 != readAccessParams.getAccessPassword(), selectParamIndex, (short) 0);
            if (RFIDResults.RFID_API_SUCCESS != result) {
                return result;
            }
            //update bitMask
            RxBitMask.set(bitPosition_AccessCmd, true);

            // Configures only the listed antennas, or else every antenna from 1 to the supported
            // count, all with offset 0 and select index 0. A failed antenna status is returned at
            // once; otherwise the packet-type result replaces it.
            if (null != antennaInfo) {
                for (short antennaID : antennaInfo.getAntennaID()) {
                    //Update Antenna Config.
                    antennaParamIndex = ConfigureInventoryParams(antennaID, offset);
                    result = UpdateAntennaConfigForAccessEvents(antennaID, antennaParamIndex, 0, BitMaskArrayToULong(RxBitMask));
                    if (RFIDResults.RFID_API_SUCCESS != result) {
                        return result;
                    }
                }
            } else {
                for (short i = 1; i <= rfidGlobalData.readerCapabilities.getNumAntennaSupported(); i++) {
                    short antennaID = i;
                    //Update Antenna Config.
                    antennaParamIndex = ConfigureInventoryParams(antennaID, offset);
                    result = UpdateAntennaConfigForAccessEvents(antennaID, antennaParamIndex, 0, BitMaskArrayToULong(RxBitMask));
                    if (RFIDResults.RFID_API_SUCCESS != result) {
                        return result;
                    }
                }
            }
            //Enable packet type for access report.
            result = EnablePacketTypeForAccess();

            // Update and start trigger
            TriggerInfo triggerInfo = new TriggerInfo();
            //Update stop trigger
            triggerInfo.StopTrigger = new StopTrigger();
            // The stop trigger ends the operation after one attempt or its timeout.
            triggerInfo.StopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_N_ATTEMPTS_WITH_TIMEOUT);
            triggerInfo.StopTrigger.NumAttempts.setN((short) 1);
            if (null != triggerInfo.StopTrigger) {
                UpdateRadioStopTrigger(triggerInfo.StopTrigger);
            }

            // The inventory operation is marked as access type 65 before Start, and the flag is
            // cleared again if Start fails.
            ngeApi.getInventoryOperation().IsAccessOperation = true;
            ngeApi.getInventoryOperation().AccessOperationType = 65;
            result = Start(triggerInfo);
            if (result != RFIDResults.RFID_API_SUCCESS) {
                ngeApi.getInventoryOperation().IsAccessOperation = false;
            }
        } else {
            // A null parameter set gives RFID_API_PARAM_ERROR. The exception is caught locally, so
            // the caller sees only the return code.
            result = RFIDResults.RFID_API_PARAM_ERROR;
            try {
                throw new InvalidUsageException("QTReadEvent - readAccessParams", "ERROR_PARAMETER_NULL");
            } catch (InvalidUsageException e) {
            }
        }

        return result;
    }

    /**
     * Runs one QT read and waits for its result. It checks the tag ID, sets antennas and filters,
     * and starts with a stop trigger of one tag observation or a timeout. It then fetches the
     * access result and copies it into the caller's tagData when the tag ID matches and the
     * operation succeeded.
     */
    public RFIDResults QTReadWait(String tagID, Impinj.QTReadAccessParams readAccessParams, AntennaInfo antennaInfo, TagData tagData, boolean isFilterEnabled, boolean isEnablePerAntennaControl)
    {
        RFIDResults result = RFIDResults.RFID_API_SUCCESS;

        int selectParamIndex = 0;
        short antennaParamIndex = 0;

        if (ngeApi.getInventoryOperation().IsInventoryOperation) //Please stop inventory
        {
            result = RFIDResults.RFID_INVENTORY_IN_PROGRESS;
        } else if (!IsNullOrEmpty(tagID) && (tagID.length() % 2 != 0)) {
            result = RFIDResults.RFID_API_PARAM_ERROR;
            try {
                throw new InvalidUsageException("ReadWait - tagID is Invalid", " ERROR_PARAMETER_LENGTH_INVALID");
            } catch (InvalidUsageException e) {
            }
        } else if (null != readAccessParams) {
            TagAccess tagAccess = new TagAccess();
            // Olios are disabled and antenna prefilter settings are applied before any access
            // configuration is built.
            ngeApi.DisableOlios();
            ConfigurePrefilter_AntennaSettings(antennaInfo, (short) 1, 0);


            BitSet RxBitMask = new BitSet(64);

            //Criteria(select inventory command)
            selectParamIndex = ConfigureAccessCriteria(tagID);

            //Access Password.(Variable config.)
            short bitPosition_AccessCmd = 0;
            if (0 != readAccessParams.getAccessPassword()) {
                //Configure access password
                result = ConfigureAccessPasswordParams(readAccessParams.getAccessPassword());
                if (RFIDResults.RFID_API_SUCCESS != result) {
                    return result;
                }
                //update bitMask
                RxBitMask.set(0, true);
                bitPosition_AccessCmd = (short) 1;
            }


            result = ConfigureQTReadAccessParams(readAccessParams, 0 != readAccessParams.getAccessPassword(), selectParamIndex, (short) 1);
            if (RFIDResults.RFID_API_SUCCESS != result) {
                return result;
            }
            //update bitMask
            RxBitMask.set(bitPosition_AccessCmd, true);

            // With filtering on, select filters for tagID are configured and each antenna gets
            // inventory parameters at offset 1. With it off, both indexes stay 0.
            if (isFilterEnabled) {
                //Update Select filter bitmask
                selectParamIndex = ConfigureSelectFilters(tagID);
            } else {
                selectParamIndex = 0;
            }

            if (null != antennaInfo) {
                for (short antennaID : antennaInfo.getAntennaID()) {

                    if (isFilterEnabled) {
                        antennaParamIndex = ConfigureInventoryParams(antennaID, (byte) 1);
                    } else {
                        antennaParamIndex = 0;
                    }

                    //Update Antenna Config.
                    result = UpdateAntennaConfigForAccessEvents(antennaID, antennaParamIndex, selectParamIndex, BitMaskArrayToULong(RxBitMask));
                }
            } else {
                for (short i = 1; i <= rfidGlobalData.readerCapabilities.getNumAntennaSupported(); i++) {
                    short antennaID = i;
                    if (isFilterEnabled) {
                        antennaParamIndex = ConfigureInventoryParams(antennaID, (byte) 1);
                    } else {
                        antennaParamIndex = 0;
                    }

                    //Update Antenna Config.
                    result = UpdateAntennaConfigForAccessEvents(antennaID, antennaParamIndex, selectParamIndex, BitMaskArrayToULong(RxBitMask));
                }
            }

            //Enable packet type for access report.
            result = EnablePacketTypeForAccess();

            // Update and start trigger
            TriggerInfo triggerInfo = new TriggerInfo();
            //Update stop trigger
            triggerInfo.StopTrigger = new StopTrigger();
            // The operation stops once one tag is observed or after a timeout of 500.
            triggerInfo.StopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_TAG_OBSERVATION_WITH_TIMEOUT);
            triggerInfo.StopTrigger.TagObservation.setN((short) 1);
            triggerInfo.StopTrigger.TagObservation.setTimeout(500);
            if (null != triggerInfo.StopTrigger) {
                UpdateRadioStopTrigger(triggerInfo.StopTrigger);
            }

            ngeApi.getInventoryOperation().IsAccessOperation = true;
            ngeApi.getInventoryOperation().AccessOperationType = 65;
            result = Start(triggerInfo);
            if (result != RFIDResults.RFID_API_SUCCESS) {
                ngeApi.getInventoryOperation().IsAccessOperation = false;
            } else {
                TagData tag = new TagData();
                // A fresh TagData receives the access result; fields are copied into the caller's
                // object only on a match, so a failed or mismatched read leaves the caller's
                // object unchanged.
                result = GetAccessTagData(tagID, tag);
                if (result == RFIDResults.RFID_API_SUCCESS) {
                    // A tag with a different ID or a non-success status is not copied, and its
                    // status is turned into an RFID error code.
                    if ((null == tagID || tagID.equals(tag.getTagID())) && tag.m_eOpStatus == ACCESS_OPERATION_STATUS.ACCESS_SUCCESS) {
                        tagData.m_sTagID = tag.getTagID();
                        tagData.m_AntennaID = tag.getAntennaID();
                        tagData.m_CRC = tag.getCRC();
                        tagData.m_ChannelIndex = tag.getChannelIndex();
                        tagData.AccessOperationResult = new AccessOperationResult();
                        tagData.AccessOperationResult.ImpinjQTData = tag.AccessOperationResult.ImpinjQTData;
                        tagData.m_eOpCode = tag.getOpCode();
                        tagData.m_eOpStatus = tag.m_eOpStatus;
                        tagData.m_MemoryBankData = tag.getMemoryBankData();

                    } else {
                        result = GetRFIDErrorFromAcessResult(tag.m_eOpStatus);
                    }
                }
            }
        } else {
            // A null parameter set returns RFID_API_PARAM_ERROR; the exception never leaves the
            // method.
            result = RFIDResults.RFID_API_PARAM_ERROR;
            try {
                throw new InvalidUsageException("QTReadWait - readAccessParams", "ERROR_PARAMETER_NULL");
            } catch (InvalidUsageException e) {
            }

        }
        return result;
    }

}
