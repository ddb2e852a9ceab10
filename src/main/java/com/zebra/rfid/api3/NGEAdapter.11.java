/*
 * Copies one tag report from the NGE inventory operation into a caller-facing TagData and returns
 * an RFIDResults code. NGEAdapter reads the pending tag through ngeApi. The tag-field bitmask in
 * ngeAdapter_TagStorageSettings decides which optional fields are copied. Reader capabilities and
 * the brand-check flag in rfidGlobalData gate further fields. Seen timestamps come either from the
 * clock or from the stored date field, depending on the caller's flag. Raw memory-bank, op-code
 * and status numbers are turned back into their enum constants through explicit mappings.
 */
package com.zebra.rfid.api3;
import com.zebra.rfid.api3.eventHandling.EventListener;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Level;

/**
 * Holds the shared global data, the NGE API handle and the tag-storage mask that GetReadTag reads
 * on every call.
 */
public class NGEAdapter implements EventListener {

    /**
     * Shared by all instances; GetReadTag uses it only to log the exception text before returning
     * RFID_API_UNKNOWN_ERROR.
     */
    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("NGEAdapter");
    /**
     * Supplies readerCapabilities for the phase check and IsBrandIDCheckEnable for the brand
     * fields; it must be non-null before GetReadTag runs.
     */
    public RfidGlobalData rfidGlobalData;
    /**
     * Source of the inventory operation whose GetTagData() yields the tag that GetReadTag copies.
     */
    private NGEApi ngeApi;
    /**
     * When null, the mask used by GetReadTag stays 0, so no mask-gated field is copied.
     */
    public TagStorageSettings ngeAdapter_TagStorageSettings;
    /**
     * Read only when GetReadTag is called with bDate true; it then supplies both the first-seen
     * and last-seen timestamps.
     */
    private Date date;

