/*
 * Drives a 2D barcode module through BarcodeUtility and turns the scanner service's broadcasts
 * into callbacks. open() resets defaults, points scan results at a private broadcast action, opens
 * the module and then registers three receivers. close() removes the receivers before closing the
 * module. Decoded results go from ResultDataReceiver to the DecodeCallback, and image bytes go
 * from ImageReceiver to the IBarcodeImageCallback. getParameter blocks on parameterLock until
 * ParameterResponseReceiver stores the reply. One shared instance holds the context and callbacks
 * for the whole process.
 */
package com.rscja.team.qcom.barcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.rscja.barcode.BarcodeDecoder;
import com.rscja.barcode.BarcodeUtility;
import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.team.qcom.service.barcode.BarcodeImageService;
import com.rscja.team.qcom.utility.LogUtility_qcom;

/**
 * The context is kept from open() until close(). The other methods pass that field straight to
 * BarcodeUtility, so they rely on open() having stored it first.
 */
public class KeyboardEmulatorBarcodeDecoder extends BarcodeDecoder {
	
	static String logTag = "KeyboardEmulator2DDecoder";
	private static boolean enabled = true;  
    /**
     * When true, open() keeps the current release-scan, sound, vibration, enter, encoding-format
     * and continuous-scan settings instead of resetting them.
     */
    public static boolean skipInit = false;
	  
	private BarcodeUtility barcodeUtility;
	private Context context = null;
	private HandlerThread receiverThread = null;
	private Handler receiverHandler = null;
	private BroadcastReceiver resultReceiver = null;
	private ImageReceiver imageReceiver = null;
	private ParameterResponseReceiver parameterReceiver = null;
	private DecodeCallback decodeCallback = null;
	private IBarcodeImageCallback imageCallback;
	/**
	 * getParameter waits on this monitor and ParameterResponseReceiver notifies it.
	 * zebraParamValue carries the reply between the two threads, and -1 means no reply.
	 */
	private Object parameterLock = new Object();
	private int zebraParamValue = -1;
	/**
	 * open() tells the scanner service to send results under this action, and ResultDataReceiver
	 * listens only for it. DATA_EXTRA is both the extra name configured there and the key read
	 * from old-layout intents.
	 */
	private static final String SCAN_RESULT_ACTION = "com.scanner.broadcast";
	public static final String PARAMETER_RESPONSE_ACTION = "com.rscja.scanner.barcode.ZEBRA_PARAMETER_RESPONSE";
	public static final String GET_LAST_DEC_IMAGE_ACTION = "com.rscja.scanner.action.GET_LAST_DEC_IMAGE";
	public static final String IMAGE_DATA_EXTRA = "imageData";
	private static final String DATA_EXTRA = "data";
	private static KeyboardEmulatorBarcodeDecoder INSTANCE = new KeyboardEmulatorBarcodeDecoder();
	
	private KeyboardEmulatorBarcodeDecoder() {
		barcodeUtility = BarcodeUtility.getInstance();
	}
	
