/*
 * Turns the reader API's access, pre-filter, GPI and region calls into configuration of shared
 * reader state and NGEApi calls. The two QT write methods share one pattern: build an
 * access-operation bit mask, apply it to every chosen antenna, set a stop trigger, flag the
 * inventory operation as an access, then start it. The waiting variant also reads the access
 * result back and copies it to the caller. Pre-filter and access-sequence calls delegate to
 * rfidGlobalData and keep the last operation, index or filter in adapter fields. The region
 * methods read a packed region word from non-volatile memory, split it into bit fields and look up
 * the matching region description.
 */
package com.zebra.rfid.api3;
import com.zebra.rfid.api3.common.UserNVM;
import com.zebra.rfid.api3.eventHandling.EventListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.TreeMap;
import java.util.logging.Level;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives reader events as an EventListener and holds the adapter state that the calls below read
 * and update.
 */
public class NGEAdapter implements EventListener {
    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("NGEAdapter");
    /**
     * Copied from rfidGlobalData after each RFID_AddOperationToAccessSequence call, so it reflects
     * what rfidGlobalData recorded even when the call failed.
     */
    TagAccess.Sequence.Operation operation_ngeAdapter_addSequence;
    int operationSequence_ngeAdapter_addSequence;
    private NGEApi ngeApi;
    public RfidGlobalData rfidGlobalData;
    /**
     * Upper bound for the per-antenna pre-filter maps that RFID_DeleteAllPreFilters builds; with 0
     * the rebuilt list stays empty.
     */
    short maxNumberofAntennas;
    /**
     * Holds the last pre-filter passed to RFID_AddPreFilter, including one that was rejected as
     * invalid.
     */
    PRE_FILTER ngeAdapter_preFilter_AddPreFilter;

