/*
 * The scan screen. Opens the build's reader (ReaderFactory) once its runtime permissions are
 * asked for, shows its status, starts and stops inventory from the button or the reader's
 * trigger (the button searches again while no reader is ready), lists each tag once with the
 * count of distinct tags, opens the reader link screen, and closes the reader when the screen is
 * destroyed.
 */
package com.ixrelia.rfidscanner;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainActivity extends AppCompatActivity {

    private static final int REQUEST_PERMISSIONS = 1001;

    private final RfidReader reader = ReaderFactory.create();
    private final Set<String> seenTags = new HashSet<>();
    private ArrayAdapter<String> tagAdapter;
    private TextView statusText;
    private TextView tagCountText;
    private Button scanButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        statusText = findViewById(R.id.statusText);
        tagCountText = findViewById(R.id.tagCountText);
        scanButton = findViewById(R.id.scanButton);
        tagAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.tagList)).setAdapter(tagAdapter);

        scanButton.setOnClickListener(v -> {
            if (reader.isInventorying()) {
                stopScan();
            } else if (!reader.isReady()) {
                openReader(); // searches again for the reader
            } else {
                startScan();
            }
        });
        findViewById(R.id.setupButton).setOnClickListener(v -> startActivity(reader.setupIntent(this)));

        List<String> missing = new ArrayList<>();
        for (String permission : reader.requiredPermissions()) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            openReader();
        } else {
            requestPermissions(missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The reader opens whatever the answer; without Bluetooth it searches the cable only.
        if (requestCode == REQUEST_PERMISSIONS) {
            openReader();
        }
    }

    private void openReader() {
        reader.open(this, new RfidReader.Listener() {
            @Override
            public void onTrigger(boolean pressed) {
                runOnUiThread(() -> {
                    if (pressed) {
                        startScan();
                    } else {
                        stopScan();
                    }
                });
            }

            @Override
            public void onStatus(String text, boolean ready) {
                runOnUiThread(() -> {
                    statusText.setText(text);
                    updateScanButton();
                });
            }
        });
    }

    private void startScan() {
        if (reader.isInventorying()) {
            return;
        }
        if (!reader.startInventory(epc -> runOnUiThread(() -> addTag(epc)))) {
            statusText.setText(reader.lastError());
        }
        updateScanButton();
    }

    private void stopScan() {
        reader.stopInventory();
        updateScanButton();
    }

    private void addTag(String epc) {
        if (seenTags.add(epc)) {
            tagAdapter.add(epc);
            tagCountText.setText("عدد البطاقات: " + seenTags.size());
        }
    }

    private void updateScanButton() {
        scanButton.setText(reader.isInventorying() ? "إيقاف المسح" : "بدء المسح");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        reader.close();
    }
}
