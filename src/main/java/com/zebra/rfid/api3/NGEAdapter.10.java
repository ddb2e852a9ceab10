/*
 * Maps RFID API calls onto the NGE interface held in ngeApi. It checks arguments, writes them to
 * the reader as numbered parameters, and keeps the results in the shared RfidGlobalData and in its
 * own fields. BlockWriteWait runs one full access cycle: it marks the access in ngeApi's inventory
 * state, sets up block size, prefilters, access criteria and select filters for each antenna,
 * starts the radio with a one-tag stop trigger, reads the tag result back, and always clears the
 * inventory status at the end. ConfigSelectFilters fills numbered filter slots one after another
 * and leaves the next free slot in a field. The other methods read capabilities, power limits,
 * channels, battery and antenna state, or close the connection.
 */
package com.zebra.rfid.api3;
import com.zebra.rfid.api3.common.Channel;
import com.zebra.rfid.api3.common.PixieModelInfo;
import com.zebra.rfid.api3.common.StatusEventData;
import com.zebra.rfid.api3.eventHandling.EventListener;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;
import java.util.logging.Level;
import org.json.JSONException;
import org.json.JSONObject;

public class NGEAdapter implements EventListener {

    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("NGEAdapter");
    /**
     * After each ConfigSelectFilters call that gets past an empty filter list, this holds the next
     * unused filter parameter index.
     */
    public int ngeAdapter_ConfigSelectFilters_filterParamIndex;
    CONNECTION_STATE connectionToReaderStatus;
    int manufactureDate;
    ReaderID readerID;
    /**
     * ConfigSelectFilters sets this to true for state-aware filters and for filters with neither
     * listed action; nothing in this class resets it.
     */
    boolean setTargetFromFilter;
    boolean radioPowerControlSupported;
    boolean radioTransmitDelaySupported;
    short powerMin;
    /**
     * GenerateTransmitPowerTable fills this list and powerTableLength.
     */
    List<Integer> powerTableValue;
    short powerStep;
    short powerTableLength;
    protected boolean isPeriodic;
    private NGEApi ngeApi;
    private com.zebra.rfid.api3.eventHandling.Events events;
    public RfidGlobalData rfidGlobalData;
    public RfidConnectionState rfidConnectionState;
    public DutyCycle dutyCycle;
    /**
     * The singulation control that the last ConfigSelectFilters call used or changed. That call
     * does not return on an empty filter list.
     */
    protected Antennas.SingulationControl ngeAdapter_ConfigSelectFilters_singulationControl;


