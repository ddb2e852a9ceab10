/*
 * Stores the chosen reader's address and name and the chosen region's code and name in one private
 * SharedPreferences file, and reads them back; each getter returns null until its value has been
 * saved.
 */
package com.ixrelia.rfidscanner;

import android.content.Context;
import android.content.SharedPreferences;

final class ZebraReaderPrefs {
    private static final String PREFS_NAME = "ZebraReader";
    private static final String KEY_READER_ADDRESS = "reader_address";
    private static final String KEY_READER_NAME = "reader_name";
    private static final String KEY_REGION_CODE = "region_code";
    private static final String KEY_REGION_NAME = "region_name";

    private ZebraReaderPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        // Going through the application context means any Context, whether Activity or Service,
        // reaches the same file.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    static void saveReader(Context context, String address, String name) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // A null or blank argument leaves the stored value untouched, so saveReader(ctx, addr,
        // null) updates only the address; both writes go out in one apply.
        if (address != null && !address.trim().isEmpty()) {
            editor.putString(KEY_READER_ADDRESS, address.trim());
        }
        if (name != null && !name.trim().isEmpty()) {
            editor.putString(KEY_READER_NAME, name.trim());
        }
        editor.apply();
    }

    static String readerAddress(Context context) {
        return prefs(context).getString(KEY_READER_ADDRESS, null);
    }

    static String readerName(Context context) {
        return prefs(context).getString(KEY_READER_NAME, null);
    }

    static void saveRegion(Context context, String code, String name) {
        // Nothing is saved when the code is blank; a null name falls back to the trimmed code, so
        // saveRegion(ctx, " EU ", null) stores "EU" as both code and name.
        if (code != null && !code.trim().isEmpty()) {
            prefs(context).edit()
                    .putString(KEY_REGION_CODE, code.trim())
                    .putString(KEY_REGION_NAME, name != null ? name.trim() : code.trim())
                    .apply();
        }
    }

    static String regionCode(Context context) {
        return prefs(context).getString(KEY_REGION_CODE, null);
    }

    static String regionName(Context context) {
        return prefs(context).getString(KEY_REGION_NAME, null);
    }
}
