/*
 * Turns reader data kept in shared global state and in an inventory API into the public result
 * types. GetReadTags pulls tags from the inventory operation and copies each into a new TagData;
 * most optional fields are copied only when their bit is set in the stored tag field mask.
 * GetReaderCaps and the small getters copy or return values taken from rfidGlobalData.
 * InitAllCapabilities runs region, regulatory, board and capability set-up in a fixed order and
 * can then configure every antenna. State shared between calls lives in rfidGlobalData and in
 * fields such as channels, uniqueTagReport, serial, date and the stored tag storage settings, so
 * these must be set before the methods that read them run.
 */
package com.zebra.rfid.api3;

import com.zebra.rfid.api3.eventHandling.EventListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.logging.Level;

public class NGEAdapter implements EventListener {

    /**
     * Shared logger. GetReadTags writes to it both when a single tag's channel lookup fails and
     * when an exception stops the whole conversion.
     */
    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("NGEAdapter");

    /**
     * When true, GetReadTags copies each tag's Gen2X support flag. When false, that flag on the
     * returned copy keeps its default value.
     */
    private boolean enableGen2xVerification;

    /**
     * Channel frequency strings that GetReadTags reads at position channel index minus one, so a
     * tag reported on channel index 1 takes the first entry.
     */
    List<String> channels;

    /**
     * Regulatory id that InitAllCapabilities passes to SetRegulatoryDomain right after the region
     * settings are populated.
     */
    short uMACRegulatoryId;

    public RfidGlobalData rfidGlobalData;

    /**
     * Value reported by GetUniqueTagReport: true yields ENABLE and false yields DISABLE.
     */
    boolean uniqueTagReport;

    /**
     * Passed to API3TransportWrapper.getSerialNo in GetReaderCaps. An empty result there makes the
     * reported serial number fall back to the one in the global capabilities.
     */
    private String serial;

    /**
     * Time used for the first and last seen timestamps when GetReadTags is called with delete
     * true. With delete false, the current time is used instead.
     */
    private Date date;

    /**
     * Source of tag data. GetReadTags asks its inventory operation for at most the requested
     * number of tags.
     */
    private NGEApi ngeApi;

    /**
     * Its tag field value is the bit mask that GetReadTags tests for each optional field. When
     * this is null the mask stays 0, so every masked field is skipped.
     */
    public TagStorageSettings ngeAdapter_TagStorageSettings;



