/*
 * Drives an RFID reader through the SDK's Readers/RFIDReader API for whichever screen instance
 * currently owns it. open claims ownership and queues one search on the shared WORKER thread.
 * There connectOnWorker discovers devices and connectDevice connects, configures and checks the
 * regulatory region before publishing the reader in a static field. Tag reads and trigger, stop
 * and disconnect events arrive through the single SdkCallbacks instance, which looks up the
 * current owner to forward them. close gives up ownership and queues teardown behind any pending
 * connect, and the region picker helpers read and write the region on that same thread so they
 * never overlap a connect.
 */
package com.ixrelia.rfidscanner;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.zebra.rfid.api3.Antennas;
import com.zebra.rfid.api3.ENUM_TRANSPORT;
import com.zebra.rfid.api3.ENUM_TRIGGER_MODE;
import com.zebra.rfid.api3.HANDHELD_TRIGGER_EVENT_TYPE;
import com.zebra.rfid.api3.INVENTORY_STATE;
import com.zebra.rfid.api3.InvalidUsageException;
import com.zebra.rfid.api3.OperationFailureException;
import com.zebra.rfid.api3.RFIDReader;
import com.zebra.rfid.api3.RFIDResults;
import com.zebra.rfid.api3.ReaderDevice;
import com.zebra.rfid.api3.Readers;
import com.zebra.rfid.api3.RegionInfo;
import com.zebra.rfid.api3.RegulatoryConfig;
import com.zebra.rfid.api3.RfidEventsListener;
import com.zebra.rfid.api3.RfidReadEvents;
import com.zebra.rfid.api3.RfidStatusEvents;
import com.zebra.rfid.api3.SESSION;
import com.zebra.rfid.api3.SL_FLAG;
import com.zebra.rfid.api3.START_TRIGGER_TYPE;
import com.zebra.rfid.api3.STATUS_EVENT_TYPE;
import com.zebra.rfid.api3.STOP_TRIGGER_TYPE;
import com.zebra.rfid.api3.TagData;
import com.zebra.rfid.api3.TriggerInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * RFID driver backed by the Zebra RFID SDK (com.zebra.rfid.api3).
 *
 * <p>Connecting, configuring, region changes and teardown run on a <b>single shared
 * single-thread executor</b>, so a disconnect queued by one screen can never interleave
 * with a connect queued by the next.</p>
 *
 * <p>The {@code Readers} object and the connected reader are held in static fields, so
 * they outlive the screen that opened them.</p>
 *
 * <p>Transport: {@code ALL} when the Bluetooth permission is granted, USB only otherwise.
 * {@code Readers} is recreated when that choice changes between searches.</p>
 */
final class ZebraRfidReader implements RfidReader {

    private static final String TAG = "ZebraRfidReader";

    /**
     * Expected tag count given to the singulation control of antenna 1 in configure.
     */
    private static final short TAG_POPULATION = 200;
    /**
     * Upper bound passed to getReadTags on each read notification in eventReadNotify.
     */
    private static final int READ_BATCH_SIZE = 100;

    /**
     * Static and never shut down, so every connect, release, region change and disconnect cleanup
     * from every instance runs one at a time in the order it was queued.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    /**
     * Set while a connect task is queued but not yet started, so repeated open, requestConnect and
     * reader-appeared calls collapse into one search.
     */
    private static final AtomicBoolean CONNECT_QUEUED = new AtomicBoolean(false);

    // ---- SDK shared state, process lifetime ------------------------------------
    private static final SdkCallbacks CALLBACKS = new SdkCallbacks();
    /**
     * Touched only by tasks running on WORKER, which is why it needs no volatile.
     */
    private static Readers readers;
    /**
     * Transport the current Readers was built with; connectOnWorker compares it with the transport
     * it wants now to decide whether Readers must be rebuilt.
     */
    private static ENUM_TRANSPORT readersTransport;
    /**
     * Published only after connect and configure succeed, and read from UI and SDK callback
     * threads; null means there is no usable reader.
     */
    private static volatile RFIDReader reader;
    /**
     * Holds the application context rather than a screen's, since it lives in a static field
     * beyond any one screen.
     */
    private static volatile Context appContext;
    /**
     * The instance whose listeners receive events; open sets it and close clears it, and worker
     * tasks re-check it after blocking steps and stop when it has become null.
     */
    private static volatile ZebraRfidReader owner;
    /**
     * Shared by all instances: set when perform succeeds, and cleared by stopInventory, the
     * inventory stop event, a disconnect, close and release.
     */
    private static volatile boolean inventorying;
    /** Reader object the saved-region restore was already tried on. */
    private static RFIDReader regionRestoreTried;
    /** Second listener that receives every status as well. */
    private static volatile RfidReader.Listener statusMirror;

