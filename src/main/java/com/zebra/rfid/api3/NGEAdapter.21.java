/*
 * Adapts generic RFID API calls to the NGE radio layer. It checks antenna, trigger and singulation
 * settings against the reader capabilities held in rfidGlobalData, keeps per-antenna RF settings
 * in that shared cache, and writes inventory and OLIO parameter blocks to the radio through
 * ngeApi. SetBoardAndModelType reads the hardware ID and picks the model and board type; for the
 * Pixie board it also fills the antenna and GPI counts in the shared capabilities, which
 * SetAntennaConfig later uses as its bounds. StartPeriodicInvThread begins inventory and
 * StopInventory ends it, clearing the NGE inventory flags and posting an inventory stop status
 * event. Regulatory domain codes choose a link profile table and a default index into it.
 */
package com.zebra.rfid.api3;

import android.content.Context;
import android.util.Log;
import com.zebra.rfid.api3.common.PixieModelInfo;
import com.zebra.rfid.api3.common.StatusEventData;
import com.zebra.rfid.api3.eventHandling.EventListener;
import com.zebra.rfid.api3.eventHandling.StatusEvents;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class NGEAdapter implements EventListener{

    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("NGEAdapter");
    // Static, so every adapter instance shares this one queue; StopInventory adds a stop event
    // here as well as to the queue owned by ngeApi.
    private static BlockingQueue<NGEEvents> eventsQueue = new LinkedBlockingQueue<>();
    public RfidGlobalData rfidGlobalData;
    Context contextGlobal;
    String modelName;
    RADIO_BOARD_TYPE boardType;
    short maxNumberofAntennas;
    short maxNumberofGPI;
    short maxNumberofGPO;
    short maxNumOperationsInAccessSequence;
    short maxNumPreFilters;
    int defaultLinkProfileIdx;
    int maxLinkProfiles;
    int regulatoryDomain;
    // Chosen by SetRegulatoryDomain; maxLinkProfiles is always set to this table's length and
    // defaultLinkProfileIdx indexes into it.
    LINK_PROFILE_DATA[] ngeLinkProfileData;
    private NGEApi ngeApi;
    // SetUniqueTagReport sets this one flag for the whole adapter; the antenna ID passed to that
    // method is not stored.
    boolean uniqueTagReport;
    protected boolean isPeriodic;
    // When true, UpdateConfigQueryParams uses target 0 and sel 1 in the non state-aware case,
    // whatever the session is.
    boolean setTargetFromFilter;

    // StartPeriodicInvThread turns these values into strings for channels, so this list must be
    // non-null before that call.
    ArrayList<Integer> frequenciesOfChannels;
    private com.zebra.rfid.api3.eventHandling.Events events;
    List<String> channels;
    int hardwareID;
    // StopInventory sends NGE_stop to the radio only while this is CONNECTED.
    public RfidConnectionState rfidConnectionState;

    // Checks the antenna ID, receive sensitivity index and transmit power index against the reader
    // capabilities, then checks the frequency index. It stores the three indices in the
    // per-antenna cache of rfidGlobalData; nothing is sent to the radio here. Example: with 4
    // antennas and 3 fixed frequencies, antenna 2 with frequency index 3 passes, while frequency
    // index 0 or 4 returns RFID_API_PARAM_OUT_OF_RANGE.
    public RFIDResults SetAntennaConfig(short nAntennaID, short receiveSensitivityIndex, short transmitPowerIndex, short transmitFrequencyIndex)
    {
        RFIDResults nRetStat = RFIDResults.RFID_API_SUCCESS;

        // IDs are 1-based: 0, negative values and values above the supported antenna count are
        // rejected.
        if((nAntennaID <= 0 || nAntennaID > rfidGlobalData.readerCapabilities.getNumAntennaSupported()))
        {
            nRetStat = RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;
        }

        if(RFIDResults.RFID_API_SUCCESS == nRetStat)
        {
            LOGGER.log(Level.INFO, "ADAPTER SetAntennaConfig - 1");

            // Both indices are 0-based positions into the capability value arrays, so the valid
            // range is 0 to length minus one.
            if(receiveSensitivityIndex < 0 || receiveSensitivityIndex >= rfidGlobalData.readerCapabilities.getReceiveSensitivityValues().length)
            {
                LOGGER.log(Level.INFO, "ADAPTER SetAntennaConfig - 2: " + receiveSensitivityIndex);
                return RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;
            }

            if(transmitPowerIndex < 0 || transmitPowerIndex >= rfidGlobalData.readerCapabilities.getTransmitPowerLevelValues().length)
            {
                LOGGER.log(Level.INFO, "ADAPTER SetAntennaConfig - 3: " + transmitPowerIndex);
                return RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;
            }

            if(rfidGlobalData.readerCapabilities.isHoppingEnabled())
            {
                LOGGER.log(Level.INFO, "ADAPTER SetAntennaConfig - 4: ");
                // The status starts as out of range, so only a hop table whose ID matches turns it
                // back to success. The frequency index is compared against table IDs, not used as
                // a position.
                nRetStat = RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;
                for(int i=0; i<rfidGlobalData.readerCapabilities.FrequencyHopInfo.Length(); i++)
                {
                    if(transmitFrequencyIndex == rfidGlobalData.readerCapabilities.FrequencyHopInfo.getFrepuencyHopTablesInfo(i).getHopTableID())
                    {
                        LOGGER.log(Level.INFO, "ADAPTER SetAntennaConfig - 5: " + transmitFrequencyIndex);
                        nRetStat = RFIDResults.RFID_API_SUCCESS;
                        break;
                    }
                }

                if(nRetStat != RFIDResults.RFID_API_SUCCESS)
                {
                    return nRetStat;
                }
            }
            else if(transmitFrequencyIndex < 1 || transmitFrequencyIndex > rfidGlobalData.readerCapabilities.getFixedFreqValues().length)
            {
                return RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;
            }
        }

        if(RFIDResults.RFID_API_SUCCESS == nRetStat)
        {
            ANTENNA_RF_CONFIG ngeRfConfig = new ANTENNA_RF_CONFIG();
            ANTENNA_RF_CONFIG ngeRfConfigReferenced;
            ANTENNA_RF_CONFIG ngeRfConfig1;
            if(nAntennaID == 0)
            {
                short defaultAntennaID = 1;
                for( ; defaultAntennaID <= rfidGlobalData.readerCapabilities.getNumAntennaSupported(); defaultAntennaID++)
                {
                    ngeRfConfig1 = new ANTENNA_RF_CONFIG();
                    ngeRfConfig1.transmitPowerIndex = transmitPowerIndex;
                    ngeRfConfig1.receiveSensitivityIndex = receiveSensitivityIndex;
                    ngeRfConfig1.transmitFrequencyIndex = transmitFrequencyIndex;

                    rfidGlobalData.AddAntennaRfConfig(defaultAntennaID, ngeRfConfig);
                }
                return nRetStat;
            }
            else{
                // For individual antenna setting - change value for current antenna from cache
                nRetStat = rfidGlobalData.GetAntennaRfConfig(nAntennaID, ngeRfConfig);
                // On success the object in rfidGlobalDataAntennaRFConfig is edited and written
                // back. Any fields other than the three indices keep the values that object
                // already held.
                ngeRfConfigReferenced = rfidGlobalData.rfidGlobalDataAntennaRFConfig;
                if(RFIDResults.RFID_API_SUCCESS == nRetStat)
                {
                    LOGGER.log(Level.INFO, "ADAPTER SetAntennaConfig - 6: " + nRetStat.toString());
                    LOGGER.log(Level.INFO, "ADAPTER SetAntennaConfig - transmitPowerIndex: " + transmitPowerIndex);
                    ngeRfConfigReferenced.transmitPowerIndex = transmitPowerIndex;
                    LOGGER.log(Level.INFO, "ADAPTER SetAntennaConfig - receiveSensitivityIndex: " + receiveSensitivityIndex);
                    ngeRfConfigReferenced.receiveSensitivityIndex = receiveSensitivityIndex;
                    LOGGER.log(Level.INFO, "ADAPTER SetAntennaConfig - transmitFrequencyIndex: " + transmitFrequencyIndex);
                    ngeRfConfigReferenced.transmitFrequencyIndex = transmitFrequencyIndex;
                    rfidGlobalData.AddAntennaRfConfig(nAntennaID, ngeRfConfigReferenced);
                }
                else
                {
                    // If no cached entry was found, a fresh config holding only the three indices
                    // is stored, and the call still reports success.
                    ngeRfConfigReferenced = new ANTENNA_RF_CONFIG();
                    ngeRfConfigReferenced.transmitPowerIndex = transmitPowerIndex;
                    ngeRfConfigReferenced.receiveSensitivityIndex = receiveSensitivityIndex;
                    ngeRfConfigReferenced.transmitFrequencyIndex = transmitFrequencyIndex;
                    nRetStat = RFIDResults.RFID_API_SUCCESS;
                    rfidGlobalData.AddAntennaRfConfig(nAntennaID, ngeRfConfigReferenced);
                }
            }
        }

        return nRetStat;
    }

    // Sets one antenna's transmit power by reading its OLIO parameter block from the radio,
    // changing it, and writing it back. The antenna ID is 1-based: antenna 1 uses
    // AntennaOlioMap[0], and the parameter index is BIN_PARAM_OLIO_PARAM_MIN plus the mapped OLIO
    // index. Any exception, including an ID outside the map, yields RFID_API_UNKNOWN_ERROR.
    public RFIDResults SetAntennaConfigCSP(short nAntennaID, short txPwr)
    {
        try {
            OLIO_s olioParam = new OLIO_s();
            short olioIdx = rfidGlobalData.AntennaOlioMap[nAntennaID - 1];
            short paramIdx = (short) (Params.BIN_PARAM_OLIO_PARAM_MIN + olioIdx);
            // The block is read first so that the write keeps its other fields.
            ngeApi.NGE_getParam(paramIdx, olioParam);
            olioParam.txPwr = txPwr;
            // Every call overwrites the link profile index with this fixed value, whatever the
            // block held before.
            olioParam.LPIdx = 808;
            ngeApi.NGE_setParam(paramIdx, olioParam);
        } catch (Exception ex) {
            return RFIDResults.RFID_API_UNKNOWN_ERROR;
        }
        return RFIDResults.RFID_API_SUCCESS;
    }

    // Sets the model name, board type and power boundaries for the three known hardware IDs. Any
    // other ID gives an unknown board, with no power boundary and no capabilities set. Only the
    // Pixie path calls SetBoardTypeCaps, so this method does not push FX9600 antenna counts into
    // the reader capabilities.
    public void SetBoardAndModelType()
    {
        hardwareID = GgetHardwareID();

        switch (hardwareID) {
            case 6:
                modelName = "96004";
                boardType = RADIO_BOARD_TYPE.RADIO_BOARD_TYPE_FX9600_PORT_4;
                SetPowerBoundary(1000, 3000, 10, 3000);

                break;
            case 5:
                modelName = "96008";
                boardType = RADIO_BOARD_TYPE.RADIO_BOARD_TYPE_FX9600_PORT_8;
                SetPowerBoundary(1000, 3000, 10, 3000);

                break;
            case 13:
                // The Pixie model name is read from the radio; if that read throws, the name falls
                // back to RE40 and setup continues.
                try {
                    PixieModelInfo modelInfo = new PixieModelInfo();
                    ngeApi.NGE_getParam((short) 14, modelInfo);
                    modelName = modelInfo.ModelName;
                } catch (Exception e) {
                    modelName = "RE40";
                }
                boardType = RADIO_BOARD_TYPE.RADIO_BOARD_TYPE_PIXIE;
                // This must run before any call that depends on capabilities, since it fills the
                // antenna count that SetAntennaConfig checks.
                SetBoardTypeCaps(boardType);
                SetPowerBoundary(-1000, 2400, 10, 2400);
                break;
            default:
                modelName = "Not Known";
                boardType = RADIO_BOARD_TYPE.RADIO_BOARD_TYPE_UNKNOWN;
                break;
        }
    }

    // Sets the antenna, GPI, GPO, access-sequence and pre-filter limits for a board type. It then
    // copies the antenna and GPI counts into the shared reader capabilities. For FX9600 boards
    // only the antenna count changes, so the copied GPI count is whatever the field already held.
    public void SetBoardTypeCaps(RADIO_BOARD_TYPE boardType)
    {
        switch (boardType)
        {
            case RADIO_BOARD_TYPE_PIXIE:
                try
                {
                    PixieModelInfo modelInfo = new PixieModelInfo();
                    ngeApi.NGE_getParam((short) 17, modelInfo);
                    // The count is whatever setAntennaAndOlioMap returns for the antenna number
                    // the radio reports. If the read throws, the field keeps its previous value
                    // and the other Pixie limits are still set.
                    maxNumberofAntennas = (short)setAntennaAndOlioMap(modelInfo.NumOfAntennas);
                } catch (Exception ignored) {

                }

                maxNumberofGPI = 2;
                maxNumberofGPO = 2;
                maxNumOperationsInAccessSequence = 8;

                maxNumPreFilters = 32;
                break;

            case RADIO_BOARD_TYPE_FX9600_PORT_4:
                maxNumberofAntennas = 4;
                break;

            case RADIO_BOARD_TYPE_FX9600_PORT_8:
                maxNumberofAntennas = 8;
                break;

            default:
                break;
        }

        rfidGlobalData.readerCapabilities.m_nNumAntennaSupported = maxNumberofAntennas;
        rfidGlobalData.readerCapabilities.m_nNumGPIPorts = maxNumberofGPI;
    }

    // Maps a numeric regulatory domain code to a region value, a link profile table and a default
    // profile index into that table. Codes not listed fall to the FCC Part 15 table with default
    // index 23. Example: code 12 selects the Japan 9600 table with default index 11 and records
    // the ETSI region value.
    public void SetRegulatoryDomain(short _rfidRegulatoryDomain)
    {
        switch (_rfidRegulatoryDomain)
        {
            case 2:
            case 6:
            case 24:
            case 25:
            case 28:
            case 31:
                this.regulatoryDomain = REG_REGION_DOMAIN.REG_REGION_ETSI_302_208_STD.getValue();
                this.ngeLinkProfileData = NGELinkProfiles.ngeLinkProfileData_ETSI_302_208;
                this.maxLinkProfiles = this.ngeLinkProfileData.length;
                this.defaultLinkProfileIdx = 21;
                break;
            case 4:
                this.regulatoryDomain = REG_REGION_DOMAIN.REG_REGION_ETSI_302_208_STD.getValue();
                this.ngeLinkProfileData = NGELinkProfiles.ngeLinkProfileData_ETSI_302_208;
                this.maxLinkProfiles = this.ngeLinkProfileData.length;
                this.defaultLinkProfileIdx = 21;
                break;
            case 12:
            case 18:
                this.regulatoryDomain = REG_REGION_DOMAIN.REG_REGION_ETSI_302_208_STD.getValue();
                this.ngeLinkProfileData = NGELinkProfiles.ngeLinkProfileData_Japan_9600;
                this.maxLinkProfiles = this.ngeLinkProfileData.length;
                this.defaultLinkProfileIdx = 11;
                break;
            default:
                this.regulatoryDomain = REG_REGION_DOMAIN.REG_REGION_US_FCC_Part_15_STD.getValue();
                this.ngeLinkProfileData = NGELinkProfiles.ngeLinkProfileData_FCC_Part_15;
                this.maxLinkProfiles = this.ngeLinkProfileData.length;
                this.defaultLinkProfileIdx = 23;
                break;
        }
    }

    // Stores the trigger in the shared trigger info. A null trigger returns RFID_API_PARAM_ERROR
    // and leaves the stored trigger unchanged.
    public RFIDResults SetStartTriggerSettings(StartTrigger _startTrigger) {
        if(_startTrigger != null) {
            rfidGlobalData.getTriggerInfo().StartTrigger = _startTrigger;
        }
        else {
            return RFIDResults.RFID_API_PARAM_ERROR;
        }
        return RFIDResults.RFID_API_SUCCESS;
    }

    // Works like SetStartTriggerSettings: null is rejected and the stored stop trigger is kept.
    public RFIDResults SetStopTriggerSettings(StopTrigger _stopTrigger)
    {
        if(_stopTrigger != null) {
            rfidGlobalData.getTriggerInfo().StopTrigger = _stopTrigger;

        }
        else{
            return RFIDResults.RFID_API_PARAM_ERROR;
        }
        return RFIDResults.RFID_API_SUCCESS;
    }

    public RFIDResults SetUniqueTagReport(int nAntennaID, boolean bEnable)
    {
        LOGGER.log(Level.INFO, "SetUniqueTagReport");
        uniqueTagReport = bEnable;
        return RFIDResults.RFID_API_SUCCESS;
    }

    // The result and any checks come entirely from rfidGlobalData.
    public RFIDResults SetUserDutyCycle(ENUM_DUTY_CYCLE dutyCycle) {
        return  rfidGlobalData.setUserDutyCycle(dutyCycle);
    }

    public RFIDResults Sleep()
    {

        // Any status other than success is reported as RFID_API_PARAM_ERROR.
        NGE_API_STATUS sleepStatus = ngeApi.Sleep();
        if (sleepStatus == NGE_API_STATUS.NGE_API_STATUS_SUCCESS)
        {
            return RFIDResults.RFID_API_SUCCESS;
        }
        return RFIDResults.RFID_API_PARAM_ERROR;
    }

    // Converts the cached channel frequencies to strings, marks the adapter as periodic, notifies
    // the transport and flags the radio as inventorying before it hands off to periodicInventory.
    // This method creates no thread itself.
    public void StartPeriodicInvThread(boolean isSelectAndInv, PostFilter postFilter, TriggerInfo triggerInfo, AntennaInfo antennaInfo)
    {
        LOGGER.log(Level.INFO, "Periodic Inventory Thread");
        ArrayList<String> strChannels = new ArrayList<>();
        for (int ch : frequenciesOfChannels)
            strChannels.add(String.valueOf(ch));

        channels = strChannels;
        this.isPeriodic = true;

        API3TransportWrapper.performReaderAction(5);

        // The inventory status is raised before periodicInventory runs; StopInventory lowers it
        // again.
        ngeApi.setInventoryStatus(true);
        LOGGER.log(Level.INFO, "INVENTORY_BEGIN.");
        boolean isSelectFirst = isSelectAndInv;
        periodicInventory(isSelectFirst, postFilter, triggerInfo, antennaInfo);
    }


    // Any exception from NGE_start is logged and returned as RFID_API_PARAM_ERROR.
    public RFIDResults StartRadio() {

        RFIDResults nRetStat = RFIDResults.RFID_API_SUCCESS;
        try {
            ngeApi.NGE_start();
            nRetStat = RFIDResults.RFID_API_SUCCESS;
        } catch (Exception ex) {
            nRetStat = RFIDResults.RFID_API_PARAM_ERROR;
            LOGGER.log(Level.WARNING,"Failed to start: " + ex.toString());
        }
        return nRetStat;
    }

    // Stops the radio only while connected, but in every case it wakes the radio, notifies the
    // transport and clears the inventory and post-filter flags, so local state is reset even after
    // a disconnect. It then posts an INVENTORY_STOP_EVENT status to ngeApi's queue and to the
    // shared static queue.
    public RFIDResults StopInventory() {
        try {

            if(rfidConnectionState == RfidConnectionState.CONNECTED) {
                LOGGER.log(Level.INFO,"Inventory method entered: Stop");
                ngeApi.NGE_stop();
            }
            else
            {
                LOGGER.log(Level.WARNING,"Connection lost due to device disconnection");
            }

            ngeApi.wakeUp(0);

            API3TransportWrapper.performReaderAction(6);
            ngeApi.setInventoryStatus(false);
            ngeApi.getInventoryOperation().setInventoryOperation(false);
            ngeApi.getInventoryOperation().setPostFilterEnabled(false);

            NGE_EVENT_TYPE nge_event_type = NGE_EVENT_TYPE.INVENTORY_STOP_EVENT;
            StatusEvents statusEvents_inv_stop = new StatusEvents(this);
            StatusEventData statusEventData_inv_stop = new StatusEventData();
            statusEventData_inv_stop.setStatusEventType(com.zebra.rfid.api3.common.STATUS_EVENT_TYPE.INVENTORY_STOP_EVENT);
            statusEvents_inv_stop.setStatusEventData(statusEventData_inv_stop);
            NGEEvents ngeEvents_inv_stop = new NGEEvents(nge_event_type, statusEvents_inv_stop);
            //add to event queue

            if(ngeApi != null) {
                ngeApi.getEventsQueue().add(ngeEvents_inv_stop);
            }
            // This is a separate NGEEvents object but wraps the same StatusEvents, so consumers of
            // both queues see one status object.
            eventsQueue.add(new NGEEvents(nge_event_type, statusEvents_inv_stop));

            return RFIDResults.RFID_API_SUCCESS;

        } catch (Exception ex) {
            LOGGER.log(Level.INFO,"INVENTORY Stop exception "+ ex.getMessage());
            // On failure the radio is still woken before the error is returned.
            ngeApi.wakeUp(0);
            return RFIDResults.RFID_API_UNKNOWN_ERROR;
        }

    }

    // Builds an inventory operation from the singulation control and writes it to parameter slot
    // BIN_PARAM_INV_PARAM_MIN plus paramID. The same paramID is returned whether or not the write
    // succeeds, because write errors are swallowed. With no singulation control a default
    // operation is used: session 0, target 2, sel 1, initial Q 12.
    public short UpdateConfigQueryParams(short paramID, Antennas.SingulationControl singulationControl) {
        INVENTORY_OP_s inventoryOp = null;

        if (singulationControl != null) {
            inventoryOp = new INVENTORY_OP_s();
            inventoryOp.enable = 1;
            inventoryOp.protocol = 1;

            inventoryOp.cg_info.session = (byte) (singulationControl.getSession().getValue());

            // Stores the session in the static NGEApi field, masked to its low two bits so that
            // only values 0 to 3 remain.
            NGEApi.currentInventorySession = inventoryOp.cg_info.session & 0x3;

            // need to set sel and target bit based on Action Type
            if (singulationControl.Action.isPerformStateAwareSingulationActionSet()) {

                // SL flag values 0, 1 and 2 map to sel 3, 2 and 1; any other value leaves sel
                // unset by this method.
                if(singulationControl.Action.getSLFlag().getValue() == 0) {
                    inventoryOp.cg_info.sel = 3;
                }
                else if(singulationControl.Action.getSLFlag().getValue() == 1)
                {
                    inventoryOp.cg_info.sel = 2;

                }
                else if(singulationControl.Action.getSLFlag().getValue() == 2)
                {
                    inventoryOp.cg_info.sel = 1;

                }

                inventoryOp.cg_info.target = (byte) (singulationControl.Action.getInventoryState().getValue());
            } else {

                // Without a state-aware action, a target taken from the filter forces target 0.
                // Otherwise session S0 uses target 2 and other sessions target 0, always with sel
                // 1.
                if(setTargetFromFilter) {

                    inventoryOp.cg_info.target = 0;
                    inventoryOp.cg_info.sel = 1 ;

                }
                else if (singulationControl.getSession() == SESSION.SESSION_S0) {
                    inventoryOp.cg_info.target = 2;
                    inventoryOp.cg_info.sel = 1;

                } else {
                    inventoryOp.cg_info.target = 0;
                    inventoryOp.cg_info.sel = 1;
                }
            }
            // The initial Q comes from the expected tag population through TagCount2QValue.
            inventoryOp.cg_info.initQ = TagCount2QValue(singulationControl.getTagPopulation());
        } else {
            inventoryOp = new INVENTORY_OP_s();
            inventoryOp.enable = 1;
            inventoryOp.protocol = 1;
            inventoryOp.cg_info.sel = 1;
            inventoryOp.cg_info.session = 0;
            inventoryOp.cg_info.target = 2;
            inventoryOp.cg_info.initQ = 12;
        }

        short paramIdx = (short) (Params.BIN_PARAM_INV_PARAM_MIN + paramID);
        try {
            ngeApi.NGE_setParam(paramIdx, inventoryOp);
        } catch (Exception ex) {
        }


        return paramID;
    }

    // Uses the same mapping as UpdateConfigQueryParams, but always applies the action's SL flag
    // and inventory state without checking the state-aware flag. It does not update
    // NGEApi.currentInventorySession, and it reports write failures. With null singulation control
    // nothing is written and success is returned.
    public RFIDResults UpdateConfigQueryParamsFromCsp(short paramID, Antennas.SingulationControl singulationControl) {
        RFIDResults nRetStat = RFIDResults.RFID_API_SUCCESS;
        INVENTORY_OP_s inventoryOp = null;

        if (singulationControl != null) {
            inventoryOp = new INVENTORY_OP_s();
            inventoryOp.enable = 1;
            inventoryOp.protocol = 1;

            inventoryOp.cg_info.session = (byte) (singulationControl.getSession().getValue());

                if(singulationControl.Action.getSLFlag().getValue() == 0) {
                    inventoryOp.cg_info.sel = 3;
                }
                else if(singulationControl.Action.getSLFlag().getValue() == 1)
                {
                    inventoryOp.cg_info.sel = 2;

                }
                else if(singulationControl.Action.getSLFlag().getValue() == 2)
                {
                    inventoryOp.cg_info.sel = 1;

                }

                inventoryOp.cg_info.target = (byte) (singulationControl.Action.getInventoryState().getValue());
            inventoryOp.cg_info.initQ = TagCount2QValue(singulationControl.getTagPopulation());

            try {
                short paramIdx = (short) (Params.BIN_PARAM_INV_PARAM_MIN + paramID);

                ngeApi.NGE_setParam(paramIdx, inventoryOp);
                LOGGER.log(Level.INFO, "UpdateConfigQueryParams sucess:");

            } catch (OperationFailureException ofe) {
                nRetStat = RFIDResults.RFID_API_UNKNOWN_ERROR;
            }catch (Exception ex) {
                nRetStat = RFIDResults.RFID_API_PARAM_ERROR;
            }
        }

        return nRetStat;
    }
    // Resets the shared firmware update status to 0 percent with empty text, then starts the NGE
    // firmware update thread for the host name in the update info. It returns success at once, so
    // the result does not show whether the update works. contextGlobal is checked only for
    // logging.
    public RFIDResults UpdateSoftware(SoftwareUpdateInfo softwareUpdateInfo){
        UpdateStatus updateStatus = rfidGlobalData.FirmwareUpdateStatus;
        updateStatus.m_nPercentage = 0;
        updateStatus.m_sUpdateInfo = "";
        LOGGER.log(Level.INFO,"ngeAdapter software update ");
        if(contextGlobal ==null ) {
            LOGGER.log(Level.WARNING,"context global is null");
        }
        else{
            LOGGER.log(Level.INFO,"context global is NOT null");
        }

        RFIDResults nRetStat = RFIDResults.RFID_API_SUCCESS;


        //start FirmwareUpdateThread
        LOGGER.log(Level.INFO,"ngeAdapter software update begin");
        ngeApi.StartFirmwareUpdateThread(softwareUpdateInfo.getHostName());
        Log.d("ngeAdapter","StartFirmwareUpdateThread");

        return nRetStat;
    }
}
