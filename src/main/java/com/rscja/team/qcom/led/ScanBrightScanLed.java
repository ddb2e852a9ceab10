/*
 * Drives the LED at the sysfs scan brightness path, logging each on() or off() call before
 * writing. It shares that path with ScanSysfsLed but writes "255" rather than "1" for on.
 * ScanLedFactory returns it for models "C66P_SM6115_110" and "C61P_SM6115_110".
 */
package com.rscja.team.qcom.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.FileUtility;

import java.io.File;

public class ScanBrightScanLed extends ScanLed {

    private File file;

    final String path = "/sys/class/leds/scan/brightness";
    private static ScanBrightScanLed instance;

    private ScanBrightScanLed() {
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
     * The instance is created on first use; rechecking null under the class lock keeps racing
     * first callers from creating two.
     */
    public static ScanBrightScanLed getInstance() {
        if (instance==null){
            synchronized (ScanBrightScanLed.class){
                if (instance==null){
                    instance=new ScanBrightScanLed();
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
