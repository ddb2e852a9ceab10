/*
 * Drives MainActivity under Robolectric with the simulated Zebra reader, paired over Bluetooth or
 * docked on the cable through the ReaderTesting helpers. Tests check that inventory lists each tag
 * once and stops on a second press or on trigger release. They also check that a press without a
 * reader searches again, that a docked reader connects by itself, and that the link button opens
 * ReaderSetupActivity.
 */
package com.ixrelia.rfidscanner;

import static com.ixrelia.rfidscanner.ReaderTesting.bondedReader;
import static com.ixrelia.rfidscanner.ReaderTesting.drainWorker;
import static com.ixrelia.rfidscanner.ReaderTesting.grantBluetooth;
import static com.ixrelia.rfidscanner.ReaderTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.rfid.api3.SimulatedReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private SimulatedReader openWithReader(String address) throws Exception {
        grantBluetooth();
        // The name ends in the address's last two characters: substring(15) of "00:11:22:33:55:B1"
        // is "B1". Each test uses its own address.
        SimulatedReader device = bondedReader("RFD4031-" + address.substring(15), address);
        open();
        waitFor(() -> text(R.id.statusText).startsWith("القارئ متصل"));
        return device;
    }

    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void destroy() throws InterruptedException {
        // Destroying the screen closes the reader before drainWorker runs.
        controller.destroy();
        drainWorker();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int listed() {
        return ((ListView) activity.findViewById(R.id.tagList)).getAdapter().getCount();
    }

    @Test
    public void buttonScanListsEachTagOnceUntilStopped() throws Exception {
        SimulatedReader device = openWithReader("00:11:22:33:55:B1");
        // E2001 appears twice, so two distinct tags are listed. E2003 arriving while scanning
        // makes three, and the assertions are made straight after without waiting.
        device.setTags("E2001", "E2002", "E2001");
        activity.findViewById(R.id.scanButton).performClick();
        assertEquals("إيقاف المسح", text(R.id.scanButton));
        device.setTags("E2002", "E2003");
        assertEquals(3, listed());
        assertEquals("عدد البطاقات: 3", text(R.id.tagCountText));
        activity.findViewById(R.id.scanButton).performClick();
        assertEquals("بدء المسح", text(R.id.scanButton));
        // After the stop press, a new tag is not listed.
        device.setTags("E2004");
        assertEquals(3, listed());
    }

    @Test
    public void triggerScansWhilePressed() throws Exception {
        SimulatedReader device = openWithReader("00:11:22:33:55:B2");
        device.setTags("E3001");
        // Pressing the trigger starts inventory and lists the tag; releasing it stops inventory,
        // so E3002 is not counted.
        device.pressTrigger();
        assertEquals(1, listed());
        device.releaseTrigger();
        assertEquals("بدء المسح", text(R.id.scanButton));
        device.setTags("E3002");
        assertEquals("عدد البطاقات: 1", text(R.id.tagCountText));
    }

    @Test
    public void startWithoutReaderSearchesAgain() throws Exception {
        grantBluetooth();
        open();
        waitFor(() -> text(R.id.statusText).startsWith("لم يتم العثور"));
        // The reader is paired only after the failed search, so only the scan button, pressed
        // while no reader is ready, can find it.
        bondedReader("RFD4031-B4", "00:11:22:33:55:B4"); // paired elsewhere: no reader-appeared event
        activity.findViewById(R.id.scanButton).performClick();
        assertEquals("جاري البحث عن قارئ Zebra...", text(R.id.statusText));
        waitFor(() -> text(R.id.statusText).startsWith("القارئ متصل"));
    }

    @Test
    public void readerDockedOnTheCableConnectsWithoutAPress() throws Exception {
        grantBluetooth();
        open();
        waitFor(() -> text(R.id.statusText).startsWith("لم يتم العثور"));
        SimulatedReader device = SimulatedReader.device("RFD4031-B5", "00:11:22:33:55:B5");
        // Docking connects without any press; the cable is detached in finally so it does not
        // carry into later tests.
        device.attachCable(true);
        try {
            waitFor(() -> text(R.id.statusText).startsWith("القارئ متصل"));
        } finally {
            device.attachCable(false);
        }
    }

    @Test
    public void linkButtonOpensTheReaderLinkScreen() throws Exception {
        openWithReader("00:11:22:33:55:B3");
        activity.findViewById(R.id.setupButton).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The intent comes from reader.setupIntent and names ReaderSetupActivity.
        assertEquals(ReaderSetupActivity.class.getName(), started.getComponent().getClassName());
    }
}
