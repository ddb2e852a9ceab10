/*
 * Reads battery attributes from sysfs files under /sys/class/power_supply/battery and switches
 * charging by writing commands into /proc/mtk_battery_cmd. Every getter goes through readFile,
 * which yields trimmed text or an empty string when the file cannot be read; numeric getters parse
 * that text and fall back to -1. Both charge switches go through writeFile and report success only
 * when both of their writes succeed.
 */
package com.rscja.utility;

import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;

public class BatteryUtils {
    private static final String TAG = BatteryUtils.class.getSimpleName();

    private final static String battery_uuid =
            "/sys/class/power_supply/battery/battery_uuid";
        private final static String serial_number =
            "/sys/class/power_supply/battery/serial_number";
        private final static String part_number =
            "/sys/class/power_supply/battery/part_number";
        private final static String product_date =
            "/sys/class/power_supply/battery/product_date";
        private final static String soh =
            "/sys/class/power_supply/battery/soh";
        private final static String cycle_count =
            "/sys/class/power_supply/battery/cycle_count";
        private final static String charge_counter =
            "/sys/class/power_supply/battery/charge_counter";
        private final static String charge_full =
            "/sys/class/power_supply/battery/charge_full";
        private final static String charge_full_design =
            "/sys/class/power_supply/battery/charge_full_design";
        private final static String smart_battery =
            "/sys/class/power_supply/battery/smart_battery";

        /**
         * 禁用充电
         */
        public static boolean disableCharge() {
            // Writes "1 1" to current_cmd, pauses 100 ms, then writes "0" to en_power_path. The
            // second write runs even if the first one failed.
            boolean res1 = writeFile("/proc/mtk_battery_cmd/current_cmd", "1 1");
            SystemClock.sleep(100);
            boolean res2 = writeFile("/proc/mtk_battery_cmd/en_power_path", "0");
            return res1 && res2;
        }

        /**
         * 启用充电
         */
        public static boolean enableCharge() {
            // Mirrors disableCharge with "0 0" and "1", in the same order and with the same pause.
            boolean res1 = writeFile("/proc/mtk_battery_cmd/current_cmd", "0 0");
            SystemClock.sleep(100);
            boolean res2 = writeFile("/proc/mtk_battery_cmd/en_power_path", "1");
            return res1 && res2;
        }

        /**
         * 获取电池健康度
         */
        public static int getBatteryHealth() {
            String info = readFile(soh);
            try{
                // Empty text from a failed read, or non-numeric content, throws and becomes -1, so
                // -1 cannot tell a missing file from bad data. The other numeric getters follow
                // the same rule.
                return Integer.parseInt(info);
            }catch(Exception e){
                return -1;
            }
            
        }

        /**
         * 获取电池的UniqueId
         */
        public static String getBatteryUniqueId() {
            // String getters return the raw trimmed content, or an empty string when the file is
            // missing or unreadable.
            return readFile(battery_uuid);
        }

        /**
         * 获取当前电池容量
         */
        public static int getCurrentCapacity() {
        	String info = readFile(charge_full);
            try{
                return Integer.parseInt(info);
            }catch(Exception e){
                return -1;
            }
        }

        /**
         * 获取当前电量
         */
        public static int getCurrentCharge() {
            String info = readFile(charge_counter);
            try{
                return Integer.parseInt(info);
            }catch(Exception e){
                return -1;
            }
        }

        /**
         * 获取充放电周期
         */
        public static int getCycleCount() {
            String info = readFile(cycle_count);
            try{
                return Integer.parseInt(info);
            }catch(Exception e){
                return -1;
            }
        }

        /**
         * 获取制造日期
         */
        public static String getManufactureDate() {
            return readFile(product_date);
        }

        /**
         * 获取零件号
         */
        public static String getPartNumber() {
            return readFile(part_number);
        }

        /**
         * 获取设计容量
         */
        public static int getRatedCapacity() {
        	String info = readFile(charge_full_design);
            try{
                return Integer.parseInt(info);
            }catch(Exception e){
                return -1;
            }
        }

        /**
         * 获取序列号
         */
        public static String getSerialNumber() {
            return readFile(serial_number);
        }

        /**
         * 获取当前电池是否为智能电池
         */
        public static boolean getSmartBattery() {
            String info = readFile(smart_battery);
            // True only for exactly 1 after trimming; a failed read gives an empty string and so
            // returns false.
            return info.equals("1");
        }

    /**
     * 读取文件内容
     */
    private static String readFile(String path) {
        // Lines are joined without separators, so content a and b on two lines comes back as ab.
        StringBuilder lines = new StringBuilder();
        try {
            FileReader fr = new FileReader(path);
            BufferedReader br = new BufferedReader(fr);
            String line;
            try {
                while ((line = br.readLine()) != null) {
                    lines.append(line);
                }
            } finally {
                br.close();
            }
        } catch (Exception e) {
            // Any failure, such as a missing file or denied permission, is logged. Lines read
            // before a mid-read failure are still returned.
            Log.e(TAG, "readFile: ", e);
        }

        return lines.toString().trim();
    }
    /**
     * 写数据到文件中
     */
    private static boolean writeFile(String path, String data) {
        try {
            // FileWriter truncates rather than appends, so each call replaces the file's content
            // with data.
            FileWriter fw = new FileWriter(path);
            try {
                fw.write(data);
            } finally {
                // A failure while closing also lands in the catch below and yields false.
                fw.close();
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "writeFile: ", e);
            return false;
        }
    }

}