    /**
     * Builds new TagData objects from the tags returned by the inventory operation and returns
     * them in the same order. The result is null when the operation returns null or an empty list.
     * Fields with a mask bit are copied only if that bit is set. Memory bank data, memory bank, op
     * code, status and access error code are copied for every tag. For example, with only the
     * PEAK_RSSI bit set, each tag keeps its peak RSSI, but its antenna, channel index and seen
     * count stay at their defaults.
     */
    public TagData[] GetReadTags(int maximumTagsInResponse, boolean delete) {
        TagData[] _tagdata = null;

        //Get the data from the inventory operation
        List<TagData> tagdataReader = ngeApi.getInventoryOperation().GetTagData(maximumTagsInResponse);

        // If any exception occurs during conversion, it is logged and the partly filled array is
        // returned. Every slot not yet reached holds null.
        try {
            if ((tagdataReader != null) && (tagdataReader.size() > 0)) {

                {
                    TagStorageSettings objTagStorageSettings = new TagStorageSettings();
                    RFID_GetTagStorageSettings(objTagStorageSettings);
                    // Starts at 0 so that, without stored settings, no masked field passes its bit
                    // test.
                    short fieldSelection = 0;
                    if(this.ngeAdapter_TagStorageSettings != null){
                        fieldSelection = (short)this.ngeAdapter_TagStorageSettings.getTag_field().getValue();
                    }

                    // One slot per received tag. The slots are filled in list order through count.
                    _tagdata = new TagData[tagdataReader.size()];
                    int count = 0;

                    for (TagData tag : tagdataReader) {
                        TagData recvTagData = tag;
                        TagData _tagData = new TagData();
                        _tagData.m_sTagID = recvTagData.getTagID();
                        // Channel indexes are one-based here. An index of 0, an index past the end
                        // of the list, or an unset channels list throws. That exception is logged,
                        // the frequency is left unset, and the rest of the tag is still copied.
                        try{
                            _tagData.setChannelFreq(channels.get(recvTagData.getChannelIndex()-1));
                        }catch (Exception e){
                            LOGGER.log(Level.WARNING,"error in channel frequency");
                        }

                        //tag storage settings
                        if (rfidGlobalData.readerCapabilities.getIsTagPhaseReportingSupported()
                                && ((fieldSelection & (short) (TAG_FIELD.PHASE_INFO.getValue())) != 0)) {
                            // Phase is copied only when the reader capabilities report phase
                            // reporting support and the PHASE_INFO bit is set. If either is
                            // missing, phase keeps its default.
                            _tagData.m_PhaseInfo = recvTagData.getM_PhaseInfo();
                        }
                        // Brand validity and brand id status are copied whenever the global brand
                        // check flag is on, whatever the field mask says.
                        if (rfidGlobalData.IsBrandIDCheckEnable) {
                            _tagData.m_brandValid = recvTagData.getM_brandValid();
                            _tagData.m_brandIDStatus = recvTagData.m_brandIDStatus;
                        }
                        if ((fieldSelection & (short) (TAG_FIELD.ANTENNA_ID.getValue())) != 0) {
                            // The antenna id goes through GetMappedAntenna rather than being
                            // copied directly, so callers see the mapped id.
                            _tagData.m_AntennaID = GetMappedAntenna(recvTagData.getAntennaID());
                        }

                        if (((fieldSelection & (short) (TAG_FIELD.PC.getValue())) != 0)
                                || (fieldSelection & (short) (TAG_FIELD.CRC.getValue())) != 0) {
                            // PC and CRC are copied together: either bit alone copies both values.
                            _tagData.m_PC = recvTagData.getPC();
                            _tagData.m_CRC = recvTagData.getCRC();
                        }

                        if (enableGen2xVerification) {
                            // Depends only on enableGen2xVerification, not on the field mask.
                            _tagData.m_isGen2XSupported = recvTagData.isGen2XSupported();
                        }


                        if ((fieldSelection & (short) (TAG_FIELD.CHANNEL_INDEX.getValue())) != 0) {
                            _tagData.m_ChannelIndex = recvTagData.getChannelIndex();
                        }

                        if ((fieldSelection & (short) (TAG_FIELD.PEAK_RSSI.getValue())) != 0) {
                            _tagData.m_PeakRSSI = recvTagData.getPeakRSSI();
                        }


                        // Both seen timestamps are built from a Calendar. It holds the current
                        // time when delete is false, or the stored date when delete is true. Each
                        // field is narrowed to short. Calendar.MONTH is zero-based and is passed
                        // unchanged, so January goes in as 0.
                        if ((fieldSelection & (short) (TAG_FIELD.FIRST_SEEN_TIME_STAMP.getValue())) != 0) {
                            if (!delete) {
                                Calendar rightNow = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

                                _tagData.SeenTime.getUTCTime().setFirstSeenTimeStamp((short) rightNow.get(Calendar.YEAR),
                                        (short) rightNow.get(Calendar.MONTH),
                                        (short) rightNow.get(Calendar.DAY_OF_MONTH),
                                        (short) rightNow.get(Calendar.DAY_OF_WEEK),
                                        (short) rightNow.get(Calendar.HOUR_OF_DAY),
                                        (short) rightNow.get(Calendar.MINUTE),
                                        (short) rightNow.get(Calendar.SECOND),
                                        (short) rightNow.get(Calendar.MILLISECOND)
                                );
                                // The up-time value holds the same Calendar instant as
                                // milliseconds since the epoch.
                                _tagData.SeenTime.getUpTime().m_FirstSeenTimeStamp = rightNow.getTimeInMillis();
                            } else {
                                Calendar rightNow = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                                // Uses the stored date instead of the current time, so every tag
                                // in the batch gets the same timestamp.
                                rightNow.setTime(this.date);
                                _tagData.SeenTime.getUTCTime().setFirstSeenTimeStamp((short) rightNow.get(Calendar.YEAR),
                                        (short) rightNow.get(Calendar.MONTH),
                                        (short) rightNow.get(Calendar.DAY_OF_MONTH),
                                        (short) rightNow.get(Calendar.DAY_OF_WEEK),
                                        (short) rightNow.get(Calendar.HOUR_OF_DAY),
                                        (short) rightNow.get(Calendar.MINUTE),
                                        (short) rightNow.get(Calendar.SECOND),
                                        (short) rightNow.get(Calendar.MILLISECOND)
                                );
                                _tagData.SeenTime.getUpTime().m_FirstSeenTimeStamp = rightNow.getTimeInMillis();
                            }
                        }
                        // Last seen uses the same choice between the current time and the stored
                        // date as first seen, controlled by the delete flag.
                        if ((fieldSelection & (short) (TAG_FIELD.LAST_SEEN_TIME_STAMP.getValue())) != 0) {
                            if (!delete) {
                                Calendar rightNow = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                                _tagData.SeenTime.getUTCTime().setLastSeenTimeStamp((short) rightNow.get(Calendar.YEAR),
                                        (short) rightNow.get(Calendar.MONTH),
                                        (short) rightNow.get(Calendar.DAY_OF_MONTH),
                                        (short) rightNow.get(Calendar.DAY_OF_WEEK),
                                        (short) rightNow.get(Calendar.HOUR_OF_DAY),
                                        (short) rightNow.get(Calendar.MINUTE),
                                        (short) rightNow.get(Calendar.SECOND),
                                        (short) rightNow.get(Calendar.MILLISECOND)
                                );
                                _tagData.SeenTime.getUpTime().m_LastSeenTimeStamp = rightNow.getTimeInMillis();
                            } else {
                                Calendar rightNow = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                                rightNow.setTime(this.date);
                                _tagData.SeenTime.getUTCTime().setLastSeenTimeStamp((short) rightNow.get(Calendar.YEAR),
                                        (short) rightNow.get(Calendar.MONTH),
                                        (short) rightNow.get(Calendar.DAY_OF_MONTH),
                                        (short) rightNow.get(Calendar.DAY_OF_WEEK),
                                        (short) rightNow.get(Calendar.HOUR_OF_DAY),
                                        (short) rightNow.get(Calendar.MINUTE),
                                        (short) rightNow.get(Calendar.SECOND),
                                        (short) rightNow.get(Calendar.MILLISECOND)
                                );
                                _tagData.SeenTime.getUpTime().m_LastSeenTimeStamp = rightNow.getTimeInMillis();
                            }
                        }

                        if ((fieldSelection & (short) (TAG_FIELD.TAG_SEEN_COUNT.getValue())) != 0) {
                            // The seen count comes from the received tag and is not recomputed
                            // here.
                            _tagData.m_TagSeenCount = recvTagData.getTagSeenCount();
                        }

                        // Memory bank data is copied for every tag, whatever the field mask says.
                        _tagData.setMemoryBankData(recvTagData.getMemoryBankData());

                        if ((fieldSelection & (short) (TAG_FIELD.XPC.getValue())) != 0) {
                            // Takes the value from getXPCW1 only when the XPC bit is set.
                            _tagData.m_XPC = recvTagData.getXPCW1();
                        }

                        // Maps the received bank value 0 to 3 onto the matching bank enum. Any
                        // other value, or a null bank, leaves m_eMemoryBank unset.
                        if (recvTagData.getMemoryBank() != null) {
                            switch (recvTagData.getMemoryBank().getValue()) {
                                case 0:
                                    _tagData.m_eMemoryBank = MEMORY_BANK.GetMemoryBankValue(MEMORY_BANK.MEMORY_BANK_RESERVED.getValue());
                                    break;
                                case 1:
                                    _tagData.m_eMemoryBank = MEMORY_BANK.GetMemoryBankValue(MEMORY_BANK.MEMORY_BANK_EPC.getValue());
                                    break;
                                case 2:
                                    _tagData.m_eMemoryBank = MEMORY_BANK.GetMemoryBankValue(MEMORY_BANK.MEMORY_BANK_TID.getValue());
                                    break;
                                case 3:
                                    _tagData.m_eMemoryBank = MEMORY_BANK.GetMemoryBankValue(MEMORY_BANK.MEMORY_BANK_USER.getValue());
                                    break;
                            }
                        }

                        // Translates the received op code number into the access operation enum.
                        // Codes not listed leave m_eOpCode unset. The two QT codes, 21 for read
                        // and 20 for write, also create an AccessOperationResult that carries the
                        // tag's control data. All other codes leave AccessOperationResult
                        // untouched.
                        if (recvTagData.getOpCode() != null) {
                            switch (recvTagData.getOpCode().getValue()) {
                                case 21:
                                    _tagData.m_eOpCode = ACCESS_OPERATION_CODE.GetAccessOperationCodeValue(ACCESS_OPERATION_CODE.ACCESS_OPERATION_IMPINJ_QT_READ.getValue());
                                    _tagData.AccessOperationResult = new AccessOperationResult();
                                    _tagData.AccessOperationResult.ImpinjQTData = new ImpinjQTData();
                                    _tagData.AccessOperationResult.ImpinjQTData.m_QTControlData = recvTagData.getTagControlData();
                                    break;
                                case 20:
                                    _tagData.m_eOpCode = ACCESS_OPERATION_CODE.GetAccessOperationCodeValue(ACCESS_OPERATION_CODE.ACCESS_OPERATION_IMPINJ_QT_WRITE.getValue());
                                    _tagData.AccessOperationResult = new AccessOperationResult();
                                    _tagData.AccessOperationResult.ImpinjQTData = new ImpinjQTData();
                                    _tagData.AccessOperationResult.ImpinjQTData.m_QTControlData = recvTagData.getTagControlData();
                                    break;
                                case 5:
                                    _tagData.m_eOpCode = ACCESS_OPERATION_CODE.GetAccessOperationCodeValue(ACCESS_OPERATION_CODE.ACCESS_OPERATION_BLOCK_ERASE.getValue());
                                    break;
                                case 7:
                                    _tagData.m_eOpCode = ACCESS_OPERATION_CODE.GetAccessOperationCodeValue(ACCESS_OPERATION_CODE.ACCESS_OPERATION_BLOCK_PERMALOCK.getValue());
                                    break;
                                case 4:
                                    _tagData.m_eOpCode = ACCESS_OPERATION_CODE.GetAccessOperationCodeValue(ACCESS_OPERATION_CODE.ACCESS_OPERATION_BLOCK_WRITE.getValue());
                                    break;
                                case 3:
                                    _tagData.m_eOpCode = ACCESS_OPERATION_CODE.GetAccessOperationCodeValue(ACCESS_OPERATION_CODE.ACCESS_OPERATION_KILL.getValue());
                                    break;
                                case 2:
                                    _tagData.m_eOpCode = ACCESS_OPERATION_CODE.GetAccessOperationCodeValue(ACCESS_OPERATION_CODE.ACCESS_OPERATION_LOCK.getValue());
                                    break;
                                case 0:
                                    _tagData.m_eOpCode = ACCESS_OPERATION_CODE.GetAccessOperationCodeValue(ACCESS_OPERATION_CODE.ACCESS_OPERATION_READ.getValue());
                                    break;
                                case 1:
                                    _tagData.m_eOpCode = ACCESS_OPERATION_CODE.GetAccessOperationCodeValue(ACCESS_OPERATION_CODE.ACCESS_OPERATION_WRITE.getValue());
                                    break;
                            }
                            // Status is examined only when an op code is present. Each recognised
                            // status is resolved again to its enum value; an unrecognised status
                            // leaves m_eOpStatus unset.
                            if (recvTagData.getAccessOperationStatus() != null) {
                                if (recvTagData.getAccessOperationStatus().getValue() == ACCESS_OPERATION_STATUS.ACCESS_SUCCESS.getValue())
                                    _tagData.m_eOpStatus = ACCESS_OPERATION_STATUS.GetAccessOperationStatusValue(ACCESS_OPERATION_STATUS.ACCESS_SUCCESS.getValue());
                                else if (recvTagData.getAccessOperationStatus().getValue() == ACCESS_OPERATION_STATUS.ACCESS_TAG_NON_SPECIFIC_ERROR.getValue())
                                    _tagData.m_eOpStatus = ACCESS_OPERATION_STATUS.GetAccessOperationStatusValue(ACCESS_OPERATION_STATUS.ACCESS_TAG_NON_SPECIFIC_ERROR.getValue());
                                else if (recvTagData.getAccessOperationStatus().getValue() == ACCESS_OPERATION_STATUS.ACCESS_READER_NON_SPECIFIC_ERROR.getValue())
                                    _tagData.m_eOpStatus = ACCESS_OPERATION_STATUS.GetAccessOperationStatusValue(ACCESS_OPERATION_STATUS.ACCESS_READER_NON_SPECIFIC_ERROR.getValue());
                                else if (recvTagData.getAccessOperationStatus().getValue() == ACCESS_OPERATION_STATUS.ACCESS_NO_RESPONSE_FROM_TAG.getValue())
                                    _tagData.m_eOpStatus = ACCESS_OPERATION_STATUS.GetAccessOperationStatusValue(ACCESS_OPERATION_STATUS.ACCESS_NO_RESPONSE_FROM_TAG.getValue());
                                else if (recvTagData.getAccessOperationStatus().getValue() == ACCESS_OPERATION_STATUS.ACCESS_INSUFFICIENT_POWER.getValue())
                                    _tagData.m_eOpStatus = ACCESS_OPERATION_STATUS.GetAccessOperationStatusValue(ACCESS_OPERATION_STATUS.ACCESS_INSUFFICIENT_POWER.getValue());
                                else if (recvTagData.getAccessOperationStatus().getValue() == ACCESS_OPERATION_STATUS.ACCESS_TAG_MEMORY_LOCKED_ERROR.getValue())
                                    _tagData.m_eOpStatus = ACCESS_OPERATION_STATUS.GetAccessOperationStatusValue(ACCESS_OPERATION_STATUS.ACCESS_TAG_MEMORY_LOCKED_ERROR.getValue());
                                else if (recvTagData.getAccessOperationStatus().getValue() == ACCESS_OPERATION_STATUS.ACCESS_TAG_MEMORY_OVERRUN_ERROR.getValue())
                                    _tagData.m_eOpStatus = ACCESS_OPERATION_STATUS.GetAccessOperationStatusValue(ACCESS_OPERATION_STATUS.ACCESS_TAG_MEMORY_OVERRUN_ERROR.getValue());
                                else if (recvTagData.getAccessOperationStatus().getValue() == ACCESS_OPERATION_STATUS.ACCESS_ZERO_KILL_PASSWORD_ERROR.getValue())
                                    _tagData.m_eOpStatus = ACCESS_OPERATION_STATUS.GetAccessOperationStatusValue(ACCESS_OPERATION_STATUS.ACCESS_ZERO_KILL_PASSWORD_ERROR.getValue());
                            }
                        }
                        // The access error code is copied for every tag, whether or not an op code
                        // is present.
                        _tagData.AccessOptErrorCode = recvTagData.AccessOptErrorCode;
                        // Slots are filled in the order the tags arrived.
                        _tagdata[count++] = _tagData;
                    }

                }
            }
        } catch (Exception ex) {
            // Only the exception text is logged. The caller tells a failure apart only by null
            // slots in the returned array.
            LOGGER.log(Level.WARNING, ex.toString());
        }
        return _tagdata;
    }
    /**
     * Copies the global reader capabilities into the caller's object one field at a time. If no
     * global capabilities exist, it returns RFID_CAP_GET_FAILED and leaves the caller's object
     * untouched. ReaderID, RFModes and FrequencyHopInfo are assigned by reference rather than
     * copied value by value, so the caller's object shares these objects with global state, and
     * changes made through either side are seen by both.
     */
    public RFIDResults GetReaderCaps(ReaderCapabilities capabilities) {
        RFIDResults rfidResults = RFIDResults.RFID_API_SUCCESS;

        ReaderCapabilities _readerCapabilities = rfidGlobalData.readerCapabilities;

        if (_readerCapabilities != null) {
            // Firmware version
            capabilities.setFirwareVersion(_readerCapabilities.getFirwareVersion());

            // Model
            capabilities.setModelName(rfidGlobalData.readerCapabilities.getModelName());

            // Date
            capabilities.m_sManufacturingDate = rfidGlobalData.readerCapabilities.m_sManufacturingDate;

            // Antenna count
            capabilities.setNumAntennaSupported(rfidGlobalData.readerCapabilities.getNumAntennaSupported());

            // Get Gpi Port count
            capabilities.setNumGPIPorts(rfidGlobalData.readerCapabilities.getNumGPIPorts());

            // Get GPo Port count
            capabilities.setNumGPOPorts(rfidGlobalData.readerCapabilities.getNumGPOPorts());

            // get bUTCClock
            capabilities.setUTCClockSupported(rfidGlobalData.readerCapabilities.isUTCClockSupported());

            // get BlockEraseSupported
            capabilities.setBlockEraseSupported(rfidGlobalData.readerCapabilities.isBlockEraseSupported());

            // get blockWriteSupported
            capabilities.setBlockWriteSupported(rfidGlobalData.readerCapabilities.isBlockWriteSupported());

            // get TagInventoryStateAwareSingulationSupported
            capabilities.setTagInventoryStateAwareSingulationSupported(rfidGlobalData.readerCapabilities.isTagInventoryStateAwareSingulationSupported());

            // get RSSIFilterSupported
            capabilities.setRSSIFilterSupported(rfidGlobalData.readerCapabilities.isRSSIFilterSupported());

            // get tagEventReportingSupported
            capabilities.setTagEventReportingSupported(rfidGlobalData.readerCapabilities.isTagEventReportingSupported());

            // get BlockPermalockSupported
            capabilities.setBlockPermalockSupported(rfidGlobalData.readerCapabilities.isBlockPermalockSupported());

            // get RecommisionSupported
            capabilities.setRecommisionSupported(rfidGlobalData.readerCapabilities.isRecommisionSupported());

            // get WriteUMISupported
            capabilities.setWriteUMISupported((rfidGlobalData.readerCapabilities.isWriteUMISupported()));

            // get Radio power control
            capabilities.setRadioPowerControlSupported(rfidGlobalData.readerCapabilities.isRadioPowerControlSupported());

            // get NXPCommandSupported
            capabilities.setNXPCommandSupported(rfidGlobalData.readerCapabilities.isNXPCommandSupported());

            // get FujitsuCmd
            capabilities.m_bIsFujitsuCommandSupported = rfidGlobalData.readerCapabilities.m_bIsFujitsuCommandSupported;

            // get TagLocationingSupported
            capabilities.setTagLocationingSupported(rfidGlobalData.readerCapabilities.isTagLocationingSupported());

            // Read straight from the field; no accessor is used here.
            capabilities.m_bIsImpinjCommandSupported = rfidGlobalData.readerCapabilities.m_bIsImpinjCommandSupported;

            // get PeriodicTagReportsSupported
            capabilities.setPeriodicTagReportsSupported(rfidGlobalData.readerCapabilities.isPeriodicTagReportsSupported());

            // get TagPhaseReportingSupported
            capabilities.m_bIsTagPhaseReportingSupported = rfidGlobalData.readerCapabilities.m_bIsTagPhaseReportingSupported;

            // The zone flag is copied through the setter and getter as named.
            capabilities.setZoneSuppported(rfidGlobalData.readerCapabilities.isZoneSuppported());

            // get AntennaRFConfigRequired
            capabilities.setAntennaRFConfigSupported(rfidGlobalData.readerCapabilities.isAntennaRFConfigSupported());

            capabilities.setTagMovingStationarySupported(rfidGlobalData.readerCapabilities.isTagMovingStationarySupported());

            // get id type
            capabilities.ReaderID.setReaderIDType(rfidGlobalData.readerCapabilities.ReaderID.getReaderIDType());

            // get id
            capabilities.ReaderID.setID(rfidGlobalData.readerCapabilities.ReaderID.getID());

            // Copies the limits on the number of access sequence operations and pre-filters.
            capabilities.setMaxNumOperationsInAccessSequence(rfidGlobalData.readerCapabilities.getMaxNumOperationsInAccessSequence());
            capabilities.setMaxNumPreFilters(rfidGlobalData.readerCapabilities.getMaxNumPreFilters());

            // get Country code
            capabilities.setCountryCode(rfidGlobalData.readerCapabilities.getCountryCode());

            // GetCommunicationStandard
            capabilities.setCommunicationStandard(rfidGlobalData.readerCapabilities.getCommunicationStandard());

            //Get FixedFreqValues
            capabilities.setFixedFreqValues(rfidGlobalData.readerCapabilities.getFixedFreqValues());

            // get reader ID
            capabilities.ReaderID = rfidGlobalData.readerCapabilities.ReaderID;

            //Get TransmitPowerLevelValues
            capabilities.setTransmitPowerLevelValues(rfidGlobalData.readerCapabilities.getTransmitPowerLevelValues());

            // Get RFMode
            capabilities.RFModes = rfidGlobalData.readerCapabilities.RFModes;

            //Get FixedFreqValues
            capabilities.setFixedFreqValues(rfidGlobalData.readerCapabilities.getFixedFreqValues());

            //Isfreq hoppingEnabled
            capabilities.setHoppingEnabled(rfidGlobalData.readerCapabilities.m_bIsHoppingEnabled);

            //Get Frequency list
            capabilities.FrequencyHopInfo = rfidGlobalData.readerCapabilities.FrequencyHopInfo;

            //Get Duty cycle
            capabilities.setDutyCycleValues(rfidGlobalData.readerCapabilities.getDutyCycleValues());

            //Receive sensitivity
            capabilities.setReceiveSensitivityValues(rfidGlobalData.readerCapabilities.getReceiveSensitivityValues());

            // Prefers the serial number that the transport wrapper derives from the serial field.
            // Only when that result is empty is the serial number stored in the global
            // capabilities used.
            if(Objects.equals(API3TransportWrapper.getSerialNo(this.serial),""))
                capabilities.m_sSerialNumber=rfidGlobalData.readerCapabilities.getSerialNumber();
            else
                capabilities.m_sSerialNumber=API3TransportWrapper.getSerialNo(this.serial);
            // The supported regions list is assigned by reference, so it is shared with global
            // state.
            capabilities.SupportedRegions.m_SupportedRegions = rfidGlobalData.readerCapabilities.SupportedRegions.m_SupportedRegions;

        } else {
            //Capabilities get failure
            rfidResults = RFIDResults.RFID_CAP_GET_FAILED;
        }
        // When global capabilities exist, the result is always RFID_API_SUCCESS.
        return rfidResults;
    }

