/*
 * Turns reader-API requests into NGE parameter writes, and tracks event registrations in a list
 * that all instances share. ConfigurePrefilter_AntennaSettings loops over antennas and chains
 * ConfigSelectFilters, UpdateConfigQueryParams and UpdateAntennaConfig for each one.
 * ConfigSelectFilters hands its extra results back through two public fields, which are read right
 * after every call. Each access-op method resets, then raises, the ExpectedAccessPackets counter
 * on ngeApi's inventory operation before writing one AccessOperations record at index 768 plus a
 * slot. The converter methods map NGE codes to API enums, and Dispose detaches this listener and
 * drops this instance's references.
 */
package com.zebra.rfid.api3;

import com.zebra.rfid.api3.accessOp.AccessOperations;
import com.zebra.rfid.api3.accessOp.ImpinjQts;
import com.zebra.rfid.api3.common.Channel;
import com.zebra.rfid.api3.eventHandling.EventListener;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.logging.Level;

public class NGEAdapter  implements EventListener
{
    /**
     * One logger shared by every instance, since it is static.
     */
    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("NGEAdapter");
    /**
     * Second output of ConfigSelectFilters: the filter index to use next.
     * ConfigurePrefilter_AntennaSettings reads it right after each call, so each antenna continues
     * from where the previous one stopped.
     */
    public int ngeAdapter_ConfigSelectFilters_filterParamIndex;
    /**
     * Third output of ConfigSelectFilters. It must be read right after the call, because the next
     * call overwrites it.
     */
    protected Antennas.SingulationControl ngeAdapter_ConfigSelectFilters_singulationControl;
    /**
     * Static, so every adapter instance searches and changes the same registration entries.
     */
    private static List<EventRegistration> eventRegistrationStatus = new ArrayList<EventRegistration>();
    /**
     * Carries every parameter read and write. It also holds the inventory operation whose
     * ExpectedAccessPackets counter the configure methods reset and then count up.
     */
    private NGEApi ngeApi;
    /**
     * Supplies reader capabilities, the singulation control for each antenna, and the brand-ID
     * check flag that decides whether select filters are built.
     */
    public RfidGlobalData rfidGlobalData;

    /**
     * Runs one pass per antenna: singulation control, then select filters, then query params, then
     * antenna config. With an antenna list it passes the list length as the last argument. With a
     * null list it covers every supported antenna and passes 0. When the brand-ID check is
     * enabled, no select filters are written and the select mask is fixed at 1.
     */
    private void ConfigurePrefilter_AntennaSettings(AntennaInfo antennaInfo, int filterCollectionIndex, int accessOpsBitMask)
    {

        if (antennaInfo != null)
        {

            // For example, IDs {1, 3} run two passes, and each one passes 2 as the antenna count.
            for (short antennaID : antennaInfo.getAntennaID())
            {

                Antennas antennas = new Antennas(0, rfidGlobalData.readerCapabilities.m_nNumAntennaSupported);
                Antennas.SingulationControl singulation_control = new Antennas.SingulationControl();
                // Fills singulation_control in place with the stored settings for this antenna.
                rfidGlobalData.getSingulationControl(antennaID, singulation_control);
                int selectOpsBitMask;

                if (!rfidGlobalData.IsBrandIDCheckEnable)
                {
                    // Returns the select-ops bitmask and leaves the next filter index and a
                    // singulation control in the two fields. Both are read at once, before the
                    // next antenna's call overwrites them.
                    selectOpsBitMask = ConfigSelectFilters(antennaID, filterCollectionIndex, singulation_control);
                    filterCollectionIndex = ngeAdapter_ConfigSelectFilters_filterParamIndex;
                    // Takes the singulation control left by ConfigSelectFilters, so the query
                    // params below are built from it.
                    singulation_control = ngeAdapter_ConfigSelectFilters_singulationControl;
                }
                else
                    selectOpsBitMask = 1;// Default value for selectOpsBitMask

                // The index returned here points the antenna config at the query parameters just
                // written.
                short invParIndex = UpdateConfigQueryParams(antennaID, singulation_control);

                UpdateAntennaConfig(antennaID, invParIndex, singulation_control.Action.getInventoryState(), selectOpsBitMask, accessOpsBitMask, antennaInfo.getAntennaID().length);
            }

        }
        else
        {
            // Antenna IDs start at 1 and the bound is inclusive, so 4 supported antennas give IDs
            // 1, 2, 3 and 4.
            for (short i = 1; i <= rfidGlobalData.readerCapabilities.getNumAntennaSupported(); i++)
            {
                short antennaID = i;
                Antennas antennas = new Antennas(0, rfidGlobalData.readerCapabilities.m_nNumAntennaSupported);
                Antennas.SingulationControl singulation_control = new Antennas.SingulationControl();
                rfidGlobalData.getSingulationControl(antennaID, singulation_control);
                int selectOpsBitMask;

                if (!rfidGlobalData.IsBrandIDCheckEnable)
                {
                    selectOpsBitMask = ConfigSelectFilters(antennaID, filterCollectionIndex, singulation_control);
                    // This branch carries forward only the filter index. The query params below
                    // use the singulation control read at the top of the loop.
                    filterCollectionIndex = ngeAdapter_ConfigSelectFilters_filterParamIndex;
                }
                else
                    selectOpsBitMask = 1;// Default value for selectOpsBitMask
                short invParIndex = UpdateConfigQueryParams(antennaID, singulation_control);

                UpdateAntennaConfig(antennaID, invParIndex, singulation_control.Action.getInventoryState(), selectOpsBitMask, accessOpsBitMask, 0);
            }
        }

    }

