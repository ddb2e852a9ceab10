/*
 * Drives a firmware update of the attached device over its serial link from a parsed DAT file.
 * Start switches the host to 9600 baud, wakes the device, stops the packet-queuing worker,
 * registers this object with the packet queue and sends the flash-program command.
 * initiateFirmwareUpdate then clears the receive queue, negotiates a faster baud rate and streams
 * every record of the file, reading the device reply from queuingPackets after each write.
 * Progress, status messages and the final result all go out as firmware-update status events
 * through the events field, so callers learn the outcome only from those events.
 */
package com.zebra.rfid.api3;

import com.zebra.rfid.api3.common.FIRMWARE_UPDATE_EVENT_TYPE;
import com.zebra.rfid.api3.common.STATUS_EVENT_TYPE;
import com.zebra.rfid.api3.common.StatusEventData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

public class DatFileFwUpdate {

    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger(DatFileFwUpdate.class.toString());
    private final API3NgeService api3NgeService;
    QueuingPackets queuingPackets;
    /**
     * Created fresh for each instance; every status event from the update is sent through it.
     */
    public com.zebra.rfid.api3.eventHandling.Events events ;
    /**
     * Read only when initiateFirmwareUpdate parses the file, so setFilename affects the next
     * parse.
     */
    public String Filename;
    NGEApi ngeApi;


    public DatFileFwUpdate(QueuingPackets queuingPackets, API3NgeService api3NgeService, String Filename, NGEApi ngeApi) {
        this.api3NgeService = api3NgeService;
        this.queuingPackets = queuingPackets;
        this.Filename = Filename;
        this.events = new com.zebra.rfid.api3.eventHandling.Events();
        this.ngeApi = ngeApi;
    }

    private void ClearBuffer(){
        api3NgeService.ClearQueue();
    }

    /**
     * Copies the fixed command words into a byte array and writes it with a 500 timeout. Returns
     * true only if the write reports NGE_API_STATUS_SUCCESS; no reply is read.
     */
    private boolean FlashProgram(){
        LOGGER.log(Level.INFO, "Sending FLASH PROGRAM"); // FLASH PROGRAM
        byte[] FlashCommand;
        int[] FlashProgram_Cmd = {0x06, 0xEE, 0x04, 0x00, // Hdr, Length
                0x46, 0x44, 0xFE, 0x7E}; // Flashcode, Mag No-1, Mag No-2, Mod Type
        ArrayList<Byte> bList = new ArrayList<>();
        for (int i: FlashProgram_Cmd) bList.add((byte) i);
        FlashCommand = new byte[bList.size()];
        for (int i = 0; i < bList.size(); i++) {
            FlashCommand[i] = bList.get(i);
        }
        NGE_API_STATUS status = api3NgeService.serialWriteData(FlashCommand, FlashCommand.length, 500);
        LOGGER.log(Level.INFO, "Writing FlashCommand status -> " + status.toString());
        LOGGER.log(Level.INFO, "Sending FLASH PROGRAM: connection status: "+api3NgeService.isConnected());
        return status == NGE_API_STATUS.NGE_API_STATUS_SUCCESS;
    }