    /**
     * Returns the StartTrigger held by the TriggerInfo that rfidGlobalData.getTriggerInfo
     * supplies. No copy is made here.
     */
    public StartTrigger GetStartTriggerSettings(){
        TriggerInfo triggerInfo =rfidGlobalData.getTriggerInfo();
        return triggerInfo.StartTrigger;
    }
    /**
     * Returns the StopTrigger from the same TriggerInfo, again without copying it here.
     */
    public StopTrigger GetStopTriggerSettings(){
        TriggerInfo triggerInfo =rfidGlobalData.getTriggerInfo();
        return triggerInfo.StopTrigger;
    }


    /**
     * antennaID is not read, so every antenna reports the same setting. The answer is written into
     * element 0 of the caller's array, which must have at least one element or the write throws.
     * The result is always RFID_API_SUCCESS.
     */
    public RFIDResults GetUniqueTagReport(int antennaID, UNIQUE_TAG_REPORT_SETTING[] UniqueTagReport) {
        RFIDResults rfidResults = RFIDResults.RFID_API_SUCCESS;
        if (uniqueTagReport) {
            UniqueTagReport[0] = UNIQUE_TAG_REPORT_SETTING.ENABLE;
        } else if (!uniqueTagReport) {
            UniqueTagReport[0] = UNIQUE_TAG_REPORT_SETTING.DISABLE;
        }
        return rfidResults;
    }

