/*
 * Switches the blue LED by writing "255" or "0" to the same sysfs brightness file that BlueScanLed
 * uses, logging each call first. A single instance is created lazily and shared, and
 * ScanLedFactory hands it out for model "P80_8953_90".
 */
package com.rscja.team.qcom.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.FileUtility;

import java.io.File;

public class BlueSysfsScanLed extends ScanLed {

    private File file;

    final String path = "/sys/class/leds/blue/brightness";
    private static BlueSysfsScanLed instance;

    private BlueSysfsScanLed() {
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
     * Null is checked once without the lock and once inside it, so concurrent first calls still
     * build only one instance.
     */
    public static BlueSysfsScanLed getInstance() {
        if (instance==null){
            synchronized (BlueSysfsScanLed.class){
                if (instance==null){
                    instance =new BlueSysfsScanLed();
                }
            }
        }
        return instance;
    }

    private void writeBrightness(boolean val) {
        // True becomes "255" and false becomes "0".
        FileUtility.WriteFile(file, val ? "255" : "0", false);
    }

}
