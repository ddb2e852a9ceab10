/*
 * Builds and recognises the 0x10 and 0x11 setting frames with the inherited buildLongCommand,
 * always under function code 0xA1 with a one-byte parameter.
 */
package com.rscja.team.qcom.rs232utils;

/**
 * RS232常用功能码命令组帧类
 *
 */
public class Rs232FlagCommands extends Rs232Codec {
    /**
     * 判断是否为0x10命令的正确应答
     */
    public boolean isAck16(byte[] data) {
        return data != null && data.length >= 2 && data[0] == (byte) 0x10 && data[1] == (byte) 0x01;
    }

    /**
     * 判断是否为0x11命令的正确应答
     */
    public boolean isAck17(byte[] data) {
        return data != null && data.length >= 2 && data[0] == (byte) 0x11 && data[1] == (byte) 0x01;
    }

    /**
     * 构造0x10命令
     */
    public byte[] sendCommand16(int baudrate) {
        // The (byte) cast keeps only the low 8 bits of baudrate, so 0x1C2 is sent as 0xC2.
        return buildLongCommand(0xA1, new byte[]{(byte) 0x10, (byte) baudrate});
    }

    /**
     * 构造0x11命令
     */
    public byte[] sendCommand17(int baudrate) {
        return buildLongCommand(0xA1, new byte[]{(byte) 0x11, (byte) baudrate});
    }

}
