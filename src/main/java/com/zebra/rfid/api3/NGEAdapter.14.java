/*
 * Turns inventory requests into parameter writes on an NGEApi layer and then starts the radio.
 * PerformInventory and PerformSmartInventory follow the same sequence. They reject the request if
 * the reader is busy or unconfigured, store the triggers in rfidGlobalData, and set up the post
 * filter and per-antenna select and query settings. They then enable tag packets and push the
 * report and stop triggers. Finally they either start the radio directly or hand off to a periodic
 * thread. Across calls they share rfidGlobalData, the inventory-operation flags on ngeApi, the
 * static event queue and a few fields that ConfigSelectFilters writes and the callers read
 * straight back.
 */
package com.zebra.rfid.api3;
import android.os.SystemClock;
import com.zebra.rfid.api3.common.PerRadioStop;
import com.zebra.rfid.api3.common.StatusEventData;
import com.zebra.rfid.api3.eventHandling.EventListener;
import com.zebra.rfid.api3.eventHandling.StatusEvents;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

/**
 * Implements EventListener so that the status events built for an inventory start can name this
 * adapter as their source.
 */
public class NGEAdapter implements EventListener
{
    /**
     * Minimum RF time per antenna for a multi-antenna smart inventory
     */
    public static long       MIN_RFTIME_REQUIRED           = 40L;
    public static final IRFIDLogger LOGGER                        = IRFIDLogger.getLogger("NGEAdapter");

    /** Internal Queue for Event Data */
    private static BlockingQueue<NGEEvents> eventsQueue                   = new LinkedBlockingQueue<NGEEvents>();

    /**
     * Loop-time bounds used by PerformSmartInventory. A period equal to either bound is accepted,
     * because the check only rejects values strictly below the minimum or strictly above the
     * maximum.
     */
    public long LOOP_TIME_MAX_VALUE;

    public long LOOP_TIME_MIN_VALUE;

    /**
     * RF-time bounds for the smart-inventory duration, inclusive in the same way as the loop-time
     * bounds. They are checked before any multi-antenna scaling.
     */
    public long RFTIME_MAX_VALUE;

    public long RFTIME_MIN_VALUE;

    /** NGE Context is a reference to NGE Layer */
    private NGEApi ngeApi;
    /** Reference to App to send event notifications */
    private com.zebra.rfid.api3.eventHandling.Events events;

    private boolean       enableGen2xVerification;

    /**
     * Reset to false at the start of each smart inventory.
     */
    boolean setTargetFromFilter;

    /**
     * Written by ConfigSelectFilters and read immediately after each call as the select index for
     * the next antenna. This lets filter slots run on from one antenna to the next instead of
     * restarting at 1.
     */
    public int               ngeAdapter_ConfigSelectFilters_filterParamIndex;

    /**
     * Also left by ConfigSelectFilters. PerformSmartInventory uses it in place of its own
     * singulation control, but only when an explicit antenna list is given.
     */
    protected Antennas.SingulationControl ngeAdapter_ConfigSelectFilters_singulationControl;

    /**
     * While true, PerformSmartInventory refuses to start and reports an inventory already in
     * progress.
     */
    protected              boolean isPeriodic;

    /**
     * Smart-inventory RF on-time in milliseconds, taken from the duration stop trigger and
     * possibly scaled by the antenna count.
     */
    private long rfTime;

    /**
     * Smart-inventory period in milliseconds, taken from the periodic start trigger and scaled
     * together with rfTime.
     */
    private long loopTime;

    /**
     * Set to the final loopTime just before the radio is configured.
     */
    protected  long waitBeforeStart;

    /**
     * Set to the final rfTime just before the radio is configured.
     */
    protected  long waitBeforeStop;

    public         RfidGlobalData rfidGlobalData;

    /**
     * Both perform methods throw, rather than return a result code, when this is anything other
     * than CONNECTED.
     */
    public         RfidConnectionState rfidConnectionState;

    /**
     * Rebuilt on every PerformInventory call as the string form of frequenciesOfChannels.
     */
    List<String> channels;

    /**
     * Must be non-null when PerformInventory runs, because it is iterated without a check.
     */
    ArrayList<Integer> frequenciesOfChannels;

