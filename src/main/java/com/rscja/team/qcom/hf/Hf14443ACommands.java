/*
 * Runs ISO 14443 Type A card operations over a USB channel. Each method builds a short frame whose
 * first byte picks the operation, sends it with channel.transceive, and counts the exchange as
 * successful only when the reply is non-null and its second byte is 0x00. Methods that return data
 * drop those two leading reply bytes. requestTypeA chains three exchanges in a fixed order
 * (request, anticollision, select) and stops at the first failure. The fm11NT methods use frames
 * that start with 0xE0 rather than a letter code.
 */
package com.rscja.team.qcom.hf;

import com.rscja.deviceapi.entity.HF14443RequestEntity;
import com.rscja.deviceapi.exception.RFIDArgumentException;
import com.rscja.deviceapi.interfaces.IHF14443A;
import com.rscja.team.qcom.usb.UsbChannel;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.Arrays;

public class Hf14443ACommands extends RfidCommandBase implements IHF14443A {
    /**
     * Shared link to the reader. Every command in this class goes through its transceive call, and
     * a null reply is treated as failure.
     */
    private UsbChannel channel;
    /**
     * Tag passed to the debug logger with every message in this class.
     */
    private static final String EMPTY = "";
    public Hf14443ACommands(UsbChannel channel) {
        this.channel = channel;
    }
    @Override
    public boolean authentication(byte keyType, byte block, byte[] key) throws RFIDArgumentException {
        // The key must be exactly six bytes. A null key or any other length throws before anything
        // is sent.
        if(key==null || key.length!=6)
        {
            LogUtility_qcom.myLogDebug(EMPTY,"invalid parameter!");
            throw new RFIDArgumentException("invalid parameter!");
        }

        // Nine-byte frame: the operation byte, the key type, the block number, then the six key
        // bytes in order.
        byte[] cmd = {'E',keyType,block,key[0],key[1],key[2],key[3],key[4],key[5]};
        byte[] data = channel.transceive(cmd);
        // Byte 1 of the reply is the status. Any non-zero status, like a null reply, gives false
        // instead of an exception.
        if(data==null || data[1]!=0x00){
            LogUtility_qcom.myLogDebug(EMPTY,"authentication null!");
            return false;
        }

        return true;
    }



    @Override
    public byte[] cpuCommand(byte[] command) {
        // The frame is one byte longer than the input, with 'g' at index 0 followed by the
        // caller's bytes unchanged. For example, a 3-byte command becomes a 4-byte frame.
        byte[] cmd = new byte[command.length+1];
        cmd[0] = 'g';
        int i=0;
        for(i=0;i<command.length;i++)
        {
            cmd[i+1] = command[i];
        }
        byte[] data = channel.transceive(cmd);
        if(data==null || data[1]!=0x00){
            LogUtility_qcom.myLogDebug(EMPTY,"cpuCommand fail!");
            return null;
        }
        // Drops the two status bytes. A reply of exactly two bytes gives an empty array, not null.
        return Arrays.copyOfRange(data,2,data.length);
    }

    @Override
    public HF14443RequestEntity requestTypeA() {
        // With no argument, the request is sent with mode 0x52.
        return requestTypeA(0x52);
    }

    @Override
    public boolean writeBlock(byte blockAddr, byte[] data) throws RFIDArgumentException {

        // Block data must be exactly 16 bytes. A null array or any other length throws before
        // sending.
        if(data==null || data.length!=16)
        {
            LogUtility_qcom.myLogDebug(EMPTY,"invalid parameter!");
            throw new RFIDArgumentException("invalid parameter!");
        }

        // 18-byte frame: the operation byte, the block address, then the 16 data bytes at indexes
        // 2 to 17.
        byte[] cmd = new byte[18];
        cmd[0] = 'G';
        cmd[1] = blockAddr;
        for(int i=0;i<16;i++){
            cmd[i+2] = data[i];
        }

        // Only the status byte of this reply is used. Its content is discarded.
        byte[] uid = channel.transceive(cmd);
        if(uid==null || uid[1]!=0x00){
            LogUtility_qcom.myLogDebug(EMPTY,"writeBlock fail!");
            return false;
        }
        return true;
    }

    @Override
    public byte[] ratsTypeA() {
        // Single-byte frame with no parameters.
        byte[] cmd = {'P'};
        byte[] data = channel.transceive(cmd);
        if(data==null || data[1]!=0x00){
            LogUtility_qcom.myLogDebug(EMPTY,"ratsTypeA fail!");
            return null;
        }
        return Arrays.copyOfRange(data,2,data.length);
    }

    @Override
    public byte[] readBlock(byte blockAddr) {
        byte[] cmd = {'F',blockAddr};
        byte[] data = channel.transceive(cmd);
        if(data==null || data[1]!=0x00){
            LogUtility_qcom.myLogDebug(EMPTY,"readBlock fail!");
            return null;
        }

        return Arrays.copyOfRange(data,2,data.length);
    }

