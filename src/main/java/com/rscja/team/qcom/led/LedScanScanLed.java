/*
 * Drives the led_scan LED by writing "255" or "0" to its sysfs brightness file. It logs under its
 * own logTag field instead of the inherited TAG. ScanLedFactory returns its single lazily built
 * instance for model "MC50_4350_120".
 */
package com.rscja.team.qcom.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.FileUtility;

import java.io.File;

public class LedScanScanLed extends ScanLed {

    /**
     * on() and off() use this tag for their log lines in place of the inherited TAG.
     */
    protected String logTag = "MC50_4350_12_ScanLed_qcom";
    private File file;

    final String path = "/sys/class/leds/led_scan/brightness";
    private static LedScanScanLed instance;

    private LedScanScanLed() {
        file = new File(path);
    }

    @Override
    public void off() {
        LogUtility_qcom.myLogInfo(logTag, "off()");
        writeBrightness(false);
    }

    @Override
    public void on() {
        LogUtility_qcom.myLogInfo(logTag, "on()");
        writeBrightness(true);
    }

    /**
     * The null check is repeated under the class lock, so only one instance is built even when
     * several first calls overlap.
     */
    public static LedScanScanLed getInstance() {
        if (instance==null){
            synchronized (LedScanScanLed.class){
                if (instance==null){
                    instance=new LedScanScanLed();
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
