/*
 * Drives the reader-link screen under Robolectric. Each test opens it, mostly from the scan
 * screen's link button so that screen keeps the reader, then acts through the shadow Bluetooth
 * adapter, broadcasts, an NFC tag dispatch or a SimulatedReader. Broadcasts and bond changes are
 * handled by idling the main looper right after sending them. Results that come from reader work
 * are awaited with waitFor, which keeps idling the looper. Assertions read the status, input and
 * list views and the values ZebraReaderPrefs saved, and after each test both screens are torn down
 * and the reader's worker is drained.
 */
package com.ixrelia.rfidscanner;

import static com.ixrelia.rfidscanner.ReaderTesting.adapter;
import static com.ixrelia.rfidscanner.ReaderTesting.app;
import static com.ixrelia.rfidscanner.ReaderTesting.bondedReader;
import static com.ixrelia.rfidscanner.ReaderTesting.drainWorker;
import static com.ixrelia.rfidscanner.ReaderTesting.grantBluetooth;
import static com.ixrelia.rfidscanner.ReaderTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zebra.rfid.api3.SimulatedReader;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

@RunWith(RobolectricTestRunner.class)
public class ReaderSetupActivityTest {
    /**
     * Kept so the scan screen, which holds the reader, stays alive while the link screen runs; it
     * is destroyed only after the link screen in closeScreens.
     */
    private ActivityController<MainActivity> scanScreen;
    /**
     * Replaced by openSetup when a test reopens the link screen; activity always points at the
     * screen built last.
     */
    private ActivityController<ReaderSetupActivity> setupScreen;
    private ReaderSetupActivity activity;

    /**
     * Every test starts with both Bluetooth permissions granted and the adapter on; a test that
     * needs it off switches it itself.
     */
    @Before
    public void radios() {
        grantBluetooth();
        shadowOf(adapter()).setEnabled(true);
    }

    /**
     * The link screen goes through pause and stop before destroy, and is taken down before the
     * scan screen; drainWorker then waits for reader work those teardowns queued, so none of it
     * runs into the next test.
     */
    @After
    public void closeScreens() throws InterruptedException {
        if (setupScreen != null) setupScreen.pause().stop().destroy();
        if (scanScreen != null) scanScreen.destroy();
        drainWorker();
    }

    // Opens the scan screen, which owns the reader, and the link screen from its link button.
    private void openFromScanScreen() {
        scanScreen = Robolectric.buildActivity(MainActivity.class).setup();
        scanScreen.get().findViewById(R.id.setupButton).performClick();
        openSetup(shadowOf(scanScreen.get()).getNextStartedActivity());
    }