    /**
     * Returns RFID_INVENTORY_IN_PROGRESS and changes nothing while an inventory is running.
     * Otherwise it configures and runs a single block write, waits for one tag or the timeout, and
     * copies a matching successful result into m_TagData.
     */
    public RFIDResults BlockWriteWait(String TagId, TagAccess.WriteAccessParams m_WriteAccessParams, AntennaInfo antennaInfo, TriggerInfo triggerInfo, TagData m_TagData, boolean m_EnableSelect, boolean m_EnableConfirm, long timeout) {
        RFIDResults result = RFIDResults.RFID_API_SUCCESS;
        RFIDResults retval = result;

        try {
            if (this.ngeApi.getInventoryOperation().IsInventoryOperation) {
                return RFIDResults.RFID_INVENTORY_IN_PROGRESS;
            }
            // Each argument check sets retval to RFID_API_PARAM_ERROR before it throws. The catch
            // at the end swallows the exception, so the caller gets that code and the cleanup
            // still runs.
            if (TagId == null) {
                result = RFIDResults.RFID_API_PARAM_ERROR;
                retval = result;
                InvalidUsageException ex = new InvalidUsageException("BlockWriteWait - tagID is null", "ERROR_PARAMETER_NULL");
                throw ex;
            }
            if (TagId.isEmpty()) {
                result = RFIDResults.RFID_API_PARAM_ERROR;
                retval = result;
                InvalidUsageException ex = new InvalidUsageException("BlockWriteWait - tagID is empty", "ERROR_PARAMETER_EMPTY");
                throw ex;
            }
            // The tag ID must have an even number of characters, for example "3000ABCD" passes and
            // "300" fails.
            if (TagId.length() % 2 != 0) {
                result = RFIDResults.RFID_API_PARAM_ERROR;
                retval = result;
                InvalidUsageException ex = new InvalidUsageException("BlockWriteWait - tagID is Invalid", "ERROR_PARAMETER_LENGTH_INVALID");
                throw ex;
            }
            if (m_WriteAccessParams == null) {
                result = RFIDResults.RFID_API_PARAM_ERROR;
                retval = result;
                InvalidUsageException ex = new InvalidUsageException("BlockWriteWait - writeAccessParams is null", "ERROR_PARAMETER_NULL");
                throw ex;
            }
            if (m_WriteAccessParams.getWriteData() == null) {
                result = RFIDResults.RFID_API_PARAM_ERROR;
                retval = result;
                InvalidUsageException ex = new InvalidUsageException("BlockWriteWait - writeAccessParams.WriteData", "ERROR_PARAMETER_NULL");
                throw ex;
            }
            if (m_WriteAccessParams.getWriteDataLength() == 0) {
                result = RFIDResults.RFID_API_PARAM_ERROR;
                retval = result;
                InvalidUsageException ex = new InvalidUsageException("BlockWriteWait - writeAccessParams.Length", "ERROR_PARAM_ZERO_LENGTH");
                throw ex;
            }

            // Code that reads currentAccessOpInfo sees the caller's write parameters from this
            // point on.
            this.rfidGlobalData.currentAccessOpInfo.m_WriteAccessParams = (new TagAccess()).new WriteAccessParams();
            this.rfidGlobalData.currentAccessOpInfo.m_WriteAccessParams = m_WriteAccessParams;

            // These setup calls must come before ConfigureAccessCriteria and the per-antenna
            // configuration that follows.
            this.ngeApi.DisableOlios();
            this.ConfigureBlockSize();

            this.ConfigurePrefilter_AntennaSettings(antennaInfo, 1, 0);

            // Each bit marks one access step. With a non-zero password, bit 0 is the password step
            // and bit 1 is the write step (offset 1). With no password, only bit 0 is set, for the
            // write.
            BitSet select_args = new BitSet(64);
            int selectOps = this.ConfigureAccessCriteria(TagId);
            int offset;
            // A password of zero means no password step. Only the write parameters are configured,
            // starting at offset 0.
            if (m_WriteAccessParams.getAccessPassword() != 0L) {
                retval = this.ConfigureAccessPasswordParams(m_WriteAccessParams.getAccessPassword());
                if (retval != result) {
                    return retval;
                }

                select_args.set(0, 1, true);
                offset = 1;
            } else {
                offset = 0;
            }

            // The flag tells the block-write configuration whether a password step comes before
            // it. Any result other than success ends the method before the inventory status is
            // set.
            retval = this.ConfigureBlockWriteAccessParams(m_WriteAccessParams, offset != 0, selectOps, (short) 1);
            if (retval != result) {
                return retval;
            }

            select_args.set(offset, offset + 1, true);
            int selectFilters;
            if (m_EnableSelect) {
                selectFilters = this.ConfigureSelectFilters(TagId);
            } else {
                // Without select, each antenna gets filter value 1 and inventory parameter index
                // 1.
                selectFilters = 1;
            }

            short invParamIdx;
            // A null antennaInfo configures every antenna from 1 up to the supported count.
            // Otherwise only the listed IDs are configured.
            if (antennaInfo == null) {
                invParamIdx = 1;

                for (int antenna = 1; antenna <= this.rfidGlobalData.readerCapabilities.getNumAntennaSupported(); ++antenna) {
                    short antennaId = (short) antenna;
                    if (m_EnableSelect) {
                        invParamIdx = this.ConfigureInventoryParams(antennaId, (byte) 1);
                    }

                    this.UpdateAntennaConfigForAccessEvents(antennaId, invParamIdx, selectFilters, this.BitMaskArrayToULong(select_args));
                }
            } else {
                short[] antennaIds = antennaInfo.getAntennaID();
                int antennaCount = antennaIds.length;
                invParamIdx = 1;

                for (int index = 0; index < antennaCount; ++index) {
                    short antennaId = antennaIds[index];
                    if (m_EnableSelect) {
                        invParamIdx = this.ConfigureInventoryParams(antennaId, (byte) 1);
                    }

                    this.UpdateAntennaConfigForAccessEvents(antennaId, invParamIdx, selectFilters, this.BitMaskArrayToULong(select_args));
                }
            }

            this.EnablePacketTypeForAccess();
            // The caller's triggerInfo is not used. This trigger stops after one tag observation
            // or when the timeout runs out. The (int) cast keeps only the low 32 bits of timeout.
            TriggerInfo triggerInfo1 = new TriggerInfo();
            triggerInfo1.StopTrigger = new StopTrigger();
            triggerInfo1.StopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_TAG_OBSERVATION_WITH_TIMEOUT);
            triggerInfo1.StopTrigger.TagObservation.setN((short) 1);
            triggerInfo1.StopTrigger.TagObservation.setTimeout((int) timeout);
            StopTrigger stopTrigger = triggerInfo1.StopTrigger;
            if (stopTrigger != null) {
                this.UpdateRadioStopTrigger(stopTrigger);
            }

            // These markers are set before Start so that the access events it produces are treated
            // as a block write on this memory bank.
            this.ngeApi.getInventoryOperation().IsAccessOperation = true;
            this.ngeApi.getInventoryOperation().AccessOperationType = 6;
            this.ngeApi.getInventoryOperation().SelectedMemoryBankAccessOperation = m_WriteAccessParams.getMemoryBank().getValue();
            // From here on every exit must undo this with setInventoryStatus(false) and reader
            // action 6. The early return below does it itself, and all other paths reach the
            // shared cleanup.
            this.ngeApi.setInventoryStatus(true);
            API3TransportWrapper.performReaderAction(5);
            retval = this.Start(triggerInfo1);
            // A failed Start only clears the access flag and then falls through to the cleanup.
            if (retval != RFIDResults.RFID_API_SUCCESS) {
                this.ngeApi.getInventoryOperation().IsAccessOperation = false;
            } else {
                if (m_TagData == null) {
                    m_TagData = new TagData();
                }

                // The result is read into a temporary object and copied only when the tag ID
                // matches and the status is ACCESS_SUCCESS. The caller sees it only through a
                // non-null m_TagData argument.
                TagData tempTagData = new TagData();
                retval = this.GetAccessTagData(TagId, tempTagData);
                if (retval != RFIDResults.RFID_API_SUCCESS) {
                    this.ngeApi.setInventoryStatus(false);
                    API3TransportWrapper.performReaderAction(6);
                    return retval;
                }

                if (TagId.equals(tempTagData.getTagID()) && tempTagData.m_eOpStatus == ACCESS_OPERATION_STATUS.ACCESS_SUCCESS) {
                    m_TagData.m_sTagID = tempTagData.getTagID();
                    m_TagData.m_AntennaID = tempTagData.getAntennaID();
                    m_TagData.m_CRC = tempTagData.getCRC();
                    m_TagData.m_ChannelIndex = tempTagData.getChannelIndex();
                    m_TagData.m_eMemoryBank = tempTagData.getMemoryBank();
                    m_TagData.m_eOpCode = tempTagData.getOpCode();
                    m_TagData.m_eOpStatus = tempTagData.m_eOpStatus;
                    m_TagData.m_MemoryBankData = tempTagData.getMemoryBankData();
                } else {
                    // A mismatched tag ID or a failed status becomes the matching RFID error code.
                    retval = this.GetRFIDErrorFromAcessResult(tempTagData.m_eOpStatus);
                }
            }
        } catch (Exception e) {
            // errors fall through to the cleanup below; one that left a success result reports an unknown error
            if (retval == RFIDResults.RFID_API_SUCCESS) {
                retval = RFIDResults.RFID_API_UNKNOWN_ERROR;
            }
        }

