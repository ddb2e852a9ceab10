/*
 * Drives temperature-sensing tags through the UHF reader. The inventory methods start a read with
 * a power level and offset, and the two uhfGetTempTagReceived variants parse one buffered tag
 * record into a TempTagInfo. The per-tag methods read or write calibration data, sensor code,
 * on-chip RSSI or temperature code for a tag addressed by its hex ID. Each device call receives
 * the power offset encoded by encodePowerOffset, and a reply array counts as successful only when
 * its first element is 0, with the payload read from index 2.
 */
package com.rscja.team.qcom.custom;

import com.rscja.custom.entity.TempTagInfo;
import com.rscja.custom.interfaces.IRFIDWithUHFJieCe;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.deviceapi.RFIDWithUHFBase;
import com.rscja.utility.StringUtility;

import java.util.Arrays;

public class QcomUHFCalibrator extends RFIDWithUHFBase implements IRFIDWithUHFJieCe
{
	private QcomUHFCalibrator() throws ConfigurationException
	{
		super();
	}

	/**
	 * Returns true only when the device call returns 0.
	 */
	@Override
	public boolean inventoryTempTag(int powerLevel, int powerOffset)
	{
		char[] workParam = encodePowerOffset(powerOffset);
		int ret = getDeviceAPI().UHFInventoryTempTag((char) powerLevel, workParam);
		return ret == 0;
	}

	@Override
	public String readCalibrationData(String tagID, int powerLevel, int powerOffset)
	{
		if (tagID == null || tagID.length() == 0)
		{
			return null;
		}
		// An ID that does not decode from hex gives null before the device is called.
		char[] retID = StringUtility.hexString2Chars(tagID);
		if (retID == null)
		{
			return null;
		}
		char[] workParam = encodePowerOffset(powerOffset);
		char[] ret = getDeviceAPI().UHFGetCalibrationData(retID, (char) powerLevel, workParam);

		if (ret == null || ret[0] != 0)
		{
			return null;
		}
		// Copies ret[2] through ret[9], eight elements, so the returned string is 16 hex
		// characters.
		char[] realData = new char[8];
		for (int i = 0; i < 8; i++)
		{
			realData[i] = ret[i + 2];
		}
		return StringUtility.chars2HexString(realData, 8);
	}

	@Override
	public boolean writeCalibrationData(String tagID, int powerLevel, int powerOffset, String calibrationData)
	{
		if (tagID == null || tagID.length() == 0 || calibrationData == null || calibrationData.length() == 0)
		{
			return false;
		}
		char[] retID = StringUtility.hexString2Chars(tagID);
		if (retID == null)
		{
			return false;
		}
		// Success is decided only by the device result code being 0.
		char[] ret = StringUtility.hexString2Chars(calibrationData);
		char[] workParam = encodePowerOffset(powerOffset);
		if (0 == getDeviceAPI().UHFWriteCalibrationData(retID, (char) powerLevel, workParam, ret))
			return true;
		else
			return false;
	}

	public static synchronized QcomUHFCalibrator getInstance()
	{
		if (instance == null)
		{
			synchronized (QcomUHFCalibrator.class)
			{
				if (instance == null)
					try
					{
						instance = new QcomUHFCalibrator();
					} catch (ConfigurationException e)
					{
						e.printStackTrace();
					}
			}
		}
		return instance;
	}

	private static QcomUHFCalibrator instance = null;

	@Override
	public boolean inventoryTempTag_OnChipRSSI_TempeCode(int powerLevel, int powerOffset)
	{
		char[] workParam = encodePowerOffset(powerOffset);
		int ret = getDeviceAPI().UHFInventoryTempTag2((char) powerLevel, workParam);
		return ret == 0;
	}