	/**
	 * Receivers are removed first, so no result reaches a callback while the module closes.
	 * context is cleared last, so afterwards getParameter returns -1 until open() runs again.
	 */
	@Override
	public synchronized void close() {
		LogUtility_qcom.myLogInfo(logTag, "close()");
		//先注销广播接收器,再执行close
		unregisterReceivers();
		barcodeUtility.close(context, BarcodeUtility.ModuleType.BARCODE_2D);
		setOpen(false);
		if(context!=null){
			context = null;
		}
	}
	/**
	 * Returns false only for a null context and true otherwise. The call blocks for at least one
	 * second because of the 100 ms and 900 ms sleeps.
	 */
	@Override
	public synchronized boolean open(Context context) {
		LogUtility_qcom.myLogInfo(logTag, "open()");
		if(context == null){
			return false;
		}
		this.context = context;

        if(!skipInit){
            barcodeUtility.setReleaseScan(context, false);
            barcodeUtility.enablePlaySuccessSound(context, false);
            barcodeUtility.enableVibrate(context, false);
            barcodeUtility.enableEnter(context, false);
            barcodeUtility.setBarcodeEncodingFormat(context, 0);
            barcodeUtility.enableContinuousScan(context, false);
        }
		//在open()之前调用
		barcodeUtility.openKeyboardHelper(context);
		SystemClock.sleep(100);
 		//设置扫描结果通过广播发送，在open()之前调用
		barcodeUtility.setScanResultBroadcast(context, SCAN_RESULT_ACTION, DATA_EXTRA);
		barcodeUtility.open(context, BarcodeUtility.ModuleType.BARCODE_2D);
		// 开启扫描失败广播
        barcodeUtility.setScanFailureBroadcast(context, true);
		//关闭扫描失败提示音
        barcodeUtility.enablePlayFailureSound(context, false);
 		// 设置输出模式
        barcodeUtility.setOutputMode(context, 2);
        /**
         * 关闭模拟键盘的TAB组合代码，在open()之后调用。
         */
        barcodeUtility.enableTAB(context, false);
        /**
         * 清空前缀，在open()之后调用。
         */
        barcodeUtility.setPrefix(context, "");
        /**
         * 清空后缀，在open()之后调用。
         */
        barcodeUtility.setSuffix(context, "");

        /**
         * 截取前置，在open()之后调用。
         */
        barcodeUtility.interceptTrimLeft(context, 0);

        /**
         * 截取后置，在open()之后调用。
         */
        barcodeUtility.interceptTrimRight(context, 0);

        /**
         * 过滤字符串，在open()之后调用。
         */
        barcodeUtility.filterCharacter(context, "");
        // Waits after the last setting before marking the decoder open and registering the
        // receivers, so results are listened for only once configuration has been sent.
        SystemClock.sleep(900);
		setOpen(true);
		registerReceivers();
		return true;
	}

	/**
	 * Forwards the pair unchanged and reports true whether or not the scanner accepted it.
	 * getParameter can read the value back.
	 */
	@Override
	public synchronized boolean setParameter(int paramNum, int paramVal) {
		LogUtility_qcom.myLogDebug(logTag, "setParameter() paramNum="+paramNum + "  paramVal="+paramVal);
		barcodeUtility.setParam_zebra(context, paramNum, paramVal);
		return true;
	}
	 
	/**
	 * Accepts 1 to 10 inclusive: 1 and 10 pass, while 0 or 11 throw before anything is sent.
	 * Unlike the scan methods, this method is not synchronized.
	 */
	@Override
	public void setTimeOut(int timeOut) {
		LogUtility_qcom.myLogDebug(logTag, "setTimeOut timeOut="+timeOut);
		if(timeOut < 1 || timeOut > 10){
			throw new IllegalArgumentException("invalid argument!"); 
		}
		barcodeUtility.setScanOutTime(context, timeOut);
	}
	
	/**
	 * Always returns true. The decoded result arrives later through ResultDataReceiver, not from
	 * this call.
	 */
	@Override
	public synchronized boolean startScan() {
		LogUtility_qcom.myLogDebug(logTag, "startScan()");
		barcodeUtility.startScan(context, BarcodeUtility.ModuleType.BARCODE_2D);
		return true;
	}
	@Override
	public synchronized void stopScan() {
		LogUtility_qcom.myLogDebug(logTag, "stopScan()");
		barcodeUtility.stopScan(context, BarcodeUtility.ModuleType.BARCODE_2D);
	}
	
	@Override
	public void getLastDecImage(IBarcodeImageCallback callback) {
		imageCallback = callback;
        BarcodeImageService.getInstance().getLastDecImage(context);
	}

