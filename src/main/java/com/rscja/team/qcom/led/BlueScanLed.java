/*
 * Drives the blue LED through its sysfs brightness file. on() and off() log the call under the
 * inherited TAG, then write a brightness string to that file. One lazily built instance is shared
 * through getInstance(), and ScanLedFactory returns it for model "P80_8953_90".
 */
package com.rscja.team.qcom.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.FileUtility;

import java.io.File;

public class BlueScanLed extends ScanLed {

    private final String path = "/sys/class/leds/blue/brightness";
    private final File file;
    private static BlueScanLed instance;

    private BlueScanLed() {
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
     * The second null check runs under the class lock, so two first callers racing past the outer
     * check do not each construct an instance.
     */
    public static BlueScanLed getInstance() {
        if (instance==null){
            synchronized (BlueScanLed.class){
                if (instance==null){
                    instance =new BlueScanLed();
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
