/*
 * Bridges the NGEApi radio interface to the reader model held in rfidGlobalData. It builds
 * capability flags and the RF mode list from link profile data, checks and updates per-antenna RF
 * and singulation settings, and stops inventory. A periodic smart inventory loop paces itself to
 * loopTime, re-arms sleep-after-start with reader resets on failure, and restarts the radio while
 * isPeriodic stays set. Events reach callers through a static blocking queue shared by every
 * instance: StopSmartInventory posts to it, and WaitForEventNotification blocks on it and turns
 * each event into an integer code. rfidGlobalData is dereferenced without null checks, so it must
 * be set before most methods run.
 */
package com.zebra.rfid.api3;
import android.os.SystemClock;
import com.zebra.rfid.api3.common.StatusEventData;
import com.zebra.rfid.api3.eventHandling.EventListener;
import com.zebra.rfid.api3.eventHandling.StatusEvents;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

public class NGEAdapter implements EventListener {
    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("NGEAdapter");
    /**
     * Set to true only while StopSmartInventory issues its stop commands, and cleared once the
     * stop events are queued.
     */
    private boolean IsStartStopRequested;
    private com.zebra.rfid.api3.eventHandling.Events events;
    private boolean enableNGEErrorLogs;
    private boolean enableNGELogs;
    private boolean enableGen2xVerification;
    protected boolean isPowerManagementEnabled;
    /**
     * Static, so one queue is shared by every NGEAdapter: StopSmartInventory adds to it and
     * WaitForEventNotification blocks taking from it.
     */
    private static BlockingQueue<NGEEvents> eventsQueue = new LinkedBlockingQueue<>();
    /**
     * Monitor held while WaitForEventNotification maps a taken event; it must be assigned first,
     * since synchronizing on null throws NullPointerException and the method then returns 255.
     */
    Object lockEvent;

    /**
     * Baud rate used by wakeUp(); performSmartInventoryCycle passes 0 instead.
     */
    int baudRate;
    /**
     * Last handheld trigger state recorded by WaitForEventNotification: 1 for pressed, 0
     * otherwise.
     */
    private Integer HHeventData;
    /**
     * Source of the last handheld trigger: 0 RFID, 1 scan, 2 dual; any other type leaves the
     * previous value.
     */
    private Integer HHeventType;
    public RfidConnectionState rfidConnectionState;
    private NGEApi ngeApi;
    /**
     * Keeps the smart inventory cycle running; cleared when sleep-after-start fails three times in
     * a row.
     */
    protected boolean isPeriodic;
    /**
     * loopStart marks when the current smart cycle began; lastLoopTime is how long that cycle
     * took.
     */
    long loopStart, lastLoopTime;
    /**
     * Target period of one smart cycle in milliseconds; a shorter cycle sleeps the difference.
     */
    private long loopTime;

    public RfidGlobalData rfidGlobalData;
    /******************** Board Information ********************/

    List<UhfC1G2RfModeEntryT> rfModeData;
    /**
     * InitBoardCapabilities reads this many entries of ngeLinkProfileData; a shorter array ends
     * its scan through the swallowed exception.
     */
    int maxLinkProfiles;
    LINK_PROFILE_DATA[] ngeLinkProfileData;
    /**
     * Count of rfModeData entries, including the front copy of the 808 mode.
     */
    int numRfModesSupported;

    boolean utcClockSupported;
    boolean blockEraseSupported;
    boolean blockWriteSupported;
    boolean stateAwareSingulationSupported;
    boolean recommissionSupported;
    boolean blockPermalockSupported;
    boolean writeUMISupported;
    boolean radioPowerControlSupported;
    boolean radioTransmitDelaySupported;
    boolean tagEventReportingSupported;
    boolean rssiFilterSupported;
    boolean nXPCommandsSupported;
    boolean tagLocationingSupported;
    boolean fujitsuCommandsSupported;
    boolean impinjCommandSupported;
    boolean sledBatteryStatusSupported;
    boolean periodicTagReportsSupported;
    boolean tagPhaseReportingSupported;
    boolean zoneSuppported;
    boolean antennaRFConfigSupported;
    boolean tagMovingStationarySupported;

