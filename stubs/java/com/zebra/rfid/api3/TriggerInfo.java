/*
 * Stand-in for the reader SDK (no registry serves it): a small working replacement with only the
 * members that ZebraRfidReader calls. The reader behind it is SimulatedReader.
 */
package com.zebra.rfid.api3;

// Start and stop triggers of an inventory.
public class TriggerInfo {
    public final Trigger<START_TRIGGER_TYPE> StartTrigger = new Trigger<>();
    public final Trigger<STOP_TRIGGER_TYPE> StopTrigger = new Trigger<>();

    public static final class Trigger<T> {
        T type;

        public void setTriggerType(T type) {
            this.type = type;
        }
    }
}
