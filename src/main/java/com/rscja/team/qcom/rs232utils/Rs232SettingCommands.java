/*
 * Builds frames for the setting codes 0x0E through 0x13 and checks their acknowledgements. Every
 * builder passes function code 0xA1 to the inherited buildLongCommand with a two-byte body: the
 * setting code, then the parameter cut down to one byte. Every ack check needs at least two bytes,
 * with the first echoing the code and the second equal to 0x01.
 */
package com.rscja.team.qcom.rs232utils;

/**
 * RS232常用功能码命令组帧类
 *
 */
public class Rs232SettingCommands extends Rs232Codec {

    /**
     * 判断是否为0x0E命令的正确应答
     */
    public boolean isAck14(byte[] data) {
        // A reply of {0x0E, 0x01} passes, {0x0E, 0x00} fails, and a null or one-byte array returns
        // false before any index is read.
        return data != null && data.length >= 2 && data[0] == (byte) 0x0E && data[1] == (byte) 0x01;
    }

    /**
     * 判断是否为0x0F命令的正确应答
     */
    public boolean isAck15(byte[] data) {
        return data != null && data.length >= 2 && data[0] == (byte) 0x0F && data[1] == (byte) 0x01;
    }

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
     * 判断是否为0x12命令的正确应答
     */
    public boolean isAck18(byte[] data) {
        return data != null && data.length >= 2 && data[0] == (byte) 0x12 && data[1] == (byte) 0x01;
    }

    /**
     * 判断是否为0x13命令的正确应答
     */
    public boolean isAck19(byte[] data) {
        return data != null && data.length >= 2 && data[0] == (byte) 0x13 && data[1] == (byte) 0x01;
    }

    /**
     * 构造0x0E命令
     */
    public byte[] sendCommand14(int baudrate) {
        // The body is {0x0E, low byte of baudrate}; any bits above the lowest 8 are dropped by the
        // cast.
        return buildLongCommand(0xA1, new byte[]{(byte) 0x0E, (byte) baudrate});
    }

    /**
     * 构造0x0F命令
     */
    public byte[] sendCommand15(int baudrate) {
        return buildLongCommand(0xA1, new byte[]{(byte) 0x0F, (byte) baudrate});
    }

    /**
     * 构造0x10命令
     */
    public byte[] sendCommand16(int baudrate) {
        return buildLongCommand(0xA1, new byte[]{(byte) 0x10, (byte) baudrate});
    }

    /**
     * 构造0x11命令
     */
    public byte[] sendCommand17(int baudrate) {
        return buildLongCommand(0xA1, new byte[]{(byte) 0x11, (byte) baudrate});
    }

    /**
     * 构造0x12命令
     */
    public byte[] sendCommand18(int baudrate) {
        return buildLongCommand(0xA1, new byte[]{(byte) 0x12, (byte) baudrate});
    }

    /**
     * 构造0x13命令
     */
    public byte[] sendCommand19(int baudrate) {
        // All six builders differ only in the first body byte, which matches the code checked by
        // the isAck method of the same number.
        return buildLongCommand(0xA1, new byte[]{(byte) 0x13, (byte) baudrate});
    }

}
