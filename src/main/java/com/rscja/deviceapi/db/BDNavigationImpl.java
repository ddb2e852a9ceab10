/*
 * Drives a satellite receiver over a serial port and turns its NMEA text into location, satellite,
 * speed and time callbacks. open() opens the configured UART, sends a setup command and a save
 * command, then starts ReadThread, which polls the port every 500 ms and hands each batch of bytes
 * to onRawData. onRawData passes raw text to the test listener and, once more than two seconds
 * have passed since the last warm or cold reset, parses the sentences. Parsing updates the shared
 * fields lastLocation, the satellite counts, speed and utcDateTime, and notifies listeners only of
 * changes. changeBDStartMode sends a reset command and clears the fix state through resetData;
 * close() stops the thread and closes the port.
 */
package com.rscja.deviceapi.db;

import android.os.SystemClock;
import android.util.Log;

import com.rscja.deviceapi.BDNavigation;
import com.rscja.deviceapi.entity.BDLocation;
import com.rscja.deviceapi.entity.SatelliteEntity;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.deviceapi.DeviceAPI;
import com.rscja.team.qcom.deviceapi.SerialPortManager;
import com.rscja.utility.StringUtility;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Normally reached through getInstance, though the constructor is public; each instance takes its
 * port from SerialPortManager.getInstance().
 */
public class BDNavigationImpl implements IBDNavigation {
    private static final String TAG = "DeviceAPI_BDAPI";
    private BDNavigation.BDLocationListener bdLocationListener;
    private BDNavigation.BDStatusListener bdStatusListener;
    private BDNavigation.TestResultRawData testResultRawDataListener;
    private boolean debugEnabled = StringUtility.DEBUG;
    private static BDNavigationImpl instance;
    private ReadThread readThread = null;
    private long startTime;
    private BDLocation lastLocation = null;
    private int usedSatelliteCount = 0;
    private Date utcDateTime;
    /**
     * -1 means no fix since the last reset; otherwise it holds the milliseconds from startTime to
     * the first parsed location.
     */
    private int timeToFirstFix = -1;
    /**
     * Counts location-less batches after a first fix; when it passes 50, locating is reported
     * again and the count restarts at 0.
     */
    private int noFixCount = 0;
    private int viewSatelliteCount = 0;
    private double speed = 0;
    private boolean opened = false;
    /**
     * Set on warm or cold reset; onRawData skips parsing for 2000 ms after it. With the initial 0,
     * the check passes as soon as the device has been up more than two seconds.
     */
    private long warmStartTime = 0L;
    /**
     * 创建时间
     */
    private Long createTime = System.currentTimeMillis();
    /**
     * Only cleared and reported by resetData; each parsed batch builds its own satellite list
     * instead.
     */
    private ArrayList<SatelliteEntity> satellites = new ArrayList();

