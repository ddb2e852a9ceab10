/*
 * Builds outgoing command frames and decodes response byte arrays for a reader device. Each
 * builder assembles a payload and passes it, with a numeric command code, to the inherited
 * buildFrame. Most payloads open with a sub-command byte, followed by fixed-width fields such as
 * big-endian integers, dotted IPv4 addresses split into four bytes, or length-prefixed strings.
 * Each parser checks the leading byte of a response, often with a 0x01 second byte, before it
 * extracts a value, and signals a mismatch by returning null, -1, 255 or false. The class has no
 * fields, so its methods share no state and can be called in any order.
 */
package com.rscja.team.qcom.rs232utils;

import android.util.Log;

import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.deviceapi.entity.WifiConfig;
import com.rscja.team.qcom.deviceapi.BaseFrameCodec;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class Rs232Codec extends BaseFrameCodec {



    public byte[] getAntSendData() {
        return buildFrame(42, new byte[]{});

    }

    /**
     * Only the low 8 bits of Ant are sent, and ali must hold at least two bytes or an
     * ArrayIndexOutOfBoundsException is thrown; any bytes after the second are ignored.
     */
    public byte[] setAntSendData(char Ant, byte[] ali) {

        return buildFrame(40, new byte[]{
                (byte) Ant,  // 天线参数
                ali[0],
                ali[1]
        });
    }

    public byte[] buildPowerQuery() {
        // 161 is 0xA1, so this passes the same code and empty payload to buildFrame as
        // buildTemperatureQuery, getReaderBeepStatusSendData, buildInfoQuery and the other
        // parameterless query builders below.
        return buildFrame(161, new byte[]{});
    }



    @Override
    public byte[] buildPowerCommand(int realTimePower, int rfPower) {

        // Scales the power by 100 before splitting it into two bytes, for example rfPower 30
        // becomes 3000; values above 655 exceed 16 bits and lose their upper bits.
        int runtimePower = rfPower * 100;

        byte[] data = new byte[6];
        data[0] = 2;
        // The cast keeps only the low 8 bits of realTimePower.
        data[1] = (byte) realTimePower;
        // Big-endian split: 3000 is 0x0BB8, so data[2] is 0x0B and data[3] is 0xB8.
        data[2] = (byte) ((runtimePower >> 8) & 0xFF);
        data[3] = (byte) (runtimePower & 0xFF);
        // The same two power bytes are written a second time, so the 6-byte payload reads 02,
        // realTimePower, hi, lo, hi, lo.
        data[4] = data[2];
        data[5] = data[3];
        return buildFrame(16, data);
    }

    public byte[] buildTemperatureQuery(){
        return buildFrame(161, new byte[]{});
    }

    public byte[] getReaderBeepStatusSendData() {
        return buildFrame(0xA1, new byte[]{});
    }
    /**
     * The status byte is masked to the range 0 to 255, so -1 can only mean a null, too short or
     * wrongly tagged response (first byte not 8).
     */
    public int parseGetReaderBeepStatusData(byte[] rs) {
        if (rs != null && rs.length > 1 && rs[0] == 8) {
            byte onOffByte = rs[1]; // 获取状态字节
            return onOffByte & 0xFF; // 直接返回状态值
        }
        return -1; // 解析失败返回-1
    }

    @Override
    public byte[] getBeepSendData(boolean on) {
        byte[] data = new byte[]{};
        return buildFrame(0xA1, data);
    }

    @Override
    public boolean parseBeepData(byte[] data) {
        // True only for a non-empty array whose first byte is 1; null, empty or any other first
        // byte gives false.
        return data != null && data.length > 0 && data[0] == 1;
    }

    /**
     * Sends the sub-command byte 0x17 followed by exactly six MAC bytes; macHex shorter than six
     * throws ArrayIndexOutOfBoundsException and extra bytes are dropped.
     */
    public byte[] buildMacCommand23(byte[] macHex) {
        return buildFrame(161, new byte[]{
                0x17,           // 指令码
                macHex[0],
                macHex[1],
                macHex[2],
                macHex[3],
                macHex[4],
                macHex[5]
        });
    }

    /**
     * Same 7-byte layout as buildMacCommand23, with 0x30 as the leading byte.
     */
    public byte[] buildMacCommand48(byte[] macHex) {
        return buildFrame(161, new byte[]{
                0x30,           // 指令码
                macHex[0],
                macHex[1],
                macHex[2],
                macHex[3],
                macHex[4],
                macHex[5]
        });
    }

    /**
     * Payload is 0x27 plus the first two bytes of params, which must hold at least two.
     */
    public byte[] buildCommand39(byte[] params) {
        return buildFrame(161, new byte[]{
                0x27,           // 指令码
                params[0],
                params[1]
        });
    }

    public byte[] buildLongCommand(long qiehuan1, byte[] qiehuan2) {

        // One sub-command byte, eight bytes for the long and then qiehuan2, so a 4-byte qiehuan2
        // gives 13 bytes; a null qiehuan2 throws NullPointerException.
        int len = qiehuan2.length + 8 + 1;
        byte[] sendData = new byte[len];

        sendData[0] = 0x15;
        // Writes qiehuan1 big-endian, most significant byte first: 0x0102030405060708 becomes
        // bytes 01 to 08 in sendData[1..8].
        sendData[1] = (byte) ((qiehuan1 >> 56) & 0xFF);
        sendData[2] = (byte) ((qiehuan1 >> 48) & 0xFF);
        sendData[3] = (byte) ((qiehuan1 >> 40) & 0xFF);
        sendData[4] = (byte) ((qiehuan1 >> 32) & 0xFF);
        sendData[5] = (byte) ((qiehuan1 >> 24) & 0xFF);
        sendData[6] = (byte) ((qiehuan1 >> 16) & 0xFF);
        sendData[7] = (byte) ((qiehuan1 >> 8) & 0xFF);
        sendData[8] = (byte) (qiehuan1 & 0xFF);

        // i starts at 1 so qiehuan2[0] lands at sendData[9], just after the eight long bytes.
        for (int i = 1; i <= qiehuan2.length; i++) {
            sendData[8 + i] = qiehuan2[i - 1];
        }

        return buildFrame(161, sendData);

    }

    public byte[] buildIpConfigCommand(ReaderIPEntity ipEntity) {

        // Fixed 25-byte layout: 0x18, then IP, gateway, subnet mask, DNS1 and DNS2 at four bytes
        // each, then a 4-byte port.
        byte[] data = new byte[25];
        data[0] = 0x18;

        // The IP is required: a null IP throws NullPointerException, fewer than four dot-separated
        // parts throw ArrayIndexOutOfBoundsException and a non-numeric part throws
        // NumberFormatException.
        String[] bufLocalhost = ipEntity.getIp().split("\\.");
        // Each octet is parsed as an int and cast to a signed byte, so 192 is stored as -64, which
        // is still 0xC0 on the wire.
        data[1] = (byte) Integer.parseInt(bufLocalhost[0]);
        data[2] = (byte) Integer.parseInt(bufLocalhost[1]);
        data[3] = (byte) Integer.parseInt(bufLocalhost[2]);
        data[4] = (byte) Integer.parseInt(bufLocalhost[3]);

        // A null or empty gateway skips this block and leaves bytes 5 to 8 at the zero Java gives
        // new arrays; the mask and DNS blocks below work the same way.
        if (ipEntity.getGateway() != null && !ipEntity.getGateway().isEmpty()) {
            String[] bufGateway = ipEntity.getGateway().split("\\.");
            data[5] = (byte) Integer.parseInt(bufGateway[0]);
            data[6] = (byte) Integer.parseInt(bufGateway[1]);
            data[7] = (byte) Integer.parseInt(bufGateway[2]);
            data[8] = (byte) Integer.parseInt(bufGateway[3]);
        }

        if (ipEntity.getSubnetMask() != null && !ipEntity.getSubnetMask().isEmpty()) {
            String[] bufSubnetMask = ipEntity.getSubnetMask().split("\\.");
            data[9] = (byte) Integer.parseInt(bufSubnetMask[0]);
            data[10] = (byte) Integer.parseInt(bufSubnetMask[1]);
            data[11] = (byte) Integer.parseInt(bufSubnetMask[2]);
            data[12] = (byte) Integer.parseInt(bufSubnetMask[3]);
        }

        if (ipEntity.getDns1() != null && !ipEntity.getDns1().isEmpty()) {
            String[] bufDns1 = ipEntity.getDns1().split("\\.");
            data[13] = (byte) Integer.parseInt(bufDns1[0]);
            data[14] = (byte) Integer.parseInt(bufDns1[1]);
            data[15] = (byte) Integer.parseInt(bufDns1[2]);
            data[16] = (byte) Integer.parseInt(bufDns1[3]);
        }

        if (ipEntity.getDns2() != null && !ipEntity.getDns2().isEmpty()) {
            String[] bufDns2 = ipEntity.getDns2().split("\\.");
            data[17] = (byte) Integer.parseInt(bufDns2[0]);
            data[18] = (byte) Integer.parseInt(bufDns2[1]);
            data[19] = (byte) Integer.parseInt(bufDns2[2]);
            data[20] = (byte) Integer.parseInt(bufDns2[3]);
        }

        // Port as a big-endian 32-bit int: 8080 is 0x00001F90, giving 00 00 1F 90 in bytes 21 to
        // 24.
        data[21] = (byte) (ipEntity.getPort() >> 24 & 0xFF);
        data[22] = (byte) (ipEntity.getPort() >> 16 & 0xFF);
        data[23] = (byte) (ipEntity.getPort() >> 8 & 0xFF);
        data[24] = (byte) (ipEntity.getPort() & 0xFF);


        byte[] sendPackage = buildFrame(0xa1, data);

        return sendPackage;
    }

    public byte[] buildWifiConfigCommand(WifiConfig wifiConfig) {

        // A list is used because the payload length depends on the SSID and password lengths and
        // on whether a static IP block is appended.
        ArrayList<Byte> bufArray = new ArrayList<Byte>();
        bufArray.add((byte) 0x19);

        String ssid = wifiConfig.getSsid();
        // The length prefix is the Java char count cast to one byte, so lengths above 255 don't
        // fit, and a null SSID throws NullPointerException.
        bufArray.add((byte) ssid.length());
        char[] bufSsid = ssid.toCharArray();
        for (int i = 0; i < bufSsid.length; i++) {
            // Each char is cast to a byte, keeping only its low 8 bits, so only characters up to
            // U+00FF go through unchanged.
            bufArray.add((byte) bufSsid[i]);
        }

        String password = wifiConfig.getPassword();
        bufArray.add((byte) password.length());
        char[] bufPassword = password.toCharArray();
        for (int i = 0; i < bufPassword.length; i++) {
            bufArray.add((byte) bufPassword[i]);
        }

        // Example without static IP: SSID "ab" and password "1234" give 0x19, 2, 'a', 'b', 4, '1',
        // '2', '3', '4', security type, proxy, 0, which is 12 bytes.
        bufArray.add((byte) wifiConfig.getSecurityType());
        bufArray.add((byte) wifiConfig.getProxy());
        bufArray.add((byte) (wifiConfig.isStaticIp() ? 1 : 0));
        // A static IP adds 20 more bytes: IP, gateway, mask, DNS1, DNS2 and port at four bytes
        // each, so the example above would grow to 32 bytes.
        if (wifiConfig.isStaticIp()) {
            ReaderIPEntity ipEntity = wifiConfig.getStaticIpConfig();
            String[] bufLocalhost = ipEntity.getIp().split("\\.");
            bufArray.add((byte) Integer.parseInt(bufLocalhost[0]));
            bufArray.add((byte) Integer.parseInt(bufLocalhost[1]));
            bufArray.add((byte) Integer.parseInt(bufLocalhost[2]));
            bufArray.add((byte) Integer.parseInt(bufLocalhost[3]));

            if (ipEntity.getGateway() != null && !ipEntity.getGateway().isEmpty()) {
                String[] bufGateway = ipEntity.getGateway().split("\\.");
                bufArray.add((byte) Integer.parseInt(bufGateway[0]));
                bufArray.add((byte) Integer.parseInt(bufGateway[1]));
                bufArray.add((byte) Integer.parseInt(bufGateway[2]));
                bufArray.add((byte) Integer.parseInt(bufGateway[3]));
            } else {
                bufArray.add((byte) 0);
                bufArray.add((byte) 0);
                bufArray.add((byte) 0);
                bufArray.add((byte) 0);
            }

            if (ipEntity.getSubnetMask() != null && !ipEntity.getSubnetMask().isEmpty()) {
                String[] bufSubnetMask = ipEntity.getSubnetMask().split("\\.");
                bufArray.add((byte) Integer.parseInt(bufSubnetMask[0]));
                bufArray.add((byte) Integer.parseInt(bufSubnetMask[1]));
                bufArray.add((byte) Integer.parseInt(bufSubnetMask[2]));
                bufArray.add((byte) Integer.parseInt(bufSubnetMask[3]));
            } else {
                bufArray.add((byte) 0);
                bufArray.add((byte) 0);
                bufArray.add((byte) 0);
                bufArray.add((byte) 0);
            }

            if (ipEntity.getDns1() != null && !ipEntity.getDns1().isEmpty()) {
                String[] bufDns1 = ipEntity.getDns1().split("\\.");
                bufArray.add((byte) Integer.parseInt(bufDns1[0]));
                bufArray.add((byte) Integer.parseInt(bufDns1[1]));
                bufArray.add((byte) Integer.parseInt(bufDns1[2]));
                bufArray.add((byte) Integer.parseInt(bufDns1[3]));
            } else {
                bufArray.add((byte) 0);
                bufArray.add((byte) 0);
                bufArray.add((byte) 0);
                bufArray.add((byte) 0);
            }
            if (ipEntity.getDns2() != null && !ipEntity.getDns2().isEmpty()) {
                String[] bufDns2 = ipEntity.getDns2().split("\\.");
                bufArray.add((byte) Integer.parseInt(bufDns2[0]));
                bufArray.add((byte) Integer.parseInt(bufDns2[1]));
                bufArray.add((byte) Integer.parseInt(bufDns2[2]));
                bufArray.add((byte) Integer.parseInt(bufDns2[3]));
            } else {
                bufArray.add((byte) 0);
                bufArray.add((byte) 0);
                bufArray.add((byte) 0);
                bufArray.add((byte) 0);
            }

            // setPort(0) writes into the entity taken from wifiConfig, so the four port bytes are
            // always zero and the caller's entity keeps port 0 afterwards.
            ipEntity.setPort(0);
            bufArray.add((byte) (ipEntity.getPort() >> 24 & 0xFF));
            bufArray.add((byte) (ipEntity.getPort() >> 16 & 0xFF));
            bufArray.add((byte) (ipEntity.getPort() >> 8 & 0xFF));
            bufArray.add((byte) (ipEntity.getPort() & 0xFF));

        }

        // Unboxes the Byte list into the primitive array that buildFrame takes.
        byte[] sendDataTemp = new byte[bufArray.size()];
        for (int i = 0; i < sendDataTemp.length; i++) {
            sendDataTemp[i] = bufArray.get(i);
        }

        byte[] sendPackage = buildFrame(0xa1, sendDataTemp);

        return sendPackage;

    }

    public byte[] setAntWorkTimeSendData(byte antListLen, int workTime) {
        return buildFrame(74, new byte[]{});
    }

    public byte[] getAntWorkTimeSendData(byte antListLen) {
        // Two-byte payload: the antenna list length followed by a zero byte.
        return buildFrame(76, new byte[]{
                antListLen,
                0
        });
    }

    /**
     * Reads bytes 1 and 2 as an unsigned big-endian 16-bit value, for example 0x14, 0x01, 0x2C
     * gives 300; a null, short or wrongly tagged array gives -1.
     */
    public int parseTwoByteValue20(byte[] data) {
        if (data != null && data.length >= 3 && data[0] == 0x14) {
            // Masking with 0xFF stops sign extension: without it a byte 0x80 would join as -128
            // and spoil the result.
            int value = ((data[1] & 0xFF) << 8) | (data[2] & 0xFF);
            return value;
        }
        return -1;
    }

    /**
     * data[1] stays at Java's default zero, and the 0x14 leading byte is the one
     * parseTwoByteValue20 checks for.
     */
    public byte[] buildTwoByteQuery20() {
        byte[] data = new byte[2];
        data[0] = 0x14;
        return buildFrame(0xA1, data);
    }

    /**
     * Needs at least four bytes starting with 0x01; rs[1] is skipped and rs[2], rs[3] form the
     * big-endian value, so 0x03, 0xE8 gives 1000.
     */
    public int parseGetAntWorkTimeReceiveData(byte[] rs) {
        if (rs != null && rs.length >= 4 && rs[0] == 0x01) {
            int value = ((rs[2] & 0xFF) << 8) | (rs[3] & 0xFF);
            return value;
        }
        return -1; // 解析失败返回-1


    }

    /**
     * Success only when the first byte is 1; null or empty input is false.
     */
    public boolean parseSetAntWorkTimeReceiveData(byte[] receiveData) {
        if (receiveData != null && receiveData.length > 0 && receiveData[0] == 1) {

            return true;
        }
        return false;
    }

    /**
     * Returns the same array object, not a copy, once it holds at least two bytes, and doesn't
     * check its contents.
     */
    public byte[] parseGetAntData(byte[] receiveData) {
        if (receiveData != null && receiveData.length > 1) {
            return receiveData;
        }
        return null;
    }

    public boolean parseSetAntData(byte[] receiveData) {
        if (receiveData != null && receiveData.length > 0 && receiveData[0] == 1) {
            return true;
        }
        return false;
    }

    public ReaderIPEntity parseReaderIpInfo(byte[] data) {
        return null;
    }

    public ReaderIPEntity readerIPInfo(byte[] data) {
        // Requires the header 0x36, 0x01; everything after those two bytes is read as JSON text.
        if (data != null && data.length >= 2 && data[0] == 0x36 && data[1] == 0x01) {

            byte[] jsonData = Arrays.copyOfRange(data, 2, data.length);
            // new String(byte[]) decodes with the platform default charset.
            String jsonString = new String(jsonData);

            // A missing key or malformed JSON raises JSONException, which is logged and leads to
            // the null return below; a value of the wrong type instead throws an uncaught
            // ClassCastException from the casts.
            try {
                JSONObject jsonResultObj = new JSONObject(jsonString);
                String ssid = (String) jsonResultObj.get("ssid");
                String rssi = (String) jsonResultObj.get("rssi");
                String ipv4 = (String) jsonResultObj.get("ipv4");
                String ipv6Ip1 = (String) jsonResultObj.get("");
                String ipv6Ip2 = (String) jsonResultObj.get("");
                String ipv6Ip3 = (String) jsonResultObj.get("");
                String subnetMask = (String) jsonResultObj.get("subnetMask");
                String gateway = (String) jsonResultObj.get("gateway");
                String dns1 = (String) jsonResultObj.get("");
                String dns2 = (String) jsonResultObj.get("");
                String ipv6Dns1 = (String) jsonResultObj.get("");
                String ipv6Dns2 = (String) jsonResultObj.get("");
                // networkType must arrive as a JSON integer so that JSONObject returns an Integer
                // for this cast.
                int networkType = (Integer) jsonResultObj.get("networkType");

                ReaderIPEntity readerIPEntity = new ReaderIPEntity();
                readerIPEntity.setGateway(gateway);
                readerIPEntity.setIp(ipv4);
                readerIPEntity.setDns1(dns1);
                readerIPEntity.setDns2(dns2);
                readerIPEntity.setIpv6Ip1(ipv6Ip1);
                readerIPEntity.setIpv6Ip2(ipv6Ip2);
                readerIPEntity.setIpv6Ip3(ipv6Ip3);
                readerIPEntity.setIpv6Dns1(ipv6Dns1);
                readerIPEntity.setIpv6Dns2(ipv6Dns2);
                readerIPEntity.setNetworkType(networkType);
                readerIPEntity.setSsid(ssid);
                readerIPEntity.setSubnetMask(subnetMask);
                return readerIPEntity;
            } catch (JSONException ex) {
                Log.e("", "parseUHFCurrentIpConfigResultData ex=" + ex.toString());
            }
        }
        return null;

    }

    public WifiConfig parseWifiConfigInfo(byte[] data) {
        return null;
    }

    public byte[] buildInfoQuery() {
        return buildFrame(0xA1, new byte[]{});
    }

    /**
     * Needs the header 0x24, 0x01 and returns the rest as text in the default charset; a two-byte
     * input gives an empty string, not null.
     */
    public String parseStringPayload36(byte[] data) {
        if (data != null && data.length >= 2 && data[0] == 0x24 && data[1] == 0x01) {
            byte[] jsonData = Arrays.copyOfRange(data, 2, data.length);
            return new String(jsonData);
        }
        return null;
    }

    public byte[] buildIndexQuery(int value) {
        return buildFrame(161, new byte[]{});
    }

    /**
     * Needs exactly two bytes, 0x18 then 0x01; 0x18 is also the leading byte buildIpConfigCommand
     * writes.
     */
    public boolean isResponse24(byte[] data) {
        return data != null && data.length == 2 && data[0] == 0x18 && data[1] == 0x01;
    }

    /**
     * Exactly two bytes, 0x19 then 0x01; 0x19 is the leading byte buildWifiConfigCommand writes.
     */
    public boolean isResponse25(byte[] data) {
        return data != null && data.length == 2 && data[0] == 0x19 && data[1] == 0x01;
    }

    /**
     * Takes exactly the five bytes after the 0x16 tag as text, ignoring anything past index 5.
     */
    public String parseShortStringData(byte[] data) {
        if (data != null && data.length >= 6 && data[0] == 0x16) {
            return new String(data, 1, 5);
        }
        return null;
    }

    /**
     * Unlike isResponse24, extra bytes after the two-byte header are accepted here and in
     * isResponse56.
     */
    public boolean isResponse50(byte[] data) {
        return data != null && data.length >= 2 && data[0] == 0x32 && data[1] == 0x01;
    }

    public boolean isResponse56(byte[] data) {
        return data != null && data.length >= 2 && data[0] == 0x38 && data[1] == 0x01;
    }

    /**
     * Same layout as buildLongCommand, with 0x21 as the leading byte instead of 0x15.
     */
    public byte[] buildLongCommandAlt(long qiehuan1, byte[] qiehuan2) {
        int len = qiehuan2.length + 8 + 1;
        byte[] sendData = new byte[len];
        sendData[0] = 0x21;
        sendData[1] = (byte) ((qiehuan1 >> 56) & 0xFF);
        sendData[2] = (byte) ((qiehuan1 >> 48) & 0xFF);
        sendData[3] = (byte) ((qiehuan1 >> 40) & 0xFF);
        sendData[4] = (byte) ((qiehuan1 >> 32) & 0xFF);
        sendData[5] = (byte) ((qiehuan1 >> 24) & 0xFF);
        sendData[6] = (byte) ((qiehuan1 >> 16) & 0xFF);
        sendData[7] = (byte) ((qiehuan1 >> 8) & 0xFF);
        sendData[8] = (byte) (qiehuan1 & 0xFF);
        for (int i = 1; i <= qiehuan2.length; i++) {
            sendData[8 + i] = qiehuan2[i - 1];
        }
        return buildFrame(161, sendData);
    }

    /**
     * Requires at least four bytes; 23 is 0x17, the leading byte buildMacCommand23 writes.
     */
    public boolean isResponse23(byte[] data) {
        return data != null && data.length >= 4 && data[0] == 23 && data[1] == 1;
    }

    /**
     * 33 is 0x21, the leading byte buildLongCommandAlt writes.
     */
    public boolean isResponse33(byte[] data) {
        return data != null && data.length >= 2 && data[0] == 33 && data[1] == 1;
    }

    public byte[] buildTypeQuery() {
        return buildFrame(161, new byte[]{});
    }

    public byte[] buildSerialQuery() {
        return buildFrame(161, new byte[]{});
    }

    public byte[] buildLimitQuery() {
        return buildFrame(161, new byte[]{});
    }

    /**
     * Returns a fresh copy of everything after the two-byte header; a two-byte input yields an
     * empty array.
     */
    public byte[] parseRawPayload34(byte[] data) {
        if (data != null && data.length >= 2 && data[0] == 0x22 && data[1] == 0x01) {
            byte[] rawData = new byte[data.length - 2];
            return Arrays.copyOfRange(data, 2, data.length);
        }
        return null;
    }

    public byte[] buildChannelQuery() {
        return buildFrame(161, new byte[]{});
    }

    /**
     * 0x15 is the leading byte buildLongCommand writes.
     */
    public boolean isResponse21(byte[] data) {
        return data != null && data.length >= 2 && data[0] == 0x15 && data[1] == 0x01;
    }

    public byte[] buildConfigQuery() {
        return buildFrame(161, new byte[]{});
    }

    public byte[] buildCountQuery() {
        return buildFrame(161, new byte[]{});
    }

    /**
     * Only two results are possible: 1 when the tag is 0x28 and the status is 0x01, and 255 for
     * any other status, a wrong tag, or null or short input.
     */
    public int parseStatusByte40(byte[] data) {
        if (data != null && data.length >= 2 && data[0] == 0x28) {
            byte status = data[1];
            if (status == 0x01) {
                return status & 0xFF;
            }
        }
        return 255;
    }

    public boolean isResponse41(byte[] data) {
        return data != null && data.length >= 2 && data[0] == 0x29 && data[1] == 1;
    }

    public byte[] buildModeQuery() {
        return buildFrame(161, new byte[]{});
    }

    public byte[] buildBeepQuery(boolean enable) {
        return buildFrame(161, new byte[]{});
    }

    public byte[] buildVersionQuery() {
        return buildFrame(161, new byte[]{});
    }

    public byte[] buildSlotQuery(int index) {
        return buildFrame(161, new byte[]{});
    }

    public byte[] buildCapacityQuery() {
        return buildFrame(161, new byte[]{});
    }

    public byte[] buildRegionQuery() {
        return buildFrame(161, new byte[]{});
    }

    public byte[] buildIpConfigQuery() {
        return buildFrame(161, new byte[]{});
    }

    public byte[] buildWifiConfigQuery() {
        return buildFrame(161, new byte[]{});
    }

    /**
     * Returns the bytes after the 0x26, 0x01 header as default-charset text; parseStringPayload37
     * does the same for 0x25.
     */
    public String parseStringPayload38(byte[] data) {
        if (data != null && data.length >= 2 && data[0] == 0x26 && data[1] == 0x01) {
            byte[] rawData = Arrays.copyOfRange(data, 2, data.length);
            return new String(rawData);

        }
        return null;
    }

    public boolean isResponse35(byte[] data) {
        return data != null && data.length >= 2 && data[0] == 0x23 && data[1] == 0x01;
    }

    public String parseStringPayload37(byte[] data) {
        if (data != null && data.length >= 2 && data[0] == 0x25 && data[1] == 0x01) {
            byte[] rawData = Arrays.copyOfRange(data, 2, data.length);
            return new String(rawData);

        }
        return null;
    }

    /**
     * 0x27 is the leading byte buildCommand39 writes.
     */
    public boolean isResponse39(byte[] data) {
        return data != null && data.length >= 2 && data[0] == 0x27 && data[1] == 0x01;
    }

    public boolean isResponse13(byte[] data) {
        return data != null && data.length >= 2 && data[0] == 0x0D && data[1] == 0x01;
    }

    /**
     * Accepts exactly the same input as isResponse13.
     */
    public boolean isAlternateResponse13(byte[] data) {
        return data != null && data.length >= 2 && data[0] == 0x0D && data[1] == 0x01;
    }

    public boolean isResponse55(byte[] data) {
        return data != null && data.length >= 2 && data[0] == 0x37 && data[1] == 0x01;
    }

    /**
     * Returns a colon-separated MAC string only for an 8-byte array 0x31, 0x01 followed by six
     * address bytes; every other input gives null.
     */
    public String parseMacAddress(byte[] data) {
        if (data != null && data.length >= 2) {
            // Prints the whole input as hex to standard output on every call with at least two
            // bytes.
            System.out.println("data=" + StringUtility.bytes2HexString(data));
            if (data[0] == 0x31 && data[1] == 0x01 && data.length == 8) {
                byte[] macBytes = Arrays.copyOfRange(data, 2, data.length);
                String macHex = StringUtility.bytes2HexString(macBytes);
                if (macHex != null && macHex.length() >= 12) {

                    // Groups the hex string in pairs: "001A2B3C4D5E" becomes "00:1A:2B:3C:4D:5E".
                    return macHex.substring(0, 2) + ":" + macHex.substring(2, 4) + ":" +
                            macHex.substring(4, 6) + ":" + macHex.substring(6, 8) + ":" +
                            macHex.substring(8, 10) + ":" + macHex.substring(10, 12);
                }
            } else if (data[0] == 0x31 && data[1] == 0x00) {
                // A 0x31, 0x00 header returns null, the same result as any unmatched input.
                return null;
            }
        }
        return null;
    }

    /**
     * Exactly two bytes, 32 then 1.
     */
    public boolean isResponse32(byte[] data) {
        return data != null && data.length == 2 && data[0] == 32 && data[1] == 1;
    }

}