    /**
     * User-facing status texts sent through notifyStatus and lastError; MSG_CONNECT_FAILED and
     * MSG_CONNECTED are prefixes that get an error description or reader name appended.
     */
    private static final String MSG_NOT_CONNECTED = "القارئ غير متصل";
    private static final String MSG_CONNECT_FAILED = "فشل الاتصال بالقارئ: ";
    private static final String MSG_CONNECTED = "تم الاتصال بالقارئ: ";
    private static final String MSG_SEARCHING = "جاري البحث عن قارئ Zebra...";
    private static final String MSG_NOT_FOUND =
            "لم يتم العثور على قارئ Zebra. ثبّت الجهاز على القارئ أو اقترن به عبر البلوتوث ثم اضغط بدء المسح";
    private static final String MSG_NOT_FOUND_NO_BLUETOOTH =
            "لم يتم العثور على قارئ Zebra. اسمح للتطبيق بصلاحية الأجهزة القريبة"
                    + " (Nearby devices) للاتصال عبر البلوتوث";
    private static final String MSG_DISCONNECTED = "انقطع الاتصال بالقارئ";
    private static final String MSG_REGION_NOT_SET = "القارئ متصل لكن المنطقة (Region) غير مضبوطة. اضبطها من شاشة ربط القارئ";

    // ---- instance state ------------------------------------------------------
    private volatile boolean closed;
    /**
     * Cleared by close, so late status or trigger events from WORKER or the SDK reach no closed
     * screen.
     */
    private volatile Listener listener;
    private volatile TagListener tagListener;
    private volatile String lastError;

    // ---- RfidReader contract ----------------------------------------------------

    @Override
    public String[] requiredPermissions() {
        // Below Android 12 (S) the Bluetooth connect permission is not a runtime permission, so
        // nothing has to be requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return new String[0];
        return new String[]{Manifest.permission.BLUETOOTH_CONNECT};
    }

    @Override
    public void open(Context context, Listener listener) {
        // A closed instance stays closed; calling open again after close does nothing.
        if (closed) return;
        appContext = context.getApplicationContext();
        this.listener = listener;
        owner = this;

        // When a reader from an earlier screen is still connected, the searching status is
        // skipped.
        if (!isReady()) {
            notifyStatus(MSG_SEARCHING, false);
        }
        // Queued on WORKER, so it runs after any release a previous screen has queued.
        scheduleConnect();
    }

    @Override
    public boolean isReady() {
        return isConnected(reader);
    }

    /** True when a reader is connected right now. */
    static boolean isReaderConnected() {
        return isConnected(reader);
    }

    /** Mirrors every status to a second listener as well. */
    static void setStatusMirror(Listener mirror) {
        statusMirror = mirror;
    }

    /** Asks the driver to (re)search for the reader. */
    static void requestConnect(Context context) {
        // Only fills in a context when none has been stored yet; an existing one is kept.
        if (appContext == null) appContext = context.getApplicationContext();
        Listener mirror = statusMirror;
        RFIDReader current = reader;
        // When already connected, only the mirror hears the connected status; the owner's listener
        // is not called.
        if (isConnected(current)) {
            if (mirror != null) mirror.onStatus(MSG_CONNECTED + current.getHostName(), true);
            return;
        }
        // With no owning screen, connectOnWorker would return at once, so the mirror is told right
        // away that there is no connection.
        if (owner == null) {
            if (mirror != null) mirror.onStatus(MSG_NOT_CONNECTED, false);
            return;
        }
        scheduleConnect();
    }

    @Override
    public Intent setupIntent(Context context) {
        return new Intent(context, ReaderSetupActivity.class);
    }

    @Override
    public String lastError() {
        return lastError;
    }