    @Override
    public HF14443RequestEntity requestTypeA(int mode) {

        // Only the ISO 14443-3 request codes 0x26 and 0x52 are sent. Any other value is replaced
        // by 0x52, so passing 0x10 sends 0x52.
        if(mode!=0x52 && mode!=0x26){
            mode=0x52;
        }

        byte[] cmd = {'@',(byte)mode};
        byte[] data = channel.transceive(cmd);
        if(data==null || data[1]!=0x00){
            LogUtility_qcom.myLogDebug(EMPTY,"not found card!");
            return null;
        }

        // The anticollision reply is kept whole, status bytes included, and passed to the entity
        // builder together with the request reply.
        byte[] sak = null;
        cmd = new byte[]{'B'};
        sak = channel.transceive(cmd);

        if(sak==null || sak[1]!=0x00){
            LogUtility_qcom.myLogDebug(EMPTY,"anticoll fail!");
            return null;
        }
        // The select reply is checked only for its status. Its content is not used.
        cmd = new byte[]{'C'};
        byte[] selectResult = channel.transceive(cmd);
        if(selectResult==null || selectResult[1]!=0x00){
            LogUtility_qcom.myLogDebug(EMPTY,"selectType fail!");
            return null;
        }

        // Both arrays go to the builder with their leading status bytes still in place.
        return HF14443RequestEntity.builder(data,sak);
    }

    public HF14443RequestEntity activateTypeA(byte b) {
        // One exchange stands in for the three-step request, anticollision and select sequence of
        // requestTypeA.
        byte[] cmd = {'A',b};
        byte[] data = channel.transceive(cmd);
        if(data==null || data[1]!=0x00){
            LogUtility_qcom.myLogDebug(EMPTY,"activateTypeA null!");
            return null;
        }
        // Reply layout read here: bytes 2 and 3 form the first builder argument, byte 4 is an
        // unsigned length, and that many bytes from index 5 form the second. For example, byte 4 =
        // 0x03 takes indexes 5 to 7.
        return HF14443RequestEntity.builder(Arrays.copyOfRange(data,2,4),Arrays.copyOfRange(data,5,5+(data[4]&0xff)));
    }

    /**
     * uhf13.56,发送fm11nt指令读
     */
    public byte[] fm11NTRead(byte cmd)
    {
        // Three-byte frame: 0xE0, then '0', then the caller's byte.
        byte[] command = {(byte)0xE0,'0',cmd};
        byte[] data = channel.transceive(command);
        if(data==null || data[1]!=0x00){
            LogUtility_qcom.myLogDebug(EMPTY,"fm11NTRead null!");
            return null;
        }

        // Replies shorter than four bytes are rejected, because the result drops two leading and
        // two trailing bytes.
        if(data.length<4)
        {
            LogUtility_qcom.myLogDebug(EMPTY,"fm11NTRead data.length<4!");
            return null;
        }
        // Returns indexes 2 up to length-2. A 20-byte reply yields 16 bytes, and a 4-byte reply
        // yields an empty array.
        return Arrays.copyOfRange(data,2,data.length-2);
    }

    /**
     * uhf 读取fm11nt快速读
     */
    public byte[] fm11NTReadFast(int cmdL, int cmdH)
    {
        // Both ints are cut to their low byte and sent in argument order, cmdL first.
        byte[] command = {(byte)0xE0,':',(byte)cmdL,(byte)cmdH};
        byte[] data = channel.transceive(command);
        if(data==null || data[1]!=0x00){
            LogUtility_qcom.myLogDebug(EMPTY,"fm11NTReadFast null!");
            return null;
        }

        if(data.length<4)
        {
            LogUtility_qcom.myLogDebug(EMPTY,"fm11NTReadFast data.length<4!");
            return null;
        }
        return Arrays.copyOfRange(data,2,data.length-2);
    }

    /**
     * uhf13.56,发送fm11nt写
     */
    public boolean fm11NTWritePage(byte cmd, byte[] data)
    {
        // data must hold at least four bytes. Only indexes 0 to 3 are sent, and any further bytes
        // are ignored.
        byte[] command = {(byte)0xE0,(byte)0xA2,cmd,data[0],data[1],data[2],data[3]};
        byte[] result = channel.transceive(command);
        if(result==null || result[1]!=0x00){
            LogUtility_qcom.myLogDebug(EMPTY,"fm11NTWritePage null!");
            return false;
        }
        return true;
    }

    /**
     * uhf13.56,发送fm11nt验证
     */
    public boolean fm11NTAuthen(byte[] data)
    {
        // Sends the first four bytes of data after the 0xE0 0x1B prefix. The reply is used only
        // for its status byte.
        byte[] result = {(byte)0xE0,(byte)0x1b,data[0],data[1],data[2],data[3]};
        byte[] uid = channel.transceive(result);
        if(uid==null || uid[1]!=0x00){
            LogUtility_qcom.myLogDebug(EMPTY,"fm11NTAuthen null!");
            return false;
        }
        return true;
    }
}
