/*
 * Stand-in for the reader SDK (no registry serves it): a small working replacement with only the
 * members that ZebraRfidReader calls. The reader behind it is SimulatedReader.
 */
package com.zebra.rfid.api3;

public class OperationFailureException extends Exception {
    private final RFIDResults results;

    OperationFailureException(RFIDResults results, String statusDescription) {
        super(statusDescription);
        this.results = results;
    }

    public RFIDResults getResults() {
        return results;
    }

    public String getStatusDescription() {
        return getMessage();
    }

    public String getVendorMessage() {
        return null;
    }
}