    /**
     * Writes one QT read access op with zeroed persistence, control and read/write fields, and
     * sets the inventory operation's QT read flag. The slot is 1, or 2 when prefiltering is on.
     * InvalidUsageException or any other
     * exception returns RFID_API_PARAM_ERROR, as does an OperationFailureException.
     */
    private RFIDResults ConfigureQTReadAccessParams(Impinj.QTReadAccessParams qTReadAccessParams, boolean isPrefilteringEnabled, int accessSelectFilterCollectionIndex, short stopCriteria)
    {
        RFIDResults rfidStatus = RFIDResults.RFID_API_SUCCESS;

        // Resets the counter so each configuration counts only its own packets, not those of an
        // earlier setup.
        ngeApi.getInventoryOperation().ExpectedAccessPackets = 0;
        ngeApi.getInventoryOperation().ImpinjQTRead = true;

        final short AccessPacketStartingIndex = 1;
        BitSet bitmask = new BitSet(64);
        short index = AccessPacketStartingIndex;
        if (isPrefilteringEnabled)
        {
            // Prefiltering adds one expected packet and moves the op from slot 1 to slot 2, which
            // is param 770 instead of 769.
            ngeApi.getInventoryOperation().ExpectedAccessPackets += 1;
            index = 2;
        }

        AccessOperations accessOperation = new AccessOperations();
        accessOperation.Enabled = 1;
        accessOperation.AccessOpType = 65;
        accessOperation.ImpinjQTStruct = new ImpinjQts();
        accessOperation.ImpinjQTStruct.persistence = 0;
        accessOperation.ImpinjQTStruct.qtControl = 0;
        accessOperation.ImpinjQTStruct.readWrite = 0;

        // The cast to byte keeps only the low 8 bits, so indexes above 127 become negative.
        accessOperation.AccessCriteriaIdx = (byte) accessSelectFilterCollectionIndex;
        accessOperation.AccessStopCount = stopCriteria;

        accessOperation.accessStruct.password = qTReadAccessParams.getAccessPassword();

        try
        {
            // access operation parameters start at index 768
            ngeApi.NGE_setParam((short) (index + 768), accessOperation);
            // Counted only when the write returns without throwing. With prefiltering on, a
            // successful write leaves the counter at 2; with it off, at 1.
            ngeApi.getInventoryOperation().ExpectedAccessPackets += 1;

        }
        catch (OperationFailureException e)
        {
            rfidStatus = RFIDResults.RFID_API_PARAM_ERROR;
        }
        catch (InvalidUsageException e)
        {

            rfidStatus = RFIDResults.RFID_API_PARAM_ERROR;
        }
        catch (Exception e)
        {

            rfidStatus = RFIDResults.RFID_API_PARAM_ERROR;
        }
        return rfidStatus;
    }

