/*
 * Turns a hex tag ID into an access-criteria filter pair and hands it to NgeApi.NGE_setParam, and
 * maps an expected tag count to a Q exponent. The only state is the ngeApi reference, which
 * ConfigureAccessCriteria dereferences, so it must be set before that method runs.
 */
package com.zebra.rfid.api3;
import com.zebra.rfid.api3.common.AccessCriteria;
import com.zebra.rfid.api3.common.CriteriaFilter;
import com.zebra.rfid.api3.eventHandling.EventListener;
import java.util.ArrayList;
import java.util.logging.Level;

public class NGEAdapter implements EventListener {
	public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger(NGEAdapter.class.getSimpleName());

	private NGEApi ngeApi;


	/**
	 * Returns 1 on every path, including null or empty input and caught exceptions, so callers
	 * cannot tell from the result whether the criteria were applied.
	 */
	private int ConfigureAccessCriteria(String accesscritDate) {
		RFIDResults rfidResults = RFIDResults.RFID_API_SUCCESS;
		try {
			if (!IsNullOrEmpty(accesscritDate)) {
				int maskByteLen=0;;
				int wordCount = 0;
				byte[] maskBS = null;
				if (accesscritDate.trim().length() > 0) {
					maskByteLen = accesscritDate.length();
					maskBS = new byte[maskByteLen / 2];
					maskBS = hexStringToByteArray(accesscritDate);
					maskByteLen = maskBS.length;
					// For example, "ABCD1234" gives 4 bytes and a wordCount of 2, because tag
					// memory is addressed in 16-bit words.
					wordCount = maskByteLen / 2;
				}
				byte[] patternBS = maskBS;
				int mask_Len = maskByteLen;

				AccessCriteria accessCriteria = new AccessCriteria();
				accessCriteria.Filter1 = new CriteriaFilter();
				accessCriteria.Enabled = 1;
				accessCriteria.Filter1.Membank = (byte) MEMORY_BANK.MEMORY_BANK_EPC.getValue();
				accessCriteria.Filter1.WordCount = (byte) wordCount;
				// Matching starts at word 2 of the EPC bank and spans wordCount words.
				accessCriteria.Filter1.WordPointer = 0x02;
				accessCriteria.Filter1.Match_NonMatch = 1;

				// Every mask byte is 0xFF, so every bit of the pattern is compared; the buffer is
				// two bytes longer than the pattern.
				byte[] mask = new byte[mask_Len + (2 * 1)];
				for (int i = 0; i < (mask_Len + (2 * 1)); i++)
				{
					mask[i] = (byte) 0xFF;
				}
				ArrayList<Short> listMask = new ArrayList<Short>();
				{
					for (int i = 0; i + 1 < mask_Len; i += 2)
					{
						// Each pair of bytes becomes one 16-bit word, with the byte order taken
						// from isLittleEndian(); for mask bytes 0xFF, 0xFF, either order gives
						// 0xFFFF.
						Short mask_val = GetUshortFromTwoByteArray(mask, i ,isLittleEndian());
						listMask.add(mask_val);
					}
				}
				accessCriteria.Filter1.Mask = listMask;

				byte[] pattern = new byte[mask_Len];
				System.arraycopy(patternBS, 0, pattern, 0, mask_Len);
				ArrayList<Short> listPattern = new ArrayList<Short>();
				{
					for (int i = 0; i + 1 < mask_Len; i += 2)
					{
						Short pattern_val = GetUshortFromTwoByteArray(pattern, i,isLittleEndian());
						listPattern.add(pattern_val);
					}
				}
				accessCriteria.Filter1.BitPattern = listPattern;

				// The second filter uses bank 0, zero words and a single zero word for both mask
				// and pattern.
				accessCriteria.Filter2 = new CriteriaFilter();

				accessCriteria.Filter2.Membank = (byte) 0x00;
				byte[] pattern2 = new byte[1];
				pattern2[0] = 0;

				listMask = new ArrayList<Short>();
				{
					ArrayList<Short> listMask2 = listMask;
					listMask2.add((short) pattern2[0]);
				}
				accessCriteria.Filter2.Mask = listMask;

				listPattern = new ArrayList<Short>();
				{
					ArrayList<Short> listPattern2 = listPattern;
					listPattern2.add((short) pattern2[0]);
				}
				accessCriteria.Filter2.BitPattern = listPattern;

				accessCriteria.Filter2.WordCount = 0;
				accessCriteria.Filter2.WordPointer = 0;
				accessCriteria.Filter2.Match_NonMatch = 0;
				ngeApi.NGE_setParam((short) 897, accessCriteria);
				return 1;
			}

		} catch (InvalidUsageException e) {
			LOGGER.log(Level.WARNING, "Failed to configure access criteria " + e.toString());
		} catch (OperationFailureException e) {
			LOGGER.log(Level.WARNING, "Failed to configure access criteria " + e.toString());
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Failed to configure access criteria " + e.toString());
		}
		return 1;
	}

	/**
	 * Returns the index of the highest set bit, that is floor(log2(TagCount)). For example, 100
	 * (0x64) fails the 16 and 8 tests, adds 4 because of 0xF0, adds 2 because of 0xC0, and fails
	 * 0x80, giving 6. A TagCount of 0 yields 0.
	 */
	private byte TagCount2QValue(int TagCount) {
		int qValue = 0;
		if (TagCount == 1) {
			return (byte) qValue;
		}
		// binary search for the position of the highest set bit
		if ((TagCount & 0xFFFF0000) != 0) {
			qValue = 16;
		}
		if ((TagCount & (0xFF << (qValue + 8))) != 0) {
			qValue += 8;
		}
		if ((TagCount & (0x0F << (qValue + 4))) != 0) {
			qValue += 4;
		}
		if ((TagCount & (0x03 << (qValue + 2))) != 0) {
			qValue += 2;
		}
		if ((TagCount & (1 << (qValue + 1))) != 0) {
			qValue += 1;
		}
		return (byte) qValue;
	}


	public short  GetMinPowerSupported() {
		return 0;
	}

	public int GgetHardwareID() {
		return 13;
	}
}
