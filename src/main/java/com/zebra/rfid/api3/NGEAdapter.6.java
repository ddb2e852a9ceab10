/*
 * Configures an RFID radio's region and channel plan and starts inventory through an NGEApi
 * instance, reporting device failures as RFIDResults codes rather than exceptions. Both region
 * setters follow the same order: write the regulator to NVM param 1024, program channels into
 * consecutive slots from 2049, call DisableChannels, then write LBT (2180), hop logic (2181) and
 * on/off timing (2179), and finally pack a 32-bit word into NVM param 1036 and read it back into
 * rfidGlobalData. Start prepares triggers and the RSSI report filter, starts the radio and queues
 * a start event on a static queue. TryReconnect retries a failed reconnect a bounded number of
 * times.
 */
package com.zebra.rfid.api3;

import android.content.Context;
import android.os.SystemClock;
import com.zebra.rfid.api3.common.Channel;
import com.zebra.rfid.api3.common.HopLogic;
import com.zebra.rfid.api3.common.StatusEventData;
import com.zebra.rfid.api3.common.UserNVM;
import com.zebra.rfid.api3.common.regLBT;
import com.zebra.rfid.api3.common.regOnOff;
import com.zebra.rfid.api3.eventHandling.EventListener;
import com.zebra.rfid.api3.eventHandling.StatusEvents;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements EventListener; Start passes the adapter itself into the StatusEvents object it
 * queues.
 */
public class NGEAdapter implements EventListener {

    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("NGEAdapter");
    /**
     * One-shot flag read by Start: when it is set and a stored RSSI filter exists, that filter is
     * sent once, and Start then clears both the flag and the stored filter whatever the outcome.
     */
    private boolean IsRSSIFilterApplied;
    private com.zebra.rfid.api3.eventHandling.Events events;
    /**
     * Shared reader state read and written here: the active region's max power, the UserNVM copy,
     * trigger info and the pending RSSI filter.
     */
    public RfidGlobalData rfidGlobalData = null;
    private NGEApi ngeApi = null;
    /**
     * Rebuilt by every Start call as the decimal strings of frequenciesOfChannels, in the same
     * order.
     */
    List<String> channels;
    ArrayList<Integer> frequenciesOfChannels;
    /**
     * Static, so start events queued by any adapter instance land in one queue; Start calls
     * PurgeQueue before adding its own event.
     */
    private static BlockingQueue<NGEEvents> eventsQueue = new LinkedBlockingQueue<>();
    Context contextGlobal;
    int baudRate;
    /**
     * Counts reconnect attempts made by TryReconnect; nothing in this class resets it, so the
     * retry limit spans all TryReconnect calls.
     */
    int retryCount;