    /**
     * Same flow as the QT read method, but it sets readWrite to 1, clears the QT read flag, and
     * takes persistence and control data from the caller.
     */
    private RFIDResults ConfigureQTWriteAccessParams(Impinj.QTWriteAccessParams qTWriteAccessParams, boolean isPrefilteringEnabled, int accessSelectFilterCollectionIndex, short stopCriteria)
    {
        RFIDResults rfidStatus = RFIDResults.RFID_API_SUCCESS;

        ngeApi.getInventoryOperation().ExpectedAccessPackets = 0;
        ngeApi.getInventoryOperation().ImpinjQTRead = false;

        final short AccessPacketStartingIndex = 1;
        BitSet bitmask = new BitSet(64);
        short index = AccessPacketStartingIndex;
        if (isPrefilteringEnabled)
        {
            ngeApi.getInventoryOperation().ExpectedAccessPackets += 1;
            index = 2;
        }

        AccessOperations accessOperation = new AccessOperations();
        accessOperation.Enabled = 1;
        accessOperation.AccessOpType = 65;
        accessOperation.ImpinjQTStruct.readWrite = 1;
        // Maps the persist flag to 1 or 0.
        accessOperation.ImpinjQTStruct.persistence = (byte) (qTWriteAccessParams.m_bQTPersist ? 1 : 0);
        accessOperation.ImpinjQTStruct.qtControl = qTWriteAccessParams.m_QTControlData;
        accessOperation.AccessCriteriaIdx = (byte) accessSelectFilterCollectionIndex;
        accessOperation.AccessStopCount = stopCriteria;
        accessOperation.accessStruct.password = qTWriteAccessParams.getAccessPassword();

        try
        {
            // access operation parameters start at index 768
            ngeApi.NGE_setParam((short) (index + 768), accessOperation);
            ngeApi.getInventoryOperation().ExpectedAccessPackets += 1;

        }
        catch (OperationFailureException e)
        {
        }
        catch (InvalidUsageException e)
        {

            rfidStatus = RFIDResults.RFID_API_PARAM_ERROR;
        }
        catch (Exception e)
        {

            rfidStatus = RFIDResults.RFID_API_PARAM_ERROR;
        }
        return rfidStatus;
    }

    /**
     * Writes a read access op with op type 1, taking bank, word offset and word count from the
     * caller. The QT read flag is left unchanged. It uses the same slot choice, counter rules and
     * exception mapping as the QT write method.
     */
    private RFIDResults ConfigureReadAccessParams(TagAccess.ReadAccessParams readAccessParams, boolean isPrefilteringEnabled, int accessSelectFilterCollectionIndex, short stopCriteria)
    {
        RFIDResults rfidStatus = RFIDResults.RFID_API_SUCCESS;

        ngeApi.getInventoryOperation().ExpectedAccessPackets = 0;

        final short AccessPacketStartingIndex = 1;
        short index = AccessPacketStartingIndex;
        if (isPrefilteringEnabled)
        {
            ngeApi.getInventoryOperation().ExpectedAccessPackets += 1;
            index = 2;
        }

        AccessOperations accessOperation = new AccessOperations();
        accessOperation.Enabled = 1;
        accessOperation.AccessOpType = 1;
        accessOperation.ReadStruct.membank = (byte) readAccessParams.getMemoryBank().getValue();
        // The offset is cast to short, so offsets above 32767 wrap to negative.
        accessOperation.ReadStruct.wordPointer = (short) readAccessParams.getOffset();
        // Word counts above 255 keep only their low 8 bits, so 300 becomes 44. The same count is
        // stored as the expected word count on the next line.
        accessOperation.ReadStruct.wordCount = (byte) readAccessParams.getCount();
        accessOperation.ReadStruct.wordCountExpected = (byte) readAccessParams.getCount();
        accessOperation.AccessCriteriaIdx = (byte) accessSelectFilterCollectionIndex;
        accessOperation.AccessStopCount = stopCriteria;
        // The cast to int keeps the low 32 bits of the password value.
        accessOperation.accessStruct.password = (int) readAccessParams.getAccessPassword();

        try
        {
            // access operation parameters start at index 768
            ngeApi.NGE_setParam((short) (index + 768), accessOperation);
            ngeApi.getInventoryOperation().ExpectedAccessPackets += 1;

        }
        catch (OperationFailureException e)
        {
        }
        catch (InvalidUsageException e)
        {

            rfidStatus = RFIDResults.RFID_API_PARAM_ERROR;
        }
        catch (Exception e)
        {

            rfidStatus = RFIDResults.RFID_API_PARAM_ERROR;
        }
        return rfidStatus;
    }