    public void performSmartInventoryCycle() {
        // Sleeps the rest of loopTime since loopStart, but never less than 50 ms. With loopTime
        // 1000 and 300 ms elapsed it sleeps 700; with 980 elapsed it sleeps 50.
        long currtime = SystemClock.elapsedRealtime();
        lastLoopTime = currtime - loopStart;
        SystemClock.sleep(Math.max(50, loopTime - lastLoopTime));
        // Periodic mode ended during the sleep: wake the radio so it is not left asleep, and do
        // not restart.
        if (!isPeriodic) {
            LOGGER.log(Level.INFO, "******************* SMART PERIODIC INVENTORY CYCLE EXIT");
            if (ngeApi != null)
                ngeApi.wakeUp(0);
            return;
        }
        // The timer restarts here, so the next cycle's pacing is measured from this point.
        loopStart = SystemClock.elapsedRealtime();

        if (ngeApi == null)
            return;
        ngeApi.wakeUp(0);

        // Gives the radio 50 ms after wake-up before the parameter write.
        SystemClock.sleep(50);

        // Up to three attempts. Success or the end of periodic mode breaks out with retryCount
        // below 3, so only exhausting all attempts reaches the disconnect branch.
        long retryCount = 0;
        do {
            RFIDResults result = sleepAfterStart(true);
            if (result == RFIDResults.RFID_API_SUCCESS) {
                LOGGER.log(Level.INFO, "Sleep after start success");
                break;
            }

            if (!isPeriodic)
                break;

            LOGGER.log(Level.WARNING, "Error setting sleep after start, trying to reset and wake-up " + retryCount + " times.");

            // Reset
            try {
                // Reader actions 0 and 1 are issued 2 s apart; an interrupt during the sleep skips
                // action 1 and the loop carries on.
                LOGGER.log(Level.INFO, "Reader Reset started");
                API3TransportWrapper.performReaderAction(0);
                Thread.sleep(2000);
                API3TransportWrapper.performReaderAction(1);
                LOGGER.log(Level.INFO, "Reader Reset ended");
            } catch (InterruptedException ex1) {
                LOGGER.log(Level.WARNING, "Reader Reset failed: " + ex1.getMessage());
            }

            // Checked again after the reset delay; if ngeApi is null the cycle ends without a
            // restart.
            if (ngeApi == null)
                return;
            ngeApi.wakeUp(0);
        } while (++retryCount < 3);

        // All three attempts failed: periodic mode ends and the connection is dropped, so the loop
        // stops cycling.
        if (retryCount >= 3) {
            LOGGER.log(Level.WARNING, "<<<< Error setting sleep after start");
            isPeriodic = false;

            // Disconnect explicitly
            ngeApi.NGE_Disconnect();

            ngeApi.wakeUp(0);
            return;
        }

        // Start after sleep
        try {
            // isPeriodic is checked again because the early break taken when periodic mode ends
            // also lands here.
            if (isPeriodic) {
                ngeApi.NGE_start();
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "<<<< Start failed: " + ex.getMessage());
            ngeApi.wakeUp(0);
        }
    }

