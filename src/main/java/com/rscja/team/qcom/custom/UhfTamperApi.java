/*
 * Decodes one tag frame from the reader into a TamperTagInfo, and sets the reader to the
 * EPC-plus-extra-data mode (value 0x03). readTamperTagFromBuffer clears a shared 1024-byte buffer
 * and has the device fill it. It then walks the frame by offset: PC, EPC, a data block with a
 * 2-byte length prefix, RSSI and antenna. If any offset runs past the received length, it returns
 * null. Both public methods are synchronized on the instance, so two reads never share the buffer
 * at once. getInstance creates one instance on first use and returns null if construction threw.
 */
package com.rscja.team.qcom.custom;

import android.util.Log;

import com.rscja.custom.entity.TamperTagInfo;
import com.rscja.custom.interfaces.IUHFTamperAPI;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.deviceapi.UhfReaderBase;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.text.DecimalFormat;
import java.util.Arrays;

public class UhfTamperApi extends UhfReaderBase implements IUHFTamperAPI {
    private String tag = "UHFTamperAPI_qcom";
    /**
     * Reused by every read, so its contents are only valid until the next call.
     */
    private byte[] buffer = new byte[1024];

    private UhfTamperApi() throws ConfigurationException {

    }

    @Override
    public synchronized TamperTagInfo readTamperTagFromBuffer() {
        int i;
        // Stale bytes from a longer earlier frame would otherwise be parsed when a shorter frame
        // arrives.
        for (i = 0; i < buffer.length; i++) {
            buffer[i] = 0;
        }
        int iMsg = getDeviceAPI().UHFGetReceived_EX2(buffer);

        if (iMsg <= 0) {
            return null;
        }
        // Every bounds check below uses this cap, so a reported length larger than the buffer
        // cannot index past it.
        int frameLength = Math.min(iMsg, buffer.length);
        if (LogUtility_qcom.isDebug())
            LogUtility_qcom.myLogDebug(tag, "data=" + StringUtility.bytesHexString(buffer, iMsg));

        TamperTagInfo tr = new TamperTagInfo();

        UHFTAGInfo tag = new UHFTAGInfo();
        tr.setTagInfo(tag);

        // frame: [0] = index of the last EPC byte, PC (2), EPC, user data length (2), user data, RSSI (2), antenna (2)
        int iEPCLast = buffer[0];
        int iPCStart = 1;
        int iPCEnd = iPCStart + 2;
        int iEPCStart = iPCEnd;
        // buffer[0] is a signed byte, so values above 127 turn negative and fail the check below.
        // Example: buffer[0]=14 gives EPC bytes 3..14 (12 bytes), the length prefix at 15-16, and
        // the data block from 17.
        int iEPCEnd = iEPCLast + 1;
        if (iEPCEnd < iEPCStart || iEPCEnd + 2 > frameLength) {
            return null;
        }
        int temLenght = (buffer[iEPCEnd] & 0xFF) << 8;
        int iUserStart = iEPCEnd + 2;
        // The block length is big-endian. For example, bytes 0x00,0x0E mean 14 bytes, so with
        // iUserStart=17 the block ends at 31.
        int iUserEnd = (temLenght | (buffer[iEPCEnd + 1] & 0xFF)) + iUserStart;

        int iRSSILenght = 2;
        int iRSSIStart;
        if ((iUserEnd - iUserStart) > 0) {
            if (iUserEnd > frameLength) {
                return null;
            }
            byte[] userBytes = Arrays.copyOfRange(buffer, iUserStart, iUserEnd);
            // A block of exactly two bytes is read as tamper status only, and no TID or user data
            // is set.
            if (userBytes.length == 2) {
                tr.setTamperData(StringUtility.bytesHexString(userBytes, userBytes.length));
            } else {
                // TidLength is multiplied by 2 to get a byte count. With TidLength 6, a 14-byte
                // block gives a 12-byte TID and 2 bytes of user data.
                int iTIDLength = TidLength * 2;

                if (userBytes.length > iTIDLength) {
                    // bytes after the TID are user memory
                    byte[] userData = Arrays.copyOfRange(userBytes, iTIDLength, userBytes.length);
                    tag.setUser(StringUtility.bytesHexString(userData, userData.length));
                }
                tag.setTid(StringUtility.bytesHexString(userBytes, Math.min(iTIDLength, userBytes.length)));
            }
            iRSSIStart = iUserEnd;
        } else {
            // With no data block, TID is empty and RSSI starts right after the length prefix.
            tag.setTid("");
            iRSSIStart = iUserStart;
        }
        int iRSSIEnd = iRSSIStart + iRSSILenght;

        int iAntLenght = 2;
        int iAntStart = iRSSIEnd;
        int iAntEnd = iAntStart + iAntLenght;
        // RSSI ends where the antenna starts, so this one check covers both fields.
        if (iAntEnd > frameLength) {
            return null;
        }

        byte[] antBytes = Arrays.copyOfRange(buffer, iAntStart, iAntEnd);
        byte[] rssiBytes = Arrays.copyOfRange(buffer, iRSSIStart, iRSSIEnd);
        byte[] pcBytes = Arrays.copyOfRange(buffer, iPCStart, iPCEnd);
        byte[] epcBytes = Arrays.copyOfRange(buffer, iEPCStart, iEPCEnd);
        // The antenna number is little-endian, so bytes 01 00 become "1".
        int antValue = ((antBytes[1] & 0xFF) << 8);
        int value = (antValue | (antBytes[0] & 0xFF));
        String ant = "" + value;
        String rssi = StringUtility.bytesHexString(rssiBytes, rssiBytes.length);
        String pc = StringUtility.bytesHexString(pcBytes, pcBytes.length);
        String epc = StringUtility.bytesHexString(epcBytes, epcBytes.length);

        // RSSI is read as an unsigned 16-bit hex value. For example, FC18 = 64536 gives
        // (65535-64536)/10 = 99.9, shown as "-99.90". Results outside 0..200 become "N/A".
        float fr = (65535 - (float) Integer.parseInt(rssi, 16)) / 10;
        String rssi_dbm = fr < 200 && fr > 0 ? "-" + new DecimalFormat("##0.00").format(fr) : "N/A";
        tag.setAnt(ant);
        tag.setRssi(rssi_dbm);
        tag.setPc(pc);
        tag.setEPC(epc);
        tag.setEpcBytes(epcBytes);
        return tr;
    }

    /**
     * set EPC and Tamper Mode
     *
     * @return true on success
     */
    @Override
    public synchronized boolean setEPCAndTamperMode() {
        // Any state other than 0 is logged and reported as false.
        int state = getDeviceAPI().UHFSetEPCUserMode((char) 0x03, 0, 0, 0);

        if (state == 0)
            return true;
        else
            Log.e(tag, "setEPCAndTIDUserMode() err :" + state);
        return false;
    }

    private static UhfTamperApi instance;

    public static synchronized UhfTamperApi getInstance() {
        if (instance == null) {
            synchronized (UhfTemperatureTagsApi.class) {
                if (instance == null) {
                    try {
                        instance = new UhfTamperApi();
                    } catch (ConfigurationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }
}