    /**
     * Parses a hex mask string into bytes and writes one select op at param 257 (slot 0). It
     * returns a bitmask with only bit 0 set. A null or empty string returns 0 and writes nothing,
     * and a failed write also returns 0.
     */
    private int ConfigureSelectFilters(String selectOpsMask)
    {
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        byte[] maskArray;
        int offset = 0;
        int selectOpIndex = 0;
        int maskArrayLength = 0;
        int selectMask = 0;
        if (IsNullOrEmpty(selectOpsMask))
            return 0;
        if (selectOpsMask != "")
        {
            // Two hex digits make one byte. For example, "ABCD1234" gives a 4-byte array.
            maskArrayLength = (selectOpsMask.length()) / 2;
            maskArray = new byte[maskArrayLength];
            // Each pass consumes two hex digits, which fill one byte, so every counted byte is
            // filled: "ABCDEF" fills bytes 0, 1 and 2 of a 3-byte array.
            for (int i = 0; i < maskArrayLength; i++)
            {
                // Integer.parseInt with radix 16 throws NumberFormatException on a non-hex
                // character. That happens outside the try block, so it reaches the caller.
                maskArray[i] = (byte) Integer.parseInt(selectOpsMask.substring(i * 2, i * 2 + 2), 16);
            }

        }
        else
            maskArray = null;
        SelectOPs selectOperations = new SelectOPs();
        selectOperations.Enable = 1;
        selectOperations.Target = 0;
        selectOperations.Action = 4;
        selectOperations.Membank = (byte) MEMORY_BANK.MEMORY_BANK_EPC.getValue();
        selectOperations.Pointer = 32;
        // Length is given in bits, so 4 mask bytes give 32. The byte cast wraps at 32 or more
        // bytes: 32 * 8 = 256 becomes 0.
        selectOperations.Length = (byte) (maskArrayLength * 8);
        ArrayList<Byte> arrayList = new ArrayList<Byte>();
        for (int i = 0; i < maskArray.length; i++)
        {
            arrayList.add(maskArray[i]);
        }
        selectOperations.Mask = arrayList;
        BitSet bitmask = new BitSet(32);
        // offset stays 0, so only bit 0 is set. That matches the single select op written at slot
        // 0.
        bitmask.set(offset, true);
        selectMask = BitMaskArrayToUInt32(bitmask);
        try
        {
            // select operation parameters start at index 257
            NGE_API_STATUS parmStatus = ngeApi.NGE_setParam((short) (selectOpIndex + 257), selectOperations);

            // Only a success status is logged and returns the mask. Any other status, or a caught
            // exception, returns 0.
            if (parmStatus == NGE_API_STATUS.NGE_API_STATUS_SUCCESS)
            {
                LOGGER.log(Level.INFO, "Config Select Filter Write status is success");
                return selectMask;
            }
        }
        catch (InvalidUsageException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
        }
        return 0;

    }

