/*
 * Adapts reader-level RFID calls onto the lower-level NGEApi parameter interface, keeping shared
 * reader state in the RfidGlobalData instance. Capability setup fills per-antenna and per-GPI
 * lists in that global data, then pushes report packet-type enables to the device. Both
 * block-erase methods follow one sequence: refuse while an inventory runs, store the erase
 * parameters in the global access-op info, configure block size, optional password, erase
 * parameters and per-antenna access config, set a stop trigger, mark the inventory operation as
 * access type 7 and call Start. The waiting variant then reads back the tag result and clears the
 * inventory status at the end.
 */
package com.zebra.rfid.api3;
import com.zebra.rfid.api3.common.GpioDir;
import com.zebra.rfid.api3.eventHandling.EventListener;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.TreeMap;
import java.util.logging.Level;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NGEAdapter implements EventListener {
    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("NGEAdapter");
    /**
     * Upper bound for the per-antenna lists built in updateReaderCapabilities; while it is 0 those
     * loops add no entries.
     */
    short maxNumberofAntennas = 0;
    /**
     * Upper bound for the GPI ports added in updateReaderCapabilities, numbered from 1.
     */
    short maxNumberofGPI = 0;
    /**
     * Indexed by RF mode identifier minus one in getLPIndex, so entry 0 belongs to mode identifier
     * 1.
     */
    LINK_PROFILE_DATA[] ngeLinkProfileData;
    private NGEApi ngeApi;
    public RfidGlobalData rfidGlobalData;
    boolean uniqueTagReport;
    /**
     * When true, updateReaderCapabilities calls RFID_ResetGlobalDataTable once and sets this back
     * to false.
     */
    private boolean shouldResetGlobalDataTable = false;

    /**
     * Looks the mode up in the first RF mode table only, then uses its 1-based mode identifier to
     * pick the link profile; identifier 3 reads ngeLinkProfileData[2]. The identifier must be at
     * least 1 and no greater than the array length.
     */
    private short getLPIndex(final int mode)
    {
        final RFModeTable rfModeTable = (RFModeTable) this.rfidGlobalData.readerCapabilities.RFModes.m_RFModeTables.get(0);
        final RFModeTableEntry rfModeTableEntryInfo = rfModeTable.getRFModeTableEntryInfo(mode);
        final int modeIdentifer = rfModeTableEntryInfo.getModeIdentifer();

        return this.ngeLinkProfileData[modeIdentifer-1].radioLPStartId;
    }

    /**
     * Builds a RegionInfo from one JSON entry and appends it to the supported regions only when
     * its SKU matches case-insensitively. The new object is assigned to the local parameter, so
     * the caller's reference is unchanged and the result is reached through the supported-regions
     * list. Missing keys raise a wrapped JSONException; bad numeric strings throw
     * NumberFormatException directly.
     */
    private RFIDResults getRegionInfoBasedOnSKU(final JSONObject medConnJSONObject, RegionInfo regionInfo, String RegionSKU) {
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        try {
            // Only the entry whose SKU matches is added to the supported regions
            if (medConnJSONObject.getString("SKU").equalsIgnoreCase(RegionSKU)) {
                regionInfo = new RegionInfo();
                regionInfo.m_index = Integer.parseInt(medConnJSONObject.getString("Index"));
                regionInfo.m_sRegionCode = medConnJSONObject.getString("Country");
                regionInfo.m_sName = medConnJSONObject.getString("RegionName");
                regionInfo.standardName = medConnJSONObject.getString("StandardName");
                regionInfo.m_bHoppingConfigurable = medConnJSONObject.getBoolean("HoppingConfigurable");
                final JSONArray array = medConnJSONObject.getJSONArray("ChannelListWithPower");
                final ActiveRegionInfo activeRegInfo = new ActiveRegionInfo();
                // The ActiveRegionInfo filled here is local and is not kept after this call.
                final String[] fetchChannelFreqList = this.fetchChannelFreqList(array, activeRegInfo);
                regionInfo.m_SupportedChannels = fetchChannelFreqList;

                // UserNVM arrives as a decimal string and packs the communication standard and
                // regulatory domain codes into its upper bytes.
                regionInfo.m_userNVM = Long.parseLong(medConnJSONObject.getString("UserNVM"));

                regionInfo.m_skuId =medConnJSONObject.getString("SKU");

                // The communication standard code is the top byte of the user NVM
                final int communicationStandardCode = ((byte)((regionInfo.m_userNVM & 0xFF000000L) >> 24)) & 0xff;

                // Example: a user NVM of 0x01A00000 gives a top byte of 1, which is accepted;
                // 0x00A00000 gives 0 and the result becomes RFID_READER_REGION_NOT_CONFIGURED.
                if (communicationStandardCode < 1) {
                    results  = RFIDResults.RFID_READER_REGION_NOT_CONFIGURED;
                    new Exception("CommunicationsStandard_Unspecified: Region not configured.");
                }

                regionInfo.m_communicationStandardCode = communicationStandardCode;

                // Takes the second byte and keeps its top three bits; the byte cast makes the
                // shift signed. Example: 0x00400000 gives byte 0x40 and code 2, while 0x00A00000
                // gives byte -96 and code -3.
                final byte regulatoryDomainCode = (byte)(((byte) ((regionInfo.m_userNVM & 0x00FF0000L) >> 16)) >> 5);
                regionInfo.m_regulatoryDomainCode = regulatoryDomainCode;

                // The region is appended even when the result is
                // RFID_READER_REGION_NOT_CONFIGURED, so callers must check the returned result.
                this.rfidGlobalData.readerCapabilities.SupportedRegions.m_SupportedRegions.add(regionInfo);
            }
        }
        catch (JSONException json_ex) {
            throw new RuntimeException(json_ex);
        }

        return results;
    }

    /**
     * Disables the access-criteria handler, then enables a fixed series of report packet types on
     * the device. Any failure outside the inner handlers is logged and stops the remaining
     * enables.
     */
    private void initInventoryParams() {
        try {
            ngeApi.DisableAccessCritHandler();
            {
                try {
                    // Enables packet type 5 and sets parameter 9; a device rejection is only
                    // logged, while any other exception falls back to enabling packet type 8
                    // instead.
                    final PACKET_TYPE_ENABLE_s pType = new PACKET_TYPE_ENABLE_s();
                    pType.enable          = 1;
                    pType.packetRespType  = 5;
                    ngeApi.NGE_setParam((short) Params.BIN_PARAM_PACKET_TYPE_ENABLE, (PACKET_TYPE_ENABLE_s)pType);
                    ngeApi.NGE_setParam((short) 9, 42609);
                }
                catch(OperationFailureException ex) {
                    LOGGER.log(Level.WARNING, "Faild to set custom tag filed: "+ex.getResults().toString());
                }
                catch (Exception ex) {
                    final PACKET_TYPE_ENABLE_s pType = new PACKET_TYPE_ENABLE_s();
                    pType.enable          = 1;
                    pType.packetRespType  = 8;
                    // An exception here escapes to the outer catch, which skips all the enables
                    // below.
                    ngeApi.NGE_setParam((short) Params.BIN_PARAM_PACKET_TYPE_ENABLE, (PACKET_TYPE_ENABLE_s)pType);
                }

                // The same packet type object is reused for each remaining report type
                PACKET_TYPE_ENABLE_s pType = new PACKET_TYPE_ENABLE_s();
                pType.enable          = 1;
                pType.packetRespType  = 657;
                ngeApi.NGE_setParam((short) Params.BIN_PARAM_PACKET_TYPE_ENABLE, (PACKET_TYPE_ENABLE_s)pType);

                pType.enable          = 1;
                pType.packetRespType  = 776;
                ngeApi.NGE_setParam((short) Params.BIN_PARAM_PACKET_TYPE_ENABLE, (PACKET_TYPE_ENABLE_s)pType);

                pType.enable          = 1;
                pType.packetRespType  = 902;
                ngeApi.NGE_setParam((short) Params.BIN_PARAM_PACKET_TYPE_ENABLE, (PACKET_TYPE_ENABLE_s)pType);

                pType.enable          = 1;
                pType.packetRespType  = 901;
                ngeApi.NGE_setParam((short) Params.BIN_PARAM_PACKET_TYPE_ENABLE, (PACKET_TYPE_ENABLE_s)pType);

                pType.enable          = 1;
                pType.packetRespType  = 903;
                ngeApi.NGE_setParam((short) Params.BIN_PARAM_PACKET_TYPE_ENABLE, (PACKET_TYPE_ENABLE_s)pType);
                }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Failed to reset init params: " );
        }

    }

    /**
     * The result depends only on the JVM's native byte order.
     */
    private boolean isLittleEndian() {
        String osName = System.getProperty("os.name");
        osName = osName.toLowerCase();
        if (ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Accepts a user NVM only if it is positive and its top byte, the communication standard code,
     * is at least 1. Example: 0x02000000 gives code 2 and returns true; 0x00FFFFFF gives code 0
     * and returns false.
     */
    private boolean isvalidRegion(long userNvm)
    {
        if (userNvm <= 0)
        {
            return false;
        }

        int communicationStandardCode = ((byte)((userNvm & 0xFF000000) >> 24)) & 0xff;

        System.out.println("Is Valid Region : "+ communicationStandardCode);
        if (communicationStandardCode < 1)
        {
            return false;
        }

        return true;
    }

    /**
     * Turns off the last-report filter with a zero global-or-per-olio selector, then clears the
     * tag database when unique tag reporting is on.
     */
    private void resetAccessRequestFilters() {
        final ReportFilterLastReport Filt = new ReportFilterLastReport();
        Filt.Duration = 10000;
        Filt.Enable = 0;
        Filt.GlobalOrPerOlio = 0;

        try {
            // A device rejection is ignored; any other exception is rethrown unchecked and the
            // database reset below is skipped.
            this.ngeApi.NGE_setParam((short) 4351, Filt);
        } catch (OperationFailureException e) {
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if(uniqueTagReport) {
            try {
                LOGGER.log(Level.INFO, "uniqueTagReport enabled for access info");
                this.ngeApi.NGE_resetDb();
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Error in resetting the DB in access info" + e.getMessage());
            }
        }

    }

    /**
     * Sets the direction bit for one port, placed at bit portNumber+3 of a byte: port 1 gives 0x10
     * and port 4 gives 0x80. Ports above 4 shift past bit 7 and the cast leaves 0. A device
     * rejection is only logged and still returns success; other exceptions return
     * RFID_API_PARAM_ERROR.
     */
    private RFIDResults setGPIODirectionToOutput(final int portNumber) {
        RFIDResults result = RFIDResults.RFID_API_SUCCESS;
        GpioDir pDir = new GpioDir();
        byte portbit = (byte)(1 << portNumber+3);

        try {
            pDir.gpioDir= portbit;
            this.ngeApi.NGE_setParam((short) -12287, portbit);
        } catch (OperationFailureException e) {
            LOGGER.log(Level.WARNING, "Failed to get GPO status. Error: " + e.toString());
        } catch (Exception e) {
            result = RFIDResults.RFID_API_PARAM_ERROR;
            LOGGER.log(Level.WARNING, "Failed to Set  GPIO Direction. "+result.toString());
        }
        return result;
    }

    /**
     * Packs bit i into byte i/8 at position i%8, least significant bit first. Example: bits {0, 9}
     * give length 10, so 2 bytes {0x01, 0x02}; an empty BitSet gives an empty array.
     */
    private static byte[] toByteArray(BitSet b) {
        byte[] bytes = new byte[(b.length() + 7) / 8];
        for (int i = 0; i<b.length(); i++) {
            if (b.get(i)) {
                bytes[i/8] |= 1<<(i%8);
            }
        }
        return bytes;
    }

    /**
     * Rebuilds the global per-antenna and per-GPI state after reading the config values, then
     * optionally resets the global data table and finally enables inventory packet types. The
     * pre-filter action list and pre-filter list are replaced, but singulation info and GPI ports
     * are appended to, so repeated calls make them longer.
     */
    private void updateReaderCapabilities()
    {
        LOGGER.log(Level.INFO, "updateReaderCapabilities");
        fetchRfidConfigValue();
        this.rfidGlobalData.m_UserPreFilterAction = new ArrayList<FILTER_ACTION>();
        for (short i = 1; i <= maxNumberofAntennas ; i++) {
            this.rfidGlobalData.m_UserPreFilterAction.add(FILTER_ACTION.FILTER_ACTION_DEFAULT);
        }


        for(short i=1; i<=maxNumberofAntennas;i++) {
            // Antenna IDs are 1-based map keys and every antenna starts out marked connected;
            // existing entries are overwritten.
            this.rfidGlobalData.antennaState.put((short) i, ANTENNA_EVENT_TYPE.ANTENNA_CONNECTED);
        }

        ArrayList<TreeMap<Integer,PRE_FILTER>> prefilterList = new ArrayList<TreeMap<Integer,PRE_FILTER>>();
        this.rfidGlobalData.setPreFilterList(prefilterList);

        for(short i=1; i<=maxNumberofAntennas;i++) {
            this.rfidGlobalData.getPreFilterList().add(new TreeMap<Integer, PRE_FILTER>());
        }

        for(short i=1; i<=maxNumberofAntennas;i++) {
            this.rfidGlobalData.getSingulationInfoArray().add(new SingulationControlInfo());
        }

        // The GPI list is created only when absent; otherwise new ports are appended after any
        // already present.
        if(this.rfidGlobalData.getGpiPorts()==null)
        {
            this.rfidGlobalData.setGpiPorts(new ArrayList<GPI>());
        }
        for(short i=1; i<=maxNumberofGPI;i++) {
            this.rfidGlobalData.getGpiPorts().add(new GPI(i, true, PORT_STATE.GPI_PORT_STATE_HIGH));
        }

        if(shouldResetGlobalDataTable)
        {
            this.RFID_ResetGlobalDataTable();
            shouldResetGlobalDataTable=false;
        }
        initInventoryParams();
    }

    /**
     * Adds 2^i for each set bit, bit 0 being least significant; {0, 3} gives 9. It reads every bit
     * up to the highest set one, not only the first 32.
     */
    public long BitArrayToUint32( BitSet bits ) {
        long value = 0;

        for (int i = 0; i < bits.length(); ++i) {
            value += bits.get(i) ? (1L << i) : 0L;
        }
        return value;
    }

    /**
     * Starts a block erase without waiting for its result. Returns RFID_INVENTORY_IN_PROGRESS
     * while an inventory runs and RFID_API_PARAM_ERROR for null params or any exception during
     * setup; otherwise the result comes from Start.
     */
    public RFIDResults BlockErase(TagAccess.BlockEraseAccessParams m_BlockEraseAccessParams, AccessFilter accessFilter, AntennaInfo antennaInfo, TriggerInfo eventTime) {
        RFIDResults result = RFIDResults.RFID_API_SUCCESS;
        if(ngeApi.getInventoryOperation().IsInventoryOperation) {
            result = RFIDResults.RFID_INVENTORY_IN_PROGRESS;
        }
        else if (m_BlockEraseAccessParams == null) {
            result = RFIDResults.RFID_API_PARAM_ERROR;

            try {
                throw new InvalidUsageException("LockWait - lockAccessParams", "ERROR_PARAMETER_NULL");
            } catch (InvalidUsageException e) {
                e.printStackTrace();
            }
        } else {
            try {
                TagAccess tagAccess = new TagAccess();
                this.rfidGlobalData.currentAccessOpInfo.m_BlockEraseAccessParams = tagAccess.new BlockEraseAccessParams();
                // Stores the caller's object in the shared current-access info so the erase
                // parameters stay available after this call.
                this.rfidGlobalData.currentAccessOpInfo.m_BlockEraseAccessParams = m_BlockEraseAccessParams;

                RFIDResults pResults = null;


                BitSet accessOpsBitMask = new BitSet(64);

                int selectBitMask = ConfigureAccessCriteria(accessFilter);

                // Each configure step returns its error at once; steps already sent to the device
                // stay in place.
                pResults = ConfigureBlockSize();
                if (pResults != RFIDResults.RFID_API_SUCCESS) {
                    return pResults;
                }

                boolean usePassword = false;
                // A password of 0 means none; a non-zero one is configured and occupies bit 0 of
                // the access-ops mask.
                if (m_BlockEraseAccessParams.getAccessPassword() != 0L) {
                    pResults = ConfigureAccessPasswordParams((long)m_BlockEraseAccessParams.getAccessPassword());
                    if (pResults != RFIDResults.RFID_API_SUCCESS) {
                        return pResults;
                    }

                    usePassword = true;
                    accessOpsBitMask.set(0, true);
                }

                pResults = ConfigureBlockEraseAccessParams(m_BlockEraseAccessParams, usePassword, selectBitMask, (short)0);
                if (pResults != RFIDResults.RFID_API_SUCCESS) {
                    return pResults;
                }

                // The erase operation takes the next free bit: with a password the mask is {0, 1},
                // value 3; without it is {0}, value 1.
                accessOpsBitMask.set((usePassword?1:0), true);
                short inventoryParamIndex;
                long accessOpsBitMaskValue;
                
                // With explicit antennas only those get access config; otherwise every antenna
                // from 1 to the supported count does, each with a select mask of 0.
                if (antennaInfo != null) {
                    for (short antennaID : antennaInfo.getAntennaID()) {
                        inventoryParamIndex = ConfigureInventoryParams(antennaID, (byte)0);
                        accessOpsBitMaskValue = this.BitMaskArrayToULong(accessOpsBitMask);
                        this.UpdateAntennaConfigForAccessEvents(antennaID, inventoryParamIndex, 0, accessOpsBitMaskValue);
                    }
                } else {
                    for(short antennaID = 1; antennaID <= this.rfidGlobalData.readerCapabilities.getNumAntennaSupported(); ++antennaID) {
                        inventoryParamIndex = ConfigureInventoryParams(antennaID, (byte)0);
                        accessOpsBitMaskValue = this.BitMaskArrayToULong(accessOpsBitMask);
                        this.UpdateAntennaConfigForAccessEvents(antennaID, inventoryParamIndex, 0, accessOpsBitMaskValue);
                    }
                }

                this.EnablePacketTypeForAccess();
                // If the caller gave a trigger, or the global stop trigger is
                // handheld-with-timeout, the global report and stop triggers are sent; otherwise
                // an immediate stop trigger is built and passed to Start.
                if (eventTime != null || this.rfidGlobalData.getTriggerInfo().StopTrigger.getTriggerType() == STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_HANDHELD_WITH_TIMEOUT) {
                    this.UpdateReportTrigger(this.rfidGlobalData.getTriggerInfo().ReportTriggers);
                    this.UpdateRadioStopTrigger(this.rfidGlobalData.getTriggerInfo().StopTrigger);
                } else {
                    eventTime = new TriggerInfo();
                    eventTime.StopTrigger = new StopTrigger();
                    eventTime.StopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_IMMEDIATE);
                    if (eventTime.StopTrigger != null) {
                        this.UpdateRadioStopTrigger(eventTime.StopTrigger);
                    }
                }

                // The access flags and memory bank are set before Start; if Start fails only the
                // access flag is cleared.
                this.ngeApi.getInventoryOperation().IsAccessOperation = true;
                this.ngeApi.getInventoryOperation().AccessOperationType = 7;
                this.ngeApi.getInventoryOperation().SelectedMemoryBankAccessOperation = m_BlockEraseAccessParams.getMemoryBank().getValue();
                this.ngeApi.setInventoryStatus(true);
                API3TransportWrapper.performReaderAction(5);
                result = this.Start(eventTime);
                if (result != RFIDResults.RFID_API_SUCCESS) {
                    this.ngeApi.getInventoryOperation().IsAccessOperation = false;
                }
            } catch (Exception e) {
                result = RFIDResults.RFID_API_PARAM_ERROR;
            }
        }

        return result;
    }

    /**
     * Erases blocks on one tag and waits for its result. The tag ID must be non-null, non-empty
     * and of even length, so "E2801" with 5 characters is rejected. Validation failures return
     * RFID_API_PARAM_ERROR but still reach the status reset at the end; the inventory-in-progress
     * check returns before it.
     */
    public RFIDResults BlockEraseWait(String TagID, TagAccess.BlockEraseAccessParams m_BlockEraseAccessParams, AntennaInfo antennas, TriggerInfo eventTime, TagData tagData, boolean setSelectBitMask, boolean setSelectState, long timeout) {

        RFIDResults result = RFIDResults.RFID_API_SUCCESS;
        if(ngeApi.getInventoryOperation().IsInventoryOperation) {
            return RFIDResults.RFID_INVENTORY_IN_PROGRESS;
        }

        // Each InvalidUsageException is caught at once, so only the result value reports the
        // problem.
        if(TagID== null) {
            result = RFIDResults.RFID_API_PARAM_ERROR;
            try {
                throw new InvalidUsageException("LockWait - tagID", "ERROR_PARAMETER_NULL");
            } catch (InvalidUsageException e) {

            }
        }
        else if(TagID.length() == 0) {
            result = RFIDResults.RFID_API_PARAM_ERROR;

            try {
                throw new InvalidUsageException("LockWait - tagID is empty", "ERROR_PARAMETER_EMPTY");
            } catch (InvalidUsageException e) {

            }
        }
        else if(TagID.length() % 2 != 0) {
            result = RFIDResults.RFID_API_PARAM_ERROR;

            try {
                throw new InvalidUsageException("LockWait - tagID is Invalid", "ERROR_PARAMETER_LENGTH_INVALID");
            } catch (InvalidUsageException e) {

            }
        }
        else if(m_BlockEraseAccessParams == null){
            result = RFIDResults.RFID_API_PARAM_ERROR;

            try {
                throw new InvalidUsageException("LockWait - lockAccessParams", "ERROR_PARAMETER_NULL");
            } catch (InvalidUsageException e) {

            }
        }

        else {
            try {
                TagAccess tagAccess = new TagAccess();
                this.rfidGlobalData.currentAccessOpInfo.m_BlockEraseAccessParams = tagAccess.new BlockEraseAccessParams();
                this.rfidGlobalData.currentAccessOpInfo.m_BlockEraseAccessParams = m_BlockEraseAccessParams;
                BitSet lockAccessOpsBitMask = new BitSet(64);

                RFIDResults pResults = null;
                pResults = ConfigureBlockSize();
                if (pResults != RFIDResults.RFID_API_SUCCESS) {
                    return pResults;
                }

                // Unlike BlockErase, this disables olios and applies antenna pre-filter settings
                // before selecting by tag ID.
                this.ngeApi.DisableOlios();

                this.ConfigurePrefilter_AntennaSettings(antennas, 1, 0);

                int selectBitMask = this.ConfigureAccessCriteria(TagID);
                short inventoryParamIndex;
                boolean usePassword = false;

                if (m_BlockEraseAccessParams.getAccessPassword() != 0L) {
                    pResults = this.ConfigureAccessPasswordParams((long)m_BlockEraseAccessParams.getAccessPassword());
                    if (pResults != RFIDResults.RFID_API_SUCCESS) {
                        return pResults;
                    }

                    usePassword = true;
                    lockAccessOpsBitMask.set(0, true);
                }

                // Passes 1 as the last argument where BlockErase passes 0.
                pResults = this.ConfigureBlockEraseAccessParams(m_BlockEraseAccessParams, usePassword, selectBitMask, (short)1);
                if (pResults != RFIDResults.RFID_API_SUCCESS) {
                    return pResults;
                }

                lockAccessOpsBitMask.set(usePassword ? 1 : 0, true);
                // Index 1 and select mask 1 are the defaults; the per-antenna index and select
                // filters are only set up when setSelectBitMask is true.
                inventoryParamIndex = 1;
                long accessOpsBitMaskValue;
                int selectOpsBitMask;
                if (setSelectBitMask) {
                    selectOpsBitMask = this.ConfigureSelectFilters(TagID);
                } else {
                    selectOpsBitMask = 1;
                }

                if (antennas != null) {
                    for (short antennaID : antennas.getAntennaID()) {
                        if (setSelectBitMask) {
                            inventoryParamIndex = this.ConfigureInventoryParams(antennaID, (byte)1);
                        }

                        accessOpsBitMaskValue = this.BitMaskArrayToULong(lockAccessOpsBitMask);
                        this.UpdateAntennaConfigForAccessEvents(antennaID, inventoryParamIndex, selectOpsBitMask, accessOpsBitMaskValue);
                    }
                } else {
                    for(short antennaID = 1; antennaID <= this.rfidGlobalData.readerCapabilities.getNumAntennaSupported(); ++antennaID) {
                        if (setSelectBitMask) {
                            inventoryParamIndex = this.ConfigureInventoryParams(antennaID, (byte)1);
                        }

                        accessOpsBitMaskValue = this.BitMaskArrayToULong(lockAccessOpsBitMask);
                        this.UpdateAntennaConfigForAccessEvents(antennaID, inventoryParamIndex, selectOpsBitMask, accessOpsBitMaskValue);
                    }
                }

                this.EnablePacketTypeForAccess();
                // Stops after one tag observation or when the timeout expires; the timeout is
                // narrowed to int, so values beyond its range wrap.
                TriggerInfo waitTriggerInfo = new TriggerInfo();
                waitTriggerInfo.StopTrigger = new StopTrigger();
                waitTriggerInfo.StopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_TAG_OBSERVATION_WITH_TIMEOUT);
                waitTriggerInfo.StopTrigger.TagObservation.setN((short)1);
                waitTriggerInfo.StopTrigger.TagObservation.setTimeout((int)timeout);
                if (waitTriggerInfo.StopTrigger != null) {
                    this.UpdateRadioStopTrigger(waitTriggerInfo.StopTrigger);
                }

                this.ngeApi.getInventoryOperation().IsAccessOperation = true;
                this.ngeApi.getInventoryOperation().AccessOperationType = 7;
                this.ngeApi.getInventoryOperation().SelectedMemoryBankAccessOperation = m_BlockEraseAccessParams.getMemoryBank().getValue();
                this.ngeApi.setInventoryStatus(true);
                API3TransportWrapper.performReaderAction(5);
                result = this.Start(waitTriggerInfo);
                // After a successful start, the access result is read for this tag; fields are
                // copied only if the IDs match and the operation status is ACCESS_SUCCESS. A
                // locally created TagData is discarded, so the caller sees the data only when
                // passing one in.
                if (result == RFIDResults.RFID_API_SUCCESS) {
                    TagData tagAccessInfo = new TagData();
                    TagData resTagData;
                    if (tagData == null) {
                        resTagData = new TagData();
                    } else {
                        resTagData = tagData;
                    }

                    result = this.GetAccessTagData(TagID, tagAccessInfo);
                    if (result == RFIDResults.RFID_API_SUCCESS) {
                        if (TagID.equals(tagAccessInfo.getTagID()) && tagAccessInfo.m_eOpStatus == ACCESS_OPERATION_STATUS.ACCESS_SUCCESS) {
                            resTagData.m_sTagID = tagAccessInfo.getTagID();
                            resTagData.m_AntennaID = tagAccessInfo.getAntennaID();
                            resTagData.m_CRC = tagAccessInfo.getCRC();
                            resTagData.m_ChannelIndex = tagAccessInfo.getChannelIndex();
                            resTagData.m_eMemoryBank = tagAccessInfo.getMemoryBank();
                            resTagData.m_eOpCode = tagAccessInfo.getOpCode();
                            resTagData.m_eOpStatus = tagAccessInfo.m_eOpStatus;
                            resTagData.m_MemoryBankData = tagAccessInfo.getMemoryBankData();
                        } else {
                            // A mismatched tag ID or failed operation status is turned into the
                            // matching RFID error.
                            result = this.GetRFIDErrorFromAcessResult(tagAccessInfo.m_eOpStatus);
                        }
                    }
                } else {
                    this.ngeApi.getInventoryOperation().IsAccessOperation = false;
                }
            } catch (Exception e) {
                result = RFIDResults.RFID_API_PARAM_ERROR;
            }
        }

        // Runs after validation failures and exceptions too, but the early returns from failed
        // configure steps inside the try skip it.
        this.ngeApi.setInventoryStatus(false);
        API3TransportWrapper.performReaderAction(6);
        return result;
    }
}