    /**
     * Starts a single QT write access and returns without waiting for any tag result. Access
     * parameters go on every antenna in antennaInfo, or on antennas 1 to getNumAntennaSupported
     * when antennaInfo is null.
     */
    public RFIDResults QTWriteEvent(Impinj.QTWriteAccessParams QT_Params, AccessFilter accessFilter, AntennaInfo antennaInfo) {
        RFIDResults RFIDReturnVal = RFIDResults.RFID_API_SUCCESS;
        if (QT_Params != null) {
            new TagAccess();
            int accessOperationIndex = 0;
            // One bit per access step in execution order: bit 0 is the password step when a
            // nonzero password is given, and the QT write takes the next free bit. The mask is
            // therefore bit 0 alone, or bits 0 and 1.
            BitSet destMaskArray = new BitSet(64);
            int stringMatchBitCount = this.ConfigureAccessCriteria(accessFilter);

            // A zero password means no password step, so the QT write takes bit 0 and is told
            // through its second argument that no step comes before it.
            if (QT_Params.getAccessPassword()!=0) {
                RFIDReturnVal = ConfigureAccessPasswordParams(QT_Params.getAccessPassword());
                if (RFIDReturnVal == RFIDResults.RFID_API_SUCCESS) {
                    destMaskArray.set(accessOperationIndex, true);
                    accessOperationIndex++;
                } else {
                    return RFIDReturnVal;
                }
            }

            // This call passes 0 as the last argument, where QTWriteWait passes 1.
            RFIDReturnVal = ConfigureQTWriteAccessParams(QT_Params, accessOperationIndex > 0, stringMatchBitCount, (short) 0);
            if (RFIDReturnVal == RFIDResults.RFID_API_SUCCESS) {
                destMaskArray.set(accessOperationIndex, true);
            } else {
                return RFIDReturnVal;
            }
            // Every antenna in the loop gets the same inventory setting and access mask; select
            // flags are always 0 here because this path configures no select filters.
            if (antennaInfo != null) {
                short invParam = 0;
                for (short b : antennaInfo.getAntennaID()) {
                    invParam = ConfigureInventoryParams(b, (byte) 0);
                    this.UpdateAntennaConfigForAccessEvents(b, invParam, 0, this.BitMaskArrayToULong(destMaskArray));
                }
            } else {
                short invParam = 0;
                for (short u = 1; u <= this.rfidGlobalData.readerCapabilities.getNumAntennaSupported(); u++) {
                    invParam = ConfigureInventoryParams(u, (byte) 0);
                    this.UpdateAntennaConfigForAccessEvents(u, invParam, 0, this.BitMaskArrayToULong(destMaskArray));
                }
            }
            this.EnablePacketTypeForAccess();

            TriggerInfo trigInfo = new TriggerInfo();
            trigInfo.StopTrigger = new StopTrigger();
            // One attempt ends the run, so the event path fires the write once instead of
            // repeating it.
            trigInfo.StopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_N_ATTEMPTS_WITH_TIMEOUT);
            trigInfo.StopTrigger.NumAttempts.setN((short) 1);

            StopTrigger stopTrigger = trigInfo.StopTrigger;
            if (stopTrigger != null) {
                RFIDReturnVal = this.UpdateRadioStopTrigger(stopTrigger);
            }
            // The access flag and type are set before Start so the run is treated as a QT write
            // access; the flag is cleared again if Start fails.
            this.ngeApi.getInventoryOperation().IsAccessOperation = true;
            // access operation type code of the QT write operation
            this.ngeApi.getInventoryOperation().AccessOperationType = 65;
            RFIDResults RFIDInvStatus = this.Start(trigInfo);
            if (RFIDInvStatus != RFIDResults.RFID_API_SUCCESS) {
                this.ngeApi.getInventoryOperation().IsAccessOperation = false;
            }

            // The result of Start replaces whatever UpdateRadioStopTrigger returned, so a failed
            // stop-trigger update is not reported when Start succeeds.
            RFIDReturnVal = RFIDInvStatus;
        } else {
            // A null QT_Params returns RFID_API_PARAM_ERROR; the exception is caught locally and
            // never reaches the caller.
            RFIDReturnVal = RFIDResults.RFID_API_PARAM_ERROR;
            try {
                throw new InvalidUsageException("QTWriteWait - readAccessParams", "ERROR_PARAMETER_NULL");
            } catch (InvalidUsageException e) {
                return RFIDReturnVal;
            }
        }
        return RFIDReturnVal;
    }

    /**
     * Runs a QT write and blocks until the access result for readTagID comes back or the stop
     * trigger ends the run. On success the result is copied into readTagData.
     */
    public RFIDResults QTWriteWait(String readTagID, Impinj.QTWriteAccessParams readAccessParams, AntennaInfo antennaInfo, TagData readTagData, boolean HasSelectFilter, boolean usePreFilter_as_TriggeringCriteria) {

        RFIDResults status;
        RFIDResults RFIDReturnVal = RFIDResults.RFID_API_SUCCESS;
        // Refuses to start while an inventory is running, because this method reuses the same
        // inventory operation object for the access.
        if (this.ngeApi.getInventoryOperation().IsInventoryOperation == true)
            return RFIDResults.RFID_INVENTORY_IN_PROGRESS;

        // A non-empty tag ID must have an even number of characters; an odd length returns
        // RFID_API_PARAM_ERROR before any reader state is changed.
        if (!IsNullOrEmpty(readTagID) && ((readTagID.length() % 2 != 0))) {
            RFIDResults returnval = RFIDResults.RFID_API_PARAM_ERROR;
            try {
                throw new InvalidUsageException("ReadWait - tagID is Invalid", " ERROR_PARAMETER_LENGTH_INVALID");
            } catch (InvalidUsageException ex) {
                return returnval;
            }
        } else if (readAccessParams != null) {
            new TagAccess();
            int accessOperationIndex = 0;

            this.ngeApi.DisableOlios();

            // Antenna and pre-filter settings are applied before the access mask is built, so the
            // per-antenna loop below works on antennas that are already configured.
            ConfigurePrefilter_AntennaSettings(antennaInfo, 1, 0);
            BitSet destMaskArray = new BitSet(64);
            int stringMatchBitCount = this.ConfigureAccessCriteria(readTagID);

            if (readAccessParams.getAccessPassword() != 0) {
                RFIDReturnVal = ConfigureAccessPasswordParams(readAccessParams.getAccessPassword());
                if (RFIDReturnVal == RFIDResults.RFID_API_SUCCESS) {
                    destMaskArray.set(accessOperationIndex, true);
                    accessOperationIndex++;
                } else {
                    return RFIDReturnVal;
                }
            }

            RFIDReturnVal = ConfigureQTWriteAccessParams(readAccessParams, accessOperationIndex > 0, stringMatchBitCount, (short) 1);
            if (RFIDReturnVal == RFIDResults.RFID_API_SUCCESS) {
                destMaskArray.set(accessOperationIndex, true);
            } else {
                return RFIDReturnVal;
            }

            // Select flags stay 0 unless HasSelectFilter is set, in which case they are derived
            // from readTagID.
            int selectFlags = 0;
            if (HasSelectFilter) {
                selectFlags = ConfigureSelectFilters(readTagID);
            }
            if (antennaInfo != null) {
                short invParam = 0;
                for (short b : antennaInfo.getAntennaID()) {
                    // Without a select filter, invParam stays 0 for every antenna and
                    // ConfigureInventoryParams is never called.
                    if (HasSelectFilter)
                        invParam = ConfigureInventoryParams(b, (byte) 1);

                    this.UpdateAntennaConfigForAccessEvents(b, invParam, selectFlags, this.BitMaskArrayToULong(destMaskArray));
                }
            } else {
                short invParam = 0;
                for (short u = 1; u <= this.rfidGlobalData.readerCapabilities.getNumAntennaSupported(); u++) {
                    if (HasSelectFilter)
                        invParam = ConfigureInventoryParams(u, (byte) 1);

                    this.UpdateAntennaConfigForAccessEvents(u, invParam, selectFlags, this.BitMaskArrayToULong(destMaskArray));
                }
            }
            this.EnablePacketTypeForAccess();

            TriggerInfo trigInfo = new TriggerInfo();
            trigInfo.StopTrigger = new StopTrigger();
            // The run stops after one tag observation or when the 500 timeout set below expires,
            // whichever comes first.
            trigInfo.StopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_TAG_OBSERVATION_WITH_TIMEOUT);
            trigInfo.StopTrigger.TagObservation.setN((short) 1);
            trigInfo.StopTrigger.TagObservation.setTimeout(500);

            StopTrigger stopTrigger = trigInfo.StopTrigger;
            if (stopTrigger != null) {
                RFIDReturnVal = this.UpdateRadioStopTrigger(stopTrigger);
            }

            this.ngeApi.getInventoryOperation().IsAccessOperation = true;
            // access operation type code of the QT write operation
            this.ngeApi.getInventoryOperation().AccessOperationType = 65;

            // When the caller passes null, results are copied into a local TagData, so only the
            // status reaches the caller.
            TagData tagData;
            if (readTagData == null) {
                tagData = new TagData();
            } else {
                tagData = readTagData;
            }

            // The access flag is set before Start so GetAccessTagData below collects an access
            // result rather than inventory data.
            RFIDResults RFIDInvStatus = this.Start(trigInfo);
            if (RFIDInvStatus != RFIDResults.RFID_API_SUCCESS) {
                this.ngeApi.getInventoryOperation().IsAccessOperation = false;
                status = RFIDInvStatus;
            } else {
                TagData temp = new TagData();
                status = this.GetAccessTagData(readTagID, temp);
                if (status == RFIDResults.RFID_API_SUCCESS) {
                    // Data is copied only when readTagID is null or matches the reported tag, and
                    // the access succeeded. A different tag, or a failed access on the right tag,
                    // turns the access status into an RFIDResults error instead.
                    if ((readTagID == null || readTagID.equals(temp.getTagID())) && temp.m_eOpStatus == ACCESS_OPERATION_STATUS.ACCESS_SUCCESS) {
                        tagData.m_sTagID = temp.getTagID();
                        tagData.m_AntennaID = temp.getAntennaID();
                        tagData.m_CRC = temp.getCRC();
                        tagData.m_ChannelIndex = temp.getChannelIndex();

                        tagData.AccessOperationResult = new AccessOperationResult();
                        tagData.AccessOperationResult.ImpinjQTData = temp.AccessOperationResult.ImpinjQTData;

                        tagData.m_eOpCode = temp.getOpCode();
                        tagData.m_eOpStatus = temp.m_eOpStatus;
                    } else {
                        // The tag's access status is mapped to an RFIDResults value, so a failed
                        // write is reported through the returned status rather than through the
                        // TagData.
                        status = GetRFIDErrorFromAcessResult(temp.m_eOpStatus);
                    }
                }
            }
        } else {
            status = RFIDResults.RFID_API_PARAM_ERROR;
            try {
                throw new InvalidUsageException("QTWriteWait - readAccessParams", "ERROR_PARAMETER_NULL");
            } catch (InvalidUsageException e) {
                return status;
            }
        }
        return status;
    }

    /**
     * A null operation returns RFID_API_PARAM_ERROR without touching the sequence, but the mirror
     * fields below are still refreshed from rfidGlobalData.
     */
    public RFIDResults RFID_AddOperationToAccessSequence(TagAccess.Sequence.Operation operation, int operationIndex) {
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        if (operation == null) {
            results = RFIDResults.RFID_API_PARAM_ERROR;
        } else {
            results = this.rfidGlobalData.AddOperationToAccessSequence(operation, operationIndex);
        }
        this.operation_ngeAdapter_addSequence = rfidGlobalData.AddOperationToAccessSequence_operation;
        this.operationSequence_ngeAdapter_addSequence = rfidGlobalData.AddOperationToAccessSequence_operationIndex;
        return results;
    }

    public RFIDResults RFID_AddPreFilter(short antennID, PRE_FILTER prefilter,
                                         int[] filterIndex) {
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        // The pattern may be null only when tagPatternBitCount is 0. A pattern count of 16 with a
        // null pattern is rejected, while a count of 0 with a null pattern is passed on.
        if (prefilter == null || (prefilter.tagPatternBitCount != 0 && (prefilter.tagPattern == null))) {
            results = RFIDResults.RFID_API_PARAM_ERROR;
            this.ngeAdapter_preFilter_AddPreFilter = prefilter;
            return results;
        } else {
            results = this.rfidGlobalData.AddPrefilter(antennID, prefilter);
            this.ngeAdapter_preFilter_AddPreFilter = prefilter;
            // The caller must supply an array of at least one element; the filter index is written
            // there whatever AddPrefilter returned.
            filterIndex[0] = prefilter.m_nFilterIndex;
        }
        return results;
    }

    /**
     * Replaces the whole pre-filter list with one empty TreeMap per antenna, from antenna 1 to
     * maxNumberofAntennas, so each antenna has an empty filter map in order. With 4 antennas the
     * new list holds 4 empty maps.
     */
    public RFIDResults RFID_DeleteAllPreFilters() {
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        try {
            ArrayList<TreeMap<Integer, PRE_FILTER>> tmp_preFilterList = new ArrayList<TreeMap<Integer, PRE_FILTER>>();
            this.rfidGlobalData.setPreFilterList(tmp_preFilterList);
            // The new list is installed before it is filled, so the maps are added through
            // getPreFilterList on the installed list.
            for (short antennaCnt = 1; antennaCnt <= this.maxNumberofAntennas; antennaCnt++) {
                TreeMap<Integer, PRE_FILTER> tmp_filterlist = new TreeMap<Integer, PRE_FILTER>();
                this.rfidGlobalData.getPreFilterList().add(tmp_filterlist);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error in deleting all pre-existing prefilters: " + e);
            return RFIDResults.RFID_API_PARAM_ERROR;
        }
        return results;
    }

    /**
     * Always reports RFID_API_SUCCESS, whatever happens to the sequence inside rfidGlobalData.
     */
    public RFIDResults RFID_DeleteOperationFromAccessSequence(
            int operationIndex) {
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        this.rfidGlobalData.DeleteOperationFromAccessSequence(operationIndex);
        return results;
    }

    public RFIDResults RFID_DeletePreFilter(short antennaID,
                                            int filterIndex) {
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        // The result comes straight from rfidGlobalData, so a bad antenna or filter index is
        // reported there.
        results = this.rfidGlobalData.DeletePrefilters(antennaID, filterIndex);
        return results;
    }

    /**
     * Enables or disables one GPI port in the cached port list, after checking its one-based
     * number against the reader's GPI port count.
     */
    public RFIDResults RFID_EnableGPIPort(int port, byte enableState) {
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;

        // Valid port numbers run from 1 to m_nNumGPIPorts; with 4 ports, 0 and 5 both return
        // RFID_API_PARAM_OUT_OF_RANGE.
        if (port <= 0 || port > this.rfidGlobalData.readerCapabilities.m_nNumGPIPorts) {
            results = RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;
        }

        if (results == RFIDResults.RFID_API_SUCCESS) {
            try {
                GPI currPort = null;
                if (this.rfidGlobalData.getGpiPorts() != null && this.rfidGlobalData.getGpiPorts().size() > 0) {
                    for (GPI gpi : this.rfidGlobalData.getGpiPorts()) {
                        // Ports are matched by their own index, not their list position, so the
                        // first GPI whose getIndex equals port is chosen.
                        if (gpi.getIndex() == port) {
                            currPort = gpi;
                            break;
                        }
                    }

                    if (currPort != null) {
                        // Only 1 enables the port; 0 and any other byte value disable it.
                        if (enableState == 1)
                            currPort.setIsEnabled(true);
                        else
                            currPort.setIsEnabled(false);
                        // The state is reset to unknown after each change, since the cached value
                        // may no longer match the port.
                        currPort.setPortState(PORT_STATE.GPI_PORT_STATE_UNKNOWN);
                    } else {
                        results = RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;
                    }
                } else {
                    // An empty or missing port list is reported as a configuration failure rather
                    // than as a range error.
                    results = RFIDResults.RFID_CONFIG_SET_FAILED;
                }
            } catch (Exception e) {
                results = RFIDResults.RFID_CONFIG_SET_FAILED;
            }
        }

        return results;
    }

    /**
     * Reads the saved region word and builds the active region info from it, copying the result
     * into rfidGlobalData. If the word cannot be read, it returns an object carrying only the
     * first region name from RegionConfig. If the read succeeds with value 0, it returns null.
     */
    public ActiveRegionInfo RFID_GetActiveRegionInfoNew() {

        LOGGER.log(Level.INFO, "RFID_GetActiveRegionInfoNew");
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        UserNVM region = new UserNVM();
        long regionName = 0;
        ActiveRegionInfo tmp_ActiveRegionInfo = null;
        // A failed read leaves regionName at 0, so the fallback object built below is returned
        // without being decoded.
        if(GetUserNVM(region)==RFIDResults.RFID_API_SUCCESS){
            regionName = region.value;
            LOGGER.log(Level.INFO, "RFID_GetActiveRegionInfoNew 1: " + regionName);
        }else {
            // The fallback fills in only m_sRregionName and leaves every other field at its
            // default.
            tmp_ActiveRegionInfo = new ActiveRegionInfo();
            RegionConfig regionInfo = new RegionConfig();
            LOGGER.log(Level.INFO, "RFID_GetActiveRegionInfoNew 2: " + regionInfo.NGERegionInfo.get(0).RegionName);
            tmp_ActiveRegionInfo.m_sRregionName = regionInfo.NGERegionInfo.get(0).RegionName;
            try {
                throw new Exception("Reader region not configured.");
            } catch (Exception e) {

            }
        }
        // Only a nonzero region word is decoded; a successful read of 0 ends in the final else and
        // returns null.
        if (regionName != 0) {
            tmp_ActiveRegionInfo = new ActiveRegionInfo();

            // communication standard is held in bits 24-31 of the region word
            int commStd = (byte) (int) ((~0xFFFFFFL & regionName) >> 24) & 0xFF;
            // A communication standard of 0 is only reported here; decoding still goes on and asks
            // for the JSON of standard 0.
            if(commStd < 1) {
                try {
                    throw new Exception("CommunicationsStandard_Unspecified: Region not configured.");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // regulatory code is held in the top bits of bits 16-23
            byte regulatoryCode = (byte) (((byte) (int) ((0xFF0000L & regionName) >> 16)) >> 5);

            // Example: for the region word 0x01400003, commStd is 0x01 = 1, bits 16-23 hold 0x40,
            // so regulatoryCode is 0x40 >> 5 = 2. The low 21 bits give channel mask 3.
            tmp_ActiveRegionInfo.m_CommSTD=commStd;
            tmp_ActiveRegionInfo.m_RegulatoryCode=regulatoryCode;

            LOGGER.log(Level.INFO, "RFID_GetActiveRegionInfoNew - commCode: " + commStd);
            LOGGER.log(Level.INFO, "RFID_GetActiveRegionInfoNew - regDomain: " + regulatoryCode);

            // The JSON looked up for the standard supplies the region name, the channel list with
            // power, the standard name, the country and whether hopping can be configured.
            String allCommStdJson = this.fetchJsonRegFromCommStd(commStd);
            if (allCommStdJson != null) {
                try {
                    JSONObject jsonObject = new JSONObject(allCommStdJson);

                    tmp_ActiveRegionInfo.m_sRregionName = jsonObject.getString("RegionName");

                    // The supported-channel array and m_NoOfChannels both come from
                    // ChannelListWithPower, so their lengths match the channel count used by the
                    // mask loop.
                    tmp_ActiveRegionInfo.m_SupportedChannels = this.fetchChannelFreqList(jsonObject.getJSONArray("ChannelListWithPower"), tmp_ActiveRegionInfo);
                    tmp_ActiveRegionInfo.m_NoOfChannels = jsonObject.getJSONArray("ChannelListWithPower").length();

                    tmp_ActiveRegionInfo.m_sStandardName = jsonObject.getString("StandardName");
                    tmp_ActiveRegionInfo.m_Country = jsonObject.getString("Country");

                    ArrayList<Integer> activeIndexList = new ArrayList<>();

                    if (jsonObject.getBoolean("HoppingConfigurable")) {
                        // Only bits 0-20 form the channel mask. Bit i enables channel i+1 in
                        // ChannelListWithPower, and bits past the list length are never examined.
                        int channelMask = (int) (regionName & 0x1FFFFFL);

                        LOGGER.log(Level.INFO, "channel mask val: " + channelMask);
                        if (channelMask != 0) {
                            for (int i = 0; i < jsonObject.getJSONArray("ChannelListWithPower").length(); i++) {
                                // Example: with mask 3 and four channels, bits 0 and 1 are set,
                                // giving index list [1, 2]. Hopping is then on, because more than
                                // one channel is active.
                                if ((channelMask & 0x1) != 0) {
                                    activeIndexList.add(i + 1);
                                }
                                channelMask = channelMask >> 1;

                                LOGGER.log(Level.INFO, "channel mask val - 2: " + channelMask);
                            }

                            LOGGER.log(Level.INFO, "activeIndexList1: " + activeIndexList);

                            int[] intArray = new int[activeIndexList.size()];
                            for (int i = 0; i < activeIndexList.size(); i++) {
                                intArray[i] = activeIndexList.get(i);
                            }

                            tmp_ActiveRegionInfo.m_ChanneIndexList = intArray;
                            // A single enabled channel means fixed frequency, so hopping is on
                            // only when at least two indices were collected.
                            tmp_ActiveRegionInfo.m_bIsHoppingOn = activeIndexList.size() > 1;
                        } else {
                            for (int i = 0; i < jsonObject.getJSONArray("ChannelListWithPower").length(); i++) {
                                activeIndexList.add(i + 1);
                            }

                            LOGGER.log(Level.INFO, "activeIndexList2: " + activeIndexList);
                            int[] intArray = new int[activeIndexList.size()];
                            for (int i = 0; i < activeIndexList.size(); i++) {
                                intArray[i] = activeIndexList.get(i);
                            }

                            tmp_ActiveRegionInfo.m_ChanneIndexList = intArray;
                            // A zero mask in a hopping-configurable region enables every listed
                            // channel, with indices 1 to N, and turns hopping on unconditionally.
                            tmp_ActiveRegionInfo.m_bIsHoppingOn = true;
                        }

                    } else {
                        LOGGER.log(Level.INFO, "activeIndexList3: " + activeIndexList);
                        int[] intArray = new int[activeIndexList.size()];
                        for (int i = 0; i < activeIndexList.size(); i++) {
                            intArray[i] = activeIndexList.get(i);
                        }

                        tmp_ActiveRegionInfo.m_ChanneIndexList = intArray;
                        // A region without configurable hopping gets an empty index list, so no
                        // selected channels are computed below.
                        tmp_ActiveRegionInfo.m_bIsHoppingOn = false;
                    }

                    LOGGER.log(Level.INFO, "Get Active Region Info: country name: " + tmp_ActiveRegionInfo.m_Country);
                    LOGGER.log(Level.INFO, "Get Active Region Info: region name: " + tmp_ActiveRegionInfo.m_sRregionName);
                    LOGGER.log(Level.INFO, "Get Active Region Info: standard name: " + tmp_ActiveRegionInfo.m_sStandardName);
                    LOGGER.log(Level.INFO, "Get Active Region Info: supported channels" + Arrays.toString(tmp_ActiveRegionInfo.m_SupportedChannels));
                    LOGGER.log(Level.INFO, "Get Active Region Info: channel index" + Arrays.toString(tmp_ActiveRegionInfo.m_ChanneIndexList));

                    // A fresh ActiveRegionInfo is handed to rfidGlobalData, and the decoded fields
                    // are then copied onto rfidGlobalData.activeRegionInfo.
                    this.rfidGlobalData.setActiveRegionInfo(new ActiveRegionInfo());
                    // Selected channels are set only for a non-empty index list; otherwise both
                    // copies keep whatever the new object holds.
                    if (tmp_ActiveRegionInfo.m_ChanneIndexList.length > 0) {
                        String[] intArray = new String[tmp_ActiveRegionInfo.m_ChanneIndexList.length];

                        for (int i = 0; i < tmp_ActiveRegionInfo.m_ChanneIndexList.length; i++) {
                            // The indices are one-based, so index 1 maps to
                            // m_SupportedChannels[0]; with index list [1, 2], the selected
                            // channels are the first two supported entries.
                            intArray[i] = tmp_ActiveRegionInfo.m_SupportedChannels[tmp_ActiveRegionInfo.m_ChanneIndexList[i] - 1];
                        }

                        tmp_ActiveRegionInfo.m_SelectedChannels = intArray;
                        this.rfidGlobalData.activeRegionInfo.m_SelectedChannels = intArray;
                    }
                    LOGGER.log(Level.INFO, "Get Active Region Info: selected channels" + Arrays.toString(tmp_ActiveRegionInfo.m_SelectedChannels));

                    // m_MaxPower is copied as found on the temporary object; nothing in this
                    // method assigns it.
                    this.rfidGlobalData.activeRegionInfo.m_SupportedChannels = tmp_ActiveRegionInfo.m_SupportedChannels;
                    this.rfidGlobalData.activeRegionInfo.m_ChanneIndexList = tmp_ActiveRegionInfo.getChannelIndexList();
                    this.rfidGlobalData.activeRegionInfo.m_bIsHoppingOn = tmp_ActiveRegionInfo.m_bIsHoppingOn;

                    this.rfidGlobalData.activeRegionInfo.m_sRregionName = tmp_ActiveRegionInfo.m_sRregionName;
                    this.rfidGlobalData.activeRegionInfo.m_sStandardName = tmp_ActiveRegionInfo.m_sStandardName;
                    this.rfidGlobalData.activeRegionInfo.m_Country = tmp_ActiveRegionInfo.m_Country;

                    this.rfidGlobalData.activeRegionInfo.m_CommSTD=tmp_ActiveRegionInfo.m_CommSTD;
                    this.rfidGlobalData.activeRegionInfo.m_RegulatoryCode=tmp_ActiveRegionInfo.m_RegulatoryCode;
                    this.rfidGlobalData.activeRegionInfo.m_MaxPower=tmp_ActiveRegionInfo.m_MaxPower;

                } catch (JSONException e) {
                    LOGGER.log(Level.WARNING, "Invalid region configuration.");
                    // A malformed or incomplete region JSON is logged, then rethrown unchecked, so
                    // the caller gets an exception rather than a partial result.
                    throw new RuntimeException(e);
                }
            } else {
                // When no JSON is found for the standard, the returned object keeps only the
                // decoded standard and regulatory code.
                LOGGER.log(Level.WARNING, "Invalid region configuration.");
                try {
                    throw new Exception("Invalid region configuration.");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Reached when the region word was read as 0 or could not be read; only a warning is
            // logged, and the return value depends on which happened.
            try {
                throw new Exception("Error while getting saved region configuration from NVRAM or Region not configured.");
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Error while getting saved region configuration from NVRAM or Region not configured.");
            }
        }
        return tmp_ActiveRegionInfo;
    }

    /**
     * Validates that region is non-null, then reads and decodes the region word and passes the
     * standard and regulatory code to RFID_GetRegionStandardList. Its result becomes the return
     * value.
     */
    public RFIDResults RFID_GetActiveRegionStandardInfo(CommunicationStandardInfo region) {
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;

        try {
            if (region == null) {
                results = RFIDResults.RFID_API_PARAM_ERROR;
                LOGGER.log(Level.WARNING, "CurrentActiveRegionStandardInfo is NULL");
            }

            if (results == RFIDResults.RFID_API_SUCCESS) {
                UserNVM regionName = new UserNVM();
                long regionNameValue = 0;

                // Any exception from the NVM read counts as an unconfigured region instead of
                // reaching the caller.
                try {
                    // NVM parameter holding the region word
                    this.ngeApi.NGE_getNVMParam((short) 1036, regionName);

                } catch (Exception e1) {

                    results = RFIDResults.RFID_READER_REGION_NOT_CONFIGURED;
                }
                // A zero region word is treated like a failed read and returns
                // RFID_READER_REGION_NOT_CONFIGURED.
                if (results == RFIDResults.RFID_API_SUCCESS && regionName.value != 0)
                    regionNameValue = regionName.value;
                else
                    results = RFIDResults.RFID_READER_REGION_NOT_CONFIGURED;

                if (results == RFIDResults.RFID_API_SUCCESS) {

                    // Decoded the same way as in RFID_GetActiveRegionInfoNew, so a word of
                    // 0x01400003 yields standard 1 and regulatory code 2.
                    int commStd = (byte) (int) ((~0xFFFFFFL & regionNameValue) >> 24) & 0xFF;
                    byte regulatoryCode = (byte) (((byte) (int) ((regionNameValue & 0xFF0000L) >> 16)) >> 5);
                    // Only standards of 1 or more are looked up; 0 returns
                    // RFID_READER_REGION_NOT_CONFIGURED.
                    if (commStd >= 1) {
                        results = RFID_GetRegionStandardList(commStd, regulatoryCode);
                    } else {
                        results = RFIDResults.RFID_READER_REGION_NOT_CONFIGURED;
                    }
                }
            }
        } catch (Exception e) {
            // Any unexpected exception is swallowed, and the method returns whatever result had
            // been reached before it.
            try {
                throw new Exception("RFID_GetRegionStandardList: Failed to get active region standard List.");
            } catch (Exception e1) {
            }
        }

        return results;
    }

}
