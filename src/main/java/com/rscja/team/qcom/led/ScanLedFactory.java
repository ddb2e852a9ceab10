/*
 * Maps the current device model string to the ScanLed singleton that drives that model's scan LED.
 * Callers get the factory from getInstance() and call forModel(). Each branch returns the LED
 * class's own getInstance() result, so every caller for the same model receives the same object.
 */
package com.rscja.team.qcom.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.DeviceConfiguration_qcom;

public class ScanLedFactory {

    /**
     * Created eagerly when the class loads, so getInstance() needs no null check or locking.
     */
    private static ScanLedFactory instance=new ScanLedFactory();

    private ScanLedFactory() {
    }

    // Returns the scan LED for the current device model, or null if the model has none.
    public ScanLed forModel() {
        // Matching uses exact, case-sensitive equals. For example, "C60_SMD450_100" returns
        // ScanSysfsLed, while "c60_smd450_100" falls through every branch.
        String model = DeviceConfiguration_qcom.getModel();
        if (model.equals("C60_QCM2150_100")){
            return ScanSysfsLed.getInstance();
        }else if (model.equals("C60_SMD450_100")){
            return ScanSysfsLed.getInstance();
        }else if (model.equals("C66_SMD450_90")){
            return Gpio44ScanLed.getInstance();
        }else if (model.equals("C61_SMD450_90")){
            return Gpio86ScanLed.getInstance();
        }else if (model.equals("P80_8953_90")){
            return BlueSysfsScanLed.getInstance();
        }else if (model.equals("C66P_SM6115_110")){
            return ScanBrightScanLed.getInstance();
        }else if (model.equals("C61P_SM6115_110")){
            return ScanBrightScanLed.getInstance();
        }else if (model.equals("C60_6765_110")){
            return PmuScanLed.getInstance();
        }else if (model.equals("MC50_4350_120")){
            return LedScanScanLed.getInstance();
        }else if (model.equals("P80_8786_130")){
            return BlueScanLed.getInstance();
        }
        // Any model not listed above gets null, so callers must check the result before calling
        // on() or off().
        return null;
    }

    public static ScanLedFactory getInstance() {
        return instance;
    }
}
