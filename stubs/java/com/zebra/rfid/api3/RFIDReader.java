/*
 * Stand-in for the reader SDK (no registry serves it): a small working replacement with only the
 * members that ZebraRfidReader calls. The reader behind it is SimulatedReader.
 */
package com.zebra.rfid.api3;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;

// A session with one reader: connection, events, settings, capabilities and inventory.
public class RFIDReader {
    private final SimulatedReader device;
    private volatile boolean connected;

    public final EventSettings Events = new EventSettings();
    public final Configuration Config = new Configuration();
    public final Capabilities ReaderCapabilities = new Capabilities();
    public final ReaderActions Actions = new ReaderActions();

    RFIDReader(SimulatedReader device) {
        this.device = device;
    }

    public boolean isConnected() {
        return connected;
    }

    // Connects while the reader is in reach; a reader without a region stays connected but says so.
    public void connect() throws InvalidUsageException, OperationFailureException {
        if (!device.reachable()) {
            throw new OperationFailureException(RFIDResults.RFID_READER_NOT_IN_REACH,
                    device.name + " is not in reach");
        }
        connected = true;
        if (!device.regionSet()) {
            throw new OperationFailureException(RFIDResults.RFID_READER_REGION_NOT_CONFIGURED,
                    "The reader's region is not configured");
        }
    }

    public void disconnect() throws InvalidUsageException, OperationFailureException {
        requireConnected();
        Actions.Inventory.running = false;
        connected = false;
    }

    public String getHostName() {
        return device.name;
    }

    void requireConnected() throws OperationFailureException {
        if (!connected) {
            throw new OperationFailureException(RFIDResults.RFID_NOT_CONNECTED, device.name + " is not connected");
        }
    }

    // The link dropped: the session ends and, when asked for, listeners hear of it.
    void linkLost() {
        if (!connected) return;
        connected = false;
        Actions.Inventory.running = false;
        Events.status(STATUS_EVENT_TYPE.DISCONNECTION_EVENT, null);
    }

    // Queues the tags in the field for getReadTags and tells the listeners.
    void reportField(List<String> epcs) {
        if (!connected || !Actions.Inventory.running || epcs.isEmpty()) return;
        synchronized (Actions.readTags) {
            for (String epc : epcs) Actions.readTags.add(new TagData(epc));
        }
        if (Events.tagRead) {
            for (RfidEventsListener listener : Events.listeners) listener.eventReadNotify(new RfidReadEvents());
        }
    }

    public final class EventSettings {
        private final List<RfidEventsListener> listeners = new CopyOnWriteArrayList<>();
        private volatile boolean handheld;
        private volatile boolean tagRead;
        private volatile boolean readerDisconnect;
        private volatile boolean inventoryStop;

        public void addEventsListener(RfidEventsListener listener) throws InvalidUsageException, OperationFailureException {
            requireConnected();
            if (!listeners.contains(listener)) listeners.add(listener);
        }

        public void removeEventsListener(RfidEventsListener listener) throws InvalidUsageException, OperationFailureException {
            if (!listeners.remove(listener)) throw new InvalidUsageException("Listener not registered");
        }

        public void setHandheldEvent(boolean on) {
            handheld = on;
        }

        public void setTagReadEvent(boolean on) {
            tagRead = on;
        }

        // Tag data is always fetched with getReadTags, so attaching it to the event changes nothing.
        public void setAttachTagDataWithReadEvent(boolean on) {
        }

        public void setReaderDisconnectEvent(boolean on) {
            readerDisconnect = on;
        }

        public void setInventoryStopEvent(boolean on) {
            inventoryStop = on;
        }

        // Sends a status event to the listeners when that kind of event is switched on.
        void status(STATUS_EVENT_TYPE type, HANDHELD_TRIGGER_EVENT_TYPE trigger) {
            boolean on = type == STATUS_EVENT_TYPE.HANDHELD_TRIGGER_EVENT ? handheld
                    : type == STATUS_EVENT_TYPE.INVENTORY_STOP_EVENT ? inventoryStop : readerDisconnect;
            if (!on) return;
            for (RfidEventsListener listener : listeners) {
                listener.eventStatusNotify(new RfidStatusEvents(type, trigger));
            }
        }
    }

    public final class Configuration {
        public final Antennas Antennas = new Antennas(RFIDReader.this);

        // The simulated reader always runs RFID mode with immediate start and stop triggers, so
        // these settings only need the link.
        public void setTriggerMode(ENUM_TRIGGER_MODE mode, boolean save)
                throws InvalidUsageException, OperationFailureException {
            requireConnected();
        }

        public void setStartTrigger(TriggerInfo.Trigger<START_TRIGGER_TYPE> trigger)
                throws InvalidUsageException, OperationFailureException {
            requireConnected();
        }

        public void setStopTrigger(TriggerInfo.Trigger<STOP_TRIGGER_TYPE> trigger)
                throws InvalidUsageException, OperationFailureException {
            requireConnected();
        }

        public RegulatoryConfig getRegulatoryConfig() throws InvalidUsageException, OperationFailureException {
            requireConnected();
            return device.regulatoryConfig();
        }

        public void setRegulatoryConfig(RegulatoryConfig config) throws InvalidUsageException, OperationFailureException {
            requireConnected();
            if (SimulatedReader.region(config.getRegion()) == null) {
                throw new OperationFailureException(RFIDResults.RFID_REGION_NOT_SUPPORTED,
                        "Region not supported: " + config.getRegion());
            }
            device.setRegulatoryConfig(config);
        }

        // The reader's full entry, with its channels, for a region of its supported list.
        public RegionInfo getRegionInfo(RegionInfo region) throws InvalidUsageException, OperationFailureException {
            requireConnected();
            return SimulatedReader.region(region.getRegionCode());
        }

        // The region lives on the reader itself; saving only needs the link.
        public void saveConfig() throws InvalidUsageException, OperationFailureException {
            requireConnected();
        }
    }

    public final class Capabilities {
        public final RegionList SupportedRegions = new RegionList();

        public String getBDAddress() {
            return device.address;
        }
    }

    // The supported regions as listed in the capabilities: code and name only.
    public static final class RegionList {
        public int length() {
            return SimulatedReader.REGIONS.length;
        }

        public RegionInfo getRegionInfo(int index) {
            RegionInfo full = SimulatedReader.REGIONS[index];
            return new RegionInfo(full.getRegionCode(), full.getName(), false);
        }
    }

    public final class ReaderActions {
        public final InventoryControl Inventory = new InventoryControl();
        public final PreFilterList PreFilters = new PreFilterList();
        private final Queue<TagData> readTags = new ArrayDeque<>();

        // Hands out the tags read so far, at most max; null when none wait.
        public TagData[] getReadTags(int max) {
            List<TagData> out = new ArrayList<>();
            synchronized (readTags) {
                while (out.size() < max && !readTags.isEmpty()) out.add(readTags.poll());
            }
            return out.isEmpty() ? null : out.toArray(new TagData[0]);
        }
    }

    public final class InventoryControl {
        private volatile boolean running;

        public void perform() throws InvalidUsageException, OperationFailureException {
            requireConnected();
            running = true;
            reportField(device.field());
        }

        public void stop() throws InvalidUsageException, OperationFailureException {
            requireConnected();
            if (!running) return;
            running = false;
            Events.status(STATUS_EVENT_TYPE.INVENTORY_STOP_EVENT, null);
        }
    }

    // No pre-filter can be added through this stand-in, so deleting them only needs the link.
    public final class PreFilterList {
        public void deleteAll() throws InvalidUsageException, OperationFailureException {
            requireConnected();
        }
    }
}
