/*
 * Wraps the device's temperature-tag commands and turns their status codes into booleans, lists or
 * result objects. Most commands run the same precheck. When the bit length (size or dataOffset) is
 * positive, the hex string must hold at least ceil(bits/8) bytes once spaces are removed.
 * Otherwise a one-byte "00" placeholder and a zero length are sent. checkTagState maps the
 * device's bit mask to TagState values. setInventoryCallback wraps a temperature callback in an
 * inventory callback that decodes temperature and battery voltage from each tag's user memory.
 * getInstance creates one instance on first use and returns null if construction threw.
 */
package com.rscja.team.qcom.custom;

import com.rscja.custom.UHFTemperatureTagsAPI;
import com.rscja.custom.interfaces.IUHFTemperatureTagsAPI;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.team.qcom.deviceapi.UhfInventoryReaderBase;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UhfTemperatureTagsApi extends UhfInventoryReaderBase implements IUHFTemperatureTagsAPI {


    private UhfTemperatureTagsApi() throws ConfigurationException {

    }

    @Override
    public boolean initRegFile(int probe, int index, int size, String data) {

        char c_probe = (char) probe;
        if (size > 0) {
            if (StringUtility.isEmpty(data))
                return false;
            // Rounds bits up to whole bytes. For example, size 12 needs 1+1 = 2 bytes, which is
            // four hex digits.
            int len = size / 8 + (size % 8 == 0 ? 0 : 1);
            // Only spaces are ignored in this count; other characters are not checked here.
            if (data.replace(" ", "").length() / 2 < len) {
                return false;
            }
        } else {
            // Zero or negative sizes are both normalised to 0 with placeholder data.
            data = "00";
            size = 0;
        }
        byte[] data_byte = StringUtility.hexStringToBytes(data);
        int result = getDeviceAPI().UHFInitRegFile(c_probe, index, size, data_byte);

        return result == 0;
    }

    @Override
    public List<UHFTemperatureTagsAPI.TagState> checkTagState(int type, int probe, int size, String regData) {
        if (size > 0) {
            if (StringUtility.isEmpty(regData))
                return null;
            int len = size / 8 + (size % 8 == 0 ? 0 : 1);
            if ((regData.replace(" ", "").length() / 2) < len) {
                return null;
            }
        } else {
            regData = "00";
            size = 0;
        }
        byte[] value = StringUtility.hexStringToBytes(regData);

        // Only a positive result carries state flags; zero or negative returns null.
        int r = getDeviceAPI().UHFCheckOpMode(type, probe, size, value);

        List<UHFTemperatureTagsAPI.TagState> list = null;
        if (r > 0) {
            List<UHFTemperatureTagsAPI.TagState> states = new ArrayList<UHFTemperatureTagsAPI.TagState>();
            // bits 0x0001 - 0x0040 do not map to a TagState
            if ((r & 0x0001) == 0x0001) {
            }
            if ((r & 0x0002) == 0x0002) {
            }
            if ((r & 0x0004) == 0x0004) {
            }
            if ((r & 0x0008) == 0x0008) {
            }
            if ((r & 0x0010) == 0x0010) {
            }
            if ((r & 0x0020) == 0x0020) {
            }
            if ((r & 0x0040) == 0x0040) {
            }
            // Only bits 0x0100, 0x0200, 0x0800 and 0x1000 add a state, and several can be added
            // together. For example, r=0x1100 gives BATTERY_VOLTAGE_HIGH and
            // MEASURING_TEMPERATURE.
            if ((r & 0x0100) == 0x0100) {
                states.add(UHFTemperatureTagsAPI.TagState.BATTERY_VOLTAGE_HIGH);
            }
            if ((r & 0x0200) == 0x0200) {
                //光线强度高
                states.add(UHFTemperatureTagsAPI.TagState.LIGHT_INTENSITY_HIGH);
            }
            if ((r & 0x0800) == 0x0800) {
                states.add(UHFTemperatureTagsAPI.TagState.TEMPERATURE_PROCESS_INTERRUPTED);
            }
            if ((r & 0x1000) == 0x1000) {
                states.add(UHFTemperatureTagsAPI.TagState.MEASURING_TEMPERATURE);
                //正在测温
            }
            // Callers get null rather than an empty list when no mapped bit is set.
            if (states.size() != 0) {
                list = states;
            }
        }
        return list;
    }

    @Override
    public List<UHFTemperatureTagsAPI.TagState> checkTagState() {
        // Defaults to type 1, probe 0 and no register data.
        return checkTagState(1, 0, 0, "00");
    }

    @Override
    public UHFTemperatureTagsAPI.MultiTemperatureResult readMultipleTemperature(int type, int probe, int dataOffset, String accessPassword, int measurements, int duration) {

        if (dataOffset > 0) {
            if (StringUtility.isEmpty(accessPassword))
                return null;
            int len = dataOffset / 8 + (dataOffset % 8 == 0 ? 0 : 1);
            if (accessPassword.replace(" ", "").length() / 2 < len) {
                return null;
            }
        } else {
            accessPassword = "00";
            dataOffset = 0;
        }
        byte[] value = StringUtility.hexStringToBytes(accessPassword);

        // One-element arrays act as output parameters that the device call fills.
        int[] mNumberOfReturnedRecords = new int[1];
        int[] mNumberOfTags = new int[1];
        // The device writes up to 50 readings here. Arrays.copyOf then cuts or zero-pads the
        // result to the reported tag count.
        float[] TagTemp = new float[50];

        int r = getDeviceAPI().UHFReadMultiTemp(type, probe, dataOffset, value, measurements, duration, mNumberOfReturnedRecords, mNumberOfTags, TagTemp);

        if (r == 0) {
            float[] tags = Arrays.copyOf(TagTemp, mNumberOfTags[0]);
            UHFTemperatureTagsAPI.MultiTemperatureResult Me = new UHFTemperatureTagsAPI.MultiTemperatureResult();
            Me.setTagCount(mNumberOfTags[0]);
            Me.setRecordCount(mNumberOfReturnedRecords[0]);
            Me.setTemperatures(tags);
            return Me;
        } else {
            return null;
        }
    }

    @Override
    public boolean readTagTemp(int type, int probe, int dataOffset, String accessPassword, float[] temps) {
        if (dataOffset > 0) {
            if (StringUtility.isEmpty(accessPassword))
                return false;
            int len = dataOffset / 8 + (dataOffset % 8 == 0 ? 0 : 1);
            if (accessPassword.replace(" ", "").length() / 2 < len) {
                return false;
            }
        } else {
            accessPassword = "00";
            dataOffset = 0;
        }
        if (temps == null || temps.length == 0) {
            temps = new float[10];
        }
        // The type is narrowed to char for this call, while the voltage and logging calls pass it
        // as an int.
        char c_type = (char) type;
        byte[] value = StringUtility.hexStringToBytes(accessPassword);
        int r = getDeviceAPI().UHFReadTagTemp(c_type, probe, dataOffset, value, temps);
        return r == 0;
    }

    @Override
    public boolean readTagVoltage(int type, int probe, int dataOffset, String accessPassword, float[] volts) {
        if (dataOffset > 0) {
            if (StringUtility.isEmpty(accessPassword))
                return false;
            int len = dataOffset / 8 + (dataOffset % 8 == 0 ? 0 : 1);
            if (accessPassword.replace(" ", "").length() / 2 < len) {
                return false;
            }
        } else {
            accessPassword = "00";
            dataOffset = 0;
        }
        byte[] value = StringUtility.hexStringToBytes(accessPassword);

        int r = getDeviceAPI().UHFReadTagVoltage(type, probe, dataOffset, value, volts);
        return r == 0;
    }

    @Override
    public boolean readTagVoltage(float[] volts) {
        // A null password is fine here because dataOffset 0 replaces it with "00".
        return readTagVoltage(0, 0, 0, null, volts);
    }

    @Override
    public UHFTemperatureTagsAPI.MultiTemperatureResult readMultipleTemperature(int measurements, int duration) {
        // Uses type 0, whereas the short forms of checkTagState, startLogging and stopLogging use
        // type 1.
        return readMultipleTemperature(0, 0, 0, null, measurements, duration);
    }

    @Override
    public boolean startLogging(int type, int probe, int dataOffset, String accessPassword, float tempMin, float tempMax, int tempRange, int clockDivisor) {
        if (dataOffset > 0) {
            if (StringUtility.isEmpty(accessPassword))
                return false;
            int len = dataOffset / 8 + (dataOffset % 8 == 0 ? 0 : 1);
            if (accessPassword.replace(" ", "").length() / 2 < len) {
                return false;
            }
        } else {
            accessPassword = "00";
            dataOffset = 0;
        }
        byte[] value = StringUtility.hexStringToBytes(accessPassword);
        int r = getDeviceAPI().UHFStartLogging(type, probe, dataOffset, value, tempMin, tempMax, tempRange, clockDivisor);
        return r == 0;
    }

    @Override
    public boolean startLogging(float tempMin, float tempMax, int tempRange, int clockDivisor) {
        return startLogging(1, 0, 0, "00", tempMin, tempMax, tempRange, clockDivisor);
    }

    @Override
    public boolean stopLogging(int type, int probe, int dataOffset, String accessPassword, String sampleTime) {
        // sampleTime must be a non-empty hex string before anything is sent.
        if (StringUtility.isEmpty(sampleTime) || !StringUtility.isHexNumberRex(sampleTime)) {
            return false;
        }
        if (dataOffset > 0) {
            if (StringUtility.isEmpty(accessPassword))
                return false;
            int len = dataOffset / 8 + (dataOffset % 8 == 0 ? 0 : 1);
            if (accessPassword.replace(" ", "").length() / 2 < len) {
                return false;
            }
        } else {
            accessPassword = "00";
            dataOffset = 0;
        }
        byte[] value = StringUtility.hexStringToBytes(accessPassword);
        byte[] time = StringUtility.hexStringToBytes(sampleTime);
        // little-endian 32-bit value
        long mSampleTime = 0;
        // The first byte is least significant and bytes past the fourth are ignored. For example,
        // "10270000" gives 0x2710 = 10000.
        for (int i = 0; i < time.length && i < 4; i++) {
            mSampleTime |= (long) (time[i] & 0xff) << (8 * i);
        }
        int r = getDeviceAPI().UHFStopLogging(type, probe, dataOffset, value, mSampleTime);
        return r == 0;
    }

    @Override
    public boolean stopLogging(String sampleTime) {
        return stopLogging(1, 0, 0, "00", sampleTime);
    }

    @Override
    public boolean setEPCAndTemperatureMode() {
        // Uses the same mode value 0x03 as the tamper API; only a return of 0 counts as success.
        int r = getDeviceAPI().UHFSetEPCUserMode((char) 0x03, 0, 0, 0);
        return r == 0;
    }

    @Override
    public void setInventoryCallback(final UHFTemperatureTagsAPI.IUHFInventoryTempCallback callback) {
        // The callback is kept in a field that the wrapper reads on every event. A later call
        // replaces it, and null makes the wrapper drop events.
        inventoryCallback = callback;
        super.setInventoryCallback(new IUHFInventoryCallback() {
            @Override
            public void callback(UHFTAGInfo uhftagInfo) {
                if (inventoryCallback != null) {
                    UHFTemperatureTagsAPI.TemperatureTagInfo t = null;
                    if (uhftagInfo == null) {
                        return;
                    }
                    t = new UHFTemperatureTagsAPI.TemperatureTagInfo();
                    t.setTagInfo(uhftagInfo);
                    // Tags with no user memory are passed on with hasTemperature false.
                    if (uhftagInfo.getUser() == null || uhftagInfo.getUser().length() == 0) {
                        t.setHasTemperature(false);
                        inventoryCallback.callback(t);
                    } else {
                        byte[] sn = StringUtility.hexString2Bytes(uhftagInfo.getUser());
                        // Fewer than four bytes cannot hold both the temperature and voltage
                        // fields.
                        if (sn == null || sn.length < 4) {
                            t.setHasTemperature(false);
                            inventoryCallback.callback(t);
                            return;
                        }
                        // The 10-bit raw temperature takes its high 2 bits from sn[1] and its low
                        // 8 bits from sn[0]. For example, sn[0]=0x64 and sn[1]=0 give 100, which
                        // converts to 25.0.
                        int TempData = ((sn[1] & 0x03) << 8) | (sn[0] & 0xff);
                        float Temperature = convert10BitFloat(TempData);
                        // The voltage is a 15-bit little-endian value; the top bit of sn[3] is
                        // dropped.
                        int BatteryChamberVoltage = (sn[2] & 0xff) | ((sn[3] & 0x7f) << 8);
                        t.setTemperature(Temperature);
                        t.setBatteryVoltage(BatteryChamberVoltage);
                        t.setHasTemperature(true);
                        // The raw user hex is cleared, so the receiver reads the decoded values
                        // from t.
                        uhftagInfo.setUser(null);
                        inventoryCallback.callback(t);
                    }
                }
            }
        });
    }

    private UHFTemperatureTagsAPI.IUHFInventoryTempCallback inventoryCallback;


    private static UhfTemperatureTagsApi instance;

    public static synchronized UhfTemperatureTagsApi getInstance() {
        if (instance == null) {
            synchronized (UhfTemperatureTagsApi.class) {
                if (instance == null) {
                    try {
                        instance = new UhfTemperatureTagsApi();
                    } catch (ConfigurationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * The upper 8 bits, cast to a signed byte, give the whole part, and the low 2 bits add
     * quarters. For example, 0x3FD gives -1 + 0.25 = -0.75.
     */
    private float convert10BitFloat(int reg) {
        float sign = (float) (byte) ((reg) >> 2);
        float exp = (float) (((reg) & 0x0003) * 0.25);
        return sign + exp;
    }
}