    /**
     * Writes a multi-word write access op (op type 11). The caller's bytes are packed into 16-bit
     * words, and each word adds one expected access packet. For example, 6 bytes with prefiltering
     * on give 3 words and an expected count of 1 + 3 = 4. Any exception returns
     * RFID_API_PARAM_ERROR.
     */
    private RFIDResults ConfigureWriteAccessParams(TagAccess.WriteAccessParams writeAccessParams, boolean isPrefilteringEnabled, int accessSelectFilterCollectionIndex, short stopCriteria)
    {
        ngeApi.getInventoryOperation().ExpectedAccessPackets = 0;
        RFIDResults rfidStatus = RFIDResults.RFID_API_SUCCESS;

        BitSet bitmask = new BitSet(64);
        final Integer AccessPacketStartingIndex = 1;

        int index = AccessPacketStartingIndex;
        if (isPrefilteringEnabled)
        {
            ngeApi.getInventoryOperation().ExpectedAccessPackets += 1;
            index = 2;
        }

        AccessOperations accessOperation = new AccessOperations();
        accessOperation.Enabled = 1;
        accessOperation.AccessOpType = 11;
        accessOperation.multiWordWriteStruct.membank = (byte) writeAccessParams.getMemoryBank().getValue();

        accessOperation.accessStruct.password = (int) writeAccessParams.getAccessPassword();
        byte[] dataToBeWritten = writeAccessParams.getWriteData();

        // Integer division takes two bytes per word, rounding down.
        int wordCount = dataToBeWritten.length / 2;
        short[] ushortData = new short[wordCount];
        int i = 0, j = 0;

        try
        {
            while (i < dataToBeWritten.length)
            {
                // isLittleEndian() decides which of the two bytes is the high byte of the word.
                ushortData[j] = GetUshortFromTwoByteArray(dataToBeWritten, i, isLittleEndian());
                i += 2;
                j += 1;
            }

            accessOperation.multiWordWriteStruct.wordCount = (byte) (dataToBeWritten.length / 2);
            // Counted before NGE_setParam, so these packets stay counted even if the write below
            // throws.
            ngeApi.getInventoryOperation().ExpectedAccessPackets += accessOperation.multiWordWriteStruct.wordCount;
            accessOperation.multiWordWriteStruct.wordPointer = (short) writeAccessParams.getOffset();
            ArrayList<Short> dataList = new ArrayList<Short>();

            for (j = 0; j < wordCount; j++)
            {
                dataList.add(ushortData[j]);
            }

            accessOperation.multiWordWriteStruct.data = dataList;

            accessOperation.AccessCriteriaIdx = (byte) accessSelectFilterCollectionIndex;
            accessOperation.AccessStopCount = stopCriteria;

            // access operation parameters start at index 768
            ngeApi.NGE_setParam((short) (index + 768), accessOperation);
        }
        catch (InvalidUsageException | OperationFailureException exc)
        {
            rfidStatus = RFIDResults.RFID_API_PARAM_ERROR;
        }
        catch (Exception excpt)
        {
            rfidStatus = RFIDResults.RFID_API_PARAM_ERROR;
        }
        return rfidStatus;
    }

    /**
     * Code 1 maps to ANTENNA_CONNECTED; every other code, including unknown ones, maps to
     * ANTENNA_DISCONNECTED.
     */
    private ANTENNA_EVENT_TYPE ConvertNGEAntennEventTypeToRFID4AntennaEventType(
            com.zebra.rfid.api3.common.ANTENNA_EVENT_TYPE antnEvntType)
    {
        ANTENNA_EVENT_TYPE antennaEvntType = ANTENNA_EVENT_TYPE.ANTENNA_DISCONNECTED;

        switch (antnEvntType.getCode())
        {
            case 0:
                antennaEvntType = ANTENNA_EVENT_TYPE.ANTENNA_DISCONNECTED;
                break;
            case 1:
                antennaEvntType = ANTENNA_EVENT_TYPE.ANTENNA_CONNECTED;
                break;
            default:
                antennaEvntType = ANTENNA_EVENT_TYPE.ANTENNA_DISCONNECTED;
                break;

        }
        return antennaEvntType;

    }

    /**
     * Codes 0 and 1 map to reader-initiated disconnection and reader exception. Code 2 keeps the
     * initial CONNECTION_LOST, so it ends the same as any unknown code.
     */
    private DISCONNECTION_EVENT_TYPE ConvertNGEDisconnectEventTypeToRFID4DisconnectEventType(
            com.zebra.rfid.api3.common.DISCONNECTION_EVENT_TYPE disnEvntType)
    {
        DISCONNECTION_EVENT_TYPE antennaEvntType = DISCONNECTION_EVENT_TYPE.CONNECTION_LOST;
        switch (disnEvntType.getValue())
        {
            case 0:
                antennaEvntType = DISCONNECTION_EVENT_TYPE.READER_INITIATED_DISCONNECTION;
                break;
            case 1:
                antennaEvntType = DISCONNECTION_EVENT_TYPE.READER_EXCEPTION;
                break;
            case 2:
                break;
            default:
                antennaEvntType = DISCONNECTION_EVENT_TYPE.CONNECTION_LOST;
                break;
        }
        return antennaEvntType;

    }

