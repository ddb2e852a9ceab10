/*
 * Sends ISO 14443 Type B exchanges over the shared USB channel. Each method transceives one frame
 * and accepts the reply only if it is non-null with a zero second byte. On success it returns the
 * reply from index 2 onward, and on failure it returns null.
 */
package com.rscja.team.qcom.hf;

import com.rscja.deviceapi.interfaces.IHF14443B;
import com.rscja.team.qcom.usb.UsbChannel;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.Arrays;

public class Hf14443BCommands extends RfidCommandBase implements IHF14443B {
    private UsbChannel channel;
    private static final String EMPTY = "";
    public Hf14443BCommands(UsbChannel channel) {
        this.channel = channel;
    }


    @Override
    public byte[] sendCommand(byte[] command) {
        // Same framing as cpuCommand in the Type A class: 'g' at index 0, then the caller's bytes
        // copied in after it.
        byte[] cmd = new byte[command.length + 1];
        cmd[0] = 'g';
        System.arraycopy(command, 0, cmd, 1, command.length);
        byte[] data = channel.transceive(cmd);
        if(data==null || data[1]!=0x00){
            LogUtility_qcom.myLogDebug(EMPTY,"sendCommand fail!");
            return null;
        }
        return Arrays.copyOfRange(data,2,data.length);
    }

    @Override
    public byte[] getUidTypeB() {
        // Sends a zero-length frame. Only the reply's status byte decides whether the remaining
        // bytes are returned.
        byte[] cmd = new byte[0];
        byte[] ret = channel.transceive(cmd);
        if(ret==null || ret[1]!=0x00){
            LogUtility_qcom.myLogDebug(EMPTY,"getUidTypeB fail!");
            return null;
        }
        return Arrays.copyOfRange(ret,2,ret.length);
    }

    @Override
    public byte[] resetTypeB() {
        // Same exchange as getUidTypeB: a zero-length frame, with the reply stripped of its first
        // two bytes.
        byte[] cmd = new byte[0];
        byte[] data = channel.transceive(cmd);
        if(data==null || data[1]!=0x00){
            LogUtility_qcom.myLogDebug(EMPTY,"resetTypeB fail!");
            return null;
        }
        return Arrays.copyOfRange(data,2,data.length);
    }
}
