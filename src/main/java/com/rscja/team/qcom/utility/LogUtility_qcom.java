/*
 * Routes each debug, info, error and verbose message to logcat when debug is on, and appends it to
 * a text file when file logging is on; both switches start off and are independent. The file
 * defaults to DeviceAPI_Log.txt at the external storage root and can be moved with the
 * three-argument setWriteLog.
 */
package com.rscja.team.qcom.utility;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.rscja.utility.FileUtility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtility_qcom
{
	private static boolean debug = false;
	private static boolean isWriteLog = false;
	private static String logPrefix = "DeviceAPI_";
	static File pathFile = new File(Environment.getExternalStorageDirectory()
			+ File.separator + logPrefix + "Log.txt");

    /**
     * A new formatter is made on each call because SimpleDateFormat is not safe to share across
     * threads.
     */
    private static String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(new Date());
    }
    

	private static String getTAG(String tag) {
	    String TAG = null;
	    if (tag != null && tag.length() > 0)
			TAG = logPrefix + tag;
		else
			TAG = logPrefix;
			
		int length = TAG.length();
		// Logcat tags are cut to 23 characters, so with the 10-character prefix only the first 13
		// characters of a 20-character tag remain.
		if(23 < length)
			TAG = TAG.substring(0, 23);
		
		return TAG;
	}
	
	/**
	 * The class-level lock serializes appends from different threads. Each entry is the timestamp,
	 * three spaces, the raw tag without the prefix, ==> and the message.
	 */
	private static synchronized void writeLog(String TAG, String strLog) {
	    String dt = getDateTime();
	    String resLog = dt + "   " + TAG + "==>" + strLog + "\n";
		FileUtility.WriteFile(pathFile, resLog.getBytes(), true);
	}

	public static void myLogDebug(String TAG, String strLog) {
		if(debug)
			Log.d(getTAG(TAG), TAG + "==>" + strLog);
		if(isWriteLog) {
		    writeLog(TAG, strLog);
		}
	}
	
	public static void myLogInfo(String TAG, String strLog) {
		if(debug)
			Log.i(getTAG(TAG), TAG + "==>" + strLog);
		if(isWriteLog) {
		    writeLog(TAG, strLog);
		}
	}
	
	public static void myLogErr(String TAG, String strLog) {
		if(debug)
			Log.e(getTAG(TAG), TAG + "==>" + strLog);
		if(isWriteLog) {
		    writeLog(TAG, strLog);
		}
	}
	
	public static void myLogV(String TAG, String strLog) {
		if(debug)
			Log.v(getTAG(TAG), TAG + "==>" + strLog);
		if(isWriteLog) {
		    writeLog(TAG, strLog);
		}
	}
	
	public static void setWriteLog(boolean b, String path, String fileName) {
		LogUtility_qcom.isWriteLog = b;
		// The flag is set even when the path is ignored. The target file changes only when both
		// strings are non-empty and the directory exists or could be created.
		if(!TextUtils.isEmpty(path) && !TextUtils.isEmpty(fileName)) {
		    File file = new File(path);
		    if(!file.exists()) {
		        file.mkdirs();
		    }
		    if(file.exists()) {
		        pathFile = new File(file + File.separator + fileName);
		    }
		}
	}
	
	public static boolean isDebug() {
		return debug;
	}
	
	public static void setDebug(boolean b) {
		LogUtility_qcom.debug = b;
	}
	
	public static void setWriteLog(boolean b) {
		LogUtility_qcom.isWriteLog = b;
	}
}