    /**
     * Maps the target by ordinal: 0 to 4, 2 to 1, 3 to 2, 4 to 3. Ordinal 1 and any other value
     * give 0.
     */
    private int ConvertRFIDAPI4ActionTargetToNGEActionTarget(TARGET rfidTarget)
    {
        int ngeSelectTarget = 0;
        switch (rfidTarget.ordinal)
        {
            case 0:
                ngeSelectTarget = 4;
                break;
            case 2:
                ngeSelectTarget = 1;
                break;
            case 3:
                ngeSelectTarget = 2;
                break;
            case 4:
                ngeSelectTarget = 3;
                break;
            default:
                ngeSelectTarget = 0;
                break;

        }
        return ngeSelectTarget;
    }

    /**
     * Maps the API event value to an NGE event type and clears the registered flag on the first
     * matching entry in the shared list. The result is always success, including when no entry
     * matches or the value has no case. Entries are never removed, only flagged.
     */
    public static RFIDResults DeregisterEventNotification(RFID_EVENT_TYPE rfidEventType)
    {
        LOGGER.log(Level.INFO, "DeregisterEventNotification - Adapter");
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        EventRegistration evntStatusFound = null;
        switch (rfidEventType.getValue())
        {
            case 0:
                // Stops at the first match, so only one duplicate entry of a type is cleared.
                for (EventRegistration evntStatus : eventRegistrationStatus)
                {
                    if (evntStatus.EVENT_TYPE.equals(NGE_EVENT_TYPE.GPI_EVENT))
                    {
                        evntStatusFound = evntStatus;
                        break;
                    }
                }
                if (evntStatusFound != null)
                {
                    evntStatusFound.setIsRegistered(false);
                }
                break;
            case 1:
                for (EventRegistration evntStatus : eventRegistrationStatus)
                {
                    if (evntStatus.EVENT_TYPE.equals(NGE_EVENT_TYPE.TAG_READ_EVENT))
                    {
                        evntStatusFound = evntStatus;
                        break;
                    }
                }
                if (evntStatusFound != null)
                {
                    evntStatusFound.setIsRegistered(false);
                }
                break;
            case 2:
                for (EventRegistration evntStatus : eventRegistrationStatus)
                {
                    if (evntStatus.EVENT_TYPE.equals(NGE_EVENT_TYPE.BUFFER_FULL_WARNING_EVENT))
                    {
                        evntStatusFound = evntStatus;
                        break;
                    }
                }
                if (evntStatusFound != null)
                {
                    evntStatusFound.setIsRegistered(false);
                }
                break;
            case 3:
                for (EventRegistration evntStatus : eventRegistrationStatus)
                {
                    if (evntStatus.EVENT_TYPE.equals(NGE_EVENT_TYPE.ANTENNA_EVENT))
                    {
                        evntStatusFound = evntStatus;
                        break;
                    }
                }
                if (evntStatusFound != null)
                {
                    evntStatusFound.setIsRegistered(false);
                }
                break;
            case 4:
                for (EventRegistration evntStatus : eventRegistrationStatus)
                {
                    if (evntStatus.EVENT_TYPE.equals(NGE_EVENT_TYPE.INVENTORY_START_EVENT))
                    {
                        evntStatusFound = evntStatus;
                        break;
                    }
                }
                if (evntStatusFound != null)
                {
                    evntStatusFound.setIsRegistered(false);
                }
                break;
            case 5:
                for (EventRegistration evntStatus : eventRegistrationStatus)
                {
                    if (evntStatus.EVENT_TYPE.equals(NGE_EVENT_TYPE.INVENTORY_STOP_EVENT))
                    {
                        evntStatusFound = evntStatus;
                        break;
                    }
                }
                if (evntStatusFound != null)
                {
                    evntStatusFound.setIsRegistered(false);
                }
                break;
            case 6:
                for (EventRegistration evntStatus : eventRegistrationStatus)
                {
                    if (evntStatus.EVENT_TYPE.equals(NGE_EVENT_TYPE.ACCESS_START_EVENT))
                    {
                        evntStatusFound = evntStatus;
                        break;
                    }
                }
                if (evntStatusFound != null)
                {
                    evntStatusFound.setIsRegistered(false);
                }
                break;
            case 7:
                for (EventRegistration evntStatus : eventRegistrationStatus)
                {
                    if (evntStatus.EVENT_TYPE.equals(NGE_EVENT_TYPE.ACCESS_STOP_EVENT))
                    {
                        evntStatusFound = evntStatus;
                        break;
                    }
                }
                if (evntStatusFound != null)
                {
                    evntStatusFound.setIsRegistered(false);
                }
                break;
            case 8:
                for (EventRegistration evntStatus : eventRegistrationStatus)
                {
                    if (evntStatus.EVENT_TYPE.equals(NGE_EVENT_TYPE.DISCONNECTION_EVENT))
                    {
                        evntStatusFound = evntStatus;
                        break;
                    }
                }
                if (evntStatusFound != null)
                {
                    evntStatusFound.setIsRegistered(false);
                }
                break;
            case 9:
                for (EventRegistration evntStatus : eventRegistrationStatus)
                {
                    if (evntStatus.EVENT_TYPE.equals(NGE_EVENT_TYPE.BUFFER_FULL_EVENT))
                    {
                        evntStatusFound = evntStatus;
                        break;
                    }
                }
                if (evntStatusFound != null)
                {
                    evntStatusFound.setIsRegistered(false);
                }
                break;
            // Values 10 and 11 have no case and fall to default, as do 13, 14, 16, 17 and anything
            // above 18.
            case 12:
                for (EventRegistration evntStatus : eventRegistrationStatus)
                {
                    if (evntStatus.EVENT_TYPE.equals(NGE_EVENT_TYPE.HANDHELD_TRIGGER_EVENT))
                    {
                        evntStatusFound = evntStatus;
                        break;
                    }
                }
                if (evntStatusFound != null)
                {
                    evntStatusFound.setIsRegistered(false);
                }
                break;
            case 15:
                for (EventRegistration evntStatus : eventRegistrationStatus)
                {
                    if (evntStatus.EVENT_TYPE.equals(NGE_EVENT_TYPE.OPERATION_END_SUMMARY_EVENT))
                    {
                        evntStatusFound = evntStatus;
                        break;
                    }
                }
                if (evntStatusFound != null)
                {
                    evntStatusFound.setIsRegistered(false);
                }
                break;
            case 18:
                for (EventRegistration evntStatus : eventRegistrationStatus)
                {
                    if (evntStatus.EVENT_TYPE.equals(NGE_EVENT_TYPE.BATTERY_EVENT))
                    {
                        evntStatusFound = evntStatus;
                        break;
                    }
                }
                if (evntStatusFound != null)
                {
                    evntStatusFound.setIsRegistered(false);
                }
                break;
            default:
                break;
        }

        return results;
    }

