/*
 * Builds PSAM request frames, sends each one with a single USB channel exchange and checks the
 * reply. Every request starts with an opcode byte from 0xF0 to 0xF3, then the PSAM slot index.
 * Transfer also adds the caller's payload after those two bytes. A reply is accepted only when it
 * is non-null and its second byte is zero. On success, reset and transfer return the reply bytes
 * from index 2 onward, while init and free return true.
 */
package com.rscja.team.qcom.r1.psam;

import com.rscja.team.qcom.r1.IPSAM;
import com.rscja.team.qcom.usb.UsbChannel;

import java.util.Arrays;

/**
 * 通过USB通道发送PSAM命令，应答第二个字节为0表示成功
 */
public class PsamCommander implements IPSAM {

    final int CMD_INIT = 0xF0;
    final int CMD_FREE = 0xF1;
    final int CMD_RESET = 0xF2;
    final int CMD_TRANSFER = 0xF3;
    private UsbChannel usbChannel;

    public PsamCommander(UsbChannel usbChannel) {
        this.usbChannel = usbChannel;
    }

    @Override
    public byte[] transferCmd(byte psamIndex, byte[] data) {
        // The frame is two header bytes plus the payload, so a 3-byte payload gives the 5-byte
        // frame {0xF3, psamIndex, d0, d1, d2}.
        byte[] bytes = new byte[2 + data.length];
        bytes[0] = (byte) CMD_TRANSFER;
        bytes[1] = psamIndex;

        for (int i = 0; i < data.length; i++) {
            bytes[i + 2] = data[i];
        }

        byte[] resbytes = usbChannel.exchange(bytes);
        if (resbytes == null) {
            return null;
        }
        if (resbytes[1] != 0) {
            return null;
        }

        // The first two reply bytes are stripped, so the reply {x, 0x00, 0x90, 0x00} returns
        // {0x90, 0x00}.
        return Arrays.copyOfRange(resbytes, 2, resbytes.length);
    }

    @Override
    public boolean free(byte psamIndex) {
        byte[] bytes = {(byte) CMD_FREE, psamIndex};

        byte[] resbytes = usbChannel.exchange(bytes);
        // 不需要返回PSAM的复位信息
        if (resbytes == null) {
            return false;
        }
        if (resbytes[1] != 0) {
            return false;
        }
        return true;
    }

    @Override
    public boolean init(byte psamIndex) {
        byte[] bytes = {(byte) CMD_INIT, psamIndex};

        byte[] resbytes = usbChannel.exchange(bytes);
        if (resbytes == null) {
            return false;
        }
        if (resbytes[1] != 0) {
            return false;
        }
        return true;
    }

    @Override
    public byte[] reset(byte psamIndex) {
        byte[] bytes = {(byte) CMD_RESET, psamIndex};

        byte[] resbytes = usbChannel.exchange(bytes);
        if (resbytes == null) {
            return null;
        }
        if (resbytes[1] != 0) {
            return null;
        }
        // The reply trimmed the same way as in transferCmd is the card's reset data.
        return Arrays.copyOfRange(resbytes, 2, resbytes.length);
    }
}
