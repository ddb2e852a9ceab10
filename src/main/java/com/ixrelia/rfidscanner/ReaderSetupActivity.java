/*
 * Lets the user pair a handheld RFID reader with the phone over Bluetooth, connect to it, and set
 * its radio region. A Bluetooth address can come from discovery buttons, the text field, or an NFC
 * tap. Each source is normalized and then passed through withPermissions into pairWithAddress.
 * attemptPairing and the bond-state broadcast then drive a retry loop until the device is bonded.
 * Once the reader helper reports a connection through statusMirror, loadReaderInfo fills the
 * region spinner and stores the reader and region in the prefs. onResume starts receivers, NFC
 * reader mode and auto-connect, and onPause undoes each of them.
 */
package com.ixrelia.rfidscanner;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Setup screen for the RFD reader: pairs it over Bluetooth (discovery, a typed address or an NFC
 * tap that carries the Bluetooth address), connects to it and sets its region.
 */
public class ReaderSetupActivity extends AppCompatActivity {

    private static final String TAG = "ReaderSetup";

    // Bluetooth OOB NDEF record: payload starts with a 2-byte length, then the address.
    private static final String MIME_BLUETOOTH_OOB = "application/vnd.bluetooth.ep.oob";
    // Bluetooth LE OOB NDEF record: payload is a sequence of AD (advertising data) structures.
    private static final String MIME_BLUETOOTH_LE_OOB = "application/vnd.bluetooth.le.oob";
    /**
     * AD type value that addressFromRecord matches inside an LE OOB payload; the 6 address bytes
     * follow it.
     */
    private static final int LE_DEVICE_ADDRESS_TYPE = 0x1B;
    // Six hex byte pairs, optionally separated by ':' or '-', not part of a longer hex run.
    private static final Pattern ADDRESS_PATTERN =
            Pattern.compile("(?<![0-9A-Fa-f])([0-9A-Fa-f]{2}(?:[:-]?[0-9A-Fa-f]{2}){5})(?![0-9A-Fa-f])");

    private static final int REQUEST_PERMISSIONS = 2001;
    /**
     * Delay before attemptPairing is re-posted after a bond attempt ends in BOND_NONE.
     */
    private static final long PAIR_RETRY_DELAY_MS = 600;
    private static final String READER_NAME_PREFIX = "RFD";
    // Aborted bond attempts are retried up to this many times.
    private static final int MAX_PAIR_ATTEMPTS = 8;
    /**
     * Polls all four NFC technologies so any tag type on the reader is picked up in reader mode.
     */
    private static final int NFC_FLAGS = NfcAdapter.FLAG_READER_NFC_A
            | NfcAdapter.FLAG_READER_NFC_B
            | NfcAdapter.FLAG_READER_NFC_F
            | NfcAdapter.FLAG_READER_NFC_V;

    private TextView statusText;
    private TextView regionInfoText;
    private TextView savedReaderText;
    private TextView logText;
    private EditText addressInput;
    private LinearLayout foundDevicesList;
    private Spinner regionSpinner;
    private Button saveRegionButton;
    private Button searchButton;

    private BluetoothAdapter bluetoothAdapter;
    private NfcAdapter nfcAdapter;

    /**
     * Addresses already shown as buttons in the current search. It is cleared on each startSearch,
     * so repeated ACTION_FOUND broadcasts add only one button per device.
     */
    private final Set<String> foundAddresses = new HashSet<>();
    /**
     * Backs the region spinner by index, which lets saveRegion map the selected position straight
     * back to a Region.
     */
    private final List<ZebraRfidReader.Region> regions = new ArrayList<>();

    private boolean receiverRegistered;
    /**
     * Holds only one pending action, so a second request made before the permission result arrives
     * replaces the first.
     */
    private Runnable afterPermissions;
    // The bond attempt currently being driven to completion.
    private String pairingAddress;
    /**
     * Unlike pairingAddress, this survives a finished or abandoned bond attempt and onPause. That
     * lets onResume and onBondStateChanged still connect once this address becomes bonded.
     */
    private String lastPairAddress;
    /**
     * Counts createBond calls for pairingAddress; reset only when a different address starts
     * pairing.
     */
    private int pairAttempt;
    /**
     * Main-looper handler for delayed retries; onPause and pairWithAddress clear it so no stale
     * attempt fires.
     */
    private final Handler retryHandler = new Handler(Looper.getMainLooper());