    /**
     * Walks channel slots from disableChannelFlags through 49, at params 2049 + i. Each enabled
     * channel is written back with Enable set to 0. For example, 40 covers params 2089 to 2098; 50
     * or more does nothing. The result is always success.
     */
    private RFIDResults DisableChannels(int disableChannelFlags)
    {
        LOGGER.log(Level.INFO, "DisableChannels Freq Setting: " + 1 + ": " + "");
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        for (int i = disableChannelFlags; i < 50; i++)
        {
            Channel channel = new Channel();
            try
            {
                // channel parameters start at index 2049
                ngeApi.NGE_getParam((short) (i + 2049), channel);

                // Reading first lets channels that are already off skip the write.
                if (channel.Enable > 0)
                {
                    channel.Enable = 0;
                    ngeApi.NGE_setParam((short) (i + 2049), channel);
                }
            }
            catch (Exception e)
            {
            }
        }
        return results;


    }

    /**
     * Writes one all-zero, disabled OLIO record at the first OLIO param index only. It always
     * returns 0, and a failed write is swallowed.
     */
    private int DisableOlios()
    {
        OLIO_s olio = new OLIO_s();
        olio.enabled = 0;
        olio.virtTxAnt = 0;
        olio.virtRxAnt = 0;
        olio.stopCondType = 0;
        olio.stopCondValue = 0;
        olio.txPwr = 0;
        olio.selectOpsBitMask = 0;
        olio.invParamIdx = 0;
        olio.accessOpsBitMask = 0;
        olio.LPIdx = 0;
        int status = 0;

        try
        {
            ngeApi.NGE_setParam((short) Params.BIN_PARAM_OLIO_PARAM_MIN, olio);

        }
        catch (Exception e)
        {

        }
        return status;
    }

    /**
     * Removes this listener from all three event sources before nulling the references. The
     * removal needs ngeApi, so it must come first. The registration list is static and shared,
     * so it is left in place for every other instance.
     */
    private void Dispose()
    {
        ngeApi.events.removeEventsListener(this);
        ngeApi.getInventoryOperation().events.removeEventsListener(this);
        ngeApi.getFirmwareUpdate().events.removeEventsListener(this);
        ngeApi = null;
        rfidGlobalData = null;
    }

