/*
 * Drives the mt6370_pmu_led1 LED by writing "255" or "0" to its sysfs brightness file after
 * logging the call. ScanLedFactory hands out its single lazily created instance for model
 * "C60_6765_110".
 */
package com.rscja.team.qcom.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.FileUtility;

import java.io.File;

public class PmuScanLed extends ScanLed {

    private File file;
    final private String path = "/sys/class/leds/mt6370_pmu_led1/brightness";
    private static PmuScanLed instance;

    private PmuScanLed() {
        file = new File(path);
    }

    @Override
    public void off() {
	        LogUtility_qcom.myLogInfo(TAG, "off()");
        writeBrightness(false);
    }

    @Override
    public void on() {
	        LogUtility_qcom.myLogInfo(TAG, "on()");
        writeBrightness(true);
    }

    /**
     * The instance is built lazily; the inner null check, made under the class lock, prevents a
     * second construction when first calls race.
     */
    public static PmuScanLed getInstance() {
        if (instance==null){
            synchronized (PmuScanLed.class){
                if (instance==null){
                    instance=new PmuScanLed();
                }
            }
        }
        return instance;
    }

    private void writeBrightness(boolean val) {
        // On writes "255" and off writes "0".
        FileUtility.WriteFile(file, val ? "255" : "0", false);
    }

}
