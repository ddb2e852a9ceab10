/*
 * Reads and writes radio parameters and non-volatile settings through the ngeApi object, and turns
 * the radio's values and statuses into RFIDResults codes. Shared state lives in rfidGlobalData. It
 * caches the two user NVM words, holds the reader's antenna count and antenna map, and receives
 * the active region's max power. LoadRegionConfig is the main flow: it reads the region word via
 * GetUserNVM and splits it into communication standard, regulatory domain and hop mask. It then
 * loads the matching regulatory JSON and writes the domain, channel list, LBT, hop logic and
 * channel on/off timing to the radio, in that order. Some helpers return a second output through
 * public fields, which callers read right after the call.
 */
package com.zebra.rfid.api3;
import com.zebra.rfid.api3.common.Channel;
import com.zebra.rfid.api3.common.GpioReadWrite;
import com.zebra.rfid.api3.common.HopLogic;
import com.zebra.rfid.api3.common.UserNVM;
import com.zebra.rfid.api3.common.regLBT;
import com.zebra.rfid.api3.common.regOnOff;
import com.zebra.rfid.api3.eventHandling.EventListener;
import java.util.Date;
import java.util.logging.Level;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every helper except IsNullOrEmpty is private and works on this instance's ngeApi and
 * rfidGlobalData, so both must be set before any helper runs.
 */
public class NGEAdapter implements EventListener {

    /**
     * Static and shared by all instances, so every message here is logged under the "NGEAdapter"
     * name.
     */
    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("NGEAdapter");
    /**
     * Output slot of GetAccessTagData. After each call it refers to the same TagData object the
     * caller passed in, whether or not a matching tag was found.
     */
    public TagData ngeAdapterGetAccessTagData_tagData;
    /**
     * Reader state shared with the rest of the API. This class reads the antenna count and antenna
     * map from it, caches the user NVM words in it and writes the region's max power into it.
     */
    public RfidGlobalData rfidGlobalData;
    /**
     * Output slot of GetPortState, because assigning the enum parameter inside that method does
     * not reach the caller.
     */
    GPI_PORT_STATE ngeAdapter_getPortState_state;

    /**
     * Used for every parameter and NVM read or write in this class; the methods that call it
     * assume it is already set.
     */
    private NGEApi ngeApi;

    /**
     * Polls until the running access operation reports the tag with the given ID and copies its
     * fields into tagData. It returns success only on a match, and RFID_ACCESS_TAG_NOT_FOUND when
     * no access operation is running or ten seconds pass.
     */
    private RFIDResults GetAccessTagData(String tagID, TagData tagData)
    {
        RFIDResults result = RFIDResults.RFID_API_SUCCESS;
        // Wall-clock start in milliseconds for the ten-second limit checked at the end of each
        // pass.
        long startTime = new Date().getTime();
        while (true)
        {
            // check if an access operation is running otherwise it doesn't make sense to wait
            if (ngeApi.getInventoryOperation().IsAccessOperation)
            {
                // Asks for at most one tag per pass and compares only the first entry. A tag with
                // a different ID is not kept by this method, so the loop simply asks again.
                TagData[] tagDataArray = GetReadTags(1, false);
                if(tagDataArray!=null && tagDataArray.length>0 && tagDataArray[0].getTagID().equals(tagID))
                {
                    // Copies field by field instead of replacing the object, so the caller's own
                    // reference sees the result. m_eOpStatus, the offset and AccessOperationResult
                    // are read directly as fields.
                    tagData.m_sTagID = tagDataArray[0].getTagID();
                    tagData.m_AntennaID = tagDataArray[0].getAntennaID();
                    tagData.m_CRC = tagDataArray[0].getCRC();
                    tagData.m_ChannelIndex = tagDataArray[0].getChannelIndex();
                    tagData.m_eMemoryBank = tagDataArray[0].getMemoryBank();
                    tagData.m_eOpCode = tagDataArray[0].getOpCode();
                    tagData.m_eOpStatus = tagDataArray[0].m_eOpStatus;
                    tagData.m_MemoryBankData = tagDataArray[0].getMemoryBankData();
                    tagData.m_nMemoryBankDataOffset = tagDataArray[0].m_nMemoryBankDataOffset;
                    tagData.AccessOperationResult = tagDataArray[0].AccessOperationResult;
                    result = RFIDResults.RFID_API_SUCCESS;
                    break;
                }
            }
            else
            {
                // Checked on every pass, so an access operation that ends while waiting stops the
                // wait at once.
                result = RFIDResults.RFID_ACCESS_TAG_NOT_FOUND;
                break;
            }
            //10sec timeout
            if (new Date().getTime() >= (startTime + 10000))
            {
                // The loop spins without sleeping. For example, started at t=0, the first check at
                // or after t=10000 ms ends the wait with not found.
                result = RFIDResults.RFID_ACCESS_TAG_NOT_FOUND;
                break;
            }
        }

        // Stored on every exit path, including a timeout that left tagData untouched.
        ngeAdapterGetAccessTagData_tagData = tagData;
        return result;
    }

