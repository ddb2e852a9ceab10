/*
 * Static helpers shared by the reader tests. app and adapter come from Robolectric's application,
 * and grantBluetooth and bondedReader prepare the shadow phone; bondedReader also hands back the
 * SimulatedReader for the same name and address so a test can move it in and out of reach.
 * drainWorker waits for the reader's worker and waitFor for the main looper. Statuses records
 * listener callbacks in queues so a test can block until the status it expects arrives.
 */
package com.ixrelia.rfidscanner;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.os.Looper;

import com.zebra.rfid.api3.SimulatedReader;

import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

// Test helpers: the phone's Bluetooth (Robolectric's shadows), the simulated reader, and waits.
final class ReaderTesting {
    private ReaderTesting() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static BluetoothAdapter adapter() {
        return app().getSystemService(BluetoothManager.class).getAdapter();
    }

    static void grantBluetooth() {
        // Grants the connect and scan runtime permissions; ZebraRfidReaderTest shows that without
        // them the reader looks only on the cable.
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    // A reader in reach that the phone has bonded.
    static SimulatedReader bondedReader(String name, String address) {
        BluetoothDevice device = adapter().getRemoteDevice(address);
        // Name and bond state are set on the device as well, so code reading either from the
        // device agrees with the adapter's bonded list.
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // The current bonded set is copied and extended, so a test that bonds two readers keeps
        // both.
        Set<BluetoothDevice> bonded = new HashSet<>(adapter().getBondedDevices());
        bonded.add(device);
        shadowOf(adapter()).setBondedDevices(bonded);
        return SimulatedReader.device(name, address);
    }

    // Waits until every task queued on the reader's worker so far has run.
    static void drainWorker() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Its callback running means the work queued earlier has run; if it has not run within
        // five seconds, await just returns and the test carries on.
        ZebraRfidReader.loadReaderInfo(info -> done.countDown());
        done.await(5, TimeUnit.SECONDS);
    }

    // Runs the main looper until the condition holds.
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before any idling, so one that already holds returns at once;
        // otherwise the looper is idled about every 10 ms until the five-second deadline, then an
        // AssertionError is thrown.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeping gives other threads time to post their work to the main looper.
            Thread.sleep(10);
        }
    }

    /**
     * Callbacks may arrive on any thread, so they go into thread-safe queues and a volatile flag
     * that the test thread reads.
     */
    static final class Statuses implements RfidReader.Listener {
        final BlockingQueue<String> texts = new LinkedBlockingQueue<>();
        final BlockingQueue<Boolean> triggers = new LinkedBlockingQueue<>();
        /**
         * Holds the readiness from the latest status only.
         */
        volatile boolean ready;

        @Override
        public void onTrigger(boolean pressed) {
            triggers.add(pressed);
        }

        @Override
        public void onStatus(String text, boolean ready) {
            this.ready = ready;
            texts.add(text);
        }

        // The next status that starts with the given text.
        String next(String prefix) throws InterruptedException {
            // Statuses that do not match are taken off the queue and lost to later calls; each
            // poll waits up to five seconds, and an empty wait fails with "no status" followed by
            // the prefix.
            while (true) {
                String text = texts.poll(5, TimeUnit.SECONDS);
                assertNotNull("no status " + prefix, text);
                if (text.startsWith(prefix)) return text;
            }
        }
    }
}