    /**
     * Enables a fixed set of packet response types by rewriting one reused record seven times,
     * then sets param 9 directly. An OperationFailureException stops the sequence silently at that
     * point. Any other exception triggers one fallback write with type 8 instead. The result is
     * always success.
     */
    private RFIDResults EnablePacketTypeForAccess()
    {
        RFIDResults status = RFIDResults.RFID_API_SUCCESS;
        PACKET_TYPE_ENABLE_s enableParams = new PACKET_TYPE_ENABLE_s();

        try
        {
            enableParams.enable = 1;
            enableParams.packetRespType = 780;

            ngeApi.NGE_setParam((short) Params.BIN_PARAM_PACKET_TYPE_ENABLE, enableParams);

            enableParams.enable = 1;
            enableParams.packetRespType = 776;

            ngeApi.NGE_setParam((short) Params.BIN_PARAM_PACKET_TYPE_ENABLE, enableParams);

            enableParams.enable = 1;
            enableParams.packetRespType = 902;

            ngeApi.NGE_setParam((short) Params.BIN_PARAM_PACKET_TYPE_ENABLE, enableParams);

            enableParams.enable = 1;
            enableParams.packetRespType = 901;

            ngeApi.NGE_setParam((short) Params.BIN_PARAM_PACKET_TYPE_ENABLE, enableParams);

            enableParams.enable = 1;
            enableParams.packetRespType = 903;

            ngeApi.NGE_setParam((short) Params.BIN_PARAM_PACKET_TYPE_ENABLE, enableParams);

            enableParams.enable = 1;
            enableParams.packetRespType = 657;

            ngeApi.NGE_setParam((short) Params.BIN_PARAM_PACKET_TYPE_ENABLE, enableParams);

            enableParams.enable = 1;
            enableParams.packetRespType = 5;

            ngeApi.NGE_setParam((short) Params.BIN_PARAM_PACKET_TYPE_ENABLE, enableParams);

            // Reached only if all seven packet-type writes above succeeded.
            ngeApi.NGE_setParam((short) 9, 42609);
        }
        catch (OperationFailureException ofe)
        {
        }
        catch (Exception e)
        {

            // Fallback that enables only type 8. Its own failure is swallowed.
            enableParams.enable = 1;
            enableParams.packetRespType = 8;
            try
            {
                ngeApi.NGE_setParam((short) Params.BIN_PARAM_PACKET_TYPE_ENABLE, enableParams);
            }
            catch (Exception c)
            {

            }

        }
        return status;
    }

    /**
     * Copies the stored access result for accessInfoId into the caller's resultTagData and returns
     * success. If the inventory operation is not flagged as an access operation, or the lookup
     * returns null, resultTagData is left unchanged and RFID_ACCESS_TAG_NOT_FOUND is returned.
     */
    private RFIDResults GetAccessInfoTagData(String inputTagId, TagData resultTagData, long accessInfoId)
    {
        TagData accessInfoTagData = new TagData();
        if (ngeApi.getInventoryOperation().IsAccessOperation)
        {
            accessInfoTagData = ngeApi.getInventoryOperation().getAcccessInfoTag(accessInfoId);
            if (accessInfoTagData != null)
            {
                resultTagData.m_sTagID = accessInfoTagData.getTagID();
                resultTagData.m_AntennaID = accessInfoTagData.getAntennaID();
                resultTagData.m_CRC = accessInfoTagData.getCRC();
                resultTagData.m_ChannelIndex = accessInfoTagData.getChannelIndex();
                // The op code and op status are copied straight from the fields, while the other
                // values go through getters.
                resultTagData.m_eOpCode = accessInfoTagData.m_eOpCode;
                resultTagData.setAccessOperationStatus(accessInfoTagData.getAccessOperationStatus());
                resultTagData.m_eOpStatus = accessInfoTagData.m_eOpStatus;
                resultTagData.m_MemoryBankData = accessInfoTagData.getMemoryBankData();
                return RFIDResults.RFID_API_SUCCESS;
            }
        }

        return RFIDResults.RFID_ACCESS_TAG_NOT_FOUND;
    }

}