    /**
     * Adds one to the index findIndex returns for serialAntennaId in AntennaOlioMap and narrows it
     * to short, so an index of 0 becomes antenna 1.
     */
    private short GetMappedAntenna(int serialAntennaId)
    {
        return (short)(findIndex(rfidGlobalData.AntennaOlioMap,serialAntennaId)+1);
    }

    /**
     * ORs a fixed bit pattern for the given memory bank and lock privilege into mask and returns
     * it. Calls can be chained to build one mask covering several banks.
     */
    private int GetMaskAction(int mask, int bank, LOCK_PRIVILEGE lockPrivilage)
    {
        // Returned unchanged when bank is outside 0 to 4 or the privilege value is none or
        // unknown.
        int returnMask = mask;
        // Each bank's patterns are bank 0's patterns shifted right two bits per bank, e.g. lock is
        // 0x80200 for bank 0 and 0x20080 for bank 1. A mask of 0x00802 with bank 0 lock gives
        // 0x80A02.
        switch (bank)
        {
            case 0:
                switch (lockPrivilage.getValue())
                {
                    case 1: //lock
                        // Unlock sets only the upper bit of this pair (0x80000). Lock adds 0x200,
                        // and the permanent forms also set 0x40000 with either 0x300 or 0x100.
                        returnMask = mask | 0x80200;
                        break;

                    case 2: //PermanentlyLock
                        returnMask = mask | 0xC0300;
                        break;

                    case 3: //PermanentlyUnlock
                        returnMask = mask | 0xC0100;
                        break;

                    case 4: //unlock
                        returnMask = mask | 0x80000;
                        break;
                    default: //none
                        break;
                }
                break;
            case 1:
                switch (lockPrivilage.getValue())
                {
                    case 1: //lock
                        returnMask = mask | 0x20080;
                        break;

                    case 2: //PermanentlyLock
                        returnMask = mask | 0x300C0;
                        break;

                    case 3: //PermanentlyUnlock
                        returnMask = mask | 0x30040;
                        break;

                    case 4: //unlock
                        returnMask = mask | 0x20000;
                        break;
                    default: //none
                        break;
                }
                break;
            case 2:
                switch (lockPrivilage.getValue())
                {
                    case 1: //lock
                        returnMask = mask | 0x08020;
                        break;

                    case 2: //PermanentlyLock
                        returnMask = mask | 0x0C030;
                        break;

                    case 3: //PermanentlyUnlock
                        returnMask = mask | 0x0C010;
                        break;

                    case 4: //unlock
                        returnMask = mask | 0x08000;
                        break;
                    default: //none
                        break;
                }
                break;
            case 3:
                switch (lockPrivilage.getValue())
                {
                    case 1: //lock
                        returnMask = mask | 0x02008;
                        break;

                    case 2: //PermanentlyLock
                        returnMask = mask | 0x0300C;
                        break;

                    case 3: //PermanentlyUnlock
                        returnMask = mask | 0x03004;
                        break;

                    case 4: //unlock
                        returnMask = mask | 0x02000;
                        break;
                    default: //none
                        break;
                }
                break;
            case 4:
                switch (lockPrivilage.getValue())
                {
                    case 1: //lock
                        returnMask = mask | 0x00802;
                        break;

                    case 2: //PermanentlyLock
                        returnMask = mask | 0x00C03;
                        break;

                    case 3: //PermanentlyUnlock
                        returnMask = mask | 0x00C01;
                        break;

                    case 4: //unlock
                        returnMask = mask | 0x00800;
                        break;
                    default: //none
                        break;
                }
                break;
        }

        return returnMask;
    }