    /**
     * When true, the tag database is reset before each inventory starts. A failed reset is only
     * logged.
     */
    boolean uniqueTagReport;

    /**
     * Enables or disables notifications for a packet type
     *
     * @param nRadioPowerState 1: notification 0: No notification
     * @param packetTypeEnable packet response type
     */
    public void PacketTypeEnableSet(int nRadioPowerState, int packetTypeEnable)
    {
        // The narrowing casts keep only the low bits. For example, a packetTypeEnable of 65541
        // becomes 5 as a short.
        PACKET_TYPE_ENABLE_s obj = new PACKET_TYPE_ENABLE_s();
        obj.enable               = (byte) nRadioPowerState;
        obj.packetRespType       = (short) packetTypeEnable;
        short useHandle          = (short) Params.BIN_PARAM_PACKET_TYPE_ENABLE;
        try
        {
            // Any exception from the write is caught and discarded, so the caller gets no sign of
            // failure.
            ngeApi.NGE_setParam(useHandle, obj);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Sets the RadioStop
     *
     * @param time stop time
     * @param olioLoops No. of olio loops
     * @param tagCount  No. of tags
     * @param gpiMask   GPI Mask
     * @param gpiHold1  GPI Hold1
     * @param gpiHold2  GPI Hold2
     */
    public void PerRadioSet(int time, int olioLoops, int tagCount, int gpiMask, int gpiHold1, int gpiHold2)
    {
        // Every argument except time is narrowed. gpiMask keeps only its low 8 bits, so 0x1FF is
        // sent as 0xFF.
        PerRadioStop obj = new PerRadioStop();
        obj.time         = time;
        obj.olioLoops    = (short) olioLoops;
        obj.tagCount     = (short) tagCount;
        obj.gpioBitMask  = (byte) gpiMask;
        obj.gpio1HoldTime = (short) gpiHold1;
        obj.gpio2HoldTime = (short) gpiHold2;
        try
        {
            // Written to parameter handle 5. As in PacketTypeEnableSet, exceptions are caught and
            // dropped.
            ngeApi.NGE_setParam((short) 5, obj);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Perform Inventory operation
     *
     * @param postFilter  post filter, or null
     * @param triggerInfo triggers, or null to use the stored ones
     * @param antennaInfo antennas, or null for all supported antennas
     * @return {@link RFIDResults} value
     * @throws Exception
     */
    public RFIDResults PerformInventory(PostFilter postFilter, TriggerInfo triggerInfo, AntennaInfo antennaInfo) throws Exception
    {
        RFIDResults result      = RFIDResults.RFID_API_SUCCESS;
        int paramValue          = 0;
        long filterOps          = 0;
        PACKET_TYPE_ENABLE_s obj;
        // The checks run in a fixed order: connection (throws), inventory running, region, then
        // access running. The first one that fails decides the result.
        if (RfidConnectionState.CONNECTED != rfidConnectionState) {
            throw new Exception("Connection lost due to device disconnection!");
        }

        if (ngeApi.getInventoryOperation().isInventoryOperation()) {
            return RFIDResults.RFID_INVENTORY_IN_PROGRESS;
        }
        // The region counts as unset when the user NVM is missing or its value is 0.
        if (rfidGlobalData.getUserNVM() == null || 0 == rfidGlobalData.getUserNVM().value)
        {
            return RFIDResults.RFID_READER_REGION_NOT_CONFIGURED;
        }
        // Access in progress
        if (ngeApi.getInventoryOperation().IsAccessOperation)
        {
            return RFIDResults.RFID_ACCESS_IN_PROGRESS;
        }

        // In case app doesn't pass the Triggers. Then need to take last stored triggers.
        if (triggerInfo == null || triggerInfo.StartTrigger == null  || triggerInfo.StopTrigger == null)
        {
            // The stored triggers replace the passed ones only when the stored start trigger is
            // not handheld. Otherwise triggerInfo is set to null and the stored triggers stay in
            // use.
            if (rfidGlobalData.getTriggerInfo().StartTrigger.getTriggerType() != START_TRIGGER_TYPE.START_TRIGGER_TYPE_HANDHELD) {
                triggerInfo = new TriggerInfo();
                triggerInfo.StartTrigger = rfidGlobalData.getTriggerInfo().StartTrigger;
                triggerInfo.StopTrigger  = rfidGlobalData.getTriggerInfo().StopTrigger;
            } else {
                triggerInfo = null;
            }
        }

        // Clears any GPI-start state left over from an earlier run.
        ngeApi.getInventoryOperation().setIsGpiStart(false);

        // Select parameters are cleared only when the brand-ID check is off. This matches the
        // per-antenna ConfigSelectFilters calls, which are skipped under the same condition.
        if(!rfidGlobalData.IsBrandIDCheckEnable){
            ngeApi.DisableSelectParams();
        }

        // Stored so that the report, start and stop trigger updates below read these values
        // through rfidGlobalData.
        if(triggerInfo!=null)
            rfidGlobalData.setTriggerInfo(triggerInfo);
        //Setting up Post Filter
        if (postFilter != null)
        {
            ngeApi.getInventoryOperation().IsPostFilterEnabled = true;
            // filterOps must be computed before the antenna loops, because each
            // UpdateAntennaConfig call receives it.
            filterOps                                           = ConfigurePostFilter(postFilter);
            ngeApi.getInventoryOperation().AccessOperationType = 1;
        }
        else
        {
            ngeApi.getInventoryOperation().IsPostFilterEnabled = false;
            ngeApi.getInventoryOperation().AccessOperationType = 0;
        }

        // Existing olios and the inventory handler are disabled before any antenna is
        // reconfigured.
        ngeApi.DisableOlios();
        ngeApi.DisableInvHandler();

        //Updating the Antenna Info
        if (antennaInfo != null)
        {
            short[] antennaIDs = antennaInfo.getAntennaID();
            int selectIndex    = 1;
            int selectFlags;
            short activeAntenna;

            for (short antennaID : antennaIDs)
            {
                selectFlags           = 1;
                activeAntenna         = -1;
                Antennas antennas     = new Antennas(0, rfidGlobalData.readerCapabilities.m_nNumAntennaSupported);
                Antennas.SingulationControl singulationCtrl = new Antennas.SingulationControl();
                rfidGlobalData.getSingulationControl(antennaID, singulationCtrl);

                if(!rfidGlobalData.IsBrandIDCheckEnable) {
                    // The select index is carried through the field. For example, if antenna 1
                    // starts at index 1 and ConfigSelectFilters sets the field to 3, antenna 2
                    // starts at 3. With the brand-ID check on, selectFlags stays 1.
                    selectFlags = ConfigSelectFilters(antennaID, selectIndex, singulationCtrl);
                    selectIndex = ngeAdapter_ConfigSelectFilters_filterParamIndex;
                }

                activeAntenna = UpdateConfigQueryParams((short) antennaID, singulationCtrl);
                // The last argument is the number of requested antennas. The all-antenna path
                // below passes 0 instead.
                UpdateAntennaConfig(antennaID, activeAntenna, singulationCtrl.Action.getInventoryState(), selectFlags, filterOps, antennaInfo.getAntennaID().length);
            }
        }

        // No antenna info given: configure all supported antennas
        else
        {
            int selectFlags = 1;
            int selectIndex = 1;
            // Antenna IDs are 1-based and run up to the reader's supported count inclusive. For
            // example, a reader with 4 antennas configures IDs 1 to 4.
            for (short antennaID = 1; antennaID <= rfidGlobalData.readerCapabilities.getNumAntennaSupported(); antennaID++)
            {
                short activeAntenna = -1;
                Antennas antennas = new Antennas(0, rfidGlobalData.readerCapabilities.m_nNumAntennaSupported);
                Antennas.SingulationControl singulationCtrl = new Antennas.SingulationControl();
                rfidGlobalData.getSingulationControl(antennaID, singulationCtrl);

                if(!rfidGlobalData.IsBrandIDCheckEnable) {
                    selectFlags = ConfigSelectFilters(antennaID, selectIndex, singulationCtrl);
                    selectIndex = ngeAdapter_ConfigSelectFilters_filterParamIndex;
                }

                activeAntenna = UpdateConfigQueryParams(antennaID, singulationCtrl);
                UpdateAntennaConfig(antennaID, activeAntenna, singulationCtrl.Action.getInventoryState(), selectFlags, filterOps, 0);
            }
        }

        //Setting packet type to notify tags
        try
        {
            obj = new PACKET_TYPE_ENABLE_s();
            obj.enable = (byte)1;
            obj.packetRespType = (short) 5;
            // Packet type 5 is enabled first. Parameter handle 9 then gets one of two fixed
            // values, depending on whether the brand-ID check is enabled.
            ngeApi.NGE_setParam((short) Params.BIN_PARAM_PACKET_TYPE_ENABLE, obj);

            if(rfidGlobalData.IsBrandIDCheckEnable) {
                paramValue = 304753;
            }else{
                paramValue = 42609;
            }
            ngeApi.NGE_setParam((short) 9, paramValue);
        }
        catch (OperationFailureException e)
        {
            // An OperationFailureException is only printed, and the packet type 8 fallback is not
            // tried.
            e.printStackTrace();
        }
        catch (Exception e)
        {
            //Fall back to packet type 8 in case of failure
            obj = new PACKET_TYPE_ENABLE_s();
            obj.enable         = (byte)1;
            obj.packetRespType = (short) 8;
            // This write sits outside any try, so an exception here propagates out of
            // PerformInventory.
            ngeApi.NGE_setParam((short) Params.BIN_PARAM_PACKET_TYPE_ENABLE, obj);
        }

        // Update the Report Trigger info to Radio and if successful update Start and Stop Triggers also
        result = UpdateReportTrigger(rfidGlobalData.getTriggerInfo().ReportTriggers);
        // The start and stop triggers and the handheld triggers are pushed only if the report
        // trigger update succeeded. Any non-success result returns before the radio is started.
        if(RFIDResults.RFID_API_SUCCESS == result)
        {
            result = UpdateRadioStartTrigger(rfidGlobalData.getTriggerInfo().StartTrigger);
            if (RFIDResults.RFID_API_SUCCESS == result)
                result = UpdateRadioStopTrigger(rfidGlobalData.getTriggerInfo().StopTrigger);

            ngeApi.setTriggersforHandhaled(rfidGlobalData.getTriggerInfo().StartTrigger, rfidGlobalData.getTriggerInfo().StopTrigger);
        }
        if (RFIDResults.RFID_API_SUCCESS != result)
            return result;

        if (RFIDResults.RFID_API_SUCCESS == result)
        {
            if (uniqueTagReport)
            {
                try
                {
                    ngeApi.NGE_resetDb();
                }
                catch (Exception e)
                {
                    LOGGER.log(Level.WARNING, "Error in resetting the DB "+e );
                }
            }
            // Marked as running before NGE_start, so a concurrent PerformInventory call sees an
            // inventory in progress.
            ngeApi.getInventoryOperation().IsInventoryOperation = true;
        }

        channels = new ArrayList<String>();
        for (Integer freq : frequenciesOfChannels)
        { channels.add(String.valueOf(freq)); }

        try
        {
            LOGGER.log(Level.INFO, "Inventory Start");
            // Start sequence: radio start, then the inventory status flag, then reader action 5.
            ngeApi.NGE_start();
            ngeApi.setInventoryStatus(true);
            API3TransportWrapper.performReaderAction(5);
            // The start event is queued only when neither the passed nor the stored start trigger
            // is handheld. triggerInfo can be null here only when the stored start trigger is
            // handheld.
            if ((null !=triggerInfo)&&
                    (START_TRIGGER_TYPE.START_TRIGGER_TYPE_HANDHELD != triggerInfo.StartTrigger.getTriggerType()) &&
                    (START_TRIGGER_TYPE.START_TRIGGER_TYPE_HANDHELD != rfidGlobalData.getTriggerInfo().StartTrigger.getTriggerType())) {
                StatusEvents  statusEvents = new StatusEvents(this);
                StatusEventData statusEventData = new StatusEventData();
                statusEventData.setStatusEventType(com.zebra.rfid.api3.common.STATUS_EVENT_TYPE.INVENTORY_START_EVENT);
                statusEvents.setStatusEventData(statusEventData);
                eventsQueue.add(new NGEEvents(NGE_EVENT_TYPE.INVENTORY_START_EVENT,statusEvents));
            }
        }
        catch (Exception e)
        {
            // Any exception during the start sequence is logged and reported as an unknown error,
            // not thrown.
            LOGGER.log(Level.INFO, "Inventory Start exception "+e);
            ngeApi.getInventoryOperation().IsInventoryOperation = false;
            return RFIDResults.RFID_API_UNKNOWN_ERROR;
        }
        return RFIDResults.RFID_API_SUCCESS;
    }

    /**
     * Perform Smart-Inventory
     *
     * @param postFilter  post filter, or null
     * @param triggerInfo smart periodic start trigger and duration stop trigger
     * @param antennaInfo antennas, or null for all supported antennas
     * @return {@link RFIDResults} value
     * @throws Exception
     */
    public RFIDResults PerformSmartInventory(PostFilter postFilter, TriggerInfo triggerInfo, AntennaInfo antennaInfo) throws Exception
    {
        RFIDResults RetVal = RFIDResults.RFID_API_SUCCESS;

        // Also refused while isPeriodic is set, which PerformInventory does not check.
        if (isPeriodic || ngeApi.getInventoryOperation().isInventoryOperation()) {
            return RFIDResults.RFID_INVENTORY_IN_PROGRESS;
        }

        if (rfidGlobalData.getUserNVM() == null || 0 == rfidGlobalData.getUserNVM().value)
        {
            LOGGER.log(Level.INFO, "Failed to start inventory.Reader region is not set");
            return RFIDResults.RFID_READER_REGION_NOT_CONFIGURED;
        }

        // Unlike PerformInventory, there is no fallback to stored triggers. Both the start and
        // stop trigger must be supplied.
        if (null != triggerInfo){
            if(null != triggerInfo.StartTrigger && null != triggerInfo.StopTrigger){
            }else{
                return RFIDResults.RFID_READER_TriggerInfo_NOT_CONFIGURED;
            }
        }else{
            return RFIDResults.RFID_READER_TriggerInfo_NOT_CONFIGURED;
        }
        // The triggers are written to the radio before their types are checked, so an unsupported
        // combination still updates them before RFID_CAP_NOT_SUPPORTED is returned.
        UpdateRadioStartTrigger(triggerInfo.StartTrigger);
        UpdateRadioStopTrigger(triggerInfo.StopTrigger);
        // The only supported pairing is a smart periodic start trigger with a duration stop
        // trigger.
        if (triggerInfo.StartTrigger.getTriggerType() == START_TRIGGER_TYPE.START_TRIGGER_TYPE_SMART_PERIODIC_INVENTORY
                && triggerInfo.StopTrigger.getTriggerType() == STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_DURATION)
        {
            rfTime   = triggerInfo.StopTrigger.getDurationMilliSeconds();
            loopTime = triggerInfo.StartTrigger.Periodic.getPeriod();

            if (!((rfTime < RFTIME_MIN_VALUE) || (rfTime > RFTIME_MAX_VALUE)) &&
                    !((loopTime < LOOP_TIME_MIN_VALUE) || (loopTime > LOOP_TIME_MAX_VALUE))) {
                //Multi Antenna scenario
                if (antennaInfo != null && antennaInfo.getAntennaID().length >= 2) {
                    // With two or more antennas, both times are multiplied by the antenna count
                    // when rfTime is below the per-antenna minimum. The on/off ratio stays the
                    // same. For example, with 3 antennas, rfTime 100 and loopTime 300: 100 < 40*3
                    // = 120, so the values become 300 and 900.
                    if (rfTime < MIN_RFTIME_REQUIRED * antennaInfo.getAntennaID().length) {
                        rfTime *= antennaInfo.getAntennaID().length;
                        loopTime *= antennaInfo.getAntennaID().length;
                        // The scaled values are written back into the caller's trigger objects,
                        // which are stored in rfidGlobalData later.
                        triggerInfo.StopTrigger.setDurationMilliSeconds((int) rfTime);
                        triggerInfo.StartTrigger.Periodic.setPeriod((int) loopTime);
                    }
                }
            } else {
                return RFIDResults.RFID_INVENTORY_DUTY_CYCLE_API_PARAM_OUT_OF_RANGE;
            }

            //check with duty cycle value
            if (!checkDutyCycleValid(rfTime, loopTime))
                return RFIDResults.RFID_INVENTORY_DUTY_CYCLE_OUT_OF_RANGE;

            SystemClock.elapsedRealtime();
            waitBeforeStart = loopTime;
            waitBeforeStop = rfTime;

            // connection check
            if (RfidConnectionState.CONNECTED != rfidConnectionState)
                throw new Exception("Connection lost due to device disconnection!");

            ngeApi.getInventoryOperation().setIsGpiStart(false);
            setTargetFromFilter = false;
            RetVal      = RFIDResults.RFID_API_SUCCESS;

            // Access in progress
            if (ngeApi.getInventoryOperation().IsAccessOperation)
            {
                return RFIDResults.RFID_ACCESS_IN_PROGRESS;
            }

            if(!rfidGlobalData.IsBrandIDCheckEnable) {
                ngeApi.DisableSelectParams();
            }

            long filterOps = 0;

            //Update Rs16packet
            if (enableGen2xVerification)
            {
                enablingRS16Packet(true);
                rfidGlobalData.setAllAntennaSLFlag(SL_FLAG.SL_ALL);
            }
            else
                enablingRS16Packet(false);


            //validate the triggers
            RetVal = ValidateTriggers(triggerInfo);
            // Triggers are stored only if validation passes. The post filter below is still
            // configured either way, but antennas and the radio are set up only on success.
            if (RFIDResults.RFID_API_SUCCESS == RetVal)
            {
                rfidGlobalData.setTriggerInfo(triggerInfo);
            }

            //Updating the post filter info
            if (postFilter != null)
            {
                ngeApi.getInventoryOperation().IsPostFilterEnabled = true;
                filterOps = ConfigurePostFilter(postFilter);
                ngeApi.getInventoryOperation().AccessOperationType = 1;
            }
            else
            {
                ngeApi.getInventoryOperation().IsPostFilterEnabled = false;
                ngeApi.getInventoryOperation().AccessOperationType = 0;
            }

            if (RFIDResults.RFID_API_SUCCESS == RetVal)
            {
                ngeApi.DisableOlios();
                ngeApi.DisableInvHandler();
                //Updating the Antenna Info
                if (antennaInfo != null)
                {
                    short[] antennaIDs = antennaInfo.getAntennaID();
                    int selectIndex = 1;
                    int selectFlags;

                    for (short antennaID : antennaIDs)
                    {
                        selectFlags = 1;
                        short activeAntenna = -1;
                        Antennas antennas = new Antennas(0, rfidGlobalData.readerCapabilities.m_nNumAntennaSupported);
                        Antennas.SingulationControl singulationCtrl = new Antennas.SingulationControl();
                        rfidGlobalData.getSingulationControl(antennaID, singulationCtrl);

                        if(!rfidGlobalData.IsBrandIDCheckEnable) {
                            selectFlags = ConfigSelectFilters(antennaID, selectIndex, singulationCtrl);
                            selectIndex = ngeAdapter_ConfigSelectFilters_filterParamIndex;
                            // The singulation control that ConfigSelectFilters leaves in the field
                            // replaces the local one, so that control's inventory state goes into
                            // UpdateAntennaConfig.
                            singulationCtrl = ngeAdapter_ConfigSelectFilters_singulationControl;
                        }

                        activeAntenna = UpdateConfigQueryParams((short) antennaID, singulationCtrl);
                        UpdateAntennaConfig(antennaID, activeAntenna, singulationCtrl.Action.getInventoryState(), selectFlags, filterOps, antennaInfo.getAntennaID().length);
                    }
                }

                // No antenna info given: configure all supported antennas
                else
                {
                    int selectFlags = 1;
                    int selectIndex = 1;
                    for (short antennaID = 1; antennaID <= rfidGlobalData.readerCapabilities.getNumAntennaSupported(); antennaID++)
                    {
                        short activeAntenna = -1;
                        Antennas antennas = new Antennas(0, rfidGlobalData.readerCapabilities.m_nNumAntennaSupported);
                        Antennas.SingulationControl singulationCtrl = new Antennas.SingulationControl();
                        rfidGlobalData.getSingulationControl(antennaID, singulationCtrl);

                        if(!rfidGlobalData.IsBrandIDCheckEnable) {
                            selectFlags = ConfigSelectFilters(antennaID, selectIndex, singulationCtrl);
                            selectIndex = ngeAdapter_ConfigSelectFilters_filterParamIndex;
                        }

                        activeAntenna = UpdateConfigQueryParams(antennaID, singulationCtrl);
                        UpdateAntennaConfig(antennaID, activeAntenna, singulationCtrl.Action.getInventoryState(), selectFlags, filterOps, 0);
                    }
                }

                PACKET_TYPE_ENABLE_s obj;

                //Setting packet type to notify tags
                try
                {
                    obj = new PACKET_TYPE_ENABLE_s();
                    obj.enable = (byte)1;
                    obj.packetRespType = (short) 5;
                    int useHandle = Params.BIN_PARAM_PACKET_TYPE_ENABLE;
                    ngeApi.NGE_setParam((short)useHandle, obj);

                    int paramValue;
                    if(rfidGlobalData.IsBrandIDCheckEnable) {
                        paramValue = 304753;
                    }else{
                        paramValue = 42609;
                    }
                    // Same packet enables and handle 9 value as in PerformInventory. Here an
                    // OperationFailureException is dropped silently.
                    ngeApi.NGE_setParam((short) 9, paramValue);

                }
                catch (OperationFailureException e)
                {
                }
                catch (Exception e)
                {
                    //Fall back to packet type 8 in case of failure
                    obj = new PACKET_TYPE_ENABLE_s();
                    obj.enable = (byte)1;
                    obj.packetRespType = (short) 8;
                    int useHandle = Params.BIN_PARAM_PACKET_TYPE_ENABLE;
                    ngeApi.NGE_setParam((short)useHandle, obj);
                }

                // With a post filter, packet type 780 is enabled as well. This write is not
                // guarded and can throw to the caller.
                if (ngeApi.getInventoryOperation().IsPostFilterEnabled)
                {
                    //Setting packet type to notify matched patterns
                    obj = new PACKET_TYPE_ENABLE_s();
                    obj.enable = (byte)1;
                    obj.packetRespType = (short) 780;
                    int useHandle = Params.BIN_PARAM_PACKET_TYPE_ENABLE;
                    ngeApi.NGE_setParam((short)useHandle, obj);
                }

                //Update the report Trigger info to Radio
                RetVal = UpdateReportTrigger(rfidGlobalData.getTriggerInfo().ReportTriggers);

                if (RFIDResults.RFID_API_SUCCESS == RetVal)
                {
                    RetVal = UpdateRadioStopTrigger(rfidGlobalData.getTriggerInfo().StopTrigger);

                    if (RFIDResults.RFID_API_SUCCESS == RetVal)
                    {
                        if (uniqueTagReport)
                        {
                            try
                            {
                                ngeApi.NGE_resetDb();
                            }
                            catch (Exception e)
                            {
                                LOGGER.log(Level.WARNING, "Error in resetting the DB "+e );
                            }
                        }
                        // Marked as running before the periodic thread is started with the same
                        // filter, triggers and antennas.
                        ngeApi.getInventoryOperation().IsInventoryOperation = true;
                        LOGGER.log(Level.INFO, "Periodic Inventory enabled");
                        StartPeriodicInvThread(true, postFilter, triggerInfo, antennaInfo);
                        RetVal = RFIDResults.RFID_API_SUCCESS;
                    }
                }
            }
        }
        else {
            // Any other trigger pairing is reported as unsupported after the triggers have already
            // been written.
            return RFIDResults.RFID_CAP_NOT_SUPPORTED;
        }
        return RetVal;
    }
}
