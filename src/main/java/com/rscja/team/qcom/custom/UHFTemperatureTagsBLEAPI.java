/*
 * Exposes temperature-tag operations over a BLE reader: register-file setup, single and multiple
 * temperature reads, voltage reads, starting and stopping logging, tag-state checks and an
 * EPC-plus-temperature inventory mode. Most operations follow one path. The optional tag filter is
 * checked, the hex filter is turned into bytes, and the shared protocol parser builds a request.
 * sendAndReceive sends it under TimeOut, and response.data goes back to the parser, with a null
 * response counted as failure. Overloads with fewer arguments fill in default filters. For
 * inventory, setInventoryCallback wraps the caller's temperature callback in a plain tag callback
 * that decodes temperature and record count from each tag's user data.
 */
package com.rscja.team.qcom.custom;

import android.util.Log;

import com.rscja.custom.UHFTemperatureTagsAPI;
import com.rscja.custom.interfaces.IUHFProtocolParseBLE;
import com.rscja.custom.interfaces.IUHFTemperatureTagsAPI;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.team.qcom.ble.protocol.ProtocolResponse;
import com.rscja.team.qcom.deviceapi.UHFBLEBase;
import com.rscja.team.qcom.deviceapi.UHFProtocolParseBLE;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UHFTemperatureTagsBLEAPI extends UHFBLEBase implements IUHFTemperatureTagsAPI {
    private String TAG = "TemperatureAPI";
    private static UHFTemperatureTagsBLEAPI single = null;

    /**
     * Taken from UHFProtocolParseBLE.getInstance() in the private constructor; it encodes every
     * request and decodes every reply in this class.
     */
    protected IUHFProtocolParseBLE uhfProtocolParse = null;

    /**
     * Read on each tag by the adapter registered in setInventoryCallback, so replacing or clearing
     * it takes effect from the next tag.
     */
    private UHFTemperatureTagsAPI.IUHFInventoryTempCallback iuhfInventoryTempCallback;

    private UHFTemperatureTagsBLEAPI() {
        this.uhfProtocolParse =  UHFProtocolParseBLE.getInstance();
    }

    @Override
    public boolean stopLogging(String userPassword) {
        // This overload sends nothing and always returns false.
        return false;
    }

    @Override
    public List<UHFTemperatureTagsAPI.TagState> checkTagState() {
        // Filter bank 1, address 0 and length 0, so no filter is applied.
        return checkTagState(1, 0, 0, "00");
    }

    @Override
    public boolean initRegFile(int bank, int addr, int len, String dataStr) {
        // len counts bits and needs ceil(len/8) hex bytes in dataStr, spaces ignored. Example: 12
        // bits needs 2 bytes, so "AB" fails and "ABCD" passes. A len of zero or less turns
        // filtering off with a "00" placeholder. The same check opens every filtered method below.
        if(len > 0){
            if(StringUtility.isEmpty(dataStr))
                return false;
            int dataLen;
            if(len%8==0){
                dataLen = len/8;
            }else{
                dataLen = len/8+1;
            }
            if(dataStr.replace(" ","").length()/2<dataLen){
                return false;
            }
        }else{
            len = 0;
            dataStr = "00";
        }
        Log.e(TAG,"initRegFile bank: "+(char)(bank));
        byte[] data = StringUtility.hexStringToBytes(dataStr);
        ProtocolResponse response = this.sendAndReceive(uhfProtocolParse.initRegFileRequest((char)(bank), addr, len, data), TimeOut);
        Log.e(TAG,"data： "+response);
        if(response != null){
            // The parser decides success from the reply bytes.
            return this.uhfProtocolParse.initRegFileResponse(response.data);
        }
        return false;
    }

    @Override
    public UHFTemperatureTagsAPI.MultipleTemperatureInfo readMultipleTemperature(int bank, int addr, int len, String dataStr, int samplingNumbers, int interval) {
            if(len > 0){
                if(StringUtility.isEmpty(dataStr))
                    return null;
                int dataLen;
                if(len%8==0){
                    dataLen = len/8;
                }else{
                    dataLen = len/8+1;
                }
                if(dataStr.replace(" ","").length()/2<dataLen){
                    return null;
                }
            }else{
                len = 0;
                dataStr = "00";
            }
            byte[] data = StringUtility.hexStringToBytes(dataStr);
            // One-element arrays serve as out-parameters filled by the parser, and the
            // temperatures land in a 50-slot buffer.
            int[] sampleAddress = new int[1];
            int[] samplingNumber = new int[1];
            float[] temperatureArray_C = new float[50];
        ProtocolResponse response = this.sendAndReceive(uhfProtocolParse.readMultipleTemperatureRequest( bank, addr, len, data, samplingNumbers,interval), TimeOut);
            if(response != null){
              int result =  uhfProtocolParse.readMultipleTemperatureResponse(response.data,sampleAddress,samplingNumber,temperatureArray_C);
              // Result 0 means success. The buffer is then cut to the reported sample count, so 3
              // samples keep temperatureArray_C[0..2]. Any other result or a null response gives
              // null.
              if(result == 0){
                  float[] temperatureArray_Cs = Arrays.copyOf(temperatureArray_C, samplingNumber[0]);
                  UHFTemperatureTagsAPI.MultipleTemperatureInfo readMultipleTemperatures = new UHFTemperatureTagsAPI.MultipleTemperatureInfo();
                  readMultipleTemperatures.setSamplingNumber(samplingNumber[0]);
                  readMultipleTemperatures.setSampleAddress(sampleAddress[0]);
                  readMultipleTemperatures.setTemperatures(temperatureArray_Cs);
                  return readMultipleTemperatures;
              }
            }
            return null;
    }

    @Override
    public boolean readTagTemp(int bank, int addr, int len, String dataStr, float[] temperature) {
        if(len > 0){
            if(StringUtility.isEmpty(dataStr))
                return false;
            int dataLen;
            if(len%8==0){
                dataLen = len/8;
            }else{
                dataLen = len/8+1;
            }
            if(dataStr.replace(" ","").length()/2<dataLen){
                return false;
            }
        }else{
            len = 0;
            dataStr = "00";
        }
        // Without a usable caller array, a local 10-element buffer is substituted so the parser
        // has somewhere to write; the caller then gets only the boolean.
        if(temperature == null||temperature.length==0){
            temperature = new float[10];
        }
        // The bank is passed to the request as a char, as in initRegFile.
        char bankChar = (char)(bank);
        byte[] data = StringUtility.hexStringToBytes(dataStr);
        ProtocolResponse response = this.sendAndReceive(uhfProtocolParse.readTagTempRequest(bankChar, addr, len, data), TimeOut);
        if(response != null){
            return this.uhfProtocolParse.readTagTempResponse(response.data,temperature);
        }
        return false;
    }

    @Override
    public boolean readTagVoltage(int bank, int addr, int len, String dataStr, float[] voltage) {
        if(len > 0){
            if(StringUtility.isEmpty(dataStr))
                return false;
            int dataLen;
            if(len%8==0){
                dataLen = len/8;
            }else{
                dataLen = len/8+1;
            }
            if(dataStr.replace(" ","").length()/2<dataLen){
                return false;
            }
        }else{
            len = 0;
            dataStr = "00";
        }
        byte[] data = StringUtility.hexStringToBytes(dataStr);
        ProtocolResponse response = this.sendAndReceive(uhfProtocolParse.readTagVoltageRequest( bank, addr, len, data), TimeOut);
        if(response != null){
            return this.uhfProtocolParse.readTagVoltageResponse(response.data,voltage);
        }
        return false;
    }

    @Override
    public boolean setEPCAndTemperatureMode() {
        // Fixed arguments 3, 0, 0, 0 are sent, and the parser's reading of the reply decides the
        // boolean.
        ProtocolResponse response = this.sendAndReceive(uhfProtocolParse.setEPCAndTemperatureModeRequest((char)(0x0003), 0, 0, 0), TimeOut);
        if(response != null){
            return this.uhfProtocolParse.setEPCAndTemperatureModeResponse(response.data);
        }
        return false;
    }

    @Override
    public boolean startLogging(float highTemperatureAlarmThreshold, float lowTemperatureAlarmThreshold, int accessPassword, int samplingCount) {
        // Uses filter bank 1 with length 0, so logging starts without a tag filter.
        return startLogging(1,0,0,"00",highTemperatureAlarmThreshold,lowTemperatureAlarmThreshold,accessPassword,samplingCount);
    }

    @Override
    public boolean stopLogging(int bank, int addr, int len, String dataStr, String accessPassword) {
        // The password must be non-empty and pass isHexNumberRex before anything is sent; it then
        // travels as raw bytes.
        if(StringUtility.isEmpty(accessPassword) || !StringUtility.isHexNumberRex(accessPassword)){
            return false;
        }
        if(len > 0){
            if(StringUtility.isEmpty(dataStr))
                return false;
            int dataLen;
            if(len%8==0){
                dataLen = len/8;
            }else{
                dataLen = len/8+1;
            }
            if(dataStr.replace(" ","").length()/2<dataLen){
                return false;
            }
        }else{
            len = 0;
            dataStr = "00";
        }
        byte[] data = StringUtility.hexStringToBytes(dataStr);
        byte[] pwd = StringUtility.hexStringToBytes(accessPassword);
        ProtocolResponse response = this.sendAndReceive(uhfProtocolParse.stopLoggingRequest(bank, addr, len, data, pwd), TimeOut);
        if(response != null){
            return this.uhfProtocolParse.stopLoggingResponse(response.data);
        }
        return false;
    }

    public static synchronized UHFTemperatureTagsBLEAPI getInstance(){
        // Lazily creates the one shared instance; the synchronized method already serialises
        // callers, and the inner check repeats the null test under the class lock.
        if(single==null){
            synchronized (UHFTemperatureTagsBLEAPI.class){
                if(single==null){
                    single = new UHFTemperatureTagsBLEAPI();
                }
            }
        }
        return single;
    }

    @Override
    public List<UHFTemperatureTagsAPI.TagState> checkTagState(int bank, int addr, int len, String dataStr) {
        if(len > 0){
            if(StringUtility.isEmpty(dataStr))
                return null;
            int dataLen;
            if(len%8==0){
                dataLen = len/8;
            }else{
                dataLen = len/8+1;
            }
            if(dataStr.replace(" ","").length()/2<dataLen){
                return null;
            }
        }else{
            len = 0;
            dataStr = "00";
        }
        byte[] data = StringUtility.hexStringToBytes(dataStr);
        ProtocolResponse response = this.sendAndReceive(uhfProtocolParse.checkTagStateRequest( bank, addr, len, data), TimeOut);
        if(response != null){
            // stateNum is a bit mask; zero or negative means no state, and null is returned.
            int stateNum = this.uhfProtocolParse.checkTagStateResponse(response.data);
            if(stateNum>0) {
                List<UHFTemperatureTagsAPI.TagState> tagStateList = new ArrayList<>();
                if((stateNum&1) == 1 ||
                  (stateNum&2) == 2 ||
                  (stateNum&4) == 4 ||
                  (stateNum&8) == 8 ||
                  (stateNum&16) == 16 ||
                  (stateNum&32) == 32 ||
                  (stateNum&64) == 64
                ){
                    // 低 7 位的状态不加入列表
                }
                // Only bits 8, 9, 11 and 12 become states, while bit 10 and the low 7 bits are not
                // reported. Example: 0x1100 (4352) yields [BATTERY_VOLTAGE_HIGH,
                // MEASURING_TEMPERATURE].
                if((stateNum&256) == 256){
                    tagStateList.add(UHFTemperatureTagsAPI.TagState.BATTERY_VOLTAGE_HIGH);
                }
                if((stateNum&512) == 512){
                    tagStateList.add(UHFTemperatureTagsAPI.TagState.LIGHT_INTENSITY_HIGH);
                }
                if((stateNum&2048) == 2048){
                    tagStateList.add(UHFTemperatureTagsAPI.TagState.TEMPERATURE_PROCESS_INTERRUPTED);
                }
                if((stateNum&4096) == 4096){
                    tagStateList.add(UHFTemperatureTagsAPI.TagState.MEASURING_TEMPERATURE);
                }
                // A mask with none of the mapped bits, such as 0x0003, falls through to null
                // rather than an empty list.
                if(tagStateList.size()!=0)
                return tagStateList;
            }
        }
        return null;
    }

    @Override
    public boolean startLogging(int bank, int addr, int len, String dataStr, float highTemperatureAlarmThreshold, float lowTemperatureAlarmThreshold, int accessPassword, int samplingCount) {
        if(len > 0){
            if(StringUtility.isEmpty(dataStr))
                return false;
            int dataLen;
            if(len%8==0){
                dataLen = len/8;
            }else{
                dataLen = len/8+1;
            }
            if(dataStr.replace(" ","").length()/2<dataLen){
                return false;
            }
        }else{
            len = 0;
            dataStr = "00";
        }
        byte[] data = StringUtility.hexStringToBytes(dataStr);
        ProtocolResponse response = this.sendAndReceive(uhfProtocolParse.startLoggingRequest( bank, addr, len, data, highTemperatureAlarmThreshold,lowTemperatureAlarmThreshold,accessPassword,samplingCount), TimeOut);
        if(response != null){
            return this.uhfProtocolParse.startLoggingResponse(response.data);
        }
        return false;

    }

    @Override
    public void setInventoryCallback(UHFTemperatureTagsAPI.IUHFInventoryTempCallback inventoryTempCallback) {
        this.iuhfInventoryTempCallback=inventoryTempCallback;
        // Registers an adapter through the inherited plain-tag callback setter; the temperature
        // callback is reached only through this adapter.
        setInventoryCallback(new IUHFInventoryCallback() {
            @Override
            public void callback(UHFTAGInfo uhftagInfo) {
                if(iuhfInventoryTempCallback!=null){

                    // Null tags are dropped without calling back.
                    if (uhftagInfo == null) return;

                    UHFTemperatureTagsAPI.TemperatureTagInfo tagInfo = new UHFTemperatureTagsAPI.TemperatureTagInfo();
                    tagInfo.setTagInfo(uhftagInfo);
                    if(uhftagInfo.getUser()!=null && uhftagInfo.getUser().length()!=0){//判断是否含有温度数据
                        byte[] userBytes = StringUtility.hexString2Bytes(uhftagInfo.getUser());//16进制字符串  转2进制数组
                        // Raw 10-bit reading: userBytes[0] supplies the low 8 bits and the low 2
                        // bits of userBytes[1] the top bits. Example: bytes 0x90 0x01 give
                        // (1<<8)|0x90 = 400.
                        int tagUserWord0Dec = ((userBytes[1]&0x03)<<8) | (userBytes[0]&0xff);//userWord0十进制值
                        tagInfo.setValid(true);
                        tagInfo.setTemperature(convert10BitFloat(tagUserWord0Dec));//转温度

                        //每个标签有多少条温度数据
                        int tempSize = ((int)(userBytes[3]&0x7f)<<8) | (int)(userBytes[2]&0xff);
                        // The count takes userBytes[2] as the low byte and the low 7 bits of
                        // userBytes[3] as the high byte, so bytes 0x05 0x01 give 261.
                        tagInfo.setTemperatureCount(tempSize);

                        // The user field is emptied after decoding, and tagInfo keeps a reference
                        // to this same tag object.
                        uhftagInfo.setUser(null);//数据置空
                        iuhfInventoryTempCallback.callback(tagInfo);
                    }else {
                        Log.e(TAG,"温度无效");
                        // Tags without user data are still reported, marked invalid and with no
                        // temperature set.
                        tagInfo.setValid(false);
                        iuhfInventoryTempCallback.callback(tagInfo);
                    }
                }
            }
        });
    }

    @Override
    public boolean readTagVoltage(float[] voltage) {
        // A null filter is harmless here, because length 0 replaces it with "00"; the same holds
        // for the readMultipleTemperature overload below.
        return readTagVoltage(0,0,0,null,voltage);

    }

    @Override
    public UHFTemperatureTagsAPI.MultipleTemperatureInfo readMultipleTemperature(int samplingNumbers, int interval) {
        return readMultipleTemperature(0,0,0,null,samplingNumbers,interval);
    }

    /**
     * The upper 8 of the 10 bits form a signed integer part through the byte cast, and the low 2
     * bits add quarters. Examples: 400 gives 100.0, 401 gives 100.25, and 1023 gives (byte)255 =
     * -1 plus 0.75 = -0.25.
     */
    private float convert10BitFloat(int rawData_10Bits) {
        float integerPart = (byte) (rawData_10Bits >> 2); // 高 8 位作为整数部分
        float decimalPart = 0.25f * (rawData_10Bits & 0x03); // 低 2 位作为小数部分
        return integerPart + decimalPart;
    }
}