    /**
     * Reads the GPIO word once and reports bit (portNumber - 1) as high or low, so ports are
     * numbered from 1.
     */
    private RFIDResults GetPortState(int portNumber, GPI_PORT_STATE portState)
    {
        GpioReadWrite cntrlRdWrt = new GpioReadWrite();
        RFIDResults result = RFIDResults.RFID_API_SUCCESS;

        try
        {
            // One read returns the bits of all ports together.
            ngeApi.NGE_getParam((short) -12286, cntrlRdWrt);

            byte portValue = 0;
            // For example, port 3 tests mask 0x04. With GpioRdWrt = 0x05 the AND gives 4, so the
            // port is high; port 2 gives 0 and low.
            portValue = (byte) (1 << (portNumber - 1) & cntrlRdWrt.GpioRdWrt);
            if (portValue > 0)
                portState = GPI_PORT_STATE.GPI_PORT_STATE_HIGH;
            else
                portState = GPI_PORT_STATE.GPI_PORT_STATE_LOW;
        }

        catch (Exception ex)
        {
            // On failure portState keeps the value the caller passed in, and that value is still
            // stored in the field below.
            result = RFIDResults.RFID_API_PARAM_ERROR;
        }

        // Assigning the parameter above is invisible to the caller, so the computed state is
        // handed back through this field.
        ngeAdapter_getPortState_state = portState;
        return result;
    }

    /**
     * Maps an access operation status to an error result. Status 0, 8 and any unlisted value fall
     * to the non-specific tag error, so this never yields success.
     */
    private RFIDResults GetRFIDErrorFromAcessResult(ACCESS_OPERATION_STATUS acessOperationStatus)
    {
        // Every branch of the switch overwrites this initial value.
        RFIDResults status = RFIDResults.RFID_API_SUCCESS;

        switch (acessOperationStatus.getValue())
        {
            case 1:
                status = RFIDResults.RFID_ACCESS_TAG_NON_SPECIFIC_ERROR;
                break;
            case 2:
                status = RFIDResults.RFID_ACCESS_READER_NON_SPECIFIC_ERROR;
                break;
            case 3:
                status = RFIDResults.RFID_ACCESS_NO_RESPONSE_FROM_TAG;
                break;
            case 4:
                status = RFIDResults.RFID_ACCESS_INSUFFIFICENT_POWER;
                break;
            case 5:
                status = RFIDResults.RFID_ACCESS_TAG_MEMORY_LOCKED_ERROR;
                break;
            case 6:
                status = RFIDResults.RFID_ACCESS_TAG_MEMORY_OVERRUN_ERROR;
                break;
            case 7:
                status = RFIDResults.RFID_ACCESS_ZERO_KILL_PASSWORD_ERROR;
                break;
            case 9:
                status = RFIDResults.TAG_ACCESS_REGULATORY_TIMEOUT_ERROR;
                break;
            default:
                status = RFIDResults.RFID_ACCESS_TAG_NON_SPECIFIC_ERROR;
                break;
        }
        return status;
    }