    /**
     * Copies the percentage and info text from the global firmware update status, then derives the
     * result. Below 100 it returns in progress. At 100 or above, info containing "Error:" gives
     * RFID_FIRMWARE_UPDATE_FAILED; otherwise the result is success. For example, 40 gives in
     * progress, and 100 with "Error: x" gives failed.
     */
    public RFIDResults GetUpdateStatus(UpdateStatus updateStatus) {
        RFIDResults rfidResults = RFIDResults.RFID_API_SUCCESS;
        updateStatus.m_nPercentage = rfidGlobalData.FirmwareUpdateStatus.m_nPercentage;
        updateStatus.m_sUpdateInfo = rfidGlobalData.FirmwareUpdateStatus.m_sUpdateInfo;

        if (updateStatus.getPercentage() < 100)
            rfidResults = RFIDResults.RFID_OPERATION_IN_PROGRESS;
        else {
            // This check runs only once the percentage has reached 100, so an error text reported
            // earlier still yields in progress.
            if (updateStatus.getUpdateInfo().contains("Error:"))
                rfidResults = RFIDResults.RFID_FIRMWARE_UPDATE_FAILED;
        }
        return rfidResults;
    }



    /**
     * Delegates to rfidGlobalData and keeps no copy of the value.
     */
    public ENUM_DUTY_CYCLE GetUserDutyCycle() {
        return rfidGlobalData.getUserDutyCycle();
    }



