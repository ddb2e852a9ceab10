/*
 * Tests the RfidReader that ReaderFactory builds, connected to a SimulatedReader through
 * Robolectric's Bluetooth shadows, by watching the statuses and trigger events it sends to a
 * Statuses listener. Most tests reach a ready reader through connectedReader, which bonds a
 * reader, opens the connection and applies the SAU region. They then check inventory, triggers, a
 * dropped link, reader info, regions and close. ZebraRfidReader's applyRegion, loadReaderInfo and
 * isReaderConnected are static and take no reader instance. Each test gets a new reader and
 * listener, and the reader is closed and the worker drained afterwards.
 */
package com.ixrelia.rfidscanner;

import static com.ixrelia.rfidscanner.ReaderTesting.app;
import static com.ixrelia.rfidscanner.ReaderTesting.bondedReader;
import static com.ixrelia.rfidscanner.ReaderTesting.drainWorker;
import static com.ixrelia.rfidscanner.ReaderTesting.grantBluetooth;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zebra.rfid.api3.SimulatedReader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZebraRfidReaderTest {
    private final ReaderTesting.Statuses statuses = new ReaderTesting.Statuses();
    /**
     * Built per test, since JUnit makes a new instance for each test method;
     * startWithoutReaderFails never opens it.
     */
    private final RfidReader reader = ReaderFactory.create();

    @After
    public void closeReader() throws InterruptedException {
        reader.close();
        drainWorker();
    }

    /**
     * The name comes from the address tail: substring(15) of 00:11:22:33:44:A5 is A5, giving
     * RFD4031-A5. With no saved region the first status says the region is missing; applying SAU
     * then brings the connected status, so the reader is ready with region SAU when this returns.
     */
    private SimulatedReader connectedReader(String address) throws Exception {
        grantBluetooth();
        SimulatedReader device = bondedReader("RFD4031-" + address.substring(15), address);
        reader.open(app(), statuses);
        statuses.next("القارئ متصل لكن المنطقة");
        ZebraRfidReader.applyRegion("SAU", error -> { });
        statuses.next("تم الاتصال بالقارئ: RFD4031-");
        return device;
    }

    @Test
    public void connectsToBondedReaderAndRestoresSavedRegion() throws Exception {
        grantBluetooth();
        bondedReader("RFD4031-A1", "00:11:22:33:44:A1");
        // The saved address is lower case while the bonded device uses upper case; the reader must
        // be found anyway.
        ZebraReaderPrefs.saveReader(app(), "00:11:22:33:44:a1", null);
        // With a region saved, the reader reaches the connected status without the missing-region
        // prompt.
        ZebraReaderPrefs.saveRegion(app(), "EGY", "Egypt");
        reader.open(app(), statuses);
        assertEquals("تم الاتصال بالقارئ: RFD4031-A1", statuses.next("تم الاتصال"));
        assertTrue(reader.isReady());
        // Only the address was saved beforehand, so the name must come from the connection.
        assertEquals("RFD4031-A1", ZebraReaderPrefs.readerName(app()));
    }

    @Test
    public void readerWithoutRegionIsConnectedButSaysSo() throws Exception {
        grantBluetooth();
        bondedReader("RFD4031-A2", "00:11:22:33:44:A2");
        reader.open(app(), statuses);
        statuses.next("القارئ متصل لكن المنطقة");
        // The missing region is reported but does not block use: the status itself is flagged
        // ready.
        assertTrue(statuses.ready);
        assertTrue(reader.isReady());
    }

    @Test
    public void noReaderInReachIsNotFound() throws Exception {
        grantBluetooth();
        // Bonded but out of reach: the status says no Zebra reader was found and suggests
        // installing, and the reader is not ready.
        bondedReader("RFD4031-A3", "00:11:22:33:44:A3").setInReach(false);
        reader.open(app(), statuses);
        statuses.next("لم يتم العثور على قارئ Zebra. ثبّت");
        assertFalse(reader.isReady());
    }

    @Test
    public void withoutBluetoothPermissionOnlyTheCableIsSearched() throws Exception {
        // No permissions are granted here, so even a bonded reader is not used and the not-found
        // status asks for permission instead.
        bondedReader("RFD4031-A4", "00:11:22:33:44:A4");
        reader.open(app(), statuses);
        statuses.next("لم يتم العثور على قارئ Zebra. اسمح");
    }

    @Test
    public void inventoryHandsEachTagToTheListenerUntilStopped() throws Exception {
        SimulatedReader device = connectedReader("00:11:22:33:44:A5");
        BlockingQueue<String> tags = new LinkedBlockingQueue<>();
        // Tags are set after connecting and before the start, and must arrive in the given order.
        device.setTags("E200001", "E200002");
        assertTrue(reader.startInventory(tags::add));
        assertTrue(reader.isInventorying());
        assertEquals("E200001", tags.poll(5, TimeUnit.SECONDS));
        assertEquals("E200002", tags.poll(5, TimeUnit.SECONDS));
        reader.stopInventory();
        assertFalse(reader.isInventorying());
        // A tag added after the stop must not reach the listener within 200 ms.
        device.setTags("E200003");
        assertNull(tags.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void aReplacedScreenCannotStopTheNewScreensScan() throws Exception {
        connectedReader("00:11:22:33:44:AA");
        // A second reader instance, as a new screen would open, starts its own scan; stopInventory
        // on the older instance must leave that scan running. The newer one is closed in finally
        // so a failed assert cannot leave it open.
        RfidReader newer = ReaderFactory.create();
        try {
            newer.open(app(), new ReaderTesting.Statuses());
            assertTrue(newer.startInventory(epc -> { }));
            reader.stopInventory();
            assertTrue(newer.isInventorying());
        } finally {
            newer.close();
        }
    }

    @Test
    public void startWithoutReaderFails() {
        // With no open connection, starting fails at once and leaves the not-connected message in
        // lastError.
        assertFalse(reader.startInventory(epc -> { }));
        assertEquals("القارئ غير متصل", reader.lastError());
    }

    @Test
    public void triggerPressAndReleaseReachTheListener() throws Exception {
        SimulatedReader device = connectedReader("00:11:22:33:44:A6");
        // Press and release must reach onTrigger in that order, as true then false.
        device.pressTrigger();
        device.releaseTrigger();
        assertEquals(Boolean.TRUE, statuses.triggers.poll(5, TimeUnit.SECONDS));
        assertEquals(Boolean.FALSE, statuses.triggers.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void droppedLinkIsReportedAndTheReaderBackInReachReconnects() throws Exception {
        SimulatedReader device = connectedReader("00:11:22:33:44:A7");
        // Going out of reach reports the lost connection and clears readiness; coming back must
        // reconnect without another open call.
        device.setInReach(false);
        statuses.next("انقطع الاتصال بالقارئ");
        assertFalse(reader.isReady());
        device.setInReach(true);
        statuses.next("تم الاتصال بالقارئ: RFD4031-");
        assertTrue(reader.isReady());
    }

    @Test
    public void readerInfoAndRegionChoice() throws Exception {
        connectedReader("00:11:22:33:44:A8");
        BlockingQueue<ZebraRfidReader.ReaderInfo> infos = new LinkedBlockingQueue<>();
        // Reader info arrives through a callback, so the test waits on a queue; the region reads
        // SAU because connectedReader applied it.
        ZebraRfidReader.loadReaderInfo(infos::add);
        ZebraRfidReader.ReaderInfo info = infos.poll(5, TimeUnit.SECONDS);
        assertNotNull(info);
        assertNull(info.error);
        assertEquals("RFD4031-A8", info.name);
        assertEquals("00:11:22:33:44:A8", info.bluetoothAddress);
        assertEquals("SAU", info.currentRegion);
        List<String> codes = new ArrayList<>();
        for (ZebraRfidReader.Region region : info.regions) codes.add(region.code);
        assertTrue(codes.contains("EGY"));

        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        // Success is reported as a null error, which String.valueOf turns into the text null, and
        // the code is saved; an unsupported code reports its message instead.
        ZebraRfidReader.applyRegion("EGY", error -> results.add(String.valueOf(error)));
        assertEquals("null", results.poll(5, TimeUnit.SECONDS));
        assertEquals("EGY", ZebraReaderPrefs.regionCode(app()));
        ZebraRfidReader.applyRegion("XX", error -> results.add(String.valueOf(error)));
        assertEquals("Region not supported: XX", results.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void closeReleasesTheReader() throws Exception {
        connectedReader("00:11:22:33:44:A9");
        // After close and a drained worker no reader is connected, and a new start fails.
        reader.close();
        drainWorker();
        assertFalse(ZebraRfidReader.isReaderConnected());
        assertFalse(reader.startInventory(epc -> { }));
    }
}