    /**
     * Fills tagData, or a fresh TagData when it is null, from the pending tag and returns
     * RFID_API_SUCCESS. Returns RFID_NO_READ_TAGS when no tag is pending, and
     * RFID_API_UNKNOWN_ERROR when any step throws. Fields copied before a failure stay on the
     * object.
     */
    public RFIDResults GetReadTag(TagData tagData, boolean bDate) {
        // This call sits outside the try, so an exception from it reaches the caller instead of
        // becoming RFID_API_UNKNOWN_ERROR.
        TagData pTagData = ngeApi.getInventoryOperation().GetTagData();
        try {

            if (pTagData == null) {
                return RFIDResults.RFID_NO_READ_TAGS;
            }

            Calendar oCal;
            TagData oTagData;
            if (tagData == null) {
                oTagData = new TagData();
            } else {
                oTagData = tagData;
            }
            // Starts at 0, so every TAG_FIELD test below fails unless a storage setting is
            // present.
            short tag_field_value = 0;
            TagStorageSettings tagStorageSettings = new TagStorageSettings();
            RFID_GetTagStorageSettings(tagStorageSettings);
            if (ngeAdapter_TagStorageSettings != null) {
                // Each TAG_FIELD value is one bit of this mask. For example, a mask holding only
                // the PEAK_RSSI bit copies the tag ID, peak RSSI and the ungated fields, and
                // nothing else.
                tag_field_value = (short) (ngeAdapter_TagStorageSettings.getTag_field().getValue());
            }
            // The tag ID is always copied, whatever the mask holds.
            oTagData.m_sTagID = pTagData.getTagID();
            // Phase info needs two things: the reader must report phase support, and the
            // PHASE_INFO bit must be set.
            if (rfidGlobalData.readerCapabilities.getIsTagPhaseReportingSupported()
                    && ((short) (TAG_FIELD.PHASE_INFO.getValue()) & tag_field_value) != 0) {
                oTagData.m_PhaseInfo = pTagData.getM_PhaseInfo();
            }
            // Brand fields ignore the mask and depend only on the global brand-check flag.
            if (rfidGlobalData.IsBrandIDCheckEnable) {
                oTagData.m_brandValid = pTagData.getM_brandValid();
                oTagData.m_brandIDStatus = pTagData.m_brandIDStatus;
            }
            if (((short) (TAG_FIELD.ANTENNA_ID.getValue()) & tag_field_value) != 0)
                oTagData.m_AntennaID = GetMappedAntenna(pTagData.getAntennaID());
            // PC and CRC travel together: either bit being set copies both values.
            if (((short) (TAG_FIELD.PC.getValue()) & tag_field_value) != 0 || ((short) (TAG_FIELD.CRC.getValue()) & tag_field_value) != 0) {
                oTagData.m_PC = pTagData.getPC();
                oTagData.m_CRC = pTagData.getCRC();
            }
            if (((short) (TAG_FIELD.CHANNEL_INDEX.getValue()) & tag_field_value) != 0)
                oTagData.m_ChannelIndex = pTagData.getChannelIndex();
            if (((short) (TAG_FIELD.PEAK_RSSI.getValue()) & tag_field_value) != 0)
                oTagData.m_PeakRSSI = pTagData.getPeakRSSI();
            // bDate selects the stored date instead of the current time
            if (((short) (TAG_FIELD.FIRST_SEEN_TIME_STAMP.getValue()) & tag_field_value) != 0) {

                // Each timestamp block builds its own Calendar. With both bits set, the first-seen
                // and last-seen clock readings can differ by a few milliseconds.
                if (!bDate) {
                    oCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    // The raw Calendar fields are passed as they are, so MONTH is zero-based
                    // (March gives 2) and DAY_OF_WEEK counts Sunday as 1.
                    oTagData.SeenTime.getUTCTime().setFirstSeenTimeStamp(
                            (short) oCal.get(Calendar.YEAR),
                            (short) oCal.get(Calendar.MONTH),
                            (short) oCal.get(Calendar.DATE),
                            (short) oCal.get(Calendar.DAY_OF_WEEK),
                            (short) oCal.get(Calendar.HOUR_OF_DAY),
                            (short) oCal.get(Calendar.MINUTE),
                            (short) oCal.get(Calendar.SECOND),
                            (short) oCal.get(Calendar.MILLISECOND));
                    oTagData.SeenTime.getUpTime().m_FirstSeenTimeStamp = oCal.getTimeInMillis();
                } else {
                    oCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    // A null date makes Calendar.setTime throw, and the catch below turns that
                    // into RFID_API_UNKNOWN_ERROR.
                    oCal.setTime(date);
                    oTagData.SeenTime.getUTCTime().setFirstSeenTimeStamp((short) oCal.get(Calendar.YEAR),
                            (short) oCal.get(Calendar.MONTH),
                            (short) oCal.get(Calendar.DATE),
                            (short) oCal.get(Calendar.DAY_OF_WEEK),
                            (short) oCal.get(Calendar.HOUR_OF_DAY),
                            (short) oCal.get(Calendar.MINUTE),
                            (short) oCal.get(Calendar.SECOND),
                            (short) oCal.get(Calendar.MILLISECOND));
                    oTagData.SeenTime.getUpTime().m_FirstSeenTimeStamp = oCal.getTimeInMillis();
                }
            }
            if (((short) (TAG_FIELD.LAST_SEEN_TIME_STAMP.getValue()) & tag_field_value) != 0) {
                // Same current-time versus stored-date choice as the first-seen block, applied to
                // the last-seen timestamp.
                if (!bDate) {
                    oCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    oTagData.SeenTime.getUTCTime().setLastSeenTimeStamp(
                            (short) oCal.get(Calendar.YEAR),
                            (short) oCal.get(Calendar.MONTH),
                            (short) oCal.get(Calendar.DATE),
                            (short) oCal.get(Calendar.DAY_OF_WEEK),
                            (short) oCal.get(Calendar.HOUR_OF_DAY),
                            (short) oCal.get(Calendar.MINUTE),
                            (short) oCal.get(Calendar.SECOND),
                            (short) oCal.get(Calendar.MILLISECOND));
                    oTagData.SeenTime.getUpTime().m_LastSeenTimeStamp = oCal.getTimeInMillis();
                } else {
                    oCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    oCal.setTime(date);
                    oTagData.SeenTime.getUTCTime().setLastSeenTimeStamp(
                            (short) oCal.get(Calendar.YEAR),
                            (short) oCal.get(Calendar.MONTH),
                            (short) oCal.get(Calendar.DATE),
                            (short) oCal.get(Calendar.DAY_OF_WEEK),
                            (short) oCal.get(Calendar.HOUR_OF_DAY),
                            (short) oCal.get(Calendar.MINUTE),
                            (short) oCal.get(Calendar.SECOND),
                            (short) oCal.get(Calendar.MILLISECOND));
                    oTagData.SeenTime.getUpTime().m_LastSeenTimeStamp = oCal.getTimeInMillis();
                }
            }
            // Copied only when the TAG_SEEN_COUNT bit is set; otherwise the count keeps whatever
            // the target object already held.
            if (((short) (TAG_FIELD.TAG_SEEN_COUNT.getValue()) & tag_field_value) != 0)
                oTagData.m_TagSeenCount = pTagData.getTagSeenCount();

            {
                // Memory bank data is copied on every successful read, regardless of the mask.
                oTagData.m_MemoryBankData = pTagData.getMemoryBankData();
                // Only the first XPC word is taken, and only when the XPC bit is set.
                if (((short) (TAG_FIELD.XPC.getValue()) & tag_field_value) != 0)
                    oTagData.m_XPC = pTagData.getXPCW1();
                if (pTagData.getMemoryBank() != null) {
                    // Raw bank numbers 0 to 3 map to RESERVED, EPC, TID and USER. Any other value
                    // leaves m_eMemoryBank unchanged, so a reused TagData keeps its previous bank.
                    switch ((int)pTagData.getMemoryBank().getValue()) {
                        case 0:
                            oTagData.m_eMemoryBank = MEMORY_BANK.GetMemoryBankValue(MEMORY_BANK.MEMORY_BANK_RESERVED.getValue());
                            break;
                        case 1:
                            oTagData.m_eMemoryBank = MEMORY_BANK.GetMemoryBankValue(MEMORY_BANK.MEMORY_BANK_EPC.getValue());
                            break;
                        case 2:
                            oTagData.m_eMemoryBank = MEMORY_BANK.GetMemoryBankValue(MEMORY_BANK.MEMORY_BANK_TID.getValue());
                            break;
                        case 3:
                            oTagData.m_eMemoryBank = MEMORY_BANK.GetMemoryBankValue(MEMORY_BANK.MEMORY_BANK_USER.getValue());
                            break;
                        default:
                            break;
                    }
                }
                if (pTagData.getOpCode()!= null) {
                    // Raw codes 0 to 5, 7, 20 and 21 each map to one ACCESS_OPERATION_CODE. Codes
                    // not listed, such as 6, leave m_eOpCode as it was.
                    switch ((int)pTagData.getOpCode().getValue()) {
                        case 0:
                            oTagData.m_eOpCode = ACCESS_OPERATION_CODE.GetAccessOperationCodeValue(ACCESS_OPERATION_CODE.ACCESS_OPERATION_READ.getValue());
                            break;
                        case 1:
                            oTagData.m_eOpCode = ACCESS_OPERATION_CODE.GetAccessOperationCodeValue(ACCESS_OPERATION_CODE.ACCESS_OPERATION_WRITE.getValue());
                            break;
                        case 2:
                            oTagData.m_eOpCode = ACCESS_OPERATION_CODE.GetAccessOperationCodeValue(ACCESS_OPERATION_CODE.ACCESS_OPERATION_LOCK.getValue());
                            break;
                        case 3:
                            oTagData.m_eOpCode = ACCESS_OPERATION_CODE.GetAccessOperationCodeValue(ACCESS_OPERATION_CODE.ACCESS_OPERATION_KILL.getValue());
                            break;
                        case 4:
                            oTagData.m_eOpCode = ACCESS_OPERATION_CODE.GetAccessOperationCodeValue(ACCESS_OPERATION_CODE.ACCESS_OPERATION_BLOCK_WRITE.getValue());
                            break;
                        case 5:
                            oTagData.m_eOpCode = ACCESS_OPERATION_CODE.GetAccessOperationCodeValue(ACCESS_OPERATION_CODE.ACCESS_OPERATION_BLOCK_ERASE.getValue());
                            break;
                        case 7:
                            oTagData.m_eOpCode = ACCESS_OPERATION_CODE.GetAccessOperationCodeValue(ACCESS_OPERATION_CODE.ACCESS_OPERATION_BLOCK_PERMALOCK.getValue());
                            break;
                        case 20:
                            oTagData.m_eOpCode = ACCESS_OPERATION_CODE.GetAccessOperationCodeValue(ACCESS_OPERATION_CODE.ACCESS_OPERATION_IMPINJ_QT_WRITE.getValue());
                            // A new AccessOperationResult replaces any earlier one on the target,
                            // so only the QT control data from this tag remains.
                            oTagData.AccessOperationResult = new AccessOperationResult();
                            oTagData.AccessOperationResult.ImpinjQTData = new ImpinjQTData();
                            oTagData.AccessOperationResult.ImpinjQTData.m_QTControlData = pTagData.getTagControlData();
                            break;
                        case 21:
                            // Mirrors the QT write case: both store the tag's control data in a
                            // newly created ImpinjQTData.
                            oTagData.m_eOpCode = ACCESS_OPERATION_CODE.GetAccessOperationCodeValue(ACCESS_OPERATION_CODE.ACCESS_OPERATION_IMPINJ_QT_READ.getValue());
                            oTagData.AccessOperationResult = new AccessOperationResult();
                            oTagData.AccessOperationResult.ImpinjQTData = new ImpinjQTData();
                            oTagData.AccessOperationResult.ImpinjQTData.m_QTControlData = pTagData.getTagControlData();
                            break;
                        default:
                            break;
                    }
                }
                if (pTagData.getAccessOperationStatus() != null) {
                    // Each known status is matched by numeric value and re-resolved to its
                    // constant. A status outside this chain leaves m_eOpStatus unchanged.
                    if (pTagData.getAccessOperationStatus().getValue() == ACCESS_OPERATION_STATUS.ACCESS_SUCCESS.getValue())
                        oTagData.m_eOpStatus = ACCESS_OPERATION_STATUS.GetAccessOperationStatusValue(ACCESS_OPERATION_STATUS.ACCESS_SUCCESS.getValue());
                    else if (pTagData.getAccessOperationStatus().getValue() == ACCESS_OPERATION_STATUS.ACCESS_TAG_NON_SPECIFIC_ERROR.getValue())
                        oTagData.m_eOpStatus = ACCESS_OPERATION_STATUS.GetAccessOperationStatusValue(ACCESS_OPERATION_STATUS.ACCESS_TAG_NON_SPECIFIC_ERROR.getValue());
                    else if (pTagData.getAccessOperationStatus().getValue() == ACCESS_OPERATION_STATUS.ACCESS_READER_NON_SPECIFIC_ERROR.getValue())
                        oTagData.m_eOpStatus = ACCESS_OPERATION_STATUS.GetAccessOperationStatusValue(ACCESS_OPERATION_STATUS.ACCESS_READER_NON_SPECIFIC_ERROR.getValue());
                    else if (pTagData.getAccessOperationStatus().getValue() == ACCESS_OPERATION_STATUS.ACCESS_NO_RESPONSE_FROM_TAG.getValue())
                        oTagData.m_eOpStatus = ACCESS_OPERATION_STATUS.GetAccessOperationStatusValue(ACCESS_OPERATION_STATUS.ACCESS_NO_RESPONSE_FROM_TAG.getValue());
                    else if (pTagData.getAccessOperationStatus().getValue() == ACCESS_OPERATION_STATUS.ACCESS_INSUFFICIENT_POWER.getValue())
                        oTagData.m_eOpStatus = ACCESS_OPERATION_STATUS.GetAccessOperationStatusValue(ACCESS_OPERATION_STATUS.ACCESS_INSUFFICIENT_POWER.getValue());
                    else if (pTagData.getAccessOperationStatus().getValue() == ACCESS_OPERATION_STATUS.ACCESS_TAG_MEMORY_LOCKED_ERROR.getValue())
                        oTagData.m_eOpStatus = ACCESS_OPERATION_STATUS.GetAccessOperationStatusValue(ACCESS_OPERATION_STATUS.ACCESS_TAG_MEMORY_LOCKED_ERROR.getValue());
                    else if (pTagData.getAccessOperationStatus().getValue() == ACCESS_OPERATION_STATUS.ACCESS_TAG_MEMORY_OVERRUN_ERROR.getValue())
                        oTagData.m_eOpStatus = ACCESS_OPERATION_STATUS.GetAccessOperationStatusValue(ACCESS_OPERATION_STATUS.ACCESS_TAG_MEMORY_OVERRUN_ERROR.getValue());
                    else if (pTagData.getAccessOperationStatus().getValue() == ACCESS_OPERATION_STATUS.ACCESS_ZERO_KILL_PASSWORD_ERROR.getValue())
                        oTagData.m_eOpStatus = ACCESS_OPERATION_STATUS.GetAccessOperationStatusValue(ACCESS_OPERATION_STATUS.ACCESS_ZERO_KILL_PASSWORD_ERROR.getValue());
                }
                // The access error code is copied without any mask test, even when no access
                // status was reported.
                oTagData.AccessOptErrorCode = pTagData.AccessOptErrorCode;

            }
        } catch (Exception e) {
            // Only the exception's string is logged; no stack trace is kept.
            LOGGER.log(Level.WARNING, e.toString());
            return RFIDResults.RFID_API_UNKNOWN_ERROR;
        }
        // Reached only when every step above completed without throwing.
        return RFIDResults.RFID_API_SUCCESS;
    }

}