	@Override
	public TempTagInfo uhfGetTempTagReceived()
	{
		char[] buf = new char[150];
		int len = getDeviceAPI().UHFGetTempTagReceived(buf);
		TempTagInfo uhftagInfo = null;
		// Record layout, with L = buf[0] as the PC+EPC byte count and T = buf[L+1] as the TID byte
		// count: PC+EPC sit at 1..L and the TID follows the count byte. From byTidEnd+1 come eight
		// calibration bytes, then two bytes each of sensor code, on-chip RSSI, temperature code
		// and RSSI, then one antenna byte.
		if (len > 0)
		{
			char byPcEpcLen = buf[0]; // PC + EPC length
			// An L below 2 would make the EPC range negative once the two PC bytes are dropped,
			// and L+1 must fall inside the buffer so T can be read.
			if (byPcEpcLen < 2 || byPcEpcLen + 1 >= buf.length)
			{
				return null;
			}
			int byTidLenPointer = byPcEpcLen + 1; // position of the TID length
			char byTidLen = buf[byTidLenPointer]; // TID length
			int byTidStart;
			if (byTidLen > 0)
			{
				byTidStart = byPcEpcLen + 2;
			}
			else
			{
				// With no TID, byTidEnd lands on the count byte itself. Example: L=14 and T=0 give
				// byTidEnd=15, calibration 16-23, sensor 24-25, on-chip RSSI 26-27, temperature
				// 28-29, RSSI 30-31, antenna 32 and byEndLen 33. With T=12, byTidStart=16,
				// byTidEnd=28 and calibration starts at 29.
				byTidStart = byTidLenPointer;
			}
			int byTidEnd = byTidStart + byTidLen;
			int byCalibrationStart = byTidEnd + 1;
			int bySensorCodeStart = byTidEnd + 9;
			int byOnChipRssiStart = byTidEnd + 11;
			int byTempCodeStart = byTidEnd + 13;
			int byRssiStart = byTidEnd + 15;
			int byAntStart = byTidEnd + 17;
			int byEndLen = byTidEnd + 18;
			// Checks that the whole record fits in the 150-element buffer before any copy is made.
			if (byEndLen > buf.length)
			{
				return null;
			}

			char[] byPcEpcBuffer = new char[byPcEpcLen];
			char[] byEpcBuffer0 = new char[byPcEpcLen - 2];
			// Takes the PC+EPC bytes 1..L, then drops the first two, the PC, leaving only the EPC.
			char[] byEpcBuffer = Arrays.copyOfRange(Arrays.copyOfRange(buf, 1, byTidLenPointer), 2, byPcEpcLen);
			char[] byTidBuffer = new char[byTidLen];
			if (byTidLen > 0)
			{
				byTidBuffer = Arrays.copyOfRange(buf, byTidStart, byTidEnd);
			}
			char[] byCalibrationBuffer = Arrays.copyOfRange(buf, byCalibrationStart, bySensorCodeStart);
			char[] bySensorCodeBuffer = Arrays.copyOfRange(buf, bySensorCodeStart, byOnChipRssiStart);
			char[] byOnChipRssiBuffer = Arrays.copyOfRange(buf, byOnChipRssiStart, byTempCodeStart);
			char[] byTempCodeBuffer = Arrays.copyOfRange(buf, byTempCodeStart, byRssiStart);
			char[] byRssiBuffer = Arrays.copyOfRange(buf, byRssiStart, byAntStart);
			char[] byAntBuffer = Arrays.copyOfRange(buf, byAntStart, byEndLen);

			uhftagInfo = new TempTagInfo();
			uhftagInfo.setAnt(byAntBuffer[0]);
			uhftagInfo.setCalibrationData(StringUtility.chars2HexString(byCalibrationBuffer, byCalibrationBuffer.length));
			uhftagInfo.setEpc(StringUtility.chars2HexString(byEpcBuffer, byEpcBuffer.length));
			// RSSI is a big-endian 16-bit value minus 65535, divided by 10 with integer
			// truncation. Example: 0xFF9C = 65436 gives -99, then -9.
			uhftagInfo.setRssi(
					(((byRssiBuffer[0] & 0xFF) << 8 | (byRssiBuffer[1] & 0xFF)) - (65536 - 1)) / 10 + "");
			uhftagInfo.setOnChipRssi(StringUtility.chars2HexString(byOnChipRssiBuffer, byOnChipRssiBuffer.length));
			uhftagInfo.setSensorCode(StringUtility.chars2HexString(bySensorCodeBuffer, bySensorCodeBuffer.length));
			uhftagInfo.setTempCode(StringUtility.chars2HexString(byTempCodeBuffer, byTempCodeBuffer.length));
		}
		return uhftagInfo;
	}

	@Override
	public TempTagInfo uhfGetTempTagReceived_OnChipRSSI_TempeCode()
	{
		char[] buf = new char[150];

		int len = getDeviceAPI().UHFGetTempTagReceived2(buf);
		TempTagInfo uhftagInfo = null;
		// Same layout as uhfGetTempTagReceived but without calibration or sensor code. From
		// byTidEnd+1 come two bytes of on-chip RSSI, two of temperature code, two of RSSI and one
		// antenna byte, so the record ends at byTidEnd+8.
		if (len > 0)
		{

			char byPcEpcLen = buf[0]; // PC + EPC length
			if (byPcEpcLen < 2 || byPcEpcLen + 1 >= buf.length)
			{
				return null;
			}
			int byTidLenPointer = byPcEpcLen + 1; // position of the TID length
			char byTidLen = buf[byTidLenPointer]; // TID length
			int byTidStart;
			if (byTidLen > 0)
			{
				byTidStart = byPcEpcLen + 2;
			}
			else
			{
				byTidStart = byTidLenPointer;
			}
			int byTidEnd = byTidStart + byTidLen;

			int byOnChipRssiStart = byTidEnd + 1;
			int byTempCodeStart = byTidEnd + 3;
			int byRssiStart = byTidEnd + 5;
			int byAntStart = byTidEnd + 7;
			int byEndLen = byTidEnd + 8;
			if (byEndLen > buf.length)
			{
				return null;
			}

			char[] byPcEpcBuffer = new char[byPcEpcLen];
			char[] byEpcBuffer0 = new char[byPcEpcLen - 2];
			char[] byEpcBuffer = Arrays.copyOfRange(Arrays.copyOfRange(buf, 1, byTidLenPointer), 2, byPcEpcLen);
			char[] byTidBuffer = new char[byTidLen];
			if (byTidLen > 0)
			{
				byTidBuffer = Arrays.copyOfRange(buf, byTidStart, byTidEnd);
			}
			char[] byOnChipRssiBuffer = Arrays.copyOfRange(buf, byOnChipRssiStart, byTempCodeStart);
			char[] byTempCodeBuffer = Arrays.copyOfRange(buf, byTempCodeStart, byRssiStart);
			char[] byRssiBuffer = Arrays.copyOfRange(buf, byRssiStart, byAntStart);
			char[] byAntBuffer = Arrays.copyOfRange(buf, byAntStart, byEndLen);

			uhftagInfo = new TempTagInfo();
			uhftagInfo.setEpc(StringUtility.chars2HexString(byEpcBuffer, byEpcBuffer.length));
			uhftagInfo.setOnChipRssi(StringUtility.chars2HexString(byOnChipRssiBuffer, byOnChipRssiBuffer.length));
			uhftagInfo.setTempCode(StringUtility.chars2HexString(byTempCodeBuffer, byTempCodeBuffer.length));
			uhftagInfo.setRssi(
					(((byRssiBuffer[0] & 0xFF) << 8 | (byRssiBuffer[1] & 0xFF)) - (65536 - 1)) / 10 + "");
			uhftagInfo.setAnt(byAntBuffer[0]);
		}
		return uhftagInfo;

	}