    @Override
    public boolean startInventory(TagListener listener) {
        RFIDReader current = reader;
        // Only the current owner may start; a stale instance whose ownership passed to a newer
        // screen gets false and lastError is set.
        if (owner != this || !isConnected(current)) {
            lastError = MSG_NOT_CONNECTED;
            return false;
        }
        // Installed before perform so tags reported right after the start already have a receiver.
        this.tagListener = listener;
        try {
            current.Actions.Inventory.perform();
            inventorying = true;
            lastError = null;
            return true;
        } catch (InvalidUsageException | OperationFailureException | RuntimeException e) {
            Log.e(TAG, "Inventory start failed", e);
            lastError = describe(e);
            this.tagListener = null;
            // On failure the listener is dropped and the reader is asked to stop anyway, with any
            // stop error only logged, before false is returned.
            stopQuietly(current);
            return false;
        }
    }

    @Override
    public void stopInventory() {
        if (owner != this) {
            tagListener = null;
            return;
        }
        // The flag is cleared first, so isInventorying turns false even when the stop call fails
        // or the reader is not connected.
        inventorying = false;
        stopQuietly(reader);
        tagListener = null;
    }

    @Override
    public boolean isInventorying() {
        // Also requires a live connection, since the shared flag can stay set for a moment after
        // the reader drops.
        return inventorying && isReady();
    }

    @Override
    public void close() {
        // Closed state and listeners are cleared even on a non-owner, so a stale instance stops
        // receiving callbacks.
        closed = true;
        listener = null;
        tagListener = null;
        // Only the owner tears down; a screen already replaced by a newer owner must not
        // disconnect the reader that the newer one is using.
        if (owner != this) return;
        owner = null;
        inventorying = false;
        WORKER.execute(() -> {
            // Re-check on the worker: a new screen may already have claimed the reader
            // while this request was queued — in that case its queue already holds its own
            // connect, and queuing a disconnect now would undo that connect (FIFO).
            if (owner == null) releaseOnWorker();
        });
    }

    /** One forced search, queued on the shared single-thread WORKER. */
    private static void scheduleConnect() {
        // The compare-and-set lets only one caller queue a task; the others return because a
        // search is already pending.
        if (!CONNECT_QUEUED.compareAndSet(false, true)) return; // a search is queued
        try {
            WORKER.execute(() -> {
                // Cleared before the search runs, so a request that arrives during this search
                // (for example a reader appearing) queues one follow-up search.
                CONNECT_QUEUED.set(false);
                connectOnWorker();
            });
        } catch (RejectedExecutionException e) {
            // Reset so a later call can queue again if the executor refused this task.
            CONNECT_QUEUED.set(false);
        }
    }

    /**
     * Builds the reader session, tries each available reader in turn, and keeps the first
     * that connects. Runs on WORKER only.
     */
    private static void connectOnWorker() {
        Context context = appContext;
        // Nothing to do when no screen owns the driver, no context was stored, or a reader is
        // already connected.
        if (owner == null || context == null || isConnected(reader)) return;
        boolean canBluetooth = bluetoothAllowed(context);
        try {
            ENUM_TRANSPORT transport = canBluetooth ? ENUM_TRANSPORT.ALL
                    : ENUM_TRANSPORT.SERVICE_USB;
            // The Bluetooth permission changed since Readers was built, so the old instance is
            // disposed and rebuilt with the new transport.
            if (readers != null && readersTransport != transport) disposeReadersOnWorker();
            if (readers == null) {
                Log.i(TAG, "Creating Readers with transport " + transport);
                readers = new Readers(context, transport);
                readersTransport = transport;
                // Attached once per Readers instance so reader-appeared and reader-disappeared
                // events reach SdkCallbacks.
                Readers.attach(CALLBACKS);
            }
            ArrayList<ReaderDevice> found = readers.GetAvailableRFIDReaderList();
            if (found == null || found.isEmpty()) {
                // The not-found text depends on the permission: without Bluetooth only USB was
                // searched.
                reportFailure(canBluetooth ? MSG_NOT_FOUND : MSG_NOT_FOUND_NO_BLUETOOTH);
                return;
            }
            // Local variable that shadows the field; it keeps only the most recent candidate's
            // failure, so if two devices fail, the report names the second one's reason.
            String lastError = null;
            Iterator<ReaderDevice> candidates = found.iterator();
            while (candidates.hasNext()) {
                ReaderDevice candidate = candidates.next();
                // Teardown may have raced in while the discovery above was running.
                if (owner == null) return;
                try {
                    // The first device that connects wins; its status is reported inside
                    // connectDevice, so returning here ends the search.
                    connectDevice(candidate);
                    return;
                } catch (InvalidUsageException | OperationFailureException | RuntimeException e) {
                    Log.w(TAG, "Could not connect to " + candidate.getName(), e);
                    lastError = describe(e);
                }
            }
            reportFailure(MSG_CONNECT_FAILED + lastError);
        } catch (InvalidUsageException | RuntimeException | LinkageError e) {
            Log.e(TAG, "Reader discovery failed", e);
            disposeReadersOnWorker();
            reportFailure(MSG_CONNECT_FAILED + describe(e));
        }
    }

