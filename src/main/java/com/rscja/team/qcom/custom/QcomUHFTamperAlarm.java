/*
 * Adds a tamper-alarm read mode to the base reader. setEPCAndTamperAlarmMode configures the device
 * and sets tamperAlarmMode. While the flag is set, inventorySingleTag and readTagFromBuffer go
 * through readTagEPCAndTamperAlarm, which fetches a raw record and decodes it with
 * ParseEPCAndTamperAlarm into PC, EPC, user data, RSSI and antenna. The other mode setters shown,
 * and free, clear the flag so that reads fall back to the base behaviour.
 */
package com.rscja.team.qcom.custom;

import android.util.Log;

import com.rscja.custom.interfaces.IRFIDWithUHFUARTUAE;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.deviceapi.RFIDWithUHFBase;
import com.rscja.utility.StringUtility;

import java.text.DecimalFormat;
import java.util.Arrays;

public class QcomUHFTamperAlarm extends RFIDWithUHFBase implements IRFIDWithUHFUARTUAE
{

	protected QcomUHFTamperAlarm() throws ConfigurationException
	{
		super();
	}

	@Override
	public boolean free()
	{
		tamperAlarmMode = false;
		return super.free();
	}

	private static final String logTag = StringUtility.TAG_PREFIX + "UHFUARTUAE";

	@Override
	public UHFTAGInfo ParseEPCAndTamperAlarm(char[] buffer)
	{
		if (buffer == null || buffer.length < 3)
		{
			return null;
		}
		UHFTAGInfo uhftagInfo = new UHFTAGInfo();
		// Layout: buffer[2] is the PC+EPC byte count L, the PC sits at 3-4 and the EPC at 5
		// through L+2. The user byte count is at L+3 and user data starts at L+4, followed by two
		// RSSI bytes and two antenna bytes.
		int byStartPointer = buffer[2]; // PC + EPC length
		int byUserLenPointer = byStartPointer + 3; // position of the User length
		int byUserStart = byStartPointer + 4;
		if (byStartPointer < 2 || byUserLenPointer >= buffer.length)
		{
			return null;
		}
		// 判断User域长度
		int byUserEnd = buffer[byUserLenPointer] + byUserStart;
		int byRssiStart;
		int byRssiEnd;
		int byAntEnd;
		// Rejects records too short for the user-data layout or for the fixed layout used when
		// there is no user data.
		if (byUserEnd + 4 > buffer.length || byStartPointer + 8 > buffer.length)
		{
			return null;
		}
		// A user length of 0 or 1 takes the else branch, placing RSSI at L+4..L+5 and the antenna
		// at L+6..L+7. Example: L=14 puts RSSI at 18-19 and the antenna at 20-21.
		if (byUserEnd - byUserStart > 1)
		{ // User域有数据
			char[] byUserBuffer = Arrays.copyOfRange(buffer, byUserStart, byUserEnd);
			uhftagInfo.setUser(StringUtility.chars2HexString(byUserBuffer, byUserBuffer.length));
			byRssiStart = byUserEnd;
			byRssiEnd = byUserEnd + 2;
			byAntEnd = byUserEnd + 4;
		}
		else
		{
			uhftagInfo.setUser("");
			byRssiStart = byUserStart;
			byRssiEnd = byStartPointer + 6;
			byAntEnd = byStartPointer + 8;
		}
		char[] byAntBuffer = Arrays.copyOfRange(buffer, byRssiEnd, byAntEnd);
		char[] byRssiBuffer = Arrays.copyOfRange(buffer, byRssiStart, byRssiEnd);
		// PC field
		char[] byPcBuffer = Arrays.copyOfRange(buffer, 3, 5);
		// EPC field
		char[] byEpcBuffer = Arrays.copyOfRange(buffer, 5, byUserLenPointer);

		// The antenna number is little-endian: the second byte is high and the first byte is low.
		String antStr =  "" + (((byAntBuffer[1] & 0XFF) << 8) | (byAntBuffer[0] & 0XFF) );
		String rssi = "N/A";

		String strRssi = StringUtility.chars2HexString(byRssiBuffer, byRssiBuffer.length);
		String strPC = StringUtility.chars2HexString(byPcBuffer, byPcBuffer.length);
		String strEPC = StringUtility.chars2HexString(byEpcBuffer, byEpcBuffer.length);

		// Example: raw 0xFC18 = 64536 gives (65535 - 64536) / 10 = 99.9, formatted as "-99.90".
		// Values of 0 or less, or 200 or more, leave "N/A".
		float irssi = (65535 - Integer.parseInt(strRssi, 16)) / (float) 10.0;

		if (irssi < 200 && irssi > 0)
		{
			DecimalFormat decimalFormat = new DecimalFormat("##0.00");
			String p = decimalFormat.format(irssi);
			rssi = "-" + p;
		}
		uhftagInfo.setAnt(antStr);
		uhftagInfo.setRssi(rssi);
		uhftagInfo.setPc(strPC);
		uhftagInfo.setEPC(strEPC);
		return uhftagInfo;
	}

