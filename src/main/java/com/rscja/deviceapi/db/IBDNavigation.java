/*
 * Declares what BDNavigationImpl provides: calls that open and close the receiver, listener
 * registration and command writes, start-mode resets, and getters for the most recent parsed fix,
 * satellite counts and time.
 */
package com.rscja.deviceapi.db;

import com.rscja.deviceapi.BDNavigation;
import com.rscja.deviceapi.entity.BDLocation;

import java.util.Date;

public interface IBDNavigation {
    boolean open();
    boolean close();
    void addBDLocationListener(BDNavigation.BDLocationListener bdLocationListener);
    void addBDStatusListener(BDNavigation.BDStatusListener bdStatusListener);
    void addTestBDRawDataListener(BDNavigation.TestResultRawData TestBDRawDataListener);
    boolean writeData(byte[] cmd);
    void changeBDStartMode(BDNavigation.BDStartModeEnum modeEnum);
    BDLocation getLastLocation();
    int getLastsatelliteVCount();
    int getTimeToFirstFix();
    int getLastSatelliteUCount();
    Date getLastUTCDateTime();
}
