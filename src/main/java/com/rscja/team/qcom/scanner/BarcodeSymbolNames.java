/*
 * Maps the integer symbology codes the scanner reports to readable barcode type names with one
 * switch, and exposes the mapping as a shared IBarcodeSymbolUtility instance. The constructor is
 * private and the single instance is built eagerly, so every caller uses the same stateless
 * object. No setup or call order is needed before getBarcodeName.
 */
package com.rscja.team.qcom.scanner;

import com.rscja.deviceapi.interfaces.IBarcodeSymbolUtility;

public class BarcodeSymbolNames implements IBarcodeSymbolUtility{
	private BarcodeSymbolNames(){}
	
	@Override
	public String getBarcodeName(int type) {
		// Mapped codes run from 0 to 61 with gaps at 8 and 52, plus one code far outside that
		// range. A code with no entry is not rejected; it is echoed back.
		switch (type) {
		case 0:
			return "AZTEC";
		case 1:
			return "CODABAR";
		case 2:
			return "CODE11";
		case 3:
			return "CODE128";
		case 4:
			return "CODE39";
		case 5:
			return "CODE93";
		case 6:
			return "EAN8";
		case 7:
			return "EAN13";
		case 9:
			return "MAXICODE";
		case 10:
			return "MICROPDF";
		case 11:
			return "PDF417";
		case 12:
			return "UPCA";
		case 13:
			return "UPCE0";
		case 14:
			return "BPO";
		case 15:
			return "CANPOST";
		case 16:
			return "AUSPOST";
		case 17:
			return "IATA";
		case 18:
			return "CODABLOCK";
		case 19:
			return "JAPOST";
		case 20:
			return "PLANET";
		case 21:
			return "DUTCHPOST";
		case 22:
			return "TELEPEN";
		case 23:
			return "MSI";
		case 24:
			return "TLCODE39";
		case 25:
			return "QR";
		case 26:
			return "KOREAPOST";
		case 27:
			return "MATRIX25";
		case 28:
			return "CODE32";
		case 29:
			return "GRIDMATRIX";
		case 30:
			return "HANXIN";
		case 31:
			return "GS1_128";
		case 32:
			return "USPS4CB";
		case 33:
			return "US_POSTALS1";
		case 34:
			return "POSTAL_4I";
		case 35:
			return "CODABLOCK_A";
		case 36:
			return "CODE49";
		case 37:
			return "INFOMAIL";
		case 38:
			return "GS1_DataBar";
		case 39:
			return "GS1_DataBar_Limited";
		case 40:
			return "GS1_DataBar_Expanded";
		case 41:
			return "NEC_2_OF_5";
		case 42:
			return "CHINAPOST";
		case 43:
			return "DATAMATRIX";
		case 44:
			return "DISCRETE_2_OF_5";
		case 45:
			return "INTERLEAVED_2_OF_5";
		case 46:
			return "EAN128";
		case 47:
			return "UPC_E1";
		case 48:
			return "CODE_16K";
		case 49:
			return "UPC_D";
		case 50:
			return "TRIOPTIC";
		case 51:
			return "MICRO_QR";
		case 53:
			return "BOOKLAND";
		case 54:
			return "ISBT_128";
		case 55:
			return "COUPON_CODE";
		case 56:
			return "MACRO_PDF";
		case 57:
			return "MACRO_QR";
		case 58:
			return "ISSN";
		case 59:
			return "CODE39_FULL_ASCII1";
		case 60:
			return "GS1_DATA_MATRIX";
		case 61:
			return "GS1_QR";
		// Code 60 returns a similar name that differs only by an underscore, so callers that
		// compare strings must expect both spellings.
		case 10001:
			return "GS1_DATAMATRIX";
		// Unmapped codes come back as their decimal text, never null. For example, 8 gives "8" and
		// -1 gives "-1".
		default:
			return type+"";
		}
	}

	/**
	 * Built when the class is initialised, so getInstance needs no locking or null check.
	 */
	private static BarcodeSymbolNames instance = new BarcodeSymbolNames();
	public static BarcodeSymbolNames getInstance() {
		return instance;
	}
	

}