    /** Connects one device; throws when the connect (or the post-connect setup) failed. */
    private static void connectDevice(ReaderDevice device)
            throws InvalidUsageException, OperationFailureException {
        RFIDReader candidate = device.getRFIDReader();
        boolean regionMissing = false;
        try {
            // Connects only when not already connected; a region-not-configured failure is
            // tolerated, while any other failure propagates so the caller tries the next device.
            if (!candidate.isConnected()) candidate.connect();
        } catch (OperationFailureException e) {
            if (e.getResults() != RFIDResults.RFID_READER_REGION_NOT_CONFIGURED) throw e;
            // The reader is reachable but has no regulatory region; keep it anyway.
            regionMissing = true;
        }
        if (owner == null) { // teardown raced in while connect() was blocking
            disconnectQuietly(candidate);
            return;
        }
        // A configure failure disconnects the device before rethrowing, so no half-set-up reader
        // is left connected.
        try {
            configure(candidate);
        } catch (InvalidUsageException | OperationFailureException | RuntimeException e) {
            disconnectQuietly(candidate);
            throw e;
        }

        // Published only after configure, so callbacks and isReady never see an unconfigured
        // reader.
        reader = candidate;
        ZebraRfidReader current = owner;
        // If close raced in here, its release task is queued on WORKER behind this one and will
        // disconnect the reader just published.
        if (current == null) return;
        current.lastError = null;

        Context context = appContext;
        // Read before saveReader below overwrites it, so the comparison is with the previously
        // used reader, not the one being saved.
        String savedAddress = context != null ? ZebraReaderPrefs.readerAddress(context) : null;
        String address = null;
        if (context != null) {
            try {
                // If the address cannot be read, the error is only logged; address stays null, so
                // sameAddress returns false and the region restore is skipped.
                address = candidate.ReaderCapabilities.getBDAddress();
                ZebraReaderPrefs.saveReader(context, address, device.getName());
            } catch (RuntimeException e) {
                Log.w(TAG, "Could not read the reader's address: " + describe(e));
            }
        }
        // A reader counts as lacking a region when connect reported it or when regionConfigured
        // says so.
        boolean regionOk = !regionMissing && regionConfigured(candidate);
        if (!regionOk && context != null
                && sameAddress(savedAddress, address) && regionRestoreTried != candidate) {
            // Same reader as the saved one but without a region: restore the saved
            // region, at most once per reader object.
            regionRestoreTried = candidate;
            // With no saved region code there is nothing to restore, and the region-not-set status
            // follows.
            String saved = ZebraReaderPrefs.regionCode(context);
            if (saved != null) {
                // setRegionOnWorker returns null on success, so regionOk becomes true only when
                // the write went through.
                regionOk = setRegionOnWorker(candidate, saved) == null;
                Log.i(TAG, "Restoring region " + saved
                        + (regionOk ? " succeeded" : " failed"));
            }
        }
        // Both branches report ok=true because the reader is connected; only the text tells
        // whether the region still has to be set.
        if (regionOk) {
            current.notifyStatus(MSG_CONNECTED + device.getName(), true);
        } else {
            current.notifyStatus(MSG_REGION_NOT_SET, true);
        }
    }