        // Runs after success, after a failed Start or tag read, and after any exception caught
        // above.
        this.ngeApi.setInventoryStatus(false);
        API3TransportWrapper.performReaderAction(6);
        return retval;
    }

    /**
     * PreFilterIdx is one-based into the prefilter list. Each filter in the chosen map is written
     * to parameter filterParamIndex + 256 and sets bit filterParamIndex - 1 in the returned mask.
     * For example, a start index of 1 and two filters write 257 and 258 and return 0b11.
     */
    public int ConfigSelectFilters(short PreFilterIdx, int filterParamIndex, Antennas.SingulationControl singulationControl) {
        BitSet enabled_bm = new BitSet(32);
        // An empty list returns 0 and leaves the two saved fields unchanged. An index beyond the
        // list, or a null map, saves the inputs and also returns 0.
        if (this.rfidGlobalData.getPreFilterList().size() == 0) {
            LOGGER.log(Level.INFO, "pre filter list is empty");
            return 0;
        } else if (this.rfidGlobalData.getPreFilterList().size() < PreFilterIdx) {
            this.ngeAdapter_ConfigSelectFilters_singulationControl = singulationControl;
            this.ngeAdapter_ConfigSelectFilters_filterParamIndex = filterParamIndex;
            return 0;
        } else {
            TreeMap<Integer, PRE_FILTER> filterList = (TreeMap<Integer, PRE_FILTER>) this.rfidGlobalData.getPreFilterList().get(PreFilterIdx - 1);
            if (filterList == null) {
                this.ngeAdapter_ConfigSelectFilters_singulationControl = singulationControl;
                this.ngeAdapter_ConfigSelectFilters_filterParamIndex = filterParamIndex;
                return 0;
            } else {
                // TreeMap keys come in ascending order, so filters take slots in key order.
                Iterator it = filterList.keySet().iterator();

                while (it.hasNext()) {
                    int entryIndex = (Integer) it.next();
                    SelectOPs selectOptions = new SelectOPs();
                    selectOptions.Enable = 1;
                    if (filterList.get(entryIndex).filterAction == FILTER_ACTION.FILTER_ACTION_STATE_AWARE) {
                        selectOptions.Target = (byte) this.ConvertRFIDAPI4ActionTargetToNGEActionTarget(filterList.get(entryIndex).filterActionParams.stateAwareParams.target);
                        selectOptions.Action = (byte) filterList.get(entryIndex).filterActionParams.stateAwareParams.stateAwareAction.getValue();
                        this.setTargetFromFilter = true;
                    } else if (filterList.get(entryIndex).filterAction == FILTER_ACTION.FILTER_ACTION_STATE_UNAWARE) {
                        final int selectActions = filterList.get(entryIndex).filterActionParams.stateUnawareAction.getValue();
                        // Only unaware action values 0 to 5 are mapped, for example 3 becomes 5
                        // and 4 stays 4. A larger value throws ArrayIndexOutOfBoundsException out
                        // of this method, because the try block below covers only the parameter
                        // write.
                        selectOptions.Action = new byte[]{0, 1, 2, 5, 4, 6}[selectActions];
                        // For unaware filters, and for filters with neither listed action, the
                        // target is the session. The singulation control is changed to state A
                        // with all SL flags.
                        selectOptions.Target = (byte) singulationControl.getSession().getValue();
                        singulationControl.Action.setSLFlag(SL_FLAG.SL_ALL);
                        singulationControl.Action.setPerformStateAwareSingulationAction(true);
                        singulationControl.Action.setInventoryState(INVENTORY_STATE.INVENTORY_STATE_A);
                    } else {
                        singulationControl.Action.setInventoryState(INVENTORY_STATE.INVENTORY_STATE_A);
                        singulationControl.Action.setPerformStateAwareSingulationAction(true);
                        singulationControl.Action.setSLFlag(SL_FLAG.SL_ALL);
                        selectOptions.Target = (byte) singulationControl.getSession().getValue();
                        this.setTargetFromFilter = true;
                        selectOptions.Action = 0;
                    }

                    selectOptions.Membank = (byte) filterList.get(entryIndex).memoryBank.getValue();
                    if (filterList.get(entryIndex).memoryBank != MEMORY_BANK.MEMORY_BANK_USER) {
                        MEMORY_BANK memoryBank = filterList.get(entryIndex).memoryBank;
                    }

                    selectOptions.Pointer = filterList.get(entryIndex).bitOffset;
                    selectOptions.Mask = new ArrayList<>();

                    // The mask takes the whole bytes that cover the pattern, for example a 12-bit
                    // pattern copies 2 bytes.
                    for (int i = 0; i < (filterList.get(entryIndex).tagPatternBitCount + 7) / 8; ++i) {
                        selectOptions.Mask.add(filterList.get(entryIndex).tagPattern[i]);
                    }

                    selectOptions.Length = (byte) filterList.get(entryIndex).tagPatternBitCount;
                    if (filterList.get(entryIndex).truncateAction == TRUNCATE_ACTION.TRUNCATE_ACTION_TRUNCATE) {
                        int tagIdMask = 805306368;
                        // The mask is rebuilt from the pattern only when the pattern starts at bit
                        // 16 or earlier and ends past bit 21. Otherwise the fixed starting value
                        // of tagIdMask is used.
                        if (filterList.get(entryIndex).bitOffset <= 16 && selectOptions.Length + filterList.get(entryIndex).bitOffset > 21) {
                            int maskInt = 0;

                            // Up to four mask bytes are packed big-endian into an int. Length / 8
                            // rounds down, so a 12-bit pattern packs only its first byte.
                            for (int i = 0; i < 4 && i < selectOptions.Length / 8; ++i) {
                                maskInt |= (selectOptions.Mask.get(i) & 0xFF) << (3 - i) * 8;
                            }

                            // The packed bits are shifted left by 16 minus the pointer, for
                            // example a shift of 0 for pointer 16 and 16 for pointer 0.
                            tagIdMask = maskInt << 16 - selectOptions.Pointer;
                        }

                        // The masked and shifted bits of tagIdMask, minus how far the pattern runs
                        // past bit 32, give truncatedLength. A negative result turns truncation
                        // off (0). Otherwise the value is 21 plus the difference.
                        int truncatedLength = ((-134217728 & tagIdMask) >> 23) - (selectOptions.Length + filterList.get(entryIndex).bitOffset - 32);
                        if (truncatedLength >= 0) {
                            selectOptions.Truncate = (short) (21 + truncatedLength);
                        } else {
                            selectOptions.Truncate = 0;
                        }
                    } else {
                        selectOptions.Truncate = 0;
                    }

                    try {
                        // A failed write neither sets a bit nor advances the index, so the next
                        // filter reuses that slot.
                        this.ngeApi.NGE_setParam((short) (filterParamIndex + 256), selectOptions);
                        enabled_bm.set(filterParamIndex - 1, true);
                        ++filterParamIndex;
                    } catch (Exception e) {
                    }

                    // Stops once index 33 is reached. Counting from 1, this keeps at most 32
                    // filters and the mask inside 32 bits.
                    if (filterParamIndex == 33) {
                        break;
                    }
                }

                // The next free index is saved so that later filter setup can continue numbering
                // from it.
                this.ngeAdapter_ConfigSelectFilters_singulationControl = singulationControl;
                this.ngeAdapter_ConfigSelectFilters_filterParamIndex = filterParamIndex;
                return (int) this.BitArrayToUint32(enabled_bm);
            }
        }
    }

    /**
     * Always returns success. A failure in disconnecting or disposing only changes the stored
     * state to CONNECTION_IDLE instead of CONNECTION_CLOSE_NOTIFIED.
     */
    public RFIDResults Disconnect() {
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        try {
            // Periodic mode is cleared before the disconnect, so it is cleared whether or not the
            // disconnect succeeds.
            this.isPeriodic = false;
            this.ngeApi.NGE_Disconnect();
            this.Dispose();
            this.connectionToReaderStatus = CONNECTION_STATE.CONNECTION_CLOSE_NOTIFIED;
            this.rfidConnectionState = rfidConnectionState.CONNECTION_IDLE;

        } catch (Exception e) {
            this.connectionToReaderStatus = CONNECTION_STATE.CONNECTION_IDLE;
            this.rfidConnectionState = rfidConnectionState.CONNECTION_IDLE;
        }
        return results;
    }

    /**
     * Builds the table from powerMin and powerStep, which must already hold values. Each entry is
     * powerMin + powerStep * i, for i up to 355 and while the value does not exceed ten times
     * GetMaxPowerSupported(). Each value is divided by 10 with integer division. For example, min
     * 100, step 10 and a limit of 300 give 21 entries, 10 to 30.
     */
    public void GenerateTransmitPowerTable() {
        this.powerTableValue.clear();
        this.GetMinPowerSupported();
        short maxPower = (short) (this.GetMaxPowerSupported() * 10);
        short count = 0;

        int i;
        for (i = 0; i <= 355; ++i) {
            int power = this.powerMin + this.powerStep * i;
            if (power > maxPower) {
                break;
            }

            this.powerTableValue.add(power / 10);
            ++count;
        }

        this.powerTableLength = count;
    }

    /**
     * The returned value always comes from IsValidAntenna. The config is filled from the global
     * data only for a valid antenna.
     */
    public RFIDResults GetAntennaRfConfig(int port, short antennaId, ANTENNA_RF_CONFIG config) {
        RFIDResults retval = this.IsValidAntenna(antennaId);
        if (retval == RFIDResults.RFID_API_SUCCESS) {
            this.rfidGlobalData.GetAntennaRfConfig(antennaId, config);
            if (retval == RFIDResults.RFID_CONFIG_GET_FAILED) {
                ANTENNA_RF_CONFIG systemConfig = new ANTENNA_RF_CONFIG();
                RFIDResults retval1 = this.rfidGlobalData.GetAntennaRfConfig((short) 0, systemConfig);
                if (retval1 == RFIDResults.RFID_API_SUCCESS) {
                    if (RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED == RFIDResults.RFID_API_SUCCESS) {
                        config.transmitPort = systemConfig.transmitPort;
                        config.receivePort = systemConfig.receivePort;
                    }

                    retval = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
                } else {
                    retval = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
                }
            }
        }

        return retval;
    }

    /**
     * Parameter 19 supplies the serial number and parameter 18 the manufacture date. If a read
     * fails, the value falls back to an empty string or 0.
     */
    public void GetCapabilitiesFromNge() {
        LOGGER.log(Level.INFO, "GetCapabilitiesFromNge");
        this.getFirmwareVersion();
        this.readerID = new com.zebra.rfid.api3.ReaderID();
        this.readerID.eIdType = EIdentificationTypeT.IdType_EPC;

        try {
            PixieModelInfo modelInfo = new PixieModelInfo();
            this.ngeApi.NGE_getParam((short) 19, modelInfo);
            this.readerID.readerID = modelInfo.SerialNumber;
        } catch (Exception e) {
            this.readerID.readerID = "";
        }

        try {
            PixieModelInfo modelInfo = new PixieModelInfo();
            this.ngeApi.NGE_getParam((short) 18, modelInfo);
            this.manufactureDate = modelInfo.manufactureDate;
        } catch (Exception e) {
            this.manufactureDate = 0;
        }

        this.radioPowerControlSupported = false;
        this.radioTransmitDelaySupported = false;
        this.dutyCycle.DutyCycleValueList = new ArrayList<>();

        // Steps of 5 from 20 to 100 give 17 duty cycle values.
        for (short dc = 20; dc <= 100; dc = (short) (dc + 5)) {
            this.dutyCycle.DutyCycleValueList.add(dc);
        }

    }

    /**
     * Reads 50 consecutive channel parameters starting at 2049, pausing 10 ms between reads. Each
     * entry looks like "3  <freqkHz> : enable", using the same Channel object every time.
     */
    public List<String> GetChannelsStatus() {
        List<String> channelStatusArray = new ArrayList<>();
        int channelNumber = 2049;/*ARRAY CHANNEL number*/

        Channel channelValue = new Channel();

        for (int i = 0; i < 50; ++i) {
            try {
                this.ngeApi.NGE_getParam((short) (channelNumber + i), channelValue);
                Thread.sleep(10);
                channelStatusArray.add(String.valueOf(i) + "  " + channelValue.FreqkHz + " : " + (channelValue.Enable == 1 ? "enable" : "Disable"));
            } catch (Exception e) {
                // A failed read, or an interrupt during the pause, drops that channel, so the list
                // can hold fewer than 50 entries.
                LOGGER.log(Level.INFO, "Error in getting channel status loop: ");
            }

        }

        return channelStatusArray;
    }

    /**
     * Always returns success. A null battery string does nothing. A string with valid JSON fills
     * battery_event and sends a BATTERY_EVENT status notification.
     */
    public RFIDResults GetDeviceStatus() {
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        String batteryStatus = API3TransportWrapper.getBatteryStatus();
        if (batteryStatus != null) {
            // Backslashes are removed, and then the first and last characters, the outer quotes,
            // are cut off before JSON parsing.
            batteryStatus = batteryStatus.replaceAll("\\\\", "");

            try {
                JSONObject batteryObj = new JSONObject(batteryStatus.substring(1, batteryStatus.length() - 1));
                this.rfidGlobalData.battery_event = new BATTERY_EVENT();
                // Level must be a numeric string. parseInt failures are not JSONException, so they
                // leave the method uncaught.
                this.rfidGlobalData.battery_event.setLevel(Integer.parseInt(batteryObj.getString("Level")));
                // Only a status of "discharging", in any case, counts as not charging. Every other
                // status is reported as charging.
                boolean isdischarge = Objects.requireNonNull(batteryObj.getString("Status")).equalsIgnoreCase("discharging");
                RfidGlobalData globalData = this.rfidGlobalData;
                if (isdischarge) {
                    globalData.battery_event.setCharging(false);
                } else {
                    globalData.battery_event.setCharging(true);
                }

                this.rfidGlobalData.battery_event.setCause("User Request");
                StatusEventData sevent = new StatusEventData();
                sevent.setStatusEventType(com.zebra.rfid.api3.common.STATUS_EVENT_TYPE.BATTERY_EVENT);
                this.events.notifyStatusEvent(sevent);
            } catch (JSONException e) {
                LOGGER.log(Level.WARNING, "Battery status is not proper json string");
            }

            return results;
        } else {
            return results;
        }
    }

    public short GetMaxPowerSupported() {
        // Service config entry "19" is parsed as a short and multiplied by 10, and the smaller of
        // this and the region maximum is returned. For example, "30" gives 300, and a region
        // maximum of 270 then gives 270. Products above 32767 wrap when cast to short.
        short maxPower = (short) (Short.parseShort(API3TransportWrapper.getServiceConfig(String.valueOf(19))) * 10);
        return this.rfidGlobalData.activeRegionInfo.m_MaxPower > maxPower ? maxPower : this.rfidGlobalData.activeRegionInfo.m_MaxPower;
    }

    /**
     * Writes the result into connected[0], so the array needs at least one element. It is changed
     * only when the antenna ID is in the state map, and only ANTENNA_CONNECTED counts as
     * connected.
     */
    public RFIDResults GetPhysicalAntennaProperties(short AntennaId, boolean[] connected) {
        RFIDResults result = RFIDResults.RFID_API_SUCCESS;
        if (this.rfidGlobalData.antennaState != null && this.rfidGlobalData.antennaState.size() > 0) {
            if (this.rfidGlobalData.antennaState.containsKey(AntennaId)) {
                if (this.rfidGlobalData.antennaState.get(AntennaId) == ANTENNA_EVENT_TYPE.ANTENNA_CONNECTED) {
                    connected[0] = true;
                } else {
                    connected[0] = false;
                }
            } else {
                // A missing, empty or unknown-ID state map returns RFID_API_UNKNOWN_ERROR and
                // leaves connected unchanged.
                result = RFIDResults.RFID_API_UNKNOWN_ERROR;
            }

        } else {
            result = RFIDResults.RFID_API_UNKNOWN_ERROR;
            return result;
        }
        return result;
    }
}
