/*
 * Writes hex data to one line of a tag's screen through the device API and reports success only
 * when the device returns 0. The tag ID and the data must both be non-empty hex strings. When
 * dataLen is positive, the password must hold at least ceil(dataLen/8) bytes once spaces are
 * removed; otherwise "00" and a zero length are sent. getInstance creates one instance on first
 * use and returns null if construction threw.
 */
package com.rscja.team.qcom.custom;

import com.rscja.custom.interfaces.IUHFUartFoxconn;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.deviceapi.UhfReaderBase;
import com.rscja.utility.StringUtility;

public class UhfUartScreenApi extends UhfReaderBase implements IUHFUartFoxconn {


    private UhfUartScreenApi() throws ConfigurationException {

    }

    @Override
    public boolean writeScreenBlockData(String pForeTagID, int mBank, int mPtr, int dataLen, String mPwd, int screenIndex, int screenLine, String writeData) {
        if (StringUtility.isEmpty(pForeTagID) || !StringUtility.isHexNumberRex(pForeTagID)) {
            return false;
        }
        if (StringUtility.isEmpty(writeData) || !StringUtility.isHexNumberRex(writeData)) {
            return false;
        }
        boolean r = false;
        if (dataLen > 0) {
            if (StringUtility.isEmpty(mPwd))
                return false;
            // For example, dataLen 32 needs 4 bytes, which is eight hex digits.
            int len = dataLen / 8 + (dataLen % 8 == 0 ? 0 : 1);
            if (mPwd.replace(" ", "").length() / 2 < len) {
                return false;
            }
        } else {
            mPwd = "00";
            dataLen = 0;
        }
        byte[] foreTagID = StringUtility.hexString2Bytes(pForeTagID);
        byte[] Password = StringUtility.hexString2Bytes(mPwd);
        byte[] tData = StringUtility.hexString2Bytes(writeData);
        // The bank is narrowed to a byte, and the value 3 is passed as a fixed argument.
        int result = getDeviceAPI().UHFWriteScreenBlock(foreTagID, (byte) mBank, mPtr, dataLen, Password, (byte) 3, screenIndex, screenLine, tData);
        if (result == 0) {
            r = true;
        }
        return r;
    }

    @Override
    public boolean writeScreenBlockData(String pForeTagID, int screenIndex, int screenLine, String writeData) {
        // Defaults to bank 1, pointer 0 and no password.
        return writeScreenBlockData(pForeTagID, 1, 0, 0, "00", screenIndex, screenLine, writeData);
    }

    private static UhfUartScreenApi instance;

    public static synchronized UhfUartScreenApi getInstance() {
        if (instance == null) {
            synchronized (UhfUartScreenApi.class) {
                if (instance == null) {
                    try {
                        instance = new UhfUartScreenApi();
                    } catch (ConfigurationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }
}
