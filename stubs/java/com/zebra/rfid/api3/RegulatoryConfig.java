/*
 * Stand-in for the reader SDK (no registry serves it): a small working replacement with only the
 * members that ZebraRfidReader calls. The reader behind it is SimulatedReader.
 */
package com.zebra.rfid.api3;

public class RegulatoryConfig {
    private String region;
    private boolean hoppingOn;
    private String[] enabledChannels = new String[0];

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setIsHoppingOn(boolean hoppingOn) {
        this.hoppingOn = hoppingOn;
    }

    boolean isHoppingOn() {
        return hoppingOn;
    }

    public void setEnabledChannels(String[] channels) {
        this.enabledChannels = channels != null ? channels.clone() : new String[0];
    }

    String[] enabledChannels() {
        return enabledChannels.clone();
    }
}