    /**
     * Applies a region described by a JSON object: UserNVM supplies the packed region word,
     * ChannelListWithPower the channel frequencies, and RegionName and ChannelTiming the LBT type
     * and on/off times. Device failures return RFID_API_PARAM_ERROR, but a missing JSON key
     * escapes as a RuntimeException and a non-numeric UserNVM or timing string as a
     * NumberFormatException.
     */
    private RFIDResults SetActiveRegion(JSONObject json) {
        LOGGER.log(Level.INFO, "SetActiveRegionNew");
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        String userNVM = null;
        long height =0;
        try {
            userNVM = json.getString("UserNVM");
            height = Long.parseLong(userNVM);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // Bits 24-31 of the stored word, masked to 0..255, are kept and later written back
        // unchanged into the top byte. Example: a word of 0x12400000 gives lowerw 0x12.
        int lowerw = (int)(byte)((height & 0xFF000000) >> 24) & 0xFF;
        // Bits 16-23 go through a signed byte cast, and the shift keeps their top three bits as
        // the region domain. Example: 0x12400000 gives upperw 0x40, which is 64, and regionDomain
        // 64 >> 5 = 2.
        int upperw = (int)(byte)((height & 0x00FF0000) >> 16) & 0xFF;
        int regionDomain = upperw >> 5;
        int channelCount = 0;

        // The regulator region is written before any channel. A failure here only sets
        // PARAM_ERROR, so channel programming still runs, but every later stage is skipped.
        com.zebra.rfid.api3.common.RegulatorRegion reg = new com.zebra.rfid.api3.common.RegulatorRegion();
        reg.regionIdx = (short)regionDomain;
        try {
            ngeApi.NGE_setNVMParam((short) 1024, reg);
        } catch (Exception ex)
        {
            results = RFIDResults.RFID_API_PARAM_ERROR;
            LOGGER.log(Level.WARNING, "SetActiveRegion: Error while setting region regulator: " + ex.toString());
        }

        {
            try
            {
                ActiveRegionInfo activeRegionInfo = new ActiveRegionInfo();
                // fetchChannelOnFreqBands fills activeRegionInfo and returns the channel
                // frequencies as strings; only its max power is copied into the global region
                // info.
                String[] temp = fetchChannelOnFreqBands(json.getJSONArray("ChannelListWithPower"), activeRegionInfo);
                rfidGlobalData.activeRegionInfo.m_MaxPower = activeRegionInfo.m_MaxPower;
                channelCount = 0; // channels
                Channel channel;
                // Each frequency goes into the next slot, parameter 2049 plus the count written so
                // far, so three frequencies occupy 2049, 2050 and 2051. A failed parse or write
                // stops the loop and leaves channelCount at the number actually written.
                for (String channelValues:temp) {

                    channel = new Channel();
                    try
                    {
                        channel.Enable = 1;
                        channel.MaxPwrValue = GetMaxPowerSupported();
                        channel.FreqkHz = Integer.parseInt(channelValues);
                        ngeApi.NGE_setParam((short) (channelCount + 2049), channel);

                    }
                    catch (Exception ex)
                    {
                        results = RFIDResults.RFID_API_PARAM_ERROR;
                        LOGGER.log(Level.WARNING, "SetActiveRegion: Error while setting channel: " + channel.FreqkHz + " " + ex.toString());
                        break;
                    }
                    channelCount ++;
                }
            }
            catch (Exception ex)
            {
                results = RFIDResults.RFID_API_PARAM_ERROR;
                LOGGER.log(Level.WARNING, "SetActiveRegion: Error while setting channel(s): " + ex.toString());
            }
        }

        if (results == RFIDResults.RFID_API_SUCCESS)
        {
            // DisableChannels is given the number of slots written, and it runs only when every
            // earlier step succeeded.
            results = DisableChannels(channelCount);
        }

        if (results == RFIDResults.RFID_API_SUCCESS)
        {
            try
            {
                regLBT rlbt = new regLBT();
                // RegionName Japan_LBT selects LBT type 1; every other region uses type 0 with the
                // same threshold, filter index and measurement time.
                if (json.getString("RegionName").equalsIgnoreCase("Japan_LBT"))
                {
                    rlbt.typeLBT = 1;
                } else {
                    rlbt.typeLBT = 0;
                }
                rlbt.thrshldLBT = -74;
                rlbt.filterBWIdx = 3;
                rlbt.measurementTime_ms = 5;

                try
                {
                    ngeApi.NGE_setParam((short) 2180, rlbt);
                }
                catch (Exception ex)
                {
                    results = RFIDResults.RFID_API_PARAM_ERROR;
                    LOGGER.log(Level.WARNING, "SetActiveRegion: Error while setting RegLBT: " + ex.toString());
                }
            }
            catch (JSONException e) {
                throw new RuntimeException(e);
            }

            if (results == RFIDResults.RFID_API_SUCCESS)
            {
                HopLogic hp = new HopLogic();
                hp.hopLogic = 0;
                try
                {
                    ngeApi.NGE_setParam((short) 2181, hp);
                }
                catch (Exception ex)
                {
                    results = RFIDResults.RFID_API_PARAM_ERROR;
                    LOGGER.log(Level.WARNING, "SetActiveRegion: Error while setting HopLogic: " + ex.toString());
                }
            }
            else {
                // An LBT failure returns at once. A hop-logic failure does not, so the on/off
                // timing is still written, and the check after that write returns the error.
                return results;
            }

            short msMaxOnTime, msMinOffTime;

            try
            {
                JSONObject jsonObject = json.getJSONObject("ChannelTiming");
                msMaxOnTime = Short.parseShort(jsonObject.getString("ChannelOnTime"));
                msMinOffTime = Short.parseShort(jsonObject.getString("ChannelOffTime"));

                // Timing overrides depend on how many channels were written. For the ETSI 302 208
                // domain, four channels force a 1000 ms maximum on time, and a single channel
                // takes its off time from NoHopChannelOffTime. For Japan_LBT, a single channel
                // forces a 4000 ms on time. Any other count keeps the ChannelTiming values.
                if(regionDomain == REG_REGION_DOMAIN.REG_REGION_ETSI_302_208_STD.getValue()){
                    if (channelCount == 4){
                        msMaxOnTime = 1000;
                    }else if (channelCount == 1){
                        msMinOffTime = Short.parseShort(jsonObject.getString("NoHopChannelOffTime"));
                    }
                }

                if (json.getString("RegionName").equalsIgnoreCase("Japan_LBT"))
                {
                    if (channelCount == 1)
                    {
                        msMaxOnTime = 4000;
                    }
                }
                regOnOff rOnoff = new regOnOff();
                rOnoff.msMaxOnTime = msMaxOnTime;
                rOnoff.msMinOffTime = msMinOffTime;

                try
                {
                    ngeApi.NGE_setParam((short) 2179, rOnoff);
                }
                catch (Exception ex)
                {
                    results = RFIDResults.RFID_API_PARAM_ERROR;
                    LOGGER.log(Level.WARNING, "SetActiveRegion: Error while setting Channel On/Off Configuration: " + ex.toString());
                }

                if (results != RFIDResults.RFID_API_SUCCESS)
                {
                    return results;
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

            // Rebuilds the word saved to NVM param 1036: lowerw goes back in bits 24-31, the
            // region domain in the top three bits of bits 16-23, and lw from diff in bits 0-15.
            // With lowerw 0x12 and regionDomain 2, hb is 0x40 and the word is 0x12400000 plus lw.
            long nvmByte = 0;
            try
            {
                byte[] diff = {0, 0, 0};
                short lw = (short)((diff[0] & 0xFF) | ((diff[1] & 0xFF) << 8));

                byte hb = (byte)(regionDomain << 5);
                byte ub = diff[2];
                // top byte: saved low word, merged with the extra byte when it is set
                int hw = (ub != 0) ? (int)(byte)((ub & 0x1F) | lowerw) : lowerw;
                nvmByte = ((hw << 24) | ((hb & 0xFF) << 16) | (lw));
            }
            catch (Exception ex)
            {
                results = RFIDResults.RFID_API_PARAM_ERROR;
                LOGGER.log(Level.WARNING, "Error while saving region configuration: " + ex.toString());
                return results;
            }

            try
            {
                ngeApi.NGE_setNVMParam((short) 1036, (int) nvmByte);
                // The global copy is replaced with an empty UserNVM before the read-back. If that
                // read fails, the method still returns success and leaves the empty object in
                // rfidGlobalData.
                rfidGlobalData.setUserNVM(new UserNVM());
            }
            catch (Exception ex)
            {
                results = RFIDResults.RFID_API_PARAM_ERROR;
                LOGGER.log(Level.WARNING, "Error while saving region configuration: " + ex.toString());
                return results;
            }

            try
            {
                UserNVM unvm = new UserNVM();
                ngeApi.NGE_getNVMParam((short) 1036, unvm);
                rfidGlobalData.setUserNVM(unvm);
            }
            catch (Exception ex)
            {
                return results;
            }
        }
        return results;
    }

    /**
     * Applies a region from a CommunicationStandardInfo and an optional list of 1-based channel
     * numbers; with no list, every frequency of the standard is enabled. It follows the same step
     * order as SetActiveRegion but takes timing from the info object and saves the chosen channels
     * as a bitmap in NVM.
     */
    private RFIDResults SetActiveRegionWithFreq(CommunicationStandardInfo commincationStandardInfo,int[] channelList)
    {
        LOGGER.log(Level.INFO, "SetActiveRegionNewF");
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        // Bit n-1 is set for each channel number n programmed from channelList; the default
        // all-channels branch sets no bit.
        BitSet bitSet = new BitSet(21);
        int enabledChannelCount = 0;
        try
        {
            ngeApi.NGE_setNVMParam((short) 1024, commincationStandardInfo.m_RegulatoryCode);
        }
        catch (Exception ex)
        {
            results = RFIDResults.RFID_API_PARAM_ERROR;
            LOGGER.log(Level.WARNING,"SetActiveRegion: Error while setting frequency regulator: " + ex);
        }

        if (results == RFIDResults.RFID_API_SUCCESS)
        {
            // DisableChannels(0) runs before any channel is written. Its result is replaced only
            // when a later channel write fails, so a DisableChannels error otherwise carries
            // through and skips every stage after it.
            try
            {
                // disable all channels
                results = DisableChannels(0);
                rfidGlobalData.activeRegionInfo.m_MaxPower = commincationStandardInfo.m_MaxPower;

                if (channelList != null && channelList.length > 0)
                {
                    LOGGER.log(Level.INFO, "Set Active Region Freq Setting: 2: " + channelList.length);
                    // Channel numbers index m_ChannelFrequencyValueList as n-1, but slots are
                    // filled in list order. Example: channelList {5, 2} writes freq[4] to slot
                    // 2049 and freq[1] to slot 2050, and sets bits 4 and 1. A number of 0, or one
                    // past the end of the list, throws; the exception is caught, sets PARAM_ERROR
                    // and stops the loop.
                    for (int chanNumber : channelList){

                        Channel channel = new Channel();

                        try
                        {
                            channel.Enable = 1;
                            channel.MaxPwrValue = GetMaxPowerSupported();
                            channel.FreqkHz = commincationStandardInfo.m_ChannelFrequencyValueList[chanNumber-1];
                            ngeApi.NGE_setParam((short) (enabledChannelCount + 2049), channel);

                            bitSet.set(chanNumber - 1, true);
                            enabledChannelCount++;
                        }
                        catch (Exception ex)
                        {
                            results = RFIDResults.RFID_API_PARAM_ERROR;
                            break;
                        }
                    }
                }
                else
                {
                    // default: all channels of the region
                    try
                    {
                        for (int val : commincationStandardInfo.m_ChannelFrequencyValueList) {

                            Channel channel = new Channel();

                            try{
                                // The current contents of the slot are read first. A read failure
                                // is only logged, and the write below still goes ahead.
                                ngeApi.NGE_getParam((short) (enabledChannelCount + 2049), channel);
                            }catch (Exception ex){
                                LOGGER.log(Level.WARNING," Error in set channel");
                            }

                            try {
                                channel.Enable = 1;
                                channel.MaxPwrValue = GetMaxPowerSupported();
                                channel.FreqkHz = val;
                                ngeApi.NGE_setParam((short) (enabledChannelCount + 2049), channel);
                            }catch (Exception ex){
                                results = RFIDResults.RFID_API_PARAM_ERROR;
                                LOGGER.log(Level.WARNING," Error in set channel");
                                break;
                            }

                            enabledChannelCount++;
                        }
                    }
                    catch (Exception ex)
                    {
                        results = RFIDResults.RFID_API_PARAM_ERROR;
                        LOGGER.log(Level.WARNING," Error in set channel");
                    }
                }
            }
            catch (Exception ex)
            {
                results = RFIDResults.RFID_API_PARAM_ERROR;
                LOGGER.log(Level.WARNING,"SetActiveRegion: Error while setting channel(s): "+ ex);
            }
        }


        LOGGER.log(Level.INFO, "Set Active Region Freq Setting: 3: " + enabledChannelCount);


        if (results == RFIDResults.RFID_API_SUCCESS)
        {
            regLBT rlbt = new regLBT();
            if (commincationStandardInfo.m_sRregionName.equalsIgnoreCase("Japan_LBT"))
            {
                rlbt.typeLBT = 1;
            }
            else
            {
                rlbt.typeLBT = 0;
            }
            rlbt.thrshldLBT = -74;
            rlbt.filterBWIdx = 3;
            rlbt.measurementTime_ms = 5;
            try
            {
                ngeApi.NGE_setParam((short) 2180, rlbt);
            }
            catch (Exception ex)
            {
                results = RFIDResults.RFID_API_PARAM_ERROR;
                LOGGER.log(Level.WARNING,"SetActiveRegion: Error while setting JapanLBT: " + ex);
            }
            if (results == RFIDResults.RFID_API_SUCCESS)
            {
                HopLogic hp = new HopLogic();
                hp.hopLogic = 0;
                try
                {
                    ngeApi.NGE_setParam((short) 2181, hp);
                }
                catch (Exception ex)
                {
                    results = RFIDResults.RFID_API_PARAM_ERROR;
                    LOGGER.log(Level.WARNING,"SetActiveRegion: Error while setting HopLogic: " + ex);
                }
                // This uses the same channel-count overrides as SetActiveRegion, keyed on
                // enabledChannelCount and the regulatory code. A hop-logic failure does not stop
                // the on/off write; the single results check after that write decides whether NVM
                // is saved.
                short msMaxOnTime = commincationStandardInfo.m_msMaxOnTime;
                short msMinOffTime = commincationStandardInfo.m_msMaxOffTime;
                if(commincationStandardInfo.m_RegulatoryCode == REG_REGION_DOMAIN.REG_REGION_ETSI_302_208_STD.getValue()){
                    if (enabledChannelCount == 4){
                        msMaxOnTime = 1000;
                    }else if (enabledChannelCount == 1){
                        msMinOffTime = commincationStandardInfo.m_NoHopChannelOffTime;
                    }
                }
                if (commincationStandardInfo.m_sRregionName.equalsIgnoreCase("Japan_LBT"))
                {
                    if (enabledChannelCount == 1)
                    {
                        msMaxOnTime = 4000;
                    }
                }
                regOnOff rOnoff = new regOnOff();
                rOnoff.msMaxOnTime = msMaxOnTime;
                rOnoff.msMinOffTime = msMinOffTime;
                try
                {
                    ngeApi.NGE_setParam((short) 2179, rOnoff);
                }
                catch (Exception ex)
                {
                    results = RFIDResults.RFID_API_PARAM_ERROR;
                }

                if (results == RFIDResults.RFID_API_SUCCESS)
                {

                    // Packs m_CommSTDCode into bits 24-31, the regulatory code shifted into the
                    // top three bits of bits 16-23, and the low 16 bits of the bitmap value into
                    // bits 0-15. Example: comm code 3 and regulatory code 2 give 0x03400000 plus
                    // the bitmap's low bits.
                    byte lowerWord = 0;
                    byte UpperWord = 0;

                    lowerWord = (byte)commincationStandardInfo.m_CommSTDCode;
                    UpperWord = (byte)commincationStandardInfo.m_RegulatoryCode;
                    UpperWord = (byte)((UpperWord) << 5);
                    int uint32 = (int) BitArrayToUint32(bitSet);

                    try
                    {
                        ngeApi.NGE_setNVMParam((short) 1036, ((long) (lowerWord & 0xFF) << 24) | ((long) (UpperWord & 0xFF) << 16) | (uint32 & 0xFFFF));
                        rfidGlobalData.setUserNVM(new UserNVM());

                        try
                        {
                            UserNVM unvm1 = new UserNVM();
                            // A read-back failure is only logged and does not change results,
                            // leaving the empty UserNVM set just above.
                            ngeApi.NGE_getNVMParam((short) 1036, unvm1);
                            rfidGlobalData.setUserNVM(unvm1);
                        }
                        catch (Exception ex)
                        {
                            LOGGER.log(Level.WARNING,"Error while getting frequency configuration(NGE_getNVMParam): " + ex);
                        }
                    }
                    catch (Exception ex)
                    {
                        results = RFIDResults.RFID_API_PARAM_ERROR;
                        LOGGER.log(Level.WARNING,"Error while saving frequency configuration(NGE_setNVMParam): " + ex);
                    }
                }
            }
        }
        return results;
    }
    /**
     * Starts an inventory. It refreshes channels, purges the queue, applies triggers and the RSSI
     * filter, waits for a pending temperature call, starts the radio and queues
     * INVENTORY_START_EVENT. It returns PARAM_ERROR if the filter setup or the start throws; a
     * failed trigger update skips both.
     */
    private RFIDResults Start(TriggerInfo triggerInfo) {

        ArrayList<String> channelsList = new ArrayList<>();
        for (Integer a : frequenciesOfChannels){
            channelsList.add(String.valueOf(a.intValue()));
        }
        this.channels =channelsList ;

        RFIDResults results = (RFIDResults.RFID_API_SUCCESS);

        PurgeQueue();

        // Non-handheld start triggers are applied from the triggerInfo argument. For a handheld
        // trigger, the stored report and start triggers in rfidGlobalData are applied instead, and
        // results holds the report-trigger failure or else the start-trigger outcome.
        if (rfidGlobalData.getTriggerInfo().StartTrigger.getTriggerType() != START_TRIGGER_TYPE.START_TRIGGER_TYPE_HANDHELD) {

            results = UpdateRadioStartTrigger(triggerInfo.StartTrigger);
        } else {
            results = UpdateReportTrigger(rfidGlobalData.getTriggerInfo().ReportTriggers);
            if (results == RFIDResults.RFID_API_SUCCESS) {
                results = UpdateRadioStartTrigger(rfidGlobalData.getTriggerInfo().StartTrigger);
            }
        }

        if (results == RFIDResults.RFID_API_SUCCESS) {
            // An OperationFailureException from the filter write is tolerated and leaves results
            // unchanged; any other exception yields PARAM_ERROR. In every case the pending filter
            // and the flag are cleared, so the filter is sent at most once.
            if (IsRSSIFilterApplied && rfidGlobalData.getReportFilterRssi() != null) {
                try {
                    ngeApi.NGE_setParam((short) 4349, rfidGlobalData.reportFilterRssi);
                    IsRSSIFilterApplied = false;
                    rfidGlobalData.reportFilterRssi = null;
                } catch (OperationFailureException ex) {
                    IsRSSIFilterApplied = false;
                    rfidGlobalData.reportFilterRssi = null;
                } catch (Exception ex) {
                    IsRSSIFilterApplied = false;
                    rfidGlobalData.reportFilterRssi = null;
                    results = RFIDResults.RFID_API_PARAM_ERROR;
                }
            } else {
                // With no pending filter, a disabled filter with zero thresholds is written on
                // every start, and any error is ignored.
                try {
                    ReportFilterRssi reportFilterRssi = new ReportFilterRssi();
                    reportFilterRssi.Enable = 0;
                    reportFilterRssi.RSSI_thresholdA = 0;
                    reportFilterRssi.RSSI_thresholdB = 0;
                    ngeApi.NGE_setParam((short) 4349, reportFilterRssi);
                } catch (Exception ex) {

                }
            }

            if (results == RFIDResults.RFID_API_SUCCESS) {
                try {
                    // The wait runs unless both the start and stop triggers are immediate. It
                    // spins while isTemperatureCall is set and stops early when IsTimerExpired
                    // reports true.
                    if (rfidGlobalData.getTriggerInfo().StartTrigger.getTriggerType() != START_TRIGGER_TYPE.START_TRIGGER_TYPE_IMMEDIATE || rfidGlobalData.getTriggerInfo().StopTrigger.getTriggerType() != STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_IMMEDIATE) {
                        // wait for a pending temperature call, at most until the timer expires
                        long waitStart = new Date().getTime();
                        while (ngeApi.isTemperatureCall) {
                            if(IsTimerExpired(waitStart, 1000)) break;
                        }
                    }
                    long time = SystemClock.elapsedRealtime();
                    LOGGER.log(Level.INFO, " INVENTORY START TIME : " + (SystemClock.elapsedRealtime()-time) );
                    // The inventory status is set and reader action 5 is performed before
                    // NGE_start. The start event is queued only if none of these calls throws.
                    ngeApi.setInventoryStatus(true);
                    API3TransportWrapper.performReaderAction(5);
                    ngeApi.NGE_start();

                    StatusEventData statusEventData = new StatusEventData();
                    statusEventData.setStatusEventType(com.zebra.rfid.api3.common.STATUS_EVENT_TYPE.INVENTORY_START_EVENT);
                    StatusEvents statusEvents = new StatusEvents(this);
                    statusEvents.setStatusEventData(statusEventData);
                    eventsQueue.add(new NGEEvents(NGE_EVENT_TYPE.INVENTORY_START_EVENT, statusEvents));
                    LOGGER.log(Level.INFO, " INVENTORY START POST CALL TIME : " + (SystemClock.elapsedRealtime()-time) );

                    results = RFIDResults.RFID_API_SUCCESS;
                } catch (Exception ex) {
                    results = RFIDResults.RFID_API_PARAM_ERROR;
                    LOGGER.log(Level.WARNING, "Failed to start: " + ex.toString());
                }
            }
        }
        return results;
    }

    /**
     * Attempts a reconnect with the saved context and baud rate, counting each call as one
     * attempt. On an exception it recurses while retryCount is at most 3, so starting from 0 the
     * attempts counted 1 to 4 run and the fourth failure ends the chain. A null context returns at
     * once without retrying, but the attempt is still counted.
     */
    private void TryReconnect() {
        try {
            LOGGER.log(Level.INFO, "trying to reconnect");
            retryCount ++;

            if (contextGlobal == null){
                LOGGER.log(Level.WARNING, "Context val = NULL");
                return;
            }

            LOGGER.log(Level.INFO, "trying to reconnect - 2");
            ngeApi.TryReconnect(contextGlobal, baudRate);

        } catch (Exception e) {

            if (retryCount <= 3){
                LOGGER.log(Level.INFO, "trying to reconnect - 3");
                TryReconnect();
            }
        }
    }
}
