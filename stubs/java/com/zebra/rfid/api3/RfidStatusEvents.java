/*
 * Stand-in for the reader SDK (no registry serves it): a small working replacement with only the
 * members that ZebraRfidReader calls. The reader behind it is SimulatedReader.
 */
package com.zebra.rfid.api3;

public class RfidStatusEvents {
    public final StatusData StatusEventData;

    RfidStatusEvents(STATUS_EVENT_TYPE type, HANDHELD_TRIGGER_EVENT_TYPE trigger) {
        StatusEventData = new StatusData(type, new TriggerData(trigger));
    }

    public static final class StatusData {
        private final STATUS_EVENT_TYPE type;
        public final TriggerData HandheldTriggerEventData;

        StatusData(STATUS_EVENT_TYPE type, TriggerData trigger) {
            this.type = type;
            this.HandheldTriggerEventData = trigger;
        }

        public STATUS_EVENT_TYPE getStatusEventType() {
            return type;
        }
    }

    public static final class TriggerData {
        private final HANDHELD_TRIGGER_EVENT_TYPE event;

        TriggerData(HANDHELD_TRIGGER_EVENT_TYPE event) {
            this.event = event;
        }

        public HANDHELD_TRIGGER_EVENT_TYPE getHandheldEvent() {
            return event;
        }
    }
}
