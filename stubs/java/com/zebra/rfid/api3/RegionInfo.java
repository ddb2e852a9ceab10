/*
 * Stand-in for the reader SDK (no registry serves it): a small working replacement with only the
 * members that ZebraRfidReader calls. The reader behind it is SimulatedReader.
 */
package com.zebra.rfid.api3;

// A regulatory region: its code and name, and in the reader's full entry its channels.
public class RegionInfo {
    private final String code;
    private final String name;
    private final boolean hoppingConfigurable;
    private final String[] channels;

    RegionInfo(String code, String name, boolean hoppingConfigurable, String... channels) {
        this.code = code;
        this.name = name;
        this.hoppingConfigurable = hoppingConfigurable;
        this.channels = channels;
    }

    public String getRegionCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean isHoppingConfigurable() {
        return hoppingConfigurable;
    }

    public String[] getSupportedChannels() {
        return channels.clone();
    }
}
