/*
 * Stand-in for the reader SDK (no registry serves it): a small working replacement with only the
 * members that ZebraRfidReader calls. The reader behind it is SimulatedReader.
 */
package com.zebra.rfid.api3;

public class ReaderDevice {
    private final SimulatedReader device;

    ReaderDevice(SimulatedReader device) {
        this.device = device;
    }

    public String getName() {
        return device.name;
    }

    public RFIDReader getRFIDReader() {
        return device.reader;
    }
}
