/*
 * Drives the gpio44-led LED by writing to its sysfs brightness file, logging each on() or off()
 * call first. It writes "1" and "0" instead of "255". ScanLedFactory returns the shared instance
 * for model "C66_SMD450_90".
 */
package com.rscja.team.qcom.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.FileUtility;

import java.io.File;

public class Gpio44ScanLed extends ScanLed {

    private File file;
    final String path = "/sys/class/leds/gpio44-led/brightness";
    private static Gpio44ScanLed instance;

    private Gpio44ScanLed() {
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
     * The instance is built on first use; rechecking null under the class lock keeps racing first
     * callers from building two.
     */
    public static Gpio44ScanLed getInstance() {
        if (instance==null){
            synchronized (Gpio44ScanLed.class){
                if (instance==null){
                    instance=new Gpio44ScanLed();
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
