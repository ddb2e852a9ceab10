/*
 * Singleton factory that returns a BarcodeDecoder from the qcom barcode package's factory when
 * getModuleType reports 1, and null for any other type.
 */
package com.rscja.team.qcom.scanner;

import com.rscja.barcode.BarcodeDecoder;

/**
 * 条码解码器工厂类
 */
public class DecoderFactory {
	private DecoderFactory() {
	}

	/**
	 * 创建BarcodeDecoder实例，不支持的模块类型返回null
	 */
	public BarcodeDecoder createDecoder() {
		if (getModuleType() == 1) {
			return com.rscja.team.qcom.barcode.BarcodeDecoderFactory
					.getInstance().getDecoder();
		}
		return null;
	}

	/**
	 * 保存DecoderFactory的实例
	 */
	private static DecoderFactory instance = new DecoderFactory();

	/**
	 * Fixed at 1, so createDecoder always delegates.
	 */
	private int getModuleType() {
		return 1;
	}

	/**
	 * 获取DecoderFactory实例
	 */
	public static DecoderFactory getInstance() {
		return instance;
	}
}
