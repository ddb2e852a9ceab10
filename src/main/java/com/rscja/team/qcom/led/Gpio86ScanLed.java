/*
 * Drives the gpio86-led LED by writing to its sysfs brightness file after logging each on() or
 * off() call. Like Gpio44ScanLed, it uses "1" and "0" as its values. ScanLedFactory returns the
 * shared instance for model "C61_SMD450_90".
 */
package com.rscja.team.qcom.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.FileUtility;

import java.io.File;

public class Gpio86ScanLed extends ScanLed {

    private File file;
    final String path = "/sys/class/leds/gpio86-led/brightness";
    private static Gpio86ScanLed instance;

    private Gpio86ScanLed() {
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
     * The instance is created on first call; rechecking null under the class lock stops two racing
     * first callers from both constructing one.
     */
    public static Gpio86ScanLed getInstance() {
        if (instance==null){
            synchronized (Gpio86ScanLed.class){
                if (instance==null){
                    instance=new Gpio86ScanLed();
                }
            }
        }
        return instance;
    }

    private void writeBrightness(boolean val) {
        // This LED is switched with "1" for on and "0" for off.
        FileUtility.WriteFile(file, val ? "1" : "0", false);
    }
}