    /**
     * Capability flags are fixed values; only the RF mode list depends on the link profile data.
     */
    public void InitBoardCapabilities() {
        try {
            // The list and count are reset, so repeated calls rebuild them rather than append to
            // them.
            numRfModesSupported = 0;
            rfModeData = new ArrayList<UhfC1G2RfModeEntryT>();
            utcClockSupported = true;
            blockEraseSupported = true;
            blockWriteSupported = true;
            stateAwareSingulationSupported = true;
            recommissionSupported = false;
            blockPermalockSupported = true;
            writeUMISupported = false;
            radioPowerControlSupported = true;
            radioTransmitDelaySupported = true;
            tagEventReportingSupported = false;
            rssiFilterSupported = true;
            nXPCommandsSupported = true;
            tagLocationingSupported = false;
            fujitsuCommandsSupported = false;
            impinjCommandSupported = true;
            sledBatteryStatusSupported = false;
            periodicTagReportsSupported = true;
            tagPhaseReportingSupported = true;
            zoneSuppported = false;
            antennaRFConfigSupported = true;
            tagMovingStationarySupported = false;

            UhfC1G2RfModeEntryT FirstRfMode = null;

            int j = 0;

            // i and j advance together, so both index the same profile. Only profiles whose
            // radioLPStartId is one of the three listed values become modes, with modeId i+1 taken
            // from the profile position, so skipped profiles leave gaps: start IDs [202, 500, 808]
            // give mode IDs 1 and 3.
            for (int i = 0; i < maxLinkProfiles; i++) {
                if (ngeLinkProfileData[j].radioLPStartId == 202 || ngeLinkProfileData[j].radioLPStartId == 808 || ngeLinkProfileData[j].radioLPStartId == 908) {
                    UhfC1G2RfModeEntryT rfModeEntry = new UhfC1G2RfModeEntryT();

                    rfModeEntry.modeId = (i == 0) ? 1 : i + 1;

                    rfModeEntry.drValue = ngeLinkProfileData[j].DRValue;

                    rfModeEntry.bdr = ngeLinkProfileData[j].BDRValue;

                    rfModeEntry.m = ngeLinkProfileData[j].MValue;

                    rfModeEntry.flm = ngeLinkProfileData[j].forwardLinkModulation;

                    rfModeEntry.pie = ngeLinkProfileData[j].PIEValue;

                    rfModeEntry.minTari = ngeLinkProfileData[j].minTari;

                    rfModeEntry.maxTari = ngeLinkProfileData[j].maxTari;

                    rfModeEntry.stepTari = ngeLinkProfileData[j].stepTari;

                    rfModeEntry.mod = ngeLinkProfileData[j].spectralMaskIndicator.getCode();

                    rfModeEntry.epcHagConf = 1;

                    rfModeData.add(rfModeEntry);
                    // If several profiles have start ID 808, the last one is the one kept.
                    if (ngeLinkProfileData[j].radioLPStartId == 808)
                        FirstRfMode = rfModeEntry;
                    numRfModesSupported++;
                }
                j++;
            }
            // The 808 mode is inserted again at the front, so it appears twice and counts twice.
            // Example: start IDs [202, 808, 908] give modes 1, 2, 3, then the list [2, 1, 2, 3]
            // with numRfModesSupported 4.
            if (rfModeData.size() > 0 && FirstRfMode != null) {
                rfModeData.add(0, FirstRfMode);
                numRfModesSupported++;
            }
        } catch (Exception e) {

        }
        // Runs even when the scan above threw, using whatever modes were added by then.
        GenerateTransmitPowerTable();
    }

    /**
     * Returns RFID_NO_INVENTORY_IN_PROGRESS when there is no ngeApi or it reports no inventory;
     * past those checks it always returns RFID_API_SUCCESS, even if every stop attempt threw.
     */
    public RFIDResults StopSmartInventory() {
        if (ngeApi == null)
            return RFIDResults.RFID_NO_INVENTORY_IN_PROGRESS;

        // A non-connected state only logs a warning; the stop sequence still runs.
        if (rfidConnectionState != RfidConnectionState.CONNECTED) {
            try
            {
                throw new Exception("Connection lost due to device disconnection");
            }
            catch(Exception e)
            {
                LOGGER.log(Level.WARNING, "Connection lost due to device disconnection");
            }
        }
        if (!ngeApi.getInventoryStatus())
            return RFIDResults.RFID_NO_INVENTORY_IN_PROGRESS;

        stopPeriodicInventory(false);

        RFIDResults RFIDResult = RFIDResults.RFID_API_SUCCESS;
        try {
            IsStartStopRequested = true;

            int nRetryCount = 0;

            // Up to five NGE_stop attempts; the first call that returns without throwing ends the
            // loop.
            while (nRetryCount != 5) {
                try {
                    ngeApi.NGE_stop();
                    break;
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "RFID_StopInventory -Retry stop call Count: " + nRetryCount + " with error " + ex.getMessage());
                }
                nRetryCount++;
            }
        } catch (Exception e) {
        }
        // Local inventory state is cleared whether or not any stop attempt succeeded.
        ngeApi.getInventoryOperation().setInventoryOperation(false);

        ngeApi.getInventoryOperation().setPostFilterEnabled(false);
        API3TransportWrapper.performReaderAction(6);
        ngeApi.setInventoryStatus(false);

