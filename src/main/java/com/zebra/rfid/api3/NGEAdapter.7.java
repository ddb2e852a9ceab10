/*
 * Translates the RFID settings held in rfidGlobalData into binary parameter records and writes
 * each one to the reader through ngeApi.NGE_setParam. These settings cover the antenna RF
 * configuration and the start, stop and report triggers. The antenna methods build an OLIO_s
 * record whose parameter id is BIN_PARAM_OLIO_PARAM_MIN plus the antenna's AntennaOlioMap entry.
 * The trigger methods build GpioStart, PER_RADIO_STOP_s and ReportFilterLastReport records,
 * packing GPI choices into BitSet masks. Each method returns an RFIDResults code, and most write
 * failures are caught inside it. Every instance method reads ngeApi and rfidGlobalData, so both
 * must be non-null before any call.
 */
package com.zebra.rfid.api3;

import com.zebra.rfid.api3.eventHandling.EventListener;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public class NGEAdapter implements EventListener {
    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("NGEAdapter");
    private NGEApi ngeApi;
    private READER_TYPE readerType;

    /**
     * When true and no periodic report trigger is set, UpdateReportTrigger enables the last-report
     * filter with a fixed 10000 duration instead of disabling it.
     */
    boolean uniqueTagReport;

    /**
     * Shared state for every method. The antenna methods call GetAntennaRfConfig and then read its
     * rfidGlobalDataAntennaRFConfig field, not the local rfConfig they pass in.
     */
    public RfidGlobalData rfidGlobalData;

    /**
     * Writes one antenna's OLIO record. If GetAntennaRfConfig succeeds, the stop condition comes
     * from the antenna stop trigger and is adjusted in order: seconds become milliseconds, loop 1
     * forces one attempt, AB flip rounds odd attempts up, and an N-attempts-with-timeout radio
     * trigger replaces the value. Otherwise fixed defaults are written. The GetAntennaRfConfig
     * result is returned, so a failed lookup is reported even though the defaults were written.
     */
    private RFIDResults UpdateAntennaConfig(short antennaID, short searchFlag, INVENTORY_STATE invState, int saBitMask, long sbBitMask, int loop) {
        RFIDResults rfidResults = RFIDResults.RFID_API_SUCCESS;
        Boolean ifExists = false;
        ANTENNA_RF_CONFIG rfConfig = new ANTENNA_RF_CONFIG();
        rfidResults = rfidGlobalData.GetAntennaRfConfig(antennaID, rfConfig);

        if (rfidResults == RFIDResults.RFID_API_SUCCESS) {
            ifExists = true;
        }

        // Read before the ifExists check, so these come from the global config even when the
        // lookup failed; only the success branch uses them.
        int stopTrigVal = rfidGlobalData.rfidGlobalDataAntennaRFConfig.antennaStopTrigger.stopTriggerValue;
        ANTENNA_STOP_TRIGGER_TYPE stopTrigType = rfidGlobalData.rfidGlobalDataAntennaRFConfig.antennaStopTrigger.stopTriggerType;
        if (ifExists) {
            if (stopTrigType == ANTENNA_STOP_TRIGGER_TYPE.ANTENNA_STOP_TRIGGER_TYPE_DURATION_SECS) {
                stopTrigType = ANTENNA_STOP_TRIGGER_TYPE.ANTENNA_STOP_TRIGGER_TYPE_DURATION_MILLISECS;
                // Example: a 3-second duration becomes type DURATION_MILLISECS with value 3000.
                stopTrigVal *= 1000;
            }

            if (loop == 1) {
                stopTrigType = ANTENNA_STOP_TRIGGER_TYPE.ANTENNA_STOP_TRIGGER_TYPE_N_ATTEMPTS;
                // Runs after the seconds conversion, so any converted duration is discarded in
                // favour of a single attempt.
                stopTrigVal = (short) 1;
            }

            // AB flip needs an even number of attempts
            if (invState == INVENTORY_STATE.INVENTORY_STATE_AB_FLIP) {
                if (stopTrigType == ANTENNA_STOP_TRIGGER_TYPE.ANTENNA_STOP_TRIGGER_TYPE_N_ATTEMPTS) {
                    // Example: 3 attempts become 4, and 4 stays 4. The override below runs after
                    // this step, so an odd N taken from NumAttempts is not rounded.
                    if (stopTrigVal % 2 != 0) {
                        stopTrigVal += 1;
                        stopTrigVal = (short) stopTrigVal;
                    }
                }
            }

            STOP_TRIGGER_TYPE stopTriggerType = rfidGlobalData.getTriggerInfo().StopTrigger.getTriggerType();
            if (stopTriggerType == STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_N_ATTEMPTS_WITH_TIMEOUT) {
                // Only the value is replaced; stopTrigType keeps whatever the steps above chose.
                stopTrigVal = (int) rfidGlobalData.getTriggerInfo().StopTrigger.NumAttempts.getN();
            }

            try {
                // AntennaOlioMap is indexed from 0 while antenna IDs start at 1, so antennaID 1
                // reads entry 0. An antennaID of 0 throws here; the catch below swallows it and
                // nothing is written.
                short antennaOlio = (short) this.rfidGlobalData.AntennaOlioMap[antennaID - 1];

                int transmitPowerIndex = rfidGlobalData.rfidGlobalDataAntennaRFConfig.transmitPowerIndex; // Transmit power index set by application
                // The application stores an index, and the value written is the entry at that
                // index in the reader's transmit power table.
                int transmitPower = rfidGlobalData.readerCapabilities.getTransmitPowerLevelValues()[transmitPowerIndex];

                OLIO_s olio = new OLIO_s();
                // Example: OLIO slot 2 gives parameter id BIN_PARAM_OLIO_PARAM_MIN + 2, narrowed
                // to short.
                int offset = Params.BIN_PARAM_OLIO_PARAM_MIN + antennaOlio;
                short paramOlio = (short) offset;

                olio.enabled = 1;
                olio.virtTxAnt = antennaID;
                olio.virtRxAnt = antennaID;
                olio.stopCondType = stopTrigType.getValue();
                // The short cast wraps values above 32767. For example, a 40-second duration
                // converted to 40000 ms does not fit.
                olio.stopCondValue = (short) stopTrigVal;
                olio.txPwr = (short) transmitPower;
                olio.selectOpsBitMask = saBitMask;
                olio.invParamIdx = (short) searchFlag;
                olio.accessOpsBitMask = sbBitMask;
                // The RF mode table index from the antenna config is passed through getLPIndex
                // before it is stored.
                olio.LPIdx = getLPIndex((int) rfidGlobalData.rfidGlobalDataAntennaRFConfig.rfModeTableIndex);
                ngeApi.NGE_setParam((short) paramOlio, olio);

            } catch (Exception e) {
            }
        } else {
            // No antenna configuration: fall back to default OLIO values
            try {
                short antennaOlio = (short) this.rfidGlobalData.AntennaOlioMap[antennaID - 1];
                OLIO_s olio = new OLIO_s();
                int offset = Params.BIN_PARAM_OLIO_PARAM_MIN + antennaOlio;
                short paramOlio = (short) offset;
                olio.enabled = 1;
                // Unlike the configured branch, this default branch puts the OLIO slot, not
                // antennaID, into the virtual Tx and Rx antenna fields.
                olio.virtTxAnt = (short) antennaOlio;
                olio.virtRxAnt = (short) antennaOlio;
                olio.stopCondType = 2;
                olio.stopCondValue = 100;
                olio.txPwr = 270;
                olio.selectOpsBitMask = saBitMask;
                olio.invParamIdx = searchFlag;
                olio.accessOpsBitMask = sbBitMask;
                olio.LPIdx = 908;
                ngeApi.NGE_setParam((short) paramOlio, olio);
            } catch (Exception e) {
            }
        }

        return rfidResults;
    }

    /**
     * Builds the OLIO record used for access operations. Both branches write stop type 1, stop
     * value 1 and LPIdx 202. They differ only in txPwr: the configured power table entry, or a
     * fixed 270. Here the array lookups are outside the try, so a bad antennaID or power index
     * throws to the caller.
     */
    private RFIDResults UpdateAntennaConfigForAccessEvents(short antennaID, short searchFlag, int saBitMask, long sbBitMask) {

        RFIDResults rfidResults = RFIDResults.RFID_API_SUCCESS;
        Boolean ifExists = false;
        ANTENNA_RF_CONFIG rfConfig = new ANTENNA_RF_CONFIG();
        rfidResults = rfidGlobalData.GetAntennaRfConfig(antennaID, rfConfig);

        ANTENNA_RF_CONFIG rfidGlobalDataAntennaRFConfig = rfidGlobalData.rfidGlobalDataAntennaRFConfig;

        if (rfidResults == RFIDResults.RFID_API_SUCCESS) {
            ifExists = true;
        }

        if (ifExists) {
            int stopTrigVal = rfidGlobalDataAntennaRFConfig.antennaStopTrigger.stopTriggerValue;
            ANTENNA_STOP_TRIGGER_TYPE stopTrigType = rfidGlobalDataAntennaRFConfig.antennaStopTrigger.stopTriggerType;

            OLIO_s olio = new OLIO_s();
            short antennaOlio = (short) this.rfidGlobalData.AntennaOlioMap[antennaID - 1];
            int transmitPowerIndex = rfidGlobalDataAntennaRFConfig.transmitPowerIndex; // Transmit power index set by application
            int transmitPower = rfidGlobalData.readerCapabilities.getTransmitPowerLevelValues()[transmitPowerIndex];

            int offset = Params.BIN_PARAM_OLIO_PARAM_MIN + antennaOlio;
            short paramOlio = (short) offset;
            olio.enabled = 1;
            olio.virtTxAnt = antennaID;
            olio.virtRxAnt = antennaID;
            olio.stopCondType = 1;
            olio.stopCondValue = 1;
            olio.txPwr = (short) transmitPower;
            olio.selectOpsBitMask = saBitMask;
            olio.invParamIdx = (short) searchFlag;
            olio.accessOpsBitMask = sbBitMask;
            olio.LPIdx = 202;
            try {
                this.ngeApi.NGE_setParam((short) paramOlio, olio);
            } catch (Exception e) {
            }
        } else {
            OLIO_s olio = new OLIO_s();
            short antennaOlio = (short) this.rfidGlobalData.AntennaOlioMap[antennaID - 1];
            int offset = Params.BIN_PARAM_OLIO_PARAM_MIN + antennaOlio;
            short paramOlio = (short) offset;
            olio.enabled = 1;
            olio.virtTxAnt = antennaID;
            olio.virtRxAnt = antennaID;
            olio.stopCondType = 1;
            olio.stopCondValue = 1;
            olio.txPwr = 270;
            olio.selectOpsBitMask = saBitMask;
            olio.invParamIdx = (short) searchFlag;
            olio.accessOpsBitMask = sbBitMask;
            olio.LPIdx = 202;
            try {
                ngeApi.NGE_setParam((short) paramOlio, olio);
            } catch (Exception e) {
            }

        }
        return rfidResults;
    }


    /**
     * Clears ngeApi.IsGpiStart and sets it again only when a GPI or handheld start is accepted.
     * Trigger values 0 and 1 give an all-zero mask. Value 2 (GPI) and value 3 (handheld) need
     * their port enabled, else RFID_GPIO_PORT_DISABLED is returned. The GpioStart record is
     * written in every case, so a null type or a disabled port writes the zeroed record.
     */
    private RFIDResults UpdateRadioStartTrigger(StartTrigger startTrigger) {
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        ngeApi.IsGpiStart = false;
        GpioStart nge_pgs = new GpioStart();
        if (startTrigger.getTriggerType() != null) {
            int triggerType = startTrigger.getTriggerType().getValue();
            if (triggerType == 0 || triggerType == 1) {
                nge_pgs.GpioBitMask = 0;
                nge_pgs.Gpio1HoldTime = 0;
                nge_pgs.Gpio2HoldTime = 0;
            } else if (triggerType == 2) {
                // Start trigger by GPI
                BitSet bitSetGenStartGpi = new BitSet(8);
                GPI gpiPort = null;
                for (GPI p : rfidGlobalData.getGpiPorts()) {
                    if (p.getIndex() == startTrigger.GPI[0].getPortNumber()) {
                        gpiPort = p;
                        break;
                    }
                }
                if (gpiPort != null && gpiPort.getIsEnabled()) {
                    // Bit (port + 3) selects the port, bit (port - 1) holds the event level
                    bitSetGenStartGpi.set(startTrigger.GPI[0].getPortNumber() + 3, true);
                    if (startTrigger.GPI[0].isGPIEvent()) {
                        bitSetGenStartGpi.set((startTrigger.GPI[0].getPortNumber() - 1), true);
                    } else {
                        bitSetGenStartGpi.set((startTrigger.GPI[0].getPortNumber() - 1), false);
                    }

                    // BitSet.toByteArray puts bits 0-7 in byte 0. Only byte 0 is copied, so a port
                    // above 4 would put its select bit in a byte that is dropped. For ports 1 to 4
                    // the select bit keeps the array non-empty.
                    byte[] bytesStartGpi = ((BitSet) bitSetGenStartGpi.clone()).toByteArray();
                    nge_pgs = new GpioStart();
                    if(startTrigger.GPI[0].getPortNumber() == 1) {
                        nge_pgs.GpioBitMask = bytesStartGpi[0];
                        nge_pgs.Gpio1HoldTime = 0;
                        nge_pgs.Gpio2HoldTime = 0;
                    } else {
                        nge_pgs.GpioBitMask = bytesStartGpi[0];
                        nge_pgs.Gpio1HoldTime = 0;
                        nge_pgs.Gpio2HoldTime = 0;
                    }
                    ngeApi.IsGpiStart = true;
                } else {
                    results = RFIDResults.RFID_GPIO_PORT_DISABLED;
                }
            } else if (triggerType == 3) {
                // Start trigger by handheld trigger, mapped to GPI port 1
                BitSet bitSetGenStartTrig = new BitSet(8);

                GPI triggerPort = null;
                for (GPI p : rfidGlobalData.getGpiPorts()) {
                    if (p.getIndex() == 1) {
                        triggerPort = p;
                        break;
                    }
                }

                if (triggerPort != null && triggerPort.getIsEnabled()) {
                    // The handheld trigger uses the port 1 layout: bit 4 selects the port and bit
                    // 0 means pressed. Pressed gives 0x10 | 0x01 = 0x11, and released gives 0x10.
                    bitSetGenStartTrig.set(4, true);
                    if (startTrigger.Handheld.getHandheldTriggerEvent() == HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_PRESSED) {
                        bitSetGenStartTrig.set(0, true);
                    } else {
                        bitSetGenStartTrig.set(0, false);
                    }

                    byte[] bytesStartTrig = toByteArray((BitSet) bitSetGenStartTrig.clone());
                    nge_pgs = new GpioStart();
                    nge_pgs.GpioBitMask = bytesStartTrig[0];
                    nge_pgs.Gpio1HoldTime = 0;
                    nge_pgs.Gpio2HoldTime = 0;
                    nge_pgs.GpioBitMask = bytesStartTrig[0];
                    nge_pgs.Gpio1HoldTime = 0;
                    nge_pgs.Gpio2HoldTime = 0;
                    ngeApi.IsGpiStart = true;
                } else {
                    results = RFIDResults.RFID_GPIO_PORT_DISABLED;
                }
            }
        }
        try {
            // Runs even when results already holds RFID_GPIO_PORT_DISABLED. An
            // OperationFailureException is logged, other exceptions are ignored, and neither
            // changes the returned code.
            ngeApi.NGE_setParam((short) -12285, nge_pgs);
        } catch (OperationFailureException ofe) {
            LOGGER.log(Level.WARNING, "Failed to start trigger condition." + "Error: " + ofe.getResults().toString());
        } catch (Exception e) {
        }
        return results;
    }

    /**
     * Maps the stop trigger ordinal into one PER_RADIO_STOP_s record, which holds time, olioLoops,
     * tagCount and GPIO mask fields, and always writes it with parameter id 5. An unknown ordinal
     * or a null type writes an all-zero record. Only a disabled GPI or handheld port changes the
     * returned code.
     */
    private RFIDResults UpdateRadioStopTrigger(StopTrigger stopTrigger) {
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        long st_mSec = 0;
        byte[] bytesGpiStop = new byte[1];
        PER_RADIO_STOP_s per_radio_stop=new PER_RADIO_STOP_s();
        BitSet bitSetGenStopGpi = new BitSet(8);
        if (stopTrigger.getTriggerType() != null){
            int ordinal = stopTrigger.getTriggerType().ordinal;
            if (ordinal == 0) {
                per_radio_stop.time = 0; per_radio_stop.olioLoops = 0; per_radio_stop.tagCount = 0;per_radio_stop.gpioBitMask = 0x00; per_radio_stop.gpio1HoldTime=0; per_radio_stop.gpio2HoldTime=0;
            } else if (ordinal == 1) {
                // Stop trigger by duration
                if (stopTrigger.getDurationMilliSeconds() == 0) {
                    // A zero duration becomes 1 ms, so a duration trigger is never written with
                    // the zero time that the no-stop cases use.
                    st_mSec = 1;
                } else {
                    st_mSec = stopTrigger.getDurationMilliSeconds();
                }
                per_radio_stop.time = st_mSec; per_radio_stop.olioLoops = 0; per_radio_stop.tagCount = 0;per_radio_stop.gpioBitMask = 0x00; per_radio_stop.gpio1HoldTime=0; per_radio_stop.gpio2HoldTime=0;
            } else if (ordinal == 2) {
                // Stop trigger by GPI
                bitSetGenStopGpi = new BitSet(8);
                GPI gpiPortStop=null;
                for(GPI p : rfidGlobalData.getGpiPorts()) {
                    if(p.getIndex() == stopTrigger.GPI[0].getPortNumber()) {
                        gpiPortStop=p;
                        break;
                    }
                }
                if(gpiPortStop != null && gpiPortStop.getIsEnabled()){
                    // Bit (port + 3) selects the port, bit (port - 1) holds the event level
                    bitSetGenStopGpi.set(stopTrigger.GPI[0].getPortNumber() + 3, true);
                    if (stopTrigger.GPI[0].isGPIEvent()) {
                        bitSetGenStopGpi.set((stopTrigger.GPI[0].getPortNumber() - 1), true);
                    } else {
                        bitSetGenStopGpi.set((stopTrigger.GPI[0].getPortNumber() - 1), false);
                    }
                    // Same layout as the GPI start trigger. Example: port 3 with event false sets
                    // only bit 6, giving 0x40.
                    bytesGpiStop = ((BitSet) bitSetGenStopGpi.clone()).toByteArray();
                } else {
                    results= RFIDResults.RFID_GPIO_PORT_DISABLED;
                    LOGGER.log(Level.WARNING, "GPIO Port " + stopTrigger.GPI[0].isGPIEvent() + " is disabled."+ "Error: " + results.toString());
                }
                // The timeout is applied even when the port is disabled. In that case gpioBitMask
                // stays the 0 from the initial one-byte array.
                st_mSec = stopTrigger.GPI[0].getTimeout();
                per_radio_stop.time = st_mSec; per_radio_stop.olioLoops = 0; per_radio_stop.tagCount = 0;per_radio_stop.gpioBitMask = bytesGpiStop[0]; per_radio_stop.gpio1HoldTime=0; per_radio_stop.gpio2HoldTime=0;
            } else if (ordinal == 3) {
                // Stop trigger by tag observation
                st_mSec = stopTrigger.TagObservation.getTimeout();
                // The record stops after N tags are observed or after the timeout, whichever the
                // reader meets first.
                per_radio_stop.time = st_mSec; per_radio_stop.olioLoops = 0; per_radio_stop.tagCount = stopTrigger.TagObservation.getN();per_radio_stop.gpioBitMask = 0x00; per_radio_stop.gpio1HoldTime=0; per_radio_stop.gpio2HoldTime=0;
            } else if (ordinal == 4) {
                // Stop trigger by number of attempts
                st_mSec = stopTrigger.NumAttempts.getTimeout();
                // The attempt count itself is not in this record. For this trigger type,
                // UpdateAntennaConfig copies NumAttempts N into each OLIO stop value, and
                // olioLoops 1 is set here.
                per_radio_stop.time = st_mSec; per_radio_stop.olioLoops = 1; per_radio_stop.tagCount = 0;per_radio_stop.gpioBitMask = 0x00; per_radio_stop.gpio1HoldTime=0; per_radio_stop.gpio2HoldTime=0;
            } else if (ordinal == 5) {
                // Stop trigger by handheld trigger, mapped to GPI port 1
                bitSetGenStopGpi = new BitSet(8);
                GPI gpiPortStop1=null;
                for(GPI p : rfidGlobalData.getGpiPorts()) {
                    if(p.getIndex() == 1) {
                        gpiPortStop1=p;
                        break;
                    }
                }
                if(gpiPortStop1 != null && gpiPortStop1.getIsEnabled()){
                    bitSetGenStopGpi.set(4, true);
                    if (stopTrigger.Handheld.getHandheldTriggerEvent() == HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_PRESSED) {
                        bitSetGenStopGpi.set(0, true);
                    } else {
                        bitSetGenStopGpi.set(0, false);
                    }
                    bytesGpiStop = toByteArray((BitSet) bitSetGenStopGpi.clone());


                    GpioStart nge_pgs = new GpioStart();
                    // Before the per-radio record is built, a separate GpioStart with mask 2 is
                    // written under parameter id 4331. Failures are only printed.
                    nge_pgs.GpioBitMask = 2;
                    try{
                        ngeApi.NGE_setParam((short) 4331, nge_pgs);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                } else {
                    results= RFIDResults.RFID_GPIO_PORT_DISABLED;
                    LOGGER.log(Level.WARNING, "GPIO Port false is disabled."+ "Error: " + results.toString());
                }
                st_mSec = stopTrigger.Handheld.getHandheldTriggerTimeout();
                // Example: pressed gives a gpioBitMask of 0x11, and released gives 0x10. A
                // disabled port leaves the mask at 0 but keeps the handheld timeout.
                per_radio_stop.time = st_mSec; per_radio_stop.olioLoops = 0; per_radio_stop.tagCount = 0;per_radio_stop.gpioBitMask = bytesGpiStop[0]; per_radio_stop.gpio1HoldTime=0; per_radio_stop.gpio2HoldTime=0;
            } else {
                per_radio_stop.time = 0; per_radio_stop.olioLoops = 0; per_radio_stop.tagCount = 0;per_radio_stop.gpioBitMask = 0x00; per_radio_stop.gpio1HoldTime=0; per_radio_stop.gpio2HoldTime=0;
            }
        } else {
            per_radio_stop.time = 0; per_radio_stop.olioLoops = 0; per_radio_stop.tagCount = 0;per_radio_stop.gpioBitMask = 0x00; per_radio_stop.gpio1HoldTime=0; per_radio_stop.gpio2HoldTime=0;
        }

        try {
            ngeApi.NGE_setParam((short) 5, per_radio_stop);
        } catch (OperationFailureException ofe) {
            LOGGER.log(Level.WARNING, "Failed to stop condition." + "Error: " + ofe.getResults().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * A null reportTriggers writes nothing and returns success. A positive periodic value enables
     * the filter with that duration. Otherwise uniqueTagReport enables it with 10000, and failing
     * both the filter is written disabled. An OperationFailureException leaves the result at
     * success; any other exception gives RFID_API_PARAM_OUT_OF_RANGE.
     */
    private RFIDResults UpdateReportTrigger(ReportTriggers reportTriggers){
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        ReportFilterLastReport report = null;
        if(reportTriggers != null){
            if(reportTriggers.getPeriodicReportTrigger()>0){
                report=new ReportFilterLastReport();
                report.Duration =reportTriggers.getPeriodicReportTrigger();
                report.Enable = 1;
                report.GlobalOrPerOlio =0;
                try {
                    ngeApi.NGE_setParam((short)4351, report);
                } catch (OperationFailureException ofe) {
                }  catch (Exception e) {
                    results = RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;
                }
            }else if(uniqueTagReport){
                report=new ReportFilterLastReport();
                report.Duration =10000;
                report.Enable = (byte)1;
                report.GlobalOrPerOlio =0;
                try {
                    ngeApi.NGE_setParam((short)4351, report);
                } catch (OperationFailureException ofe) {
                } catch (Exception e) {
                    results = RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;
                }
            }else{
                report=new ReportFilterLastReport();
                report.Duration =reportTriggers.getPeriodicReportTrigger();
                report.Enable = 0;
                report.GlobalOrPerOlio =0;
                try {
                    ngeApi.NGE_setParam((short)4351, report);
                } catch (OperationFailureException ofe) {
                } catch (Exception e) {
                    results = RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;
                }
            }
        }
        return results;
    }

    /**
     * Returns at the first failing check. RE readers reject a tag report trigger above 1 and a
     * handheld start. GPI start and stop ports must lie in 1..getNumGPIPorts(). Example: with 2
     * GPI ports, port 3 or port 0 gives RFID_API_PARAM_OUT_OF_RANGE. The start checks form one
     * else-if chain, so an RE reader with a handheld start returns before any port check.
     */
    private RFIDResults ValidateTriggers(TriggerInfo triggerInfo)
    {
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        if (triggerInfo.getTagReportTrigger() > 1 && readerType == READER_TYPE.RE)
        {
            results = RFIDResults.RFID_CAP_NOT_SUPPORTED;
            return results;
        }
        else if (triggerInfo.StartTrigger.getTriggerType() == START_TRIGGER_TYPE.START_TRIGGER_TYPE_HANDHELD && readerType == READER_TYPE.RE)
        {
            results = RFIDResults.RFID_CAP_NOT_SUPPORTED;
            return results;
        }
        else if (triggerInfo.StartTrigger.getTriggerType() == START_TRIGGER_TYPE.START_TRIGGER_TYPE_GPI)
        {
            int portNumber = triggerInfo.StartTrigger.GPI[0].getPortNumber();
            if (portNumber <= 0 || portNumber > rfidGlobalData.readerCapabilities.getNumGPIPorts())
            {
                results = RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;
                return results;
            }
        }
        if (triggerInfo.StopTrigger.getTriggerType() == STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_GPI_WITH_TIMEOUT)
        {
            int portNumber = triggerInfo.StopTrigger.GPI[0].getPortNumber();
            if (portNumber <= 0 || portNumber > rfidGlobalData.readerCapabilities.getNumGPIPorts())
            {
                results = RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;
                return results;
            }
        }
        return results;
    }

    /**
     * Valid when the dwell time is at most half the cycle. The nanosecond conversion cancels in
     * the ratio. Examples: 200/500 = 0.4 is valid, 300/500 = 0.6 is not, and exactly 0.5 is valid.
     * A zero cycle with positive dwell gives Infinity and is invalid, while 0/0 gives NaN, which
     * fails the comparison and so counts as valid.
     */
    public static boolean checkDutyCycleValid(long dwellTimeMSec, long dutyCycleMSec) {
        double dutyCyclePercent = (double) TimeUnit.NANOSECONDS.convert(dwellTimeMSec, TimeUnit.MILLISECONDS) /
                (double) TimeUnit.NANOSECONDS.convert(dutyCycleMSec, TimeUnit.MILLISECONDS);

        if(dutyCyclePercent > 0.5){
            return false;
        }else{
            return  true;
        }
    }
    /**
     * Boxes each byte in array order. An empty array gives an empty list.
     */
    private static List<Byte> convertBytesToList(final byte[] bytes) {
        ArrayList<Byte> bytesList = new ArrayList<Byte>();
        for (byte b : bytes) {
            bytesList.add(b);
        }
        return bytesList;
    }

    /**
     * Writes the per-radio stop record with every field 0 except olioLoops 1, under the same
     * parameter id 5 as UpdateRadioStopTrigger. Failures are only printed.
     */
    private void disablePerradio() {
        PER_RADIO_STOP_s rs = new PER_RADIO_STOP_s();
        rs.time = 0;
        rs.olioLoops = 1;
        rs.tagCount = 0;
        rs.gpioBitMask = 0;
        rs.gpio1HoldTime = 0;
        rs.gpio2HoldTime = 0;
        try {
            ngeApi.NGE_setParam((short) 5, rs);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private RFIDResults enablingRS16Packet(boolean enable){
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        try {
            PACKET_TYPE_ENABLE_s t = new PACKET_TYPE_ENABLE_s();
            if (enable)
                t.enable = 1;
            else
                t.enable = 0;

            // The response type 660 and the enable flag are written together as one
            // PACKET_TYPE_ENABLE_s record. Any failure is logged and returned as
            // RFID_API_PARAM_ERROR.
            t.packetRespType = 660;
            ngeApi.NGE_setParam((short) Params.BIN_PARAM_PACKET_TYPE_ENABLE, t);
        } catch(OperationFailureException ofe) {
            LOGGER.log(Level.WARNING, "Failed to enable RN16 (operation failure): " + ofe.getResults());
            results = RFIDResults.RFID_API_PARAM_ERROR;
        } catch(Exception e) {
            LOGGER.log(Level.WARNING, "Failed to enable RN16: " + e);
            results = RFIDResults.RFID_API_PARAM_ERROR;
        }
        return results;
    }

    /**
     * Turns 1-based channel numbers into bits and uses at most the first 15 entries. Example: {1,
     * 3, 4} sets bits 0, 2 and 3, giving 13. Channel 16 sets bit 15, which makes the short
     * negative. Channel 0 and channels 17 to 32 set no bit, because their shifted value has no low
     * 16 bits. tableID is not read.
     */
    private short encodeChanMask(int[] chanList, short tableID) {
        short chanMask = 0;
        int chanlen=0;

        if(chanList.length>15){
            chanlen =15;
        }else{
            chanlen = chanList.length;
        }

        for (int i = 0; i < chanlen; ++i) {
            chanMask |= 1 << (chanList[i] - 1); // Convert 1 based channel number to its corresponding bit
        }
        return chanMask;
    }

    /**
     * The masks keep a negative packed value from leaking sign bits into the fields, and the year
     * is printed without padding. Example: 0x00640305 formats as "05-03-100".
     */
    private String getFormattedDate(int date)
    {
        // Packed date: day in bits 0-7, month in bits 8-15, year in bits 16-31
        return String.format(Locale.US, "%02d-%02d-%d", date & 0xFF, date >> 8 & 0xFF, date >> 16 & 0xFFFF);
    }

}