    /**
     * Order matters. Region settings are populated first, then the regulatory domain is set from
     * uMACRegulatoryId, then board capabilities and reader capabilities are initialised. Only
     * after that, and only when configureAntennaInfo is true, is each antenna configured. The
     * antenna loop reads antenna count, hopping state and value tables from
     * rfidGlobalData.readerCapabilities, so those must be filled before it runs.
     */
    public void InitAllCapabilities(boolean configureAntennaInfo) {
        LOGGER.log(Level.INFO, "InitAllCapabilities");
        // Populate regulatory Region
        PopulateRegionSettingsFromNGE();

        // Uses whatever uMACRegulatoryId holds at the time of the call.
        SetRegulatoryDomain(uMACRegulatoryId);
        // Initialized Board capabilities
        InitBoardCapabilities();
        // Populate Capabilities structures
        PopulateReaderCapabilities();

        if (configureAntennaInfo) {
            // Antenna ids are one-based and run up to and including the supported count. A count
            // of 0 configures nothing.
            for (short i = 1; i <= rfidGlobalData.readerCapabilities.m_nNumAntennaSupported; i++) {
                if (rfidGlobalData.readerCapabilities.isHoppingEnabled()) {
                    FrequencyHopTable hopTable = (FrequencyHopTable) rfidGlobalData.readerCapabilities.FrequencyHopInfo.m_FrepuencyHopTables.get(0);
                    // With hopping enabled, each antenna gets the last index of the receive
                    // sensitivity and transmit power tables, and 1 as its final argument. For
                    // example, three power values give index 2. An empty table would give index
                    // -1.
                    RFID_SetAntennaConfig(i,
                            (short) (rfidGlobalData.readerCapabilities.m_ReceiveSensitivityValues.length - 1),
                            (short) (rfidGlobalData.readerCapabilities.m_TransmitPowerLevelValues.length - 1),
                            (short) 1
                    );
                }
                else {
                    // Without hopping, the final argument is the number of fixed frequency values,
                    // not an index. For example, four fixed frequencies pass 4, while sensitivity
                    // and power again use their last indexes.
                    RFID_SetAntennaConfig(i,
                            (short) (rfidGlobalData.readerCapabilities.m_ReceiveSensitivityValues.length - 1),
                            (short) (rfidGlobalData.readerCapabilities.m_TransmitPowerLevelValues.length - 1),
                            (short) rfidGlobalData.readerCapabilities.m_FixedFreqValues.length
                    );
                }
            }
        }
    }

}
