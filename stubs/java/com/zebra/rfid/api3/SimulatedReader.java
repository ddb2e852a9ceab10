/*
 * Stand-in for the handheld RFID reader device behind the SDK stand-in. Nothing is built in:
 * whoever drives it (a test, a try, the start command) makes a reader with device(name, address)
 * and sets the tags in its field, presses its trigger, takes it out of Bluetooth reach or attaches
 * it by cable. Its region starts unset ("NA") and stays as set while the process lives.
 */
package com.zebra.rfid.api3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SimulatedReader {
    // Regulatory regions the reader supports: ISO country codes with their UHF RFID channels (kHz).
    static final RegionInfo[] REGIONS = {
            new RegionInfo("SAU", "Saudi Arabia", false, "865700", "866300", "866900", "867500"),
            new RegionInfo("ARE", "United Arab Emirates", false, "865700", "866300", "866900", "867500"),
            new RegionInfo("EGY", "Egypt", false, "865700", "866300", "866900", "867500"),
            new RegionInfo("USA", "United States", true, "902750", "915250", "927250"),
    };
    private static final Map<String, SimulatedReader> DEVICES = new ConcurrentHashMap<>();

    final String name;
    final String address;
    final RFIDReader reader = new RFIDReader(this);
    private volatile boolean inReach = true;
    private volatile boolean cable;
    private volatile List<String> field = new ArrayList<>();
    private volatile RegulatoryConfig regulatory = new RegulatoryConfig();

    private SimulatedReader(String name, String address) {
        this.name = name;
        this.address = address;
        regulatory.setRegion("NA");
    }

    // The reader with this Bluetooth address, made switched on and in reach the first time.
    public static SimulatedReader device(String name, String address) {
        return DEVICES.computeIfAbsent(key(address), k -> new SimulatedReader(name, address));
    }

    static SimulatedReader find(String address) {
        return address != null ? DEVICES.get(key(address)) : null;
    }

    static List<SimulatedReader> cabled() {
        List<SimulatedReader> out = new ArrayList<>();
        for (SimulatedReader device : DEVICES.values()) {
            if (device.cable) out.add(device);
        }
        return out;
    }

    static RegionInfo region(String code) {
        for (RegionInfo region : REGIONS) {
            if (region.getRegionCode().equalsIgnoreCase(String.valueOf(code))) return region;
        }
        return null;
    }

    private static String key(String address) {
        return address.toUpperCase(Locale.ROOT);
    }

    // The tags now in the field; an inventory under way reads them at once.
    public void setTags(String... epcs) {
        field = new ArrayList<>(Arrays.asList(epcs));
        reader.reportField(field);
    }

    public void pressTrigger() {
        trigger(HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_PRESSED);
    }

    public void releaseTrigger() {
        trigger(HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_RELEASED);
    }

    // In or out of Bluetooth reach; out of reach with no cable drops the link.
    public void setInReach(boolean inReach) {
        boolean was = reachable();
        this.inReach = inReach;
        reachChanged(was);
    }

    // A reader docked on the cable is new to the cable transport, so attaching always announces it.
    public void attachCable(boolean attached) {
        boolean was = reachable();
        this.cable = attached;
        if (attached) Readers.reachChanged(this, true);
        else reachChanged(was);
    }

    private void reachChanged(boolean was) {
        boolean now = reachable();
        if (was == now) return;
        if (!now) reader.linkLost();
        Readers.reachChanged(this, now);
    }

    private void trigger(HANDHELD_TRIGGER_EVENT_TYPE event) {
        if (reader.isConnected()) reader.Events.status(STATUS_EVENT_TYPE.HANDHELD_TRIGGER_EVENT, event);
    }

    boolean inReach() {
        return inReach;
    }

    boolean reachable() {
        return inReach || cable;
    }

    List<String> field() {
        return field;
    }

    boolean regionSet() {
        return region(regulatory.getRegion()) != null;
    }

    RegulatoryConfig regulatoryConfig() {
        RegulatoryConfig copy = new RegulatoryConfig();
        copy.setRegion(regulatory.getRegion());
        copy.setIsHoppingOn(regulatory.isHoppingOn());
        copy.setEnabledChannels(regulatory.enabledChannels());
        return copy;
    }

    void setRegulatoryConfig(RegulatoryConfig config) {
        regulatory = config;
    }
}
