/*
 * Stand-in for the reader SDK (no registry serves it): a small working replacement with only the
 * members that ZebraRfidReader calls. The reader behind it is SimulatedReader.
 */
package com.zebra.rfid.api3;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

// Finds the readers in reach: bonded Bluetooth readers (named RFD...) and any attached by cable.
public class Readers {
    public interface RFIDReaderEventHandler {
        void RFIDReaderAppeared(ReaderDevice device);

        void RFIDReaderDisappeared(ReaderDevice device);
    }

    private static final List<RFIDReaderEventHandler> HANDLERS = new CopyOnWriteArrayList<>();
    private final ENUM_TRANSPORT transport;
    private volatile Context context;

    public Readers(Context context, ENUM_TRANSPORT transport) {
        this.context = context;
        this.transport = transport;
    }

    public static void attach(RFIDReaderEventHandler handler) {
        if (!HANDLERS.contains(handler)) HANDLERS.add(handler);
    }

    public static void deattach(RFIDReaderEventHandler handler) {
        HANDLERS.remove(handler);
    }

    public void Dispose() {
        context = null;
    }

    public ArrayList<ReaderDevice> GetAvailableRFIDReaderList() throws InvalidUsageException {
        Context current = context;
        if (current == null) throw new InvalidUsageException("Readers was disposed");
        Set<SimulatedReader> found = new LinkedHashSet<>();
        if (transport == ENUM_TRANSPORT.ALL) {
            BluetoothManager manager = (BluetoothManager) current.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
            try {
                Set<BluetoothDevice> bonded = adapter != null ? adapter.getBondedDevices() : null;
                if (bonded != null) {
                    for (BluetoothDevice device : bonded) {
                        String name = device.getName();
                        // Bonded devices are matched by address against SimulatedReader, so only
                        // simulated readers are ever listed, unlike the Zebra SDK, which lists the
                        // physical readers it finds.
                        SimulatedReader reader = SimulatedReader.find(device.getAddress());
                        if (name != null && name.startsWith("RFD") && reader != null && reader.inReach()) {
                            found.add(reader);
                        }
                    }
                }
            } catch (SecurityException e) {
                // Without the Bluetooth permission only the cable is searched.
            }
        }
        found.addAll(SimulatedReader.cabled());
        ArrayList<ReaderDevice> devices = new ArrayList<>();
        for (SimulatedReader reader : found) devices.add(new ReaderDevice(reader));
        return devices;
    }

    static void reachChanged(SimulatedReader reader, boolean reachable) {
        for (RFIDReaderEventHandler handler : HANDLERS) {
            if (reachable) {
                // Readers appear and disappear only on simulated reach changes, not on real
                // Bluetooth or cable events as in the Zebra SDK.
                handler.RFIDReaderAppeared(new ReaderDevice(reader));
            } else {
                handler.RFIDReaderDisappeared(new ReaderDevice(reader));
            }
        }
    }
}
