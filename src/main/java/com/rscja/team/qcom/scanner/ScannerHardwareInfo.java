/*
 * Identifies the 2D scan engine name and manufacturer string by reading the first line of kernel
 * and sysfs text files, and caches both in fields. Detection is lazy: getEngineName or
 * getManufactor call detectScanner while their field is empty. detectScanner picks a probe by
 * platform and Android SDK level, then maps substrings of what it reads onto fixed name pairs
 * through the private setters. engineExtrasInfo is filled only as a side effect of model-number
 * matching. Until another getter has triggered detection, and on every other detection path,
 * getEngineExtrasInfo returns "".
 */
package com.rscja.team.qcom.scanner;

import android.os.Build;
import android.util.Log;

import com.rscja.CWDeviceInfo;
import com.rscja.barcode.Barcode2DSHardwareInfo;
import com.rscja.barcode.IBarcode2DSHardwareInfo;
import com.rscja.team.qcom.DeviceConfiguration_qcom;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class ScannerHardwareInfo implements IBarcode2DSHardwareInfo {
	// Log
	private String logTag = "DeviceAPI_2DSHardwareInfo";


	/**
	 * An empty string means detection has not run yet; both getters test for it.
	 */
	private String engineName = "";
	private String manufactor = "";
	/**
	 * Holds the DP, SR or MR suffix of a matched model number; it stays empty otherwise.
	 */
	private String engineExtrasInfo = "";

	/**
	 * 扫描头ID文件
	 */
	private String scannerIdFilePath = "/storage/sdcard0/.2DScannerId";

	/**
	 * 检测扫描头类型,并设置
	 */
	private void detectScanner() {
		//MTK平台检测
		if ("mtk".equals(CWDeviceInfo.getDeviceInfo().getPlatform())) { // ==== MTK 平台 ====
			// On MTK, the first line of the camera info proc file decides the result. A missing
			// file (null) or an empty line falls back to the default pair.
			String str = readMtkScanType();
			logDebug(logTag, "ReadMTkScanManufactor130 scantype str=" + str);
			if (str == null || str.isEmpty()) {
				setEngineName("SE4710");
				setManufactor("Zebra");
				return;
			}

			//MTK平台
			if (str.contains("se47xx")) {
				setEngineName("SE4710");
				setManufactor("Zebra");
				return;
			} else if (str.contains("hsm_mipi")) {
				setEngineName("N5703");
				setManufactor("HONYWELL");
				return;
			} else {
				// Only this MTK branch falls through to the closing debug logs; the other MTK
				// outcomes return before them.
				setEngineName(Barcode2DSHardwareInfo.UNKNOWN);
				setManufactor(Barcode2DSHardwareInfo.UNKNOWN);
			}
		} else if (isCustomPlatform()) { //高通定制
			readAndroid70ScanType();
		} else if (isAndroid9() || isAndroid10() || isAndroid11()) { //高通 Android9及以上
			// The model-number file is tried first. The subdev name is probed only when that file
			// is absent or its content is not recognised.
			if (!matchHardwareManufactor()) {
				String str = readAndroid90ScanType();
				logDebug(logTag, "android90 scantype str=" + str);
				// Null means the subdev probe found no usable file. A non-null line that matches
				// no marker reaches the final else and gets the same default pair.
				if (str == null) {
					setEngineName("SE4710");
					setManufactor("Zebra");
					return;
				}
				if (str.contains("hsm_imager")) //霍尼韦尔扫描引擎
				{

					// Under the same manufacturer, the substring picks one of three engine names:
					// 6-0018, 6-0048, or anything else.
					if (str.contains("6-0018"))
					{
						setEngineName("N6603");
					} else if (str.contains("6-0048")) {
						setEngineName("HONYWELL_3601");
					} else {
						setEngineName("HONYWELL_3603");
					}
					setManufactor("HONYWELL");
				} else if (str.contains("qcom,se")) //zebra扫描引擎
				{
					setEngineName("SE4710");
					setManufactor("Zebra");
				} else if (str.contains("6-00c0"))
				{
					setEngineName("IA_400S");
					setManufactor("COASIA");
				} else {
					setEngineName("SE4710");
					setManufactor("Zebra");
				}
			}
		} else { //高通 Android9以下
			// Devices whose model string contains 8909 read a numeric id file instead of camera
			// info.
			if (DeviceConfiguration_qcom.getModel().contains("8909")) {
				int scannerId = readScannerId();
				// Negative results from readScannerId (-3 for a missing file, -2 for a read or
				// parse failure) land in the unknown branch.
				if (scannerId == 0 || scannerId == 1) {
					setEngineName("SE4750");
					setManufactor("Zebra");
				} else if (scannerId > 1) {
					setEngineName("SE4750");
					setManufactor("Zebra");
				} else {
					setEngineName(Barcode2DSHardwareInfo.UNKNOWN);
					setManufactor(Barcode2DSHardwareInfo.UNKNOWN);
				}

			} else {
				// readCameraInfo never returns null, so the contains chain needs no null check.
				// Order matters: a line holding both 6603 and 4710 resolves to the first test.
				String result = readCameraInfo();
				logDebug(logTag, "-----HardwareType result=" + result);
				if (result
						.contains("6603"))
				{
					setEngineName("N6603");
					setManufactor("HONYWELL");
				} else if (result.contains("3601")) {
					setEngineName("HONYWELL_3601");
					setManufactor("HONYWELL");
				} else if (result.contains("4710"))
				{
					setEngineName("SE4710");
					setManufactor("Zebra");
				} else if (result.contains("4750")) {
					setEngineName("SE4750");
					setManufactor("Zebra");
				} else if (result.contains("2100")) {
					setEngineName("SE2100");
					setManufactor("Zebra");
				} else if (result.contains("FrontCamera:ialengmipiraw")) {
					setEngineName("IA_400S");
					setManufactor("COASIA");
				} else {
					setEngineName(Barcode2DSHardwareInfo.UNKNOWN);
					setManufactor(Barcode2DSHardwareInfo.UNKNOWN);
				}
			}
		}
		logDebug(logTag, "-----HardwareType 扫描头类型=" + engineName);
		logDebug(logTag, "-----HardwareType 扫描头厂家=" + manufactor);
	}

	private String readAndroid70ScanType() {
		logDebug(logTag, "ReadQualcommScanType70");
		String fileName = "/sys/class/video4linux/v4l-subdev19/name";
		String str = readFileLine(fileName);
		if (str == null || str.isEmpty()) {
			String fileName2 = "/sys/class/video4linux/v4l-subdev18/name";
			str = readFileLine(fileName2);
		}
		logDebug(logTag, "android70 scantype str=" + str);
		if (str == null || str.isEmpty()) {
			setEngineName("SE4710");
			setManufactor("Zebra");
			return null;
		}
		if (str.contains("hsm_imager"))
		{
			if (str.contains("6-0018")) {
				setEngineName("N6603");
			} else if (str.contains("6-0048")) {
				setEngineName("HONYWELL_3601");
			} else {
				setEngineName("HONYWELL_3603");
			}
			setManufactor("HONYWELL");
		} else if (str.contains("qcom,enginectrl"))
		{
			setEngineName("IA_400S");
			setManufactor("COASIA");
		} else if (str.contains("qcom,se")) {
			setEngineName("SE4710");
			if (str.contains("2100")) {
				setEngineName("SE2100");
			}
			setManufactor("Zebra");
		} else {
			setEngineName("SE4710");
			setManufactor("Zebra");
		}
		return str;
	}

	/**
	 * Falls back to subdev17 when subdev18 is missing or its first line is null or empty. The
	 * second read is returned as is, null included.
	 */
	private String readAndroid90ScanType() {
		logDebug(logTag, "ReadQualcommScanType90");
		String fileName = "/sys/class/video4linux/v4l-subdev18/name";
		String str = readFileLine(fileName);
		if (str == null || str.isEmpty()) {
			fileName = "/sys/class/video4linux/v4l-subdev17/name";
			str = readFileLine(fileName);
		}
		return str;
	}

	/**
	 * 通过硬件厂家确定配置对应的引擎
	 */
	private boolean matchHardwareManufactor() {
		// Returns true only when the model number fits a known group and both names have been set.
		// Returning false leaves the fields untouched, so the caller can try the subdev probe.
		String modelNumber = readModelNumber();
		logDebug(logTag, "getHardwareManufactor str=" + modelNumber);
		if (modelNumber == null) {
			return false;
		}
		// This group needs an exact match. The next group uses contains, so model strings with
		// extra text around the marker still match.
		if (modelNumber.equals("N6703") || modelNumber.equals("N6603")
				|| modelNumber.equals("N5703") || modelNumber.equals("EX30")
				|| modelNumber.equals("N6803") || modelNumber.equals("N6803FR")
				|| modelNumber.equals("N6803MR")) {
			if (modelNumber.equals("N6703")) { // 6703
				setEngineName("N6703");// 6703
			} else if (modelNumber.equals("N6603")) // 6603
			{
				setEngineName("N6603");// 6603
			} else if (modelNumber.equals("N5703")) { // 5703
				setEngineName("N5703");// 5703
			} else if (modelNumber.equals("EX30")) {
				setEngineName("EX30"); // EX30
			} else if (modelNumber.equals("N6803")) {
				setEngineName("N6803"); // N6803
			} else if (modelNumber.equals("N6803FR")) {
				setEngineName("N6803FR"); // N6803FR
			} else if (modelNumber.equals("N6803MR")) {
				setEngineName("N6803MR"); // N6803MR
			}
			setManufactor("HONYWELL");
		} else if (modelNumber.contains("SE4710")
				|| modelNumber.contains("SE4750")
				|| modelNumber.contains("SE4850")
				|| modelNumber.contains("SE4720")
				|| modelNumber.contains("SE2100")
				|| modelNumber.contains("SE4770")
				|| modelNumber.contains("SE5500")
				|| modelNumber.contains("SE4100")) {
			// Markers are tested in order, so a string with two markers takes the first. The
			// suffix check then records, for example, "SR" for a model ending in SR; a string with
			// no listed suffix leaves engineExtrasInfo unchanged.
			if (modelNumber.contains("SE4710")) {
				setEngineName("SE4710");
			} else if (modelNumber.contains("SE4750")) {
				setEngineName("SE4750");
			} else if (modelNumber.contains("SE4850")) {
				setEngineName("SE4850");
			} else if (modelNumber.contains("SE4720")) {
				setEngineName("SE4720");
			} else if (modelNumber.contains("SE2100")) {
				setEngineName("SE2100");
			} else if (modelNumber.contains("SE4770")) {
				setEngineName("SE4770");
			} else if (modelNumber.contains("SE5500")) {
				setEngineName("SE5500");
			} else if (modelNumber.contains("SE4100")) {
				setEngineName("SE4100");
			}
			if (modelNumber.endsWith("DP")) {
				engineExtrasInfo = "DP";
			} else if (modelNumber.endsWith("SR")) {
				engineExtrasInfo = "SR";
			} else if (modelNumber.endsWith("MR")) {
				engineExtrasInfo = "MR";
			}
			setManufactor("Zebra");
		} else if (modelNumber.equals("ds7000p")) {
			setEngineName("ds7000p");
			setManufactor("IDATA");
		} else if (modelNumber.equals("ia100s")
				|| "ia417s".equals(modelNumber)) {
			if ("ia417s".equals(modelNumber)) {
				setEngineName("ia417s");
			} else {
				setEngineName("ia100s");
			}
			setManufactor("COASIA");
		} else if (modelNumber.equals("e3200")) {
			setEngineName("e3200");
			setManufactor("MOBYDATA");
		} else if (modelNumber.equals("cm60_newland") || modelNumber.equals("cm47_newland") || modelNumber.equals("cm30_newland")) {
			setEngineName(modelNumber);
			setManufactor("NEWLAND");
		} else if (modelNumber.equalsIgnoreCase("cw9281")) {
			setEngineName(modelNumber);
			setManufactor("CW");
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 判断是否是Android 11.0及以上系统
	 */
	private boolean isAndroid11() {
		// SDK 30 and above, so later releases also take the Android 9+ branch.
		return Build.VERSION.SDK_INT >= 30;
	}

	/**
	 * 判断是否是Android 10.0系统
	 */
	private boolean isAndroid10() {
		return Build.VERSION.SDK_INT == 29;
	}

	private boolean isAndroid9() {
		return Build.VERSION.SDK_INT == 28;
	}

	/**
	 * 是否定制化主板
	 */
	private boolean isCustomPlatform() {
		return false;
	}

	/**
	 * 获取扫描头类型，即引擎名称
	 */
	@Override
	public String getEngineName() {
		// While the name is null or empty, each call reruns detection and rereads the files.
		if (engineName == null || engineName.equals("")) {
			detectScanner();
		}
		return engineName;
	}

	/**
	 * 获取扫描头厂家
	 */
	@Override
	public String getManufactor() {
		// Unlike getEngineName, this checks only for the empty string. detectScanner sets both
		// fields together, so either getter fills both.
		if (manufactor.equals("")) {
			detectScanner();
		}

		return manufactor;
	}

	/**
	 * 扫描引擎
	 */
	private String readMtkScanType() {
		logDebug(logTag, "ReadMTkScanManufactor130");
		return readFileLine("/proc/wtk_cameraInfo");
	}

	private String readModelNumber() {
		logDebug(logTag, "ReadQualcommScanType90");
		return readFileLine("/sys/class/misc/sdl_control/model_number");
	}

	/**
	 * 读取内核摄像头信息，获取引擎信息
	 */
	private String readCameraInfo() {
		// Starts as "", so a missing file, an empty file or a read error all yield an empty string
		// rather than null.
		String data = "";
		if (new File("/proc/wtk_cameraInfo").exists()) {
			FileInputStream ins = null;
			InputStreamReader inputreader = null;
			BufferedReader buffreader = null;
			String line;
			try {
				ins = new FileInputStream("/proc/wtk_cameraInfo");
				inputreader = new InputStreamReader(ins);
				buffreader = new BufferedReader(inputreader, 4096);
				// 只读取第一行
				line = buffreader.readLine();
				logDebug(logTag, "/proc/wtk_cameraInfo:" + line);
				if (line != null) {
					data = line;
				}

			} catch (Exception e) {
			} finally {
				try {
					if (ins != null) {
						ins.close();
						ins = null;
					}
					if (inputreader != null) {
						inputreader.close();
						inputreader = null;
					}
					if (buffreader != null) {
						buffreader.close();
						buffreader = null;
					}
				} catch (Exception e2) {
				}
			}
		}
		return data;
	}

	//扫描头ID文件
	private int readScannerId() {
		File file = new File(scannerIdFilePath);
		// -3 marks a missing file and -2 marks a read or parse failure, so both differ from ids of
		// 0 and above.
		int result = -3;
		if (!file.exists())
			return result;

		FileInputStream fs = null;
		InputStreamReader is = null;
		BufferedReader in = null;
		try {
			fs = new FileInputStream(file);
			is = new InputStreamReader(fs);
			in = new BufferedReader(is);
			// Only the first line is parsed. An empty file gives null, and Integer.parseInt(null)
			// throws NumberFormatException, giving -2.
			int idStr = Integer.parseInt(in.readLine());
			result = idStr;
		} catch (Exception e) {
			e.printStackTrace();
			result = -2;
		} finally {
			try {
				fs.close();
				is.close();
				in.close();
			} catch (Exception e2) {
			}
		}
		return result;
	}

	/**
	 * 获取文件第一行内容
	 */
	private String readFileLine(String fileName) {
		File file = new File(fileName);
		// A missing path gives null. An existing file gives its first line, null if the file is
		// empty, or "" if reading throws before the assignment.
		if (!file.exists()) {
			logDebug(logTag, "ReadQualcommScanType ==> 找不到路径:" + fileName);
			return null;
		}
		String data = "";
		FileInputStream ins = null;
		InputStreamReader inputreader = null;
		BufferedReader buffreader = null;
		try {
			ins = new FileInputStream(file);
			inputreader = new InputStreamReader(ins);
			buffreader = new BufferedReader(inputreader);
			// 只读取第一行
			data = buffreader.readLine();
			logDebug(logTag, "ReadFile " + fileName + "==> data=" + data);
		} catch (Exception e) {
			logDebug(logTag, "ReadFile " + fileName + "==>ex=" + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (ins != null) {
					ins.close();
					ins = null;
				}
				if (inputreader != null) {
					inputreader.close();
					inputreader = null;
				}
				if (buffreader != null) {
					buffreader.close();
					buffreader = null;
				}
			} catch (Exception e2) {
			}
		}
		return data;
	}

	/**
	 * All diagnostics in this class go through Log.d under the tag passed in, which is always
	 * logTag here.
	 */
	private static void logDebug(String tag, String msg) {
		Log.d(tag, msg);
	}

	private void setEngineName(String engineName) {
		this.engineName = engineName;
	}

	private void setManufactor(String manufactor) {
		this.manufactor = manufactor;
	}

	@Override
	public String getEngineExtrasInfo() {
		return engineExtrasInfo;
	}
}