        StatusEvents statusEvent = new StatusEvents(this);
        StatusEventData statusEventData = new StatusEventData();
        statusEventData.setStatusEventType(com.zebra.rfid.api3.common.STATUS_EVENT_TYPE.INVENTORY_STOP_EVENT);
        statusEvent.setStatusEventData(statusEventData);
        // Two NGEEvents carry the same statusEvent: one goes to ngeApi's own queue, the other to
        // the shared static queue, where WaitForEventNotification maps it to code 5.
        NGEEvents nge_event = new NGEEvents(NGE_EVENT_TYPE.INVENTORY_STOP_EVENT, statusEvent);
        if (ngeApi != null) {
            ngeApi.getEventsQueue().add(nge_event);

        }
        eventsQueue.add(new NGEEvents(NGE_EVENT_TYPE.INVENTORY_STOP_EVENT, statusEvent));

        IsStartStopRequested = false;

        rfidGlobalData.IsBrandIDCheckEnable = false;

        try {
            // Fixed 500 ms pause before the optional log queries; an interrupt only shortens it.
            Thread.sleep(500);
        } catch (InterruptedException ex1) {
        }

        if (enableNGELogs) {
            NGE_API_STATUS getstatus = ngeApi.txtGetLogCmd();
            LOGGER.log(Level.INFO, "GTM get Log command response->" + getstatus.toString());
        }