    /**
     * Installed in onResume and removed in onPause, so status updates reach this screen only while
     * it is in the foreground.
     */
    private final RfidReader.Listener statusMirror = new RfidReader.Listener() {
        @Override
        public void onStatus(String status, boolean connected) {
            // runOnUiThread keeps the view updates on the UI thread whichever thread reports the
            // status. Every connected status re-reads the reader info.
            runOnUiThread(() -> {
                statusText.setText(status);
                if (connected) {
                    loadReaderInfo();
                }
            });
        }

        @Override
        public void onTrigger(boolean pressed) {
        }
    };

    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                onDeviceFound(intent);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Discovery is over, so the search button disabled in startSearch is re-enabled. A
                // hint is shown only when no matching reader appeared.
                searchButton.setEnabled(true);
                if (foundAddresses.isEmpty()) {
                    statusText.setText("لم يظهر أي قارئ في البحث. استخدم ملامسة NFC أو الكابل أو اكتب العنوان");
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                onBondStateChanged(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_setup);

        statusText = findViewById(R.id.setupStatusText);
        regionInfoText = findViewById(R.id.regionInfoText);
        savedReaderText = findViewById(R.id.savedReaderText);
        logText = findViewById(R.id.setupLogText);
        addressInput = findViewById(R.id.addressInput);
        foundDevicesList = findViewById(R.id.foundDevicesList);
        regionSpinner = findViewById(R.id.regionSpinner);
        saveRegionButton = findViewById(R.id.saveRegionButton);
        searchButton = findViewById(R.id.searchButton);

        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        // Stays null when the Bluetooth service is unavailable; the methods below check for null
        // before using it.
        bluetoothAdapter = manager != null ? manager.getAdapter() : null;
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        // Pairing and searching both run through withPermissions, which defers them until the
        // Bluetooth or location permission is granted.
        findViewById(R.id.pairAddressButton).setOnClickListener(v ->
                withPermissions(() -> pairWithAddress(addressInput.getText().toString())));
        searchButton.setOnClickListener(v -> withPermissions(this::startSearch));
        saveRegionButton.setOnClickListener(v -> saveRegion());
        // Asks for a new connection directly, without pairing; the result comes back through
        // statusMirror.
        findViewById(R.id.retryConnectButton).setOnClickListener(v -> {
            statusText.setText("جاري البحث عن قارئ Zebra...");
            ZebraRfidReader.requestConnect(this);
        });
        findViewById(R.id.doneButton).setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The mirror is set before any connect request below, so the resulting status change is
        // not missed.
        ZebraRfidReader.setStatusMirror(statusMirror);
        registerBluetoothReceiver();
        // Reader mode is enabled only while resumed; onPause disables it. Tags then arrive at
        // onNfcTag.
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            nfcAdapter.enableReaderMode(this, this::onNfcTag, NFC_FLAGS, null);
            log("NFC ready: tap the phone on the reader");
        } else {
            log(nfcAdapter == null ? "This phone has no NFC" : "NFC is switched off");
        }
        // Three cases in order: already connected shows the info, a bonded lastPairAddress
        // connects, and otherwise the saved prefs are shown and a bonded saved reader is
        // connected.
        if (ZebraRfidReader.isReaderConnected()) {
            statusText.setText("القارئ متصل");
            loadReaderInfo();
        } else if (lastPairAddress != null && isBonded(lastPairAddress)) {
            // The reader was paired here but is not connected yet: connect now. (loadReaderInfo
            // runs after the connection is established, via the status mirror.)
            statusText.setText("تم الاقتران. جاري الاتصال بالقارئ...");
            ZebraRfidReader.requestConnect(this);
        } else {
            statusText.setText("القارئ غير متصل");
            showSavedSetup();
            // A saved reader that is already paired is connected without further input.
            String saved = normalizeAddress(ZebraReaderPrefs.readerAddress(this));
            if (saved != null && isBonded(saved)) {
                statusText.setText("جاري الاتصال بالقارئ المحفوظ... أيقظ القارئ بالضغط على الزناد");
                ZebraRfidReader.requestConnect(this);
            }
        }
    }

    /** Shows the saved reader address and region straight from the prefs. */
    private void showSavedSetup() {
        // Normalizing means a stored value that is not a valid address is treated as no saved
        // reader.
        String address = normalizeAddress(ZebraReaderPrefs.readerAddress(this));
        String name = ZebraReaderPrefs.readerName(this);
        if (address != null) {
            // An address the user has already typed is not overwritten.
            if (addressInput.getText().length() == 0) {
                addressInput.setText(address);
            }
            savedReaderText.setText("القارئ المحفوظ: "
                    + (name != null ? name + " — " : "") + address
                    + (isBonded(address) ? " (مقترن)" : " (غير مقترن)"));
            savedReaderText.setVisibility(View.VISIBLE);
        }
        String region = ZebraReaderPrefs.regionName(this);
        if (region != null) {
            regionInfoText.setText(
                    "المنطقة المحفوظة: " + region + ". تظهر قائمة المناطق عند اتصال القارئ.");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the mirror, NFC mode, discovery, pending retries and the receiver mirrors what
        // onResume and the pairing code set up.
        ZebraRfidReader.setStatusMirror(null);
        if (nfcAdapter != null) {
            nfcAdapter.disableReaderMode(this);
        }
        stopSearch();
        retryHandler.removeCallbacksAndMessages(null);
        // attemptPairing returns at once while pairingAddress is null, so any retry still in
        // flight does nothing.
        pairingAddress = null; // retries stop; the attempt counter resets on the next pairing
        if (receiverRegistered) {
            unregisterReceiver(bluetoothReceiver);
            receiverRegistered = false;
        }
    }

    // region Reader info and regions

    private void loadReaderInfo() {
        // The callback result is posted to the UI thread before showReaderInfo touches any view.
        ZebraRfidReader.loadReaderInfo(info -> runOnUiThread(() -> showReaderInfo(info)));
    }

    private void showReaderInfo(ZebraRfidReader.ReaderInfo info) {
        // The callback can arrive after the screen has closed; views are not touched then.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (info.error != null) {
            log("Reader info: " + info.error);
            return;
        }
        log("Reader " + info.name + ", Bluetooth " + info.bluetoothAddress
                + ", region " + info.currentRegion + ", " + info.regions.size() + " regions supported");
        // Remember the connected reader.
        ZebraReaderPrefs.saveReader(this, normalizeAddress(info.bluetoothAddress), info.name);
        showSavedSetup();

        regions.clear();
        regions.addAll(info.regions);

        boolean regionSet = isRegionSet(info.currentRegion);
        if (regionSet) {
            // Remember the region so future launches can show it offline.
            String name = info.currentRegion;
            // Looks up the display name for the current code case-insensitively; without a match
            // the raw code is stored as the name.
            for (ZebraRfidReader.Region r : info.regions) {
                if (r.code.equalsIgnoreCase(info.currentRegion)) {
                    name = r.name;
                }
            }
            ZebraReaderPrefs.saveRegion(this, info.currentRegion, name);
        }
        regionInfoText.setText(regionSet
                ? "المنطقة الحالية: " + info.currentRegion
                : "لم تُضبط المنطقة بعد. اختر بلدك ثم اضغط حفظ المنطقة.");

        if (!regions.isEmpty()) {
            RegionAdapter adapter = new RegionAdapter(this, regions);
            regionSpinner.setAdapter(adapter);
            for (int i = 0; i < regions.size(); i++) {
                // String.valueOf turns a null region into "null", so the comparison cannot throw;
                // with no match the spinner keeps its first item.
                if (regions.get(i).code.equalsIgnoreCase(String.valueOf(info.currentRegion))) {
                    regionSpinner.setSelection(i);
                    break;
                }
            }
            regionSpinner.setVisibility(View.VISIBLE);
            saveRegionButton.setVisibility(View.VISIBLE);
        }

        // Connected without a Bluetooth bond (over the cable): offer its address for pairing.
        String address = normalizeAddress(info.bluetoothAddress);
        if (address != null && !isBonded(address)) {
            addressInput.setText(address);
            statusText.setText("القارئ متصل بالكابل. اضغط اقتران ليعمل لاسلكياً بالبلوتوث.");
        }
    }

    /** True when the reader reports a region other than an empty or "NA" value. */
    private static boolean isRegionSet(String currentRegion) {
        // For example, " na " and "" give false and "EU" gives true.
        return currentRegion != null
                && !currentRegion.trim().isEmpty()
                && !"NA".equalsIgnoreCase(currentRegion.trim());
    }

    private void saveRegion() {
        int position = regionSpinner.getSelectedItemPosition();
        // Also covers the spinner's invalid position (-1) when no adapter or item is set.
        if (position < 0 || position >= regions.size()) {
            return;
        }
        ZebraRfidReader.Region region = regions.get(position);
        statusText.setText("جاري حفظ المنطقة...");
        // The button stays disabled until the apply callback returns, which prevents a second
        // concurrent region request.
        saveRegionButton.setEnabled(false);
        ZebraRfidReader.applyRegion(region.code, error -> runOnUiThread(() -> {
            saveRegionButton.setEnabled(true);
            if (error == null) {
                statusText.setText("تم حفظ المنطقة: " + region.name);
                log("Region saved: " + region.code);
                // Reloading the info updates the region text and prefs from what the reader now
                // reports, not from the selection.
                loadReaderInfo();
            } else {
                statusText.setText("فشل حفظ المنطقة: " + error);
                log("Region failed: " + error);
            }
        }));
    }

    // endregion

    // region Bluetooth discovery and pairing

    private void pairWithAddress(String rawAddress) {
        // Accepts any separators or none, for example "aa-bb-cc-dd-ee-ff" becomes
        // "AA:BB:CC:DD:EE:FF"; anything else stops here with a message.
        String address = normalizeAddress(rawAddress);
        if (address == null) {
            statusText.setText("عنوان البلوتوث غير صحيح. مثال: AA:BB:CC:DD:EE:FF");
            return;
        }
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            statusText.setText("شغّل البلوتوث في الهاتف أولاً");
            return;
        }
        // Drops any queued retry so only one attempt chain runs.
        retryHandler.removeCallbacksAndMessages(null);
        // Pressing pair again for the same address keeps the attempt count, so the cap of
        // MAX_PAIR_ATTEMPTS still holds. A new address starts from zero.
        if (!address.equals(pairingAddress)) {
            pairingAddress = address;
            pairAttempt = 0;
        }
        lastPairAddress = address;
        // Saved now so onResume can connect once this address is bonded.
        ZebraReaderPrefs.saveReader(this, address, null);
        attemptPairing();
    }

    /**
     * One step of the pairing loop: stop if already bonded, wait if bonding is in progress,
     * otherwise start a new bond. The outcome comes back through onBondStateChanged.
     */
    private void attemptPairing() {
        String address = pairingAddress;
        if (address == null) {
            return;
        }
        try {
            // Discovery is cancelled before bonding; this also re-enables the search button.
            stopSearch();
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
            int state = device.getBondState();
            if (state == BluetoothDevice.BOND_BONDED) {
                pairingAddress = null;
                statusText.setText("القارئ مقترن. جاري الاتصال...");
                ZebraRfidReader.requestConnect(this);
                return;
            }
            // A bond is already in progress; the bond-state broadcast will report how it ends, so
            // no new createBond is started.
            if (state == BluetoothDevice.BOND_BONDING) {
                statusText.setText("الاقتران جارٍ... اضغط الآن النصف العلوي من زناد القارئ");
                return;
            }
            pairAttempt++;
            log("createBond " + address + " attempt " + pairAttempt);
            boolean started = device.createBond();
            // If the system refuses to start the bond, the loop ends here with no retry.
            if (!started) {
                pairingAddress = null;
                statusText.setText("تعذر بدء الاقتران. تأكد أن القارئ يعمل وضوء البلوتوث يومض");
                return;
            }
            statusText.setText("جاري الاقتران (محاولة " + pairAttempt + " من "
                    + MAX_PAIR_ATTEMPTS + ")... اضغط الآن النصف العلوي من زناد القارئ،"
                    + " ووافق على الطلب في الهاتف");
        } catch (SecurityException e) {
            pairingAddress = null;
            statusText.setText("اسمح للتطبيق بصلاحية الأجهزة القريبة (Nearby devices)");
            log("Pairing blocked: " + e.getMessage());
        }
    }

    /**
     * False when there is no adapter, when the permission is missing, or when getRemoteDevice
     * rejects the string as an invalid address.
     */
    private boolean isBonded(String address) {
        try {
            return bluetoothAdapter != null
                    && bluetoothAdapter.getRemoteDevice(address).getBondState()
                    == BluetoothDevice.BOND_BONDED;
        } catch (SecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    private void startSearch() {
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            statusText.setText("شغّل البلوتوث في الهاتف أولاً");
            return;
        }
        try {
            // The set and the buttons are cleared together, so a device found again after the
            // restart gets a new button.
            foundAddresses.clear();
            foundDevicesList.removeAllViews();
            // Cancelling first restarts a scan that is already running instead of leaving it to
            // run on.
            bluetoothAdapter.cancelDiscovery();
            if (bluetoothAdapter.startDiscovery()) {
                searchButton.setEnabled(false);
                statusText.setText("جاري البحث عن قارئ قريب...");
            } else {
                statusText.setText("تعذر بدء البحث. شغّل الموقع (Location) ثم حاول مرة أخرى");
            }
        } catch (SecurityException e) {
            statusText.setText("اسمح للتطبيق بصلاحية الأجهزة القريبة (Nearby devices)");
            log("Search blocked: " + e.getMessage());
        }
    }

    /**
     * Safe to call with no adapter or no scan running; the search button is always re-enabled.
     */
    private void stopSearch() {
        try {
            if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
        } catch (SecurityException ignored) {
        }
        searchButton.setEnabled(true);
    }

    private void registerBluetoothReceiver() {
        // The flag keeps a second onResume from registering the same receiver twice; onPause
        // clears it after unregistering.
        if (receiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        ContextCompat.registerReceiver(this, bluetoothReceiver, filter,
                ContextCompat.RECEIVER_EXPORTED);
        receiverRegistered = true;
    }

    private void onDeviceFound(Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (device == null) {
            return;
        }
        // The name from the broadcast is preferred; the device name is only a fallback, and it
        // stays null if the permission is missing.
        String name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
        if (name == null) {
            try {
                name = device.getName();
            } catch (SecurityException ignored) {
            }
        }
        String address = device.getAddress();
        // Only devices whose name starts with "RFD", in any case, are listed; unnamed devices are
        // skipped.
        if (name == null || !name.toUpperCase(Locale.ROOT).startsWith(READER_NAME_PREFIX)) {
            return;
        }
        // add returns false for an address already listed in this search.
        if (!foundAddresses.add(address)) {
            return;
        }
        log("Found " + name + " " + address);
        Button button = new Button(this);
        button.setAllCaps(false);
        button.setText(name);
        // The address is captured per button, so each button pairs its own device.
        button.setOnClickListener(v -> {
            addressInput.setText(address);
            pairWithAddress(address);
        });
        foundDevicesList.addView(button);
        statusText.setText("اضغط على اسم القارئ للاقتران");
    }

    private void onBondStateChanged(Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        String address = device != null ? device.getAddress() : null;
        // lastPairAddress is also accepted, so a bond that completes after retries have stopped
        // still triggers the connect.
        if (address == null || (!address.equals(pairingAddress) && !address.equals(lastPairAddress))) {
            return;
        }
        int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
        int previous = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,
                BluetoothDevice.ERROR);
        log("Bond state " + previous + " -> " + state);
        if (state == BluetoothDevice.BOND_BONDED) {
            pairingAddress = null; // retries stop here
            statusText.setText("تم الاقتران. جاري الاتصال بالقارئ...");
            ZebraRfidReader.requestConnect(this);
        } else if (state == BluetoothDevice.BOND_NONE
                && previous == BluetoothDevice.BOND_BONDING) {
            // The bond attempt was aborted or rejected: retry while attempts remain.
            if (address.equals(pairingAddress) && pairAttempt < MAX_PAIR_ATTEMPTS) {
                retryHandler.postDelayed(this::attemptPairing, PAIR_RETRY_DELAY_MS);
            } else {
                pairingAddress = null;
                statusText.setText("لم يكتمل الاقتران. أيقظ القارئ، اجعل ضوء البلوتوث"
                        + " يومض، ثم حاول مرة أخرى مع الضغط على الزناد العلوي");
            }
        }
    }

    // endregion

    // region NFC tap-to-pair

    private void onNfcTag(Tag tag) {
        // Runs off the UI thread; the UI is only touched in the posted block below.
        StringBuilder summary = new StringBuilder();
        String address = null;
        try {
            // The cached message read at discovery is used when present. Otherwise the tag is
            // connected and read once, and it is closed whether or not the read succeeds.
            Ndef ndef = Ndef.get(tag);
            NdefMessage message = null;
            if (ndef != null) {
                message = ndef.getCachedNdefMessage();
                if (message == null) {
                    ndef.connect();
                    try {
                        message = ndef.getNdefMessage();
                    } finally {
                        ndef.close();
                    }
                }
            }
            if (message != null) {
                for (NdefRecord record : message.getRecords()) {
                    String type = new String(record.getType(), StandardCharsets.US_ASCII);
                    byte[] payload = record.getPayload();
                    summary.append(type).append('[').append(payload.length).append("] ");
                    // Every record is listed in the summary for the log, but the first record that
                    // yields an address wins.
                    if (address == null) {
                        address = addressFromRecord(type, payload);
                    }
                }
            } else {
                summary.append("no NDEF message");
            }
        } catch (Exception e) {
            summary.append("error: ").append(e.getMessage());
            Log.w(TAG, "NFC read failed", e);
        }

        final String summaryText = summary.toString();
        final String foundAddress = address;
        runOnUiThread(() -> {
            log("NFC tag: " + summaryText + (foundAddress != null
                    ? "-> " + foundAddress : "-> no Bluetooth address"));
            if (foundAddress != null) {
                addressInput.setText(foundAddress);
                // An address from a tap goes through the same permission check and pairing path as
                // one typed by hand.
                withPermissions(() -> pairWithAddress(foundAddress));
            } else {
                statusText.setText("لم يُقرأ عنوان البلوتوث من القارئ. حرّك الهاتف على منطقة NFC"
                        + " خلف المقبض وحاول مرة أخرى");
            }
        });
    }

    /**
     * Extracts a Bluetooth MAC from one NDEF record: from the Bluetooth OOB formats, otherwise by
     * scanning the payload text for an address.
     */
    static String addressFromRecord(String type, byte[] payload) {
        // Static and free of activity state, so it can be called for any record type and payload.
        if (payload == null) {
            return null;
        }
        // Payloads shorter than 8 bytes fall through to the text scan below.
        if (MIME_BLUETOOTH_OOB.equalsIgnoreCase(type) && payload.length >= 8) {
            // Two length bytes, then the address little-endian.
            return formatLittleEndianAddress(payload, 2);
        }
        if (MIME_BLUETOOTH_LE_OOB.equalsIgnoreCase(type)) {
            // Sequence of AD structures: [length][type][value...], length counts type + value.
            int i = 0;
            // i + 1 < length guarantees the type byte exists before it is read.
            while (i + 1 < payload.length) {
                int length = payload[i] & 0xFF;
                // A zero length ends the data. A structure whose last byte, at index i + length,
                // falls past the payload is also rejected. For example, a 9-byte payload with
                // length 8 at i = 0 is accepted.
                if (length == 0 || i + length >= payload.length) {
                    break;
                }
                if ((payload[i + 1] & 0xFF) == LE_DEVICE_ADDRESS_TYPE && length >= 7) {
                    // Device address: 6 bytes little-endian followed by an address-type byte.
                    return formatLittleEndianAddress(payload, i + 2);
                }
                // Skips the length byte plus the length bytes of this structure.
                i += 1 + length;
            }
            return null;
        }
        // Otherwise look for an address written as text anywhere in the payload.
        return normalizeAddress(firstAddressIn(new String(payload, StandardCharsets.ISO_8859_1)));
    }

    private static String formatLittleEndianAddress(byte[] data, int offset) {
        // Needs 6 bytes from offset, otherwise returns null.
        if (offset + 6 > data.length) {
            return null;
        }
        StringBuilder out = new StringBuilder(17);
        // Bytes are read from last to first. For example, 11 22 33 44 55 66 at offset gives
        // "66:55:44:33:22:11".
        for (int i = 5; i >= 0; i--) {
            out.append(String.format(Locale.ROOT, "%02X", data[offset + i] & 0xFF));
            if (i > 0) {
                out.append(':');
            }
        }
        return out.toString();
    }

    private static String firstAddressIn(String text) {
        Matcher matcher = ADDRESS_PATTERN.matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** Validates a Bluetooth address and returns it in canonical {@code AA:BB:...} form. */
    static String normalizeAddress(String raw) {
        if (raw == null) {
            return null;
        }
        // Every non-hex character is stripped, so any separators or spaces are accepted. For
        // example, "12:34:56:78:9A:BC:DE" leaves 14 digits and is rejected. An all-zero value is
        // also rejected.
        String hex = raw.replaceAll("[^0-9A-Fa-f]", "").toUpperCase(Locale.ROOT);
        if (hex.length() != 12 || hex.equals("000000000000")) {
            return null;
        }
        StringBuilder out = new StringBuilder(17);
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) {
                out.append(':');
            }
            out.append(hex, i, i + 2);
        }
        String address = out.toString();
        // Checks the result against the platform's own address format before returning it.
        return BluetoothAdapter.checkBluetoothAddress(address) ? address : null;
    }

    // endregion

    // region Permissions and log

    private void withPermissions(Runnable action) {
        List<String> missing = new ArrayList<>();
        // On API 31 and above, Bluetooth connect and scan are required; older versions need fine
        // location instead.
        String[] required = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        for (String permission : required) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When nothing is missing, the action runs at once and afterPermissions is left unchanged.
        if (missing.isEmpty()) {
            action.run();
            return;
        }
        afterPermissions = action;
        requestPermissions(missing.toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        // The stored action runs whatever the user chose. A refused permission then surfaces
        // through the SecurityException handlers in the search and pairing code. The field is
        // cleared first so the action runs only once.
        Runnable action = afterPermissions;
        afterPermissions = null;
        if (action != null) {
            action.run();
        }
    }

    /**
     * Writes to logcat and prepends to the on-screen log, so the newest line is always on top.
     */
    private void log(String message) {
        Log.i(TAG, message);
        CharSequence current = logText.getText();
        logText.setText(message + "\n" + current);
    }

    // endregion

    /** Region spinner adapter with light text. */
    private static final class RegionAdapter extends ArrayAdapter<ZebraRfidReader.Region> {
        RegionAdapter(Context context, List<ZebraRfidReader.Region> items) {
            // The adapter gets its own copy of the list, so the later regions.clear() in
            // showReaderInfo does not change the items it already shows.
            super(context, android.R.layout.simple_spinner_item, new ArrayList<>(items));
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only the closed spinner view gets the fixed text color; the drop-down rows keep the
            // default layout's color.
            View view = super.getView(position, convertView, parent);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(0xFFF8FAFC);
            }
            return view;
        }
    }
}
