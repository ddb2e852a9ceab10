/*
 * Provides one eagerly created factory whose getDecoder always returns the shared
 * KeyboardEmulatorBarcodeDecoder singleton, with no choice between decoder types.
 */
package com.rscja.team.qcom.barcode;

import android.content.Context;

import com.rscja.barcode.BarcodeDecoder;

/**
 * 条码扫描解码器工厂类（单例模式）
 * <p>
 * 固定返回基于键盘模拟的条码解码器实例。
 */
public class BarcodeDecoderFactory {

	/** 单例实例 */
	private static BarcodeDecoderFactory INSTANCE = new BarcodeDecoderFactory();
	
	/** 解码器实例 */
	private BarcodeDecoder decoder = null;
	
	@SuppressWarnings("unused")
	/** 工厂名称标识 */
	private String factoryName = "Barcode2DFactory";
	
	@SuppressWarnings("unused")
	/** 应用上下文 */
	private Context context = null; 

	/**
	 * 私有构造函数
	 */
	private BarcodeDecoderFactory() {
		
	}

	/**
	 * 获取条码解码器实例
	 * 
	 * @return BarcodeDecoder 条码解码器实例
	 */
	public BarcodeDecoder getDecoder(){
		// The decoder is looked up again on every call, but its getInstance returns one eager
		// object, so every caller shares the same open state and callbacks.
		decoder = KeyboardEmulatorBarcodeDecoder.getInstance();
		return decoder;
	}
	
	/**
	 * 获取工厂单例实例
	 * 
	 * @return BarcodeDecoderFactory 工厂实例
	 */
	public static BarcodeDecoderFactory getInstance() {
		return INSTANCE;
	}
}