    /**
     * Registers the shared callbacks on the reader and applies the trigger, singulation
     * and pre-filter settings.
     */
    private static void configure(RFIDReader candidate)
            throws InvalidUsageException, OperationFailureException {
        // Remove first so a repeated configure does not register the callbacks twice.
        try {
            // The remove can fail when the listener was never added; that is expected and
            // swallowed.
            candidate.Events.removeEventsListener(CALLBACKS);
        } catch (InvalidUsageException | OperationFailureException e) {
            // Not registered — nothing to remove.
        }
        candidate.Events.addEventsListener(CALLBACKS);
        // Tag data is not attached to read events, so eventReadNotify fetches the tags itself with
        // getReadTags.
        candidate.Events.setHandheldEvent(true);
        candidate.Events.setTagReadEvent(true);
        candidate.Events.setAttachTagDataWithReadEvent(false);
        candidate.Events.setReaderDisconnectEvent(true);
        candidate.Events.setInventoryStopEvent(true);

        // Each setting sits in its own try so one failure does not skip the rest; these failures
        // are only logged, while a failure to register the listener above still aborts the
        // connect.
        try {
            candidate.Config.setTriggerMode(ENUM_TRIGGER_MODE.RFID_MODE, true);
        } catch (InvalidUsageException | OperationFailureException e) {
            Log.w(TAG, "setTriggerMode failed: " + describe(e));
        }
        try {
            // Start and stop triggers are both immediate, so inventory runs under the control of
            // perform in startInventory and stop in stopInventory.
            TriggerInfo triggers = new TriggerInfo();
            triggers.StartTrigger.setTriggerType(START_TRIGGER_TYPE.START_TRIGGER_TYPE_IMMEDIATE);
            triggers.StopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_IMMEDIATE);
            candidate.Config.setStartTrigger(triggers.StartTrigger);
            candidate.Config.setStopTrigger(triggers.StopTrigger);
        } catch (InvalidUsageException | OperationFailureException e) {
            Log.w(TAG, "Trigger setup failed: " + describe(e));
        }
        try {
            // Antenna index 1 is read, changed (session S1, state A, SL flag ALL, TAG_POPULATION)
            // and written back in one call.
            Antennas.SingulationControl singulation = candidate.Config.Antennas.getSingulationControl(1);
            singulation.setSession(SESSION.SESSION_S1);
            singulation.setTagPopulation(TAG_POPULATION);
            singulation.Action.setInventoryState(INVENTORY_STATE.INVENTORY_STATE_A);
            singulation.Action.setSLFlag(SL_FLAG.SL_ALL);
            candidate.Config.Antennas.setSingulationControl(1, singulation);
        } catch (InvalidUsageException | OperationFailureException e) {
            Log.w(TAG, "Singulation setup failed: " + describe(e));
        }
        try {
            // All pre-filters are deleted, so no filter left on the reader from earlier settings
            // limits which tags are read.
            candidate.Actions.PreFilters.deleteAll();
        } catch (InvalidUsageException | OperationFailureException e) {
            Log.w(TAG, "Clearing pre-filters failed: " + describe(e));
        }
    }

    /**
     * Whether the reader has a regulatory region configured ({@code NA} or empty counts as
     * not configured). A missing config or a read failure is reported as "configured".
     */
    private static boolean regionConfigured(RFIDReader candidate) {
        try {
            RegulatoryConfig config = candidate.Config.getRegulatoryConfig();
            // A null config or a read error (below) counts as configured, so such readers never
            // trigger the region restore.
            if (config == null) return true;
            String region = config.getRegion();
            // For example "na", "  NA " or "   " all count as no region, while "EU" counts as
            // configured.
            return region != null
                    && !region.trim().isEmpty()
                    && !"NA".equalsIgnoreCase(region.trim());
        } catch (InvalidUsageException | OperationFailureException | RuntimeException e) {
            Log.w(TAG, "Could not read regulatory region: " + describe(e));
            return true;
        }
    }

    /**
     * Full teardown, run on WORKER: stops and disconnects the reader, then disposes
     * {@code Readers}.
     */
    private static void releaseOnWorker() {
        // The field is cleared before the slow stop and disconnect, so isReady and the callbacks
        // see no reader during teardown.
        RFIDReader current = reader;
        reader = null;
        inventorying = false;
        if (current != null) {
            stopQuietly(current);
            disconnectQuietly(current);
        }
        // Readers is disposed as well, so the next connect builds a fresh one.
        disposeReadersOnWorker();
    }

    private static void disposeReadersOnWorker() {
        // Safe to call repeatedly: after the first run readers is null and it returns at once.
        if (readers == null) return;
        try {
            // Callbacks are detached before Dispose, and each step only logs its failure so the
            // fields below are always reset.
            Readers.deattach(CALLBACKS);
        } catch (RuntimeException e) {
            Log.w(TAG, "deattach failed", e);
        }
        try {
            readers.Dispose();
        } catch (RuntimeException e) {
            Log.w(TAG, "Readers dispose failed", e);
        }
        readers = null;
        readersTransport = null;
    }

    private static void stopQuietly(RFIDReader current) {
        // Skips readers that are not connected, so it may be called with null or a dropped reader.
        if (!isConnected(current)) return;
        try {
            current.Actions.Inventory.stop();
        } catch (InvalidUsageException | OperationFailureException | RuntimeException e) {
            Log.w(TAG, "Inventory stop failed: " + describe(e));
        }
    }

    private static void disconnectQuietly(RFIDReader current) {
        try {
            // The listener is removed before disconnecting, so this reader sends no further events
            // to the shared callbacks.
            current.Events.removeEventsListener(CALLBACKS);
        } catch (InvalidUsageException | OperationFailureException | RuntimeException e) {
            Log.w(TAG, "removeEventsListener failed: " + describe(e));
        }
        try {
            if (current.isConnected()) current.disconnect();
        } catch (InvalidUsageException | OperationFailureException | RuntimeException e) {
            Log.w(TAG, "disconnect failed: " + describe(e));
        }
    }

    private static void handleDisconnected(RFIDReader disconnected) {
        // Ignores events for a reader that has already been replaced or released.
        if (disconnected == null || reader != disconnected) return;
        inventorying = false;
        ZebraRfidReader current = owner;
        if (current != null) {
            current.lastError = MSG_DISCONNECTED;
            current.notifyStatus(MSG_DISCONNECTED, false);
        }
        // The disconnect cleanup runs on WORKER so it is ordered with connects; the check inside
        // leaves a reader published in the meantime by a newer connect untouched.
        WORKER.execute(() -> {
            if (reader == disconnected) reader = null;
            disconnectQuietly(disconnected);
        });
    }

    private static void reportFailure(String message) {
        ZebraRfidReader current = owner;
        if (current != null) {
            current.lastError = message;
            current.notifyStatus(message, false);
        }
    }

    private void notifyStatus(String message, boolean ok) {
        Listener current = listener;
        // The owner's listener and the mirror each get the same message and flag, whichever is
        // present.
        if (current != null) current.onStatus(message, ok);
        Listener mirror = statusMirror;
        if (mirror != null) mirror.onStatus(message, ok);
    }

    /** Case- and separator-insensitive compare of two Bluetooth addresses. */
    private static boolean sameAddress(String a, String b) {
        if (a == null || b == null) return false;
        // Everything but hex digits is stripped: "AA:BB:CC:11:22:33" and "aabbcc112233" both
        // become the same digits and match, while two strings with no hex digits never match.
        String normalizedA = a.replaceAll("[^0-9A-Fa-f]", "");
        String normalizedB = b.replaceAll("[^0-9A-Fa-f]", "");
        return !normalizedA.isEmpty() && normalizedA.equalsIgnoreCase(normalizedB);
    }

    private static boolean isConnected(RFIDReader candidate) {
        try {
            // A null reader or a runtime error while querying counts as not connected.
            return candidate != null && candidate.isConnected();
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static boolean bluetoothAllowed(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true;
        return context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static String describe(Throwable error) {
        String message = null;
        // SDK failures prefer the vendor message, then the status description, then the result
        // code name; usage errors prefer the info text, then the vendor message.
        if (error instanceof OperationFailureException) {
            OperationFailureException operationFailure = (OperationFailureException) error;
            message = firstNonEmpty(operationFailure.getVendorMessage(),
                    operationFailure.getStatusDescription(),
                    operationFailure.getResults() != null ? operationFailure.getResults().toString() : null);
        } else if (error instanceof InvalidUsageException) {
            InvalidUsageException usageFailure = (InvalidUsageException) error;
            message = firstNonEmpty(usageFailure.getInfo(), usageFailure.getVendorMessage());
        }
        // Fallback for any other error, or when all SDK fields were blank: the message, else the
        // class's simple name.
        return message != null ? message : firstNonEmpty(error.getMessage(), error.getClass().getSimpleName());
    }

    private static String firstNonEmpty(String... values) {
        for (String value : values) {
            // Returns the first non-blank value, trimmed; null when all are null or blank.
            if (value != null && !value.trim().isEmpty()) return value.trim();
        }
        return null;
    }

    // ---- SDK callbacks -----------------------------------------------------------

    private static final class SdkCallbacks
            implements Readers.RFIDReaderEventHandler, RfidEventsListener {

        @Override
        public void eventReadNotify(RfidReadEvents event) {
            RFIDReader current = reader;
            // Tags are fetched whenever a reader is connected; when no owner or tag listener is
            // present they are fetched and then dropped.
            if (current == null) return;
            TagData[] tags;
            try {
                tags = current.Actions.getReadTags(READ_BATCH_SIZE);
            } catch (RuntimeException e) {
                return;
            }
            ZebraRfidReader currentOwner = owner;
            TagListener currentTagListener = currentOwner != null ? currentOwner.tagListener : null;
            if (tags == null || currentTagListener == null) return;
            for (TagData tag : tags) {
                if (tag == null) continue;
                String epc = tag.getTagID();
                // Tags with an empty or missing ID are skipped; every other ID goes to the
                // listener as read, with no de-duplication here.
                if (epc != null && !epc.isEmpty()) {
                    currentTagListener.onTag(epc);
                }
            }
        }

        @Override
        public void eventStatusNotify(RfidStatusEvents event) {
            if (event == null || event.StatusEventData == null) return;
            STATUS_EVENT_TYPE type = event.StatusEventData.getStatusEventType();
            // Trigger presses and releases are only forwarded to the owner's listener; inventory
            // is not started or stopped here.
            if (type == STATUS_EVENT_TYPE.HANDHELD_TRIGGER_EVENT) {
                HANDHELD_TRIGGER_EVENT_TYPE triggerEvent = event.StatusEventData.HandheldTriggerEventData
                        .getHandheldEvent();
                ZebraRfidReader currentOwner = owner;
                Listener currentListener = currentOwner != null ? currentOwner.listener : null;
                if (currentListener == null) return;
                if (triggerEvent == HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_PRESSED) {
                    currentListener.onTrigger(true);
                } else if (triggerEvent == HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_RELEASED) {
                    currentListener.onTrigger(false);
                }
            } else if (type == STATUS_EVENT_TYPE.INVENTORY_STOP_EVENT) {
                // A stop reported by the reader clears the shared flag so isInventorying turns
                // false.
                inventorying = false;
            } else if (type == STATUS_EVENT_TYPE.DISCONNECTION_EVENT) {
                // The status event carries no reader identity here, so the currently published
                // reader is passed and handleDisconnected acts on it.
                handleDisconnected(reader);
            }
        }

        @Override
        public void RFIDReaderAppeared(ReaderDevice device) {
            Log.i(TAG, "Reader appeared: " + (device != null ? device.getName() : "?"));
            // A newly seen device starts a search only while a screen owns the driver and no
            // reader is connected.
            if (owner != null && !isConnected(reader)) {
                scheduleConnect();
            }
        }

        @Override
        public void RFIDReaderDisappeared(ReaderDevice device) {
            Log.i(TAG, "Reader disappeared: " + (device != null ? device.getName() : "?"));
            RFIDReader current = reader;
            if (current != null && device != null) {
                String name = device.getName();
                // The vanished device is matched to the connected reader by comparing its name
                // with the reader's host name.
                if (name != null && name.equals(current.getHostName())) {
                    handleDisconnected(current);
                }
            }
        }
    }

    // ---- region picker support ---------------------------------------------------

    /** One region the reader reports as supported; shown by name. */
    static final class Region {
        /**
         * The code is what setRegionOnWorker looks up and writes; the name is what toString shows
         * in the picker.
         */
        final String code;
        final String name;

        Region(String code, String name) {
            this.code = code;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    static final class ReaderInfo {
        String name;
        String bluetoothAddress;
        /** Region code currently set on the reader; null when unknown. */
        String currentRegion;
        /** Regions the reader reports as supported. */
        final List<Region> regions = new ArrayList<>();
        /** Non-null when the reader info could not be read. */
        String error;
    }

    interface InfoCallback {
        void onInfo(ReaderInfo info);
    }

    interface ResultCallback {
        /** Null on success, an error message otherwise. */
        void onResult(String error);
    }

    /**
     * Reads the reader's name, address, current region and supported regions on WORKER.
     * Requires a connected reader.
     */
    static void loadReaderInfo(InfoCallback callback) {
        // Queued on WORKER, so it runs after any pending connect and sees its result; the callback
        // is called on the WORKER thread, not the UI thread.
        WORKER.execute(() -> {
            ReaderInfo info = new ReaderInfo();
            RFIDReader current = reader;
            if (!isConnected(current)) {
                info.error = MSG_NOT_CONNECTED;
                callback.onInfo(info);
                return;
            }
            try {
                info.name = current.getHostName();
                info.bluetoothAddress = current.ReaderCapabilities.getBDAddress();
                try {
                    RegulatoryConfig config = current.Config.getRegulatoryConfig();
                    info.currentRegion = config != null ? config.getRegion() : null;
                } catch (InvalidUsageException | OperationFailureException e) {
                    Log.w(TAG, "Could not read current region: " + describe(e));
                }
                // Only entries that have a region code are listed; a runtime error partway keeps
                // the regions collected so far and sets error.
                int regionCount = current.ReaderCapabilities.SupportedRegions.length();
                for (int i = 0; i < regionCount; i++) {
                    RegionInfo region = current.ReaderCapabilities.SupportedRegions.getRegionInfo(i);
                    if (region != null && region.getRegionCode() != null) {
                        info.regions.add(new Region(region.getRegionCode(), region.getName()));
                    }
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "Could not read reader info", e);
                info.error = describe(e);
            }
            // The callback is always called exactly once, with error set when the info could not
            // be read.
            callback.onInfo(info);
        });
    }

    /** Sets the reader's region on WORKER and reports the result to the callback. */
    static void applyRegion(String regionCode, ResultCallback callback) {
        WORKER.execute(() -> {
            RFIDReader current = reader;
            if (!isConnected(current)) {
                callback.onResult(MSG_NOT_CONNECTED);
                return;
            }
            String error = setRegionOnWorker(current, regionCode);
            // On success the owner's error is cleared and its status switches to connected with
            // the reader's host name.
            if (error == null) {
                ZebraRfidReader currentOwner = owner;
                if (currentOwner != null) {
                    currentOwner.lastError = null;
                    currentOwner.notifyStatus(MSG_CONNECTED + current.getHostName(), true);
                }
            }
            // Called on the WORKER thread with null on success or the error text.
            callback.onResult(error);
        });
    }

    /**
     * The region write proper, runs on WORKER — shared by the manual picker
     * ({@link #applyRegion}) and the automatic restore in {@link #connectDevice}. Returns
     * {@code null} on success.
     */
    private static String setRegionOnWorker(RFIDReader current, String regionCode) {
        try {
            int regionCount = current.ReaderCapabilities.SupportedRegions.length();
            RegionInfo claimedEntry = null;
            // The code is matched case-insensitively against the reader's supported list, and the
            // first match wins.
            for (int i = 0; i < regionCount; i++) {
                RegionInfo region = current.ReaderCapabilities.SupportedRegions.getRegionInfo(i);
                if (region != null && regionCode.equalsIgnoreCase(region.getRegionCode())) {
                    claimedEntry = region;
                    break;
                }
            }
            // A code the reader does not list, for example one saved for another reader model,
            // yields an error and nothing is written.
            if (claimedEntry == null) {
                return "Region not supported: " + regionCode;
            }
            // The detailed region info comes from the reader's config; when that returns null the
            // capability entry itself is used.
            RegionInfo full = current.Config.getRegionInfo(claimedEntry);
            if (full == null) full = claimedEntry;

            RegulatoryConfig desired = new RegulatoryConfig();
            // The region code, hopping setting and enabled channels are all taken from the chosen
            // region info.
            desired.setRegion(full.getRegionCode());
            desired.setIsHoppingOn(full.isHoppingConfigurable());
            desired.setEnabledChannels(full.getSupportedChannels());
            current.Config.setRegulatoryConfig(desired);
            Log.i(TAG, "Region set to " + full.getRegionCode());

            // A failed save is only logged; the region write above still counts as success.
            try {
                current.Config.saveConfig();
            } catch (InvalidUsageException | OperationFailureException | RuntimeException e) {
                Log.w(TAG, "Saving the reader configuration failed: " + describe(e));
            }

            Context context = appContext;
            if (context != null) {
                // Stored so connectDevice can restore this region later when the same reader comes
                // back without one.
                ZebraReaderPrefs.saveRegion(context, full.getRegionCode(), claimedEntry.getName());
            }
            try {
                // Listener and reader settings are applied again after the region write; a failure
                // here is logged and does not turn the result into an error.
                configure(current);
            } catch (InvalidUsageException | OperationFailureException | RuntimeException e) {
                Log.w(TAG, "Re-applying reader settings failed: " + describe(e));
            }
            return null;
        } catch (InvalidUsageException | OperationFailureException | RuntimeException e) {
            Log.e(TAG, "Setting region failed", e);
            return describe(e);
        }
    }
}