    /**
     * Turns off packet queuing and waits 2 seconds so the worker can stop before raw flash traffic
     * begins. An interrupt during the wait is swallowed, and the thread's interrupted flag stays
     * cleared.
     */
    private void StopFormatPacketWorker()
    {
        LOGGER.log(Level.INFO, "Stopping queuing packets thread");
        queuingPackets.setQueuing(false);
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Sends one command and returns the status byte that RSM_Response parses from the device
     * reply, matched by the command's flashOpcode. The write status is not checked, so a failed
     * write shows up only through the parsed status or an exception. Any exception is logged and
     * turned into 0x11, which UploadDatFile treats as fatal because it is above 0x0F.
     */
    private byte TransferCommand(RSM_Command rsmCommand)
    {
        byte[] Command = new byte[rsmCommand.TxPacket.length];
        try {


            for (int i = 0; i < rsmCommand.TxPacket.length; i++)
            {
                // TxPacket entries are narrowed to their low 8 bits.
                Command[i] = (byte) rsmCommand.TxPacket[i];
            }

            api3NgeService.serialWriteData(Command, Command.length, 200);
            List<Byte> bytes = queuingPackets.ReturnRSMPackets();
            return new RSM_Response(bytes, rsmCommand.flashOpcode).status;

        } catch (Exception e) {
            String s = new String(Command);
            LOGGER.log(Level.INFO, "command: %s".concat(s));
            LOGGER.log(Level.INFO, "<<< catch : "
                    + e.toString());
        }
        return 0x11;// CustomErrorCode;

    }

    /**
     * Logs the text at characters 24 to 42 of the record decoded as UTF-8, then announces
     * FWUpdate_START. The decoded record must be at least 43 characters long, or substring throws.
     */
    private void UpdateSofwareComponentInfo(RSM_Command command)
    {

        byte[] Command = new byte[command.TxPacket.length];
        for (int i = 0; i < command.TxPacket.length; i++)
        {
            Command[i] = (byte) command.TxPacket[i];
        }
        final int swCompStartIndex = 24;
        final int swCompEndIndex = 43;
        String msg =new String(Command, StandardCharsets.UTF_8).substring(swCompStartIndex, swCompEndIndex);
        LOGGER.log(Level.INFO, "Updating " + msg);
        StatusEventData fwupdate = new StatusEventData();
        fwupdate.setStatusEventType(STATUS_EVENT_TYPE.FIRMWARE_UPDATE_EVENT);
        fwupdate.FirmwareUpdateEventData.SetFirmwareUpdateEventData(FIRMWARE_UPDATE_EVENT_TYPE.StatusMessage, "FWUpdate_START");
        events.notifyStatusEvent(fwupdate);
    }


    /**
     * Sends each record in order and returns the last status byte. That is 0 when every sent
     * record succeeded, 18 when the file has no packets, 0x15 on a record that is not a flash
     * record, or the first fatal device status.
     */
    private byte UploadDatFile(DatFileParser DatFile)
    {

        byte Status = 0x00;
        double percentComplete = 0.0;
        double tmpPercentComplete = 0.0;

        int recCount = 0;
        int updatedRecordCount = 0;
        // Set after a warning reply; records are then skipped until the next record with flash
        // opcode 0x06.
        boolean isPktToBeBypassed = false;
        LOGGER.log(Level.INFO, "dat file upload begin");
        if (DatFile == null || DatFile.Packets == null || DatFile.Packets.size() == 0) {
            LOGGER.log(Level.WARNING, "dat file packet is null or empty");
            return 18;
        }
        for (RSM_Command packet : DatFile.Packets)
        {
            recCount++;

            updatedRecordCount++;
            // The percentage is rounded to a whole number against numPackets. Example: with
            // numPackets 40, record 2 gives round(5.0) = 5, a multiple of 5 above the last report,
            // so Progress 5.0 is sent; record 3 gives 8 (7.5 rounded) and sends nothing.
            percentComplete = (int) Math.round(updatedRecordCount / (double)DatFile.numPackets * 100);
            if (percentComplete % 5 == 0 && percentComplete > tmpPercentComplete) {
                // 100 is reported as 99, so progress never reads complete before the final
                // UpdateStatus event.
                tmpPercentComplete = percentComplete != 100.0 ? percentComplete : 99.0;
                StatusEventData fwupdate = new StatusEventData();
                fwupdate.setStatusEventType(STATUS_EVENT_TYPE.FIRMWARE_UPDATE_EVENT);
                fwupdate.FirmwareUpdateEventData.SetFirmwareUpdateEventData(FIRMWARE_UPDATE_EVENT_TYPE.Progress, String.valueOf(tmpPercentComplete));
                events.notifyStatusEvent(fwupdate);
            }

            // Only records with RSM opcode 0x64 may be sent; any other record aborts the whole
            // upload.
            if (packet.rsmOpcode != 0x64)
            {
                LOGGER.log(Level.INFO, "Error: Attempted to send non FLASH_RECORD cmd during FW update" + recCount);
                String message = "Error: Attempted to send non FLASH_RECORD cmd during FW update";
                StatusEventData fwupdate = new StatusEventData();
                fwupdate.setStatusEventType(STATUS_EVENT_TYPE.FIRMWARE_UPDATE_EVENT);
                fwupdate.FirmwareUpdateEventData.SetFirmwareUpdateEventData(FIRMWARE_UPDATE_EVENT_TYPE.StatusMessage, message);
                events.notifyStatusEvent(fwupdate);
                return (byte) 0x15;
            }

            if (packet.flashOpcode == 0x04)
            {
                // Runs even while records are being bypassed, so the START message is also
                // announced for skipped components.
                UpdateSofwareComponentInfo(packet);
            }
            if (packet.flashOpcode == 0x06)
            {
                StatusEventData fwupdate = new StatusEventData();
                fwupdate.setStatusEventType(STATUS_EVENT_TYPE.FIRMWARE_UPDATE_EVENT);
                fwupdate.FirmwareUpdateEventData.SetFirmwareUpdateEventData(FIRMWARE_UPDATE_EVENT_TYPE.StatusMessage, "FWUpdate_END");
                events.notifyStatusEvent(fwupdate);
                // A 0x06 record ends a bypass, and the record itself is sent because the check
                // below now sees false.
                isPktToBeBypassed = false;
            }

            if (isPktToBeBypassed)
                continue;

            else
            {
                Status = TransferCommand(packet);
                // Status is a signed byte. 0 is success, and 1 to 0x0F are warnings that skip the
                // rest of the component. Anything else aborts the upload, including values 0x80
                // and above, which read as negative.
                if (Status == 0x00)
                    LOGGER.log(Level.INFO, "Packet - flashing Success");
                else if (0 < Status && Status <= 0x0F)
                {
                    if (Status == 0x02)
                    {
                        LOGGER.log(Level.INFO, "Packet - SC is resident so skipping");
                        String message = "   - SC is resident so skipping";
                        StatusEventData fwupdate = new StatusEventData();
                        fwupdate.setStatusEventType(STATUS_EVENT_TYPE.FIRMWARE_UPDATE_EVENT);
                        fwupdate.FirmwareUpdateEventData.SetFirmwareUpdateEventData(FIRMWARE_UPDATE_EVENT_TYPE.StatusMessage, message);
                        events.notifyStatusEvent(fwupdate);
                    }
                    else if (Status == 0x01)
                        LOGGER.log(Level.INFO, "Packet - SC is 'unknown' so skipping");
                    else if (Status == 0x05)
                    {
                        LOGGER.log(Level.INFO, "Packet - SC is not allowed so skipping");
                        String message = "   - SC is not allowed so skipping";
                        StatusEventData fwupdate = new StatusEventData();
                        fwupdate.setStatusEventType(STATUS_EVENT_TYPE.FIRMWARE_UPDATE_EVENT);
                        fwupdate.FirmwareUpdateEventData.SetFirmwareUpdateEventData(FIRMWARE_UPDATE_EVENT_TYPE.StatusMessage, message);
                        events.notifyStatusEvent(fwupdate);
                    }
                    else
                    {
                        LOGGER.log(Level.INFO, "Packet - Unknown warning, skipping. Try using latest DAT-Server");
                        String message = "   - Unknown warning, skipping. Try using latest DAT-Server";
                        StatusEventData fwupdate = new StatusEventData();
                        fwupdate.setStatusEventType(STATUS_EVENT_TYPE.FIRMWARE_UPDATE_EVENT);
                        fwupdate.FirmwareUpdateEventData.SetFirmwareUpdateEventData(FIRMWARE_UPDATE_EVENT_TYPE.StatusMessage, message);
                        events.notifyStatusEvent(fwupdate);
                    }
                    // Skip the remaining records of this component until a 0x06 record.
                    isPktToBeBypassed = true;
                }
                else
                {
                    // The status is shown as a signed int, so 0x90 prints as -112.
                    String message = "Error: Firmware update failed with status: {" + (int) Status + "}, Reboot the device manually and try again";
                    StatusEventData fwupdate = new StatusEventData();
                    fwupdate.setStatusEventType(STATUS_EVENT_TYPE.FIRMWARE_UPDATE_EVENT);
                    fwupdate.FirmwareUpdateEventData.SetFirmwareUpdateEventData(FIRMWARE_UPDATE_EVENT_TYPE.StatusMessage, message);
                    events.notifyStatusEvent(fwupdate);
                    return Status;
                }
            }
        }
        return Status;
    }

    /**
     * Prepares the device for flashing but does not upload. If the 9600 baud switch or the
     * flash-program write fails, UpdateStatus "22" is sent and nothing else happens.
     */
    public void Start() {
        boolean isSuccess;
        isSuccess = api3NgeService.ProgramBaudRate(9600);
        LOGGER.log(Level.INFO, "Initial Program Baud rate status -> " + isSuccess);
        if (isSuccess) {

            ngeApi.wakeUp(0);
            // Queuing must stop before the callback is set and the flash command goes out.
            StopFormatPacketWorker();
            ngeApi.queuingPackets.setFirmwareUpdateCallback(this);
            isSuccess = FlashProgram();
            LOGGER.log(Level.INFO, "Flash Program Status -> " + isSuccess);
        }
        if(!isSuccess)
        {
            StatusEventData fwupdate = new StatusEventData();
            fwupdate.setStatusEventType(STATUS_EVENT_TYPE.FIRMWARE_UPDATE_EVENT);
            fwupdate.FirmwareUpdateEventData.SetFirmwareUpdateEventData(FIRMWARE_UPDATE_EVENT_TYPE.UpdateStatus, "22");
            events.notifyStatusEvent(fwupdate);
        }
    }

    /**
     * The parser is built before the queue is cleared. The result is reported once as
     * UpdateStatus: "22" for a failed negotiation, otherwise the upload status as a decimal signed
     * byte.
     */
    public void initiateFirmwareUpdate(){
        DatFileParser DatFile = new DatFileParser(Filename);
        // Drops stale received packets so the first reply read belongs to the first command.
        ClearBuffer();

        byte Status = NegotiateBaudRate();

        LOGGER.log(Level.INFO, "negotiate baud rate done: " + (Status & 0xFF));
        if (Status != 0x00) {
            //Status 22
            StatusEventData fwupdate = new StatusEventData();
            fwupdate.setStatusEventType(STATUS_EVENT_TYPE.FIRMWARE_UPDATE_EVENT);
            fwupdate.FirmwareUpdateEventData.SetFirmwareUpdateEventData(FIRMWARE_UPDATE_EVENT_TYPE.UpdateStatus, "22");
            events.notifyStatusEvent(fwupdate);
            return;
        }
        LOGGER.log(Level.INFO, "Begin dat file upload: ");
        Status = UploadDatFile(DatFile);
        LOGGER.log(Level.INFO, "Completed dat file upload: " + Status);
        StatusEventData fwupdate = new StatusEventData();
        fwupdate.setStatusEventType(STATUS_EVENT_TYPE.FIRMWARE_UPDATE_EVENT);
        fwupdate.FirmwareUpdateEventData.SetFirmwareUpdateEventData(FIRMWARE_UPDATE_EVENT_TYPE.UpdateStatus, String.valueOf(Status));
        events.notifyStatusEvent(fwupdate);
    }

    /**
     * Tries each device rate code from fastest to slowest and stops at the first one the device
     * accepts. It then switches the host to the matching rate in RequestedRate at the same index
     * and waits 500 ms. Example: if codes 0x0A and 0x09 fail and 0x0C succeeds, i is 2 and the
     * host moves to 256000. The two arrays must keep the same length and matching order. If all 12
     * fail, the last failing status is returned and the host rate is left unchanged.
     */
    private byte NegotiateBaudRate() {
        byte Status = 0;
        int[] RequestedRate = {921600, 460800, 256000, 230400, 153600, 128000, 115200, 76800, 57600, 38400, 19200, 9600};
        byte[] CommandedRate = {0x0A, 0x09, 0x0C, 0x08, 0x06, 0x0B, 0x05, 0x04, 0x03, 0x02, 0x01, 0x00};
        ArrayList<Byte> bList = new ArrayList<>();
        bList.add((byte) (0x00));  // hdr, ,rsm opcode
        bList.add((byte) (0x06));  // length
        bList.add((byte) (0x64)); // rsm cmd opcode ( flash record)
        bList.add((byte) (0x00)); // flash cmd
        bList.add((byte) (0x07));
        bList.add((byte) (0x00)); // baud rate code, set from CommandedRate on each attempt
        int i = 0;
        while(i < 12) {
            int idx = 5;
            // Only the last byte changes between attempts; the same list is wrapped in a new
            // RSM_Command each time.
            bList.set(idx, CommandedRate[i]);
            Status = TransferCommand(new RSM_Command(bList));
            if (Status == 0x00) {
                break;
            } else LOGGER.log(Level.INFO, "TransferCommand state gets non successful result " + (int) Status);
            ++i;
        }

        if (Status == 0x00) {
            // The result of reprogramming the host rate is only logged; a false here still returns
            // success.
            boolean programBaudRateResult = api3NgeService.ProgramBaudRate(RequestedRate[i]);
            String format = String.format(Locale.getDefault(), "Negotiate Baudrate Successful, Changing system Baudrate to %d", RequestedRate[i]);
            LOGGER.log(Level.INFO, "ProgramBaudRate Status - " + programBaudRateResult + ", " + format);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }

        }

        return Status;
    }



    public void setFilename(String filename){
        this.Filename = filename;
    }

}