	/**
	 * Each receiver is created only while its field is null, so a repeated call does not register
	 * it twice. All three require the sender to hold the com.rscja.scanner.barcode permission.
	 * Parameter replies are handled on their own HandlerThread because getParameter blocks its
	 * caller in wait(). A receiver on the main thread could not deliver the reply to a main-thread
	 * caller until the 500 ms wait ran out.
	 */
	private void registerReceivers() {
		if (resultReceiver == null && context != null) {
			resultReceiver = new ResultDataReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(SCAN_RESULT_ACTION);
			context.registerReceiver(resultReceiver, intentFilter, "com.rscja.scanner.barcode", null);
		}
		if (imageReceiver == null && context != null) {
			imageReceiver = new ImageReceiver();
			IntentFilter imageFilter = new IntentFilter();
			imageFilter.addAction(GET_LAST_DEC_IMAGE_ACTION);
			context.registerReceiver(imageReceiver, imageFilter, "com.rscja.scanner.barcode", null);
		}
		if (receiverThread == null && parameterReceiver == null && context != null) {
			receiverThread = new HandlerThread(" KeyboardEmulator2DReceiver");
			receiverThread.start();
			parameterReceiver = new ParameterResponseReceiver();
			receiverHandler = new Handler(receiverThread.getLooper());
			context.registerReceiver(parameterReceiver,  new IntentFilter(PARAMETER_RESPONSE_ACTION), "com.rscja.scanner.barcode", receiverHandler);
		}
	}

	/**
	 * Each field is set to null after unregistering, so the next registerReceivers builds new
	 * ones. The handler thread is quit only after its receiver is removed.
	 */
	private void unregisterReceivers() {
		if (resultReceiver != null && context != null) {
			context.unregisterReceiver(resultReceiver);
			resultReceiver = null;
		}
		if (imageReceiver != null && context != null) {
			context.unregisterReceiver(imageReceiver);
			imageReceiver = null;
		}
		if (parameterReceiver != null && context != null) {
			context.unregisterReceiver(parameterReceiver);
			parameterReceiver = null;
		}
		if (receiverThread != null) {
			receiverThread.quit();
			receiverThread = null;
		}
		receiverHandler = null;
	}