	@Override
	public String readOnChipRSSI(String tagID, int powerLevel, int powerOffset)
	{

		if (tagID == null || tagID.length() == 0)
		{
			return null;
		}
		char[] retID = StringUtility.hexString2Chars(tagID);
		if (retID == null)
		{
			return null;
		}
		char[] workParam = encodePowerOffset(powerOffset);
		char[] ret = getDeviceAPI().UHFGetOnChipRSSI(retID, (char) powerLevel, workParam);

		// ret[2] and ret[3] become 4 hex characters; a null reply or a nonzero status gives null.
		if (ret != null && ret[0] == 0)
		{
			char[] arr = new char[] { ret[2], ret[3] };
			return StringUtility.chars2HexString(arr, arr.length);
		}
		else
			return null;
	}

	@Override
	public String readTempertureCode(String tagID, int powerLevel, int powerOffset)
	{

		if (tagID == null || tagID.length() == 0)
		{
			return null;
		}
		char[] retID = StringUtility.hexString2Chars(tagID);
		if (retID == null)
		{
			return null;
		}
		char[] workParam = encodePowerOffset(powerOffset);
		char[] ret = getDeviceAPI().UHFGetTempertureCode(retID, (char) powerLevel, workParam);

		// Same reply format as readOnChipRSSI: status in ret[0] and two payload bytes from ret[2].
		if (ret != null && ret[0] == 0)
		{
			char[] arr = new char[] { ret[2], ret[3] };
			return StringUtility.chars2HexString(arr, arr.length);
		}
		else
			return null;
	}

	@Override
	public String readSensorCode(String tagID, int powerLevel, int powerOffset)
	{

		if (tagID == null || tagID.length() == 0)
		{
			return null;
		}
		char[] retID = StringUtility.hexString2Chars(tagID);
		if (retID == null)
		{
			return null;
		}
		char[] workParam = encodePowerOffset(powerOffset);
		char[] ret = getDeviceAPI().UHFGetSensorCode(retID, (char) powerLevel, workParam);

		// Same reply format again: status in ret[0] and two payload bytes from ret[2].
		if (ret != null && ret[0] == 0)
		{
			char[] arr = new char[] { ret[2], ret[3] };
			return StringUtility.chars2HexString(arr, arr.length);
		}
		else
			return null;
	}

	@Override
	public String readOnChipRSSIAndTempCode(String tagID, int powerLevel, int powerOffset)
	{
		if (tagID == null || tagID.length() == 0)
		{
			return null;
		}
		char[] retID = StringUtility.hexString2Chars(tagID);
		if (retID == null)
		{
			return null;
		}
		char[] workParam = encodePowerOffset(powerOffset);
		char[] ret = getDeviceAPI().UHFGetOnChipRSSIAndTempCode(retID, (char) powerLevel, workParam);
		if (ret != null && ret[0] == 0)
		{
			// Four payload bytes, ret[2] through ret[5], become 8 hex characters.
			char[] arr = new char[] { ret[2], ret[3], ret[4], ret[5] };
			return StringUtility.chars2HexString(arr, arr.length);
		}
		else
			return null;

	}

	// Scales the value by 100 and splits it into two big-endian bytes
	private char[] encodePowerOffset(int powerOffset)
	{
		// Example: offset 3 becomes 300 = 0x012C and is sent as {0x01, 0x2C}; offset -1 becomes
		// -100, whose low 16 bits give {0xFF, 0x9C}. Bits above the low 16 are dropped.
		int value = powerOffset * 100;
		return new char[] { (char) (value >> 8 & 0xFF), (char) (value & 0xFF) };
	}

}
