/*
 * Stand-in for the reader SDK (no registry serves it): a small working replacement with only the
 * members that ZebraRfidReader calls. The reader behind it is SimulatedReader.
 */
package com.zebra.rfid.api3;

public enum RFIDResults {
    RFID_READER_REGION_NOT_CONFIGURED, RFID_READER_NOT_IN_REACH, RFID_REGION_NOT_SUPPORTED, RFID_NOT_CONNECTED
}