        if (enableNGEErrorLogs) {
            NGE_API_STATUS getstatus = ngeApi.txtGetErrLogCmd();
            LOGGER.log(Level.INFO, "GTM get ErrLog command response->" + getstatus.toString());
        }
        return RFIDResult;
    }

    public RFIDResults enableGen2xVerification(boolean enableGen2xVerification){
        this.enableGen2xVerification = enableGen2xVerification;
        return RFIDResults.RFID_API_SUCCESS;
    }

    /**
     * Like the other setters here, it only stores the flag and always returns success.
     */
    public RFIDResults isPowerManagementEnabled(boolean isPowerManagementEnabled){
        this.isPowerManagementEnabled = isPowerManagementEnabled;
        return RFIDResults.RFID_API_SUCCESS;
    }

    public RFIDResults setNGEErrorLogs(boolean enableNGEErrorLogs){
        this.enableNGEErrorLogs = enableNGEErrorLogs;
        return RFIDResults.RFID_API_SUCCESS;
    }

    public RFIDResults setNGELogs(boolean enableNGELogs){
        this.enableNGELogs = enableNGELogs;
        return RFIDResults.RFID_API_SUCCESS;
    }

    /**
     * Wakes the radio at baudRate; any status other than success becomes RFID_API_PARAM_ERROR.
     */
    public RFIDResults wakeUp() {
        RFIDResults RFIDResult = RFIDResults.RFID_API_SUCCESS;
        NGE_API_STATUS api_status = ngeApi.wakeUp(this.baudRate);
        if (api_status == NGE_API_STATUS.NGE_API_STATUS_SUCCESS)
            RFIDResult = RFIDResults.RFID_API_SUCCESS;
        else
            RFIDResult = RFIDResults.RFID_API_PARAM_ERROR;

        return RFIDResult;
    }

    public RFIDResults sleepAfterStart(boolean enable) {
        RFIDResults RFIDResult = RFIDResults.RFID_API_SUCCESS;
        // Stays null if NGE_setParam throws, which the check below turns into
        // RFID_API_PARAM_ERROR.
        NGE_API_STATUS api_status = null;
        SleepAfterStart sas = new SleepAfterStart();
        // The parameter carries the flag as an int, 1 or 0.
        sas.enable = enable ? 1 : 0;
        try {
            // 4343: sleep-after-start parameter id
            api_status = ngeApi.NGE_setParam((short) 4343, sas);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, ex.getMessage());
        }

        if (api_status == NGE_API_STATUS.NGE_API_STATUS_SUCCESS)
            RFIDResult = RFIDResults.RFID_API_SUCCESS;
        else
            RFIDResult = RFIDResults.RFID_API_PARAM_ERROR;


        return RFIDResult;
    }

    /**
     * Applies one set of inventory settings to every antenna from 1 to m_nNumAntennaSupported and
     * marks each one connected.
     */
    public void updateAntennaConfigForInventory(int a_nTransmitPowerIndex, int a_nRFModeTableIndex, int a_nSession, int a_nTagPopulation, int a_nTagTransitTime) {
        Antennas.SingulationControl oSingulationControl = null;
        for (short antennaPort = 1; antennaPort <= rfidGlobalData.readerCapabilities.m_nNumAntennaSupported; antennaPort++) {
            rfidGlobalData.AntennaState.put(antennaPort, com.zebra.rfid.api3.common.ANTENNA_EVENT_TYPE.ANTENNA_CONNECTED);

            ANTENNA_RF_CONFIG antennaRFConfig = new ANTENNA_RF_CONFIG();
            rfidGlobalData.GetAntennaRfConfig(antennaPort, antennaRFConfig);
            // The config edited and stored is the shared rfidGlobalDataAntennaRFConfig instance,
            // not the local object passed to GetAntennaRfConfig.
            antennaRFConfig = rfidGlobalData.rfidGlobalDataAntennaRFConfig;

            // The caller's power value goes through getPowerLevelIndex before it is stored.
            antennaRFConfig.transmitPowerIndex = getPowerLevelIndex(a_nTransmitPowerIndex);

            // Tari resets to 0 only when the mode changes, because validateAntennaRfConfig checks
            // a nonzero tari against the mode's range and 0 always passes; an unchanged mode keeps
            // its tari.
            if (antennaRFConfig.rfModeTableIndex != a_nRFModeTableIndex) {
                antennaRFConfig.rfModeTableIndex = a_nRFModeTableIndex;
                antennaRFConfig.tari = 0;
            }
            rfidGlobalData.AddAntennaRfConfig(antennaPort, antennaRFConfig);

            oSingulationControl = new Antennas.SingulationControl();
            // Read, change, write per port, so singulation fields not set here keep their stored
            // values.
            rfidGlobalData.getSingulationControl(antennaPort, oSingulationControl);
            oSingulationControl.setSession(SESSION.GetSession(a_nSession));
            oSingulationControl.setTagPopulation((short) a_nTagPopulation);
            oSingulationControl.Action.setInventoryState(INVENTORY_STATE.GetInventoryState(a_nTagTransitTime));
            rfidGlobalData.setSingulationControl(antennaPort, oSingulationControl);
        }
    }

    /**
     * Checks run in order and stop at the first failure, so the result reflects only the first bad
     * field.
     */
    public RFIDResults validateAntennaRfConfig(short antennaID,
                                               ANTENNA_RF_CONFIG antennaConfig) {

        RFIDResults result = RFIDResults.RFID_API_SUCCESS;
        result = IsValidAntenna(antennaID);
        // Refreshes readerCapabilities before the range checks, even when the antenna ID was
        // already rejected.
        PopulateReaderCapabilities();
        // Receive sensitivity and transmit power indexes are 0-based into their capability arrays:
        // with 4 values, 0 to 3 pass.
        if (result == RFIDResults.RFID_API_SUCCESS) {
            // receive sensitivity
            if ((antennaConfig.receiveSensitivityIndex < 0) ||
                    (antennaConfig.receiveSensitivityIndex >= this.rfidGlobalData.readerCapabilities.getReceiveSensitivityValues().length)) {
                result = RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;
            }
        }

        if (result == RFIDResults.RFID_API_SUCCESS) {

            // transmit power
            if ((antennaConfig.transmitPowerIndex < 0) ||
                    (antennaConfig.transmitPowerIndex >= this.rfidGlobalData.readerCapabilities.getTransmitPowerLevelValues().length)) {
                result = RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;
            }
        }

        if (result == RFIDResults.RFID_API_SUCCESS) {

            // transmit frequency
            if (this.rfidGlobalData.readerCapabilities.isHoppingEnabled()) {
                result = RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;
                for (int hopIndex = 0; hopIndex < this.rfidGlobalData.readerCapabilities.FrequencyHopInfo.Length(); hopIndex++) {
                    if (((antennaConfig.transmitFrequencyIndex)) == ((FrequencyHopTable) this.rfidGlobalData.readerCapabilities.FrequencyHopInfo.m_FrepuencyHopTables.get(hopIndex)).getHopTableID()) {
                        result = RFIDResults.RFID_API_SUCCESS;
                        break;
                    }
                }
            } else// fixed frequency reader
            {
                // Fixed frequencies are 1-based: with 4 fixed frequencies, 1 to 4 pass and 0
                // fails.
                if ((antennaConfig.transmitFrequencyIndex < 1) ||
                        (antennaConfig.transmitFrequencyIndex > this.rfidGlobalData.readerCapabilities.getFixedFreqValues().length)) {
                    result = RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;
                }
            }
        }
        if (result == RFIDResults.RFID_API_SUCCESS) {
            // RF modeIndex
            if (antennaConfig.rfModeTableIndex >= this.rfidGlobalData.readerCapabilities.RFModes.getRFModeTableInfo(0).length()) {
                result = RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;
            }
        }

        if (result == RFIDResults.RFID_API_SUCCESS) {

            // RF TARI
            RFModeTable rFModeTable = (RFModeTable) this.rfidGlobalData.readerCapabilities.RFModes.m_RFModeTables.get((0));
            RFModeTableEntry rFModeTableEntry = null;
            rFModeTableEntry = rFModeTable.getRFModeTableEntryInfo((int) antennaConfig.rfModeTableIndex);

            // A tari of 0 always passes. A mode with equal min and max accepts only that exact
            // tari, else PARAM_ERROR; other modes accept min to max inclusive, else
            // PARAM_OUT_OF_RANGE. Example: min 12500 and max 25000 accept 18800 but reject 6250.
            if (rFModeTableEntry.minTariValue == rFModeTableEntry.maxTariValue &&
                    antennaConfig.tari != 0 && rFModeTableEntry.minTariValue != antennaConfig.tari) {
                result = RFIDResults.RFID_API_PARAM_ERROR;
            } else if (antennaConfig.tari != 0 &&
                    (antennaConfig.tari < rFModeTableEntry.minTariValue
                            || antennaConfig.tari > rFModeTableEntry.maxTariValue)) {
                {
                    result = RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;
                }
            }
        }

        return result;
    }

    private int BitMaskArrayToUInt32(BitSet bit_mask) {

        // Copies the mask's little-endian bytes into four slots and returns the last non-zero one
        // as a sign-extended int, not the bytes combined. Example: bits 0 and 9 give bytes 01 02,
        // so the result is 2. A mask needing more than four bytes makes arraycopy throw, which
        // yields 0.
        int val_32 = 0;
        try {
            byte[] bval = new byte[4];
            System.arraycopy(bit_mask.toByteArray(), 0, bval, 0, bit_mask.toByteArray().length);
            val_32 = 0;
            for (int i = 0; i < 4; i++) {
                if (bval[i] != 0x00)
                    val_32 = bval[i];
            }
        } catch (Exception e) {
        }
        return val_32;
    }

    // Returns the last non-zero byte of the mask, or 0
    private short BitMaskArrayToUInt16(BitSet bit_mask) {
        // A mask longer than four bytes makes arraycopy throw, so the result is 0; a byte of 0x80
        // or above becomes a negative short.
        short val_32 = 0;
        try {
            byte[] bval = new byte[4];
            System.arraycopy(bit_mask.toByteArray(), 0, bval, 0, bit_mask.toByteArray().length);
            val_32 = 0;
            for (int i = 0; i < 4; i++) {
                if (bval[i] != 0x00)
                    val_32 = (short) bval[i];
            }
        } catch (Exception e) {
        }
        return val_32;
    }

    /**
     * Blocks until the shared queue yields an event and returns its code. -1 means a type with no
     * code, including INVENTORY_SMART_RESUME_EVENT after its side effect; 255 means no queue or an
     * exception, such as an interrupt while waiting.
     */
    public int WaitForEventNotification() {
        int event = 255;
        try {
            if (eventsQueue != null) {
                // take() removes the event, so each event reaches only one waiting caller, even
                // across instances.
                NGEEvents nge_event = NGEAdapter.eventsQueue.take();
                synchronized (lockEvent) {
                    event = -1;
                    switch (nge_event.EventType) {
                        case TAG_READ_EVENT:
                            event = 1;
                            break;

                        case BUFFER_FULL_WARNING_EVENT:
                            event = 2;
                            break;

                        case BUFFER_FULL_EVENT:
                            event = 9;
                            break;

                        case INVENTORY_START_EVENT:
                            event = 4;
                            break;
                        case ANTENNA_EVENT:
                            event = 3;
                            break;

                        case INVENTORY_SMART_RESUME_EVENT:
                            // A handheld start trigger resumes inventory through
                            // performInvByHHTrigger; this case still returns -1.
                            if (rfidGlobalData.getTriggerInfo().StartTrigger.getTriggerType() == START_TRIGGER_TYPE.START_TRIGGER_TYPE_HANDHELD) {
                                performInvByHHTrigger();
                            } else {
                                Thread t = new Thread(new Runnable() {
                                    public void run() {
                                    }

                                });
                                t.start();
                            }
                            break;

                        case INVENTORY_STOP_EVENT:
                            event = 5;
                            break;

                        case ACCESS_START_EVENT:
                            event = 6;
                            break;

                        case ACCESS_STOP_EVENT:
                            event = 7;
                            break;

                        case DISCONNECTION_EVENT:
                            LOGGER.log(Level.INFO, "Wait for event notification: Disconnection Event");
                            event = 8;
                            break;

                        case BATTERY_EVENT:
                            event = 18;
                            break;

                        case TEMPERATURE_ALARM_EVENT:
                            event = 14;
                            break;

                        case DEBUG_INFO_EVENT:
                            event = 13;
                            break;

                        case HANDHELD_TRIGGER_EVENT:
                            // Besides returning 12, records the trigger state and source in
                            // HHeventData and HHeventType.
                            if (nge_event.statusEvents.StatusEventData.handheldTriggerEventData.getHandheldEvent() == HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_PRESSED)
                                HHeventData = 1;
                            else
                                HHeventData = 0;
                            if (nge_event.statusEvents.StatusEventData.handheldTriggerEventData.m_eHandheldTriggerType == HANDHELD_TRIGGER_TYPE.HANDHELD_TRIGGER_RFID)
                                HHeventType = 0;
                            else if (nge_event.statusEvents.StatusEventData.handheldTriggerEventData.m_eHandheldTriggerType == HANDHELD_TRIGGER_TYPE.HANDHELD_TRIGGER_SCAN)
                                HHeventType = 1;
                            else if (nge_event.statusEvents.StatusEventData.handheldTriggerEventData.m_eHandheldTriggerType == HANDHELD_TRIGGER_TYPE.HANDHELD_TRIGGER_DUAL)
                                HHeventType = 2;
                            event = 12;
                            break;

                        case RF_SURVEY_START_EVENT:
                            event = 17;
                            break;

                        case RF_SURVEY_DATA_READ_EVENT:
                            event = 19;
                            break;

                        case FIRMWARE_UPDATE_EVENT:
                            event = 23;
                            break;

                        case READER_EXCEPTION_EVENT:
                            event = 11;
                            break;

                        case GPI_EVENT:
                            event = 0;
                            break;

                        case NXP_EAS_ALARM_EVENT:
                            event = 10;
                            break;

                        case STATUS_EVENT:
                            event = 16;
                            break;

                        case OPERATION_END_SUMMARY_EVENT:
                            event = 15;
                            break;

                        default:
                            LOGGER.log(Level.INFO, "Invalid Event");
                            break;
                    }
                }
            } else
                event = 255;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "error in Wait for event notifcation call: " + e.toString());
            event = 255;
        }
        return event;
    }

    /**
     * Update place holder for Antenna and Olio mappings
     */
    public int setAntennaAndOlioMap(int noOfAntennas) {
        // Three antennas give the two ports 1 and 4, not three entries; counts outside 1 to 4
        // leave AntennaOlioMap unchanged and return 0.
        int ant_olio_map_count = 0;
        switch (noOfAntennas) {
            case 1:
                rfidGlobalData.AntennaOlioMap = new short[1];
                rfidGlobalData.AntennaOlioMap[0] = 1;
                ant_olio_map_count = 1;
                break;
            case 2:
                rfidGlobalData.AntennaOlioMap = new short[2];
                rfidGlobalData.AntennaOlioMap[0] = 1;
                rfidGlobalData.AntennaOlioMap[1] = 2;
                ant_olio_map_count = 2;
                break;
            case 3:
                rfidGlobalData.AntennaOlioMap = new short[2];
                rfidGlobalData.AntennaOlioMap[0] = 1;
                rfidGlobalData.AntennaOlioMap[1] = 4;
                ant_olio_map_count = 2;
                break;
            case 4:
                rfidGlobalData.AntennaOlioMap = new short[4];
                rfidGlobalData.AntennaOlioMap[0] = 1;
                rfidGlobalData.AntennaOlioMap[1] = 2;
                rfidGlobalData.AntennaOlioMap[2] = 3;
                rfidGlobalData.AntennaOlioMap[3] = 4;
                ant_olio_map_count = 4;
                break;
        }
        return ant_olio_map_count;
    }
}
