/*
 * Contract that each reader implementation meets. Callers open it with a context and a Listener
 * for trigger and status changes, start and stop inventory with a TagListener that receives each
 * tag's epc, query its state and last error, and close it. It also supplies the runtime
 * permissions to request and a setup Intent.
 */
package com.ixrelia.rfidscanner;

import android.content.Context;
import android.content.Intent;

// Abstraction over the vendor RFID engine.
interface RfidReader {
    interface Listener {
        // Physical trigger/button state changed.
        void onTrigger(boolean pressed);
        void onStatus(String text, boolean ready);
    }

    interface TagListener {
        // Called for every inventoried tag.
        void onTag(String epc);
    }

    void open(Context context, Listener listener);

    boolean isReady();
    boolean isInventorying();
    boolean startInventory(TagListener tagListener);
    void stopInventory();
    String lastError();
    void close();

    // Runtime permissions the reader needs.
    String[] requiredPermissions();
    // Intent to the reader's setup screen.
    Intent setupIntent(Context context);
}