	private boolean tamperAlarmMode = false;

	@Override
	public UHFTAGInfo readTagEPCAndTamperAlarm(boolean isSingle)
	{
		UHFTAGInfo info = null;
		if (isSingle)
		{
			char[] data = getDeviceAPI().UHFInventorySingleEPCTIDUSER(0, 0);

			// The single-read path parses only a reply whose first element is 0; otherwise null is
			// returned.
			if (data != null && data[0] == 0)
			{
				info = ParseEPCAndTamperAlarm(data);
			}
		}
		else
		{
			// The buffer is zeroed before each read, so bytes from an earlier, longer record do
			// not linger past the new one.
			for (int t = 0; t < byteBuffer.length; t++)
			{
				byteBuffer[t] = 0;
			}
			// 记录1个标签返回长度
			int Event_Tag_lmax = 0;
			Event_Tag_lmax = getDeviceAPI().UHFGetReceived_EX2(byteBuffer);

			// -1 means nothing was received, and a first byte of 0 is also required before the
			// bytes are widened to chars for the parser.
			if (Event_Tag_lmax != -1)
			{
				if (byteBuffer[0] == 0)
				{
					for (int i = 0; i < byteBuffer.length; i++)
					{
						charBuffer[i] = (char) byteBuffer[i];
					}

					info = ParseEPCAndTamperAlarm(charBuffer);
				}
			}
		}
		return info;
	}

	/**
	 * Working buffers held per instance and reused by every buffered read rather than allocated
	 * each time.
	 */
	private byte[] byteBuffer = new byte[512];
	private char[] charBuffer = new char[512];

	@Override
	public synchronized boolean setEPCAndTamperAlarm()
	{
		int byDataSourceSelect = 3;
		// Result code 0 means the device accepted the mode; any other code is logged and gives
		// false.
		int errorCode = getDeviceAPI().UHFSetEPCUserMode((char) byDataSourceSelect, 32, 1, 0);
		if (errorCode == 0)
		{
			return true;
		}
		else
		{
			Log.e(logTag, "setEPCAndTamperAlarm() err :" + errorCode);
			return false;
		}
	}

	@Override
	public synchronized boolean setEPCAndTamperAlarmMode()
	{
		// The flag is set only when the device accepts, so a failed call leaves the previous
		// routing in place.
		if (setEPCAndTamperAlarm())
		{
			this.tamperAlarmMode = true;
			return true;
		}
		else
		{
			return false;
		}
	}
	
	@Override
	public synchronized boolean setEPCMode() {
		// The flag is cleared only when the base setter succeeds, as in the other mode setters
		// below.
		if (super.setEPCMode()) {
			tamperAlarmMode = false;
			return true;
		}else {
			return false;
		}
	}

	@Override
	public synchronized boolean setEPCAndTIDMode() {
		if (super.setEPCAndTIDMode()) {
			tamperAlarmMode = false;
			return true;
		}else {
			return false;
		}
	}

	@Override
	public synchronized boolean setEPCAndTIDUserMode(int wordAddr, int wordCnt) {
		if (super.setEPCAndTIDUserMode(wordAddr, wordCnt)) {
			tamperAlarmMode = false;
			return true;
		}else {
			return false;
		}
	}

	@Override
	public synchronized boolean setEPCAndTIDUserMode(InventoryModeEntity inventoryModeEntity) {
		if (super.setEPCAndTIDUserMode(inventoryModeEntity)) {
			tamperAlarmMode = false;
			return true;
		}else {
			return false;
		}
	}

	private static QcomUHFTamperAlarm instance = null;

	/**
	 * A ConfigurationException from construction propagates to the caller.
	 */
	public static synchronized QcomUHFTamperAlarm getInstance() throws ConfigurationException
	{
		if (instance == null)
		{
			synchronized (QcomUHFTamperAlarm.class)
			{
				if (instance == null)
					instance = new QcomUHFTamperAlarm();
			}
		}
		return instance;
	}

	@Override
	public synchronized UHFTAGInfo inventorySingleTag() {
		if (this.tamperAlarmMode) {
			return readTagEPCAndTamperAlarm(true);
		}else {
			return super.inventorySingleTag();
		}
	}

	@Override
	public synchronized UHFTAGInfo readTagFromBuffer() {
		if (this.tamperAlarmMode) {
			return readTagEPCAndTamperAlarm(false);
		}else {
			return super.readTagFromBuffer();
		}
	}
	
}