	/**
	 * Runs on receiverThread. It stores paramValue, or -1 if the extra is absent, and then wakes
	 * any caller waiting in getParameter.
	 */
	class ParameterResponseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (PARAMETER_RESPONSE_ACTION.equals(action)) {
				zebraParamValue = intent.getIntExtra("paramValue", -1);
				LogUtility_qcom.myLogDebug(logTag, "ParameterBroadcastReceiver onReceive zebra_value=" + zebraParamValue);
				synchronized (parameterLock) {
					parameterLock.notifyAll();
				}
			}
		}
	}

	/**
	 * Results that arrive while no DecodeCallback is set are dropped. An intent carrying
	 * resultStatus is read in the new layout and any other intent in the old one. Missing values
	 * keep their defaults: -2 for the result code, -1 for time and symbology, and null for the
	 * strings and bytes. The old layout never sets the symbology.
	 */
	class ResultDataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (decodeCallback == null) {
				return;
			}

			BarcodeEntity barcodeEntity = new BarcodeEntity();

			int resultCode = -2;
			String barcode = null;
			byte[] bytedata = null;
			int decodeTime = -1;
			int codeType = -1;
			String codeName = null;

			String SCAN_STATE = intent.getStringExtra("resultStatus");

			if(SCAN_STATE != null){ // 新接口
                LogUtility_qcom.myLogDebug(logTag, "ResultDataBroadcastReceiver ==>  new ");
                resultCode = intent.getIntExtra("barcodeResultCode", -2);  // 结果状态码
                barcode = intent.getStringExtra("barcodeStringData");  // String类型码值数据

                bytedata = intent.getByteArrayExtra("barcodeByteData");  // 字节流类型码值数据

                decodeTime = intent.getIntExtra("barcodeDecodeTime", -1);
                codeType = intent.getIntExtra("barcodeCode", -1);
                codeName = intent.getStringExtra("barcodeNAME");
            }else{ // 之前接口兼容
                LogUtility_qcom.myLogDebug(logTag, "ResultDataBroadcastReceiver ==>  old ");
                barcode = intent.getStringExtra(DATA_EXTRA);
                bytedata = intent.getByteArrayExtra("dataBytes");

                SCAN_STATE = intent.getStringExtra("SCAN_STATE");
                decodeTime = intent.getIntExtra("DecodeTime", -1);
                codeName = intent.getStringExtra("CODE_TYPE");
                // The old layout has no result code, so a present barcode string maps to 1 and an
                // absent one leaves -2. For example, data "123" with no SCAN_STATE gives code 1
                // and is delivered.
                if(barcode!=null){
                    resultCode = 1;
                }
            }

			barcodeEntity.setBarcodeBytesData(bytedata);
			barcodeEntity.setBarcodeSymbology(codeType);
			barcodeEntity.setBarcodeData(barcode);
			barcodeEntity.setBarcodeName(codeName);
			barcodeEntity.setDecodeTime(decodeTime);
			barcodeEntity.setResultCode(resultCode);

            // Guarded so the six log strings are built only when debugging is on.
            if(LogUtility_qcom.isDebug()){
                LogUtility_qcom.myLogDebug(logTag, "ResultDataBroadcastReceiver ==>  getBarcodeCode =" + barcodeEntity.getBarcodeSymbology());
                LogUtility_qcom.myLogDebug(logTag, "ResultDataBroadcastReceiver ==>  getBarcodeData =" + barcodeEntity.getBarcodeData());
                LogUtility_qcom.myLogDebug(logTag, "ResultDataBroadcastReceiver ==>  getBarcodeName =" + barcodeEntity.getBarcodeName());
                LogUtility_qcom.myLogDebug(logTag, "ResultDataBroadcastReceiver ==>  getDecodeTime =" + barcodeEntity.getDecodeTime());
                LogUtility_qcom.myLogDebug(logTag, "ResultDataBroadcastReceiver ==>  getResultCode =" + barcodeEntity.getResultCode());
                LogUtility_qcom.myLogDebug(logTag, "ResultDataBroadcastReceiver ==>  getBarcodeBytesData =" + barcodeEntity.getBarcodeBytesData());
            }

            // Only the exact state "cancel" suppresses delivery. A null or any other state still
            // calls back, even with a -2 result code.
            if (!"cancel".equals(SCAN_STATE)) {
				decodeCallback.onDecodeComplete(barcodeEntity);
			}
		}

	}

	/**
	 * The bytes may be null if the imageData extra is missing. With no callback set, the image is
	 * discarded.
	 */
	class ImageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			byte[] bytedata = intent.getByteArrayExtra(IMAGE_DATA_EXTRA);

			if (imageCallback != null) {
				imageCallback.onBarcodeImage(bytedata);
			}
		}
	}
	
	
	/**
	 * Resets the cached value, broadcasts the request and then waits at most 500 ms. The result is
	 * -1 when context is null, when no reply arrives in time, or when the reply lacks paramValue.
	 * An interrupt ends the wait early and is only printed.
	 */
	@Override
    public int getParameter(int paramId) {
	    zebraParamValue = -1;
	    if (context == null) {
	        return -1;
        }
		Intent intent = new Intent("com.rscja.scanner.action.SCAN_ZEBRA_PARAM_GET");
		intent.putExtra("paramId", paramId); //参数id
		context.sendBroadcast(intent);
		synchronized (parameterLock) {
			try {
				parameterLock.wait(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return zebraParamValue;
	}

	/**
	 * This method is package-private, so code outside the package reaches the instance through
	 * BarcodeDecoderFactory.
	 */
	static KeyboardEmulatorBarcodeDecoder getInstance() {
		return INSTANCE;
	}

	public static void setEnabled(boolean enabled) {
		KeyboardEmulatorBarcodeDecoder.enabled = enabled;
	}

	public static boolean isEnabled() {
        return enabled;
    }
	
	@Override
	public void setDecodeCallback(DecodeCallback decodeCallback) {
		this.decodeCallback = decodeCallback;
	}


}
