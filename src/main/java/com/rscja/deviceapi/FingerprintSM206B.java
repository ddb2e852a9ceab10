/*
 * Provides one shared fingerprint-module object whose constructor picks an implementation from the
 * device team and whose other methods forward to it. It also turns a raw 152x200 image of one byte
 * per pixel into an Android Bitmap by building a grayscale BMP in memory.
 */
package com.rscja.deviceapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.interfaces.IFingerprintSM206B;
import com.rscja.team.qcom.deviceapi.QcomFingerprintFactory;

public class FingerprintSM206B implements IFingerprintSM206B {
	private IFingerprintSM206B iFingerprintSM206B = null;

	/**
	 * Teams 1 and 2 both get the Qcom factory's implementation.
	 */
	private FingerprintSM206B() {
		if (CWDeviceInfo.getDeviceInfo().getTeam() == 2) {
			iFingerprintSM206B = QcomFingerprintFactory.create();
		} else if (CWDeviceInfo.getDeviceInfo().getTeam() == 1) {
			iFingerprintSM206B = QcomFingerprintFactory.create();
		}
	}

	@Override
	public boolean init(Context mContext) {
		return iFingerprintSM206B.init(mContext);
	}

	@Override
	public String getDeviceVersion() {
		return iFingerprintSM206B.getDeviceVersion();
	}

	@Override
	public boolean free() {
		return iFingerprintSM206B.free();
	}

	@Override
	public byte[] enroll() {
		return iFingerprintSM206B.enroll();
	}

	@Override
	public byte[] getFingerTemplate() {
		return iFingerprintSM206B.getFingerTemplate();
	}
	@Override
	public byte[] getImage() {
		return iFingerprintSM206B.getImage();
	}

	private static FingerprintSM206B single = null;

	/**
	 * 获取实例 .
	 *
	 * @return single
	 */
	public synchronized static FingerprintSM206B getInstance() {
		// With the method synchronized and the inner locked re-check, only the first call
		// constructs the instance and later calls reuse it.
		if (null == single) {
			synchronized (FingerprintSM206B.class) {
				if (null == single) {
					single = new FingerprintSM206B();
				}
			}
		}
		return single;
	}
	/**
	 * image must hold at least 152*200 = 30400 bytes, rows top to bottom; the buffer is 1078
	 * header and palette bytes plus those pixels, 31478 in all, which is the length decoded.
	 */
	public Bitmap imgageRawToBimap(byte[] image){
		byte[] res_bmp = new byte[1078 + 152 * 200];
		Raw2Bmp(res_bmp,image, 152, 200);
		return BitmapFactory.decodeByteArray(res_bmp, 0, 31478);
	}


	private int Raw2Bmp( byte[] res_bmp, byte[] image_bmp, int width,
						 int height) {
		// 1078 is the 54 bytes copied from bmp54 plus a palette of 256 entries at 4 bytes each
		// (1024).
		byte[] bmp1078 = new byte[1078];

		byte [] bmp54 = {
				0x42, 0x4D, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x36, 0x04, 0x00,
				0x00, 0x28, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00,
				0x01, 0x00, 0x08, 0x00,
				0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00
		};
		System.arraycopy(bmp54, 0, bmp1078, 0, 54);

		// width and height, little endian
		bmp1078[18] = (byte) (width & 0xFF);
		bmp1078[19] = (byte) ((width >> 8) & 0xFF);
		bmp1078[20] = (byte) ((width >> 16) & 0xFF);
		bmp1078[21] = (byte) ((width >> 24) & 0xFF);
		bmp1078[22] = (byte) (height & 0xFF);
		bmp1078[23] = (byte) ((height >> 8) & 0xFF);
		bmp1078[24] = (byte) ((height >> 16) & 0xFF);
		bmp1078[25] = (byte) ((height >> 24) & 0xFF);

		// grayscale palette
		int index = 0;
		// Runs 256 times at offsets 54 to 1074, so palette entry i is gray level i and each pixel
		// byte maps straight to its gray shade.
		for (int off = 54; off < 1078; off += 4) {
			bmp1078[off + 2] = (byte) index;// red
			bmp1078[off + 1] = (byte) index;// green
			bmp1078[off] = (byte) index;// blue
			bmp1078[off + 3] = (byte) 0;// other
			index++;
		}
		System.arraycopy(bmp1078, 0, res_bmp, 0, 1078);

		// rows are stored bottom-up
		for (int row = 0; row < height; row++) {
			// For height 200, source row 0 lands at 1078 + 199*152 = 31326; no row padding is
			// written, which suits 152 because it is a multiple of 4.
			System.arraycopy(image_bmp, row * width, res_bmp, (height - 1 - row) * width + 1078, width);
		}

		return 0;
	}

	/**
	 * Maps a signed byte value to 0..255, e.g. -1 becomes 255; non-negative values are returned as
	 * is.
	 */
	private int JUnsigned(int ib) {
		if (ib < 0) {
			ib = ib + 256;
		}
		return ib;
	}

}
