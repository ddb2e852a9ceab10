/*
 * Stand-in for the reader SDK (no registry serves it): a small working replacement with only the
 * members that ZebraRfidReader calls. The reader behind it is SimulatedReader.
 */
package com.zebra.rfid.api3;

// The reader's antenna settings; the handheld reader has one antenna, index 1.
public class Antennas {
    private final RFIDReader reader;
    private SingulationControl singulation = new SingulationControl();

    Antennas(RFIDReader reader) {
        this.reader = reader;
    }

    public SingulationControl getSingulationControl(int antenna)
            throws InvalidUsageException, OperationFailureException {
        checkAntenna(antenna);
        return singulation.copy();
    }

    public void setSingulationControl(int antenna, SingulationControl control)
            throws InvalidUsageException, OperationFailureException {
        checkAntenna(antenna);
        // The settings are only kept here as a copy and never reach any hardware, unlike the Zebra
        // SDK, which applies singulation settings to the connected reader.
        singulation = control.copy();
    }

    private void checkAntenna(int antenna) throws InvalidUsageException, OperationFailureException {
        reader.requireConnected();
        if (antenna != 1) throw new InvalidUsageException("No antenna " + antenna);
    }

    public static class SingulationControl {
        SESSION session;
        short tagPopulation;
        public final StateAwareAction Action = new StateAwareAction();

        public void setSession(SESSION session) {
            this.session = session;
        }

        public void setTagPopulation(short tagPopulation) {
            this.tagPopulation = tagPopulation;
        }

        SingulationControl copy() {
            SingulationControl copy = new SingulationControl();
            copy.session = session;
            copy.tagPopulation = tagPopulation;
            copy.Action.inventoryState = Action.inventoryState;
            copy.Action.slFlag = Action.slFlag;
            return copy;
        }
    }

    public static class StateAwareAction {
        INVENTORY_STATE inventoryState;
        SL_FLAG slFlag;

        public void setInventoryState(INVENTORY_STATE inventoryState) {
            this.inventoryState = inventoryState;
        }

        public void setSLFlag(SL_FLAG slFlag) {
            this.slFlag = slFlag;
        }
    }
}