    /**
     * setup runs the activity through create, start and resume, so its views exist and any work it
     * starts on opening has begun before the test clicks.
     */
    private void openSetup(Intent intent) {
        setupScreen = Robolectric.buildActivity(ReaderSetupActivity.class, intent).setup();
        activity = setupScreen.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The status changes only when reader work finishes, so this polls instead of asserting once;
     * it fails after waitFor's five seconds.
     */
    private void waitForStatus(String prefix) throws InterruptedException {
        waitFor(() -> text(R.id.setupStatusText).startsWith(prefix));
    }

    /**
     * Extras are added only when given, so a null name sends a found event without EXTRA_NAME;
     * idling the main looper afterwards makes the screen's receiver handle the event before the
     * caller asserts.
     */
    private void broadcast(String action, BluetoothDevice device, String name) {
        Intent intent = new Intent(action);
        if (device != null) intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        if (name != null) intent.putExtra(BluetoothDevice.EXTRA_NAME, name);
        app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The shadow device's bond state is set first, so a receiver that reads the device agrees with
     * EXTRA_BOND_STATE; callers pass BONDING as the previous state to mimic a bond attempt ending.
     */
    private void bondState(BluetoothDevice device, int state, int previous) {
        shadowOf(device).setBondState(state);
        Intent intent = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous);
        app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchListsEachReaderOnce() throws Exception {
        openFromScanScreen();
        // The first click must put the adapter into discovery.
        activity.findViewById(R.id.searchButton).performClick();
        assertTrue(adapter().isDiscovering());
        BluetoothDevice reader = adapter().getRemoteDevice("00:11:22:33:66:C1");
        // The same reader found twice, a device named Headset and a device with no name: the test
        // expects one row, for RFD4031-C1 only.
        broadcast(BluetoothDevice.ACTION_FOUND, reader, "RFD4031-C1");
        broadcast(BluetoothDevice.ACTION_FOUND, reader, "RFD4031-C1");
        broadcast(BluetoothDevice.ACTION_FOUND, adapter().getRemoteDevice("00:11:22:33:66:C2"), "Headset");
        broadcast(BluetoothDevice.ACTION_FOUND, adapter().getRemoteDevice("00:11:22:33:66:C3"), null);
        LinearLayout found = activity.findViewById(R.id.foundDevicesList);
        assertEquals(1, found.getChildCount());
        assertEquals("RFD4031-C1", ((TextView) found.getChildAt(0)).getText().toString());

        // After the second click, the discovery-finished broadcast must leave the status saying no
        // reader appeared and suggesting an NFC tap, the cable or typing the address.
        activity.findViewById(R.id.searchButton).performClick();
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null, null);
        assertEquals("لم يظهر أي قارئ في البحث. استخدم ملامسة NFC أو الكابل أو اكتب العنوان",
                text(R.id.setupStatusText));
    }

    @Test
    public void typedAddressIsPairedWithRetriesThenConnected() throws Exception {
        openFromScanScreen();
        ((TextView) activity.findViewById(R.id.addressInput)).setText("00:11:22:33:66");
        activity.findViewById(R.id.pairAddressButton).performClick();
        assertEquals("عنوان البلوتوث غير صحيح. مثال: AA:BB:CC:DD:EE:FF", text(R.id.setupStatusText));

        // With the adapter off, a well-formed address still stops at the message asking to turn
        // Bluetooth on.
        shadowOf(adapter()).setEnabled(false);
        ((TextView) activity.findViewById(R.id.addressInput)).setText("00-11-22-33-66-c4");
        activity.findViewById(R.id.pairAddressButton).performClick();
        assertEquals("شغّل البلوتوث في الهاتف أولاً", text(R.id.setupStatusText));

        shadowOf(adapter()).setEnabled(true);
        BluetoothDevice device = adapter().getRemoteDevice("00:11:22:33:66:C4");
        // setCreatedBond makes createBond report success on the shadow device, so the screen then
        // waits for bond broadcasts.
        shadowOf(device).setCreatedBond(true);
        activity.findViewById(R.id.pairAddressButton).performClick();
        assertTrue(text(R.id.setupStatusText).startsWith("جاري الاقتران (محاولة 1 من 8)"));
        // A bond that ends in NONE counts as a failed attempt; moving the looper clock on by 600
        // ms lets the delayed retry run, which shows attempt 2 of 8.
        bondState(device, BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDING);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(text(R.id.setupStatusText).startsWith("جاري الاقتران (محاولة 2 من 8)"));

        // Once the shadow adapter lists the device as bonded and the simulated reader exists, the
        // BONDED broadcast leads to a connection: the status says the reader is connected but the
        // region is not set, and the address is saved.
        bondedReader("RFD4031-C4", "00:11:22:33:66:C4");
        bondState(device, BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_BONDING);
        waitForStatus("القارئ متصل لكن المنطقة");
        assertEquals("00:11:22:33:66:C4", ZebraReaderPrefs.readerAddress(app()));
    }

    @Test
    public void pairingGivesUpAfterEightAttempts() throws Exception {
        openFromScanScreen();
        BluetoothDevice device = adapter().getRemoteDevice("00:11:22:33:66:C5");
        shadowOf(device).setCreatedBond(true);
        ((TextView) activity.findViewById(R.id.addressInput)).setText("0011223366C5");
        activity.findViewById(R.id.pairAddressButton).performClick();
        // Seven failures, each followed by the retry delay, move the count from attempt 1 to
        // attempt 8.
        for (int attempt = 1; attempt < 8; attempt++) {
            bondState(device, BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDING);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        assertTrue(text(R.id.setupStatusText).startsWith("جاري الاقتران (محاولة 8 من 8)"));
        // The eighth failure ends the retries: the status says pairing did not complete instead of
        // starting a ninth attempt.
        bondState(device, BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDING);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(text(R.id.setupStatusText).startsWith("لم يكتمل الاقتران"));
    }

    @Test
    public void nfcTapPairsTheAddressItCarries() throws Exception {
        // NFC must exist, be declared as a system feature and be enabled before the screen opens,
        // so that the dispatched tag reaches it.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app())).setEnabled(true);
        openFromScanScreen();
        shadowOf(adapter().getRemoteDevice("00:11:22:33:66:C6")).setCreatedBond(true);
        // The address sits inside ordinary words, so the screen has to pick it out of the
        // surrounding text.
        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", "reader BT 00:11:22:33:66:C6"));
        Bundle extras = new Bundle();
        extras.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
        extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 256);
        extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_ONLY);
        extras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        // A mock tag whose single technology carries the message in its NDEF extras.
        Tag tag = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{6}, new Bundle[]{extras}, 1L);
        // Dispatching the tag must fill the address field and start pairing at once, with no
        // click.
        shadowOf(NfcAdapter.getDefaultAdapter(app())).dispatchTagDiscovered(tag);
        assertEquals("00:11:22:33:66:C6", text(R.id.addressInput));
        assertTrue(text(R.id.setupStatusText).startsWith("جاري الاقتران (محاولة 1 من 8)"));
    }

    @Test
    public void addressIsReadFromEachRecordKind() {
        // Each record kind below must give 11:22:33:44:55:66; in both binary records its octets
        // appear in reverse order.
        byte[] oob = {10, 0, 0x66, 0x55, 0x44, 0x33, 0x22, 0x11};
        assertEquals("11:22:33:44:55:66", ReaderSetupActivity.addressFromRecord("application/vnd.bluetooth.ep.oob", oob));
        byte[] le = {2, 0x1C, 0, 8, 0x1B, 0x66, 0x55, 0x44, 0x33, 0x22, 0x11, 0};
        assertEquals("11:22:33:44:55:66", ReaderSetupActivity.addressFromRecord("application/vnd.bluetooth.le.oob", le));
        // A three-byte LE payload yields null rather than an exception.
        assertNull(ReaderSetupActivity.addressFromRecord("application/vnd.bluetooth.le.oob", new byte[]{9, 0x1B, 1}));
        // In plain text, dashes are accepted and the result is written with colons.
        byte[] text = "mac=11-22-33-44-55-66;".getBytes(StandardCharsets.US_ASCII);
        assertEquals("11:22:33:44:55:66", ReaderSetupActivity.addressFromRecord("T", text));
        assertNull(ReaderSetupActivity.addressFromRecord("T", "00:00:00:00:00:00".getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void retryConnectShowsTheReaderAndSavesItsSetup() throws Exception {
        // The reader is bonded but out of reach while the screens open, so the connection tried on
        // opening fails; it comes back in reach only before the retry click.
        SimulatedReader device = bondedReader("RFD4031-C7", "00:11:22:33:66:C7");
        device.setInReach(false);
        openFromScanScreen();
        device.setInReach(true);
        activity.findViewById(R.id.retryConnectButton).performClick();
        waitFor(() -> activity.findViewById(R.id.regionSpinner).getVisibility() == View.VISIBLE);
        // This simulated reader offers four regions; the log line and the saved name show that the
        // retry connected and stored the reader.
        assertEquals(4, ((Spinner) activity.findViewById(R.id.regionSpinner)).getCount());
        assertTrue(text(R.id.setupLogText).contains("Reader RFD4031-C7, Bluetooth 00:11:22:33:66:C7, region NA"));
        assertEquals("RFD4031-C7", ZebraReaderPrefs.readerName(app()));

        setupScreen.pause().stop().destroy();
        device.setInReach(false);
        // Reopened directly rather than from the scan screen, with the reader out of reach, the
        // screen still shows the saved name and address marked as paired.
        openSetup(new Intent(app(), ReaderSetupActivity.class));
        assertEquals("القارئ المحفوظ: RFD4031-C7 — 00:11:22:33:66:C7 (مقترن)", text(R.id.savedReaderText));
    }

    @Test
    public void readerOnTheCableIsOfferedForPairing() throws Exception {
        // A reader on the cable and not bonded over Bluetooth: the status must say it is connected
        // by cable and its address must be put in the field, ready for pairing.
        SimulatedReader.device("RFD4031-C8", "00:11:22:33:66:C8").attachCable(true);
        openFromScanScreen();
        waitForStatus("القارئ متصل بالكابل");
        assertEquals("00:11:22:33:66:C8", text(R.id.addressInput));
        SimulatedReader.device("RFD4031-C8", "00:11:22:33:66:C8").attachCable(false);
    }

    @Test
    public void savedRegionIsAppliedAndShown() throws Exception {
        bondedReader("RFD4031-C9", "00:11:22:33:66:C9");
        openFromScanScreen();
        waitFor(() -> activity.findViewById(R.id.saveRegionButton).getVisibility() == View.VISIBLE);
        ((Spinner) activity.findViewById(R.id.regionSpinner)).setSelection(2);
        activity.findViewById(R.id.saveRegionButton).performClick();
        waitFor(() -> text(R.id.regionInfoText).equals("المنطقة الحالية: EGY"));
        assertEquals("EGY", ZebraReaderPrefs.regionCode(app()));
    }

    @Test
    public void doneClosesTheScreen() {
        openFromScanScreen();
        // Done must finish the link screen; the scan screen is left for closeScreens.
        activity.findViewById(R.id.doneButton).performClick();
        assertTrue(activity.isFinishing());
    }
}
