/*
 * Forwards barcode-scanner settings and scan commands from the IBarcodeUtility API to one IScanner
 * obtained from ScannerUtility. Every method is synchronized on the singleton, so calls from
 * different threads reach the scanner one at a time. Each method first checks its Context, and for
 * module-specific calls the ModuleType, and then passes its arguments through unchanged.
 * ModuleType values are reduced to their integer form before crossing into the scanner. No method
 * returns a status, so a skipped or failed call is invisible to the caller.
 */
package com.rscja.team.qcom.scanner;

import android.content.Context;

import com.rscja.barcode.BarcodeUtility;
import com.rscja.deviceapi.interfaces.IBarcodeUtility;
import com.rscja.scanner.IScanner;
import com.rscja.scanner.utility.ScannerUtility;

public class BarcodeUtilityImpl implements IBarcodeUtility {
	/**
	 * Fetched once when the class loads and shared by every method. Any failure in that lookup
	 * surfaces at class initialisation, not at the first call.
	 */
	private static IScanner scanner = ScannerUtility.getScannerInerface();
	private BarcodeUtilityImpl() {}

	@Override
	public synchronized void close(Context context, BarcodeUtility.ModuleType type) {
		// A null context or type makes the call a silent no-op. The same guard pattern repeats in
		// every method below.
		if(context == null || type == null){
			return;
		}
		// The enum is converted with getValue(), so the scanner only ever sees the integer module
		// code.
		scanner.disableFunction(context, type.getValue());
	}

	@Override
	public synchronized void enableContinuousScan(Context context, boolean enable) {
		if(context == null){
			return;
		}
		scanner.setContinuousScan(context, enable);
	}

	@Override
	public synchronized void setContinuousScanIntervalTime(Context context, int time) {
		if(context == null){
			return;
		}
		scanner.setContinuousScanIntervalTime(context, time);
	}

	@Override
	public synchronized void setContinuousScanTimeOut(Context context, int timeout) {
		if(context == null){
			return;
		}
		scanner.setContinuousScanTimeOut(context, timeout);
	}

	@Override
	public synchronized void filterCharacter(Context context, String chars) {
		if(context == null){
			return;
		}
		scanner.filterCharacter(context, chars);
	}

	@Override
	public synchronized void interceptTrimLeft(Context context, int len) {
		if(context == null){
			return;
		}
		scanner.interceptTrimLeft(context, len);
	}

	@Override
	public synchronized void interceptTrimRight(Context context, int len) {
		if(context == null){
			return;
		}
		scanner.interceptTrimRight(context, len);
	}

	@Override
	public synchronized void enableVibrate(Context context, boolean state) {
		if(context == null){
			return;
		}
		scanner.enableVibrate(context, state);
	}

	@Override
	public synchronized void enablePlayFailureSound(Context context, boolean enable) {
		if(context == null){
			return;
		}
		scanner.enablePlayFailureSound(context, enable);
	}

	@Override
	public synchronized void enablePlaySuccessSound(Context context, boolean enable) {
		if(context == null){
			return;
		}
		scanner.enablePlaySuccessSound(context, enable);
	}

	@Override
	public synchronized void setScanFailureBroadcast(Context context, boolean enable) {
		if(context == null){
			return;
		}
		scanner.setScanFailureBroadcast(context, enable);
	}

	@Override
	public synchronized void setScanOutTime(Context context, int time) {
		if(context == null){
			return;
		}
		scanner.setScanOutTime(context, time);
	}

	@Override
	public synchronized void setOutputMode(Context context, int mode) {
		if(context == null){
			return;
		}
		scanner.setOutputMode(context, mode);
	}

	@Override
	public synchronized void setPrefix(Context context, String preffix) {
		if(context == null){
			return;
		}
		scanner.setPrefix(context, preffix);
	}

	@Override
	public synchronized void setSuffix(Context context, String preffix) {
		if(context == null){
			return;
		}
		scanner.setSuffix(context, preffix);
	}

	@Override
	public synchronized void open(Context context, BarcodeUtility.ModuleType type) {
		if(context == null || type == null){
			return;
		}
		scanner.enableFunction(context, type.getValue());
	}

	@Override
	public synchronized void startScan(Context context, BarcodeUtility.ModuleType type) {
		if(context == null || type == null){
			return;
		}
		scanner.startScan(context, type.getValue());
	}

	@Override
	public synchronized void stopScan(Context context, BarcodeUtility.ModuleType type) {
		if(context == null || type == null){
			return;
		}
		scanner.stopScan(context, type.getValue());
	}

	/**
	 * Stays null until the first getInstance call creates the object.
	 */
	private static BarcodeUtilityImpl instance = null;

	/**
	 * The method is already synchronized on the class, so the inner checks run under that same
	 * lock. The object is built only once.
	 */
	public static synchronized BarcodeUtilityImpl getInstance() {
		if( instance == null ){

			synchronized ( BarcodeUtilityImpl.class ) {

				if( instance == null ){

					instance = new BarcodeUtilityImpl();
				}
			}
		}
		return instance;
	}

	@Override
	public synchronized void closeKeyboardHelper(Context context) {
		if(context == null){
			return;
		}
		scanner.close(context);
	}

	@Override
	public synchronized void openKeyboardHelper(Context context) {
		if(context == null){
			return;
		}
		scanner.open(context);
	}

	@Override
	public synchronized void setScanResultBroadcast(Context context, String action, String data) {
		if(context == null ){
			return;
		}
		scanner.setScanResultBroadcast(context, action, data);
	}

	@Override
	public synchronized void setParam_zebra(Context context, int serial, int param) {
		if(context == null ){
			return;
		}
		scanner.setParam_zebra(context, serial, param);
	}

	@Override
	public synchronized void enableEnter(Context context, boolean isEnable) {
		if(context == null){
			return;
		}
		scanner.enableEnter(context, isEnable);
	}

	@Override
	public synchronized void setReleaseScan(Context context, boolean enable) {
		if(context == null ){
			return;
		}
		scanner.setReleaseScan(context, enable);
	}

	@Override
	public synchronized void setBarcodeEncodingFormat(Context context, int format) {
		if(context == null ){
			return;
		}
		scanner.setBarcodeEncodingFormat(context, format);
	}

	@Override
	public synchronized void enableTAB(Context context, boolean isEnable) {
		if(context == null){
			return;
		}
		scanner.enableTAB(context, isEnable);
	}
}