    /**
     * Returns the cached region word when it is positive. Otherwise it reads the word from NVM,
     * caches it and copies it into userNvm. The result is success, or
     * RFID_READER_REGION_NOT_CONFIGURED after ten failed reads.
     */
    private RFIDResults GetUserNVM(UserNVM userNvm)
    {
        int retryCount = 0;
        RFIDResults result = RFIDResults.RFID_API_SUCCESS;
        // A cached value of 0 or less counts as absent. A zero read from NVM is cached, but the
        // next call reads NVM again.
        if (rfidGlobalData.getUserNVM() != null && rfidGlobalData.getUserNVM().value > 0)
        {
            LOGGER.log(Level.INFO, "Take user NVM from Global table:" + rfidGlobalData.getUserNVM().value);
            userNvm.value = rfidGlobalData.getUserNVM().value;
            return result;
        }
        else
        {
            while (true)
            {
                try
                {
                    while(ngeApi==null) {
                        LOGGER.log(Level.WARNING, "Get user NVM ERROR!");
                    }
                    LOGGER.log(Level.INFO, "Get user NVM from Radio: 1: " + userNvm.value);
                    // Fills userNvm.value in place; an exception here leads to the retry path
                    // below.
                    ngeApi.NGE_getNVMParam((short) 1036, userNvm);
                    LOGGER.log(Level.INFO, "Get user NVM from Radio:" + userNvm.value);
                    // Stores a fresh UserNVM object in the global data rather than the caller's
                    // object, so later changes to userNvm do not alter the cache.
                    rfidGlobalData.setUserNVM(new UserNVM());
                    rfidGlobalData.getUserNVM().value = userNvm.value;
                    break;
                }
                catch (Exception ex)
                {
                    // Retries immediately with no delay. The tenth consecutive exception gives up
                    // and leaves userNvm.value as it was.
                    retryCount = retryCount + 1;
                    LOGGER.log(Level.WARNING, "Error while getting saved region configuration from NVRAM or Region not configured." + "Retry Count:" + retryCount);
                    if (retryCount == 10)
                    {
                        result = RFIDResults.RFID_READER_REGION_NOT_CONFIGURED;
                        LOGGER.log(Level.WARNING, "Error while getting saved region configuration from NVRAM or Region not configured:" + ex.toString());
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Follows the same cache-then-read pattern as GetUserNVM for the second NVM word, but makes
     * only one attempt and uses 255 when the value is missing. It always returns success.
     */
    private RFIDResults GetUserNVM2(UserNVM userNvm2)
    {
        RFIDResults result = RFIDResults.RFID_API_SUCCESS;
        if (rfidGlobalData.getUserNVM2() != null && rfidGlobalData.getUserNVM2().value > 0)
        {
            LOGGER.log(Level.INFO, "Take user NVM2 from Global table:" + rfidGlobalData.getUserNVM2().value);
            userNvm2.value = rfidGlobalData.getUserNVM2().value;
            return result;
        }
        else
        {
            try
            {
                while(ngeApi==null) {
                    LOGGER.log(Level.WARNING, "Get user NVM ERROR!");
                }
                LOGGER.log(Level.INFO, "Get user NVM2 from Radio: 1: " + userNvm2.value);
                ngeApi.NGE_getNVMParam((short) 1046, userNvm2);
                LOGGER.log(Level.INFO, "Get user NVM2 from Radio:" + userNvm2.value);
                // A non-positive value becomes 255, which is positive, so it is cached and later
                // calls take it from the global table.
                if (userNvm2.value <= 0)
                    userNvm2.value = 255;
                rfidGlobalData.setUserNVM2(new UserNVM());
                rfidGlobalData.getUserNVM2().value = userNvm2.value;
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.WARNING, "Error while getting SKU Id from 2nd NVRAM. Retry Count:" + 1);
                LOGGER.log(Level.WARNING, "Error while getting SKU Id from 2nd NVRAM.");
                // The failure path also caches 255, so later calls do not read NVM again after a
                // failed read.
                rfidGlobalData.setUserNVM2(new UserNVM());
                rfidGlobalData.getUserNVM2().value = 255;
                userNvm2.value = 255;
                return RFIDResults.RFID_API_SUCCESS;
            }
        }
        return result;
    }

    /**
     * Builds a signed 16-bit value with array[startIndex] as the high byte and the next byte as
     * the low byte, so {0x12, 0x34} gives 0x1234. A one-element array uses 0 as the low byte, and
     * the first byte becomes the high byte for either littleEndian value.
     */
    private short GetUshortFromTwoByteArray(byte[] array, int startIndex, boolean littleEndian)
    {
        byte byte1 = array[startIndex];
        byte byte2 = (array.length == 1) ? 0 : array[startIndex + 1];
        // Masking with 255 stops a negative low byte from sign-filling the high bits. For example,
        // {0x01, 0xFF} gives 0x01FF rather than -1.
        return (littleEndian) ? (short)((byte1 << 8) | (byte2 & 255)) : (short)((byte1 << 8) | (byte2 & 255));
    }

    /**
     * Returns true for null, empty and whitespace-only strings, because the length is measured
     * after trim.
     */
    public static boolean IsNullOrEmpty(String str) {
        if (str == null || str.trim().length() == 0) {
            return true;
        }
        return false;
    }



    /**
     * True only once more than timeout milliseconds have passed since startTime; exactly timeout
     * ms counts as not expired.
     */
    private boolean IsTimerExpired(long startTime, int timeout) {
        long currentTime = new Date().getTime();

        if (currentTime - startTime > timeout)
            return true;
        else
            return false;

    }

    /**
     * Accepts IDs from 1 up to the supported antenna count inclusive. With 4 antennas, ID 4 is
     * valid, while 5 and 0 are out of range.
     */
    private RFIDResults IsValidAntenna(short antennaID)
    {
        LOGGER.log(Level.INFO, "IsValidAntenna ");
        RFIDResults result = RFIDResults.RFID_API_SUCCESS;

        // If antennaID > 0 and <= number of antennas return valid
        if (antennaID > 0 && antennaID <= rfidGlobalData.readerCapabilities.getNumAntennaSupported())
            result = RFIDResults.RFID_API_SUCCESS;
        else // for antennaID = 0 or > number of antennas return invalid antenna
            result = RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;
        return result;
    }


    // For NGE readers - the regulatory region, channels and channel on/off configuration are set in this function.
    private RFIDResults LoadRegionConfig()
    {
        LOGGER.log(Level.INFO, "LoadRegionConfig");
        RFIDResults result = RFIDResults.RFID_API_SUCCESS;
        int commStd = 0;
        int nNoOfChannels = 0;
        byte regRegionDomain = 0;


        // Local region record filled from the regulatory JSON. Of its fields, only m_MaxPower is
        // copied into rfidGlobalData here.
        ActiveRegionInfo activeRegionInfo = new ActiveRegionInfo();

        // Fetch current region from NVM
        long currRegion = 0;
        UserNVM userNvm = new UserNVM();
        // On success userNvm.value holds the packed region word. On failure currRegion stays 0 and
        // the method returns at the zero check below.
        result = GetUserNVM(userNvm);
        if (result == RFIDResults.RFID_API_SUCCESS)
        {
            currRegion = userNvm.value;
            // A word rejected by isvalidRegion stops the method before anything is written to the
            // radio.
            if (!isvalidRegion(currRegion))
                return RFIDResults.RFID_READER_REGION_NOT_CONFIGURED;
        }
        else
        {
            activeRegionInfo = new ActiveRegionInfo();
            result = RFIDResults.RFID_READER_REGION_NOT_CONFIGURED;
            LOGGER.log(Level.WARNING, "Error while getting saved region configuration from NVRAM or Region not configured.");
        }
        if (currRegion == 0)
            return RFIDResults.RFID_READER_REGION_NOT_CONFIGURED;

        // comm std in the highest byte, regulatory region domain in the top 3 bits of the next byte, channel hop mask in the low 21 bits
        commStd = (int) ((currRegion & 0XFF000000L) >> 24);
        // Worked example: currRegion 0x01400003 gives commStd 1 and domain 2 (0x40 shifted right
        // by 5). Its hop mask of 3 selects channels 0 and 1.
        regRegionDomain = (byte) (((currRegion & 0X00FF0000) >> 16) >> 5);
        int nHopMask = (int) (currRegion & 0X001FFFFF);
        // Marks the word unconfigured when the top byte is 0, even if lower bits are set.
        if (commStd < 1)
            result = RFIDResults.RFID_READER_REGION_NOT_CONFIGURED;

        if (result == RFIDResults.RFID_API_SUCCESS)
        {
            try
            {
                com.zebra.rfid.api3.common.RegulatorRegion regulatorRegion = new com.zebra.rfid.api3.common.RegulatorRegion();
                regulatorRegion.regionIdx = (short) regRegionDomain;
                // Written before the channel list. If it fails, result becomes a param error and
                // every later radio write is skipped, though the JSON below is still parsed.
                ngeApi.NGE_setNVMParam((short) 1024, regulatorRegion);
            }
            catch (Exception ex)
            {
                result = RFIDResults.RFID_API_PARAM_ERROR;
                LOGGER.log(Level.WARNING, "Error while setting region regulatory domain: " + ex);
            }
        }

        // Fetch the regulatory data as JSON and update activeRegion
        String regJsonData = fetchJsonRegFromCommStd(commStd);
        // Stays null unless the record parses, and a null value skips the on/off timing write
        // later.
        JSONObject jsonChannelTiming = null;
        if (regJsonData != null)
        {
            try
            {
                JSONObject jsonReg = new JSONObject(regJsonData);

                activeRegionInfo.m_sRregionName = jsonReg.getString("RegionName");
                activeRegionInfo.m_sStandardName = jsonReg.getString("StandardName");
                activeRegionInfo.m_Country = jsonReg.getString("Country");
                // Each entry of the returned array is later passed to Integer.parseInt as a
                // frequency in kHz, so it must be a plain integer string.
                activeRegionInfo.m_SupportedChannels = fetchChannelOnFreqBands(jsonReg.getJSONArray("ChannelListWithPower"), activeRegionInfo);
                rfidGlobalData.activeRegionInfo.m_MaxPower = activeRegionInfo.m_MaxPower;
                // The channel count comes from the JSON array length, not from the returned array,
                // so the loops below rely on the two having the same length.
                int count = jsonReg.getJSONArray("ChannelListWithPower").length();
                activeRegionInfo.m_NoOfChannels = count;
                // False means every channel is written; true lets the hop mask choose.
                activeRegionInfo.m_bIsHoppingOn = jsonReg.getBoolean("HoppingConfigurable");
                jsonChannelTiming = jsonReg.getJSONObject("ChannelTiming");
            }
            catch (JSONException ex)
            {
                result = RFIDResults.RFID_READER_REGION_NOT_CONFIGURED;
                LOGGER.log(Level.WARNING, "Error while fetching regulatory record: " + ex);
            }
        }
        else
        {
            result = RFIDResults.RFID_READER_REGION_NOT_CONFIGURED;
            LOGGER.log(Level.WARNING, "No regulatory record for communication standard: " + commStd);
        }

        if (result == RFIDResults.RFID_API_SUCCESS)
        {

            // if Hopping is off
            if (activeRegionInfo.m_bIsHoppingOn == false)
            {
                // configure all the channels of the region
                int j = 0;
                // Writes channels to consecutive parameter ids from 2049. j counts successful
                // writes and becomes the number of enabled channels.
                for (int i = 0; i < activeRegionInfo.m_NoOfChannels; i++)
                {
                    Channel ch = new Channel();
                    try
                    {
                        ch.Enable = 1;
                        ch.MaxPwrValue = GetMaxPowerSupported();
                        ch.FreqkHz = Integer.parseInt(activeRegionInfo.m_SupportedChannels[i]);
                        ngeApi.NGE_setParam((short) (2049 + j), ch);
                        j++;
                    } catch (Exception e)
                    {
                        // The first failing channel stops the loop. Channels already written stay
                        // as they are, and the error blocks every later step.
                        result = RFIDResults.RFID_API_PARAM_ERROR;
                        LOGGER.log(Level.WARNING, "Error while setting channel: " + ch.FreqkHz + " " + e);
                        break;
                    }
                }
                nNoOfChannels = j;
            }
            else
            {
                // configure the channels selected by the hop mask (all of them if the mask is 0)
                int j = 0;
                // A zero mask means no restriction, so all channels are written exactly as when
                // hopping is off.
                if (nHopMask == 0)
                {
                    for (int i = 0; i < activeRegionInfo.m_NoOfChannels; i++)
                    {
                        Channel ch = new Channel();
                        try
                        {
                            ch.Enable = 1;
                            ch.MaxPwrValue = GetMaxPowerSupported();
                            ch.FreqkHz = Integer.parseInt(activeRegionInfo.m_SupportedChannels[i]);
                            ngeApi.NGE_setParam((short) (2049 + j), ch);
                            j++;
                        } catch (Exception e)
                        {
                            result = RFIDResults.RFID_API_PARAM_ERROR;
                            LOGGER.log(Level.WARNING, "Error while setting channel: " + ch.FreqkHz + " " + e);
                            break;
                        }
                    }
                }
                else
                {
                    // Bit i of the mask selects channel i, and one bit is shifted out per pass.
                    // Mask 0b101 over three channels writes channel 0 to id 2049 and channel 2 to
                    // id 2050, giving two enabled channels. Mask bits beyond the channel count are
                    // ignored.
                    for (int i = 0; i < activeRegionInfo.m_NoOfChannels; i++, nHopMask >>= 1)
                    {
                        if ((nHopMask & 1) != 0)
                        {
                            Channel ch = new Channel();
                            try
                            {
                                ch.Enable = 1;
                                ch.MaxPwrValue = GetMaxPowerSupported();
                                ch.FreqkHz = Integer.parseInt(activeRegionInfo.m_SupportedChannels[i]);
                                ngeApi.NGE_setParam((short) (2049 + j), ch);
                                j++;
                            } catch (Exception e)
                            {
                                result = RFIDResults.RFID_API_PARAM_ERROR;
                                LOGGER.log(Level.WARNING, "Error while setting channel: " + ch.FreqkHz + " " + e);
                                break;
                            }
                        }
                    }
                }
                nNoOfChannels = j;
            }

            if (result == RFIDResults.RFID_API_SUCCESS)
            {

                // disable the remaining channels
                result = DisableChannels(nNoOfChannels, regRegionDomain);
                if (result == RFIDResults.RFID_API_SUCCESS)
                {
                    // configure the LBT type: 1 for Japan_LBT, 0 otherwise
                    try
                    {
                        regLBT regLBTData = new regLBT();
                        if (activeRegionInfo.m_sRregionName.equalsIgnoreCase("Japan_LBT"))
                            regLBTData.typeLBT = 1;
                        else
                            regLBTData.typeLBT = 0;
                        // The threshold, filter and measurement settings are the same for every
                        // region; only typeLBT depends on the region name.
                        regLBTData.thrshldLBT = -74;
                        regLBTData.filterBWIdx = 3;
                        regLBTData.measurementTime_ms = 5;
                        ngeApi.NGE_setParam((short) 2180, regLBTData);
                    }
                    catch (Exception ex)
                    {
                        // An LBT failure is recorded but does not stop the hop logic and timing
                        // writes that follow.
                        result = RFIDResults.RFID_API_PARAM_ERROR;
                        LOGGER.log(Level.WARNING, "LoadRegionConfig: Error while setting RegLBT: " + ex.toString());
                    }

                    // configure the hop logic
                    try
                    {
                        HopLogic hopLogicData = new HopLogic();
                        // Hop logic is always written as 0, whatever the region.
                        hopLogicData.hopLogic = 0;
                        ngeApi.NGE_setParam((short) 2181, hopLogicData);
                    }
                    catch (Exception ex)
                    {
                        // Nothing resets result after this point, so an error from the LBT or hop
                        // logic step is still returned even if later steps succeed.
                        result = RFIDResults.RFID_API_PARAM_ERROR;
                        LOGGER.log(Level.WARNING, "LoadRegionConfig: Error while setting HopLogic: " + ex);
                    }

                    // Configure the product with the current channel timing
                    if (jsonChannelTiming != null)
                    {
                        // Both values are parsed from JSON strings and must fit in a short.
                        short ChannelOnTime;
                        short ChannelOffTime;
                        try
                        {
                            //Get ChannelOnTime & ChannelOffTime
                            ChannelOnTime = Short.parseShort(jsonChannelTiming.getString("ChannelOnTime"));
                            ChannelOffTime = Short.parseShort(jsonChannelTiming.getString("ChannelOffTime"));
                            // The domain check uses the count of channels actually written, not
                            // the region's full list. Counts other than 1 and 4 keep the JSON
                            // values, and the Japan_LBT rule below can still override the on time.
                            if (regRegionDomain == REG_REGION_DOMAIN.REG_REGION_ETSI_302_208_STD.getValue())
                            {
                                // ETSI: 1 sec on time for 4 channels, no-hop off time for a single channel
                                if (nNoOfChannels == 4)
                                    ChannelOnTime = 1000;
                                else if (nNoOfChannels == 1)
                                    ChannelOffTime = Short.parseShort(jsonChannelTiming.getString("NoHopChannelOffTime"));
                            }

                            // Special Handle for Japan_LBT on single channel
                            if (activeRegionInfo.m_sRregionName.equalsIgnoreCase("Japan_LBT") && nNoOfChannels == 1)
                                ChannelOnTime = 4000;
                        }
                        catch (JSONException ex)
                        {
                            // A missing timing key returns at once and skips the on/off write.
                            result = RFIDResults.RFID_READER_REGION_NOT_CONFIGURED;
                            LOGGER.log(Level.WARNING, "Error while fetching channel timing: " + ex);
                            return result;
                        }

                        try
                        {
                            regOnOff regOnOffData = new regOnOff();
                            // The timing is written last, after the channels, LBT and hop logic
                            // are set.
                            regOnOffData.msMaxOnTime = ChannelOnTime;
                            regOnOffData.msMinOffTime = ChannelOffTime;
                            ngeApi.NGE_setParam((short) 2179, regOnOffData);
                        }
                        catch (Exception ex)
                        {
                            result = RFIDResults.RFID_API_PARAM_ERROR;
                            LOGGER.log(Level.WARNING, "Error while setting Channel On/Off Configuration: " + ex);
                        }
                    }
                }
            }
        }
        // Success only when every step ran and succeeded; otherwise this is the error recorded by
        // a failed step.
        return result;
    }

}