    private DeviceConfiguration_qcom configuration = null;
    private SerialPortManager serialPort=null;
    public BDNavigationImpl() {
        // If building the configuration throws, the exception is only printed and configuration
        // stays null.
        try {
            this.configuration = DeviceConfiguration_qcom.builderBDConfiguration();
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
        serialPort=SerialPortManager.getInstance();
    }

    /**
     * Sends a configuration command, then a save command, each followed by up to ten polls 100 ms
     * apart (about one second) for a reply containing OK in any case. A missing reply is not an
     * error: the save is sent even if the first command got no OK, and the method returns either
     * way. It runs inside open() before ReadThread starts, so these reads do not compete with the
     * thread for port data.
     */
    private void configureBDMode() {
        Log.d(TAG, "setBDMode!");

        if (writeData("$CFGSYS,h00000090*56\r\n".getBytes())) {
            for (int i = 0; i < 10; i++) {
                try {
                    byte[] gpsBytes = readRawBytes();
                    if (gpsBytes != null && gpsBytes.length > 0) {
                        String msg = new String(gpsBytes);
                        Log.d(TAG, "msg=" + msg);
                        if (msg.toUpperCase().contains("OK")) {
                            break;
                        }
                    }
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
            }
        }

        Log.d(TAG, "CFGSAVE!");
        if (writeData("$CFGSAVE\r\n".getBytes())) {
            for (int i = 0; i < 10; i++) {
                try {
                    byte[] gpsBytes = readRawBytes();
                    if (gpsBytes != null && gpsBytes.length > 0) {
                        String msg = new String(gpsBytes);
                        Log.d(TAG, "msg2=" + msg);
                        if (msg.toUpperCase().contains("OK")) {
                            break;
                        }
                    }
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    /**
     * WARM and COLD each send their own reset command and record warmStartTime, so onRawData skips
     * parsing for the next two seconds; any other mode sends a third command without that pause.
     * Every path waits 100 ms and then clears the fix state through resetData. writeData drops the
     * command if the port is closed, but the state is reset regardless.
     */
    public void changeBDStartMode(BDNavigation.BDStartModeEnum modeEnum) {
        if (modeEnum == BDNavigation.BDStartModeEnum.WARM) {

            writeData("$RESET,0,h01*0C\r\n".getBytes());

            SystemClock.sleep(100);
            warmStartTime = SystemClock.elapsedRealtime();
        } else if (modeEnum == BDNavigation.BDStartModeEnum.COLD) {

            writeData("$RESET,0,hFF*0D\r\n".getBytes());
            SystemClock.sleep(100);
            warmStartTime = SystemClock.elapsedRealtime();
        } else {
            writeData("$RESET,0,h00*0D\r\n".getBytes());
            SystemClock.sleep(100);
        }
        resetData();
    }

    /**
     * True only when the trimmed text passes StringUtility.isNum and parses to an int above zero;
     * e.g. "07" gives true, while "00" or "" give false and a parse failure is logged and gives
     * false.
     */
    private boolean isValidSatelliteNum(String num) {
        num = num.trim();
        if (StringUtility.isEmpty(num)) {
            return false;
        }
        if (!StringUtility.isNum(num)) {
            return false;
        }
        try {
            int iNum = Integer.parseInt(num);
            if (iNum > 0) {
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "valiSatelliteNum-- error");
        }

        return false;
    }

    /**
     * Returns true whether or not the port was open. The interrupt cuts short the thread's 500 ms
     * sleep so its loop sees stopped promptly; the reference is dropped without waiting for the
     * thread to end.
     */
    public synchronized boolean close() {
        if (!opened) {
            Log.d(TAG, "\ufffd\u047e\ufffd\ufffd\u0631\ufffd!");
            return true;
        }
        if (readThread != null) {
            readThread.stopped = true;
            readThread.interrupt();
            if (debugEnabled) Log.e(TAG, "mReadThread.Stop:" + readThread.stopped);
            readThread = null;
        }
        serialPort.closeSerail();
        Log.d(TAG, "close() end");
        opened = false;
        return true;
    }

    /**
     * Returns true at once if already open. If the port fails to open, bdOff is called for the
     * configured device and false is returned without starting the thread.
     */
    public synchronized boolean open() {
        if (opened) {
            Log.d(TAG, "\ufffd\u047e\ufffd\ufffd\ufffd!");
            return true;
        }

        lastMessage = null;

        boolean b = serialPort.openSerail(configuration.getUart(),115200,8,1,0);
        if (!b) {
            DeviceAPI.getInstance().bdOff(configuration.getDeviceName());
            Log.d(TAG, "\ufffd\udabe\udeb4\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd!");
            return false;
        }

        // Must be set before configureBDMode, because writeData sends nothing while opened is
        // false.
        opened = true;

        configureBDMode();

        // The null check prevents a second reader; close() nulls readThread so a later open
        // creates a new one.
        if (readThread == null) {

            readThread = new ReadThread();
            readThread.start();
            readThread.stopped = false;
            Log.d(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0775\ufffd\ufffd\u07f3\ufffd!");
        }
        Log.d(TAG, "open() success");
        return true;
    }


    @Override
    public synchronized boolean writeData(byte[] cmd) {
        boolean b = false;
        if (opened) {

            b = serialPort.send(cmd);
            Log.i(TAG, "writeData----result=" + b);
        }
        return b;
    }

    /**
     * Lazily creates the one shared instance under the class lock; the constructor handles
     * configuration errors itself.
     */
    public static synchronized BDNavigationImpl getInstance() throws ConfigurationException {
        if (instance == null) {
            instance = new BDNavigationImpl();
        }
        return instance;
    }

    /**
     * Calls receiveEx until it returns null or an empty array, appending chunks into a 20 KiB
     * buffer, and returns a copy trimmed to the bytes read, or null if nothing arrived or a
     * receive threw. New chunks stop being taken once more than 16 KiB has built up, leaving 4 KiB
     * for the last one; e.g. 16 KiB followed by a 4 KiB chunk still fits.
     */
    private byte[] readRawBytes() {
        byte[] buffer = new byte[20*1024];
        int size = 0;
        byte[] data;
        try {
            while ((data = serialPort.receiveEx()) != null && data.length != 0  && size <= 16*1024){
                System.arraycopy(data, 0, buffer, size, data.length);
                size += data.length;
            }
            if (size > 0) {
                return Arrays.copyOfRange(buffer, 0, size);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Restarts the fix timer, clears location and satellite counts, then reports the cleared
     * state: locating, an empty satellite list, view and used counts of 0, a null location and a
     * marker string on the data callback. utcDateTime, speed and noFixCount keep their values.
     */
    private synchronized void resetData() {
        this.satellites.clear();
        this.viewSatelliteCount = 0;
        this.usedSatelliteCount = 0;
        this.startTime = System.currentTimeMillis();
        this.timeToFirstFix = -1;
        this.lastLocation = null;

        if (this.bdStatusListener != null) {
            this.bdStatusListener.onBDSatelliteLocating();
            this.bdStatusListener.onBDSatelliteChanged(this.satellites);
        }

        if (this.bdStatusListener != null) {
            this.bdStatusListener.onBDSatelliteViewChanged(getLastsatelliteVCount());
        }

        if (this.bdStatusListener != null) {
            bdStatusListener.onBDSatelliteUsedChanged(getLastSatelliteUCount());
        }

        if (this.bdLocationListener != null) {

            this.bdLocationListener.onLocationChanged(null);
            this.bdLocationListener.onDataResult("============resetData==============");
        }
    }

    String lastMessage = null;

    /**
     * Called from ReadThread with len valid bytes, decoded with the platform default charset. The
     * test listener always gets both text and bytes, but parsing needs more than one byte and more
     * than 2000 ms since warmStartTime. Satellites go into a new list per batch, so the status
     * listener gets only those seen in this batch, not an accumulated set.
     */
    private synchronized void onRawData(byte[] data, int len) {
        String message = new String(data, 0, len);
        if (testResultRawDataListener != null) {
            this.testResultRawDataListener.ResultALLRawData(message);
            this.testResultRawDataListener.ResultALLRawData(data, len);
        }
        if (len > 1) {
            if (SystemClock.elapsedRealtime() - warmStartTime > 2000L) {
                ArrayList<SatelliteEntity> list = new ArrayList<SatelliteEntity>();
                parseNmeaSentences(message, list);

                if (bdStatusListener != null) {
                    for (int i = 0; i < list.size(); i++) {
                    }
                    bdStatusListener.onBDSatelliteChanged(list);
                }
            }
        }
    }

    /**
     * Drops text before the first $, splits the rest on CRLF, and cuts each first field into a
     * two-letter talker (characters 1-2) and a type (3-5), e.g. $GNGGA gives GN and GGA. A later
     * GGA or RMC location in the batch overwrites an earlier one, so the last wins. Any runtime
     * exception ends the batch with a log line and skips the updates after the loop.
     */
    private void parseNmeaSentences(String message, ArrayList<SatelliteEntity> satelliteList_temp) {
        try {
            if (message != null && !StringUtility.isEmpty(message)) {
                if (bdLocationListener != null) {
                    bdLocationListener.onDataResult(message);
                }

                int gnssix = message.indexOf("$");
                if (gnssix == -1) {
                    return;
                }
                message = message.substring(gnssix);
                String[] nmeaArray = message.split("\r\n");
                BDLocation temp_location = null;
                // -1 means not seen in this batch, which leaves the stored counts untouched when
                // no GSV or BD/GB GGA arrived.
                int temp_viewSatelliteCount = -1;
                int temp_usedSatelliteCount = -1;
                for (int i = 0; i < nmeaArray.length; i++) {
                    //对接收到的NEMA语句进行分析。
                    String nmea = nmeaArray[i];
                    //检查该NMEA语句是否合法。
                    if (nmea.indexOf(",") == -1) {
                        continue;
                    }
                    // Skips a line holding a second $, as when two sentences run together without
                    // CRLF.
                    if (nmea.lastIndexOf("$") > 0) {
                        continue;
                    }
                    String array[] = nmea.split(",");
                    if (array.length < 2) {
                        continue;
                    }
                    if (array[0].length() < 6) {
                        continue;
                    }
                    String type = array[0].substring(1, 3);
                    String constellation = array[0].substring(3, 6);
                    DecimalFormat df = new DecimalFormat("######0.000000");
                    if (constellation.contains("GGA")) {
                        if (array.length < 10) {
                            continue;
                        }
                        if (type.toUpperCase().trim().equals("BD") || type.toUpperCase().trim().equals("GB")) {
                            // Only BD or GB talker GGA sentences set the used count from field 7;
                            // a GN GGA leaves it alone.
                            temp_usedSatelliteCount = (int) toDouble(array[7]);
                        }

                        if (toDouble(array[6]) < 1 || toDouble(array[6]) > 3) {
                            continue;
                        }
                        if (StringUtility.isEmpty(array[2]) || StringUtility.isEmpty(array[4])) {
                            continue;
                        }
                        // Dividing ddmm.mmmm by 100 puts degrees in the integer part and
                        // minutes/100 in the fraction; e.g. 3150.7800 becomes 31.5078, and 0.5078
                        // * 100 / 60 = 0.8463 gives 31.8463 degrees.
                        double latitude = toDouble(array[2]) / 100;
                        double longitude = toDouble(array[4]) / 100;

                        // ddmm.mmmm -> decimal degrees
                        latitude = (int) latitude + (latitude - (int) latitude) * 100.00 / 60.00;
                        longitude = (int) longitude + (longitude - (int) longitude) * 100.00 / 60.00;
                        if (!StringUtility.isEmpty(array[3]) && array[3].toUpperCase().equals("S")) {
                            latitude = -latitude;
                        }

                        if (!StringUtility.isEmpty(array[5]) && array[5].toUpperCase().equals("W")) {
                            longitude = -longitude;
                        }

                        // Field 9 is the altitude; the talker code is stored with the location.
                        temp_location = new BDLocation(latitude, longitude, toDouble(array[9]), type);
                        if (debugEnabled) {
                            Log.i(TAG, "GGA \ufffd\ufffd\u03bb");
                        }
                    } else if (constellation.contains("GLL")) {
                        // GLL sentences are ignored
                    } else if (constellation.contains("ZDA")) {//日期和时间
                        if (array.length < 5) {
                            continue;
                        }
                        Log.e(TAG, " ZDA:" + array[0] + " " + array[1] + " " + array[2] + " " + array[3] + " " + array[4]);
                        // The time field must contain a dot; the seconds fraction is cut off and
                        // joined after day, month and year. Non-lenient parsing rejects values
                        // such as month 13, and a ParseException keeps the previous utcDateTime.
                        int index = array[1].indexOf(".");
                        if (index > 0 && array[1].length() > index) {
                            String dateTime_str = array[2] + array[3] + array[4] + " " + array[1].substring(0, array[1].indexOf("."));
                            // No time zone is set, so the device default zone is used for parsing.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyy HHmmss");
                            simpleDateFormat.setLenient(false);
                            Log.e(TAG, " ZDA:" + dateTime_str);
                            try {
                                Date date = simpleDateFormat.parse(dateTime_str);
                                if (date != null) {
                                    utcDateTime = date;
                                }
                            } catch (ParseException e) {
                            }
                        }
                    } else if (constellation.contains("GSA")) {
                        //$GNGSA,A,3,01,08,03,22,31,07,28,04,16,,,,1.20,0.60,1.04*18
                        if (array.length < 15) {
                            continue;
                        }
                        for (int index = 3; index < 15; index++) {
                            if (isValidSatelliteNum(array[index])) {
                            }
                        }
                    } else if (constellation.contains("GSV")) {
                        //$BDGSV,3,1,10,06,78,284,23,08,58,151,41,07,26,277,35,05,20,055,29*60
                        if (array.length < 4) {
                            continue;
                        }

                        // Field 3 is the total in view for one constellation; the batch keeps the
                        // largest, e.g. 10 from GPGSV and 8 from BDGSV give 10, not 18.
                        if ((int) toDouble(array[3]) > temp_viewSatelliteCount) {
                            temp_viewSatelliteCount = (int) toDouble(array[3]);
                        }
                        // At least one full satellite block (fields 4 to 7) is needed before
                        // satellites are parsed.
                        if (array.length < 8) {
                            continue;
                        }
                        parseSatellites(array, satelliteList_temp);
                    } else if (constellation.contains("RMC")) {
                        if (array.length < 10) {
                            continue;
                        }
                        int index = array[1].indexOf(".");
                        if (index > 0 && array[1].length() > index) {
                            // Field 9 is ddmmyy and field 1 the time; this parser stays lenient,
                            // unlike the ZDA one, so a day of 32 rolls into the next month instead
                            // of failing.
                            String dateTime_str = array[9] + " " + array[1].substring(0, array[1].indexOf("."));
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyy HHmmss");
                            try {
                                Date date = simpleDateFormat.parse(dateTime_str);
                                if (date != null) {
                                    utcDateTime = date;
                                }
                            } catch (ParseException e) {
                            }
                        }
                        // Only status A yields a location, built without an altitude argument,
                        // using the same degree conversion as GGA.
                        if (array[2].equals("A")) {
                            double latitude = toDouble(array[3]) / 100;
                            double longitude = toDouble(array[5]) / 100;
                            latitude = (int) latitude + (latitude - (int) latitude) * 100.00 / 60.00;
                            longitude = (int) longitude + (longitude - (int) longitude) * 100.00 / 60.00;
                            if (!StringUtility.isEmpty(array[4]) && array[4].toUpperCase().equals("S")) {
                                latitude = -latitude;
                            }

                            if (!StringUtility.isEmpty(array[6]) && array[6].toUpperCase().equals("W")) {
                                longitude = -longitude;
                            }
                            temp_location = new BDLocation(latitude, longitude, type);
                            if (debugEnabled) {
                                Log.i(TAG, "RMC \ufffd\ufffd\u03bb");
                            }


                            String temp_speed = array[7];
                            if (!StringUtility.isEmpty(temp_speed)) {
                                // A non-numeric speed throws here and ends the whole batch through
                                // the outer catch; e.g. 10 knots becomes 18.52, reported only when
                                // it differs from the stored speed.
                                double temp_s = Double.parseDouble(temp_speed);
                                // knots -> km/h
                                double gpsSpeed = (temp_s * 1.852);
                                if (gpsSpeed != speed) {
                                    speed = gpsSpeed;
                                    if (bdStatusListener != null) {
                                        bdStatusListener.onSpeed(gpsSpeed);
                                    }
                                }
                            }
                        }
                    }
                }

                // Before the first fix every location-less batch reports locating; after it,
                // locating is reported once per 51 such batches, counted only while a status
                // listener is set.
                if (temp_location == null) {
                    if (this.bdStatusListener != null) {
                        if (this.timeToFirstFix == -1) {
                            this.bdStatusListener.onBDSatelliteLocating();
                        } else if (++this.noFixCount > 50) {
                            this.bdStatusListener.onBDSatelliteLocating();
                            this.noFixCount = 0;
                        }
                    }
                } else {
                    // The first location since a reset records timeToFirstFix (e.g. 42000 for a
                    // fix 42 s after startTime) and is reported; later ones are reported only when
                    // BDLocation.equals says they differ from the stored one.
                    if (this.lastLocation == null) {
                        if (this.timeToFirstFix == -1) {
                            this.timeToFirstFix = (int) (System.currentTimeMillis() - this.startTime);
                        }
                        this.lastLocation = temp_location;
                        if (this.bdLocationListener != null) {
                            this.bdLocationListener.onLocationChanged(this.lastLocation);
                        }

                        if (this.bdStatusListener != null) {
                            this.bdStatusListener.onBDSatelliteFIX(getLastSatelliteUCount());
                        }
                    } else if (this.lastLocation != null && !this.lastLocation.equals(temp_location)) {
                        this.lastLocation = temp_location;
                        if (this.bdLocationListener != null) {
                            this.bdLocationListener.onLocationChanged(this.lastLocation);
                        }
                        if (this.bdStatusListener != null) {
                            this.bdStatusListener.onBDSatelliteFIX(getLastSatelliteUCount());
                        }
                    }
                }

                if (temp_location != null) {
                    noFixCount = 0;
                }
                // Each count is stored and reported only when this batch saw a value and it
                // differs from the stored one; with no status listener, counts are not stored at
                // all.
                if (this.bdStatusListener != null && (temp_viewSatelliteCount != getLastsatelliteVCount() && temp_viewSatelliteCount != -1)) {
                    this.viewSatelliteCount = temp_viewSatelliteCount;
                    this.bdStatusListener.onBDSatelliteViewChanged(getLastsatelliteVCount());
                }

                if (this.bdStatusListener != null && (temp_usedSatelliteCount != getLastSatelliteUCount() && temp_usedSatelliteCount != -1)) {
                    this.usedSatelliteCount = temp_usedSatelliteCount;
                    this.bdStatusListener.onBDSatelliteUsedChanged(getLastSatelliteUCount());
                }

            }
        } catch (Exception e) {
            Log.e(TAG, "parseNMEAMsg ex=" + e.toString());
        }
    }

    /**
     * GSV carries satellites in four-field blocks (number, elevation, azimuth, signal) from field
     * 4 on; block i starts at i*4 and its signal at i*4+3 with any *checksum cut off. In the
     * sample above, block 1 gives 06 with signal 23 and block 4 gives 05 with 29. Blocks with a
     * missing or zero number or signal are skipped, and a number already listed has its signal and
     * time updated instead of being added again.
     */
    private synchronized void parseSatellites(String[] lineArray, ArrayList<SatelliteEntity> satelliteList_temp) {

        for (int i = 1; i < lineArray.length / 4; i++) {
            int hexI = i * 4 + 3;
            if (hexI > lineArray.length - 1) {
                break;
            }
            String num_str = lineArray[i * 4];
            String s_str = lineArray[i * 4 + 3].split("\\*")[0];
            if (isValidSatelliteNum(num_str) && isValidSatelliteNum(s_str)) {

                int index = findSatelliteIndex(satelliteList_temp, num_str);
                if (index > -1) {
                    satelliteList_temp.get(index).setSignal(s_str);
                    satelliteList_temp.get(index).setLastTime(SystemClock.elapsedRealtime());
                } else {
                    satelliteList_temp.add(new SatelliteEntity(num_str, s_str, SystemClock.elapsedRealtime()));
                }
            }
        }
    }

    /**
     * Exact string match, so 06 and 6 count as different satellites.
     */
    private int findSatelliteIndex(ArrayList<SatelliteEntity> data, String num) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getNumber().equals(num)) {
                return i;
            }
        }
        return -1;
    }

    private BDLocation parseLocation(String data) {
        return null;
    }

    /**
     * Returns 0 for empty text, text failing StringUtility.isNum, or a lone minus sign, so callers
     * treat a missing field like zero.
     */
    private double toDouble(String str) {
        if (StringUtility.isEmpty(str)) {
            return 0;
        }
        if (!StringUtility.isNum(str) || str.trim().equals("-")) {
            return 0;
        }
        return Double.parseDouble(str.trim());
    }

    /**
     * Each pass zeroes the buffer, drains receiveEx with the same 16 KiB limit as readRawBytes,
     * passes any bytes to onRawData, then sleeps sleepIntervalMs. Every exception, including the
     * interrupt from close(), is swallowed and the loop re-checks stopped.
     */
    private class ReadThread extends Thread {
        volatile boolean stopped = false;
        private long sleepIntervalMs = 500L;


        /**
         * Runs on the thread calling open(), restarting the fix timer and reporting locating
         * before the reader starts.
         */
        private ReadThread() {
            startTime = System.currentTimeMillis();
            Log.d(TAG, "start ReadThread");
            if (bdStatusListener != null) {
                bdStatusListener.onBDSatelliteLocating();
            }
        }

        public void run() {
            byte[] data = new byte[20*1024];
            while (!stopped) {
                int size = 0;
                try {
                    byte[] temp;
                    Arrays.fill(data, (byte) 0);
                    while ((temp = serialPort.receiveEx()) != null && temp.length != 0 && size <= 16*1024){
                        System.arraycopy(temp, 0, data, size, temp.length);
                        size += temp.length;
                    }
                    if (size > 0) {
                        onRawData(data, size);
                    }

                    Thread.sleep(this.sleepIntervalMs);
                } catch (Exception ignored) {
                }
            }
            if (debugEnabled) Log.i(TAG, "BD ReadThread run end");
        }

        public void setSleepInterval(int sleepIntervalMs) {
            this.sleepIntervalMs = sleepIntervalMs;
        }
    }

    /**
     * Like the two methods below, a null argument is ignored, so a listener cannot be cleared this
     * way; each call replaces the previous one in its single slot.
     */
    public void addBDLocationListener(BDNavigation.BDLocationListener bdLocationListener) {
        if (bdLocationListener == null) {
            return;
        }
        this.bdLocationListener = bdLocationListener;
    }

    public void addBDStatusListener(BDNavigation.BDStatusListener bdStatusListener) {
        if (bdStatusListener != null) {
            this.bdStatusListener = bdStatusListener;
        }
    }

    public void addTestBDRawDataListener(BDNavigation.TestResultRawData TestResultRawDataListener) {
        if (TestResultRawDataListener != null) {
            this.testResultRawDataListener = TestResultRawDataListener;
        }
    }

    /**
     * Null before the first fix and after each reset.
     */
    public BDLocation getLastLocation() {

        return this.lastLocation;
    }

    public int getLastsatelliteVCount() {
        return this.viewSatelliteCount;
    }

    /**
     * -1 until the first fix since the last reset.
     */
    public int getTimeToFirstFix() {
        return this.timeToFirstFix;
    }

    public int getLastSatelliteUCount() {
        return this.usedSatelliteCount;
    }

    /**
     * Null until a ZDA or RMC time parses; resetData does not clear it.
     */
    public Date getLastUTCDateTime() {
        return this.utcDateTime;
    }
}
