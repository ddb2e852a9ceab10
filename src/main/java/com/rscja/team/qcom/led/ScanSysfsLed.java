/*
 * Drives the LED at the sysfs scan brightness path by writing "1" or "0", logging each on() or
 * off() call first. ScanBrightScanLed uses the same path with "255". ScanLedFactory returns this
 * shared instance for models "C60_QCM2150_100" and "C60_SMD450_100".
 */
package com.rscja.team.qcom.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.FileUtility;

import java.io.File;

public class ScanSysfsLed extends ScanLed {

    private File file;

    final private String path = "/sys/class/leds/scan/brightness";
    private static ScanSysfsLed instance;

    private ScanSysfsLed() {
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
     * The instance is built lazily; the null check is repeated under the class lock so overlapping
     * first calls construct only one.
     */
    public static ScanSysfsLed getInstance() {
        if (instance==null){
            synchronized (ScanSysfsLed.class){
                if (instance==null){
                    instance=new ScanSysfsLed();
                }
            }
        }
        return instance;
    }

    private void writeBrightness(boolean val) {
        // This path is written "1" for on and "0" for off.
        FileUtility.WriteFile(file, val ? "1" : "0", false);
    }
}
