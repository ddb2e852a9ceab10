/*
 * Adjusts the base reader so that, once setEPCAndTidReservedModeEx configures the device, each tag
 * from inventorySingleTag or readTagFromBuffer has its combined user field split. The first part
 * goes to an EPC-area extra value and the second part to the reserved field. The split lengths
 * live in epcLength and userLength: that setter stores them only when the device succeeds, and
 * each other mode setter here resets both to 0, which turns the split off.
 */
package com.rscja.team.qcom.custom;

import com.rscja.custom.interfaces.IRFIDWithUHFShuangYingDianZi;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.deviceapi.RFIDWithUHFBase;
import com.rscja.utility.StringUtility;

public class QcomUHFReservedMode extends RFIDWithUHFBase implements IRFIDWithUHFShuangYingDianZi
{

	protected QcomUHFReservedMode() throws ConfigurationException
	{
		super();
	}

	@Override
	public synchronized UHFTAGInfo inventorySingleTag()
	{
		UHFTAGInfo tagInfo = super.inventorySingleTag();
		return splitUserField(tagInfo);
	}

	@Override
	public synchronized UHFTAGInfo readTagFromBuffer()
	{
		UHFTAGInfo tagInfo = super.readTagFromBuffer();
		return splitUserField(tagInfo);
	}

	@Override
	public synchronized boolean setEPCAndTIDMode()
	{
		boolean result = super.setEPCAndTIDMode();
		epcLength = 0;
		userLength = 0;
		return result;
	}

	@Override
	public boolean setEPCAndTIDUserModeEx(int epcOffset, int epcLength, int tidOffset, int tidLength, int userOffset)
	{
		boolean result = super.setEPCAndTIDUserModeEx(epcOffset, epcLength, tidOffset, tidLength, userOffset);
		this.epcLength = 0;
		this.userLength = 0;
		return result;
	}

	@Override
	public boolean setEPCAndTidReservedModeEx(String password, int epcOffset, int epcLength, int tidOffset, int tidLength)
	{
		// Both lengths must be positive and the password must be non-empty hex, or an
		// IllegalArgumentException is thrown.
		if (epcLength <= 0 || tidLength <= 0)
			throw new IllegalArgumentException("INVALID_PARAMETERS !");

		if (StringUtility.isEmpty(password) || !StringUtility.isHexNumberRex(password))
			throw new IllegalArgumentException("accessPwd INVALID_PARAMETERS !");

		char[] pd = StringUtility.hexString2Chars(password);
		// Packs the first four decoded bytes big-endian into one int for the device call.
		int nPd = (int) ((pd[0]) << 24 | (pd[1]) << 16 | (pd[2]) << 8 | (pd[3]));

		int result = getDeviceAPI().UHFSetInventoryMode(0, nPd, 1, epcOffset, epcLength, 0, tidOffset, tidLength);
		if (result == 0)
		{
			this.epcLength = epcLength;
			// userLength stores this call's TID length; splitUserField uses it as the length of
			// the second part.
			this.userLength = tidLength;
			return true;
		}
		return false;
	}

	@Override
	public boolean setEPCAndTidReservedModeEx(int epcOffset, int epcLength, int tidOffset, int tidLength) {
		// Delegates to the password overload with a fixed default password.
		return setEPCAndTidReservedModeEx("00000000", epcOffset, epcLength, tidOffset, tidLength);
	}


	private static QcomUHFReservedMode instance = null;

	public static synchronized QcomUHFReservedMode getInstance() throws ConfigurationException
	{
		// Here a ConfigurationException propagates to the caller instead of yielding null.
		if (instance == null)
		{
			synchronized (QcomUHFReservedMode.class)
			{
				if (instance == null)
					instance = new QcomUHFReservedMode();
			}
		}

		return instance;
	}


	@Override
	public synchronized boolean setEPCMode()
	{
		boolean result = super.setEPCMode();
		epcLength = 0;
		userLength = 0;
		return result;
	}


	@Override
	public boolean setEPCAndUserReservedModeEx(int epcOffset, int epcLength, int userAreaLength, int userAreaOffset, int reservedAreaOffset) {
		boolean result = super.setEPCAndUserReservedModeEx( epcOffset, epcLength, userAreaLength, userAreaOffset, reservedAreaOffset);
		this.epcLength = 0;
		userLength = 0;
		return result;
	}

	private int epcLength = 0;
	private int userLength = 0;

	private UHFTAGInfo splitUserField(UHFTAGInfo tagInfo)
	{
		// Each length unit counts as 4 hex characters, and a user field shorter than both parts
		// together leaves the tag unchanged. Example: epcLength 6 and userLength 6 need 48
		// characters; 0-23 go to extra data "epcArea", 24-47 to the reserved field, and user
		// becomes null.
		if (tagInfo != null && (epcLength > 0 || userLength > 0) && tagInfo.getUser() != null
				&& tagInfo.getUser().length() >= (epcLength * 4 + userLength * 4))
		{
			String user = tagInfo.getUser();

			if (epcLength > 0 && userLength > 0)
			{
				String epcDataArea = user.substring(0, epcLength * 4);
				tagInfo.setExtraData("epcArea", epcDataArea);

				int offset = epcLength * 4;
				String tidDataArea = user.substring(offset, offset + userLength * 4);
				tagInfo.setReserved(tidDataArea);
				tagInfo.setUser(null);
			}
			else if (epcLength > 0)
			{
				String epcDataArea = user.substring(0, epcLength * 4);
				tagInfo.setExtraData("epcArea", epcDataArea);
				tagInfo.setUser(null);
			}
			else if (userLength > 0)
			{
				String tidDataArea = user.substring(0, userLength * 4);
				tagInfo.setReserved(tidDataArea);
				tagInfo.setUser(null);
			}
		}

		return tagInfo;
	}

}
