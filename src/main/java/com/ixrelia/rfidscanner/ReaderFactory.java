/*
 * Always returns a new ZebraRfidReader, so this build uses only that reader implementation.
 */
package com.ixrelia.rfidscanner;

// The single place that picks the reader implementation for this build.
// Everything else codes against the RfidReader interface.
final class ReaderFactory {
    private ReaderFactory() {}

    static RfidReader create() {
        return new ZebraRfidReader();
    }
}
